/*
 * ORMLite table "all_url" with three string columns, keyed by old_url; the class is Serializable
 * so rows can be passed whole.
 */
package com.galvizo.babygrowth.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "all_url")
public class AllUrl implements Serializable {
    /**
     * As the primary key, each old_url value identifies at most one row in the table.
     */
    @DatabaseField(id = true)
    private String old_url;
    @DatabaseField
    private String http_url;
    @DatabaseField
    private String native_url;

    public String getHttp_url() {
        return http_url;
    }

    public String getNative_url() {
        return native_url;
    }

    public String getOld_url() {
        return old_url;
    }

    public void setHttp_url(String http_url) {
        this.http_url = http_url;
    }

    public void setNative_url(String native_url) {
        this.native_url = native_url;
    }

    public void setOld_url(String old_url) {
        this.old_url = old_url;
    }
}
