/*
 * Holds an invitation's code, uid and baby id. It has no persistence annotations, and its toString
 * prints all three fields.
 */
package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

public class InvitationResponse implements Serializable {
    /**
     * code and uid are kept as opaque strings; nothing here validates them.
     */
    private String code;
    private String uid;
    /**
     * Primitive, so an absent baby id reads as 0.
     */
    private int baby_id;

    public int getBaby_id() {
        return baby_id;
    }

    public String getCode() {
        return code;
    }

    public String getUid() {
        return uid;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "InvitationResponse{" +
            "baby_id=" + baby_id +
            ", code='" + code + '\'' +
            ", uid='" + uid + '\'' +
            '}';
    }
}
