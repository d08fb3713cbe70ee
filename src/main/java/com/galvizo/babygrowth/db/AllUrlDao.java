/*
 * Writes AllUrl rows into the local database through a lazily created ORMLite DAO.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.bean.AllUrl;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class AllUrlDao {
    private static Dao<AllUrl, Integer> allUrlDao;

    private static Dao<AllUrl, Integer> getDao() {
        try {
            if (allUrlDao == null)
                allUrlDao = DatabaseHelper.getInstance(App.getContext()).getDao(AllUrl.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allUrlDao;
    }

    public static void saveIfAbsent(AllUrl url) {
        try {
            // Inserts only when no row with the same id exists; an existing row is left unchanged.
            getDao().createIfNotExists(url);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
