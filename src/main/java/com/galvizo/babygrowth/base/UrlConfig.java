package com.galvizo.babygrowth.base;

/**
 * 配置请求链接
 */

public class UrlConfig {
    /**
     * All three URLs share one host; the API base ends in a slash so relative endpoint paths can
     * be joined to it. The system property babygrowth.server (e.g. http://127.0.0.1:8080) replaces
     * that host, to run against the stand-in server in stubs/server.
     */
    static private String host = System.getProperty("babygrowth.server", "https://app-server.example");
    static private String apiBaseUrl = host + "/api/";
    static private String invitationUrl = host + "/invitation/";
    static private String aboutUrl = host + "/about.html";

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
