// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (old WeChat SDK), written from the app's
// calls. Whether a WeChat client is installed is what ShareSDK.setWechatClient last said.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class WXAPIFactory {

    /**
     * The context, appId and checkSignature are ignored here. The SDK's factory uses them to find
     * the WeChat client, register the app and check the client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return ShareSDK.isWechatClientInstalled();
            }

            // The stand-in client is a current one, so it supports the API whenever it is there.
            @Override
            public boolean isWXAppSupportAPI() {
                return ShareSDK.isWechatClientInstalled();
            }
        };
    }
}
