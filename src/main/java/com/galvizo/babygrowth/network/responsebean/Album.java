package com.galvizo.babygrowth.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One photo URL of an album, cached in table album_photo_db. Several rows share the album id, so
 * the primary key is the generated _id.
 */
@DatabaseTable(tableName = "album_photo_db")
public class Album implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private int id;               //album_id 相册id
    @DatabaseField
    private int user_id;
    @DatabaseField
    private String url;

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
