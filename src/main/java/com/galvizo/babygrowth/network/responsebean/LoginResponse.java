package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Carries login results: an access token, a refresh token, an expiry string and the user id.
 */
public class LoginResponse implements Serializable {


    private String access_token;
    /**
     * Kept as text; any comparison with the clock has to parse it elsewhere.
     */
    private String expired_at;
    private String refresh_token;
    /**
     * A String here, unlike the int user_id in the other beans.
     */
    private String user_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
