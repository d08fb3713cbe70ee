/*
 * Deletes image records from the local database through a lazily created ORMLite DAO and logs the
 * result.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.bean.ImagesBean;
import com.galvizo.babygrowth.utils.LogUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class ImageRepository {


    private static Dao<ImagesBean, Integer> imagesDao;

    private static Dao<ImagesBean, Integer> getDao() {
        try {
            if (imagesDao == null)
                imagesDao = DatabaseHelper.getInstance(App.getContext()).getDao(ImagesBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesDao;
    }

    public static void delete(ImagesBean imagesBean) {
        try {
            // Dao.delete returns the number of rows removed, so the log shows 1 when the row
            // existed and 0 when it did not.
            LogUtils.logDebug("ImagesDao.delete:" + getDao().delete(imagesBean));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
