package com.galvizo.babygrowth.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Current user's profile, cached in table user_db. Field names double as JSON keys and column
 * names.
 */
@DatabaseTable(tableName = "user_db")
public class UserInfoResponse implements Serializable {
    /**
     * Primary key, so saving the same user again replaces the row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    /**
     * "m" or "f".
     */
    @DatabaseField
    private String gender;
    /**
     * Empty when no phone is bound.
     */
    @DatabaseField
    private String mobile;

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
