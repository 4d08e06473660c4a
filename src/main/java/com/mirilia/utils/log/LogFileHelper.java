/*
 * Gives static access to one append-only log file in a fixed cache directory, plus device and
 * package lookups. appendToFile, readLogAsJson and clearLogFile all resolve the same file from
 * CACHE_DIR and fileName. Records are appended as raw text, read back as one JSON object per line
 * into a single array, and removed by deleting the file. The level-named entry methods each pass a
 * one-letter level code to logWithLevel.
 */
package com.mirilia.utils.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogFileHelper {
    public static final String CACHE_DIR = "/data/data/com.mirilia.activity/cache/";
    private static boolean enabled = false;
    private static char logLevel = 'v';
    private static Boolean logToFile = true;
    private static Boolean logToConsole = true;
    private static String fileName = "log.txt";
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String getDeviceModel(Context ctx) {

        // The context is not used; the result comes from Build.MODEL alone.
        return Build.MODEL;
    }

    public static String getDeviceId(Context ctx) {
        return "";
    }

    public static String getUmengChannel(Context context) {
        // The fallback "pass" is kept only when the package lookup throws; if the meta-data exists
        // but lacks the channel key, getString returns null and so does this method.
        String channel = "pass";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static void logWarnEntry(String oTag, String oText) {
        logWithLevel(oTag, oText, 'w');
    }

    public static void logErrorEntry(String oTag, String oText) {
        logWithLevel(oTag, oText, 'e');
    }

    public static void logNumbered(String oId, String oText) {
        // The tag passed on is always the string "1", and oId goes through as the id.
        logTagged("" + 1, oId, oText);
    }

    public static void writeBinaryRecord(File oFile, byte oLevel, byte oType,
                                         int oTime, short oLength, int oHash) {
    }


    public static void logDebugEntry(String oTag, String oText) {
        logWithLevel(oTag, oText, 'd');
    }

    public static void logInfoEntry(String oTag, String oText) {
        logWithLevel(oTag, oText, 'i');
    }

    public static void logVerboseEntry(String oTag, String oText) {
        logWithLevel(oTag, oText, 'v');
    }

    private static void logWithLevel(String oTag, String oText, char oLevel) {
    }

    private static void logTagged(String oTag, String oId, String oText) {
    }


    // 存储json数据文件
    public static void appendToFile(String logstring) {
        // The file is opened in append mode and the text is written as given, with no newline
        // added, so each caller must end its record with one for readLogAsJson to read it as its
        // own line. Any I/O error is printed and that record is dropped.
        File outFile = new File(CACHE_DIR, fileName);
        try {
            BufferedWriter bufWrite = new BufferedWriter(new FileWriter(outFile, true));
            bufWrite.write(logstring);
            bufWrite.flush();
            bufWrite.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取日志文件数据
    public static String readLogAsJson() {
        File outFile = new File(CACHE_DIR, fileName);
        JSONArray jsonArray = new JSONArray();
        BufferedReader bufRead = null;
        try {
            bufRead = new BufferedReader(new FileReader(outFile));
            String line = "";

            // A line that is not a JSON object throws and ends the loop; objects parsed before it
            // stay in the array, and a missing file yields "[]".
            while ((line = bufRead.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                jsonArray.put(json);
            }
            bufRead.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufRead != null) {
                try {
                    bufRead.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray.toString();
    }

    public static void clearLogFile() {
        try {
            File outFile = new File(CACHE_DIR, fileName);
            // The boolean from delete is ignored, so a missing file is not an error.
            outFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
