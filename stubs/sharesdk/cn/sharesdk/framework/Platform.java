package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's share platform (Platform, not served): a platform known by its name,
 * which the share callbacks receive.
 */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
