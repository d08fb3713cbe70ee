// Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity (ShareSDK WeChat utils), written from
// the app's calls: the screen WeChat opens to hand messages to the app. With no WeChat client
// behind it, it has nothing to hand on and closes; subclasses override the two callbacks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
