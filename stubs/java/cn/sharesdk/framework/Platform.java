// Stand-in for cn.sharesdk.framework.Platform (ShareSDK), written from the app's calls. Sign-in
// (showUser) and share go to the WeChat client that ShareSDK.setWechatClient says is installed;
// without one they fail through onError. Results reach the listener on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // There is no web authorization here, only the client, so there is nothing to switch.
    public void SSOSetting(boolean disable) {
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Signs in through the WeChat client; on success getDb() holds its openid and token.
     */
    public void showUser(String account) {
        if (ShareSDK.wechatOpenid != null) {
            db.userId = ShareSDK.wechatOpenid;
            db.token = ShareSDK.wechatToken;
            complete(ACTION_USER_INFOR);
        } else {
            error(ACTION_USER_INFOR);
        }
    }

    public void share(ShareParams params) {
        if (ShareSDK.wechatOpenid != null) {
            ShareSDK.lastSharePlatform = name;
            ShareSDK.lastShareParams = params;
            complete(ACTION_SHARE);
        } else {
            error(ACTION_SHARE);
        }
    }

    private void complete(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // res is always an empty map here; ShareSDK passes the signed-in user's
                    // profile fields for showUser.
                    listener.onComplete(Platform.this, action, new HashMap<String, Object>());
                }
            }
        });
    }

    private void error(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, action, new IllegalStateException("WeChat client is not installed"));
                }
            }
        });
    }

    /**
     * What to share, kept by key ("title", "text", "imageUrl", "imagePath", "imageData", "url",
     * "shareType"); toMap() returns them.
     */
    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
