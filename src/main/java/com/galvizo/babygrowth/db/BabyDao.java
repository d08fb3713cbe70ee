/*
 * Caches baby records locally, reading by id and writing by insert-or-update, through a lazily
 * created ORMLite DAO.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BabyDao {

    public static BabyResponse findById(int id) {
        BabyResponse result = null;
        try {
            // First row with this id, or null when none exists or the query fails.
            result = getDao().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Dao<BabyResponse, Integer> babyDao;

    private static Dao<BabyResponse, Integer> getDao() {
        try {
            if (babyDao == null)
                babyDao = DatabaseHelper.getInstance(App.getContext()).getDao(BabyResponse.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return babyDao;
    }

    public static void saveOrUpdate(BabyResponse baby) {
        try {
            getDao().createOrUpdate(baby);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveAll(List<BabyResponse> babyResponses) {
        try {
            // Each row is saved on its own and saveOrUpdate swallows its SQL errors, so one
            // failing row does not stop the rest; a null list ends in the outer catch.
            for (BabyResponse response : babyResponses) {
                saveOrUpdate(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
