package com.common;

import com.mirilia.activity.BuildInfo;

/**
 * Stand-in for the private source module (SourceProvider, not in the repo): names the channel this
 * build is for, which LinkBankAccountActivity sends as the e-commerce source.
 */
public class SourceProvider {

    public static String getSource() {
        return BuildInfo.FLAVOR;
    }
}
