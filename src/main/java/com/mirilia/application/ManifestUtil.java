/*
 * Reads one string from the manifest meta-data of the package named by BuildInfo.PACKAGE_NAME,
 * which may differ from the caller's package; throws NameNotFoundException if that package is
 * absent.
 */
package com.mirilia.application;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mirilia.activity.BuildInfo;

/**
 * 获取AndroidManifest 中的meta-data
 */
public class ManifestUtil {

    public static String getValue(Context context, String key) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(BuildInfo.PACKAGE_NAME,
                        PackageManager.GET_META_DATA).metaData.getString(key);

    }
}
