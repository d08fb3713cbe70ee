// Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK), written from the app's calls. It also
// holds the one switch for the WeChat client, shared by Platform and
// com.tencent.mm.sdk.openapi.IWXAPI: none is installed until setWechatClient is called.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();

    static String wechatOpenid;
    static String wechatToken;
    static String lastSharePlatform;
    static Platform.ShareParams lastShareParams;

    /**
     * One shared instance per name (Wechat.NAME or WechatMoments.NAME); null for other names.
     */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Says a WeChat client is installed, signed in as openid with token.
     */
    public static void setWechatClient(String openid, String token) {
        wechatOpenid = openid;
        wechatToken = token;
    }

    /**
     * Back to no WeChat client; also forgets the last share and the platform instances (with
     * their listeners and sign-in data).
     */
    public static void clearWechatClient() {
        wechatOpenid = null;
        wechatToken = null;
        lastSharePlatform = null;
        lastShareParams = null;
        platforms.clear();
    }

    public static boolean isWechatClientInstalled() {
        return wechatOpenid != null;
    }

    /**
     * The params of the last share that went to the client, or null.
     */
    public static Platform.ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /**
     * The name of the platform (Wechat.NAME or WechatMoments.NAME) of the last share, or null.
     */
    public static String getLastSharePlatform() {
        return lastSharePlatform;
    }
}
