/*
 * Tag progress record for a baby, stored by ORMLite in table tags_db. Each row joins a tag with
 * its period and an album id, and carries a finished flag. The string key must be built by the
 * caller before saving, because no setter derives it from baby_id and tag_id.
 */
package com.galvizo.babygrowth.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tags_db")
public class TagsResponse implements Serializable {

    /**
     * String primary key that is not filled by the server bean and must be set before saving. For
     * example baby 5 and tag 12 are stored as "5:12". Without a unique value per pair, rows
     * overwrite each other.
     */
    @DatabaseField(id = true)
    private String baby_id_tag_id;

    /**
     * tag_id alone is not the key, so the same tag can appear once per baby.
     */
    @DatabaseField
    private int tag_id;          //标签的id
    @DatabaseField
    private String tag_name;     // 标签名字
    @DatabaseField
    private String tag_description; // 标签描述
    @DatabaseField
    private String baby_time;     // 宝宝哪个时间段
    /**
     * Month count kept as an int beside the baby_time text; nothing here keeps the two consistent.
     */
    @DatabaseField
    private int baby_time_months; //宝宝的月龄
    @DatabaseField
    private int period_id;     //属于那个时间段的id
    @DatabaseField
    private String period_name; //时间段名字
    @DatabaseField
    private String period_description;
    /**
     * Stored as a boolean column; false until set.
     */
    @DatabaseField
    private boolean finished; // 是否完成
    @DatabaseField
    private int album_id;     //相册id
    /**
     * Also part of the key string, but stored as its own column too.
     */
    @DatabaseField
    private int baby_id;     //宝宝id

    public int getAlbum_id() {
        return album_id;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public String getBaby_id_tag_id() {
        return baby_id_tag_id;
    }

    public String getBaby_time() {
        return baby_time;
    }

    public int getBaby_time_months() {
        return baby_time_months;
    }

    public String getPeriod_description() {
        return period_description;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public String getPeriod_name() {
        return period_name;
    }

    public String getTag_description() {
        return tag_description;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    /**
     * Changing baby_id does not rebuild baby_id_tag_id, so the key disagrees with the field until
     * the key is reset as well.
     */
    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setBaby_id_tag_id(String baby_id_tag_id) {
        this.baby_id_tag_id = baby_id_tag_id;
    }

    public void setBaby_time(String baby_time) {
        this.baby_time = baby_time;
    }

    public void setBaby_time_months(int baby_time_months) {
        this.baby_time_months = baby_time_months;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setPeriod_description(String period_description) {
        this.period_description = period_description;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setPeriod_name(String period_name) {
        this.period_name = period_name;
    }

    public void setTag_description(String tag_description) {
        this.tag_description = tag_description;
    }

    /**
     * The same holds for tag_id: with baby 5 and key "5:12", setting tag 13 leaves the key "5:12".
     */
    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;

    }

    /**
     * Omits baby_id_tag_id and baby_id, so rows for the same tag under different babies print
     * alike unless their other fields differ.
     */
    @Override
    public String toString() {
        return "TagsResponse{" +
            "tag_id=" + tag_id +
            ", tag_name='" + tag_name + '\'' +
            ", tag_description='" + tag_description + '\'' +
            ", baby_time='" + baby_time + '\'' +
            ", baby_time_months=" + baby_time_months +
            ", period_id=" + period_id +
            ", period_name='" + period_name + '\'' +
            ", period_description='" + period_description + '\'' +
            ", finished=" + finished +
            ", album_id=" + album_id +
            '}';
    }
}
