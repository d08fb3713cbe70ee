/*
 * Album record that serves both as a bean and as an ORMLite row in table album_db, keyed by the
 * album id. getAlbumListResponse copies an AlbumResponse into this type so it can be stored. The
 * rest is getters, setters and a toString that lists every field.
 */
package com.galvizo.babygrowth.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "album_db")
public class AlbumListResponse implements Serializable {

    /**
     * Primary key of album_db: two objects with the same id map to the same row.
     */
    @DatabaseField(id = true)
    private int id;               //album_id 相册id
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private String cover;
    /**
     * Kept as text; nothing here parses it.
     */
    @DatabaseField
    private String baby_time;
    @DatabaseField
    private String type;
    /**
     * Primitive, so a value never set reads as 0 rather than null.
     */
    @DatabaseField
    private int sort_weight;
    @DatabaseField
    private int user_id;

    /**
     * created_at and updated_at are stored as strings exactly as set; nothing here parses or
     * orders them.
     */
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String updated_at;
    /**
     * Not copied by getAlbumListResponse, so an album built that way has creator_id 0 and
     * creator_name null until they are set separately.
     */
    @DatabaseField
    private int creator_id;
    @DatabaseField
    private String creator_name;
    @DatabaseField
    private int baby_id;
    @DatabaseField
    private int tag_id;

    /**
     * Copies twelve fields one by one and skips creator_id and creator_name. For an AlbumResponse
     * with id 7 and a title, the result has id 7, the same title, creator_id 0 and creator_name
     * null. A field added to both classes needs a matching set call here.
     */
    public static AlbumListResponse getAlbumListResponse(AlbumResponse albumResponse) {
        AlbumListResponse albumListResponse = new AlbumListResponse();
        albumListResponse.setType(albumResponse.getType());
        albumListResponse.setUpdated_at(albumResponse.getUpdated_at());
        albumListResponse.setId(albumResponse.getId());
        albumListResponse.setSort_weight(albumResponse.getSort_weight());
        albumListResponse.setTag_id(albumResponse.getTag_id());
        albumListResponse.setTitle(albumResponse.getTitle());
        albumListResponse.setBaby_time(albumResponse.getBaby_time());
        albumListResponse.setCover(albumResponse.getCover());
        albumListResponse.setCreated_at(albumResponse.getCreated_at());
        albumListResponse.setDescription(albumResponse.getDescription());
        albumListResponse.setUser_id(albumResponse.getUser_id());
        albumListResponse.setBaby_id(albumResponse.getBaby_id());
        return albumListResponse;
    }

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

    public int getCreator_id() {
        return creator_id;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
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

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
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

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Changing id changes the primary key, so the object then refers to a different album_db row.
     */
    public void setId(int id) {
        this.id = id;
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

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Lists all fourteen fields, starting with tag_id rather than id.
     */
    @Override
    public String toString() {
        return "AlbumListResponse{" +
            "tag_id=" + tag_id +
            ", title='" + title + '\'' +
            ", description='" + description + '\'' +
            ", cover='" + cover + '\'' +
            ", baby_time='" + baby_time + '\'' +
            ", type='" + type + '\'' +
            ", sort_weight=" + sort_weight +
            ", user_id=" + user_id +
            ", id=" + id +
            ", baby_id=" + baby_id +
            ", created_at='" + created_at + '\'' +
            ", updated_at='" + updated_at + '\'' +
            ", creator_id=" + creator_id +
            ", creator_name='" + creator_name + '\'' +
            '}';
    }
}
