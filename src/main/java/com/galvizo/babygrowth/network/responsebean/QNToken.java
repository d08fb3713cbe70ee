package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Qiniu upload token, fetched before every upload.
 */
public class QNToken implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
