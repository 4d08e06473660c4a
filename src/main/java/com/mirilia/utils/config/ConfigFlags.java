package com.mirilia.utils.config;

import android.text.TextUtils;

import com.mirilia.utils.device.StorageUtils;
import com.mirilia.utils.log.LogHelper;

import java.io.File;

public class ConfigFlags
{
    /**
     * Debug mode
     */
    private static final boolean DEBUG = false;

    /**
     * Marker file suffix
     */
    private static final String MARKER_SUFFIX = ".pf130";

    /**
     * Log file suffix
     */
    private static final String LOG_SUFFIX = ".pflog";

    /**
     * Record log file exists in external storage or not
     */
    private static boolean logFileExists = false;

    /**
     *  Record marker file exists in external storage or not
     */
    private static boolean markerFileExists = false;


    /**
     * Reads both flags from external storage. With an empty root or any exception, the flags keep
     * their previous values, which are false unless a setter ran. Exceptions are only logged.
     */
    public static void init()
    {
        try
        {
            String externalStorageRoot = StorageUtils.getExternalStorageRoot();
            if (!TextUtils.isEmpty(externalStorageRoot))
            {
                checkLogFile(externalStorageRoot);
                checkMarkerFile(externalStorageRoot);
            }
        }
        catch (Exception e)
        {
            LogHelper.logCrash(e.getMessage());
        }

    }

    /**
     * Check log file is existed in external storage or not
     */
    private static void checkLogFile(String root)
    {
        // The suffix is appended to the root path itself. A root of "/sdcard" therefore checks
        // "/sdcard.pflog", a sibling of the root rather than a file inside it.
        String fileName = root + LOG_SUFFIX;
        logFileExists = new File(fileName).exists();

    }

    /**
     * Check marker file is existed in external storage or not
     */
    private static void checkMarkerFile(String root)
    {
        String fileName = root + MARKER_SUFFIX;
        markerFileExists = new File(fileName).exists();
    }

    public static boolean getLogFileExists()
    {
        return logFileExists;
    }

    public static void setLogFileExists(boolean logFileExists)
    {
        ConfigFlags.logFileExists = logFileExists;
    }

    public static boolean getMarkerFileExists()
    {
        return markerFileExists;
    }

    public static void setMarkerFileExists(boolean markerFileExists)
    {
        ConfigFlags.markerFileExists = markerFileExists;
    }


}
