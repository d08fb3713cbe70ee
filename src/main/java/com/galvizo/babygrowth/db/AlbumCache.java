/*
 * Caches album summaries in the local database through one lazily created ORMLite DAO. Reads
 * filter by the current baby id from SpUtils, and getPage also by the user id; saveFromResponse
 * and saveAll stamp each row with the logged-in user id from LoginStore so those filters find it.
 * findResponseById joins a cached row with its photo URLs from AlbumPhotoDao to rebuild the full
 * response. Errors are printed and turn into null results or skipped writes.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.AlbumResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AlbumCache {

    private static Dao<AlbumListResponse, Integer> albumListDao;


    /**
     * Highest sort weight first, matched on baby id only, so rows saved under other user ids for
     * the same baby are included; null on a SQL error.
     */
    public static List<AlbumListResponse> findAll() {
        List<AlbumListResponse> result = null;
        try {
            result = getDao().queryBuilder().orderBy("sort_weight", false).where().eq("baby_id", SpUtils.getBabyId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Orders by sort_weight descending, ties by created_at descending, then skips offset rows and
     * returns up to limit: offset 20 and limit 10 give the 21st to 30th albums.
     */
    public static List<AlbumListResponse> getPage(int offset, int limit) {
        List<AlbumListResponse> albums = null;
        try {
            albums = getDao().queryBuilder().limit(limit).offset(offset).orderBy("sort_weight", false).orderBy("created_at", false).where().eq("user_id", SpUtils.getUserId()).and().eq("baby_id", SpUtils.getBabyId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return albums;
    }

    public static void deleteById(int id) {
        try {
            // Takes the first row with this id; its photo rows in AlbumPhotoDao are not touched
            // here.
            AlbumListResponse album = getDao().queryBuilder().where().eq("id", id).queryForFirst();
            delete(album);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts when no row has this album's id, otherwise updates that row.
     */
    public static void saveOrUpdate(AlbumListResponse album) {
        try {
            getDao().createOrUpdate(album);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies only the scalar fields; photo URLs are stored separately through AlbumPhotoDao. Like
     * saveAll, the row is stamped with the logged-in user id, so getPage's filters still match it.
     */
    public static void saveFromResponse(AlbumResponse album) {
        try {
            AlbumListResponse db = new AlbumListResponse();
            db.setType(album.getType());
            db.setBaby_time(album.getBaby_time());
            db.setCover(album.getCover());
            db.setDescription(album.getDescription());
            db.setCreated_at(album.getCreated_at());
            db.setId(album.getId());
            db.setSort_weight(album.getSort_weight());
            db.setTag_id(album.getTag_id());
            db.setTitle(album.getTitle());
            db.setUpdated_at(album.getUpdated_at());
            db.setBaby_id(album.getBaby_id());
            db.setUser_id(Integer.parseInt(LoginStore.getUserId()));
            // A failing parse of the user id lands in the catch below before this write, so
            // nothing is stored.
            getDao().createOrUpdate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stamps every row with the logged-in user id so getPage's user filter matches it. A
     * non-numeric id throws on the first row, and no rows are saved.
     */
    public static void saveAll(List<AlbumListResponse> albumListResponses) {
        try {
            for (AlbumListResponse listResponse : albumListResponses) {
                listResponse.setUser_id(Integer.parseInt(LoginStore.getUserId()));
                saveOrUpdate(listResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the response from the cached row plus its photo URLs; null when the id is not
     * cached or on a SQL error.
     */
    public static AlbumResponse findResponseById(int id) {
        AlbumResponse album = null;
        try {
            AlbumListResponse db = getDao().queryBuilder().where().eq("id", id).queryForFirst();
            if (db == null) return null;
            album = new AlbumResponse();
            album.setType(db.getType());
            album.setBaby_time(db.getBaby_time());
            album.setCover(db.getCover());
            album.setDescription(db.getDescription());
            album.setCreated_at(db.getCreated_at());
            album.setId(id);
            album.setSort_weight(db.getSort_weight());
            album.setTag_id(db.getTag_id());
            album.setTitle(db.getTitle());
            album.setUpdated_at(db.getUpdated_at());
            album.setPhotos(AlbumPhotoDao.findUrlsById(id));
        } catch (SQLException e) {
            e.printStackTrace();
            album = null;
        }
        return album;
    }

    /**
     * Created on first use from the shared DatabaseHelper and kept in the static field for every
     * later call.
     */
    private static Dao<AlbumListResponse, Integer> getDao() {
        try {
            if (albumListDao == null)
                albumListDao = DatabaseHelper.getInstance(App.getContext()).getDao(AlbumListResponse.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return albumListDao;
    }

    /**
     * Removes the row whose id matches the given object's id.
     */
    public static void delete(AlbumListResponse album) {
        try {
            getDao().delete(album);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
