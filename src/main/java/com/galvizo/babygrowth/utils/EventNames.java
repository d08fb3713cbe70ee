package com.galvizo.babygrowth.utils;

/**
 * Umeng custom event ids; each value is its own name.
 */
public class EventNames {

    // 卡片详情
    public static final String DELETE_CARD = "DELETE_CARD";
    public static final String DETAIL_BACK = "DETAIL_BACK";
    public static final String EDIT_CARD = "EDIT_CARD";
    public static final String SAVE_SHARE_CIRCLE = "SAVE_SHARE_CIRCLE";
    public static final String SHARE_CARD = "SHARE_CARD";
    public static final String SURE_SHARE = "SURE_SHARE";

    // 设置
    public static final String clickAboutUs = "clickAboutUs";
    public static final String clickFeedback = "clickFeedback";
    public static final String clickSignOut = "clickSignOut";
    public static final String myInformation = "myInformation";

    // 分享
    public static final String confirmShare = "confirmShare";
    public static final String shareToWeCircle = "shareToWeCircle";
    public static final String shareToWechat = "shareToWechat";

    // 编辑卡片
    public static final String editCardBabyTime = "editCardBabyTime";
    public static final String editCardClickBack = "editCardClickBack";
    public static final String editCardPhoto = "editCardPhoto";
    public static final String editCardText = "editCardText";
    public static final String editCardTitle = "editCardTitle";
    public static final String editCardViewPhoto = "editCardViewPhoto";

    // 个人资料
    public static final String editMyAvatar = "editMyAvatar";
    public static final String editMyGender = "editMyGender";
    public static final String editMyNickname = "editMyNickname";

    // 登录
    public static final String firstLoginWithPhone = "firstLoginWithPhone";
    public static final String firstLoginWithWechat = "firstLoginWithWechat";
    public static final String sndLoginInCode = "sndLoginInCode";
    public static final String sndLoginWithPhone = "sndLoginWithPhone";
    public static final String sndLoginWithWechat = "sndLoginWithWechat";

    // 首页
    public static final String hpClickCreate = "hpClickCreate";
    public static final String hpClickFirst = "hpClickFirst";
    public static final String vpClickCreate = "vpClickCreate";
    public static final String vpClickFirst = "vpClickFirst";

    // 大图预览
    public static final String largePhotoAddNew = "largePhotoAddNew";
    public static final String largePhotoDelete = "largePhotoDelete";
}
