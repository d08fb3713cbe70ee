// Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK), written from the app's calls: the
// signed-in account of a platform, filled in by Platform.showUser.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
