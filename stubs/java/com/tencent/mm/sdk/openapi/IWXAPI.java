// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (old WeChat SDK), written from the app's calls.
package com.tencent.mm.sdk.openapi;

/**
 * Only two of the SDK interface's methods are here; the real IWXAPI also has registerApp, sendReq
 * and handleIntent.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
