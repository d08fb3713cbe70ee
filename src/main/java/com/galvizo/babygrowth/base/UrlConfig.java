package com.galvizo.babygrowth.base;

/**
 * 配置请求链接
 */

public class UrlConfig {
    /**
     * All three URLs share one host; the API base ends in a slash so relative endpoint paths can
     * be joined to it.
     */
    static private String apiBaseUrl = "https://app-server.example/api/";
    static private String invitationUrl = "https://app-server.example/invitation/";
    static private String aboutUrl = "https://app-server.example/about.html";

    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public static String getAboutUrl() {
        return aboutUrl;
    }

    public static String getInvitationUrl() {
        return invitationUrl;
    }
}
