/*
 * Starts a Wechat login through ShareSDK, delivering the result to the passed activity as its
 * PlatformActionListener, and checks whether the Wechat app is installed and supports the SDK's
 * API.
 */
package com.galvizo.babygrowth.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvizo.babygrowth.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatUtils {


    //微信AppId
    private static String appId = "YOUR_WECHAT_APP_ID";

    public static void loginWithWechat(BaseActivity activity) {

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(activity);
        wechat.SSOSetting(false);
        wechat.showUser(null);
    }

    public static boolean isWechatAvailable(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId, false);
        // Both checks have to pass; && skips the API check when the app is absent.
        return iwxapi.isWXAppInstalled() && iwxapi.isWXAppSupportAPI();
    }

}
