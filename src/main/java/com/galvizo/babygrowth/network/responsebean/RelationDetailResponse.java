/*
 * One user's relation to a baby, with the user's name, avatar, gender, nickname, role and
 * timestamps. Compared with RelationResponse, it adds created_at and updated_at and lacks
 * access_times and last_access_time. It has no toString and no ORMLite annotations.
 */
package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

public class RelationDetailResponse implements Serializable {

    /**
     * Timestamps stay as unparsed strings.
     */
    private String created_at;
    private String updated_at;
    /**
     * baby_id, id and user_id are ints, so an unset value reads as 0, which cannot be told apart
     * from a real 0.
     */
    private int baby_id;
    private int id;
    private int user_id;
    private String user_name;
    private String user_avatar;
    private String user_gender;
    private String nick_name;
    /**
     * Free text here; the admin and guest values noted in RelationResponse are not enforced.
     */
    private String role;

    public int getBaby_id() {
        return baby_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getRole() {
        return role;
    }

    public String getUpdated_at() {
        return updated_at;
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

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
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
