// Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject (ShareSDK WeChat utils), written from the
// app's calls: an app-extend media object and its extra info.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
