// Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage (ShareSDK WeChat utils), written from the
// app's calls: a message from WeChat and its media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
