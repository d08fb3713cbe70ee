/*
 * Stores album photo URLs as one row per URL, tagged with the album id and the logged-in user id,
 * through a lazily created ORMLite DAO.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.Album;
import com.galvizo.babygrowth.utils.LoginStore;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoDao {
    private static Dao<Album, Integer> albumDao;

    private static Dao<Album, Integer> getDao() {
        try {
            if (albumDao == null)
                albumDao = DatabaseHelper.getInstance(App.getContext()).getDao(Album.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return albumDao;
    }


    public static void deleteById(int id) {
        try {
            // Collects every row with this album id and deletes them in one call.
            List<Album> albums = getDao().queryBuilder().where().eq("id", id).query();
            getDao().delete(albums);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static void saveUrls(int id, List<String> urls) {
        try {
            // A non-numeric user id throws on the first URL, so nothing is saved; an empty list
            // saves nothing.
            for (int i = 0; i < urls.size(); i++) {
                Album album = new Album();
                album.setUser_id(Integer.parseInt(LoginStore.getUserId()));
                album.setId(id);
                album.setUrl(urls.get(i));
                saveOrUpdate(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void saveOrUpdate(Album album) {
        try {
            getDao().createOrUpdate(album);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static List<String> findUrlsById(int id) {
        List<String> result = null;
        try {
            result = new ArrayList<>();
            // Matches this album's rows saved for the current user; gives an empty list when there
            // are none and null only on a SQL error.
            List<Album> query = getDao().queryBuilder().where().eq("id", id).and().eq("user_id", LoginStore.getUserId()).query();
            for (int i = 0; i < query.size(); i++) {
                result.add(query.get(i).getUrl());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
