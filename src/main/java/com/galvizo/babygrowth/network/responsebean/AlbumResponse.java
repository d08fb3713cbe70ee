package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;
import java.util.List;

/**
 * Album detail with its photo URLs. Field names must match the JSON keys.
 */
public class AlbumResponse implements Serializable {
    private int id;
    private int baby_id;
    private int user_id;
    private int tag_id;
    private String title;
    private String description;
    private String cover;
    private String baby_time;
    private String type;
    private int sort_weight;
    private String created_at;
    private String updated_at;
    private List<String> photos;

    public int getBaby_id() {
        return baby_id;
    }

    public String getBaby_time() {
        return baby_time;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public int getSort_weight() {
        return sort_weight;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setBaby_time(String baby_time) {
        this.baby_time = baby_time;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setSort_weight(int sort_weight) {
        this.sort_weight = sort_weight;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
