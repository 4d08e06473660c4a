package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform (not served): only its name, which the callers pass to
 * OnekeyShare.setPlatform and compare with Platform.getName().
 */
public class Facebook {

    public static final String NAME = "Facebook";
}
