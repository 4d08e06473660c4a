package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's WeChat platform (not served): only its name, which the callers pass to
 * OnekeyShare.setPlatform and compare with Platform.getName().
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
