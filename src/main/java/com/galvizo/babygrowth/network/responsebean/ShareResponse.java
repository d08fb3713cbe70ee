package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Wraps one field, sharing_url, kept as a plain string that nothing here validates or parses.
 */
public class ShareResponse implements Serializable {
    private String sharing_url;

    public String getSharing_url() {
        return sharing_url;
    }

    public void setSharing_url(String sharing_url) {
        this.sharing_url = sharing_url;
    }
}
