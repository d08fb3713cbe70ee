/*
 * Baby profile used both as a bean and as an ORMLite row in table baby_db, keyed by id. No
 * columnName is given, so ORMLite uses the snake_case field names as column names, and renaming a
 * field renames its column.
 */
package com.galvizo.babygrowth.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "baby_db")
public class BabyResponse implements Serializable{
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String updated_at;
    /**
     * Birthday is a plain string; nothing here parses it or checks its format.
     */
    @DatabaseField
    private String birthday;
    /**
     * Primary key: two objects with the same id write to one row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * An int here, while LoginResponse keeps user_id as a String, so comparing the two needs a
     * conversion.
     */
    @DatabaseField
    private int user_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    @DatabaseField
    private String gender;
    /**
     * tag_finished, tag_count, album_count and family_members_count are ints that read 0 when
     * never set.
     */
    @DatabaseField
    private int tag_finished;
    @DatabaseField
    private int tag_count;
    @DatabaseField
    private int album_count;
    @DatabaseField
    private int family_members_count;

    public int getAlbum_count() {
        return album_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getFamily_members_count() {
        return family_members_count;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTag_count() {
        return tag_count;
    }

    public int getTag_finished() {
        return tag_finished;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAlbum_count(int album_count) {
        this.album_count = album_count;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFamily_members_count(int family_members_count) {
        this.family_members_count = family_members_count;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Changing id points the object at a different baby_db row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag_count(int tag_count) {
        this.tag_count = tag_count;
    }

    public void setTag_finished(int tag_finished) {
        this.tag_finished = tag_finished;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Includes all twelve fields in declaration order.
     */
    @Override
    public String toString() {
        return "BabyResponse{" +
            "created_at='" + created_at + '\'' +
            ", updated_at='" + updated_at + '\'' +
            ", birthday='" + birthday + '\'' +
            ", id=" + id +
            ", user_id=" + user_id +
            ", name='" + name + '\'' +
            ", avatar='" + avatar + '\'' +
            ", gender='" + gender + '\'' +
            ", tag_finished=" + tag_finished +
            ", tag_count=" + tag_count +
            ", album_count=" + album_count +
            ", family_members_count=" + family_members_count +
            '}';
    }
}
