/*
 * ORMLite record for the "tb_card" table, one row per card, keyed by cardid, holding the cover,
 * texts, order, timestamp, owner id and two flags. The class is Serializable so a card can travel
 * whole, including its image list. That list has no column mapping and is not stored with the row.
 * ImagesBean rows carry a cardid column that can link them to a card.
 */
package com.galvizo.babygrowth.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 模板卡片
 */
@DatabaseTable(tableName = "tb_card")
public class CardBean implements Serializable {


    /**
     * As the primary key, each cardid value identifies at most one card row.
     */
    @DatabaseField(id = true)
    private String cardid;
    @DatabaseField
    private String cover;
    @DatabaseField
    private String babytime;
    @DatabaseField
    private int orderid;
    @DatabaseField
    private String content;
    @DatabaseField
    private String title;
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String userid;
    @DatabaseField
    private boolean iscanupdate;
    @DatabaseField
    private boolean isVideo;

    /**
     * Not annotated as a column, so ORMLite neither writes nor loads it. It stays null until
     * setImages is called.
     */
    private List<ImagesBean> images;

    public String getBabytime() {
        return babytime;
    }

    public String getCardid() {
        return cardid;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Returns the stored iscanupdate column; it is false when the column was never set.
     */
    public boolean iscanupdate() {
        return iscanupdate;
    }

    public void setBabytime(String babytime) {
        this.babytime = babytime;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public void setIscanupdate(boolean iscanupdate) {
        this.iscanupdate = iscanupdate;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        // The timestamp is printed under the label "it"; the other fields keep their own names.
        return "[id:" + cardid + " title:" + title + " cover:" + cover + " isVideo:" + isVideo + " it:" + timestamp + "]";
    }
}
