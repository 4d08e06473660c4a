package com.mirilia.constant;

import com.mirilia.activity.BuildInfo;

/**
 * AndroidManifest 中配置项使用的key
 */
public interface ManifestConstant {

    /**
     * 各种特性使用的key
     */
    String KEY_INNER_VER_VAL = "INNER_VER_VAL";//用于表示当前打包的版本
    /**
     * Meta-data key names; each must match its AndroidManifest entry exactly.
     */
    String KEY_TENCENT_MAP_KEY = "TENCENT_MAP_KEY";//腾讯地图
    String KEY_GOOGLE_MAP_KEY = "GOOGLE_MAP_KEY";//GOOGLE MAP
    String KEY_UMENG_KEY = "UMENG_KEY";//友盟组件
    String KEY_FACEBOOK_KEY = "FACEBOOK_KEY";//facebook 分享
    /**
     * Signature permission declared in AndroidManifest: a receiver registered with it hears only this app's broadcasts.
     */
    String PERMISSION_INNER_BROADCAST = BuildInfo.PACKAGE_NAME + ".permission.INNER_BROADCAST";
}
