package com.galvizo.babygrowth.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom events sent through Umeng. The app key and channel come from the manifest meta-data
 * UMENG_APPKEY / UMENG_CHANNEL.
 */
public class AnalyticsUtils {

    private static final String SAVE_CARD = "saveCard";
    private static final String FIRST_LIST_CLICK_TITLE = "firstListClickTitle";
    private static final String CANCEL_SHARE = "cancelShare";
    private static final String BOUNCE_MY_PHONE = "bounceMyPhone";
    private static final String HOME_CARD_CLICK = "homeCardClick";
    private static final String VIEW_CARD_CLICK = "viewCardClick";

    public static void initAnalytics(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * A saved card with the number of its photos.
     */
    public static void trackSaveCard(Context context, int photoCount) {
        Map<String, String> map = new HashMap<>();
        map.put("photoCount", String.valueOf(photoCount));
        MobclickAgent.onEvent(context, SAVE_CARD, map);
    }

    public static void trackFirstListClickTitle(Context context, boolean finished, String tagName, String periodName) {
        Map<String, String> map = new HashMap<>();
        map.put("finished", String.valueOf(finished));
        map.put("tagName", tagName);
        map.put("periodName", periodName);
        MobclickAgent.onEvent(context, FIRST_LIST_CLICK_TITLE, map);
    }

    public static void trackCancelShare(Context context) {
        MobclickAgent.onEvent(context, CANCEL_SHARE);
    }

    public static void trackBounceMyPhone(Context context, String state) {
        MobclickAgent.onEvent(context, BOUNCE_MY_PHONE, state);
    }

    public static void trackHomeCardClick(Context context, String albumId) {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", albumId);
        MobclickAgent.onEvent(context, HOME_CARD_CLICK, map);
    }

    public static void trackViewCardClick(Context context, String albumId) {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", albumId);
        MobclickAgent.onEvent(context, VIEW_CARD_CLICK, map);
    }
}
