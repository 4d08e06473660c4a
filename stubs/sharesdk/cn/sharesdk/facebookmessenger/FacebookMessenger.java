package cn.sharesdk.facebookmessenger;

/**
 * Stand-in for ShareSDK's Facebook Messenger platform (not served): only its name, which the callers
 * pass to OnekeyShare.setPlatform and compare with Platform.getName().
 */
public class FacebookMessenger {

    public static final String NAME = "FacebookMessenger";
}
