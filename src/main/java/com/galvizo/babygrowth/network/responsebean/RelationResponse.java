package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * A relation entry for a baby, holding one user's display details, role, visit count and last
 * access time. Compared with RelationDetailResponse, it trades the created and updated timestamps
 * for access_times and last_access_time. It has no toString and no ORMLite table.
 */
public class RelationResponse implements Serializable {

    /**
     * role: admin 管理员，guest: 访客
     */

    private int id;
    private int baby_id;
    /**
     * Visit counter kept as an int; an unset value reads as 0, as do the other int fields.
     */
    private int access_times;
    private int user_id;
    private String nick_name;
    private String user_name;
    private String user_avatar;
    private String user_gender;
    /**
     * Raw string; nothing here parses it or orders entries by it.
     */
    private String last_access_time;
    /**
     * Any string is accepted; nothing checks it against the values named above.
     */
    private String role;

    public int getAccess_times() {
        return access_times;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public int getId() {
        return id;
    }

    public String getLast_access_time() {
        return last_access_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getRole() {
        return role;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAccess_times(int access_times) {
        this.access_times = access_times;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_access_time(String last_access_time) {
        this.last_access_time = last_access_time;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
