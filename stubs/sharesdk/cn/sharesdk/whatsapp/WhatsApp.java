package cn.sharesdk.whatsapp;

/**
 * Stand-in for ShareSDK's WhatsApp platform (not served): only its name, which the callers pass to
 * OnekeyShare.setPlatform and compare with Platform.getName().
 */
public class WhatsApp {

    public static final String NAME = "WhatsApp";
}
