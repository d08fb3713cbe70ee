/*
 * ORMLite record for the "tb_images" table, one media item per row, tied to a card through its
 * cardid column. String columns start as empty strings and isVideo as false, so unset fields are
 * written as "" and false, not null.
 */
package com.galvizo.babygrowth.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * images模板
 */
@DatabaseTable(tableName = "tb_images")
public class ImagesBean implements Serializable {
    /**
     * Assigned by the database when the row is inserted; no getter exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String cardid = "";
    @DatabaseField
    private String path = "";

    @DatabaseField
    private String timestamp = "";
    @DatabaseField
    private boolean isVideo = false;

    /**
     * Not a column, so it lives only in memory and is empty again after a reload.
     */
    private String cachePath;

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCardid() {
        return cardid;
    }

    public String getPath() {
        return path;
    }


    public String getTimestamp() {
        return timestamp;
    }


    public boolean isVideo() {
        return isVideo;
    }


    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        // The "id" label shows cardid; the generated row id is not printed.
        return "[id:" + cardid + " path:" + path + " isVideo:" + isVideo + " timestamp:" + timestamp + "]";
    }
}
