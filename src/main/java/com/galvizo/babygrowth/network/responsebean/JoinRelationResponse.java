package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Baby joined through an invitation code; id is the baby id. Field names must match the JSON
 * keys.
 */
public class JoinRelationResponse implements Serializable {
    private int id;
    private String name;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
