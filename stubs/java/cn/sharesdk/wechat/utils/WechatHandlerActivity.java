// Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity (ShareSDK WeChat utils), written from
// the app's calls: the screen WeChat opens to hand messages to the app. It hands the request that
// its starting intent carries to the matching callback, then closes. The extras are this
// stand-in's own:
//   EXTRA_REQUEST   REQUEST_GET ("get message", to onGetMessageFromWXReq) or REQUEST_SHOW
//                   ("show message", to onShowMessageFromWXReq); any other value hands on nothing
//   EXTRA_EXT_INFO  optional: the message's mediaObject is then a WXAppExtendObject with this extInfo
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "stub.wechat.request";
    public static final String EXTRA_EXT_INFO = "stub.wechat.extInfo";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        if (getIntent().hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        String request = getIntent().getStringExtra(EXTRA_REQUEST);
        if (REQUEST_GET.equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if (REQUEST_SHOW.equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
