package cn.sharesdk.line;

/**
 * Stand-in for ShareSDK's LINE platform (not served): only its name, which the callers pass to
 * OnekeyShare.setPlatform and compare with Platform.getName().
 */
public class Line {

    public static final String NAME = "Line";
}
