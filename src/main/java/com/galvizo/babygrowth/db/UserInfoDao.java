/*
 * Reads and writes user info records in a local ORMLite table. The Dao is fetched from
 * DatabaseHelper on first use and kept in a static field. findById returns the first row whose id
 * column equals the given string, or null when none matches or the query throws.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class UserInfoDao {

    private static Dao<UserInfoResponse, Integer> dao;

    public static UserInfoResponse findById(String id) {
        UserInfoResponse userInfo = null;

        try {
            userInfo = getDao().queryBuilder().where()
                    .eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    private static Dao<UserInfoResponse, Integer> getDao() {
        try {
            // If the lookup throws, dao stays null and is looked up again next time.
            if (dao == null) {
                dao = DatabaseHelper.getInstance(App.getContext()).getDao(UserInfoResponse.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    public static void saveOrUpdate(UserInfoResponse info) {
        try {
            getDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
