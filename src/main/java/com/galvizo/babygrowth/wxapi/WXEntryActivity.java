/*
 * Handles requests that WeChat passes to this app through ShareSDK's handler activity. A "get
 * message" request opens the app's launcher activity. A "show message" request carrying app-extend
 * content shows its extInfo in a toast.
 */
package com.galvizo.babygrowth.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.galvizo.babygrowth.utils.LogUtils;

public class WXEntryActivity extends WechatHandlerActivity {
	
	
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		LogUtils.logDebug("onGetMessageFromWXReq");
		// The package's own launch intent is used to bring the app to the front.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(launchIntent);
	}
	
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		LogUtils.logDebug("onShowMessageFromWXReq");
		// Any other media type, or a null message, is ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject extendObject = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
		}
		
	}


}
