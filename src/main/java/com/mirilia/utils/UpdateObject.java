package com.mirilia.utils;

import java.io.Serializable;

/**
 * The APPUPDATE reply: the newest version on the server and where to download it. LastVersion is
 * the version code, VerName the version name, Force "1" when the update may not be skipped.
 */
public class UpdateObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;
    private String name;
    private String apkUrl;
    private String lastVersion;
    private String verName;
    private String force;
    private String description;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return apkUrl;
    }

    public String getVersionCode() {
        return lastVersion;
    }

    public String getVersionName() {
        return verName;
    }

    public String getForceUpdate() {
        return force;
    }

    public String getDescription() {
        return description;
    }
}
