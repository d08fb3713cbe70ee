/*
 * Stores and queries tag records in a local ORMLite table, and scopes every query except
 * findByAlbumId to the baby id from SpUtils. Each public method reaches the table through getDao,
 * which looks the Dao up once from DatabaseHelper and keeps it in a static field. saveAll stamps
 * each record with the current baby id and a combined baby:tag key before createOrUpdate, so the
 * per-baby lookups by period, tag and finished state can find it. Query failures are printed and
 * turned into defaults: an empty string, null or zero.
 */
package com.galvizo.babygrowth.db;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TagsDao {

    private static Dao<TagsResponse, Integer> dao;

    /**
     * Builds "finished/total" for the current baby from two separate queries, e.g. 3 finished of
     * 10 tags gives "3/10"; if either query throws, the result stays "".
     */
    public static String getFinishedRatio() {
        String result = "";
        try {
            result = getDao().queryBuilder().where().eq("finished", true).and()
                    .eq("baby_id", SpUtils.getBabyId()).query().size() + "/" +
                    getDao().queryBuilder().where().eq("baby_id", SpUtils.getBabyId()).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<TagsResponse> getTagsByPeriod(int periodId) {
        List<TagsResponse> list = null;
        try {
            // Returns null, not an empty list, when the query throws.
            list = getDao().queryBuilder().where().eq("baby_id", SpUtils.getBabyId()).and()
                    .eq("period_id", periodId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveOrUpdate(TagsResponse tags) {
        try {
            getDao().createOrUpdate(tags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveAll(List<TagsResponse> tagsResponses) {
        // The catch covers the whole loop, so an exception other than the SQLException that
        // saveOrUpdate handles itself stops the remaining items; a null list ends up here too.
        try {
            for (TagsResponse response : tagsResponses) {
                // Combined key is baby id, a colon, then tag id, e.g. baby 5 and tag 12 give
                // "5:12".
                response.setBaby_id_tag_id(SpUtils.getBabyId()+":"+response.getTag_id());
                response.setBaby_id(SpUtils.getBabyId());
                saveOrUpdate(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int countFinishedByPeriod(int periodId) {
        int count = 0;
        try {
            count = getDao().queryBuilder().where().eq("baby_id", SpUtils.getBabyId()).and().eq("period_id", periodId)
                    .and().eq("finished", true).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    private static Dao<TagsResponse, Integer> getDao() {
        try {
            // Lazy lookup; if getDao throws, the field stays null and the lookup is tried again on
            // the next call.
            if (dao == null) {
                dao = DatabaseHelper.getInstance(App.getContext()).getDao(TagsResponse.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    public static TagsResponse findByTagId(int tagId) {
        TagsResponse tag = null;

        try {
            tag = getDao().queryBuilder().where()
                    .eq("tag_id", tagId).and().eq("baby_id", SpUtils.getBabyId()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * 查询该相册tag
     */
    public static TagsResponse findByAlbumId(int albumId) {
        TagsResponse tag = null;

        try {
            // Matches on album_id alone, without the baby_id filter the other queries use, and
            // returns the first match or null.
            tag = getDao().queryBuilder().where()
                    .eq("album_id", albumId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tag;
    }

}
