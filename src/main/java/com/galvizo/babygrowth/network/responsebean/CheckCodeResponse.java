package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Reply of the SMS code validation: the mobile number and the token that stands for it at login
 * or binding. Field names must match the JSON keys.
 */
public class CheckCodeResponse implements Serializable {
    private String mobile;
    private String token;

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }
}
