/*
 * Opens the app's SQLite database "card.db" at schema version 20 through ORMLite and gives the DAO
 * classes one shared helper. onCreate builds a table for each of the eight entity classes, and
 * onUpgrade drops all of them and calls onCreate, so a version bump discards every cached row
 * instead of migrating it. A new entity has to be added to both lists to get a table.
 */
package com.galvizo.babygrowth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvizo.babygrowth.bean.AllUrl;
import com.galvizo.babygrowth.bean.CardBean;
import com.galvizo.babygrowth.bean.ImagesBean;
import com.galvizo.babygrowth.network.responsebean.Album;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance = null;


    public DatabaseHelper(Context context) {
        super(context, "card.db", null, 20);
    }

    /**
     * Double-checked lazy creation; the first caller's context builds the helper and later
     * contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All tables are created in one try block, so a failure stops the tables listed after it.
        try {
            TableUtils.createTable(connectionSource, CardBean.class);
            TableUtils.createTable(connectionSource, ImagesBean.class);
            TableUtils.createTable(connectionSource, UserInfoResponse.class);
            TableUtils.createTable(connectionSource, TagsResponse.class);
            TableUtils.createTable(connectionSource, AlbumListResponse.class);
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, AllUrl.class);
            TableUtils.createTable(connectionSource, BabyResponse.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not abort the
            // rebuild.
            TableUtils.dropTable(connectionSource, CardBean.class, true);
            TableUtils.dropTable(connectionSource, ImagesBean.class, true);
            TableUtils.dropTable(connectionSource, UserInfoResponse.class, true);
            TableUtils.dropTable(connectionSource, TagsResponse.class, true);
            TableUtils.dropTable(connectionSource, AlbumListResponse.class, true);
            TableUtils.dropTable(connectionSource, Album.class, true);
            TableUtils.dropTable(connectionSource, AllUrl.class, true);
            TableUtils.dropTable(connectionSource, BabyResponse.class, true);
            // Recreates the tables on the same connection; the old version number is not
            // consulted.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
