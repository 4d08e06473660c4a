/*
 * Routes app logging through the Logger library and posts logs and JSON to a server. Each log
 * method drops empty input, then emits only while ConfigFlags.getLogFileExists is true. The
 * adapter installed by initDebugLog checks the same flag, so both gates depend on it. The crash
 * and exception methods also write a crash file through AppLogFileUtil. uploadLog and sendJson
 * open POST connections through HttpHelper, take one entry off CSConstants.changeDomainTaskQueue
 * after a 200 response, and release the streams and connection in finally.
 */
package com.mirilia.utils.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.mirilia.application.AppLogFileUtil;
import com.mirilia.callback.HttpHelper;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.json.JsonCommandBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class LogHelper {
    /**
     * Copy buffer for uploadLog: 1024 * 5 = 5120 bytes per read.
     */
    public static final int BUFFER_SIZE = 1024 * 5;
    public static final String LOG_TAG = "DEBUG_LOG";

    public static void initDebugLog() {
        // The adapter ignores priority and tag, so the flag turns all output through it on or off
        // at once; entries are tagged DEBUG_LOG with thread info hidden.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).tag(LOG_TAG).build();
        Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return ConfigFlags.getLogFileExists();
            }
        });
    }


    public static void enableLogging(Context context) {
        // The context is only checked for null and is not passed on; with a null context,
        // ConfigFlags.init does not run.
        if (context != null) {
            ConfigFlags.init();
        }
    }

    public static void logVerbose(String tag, String log) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.log(Log.VERBOSE, tag, log, null);

        }
    }

    public static void logJson(String json) {
        if (TextUtils.isEmpty(json))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.json(json);
        }
    }

    public static void logDebug(String tag, String log) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.log(Log.DEBUG, tag, log, null);
        }
    }

    public static void logObject(String log) {
        if (TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            // The cast selects Logger.d(Object), so the text is logged as an object and is not
            // used as a format pattern with arguments.
            Logger.d((Object) log);
        }
    }

    public static void logInfo(String tag, String log) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.log(Log.INFO, tag, log, null);
        }
    }

    public static void logTrace(String log) {
        if (TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.i(log);
        }
    }

    public static void logXml(String xml) {
        if (TextUtils.isEmpty(xml))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.xml(xml);
        }
    }

    public static void logWarn(String tag, String log) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.log(Log.WARN, tag, log, null);
        }
    }

    public static void logError(String tag, String log) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.log(Log.ERROR, tag, log, null);
        }
    }


    public static void logCrash(String log) {
        if (TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            // The crash file is written before the console entry, and only while the flag is set.
            AppLogFileUtil.saveCarshLogFile(log);
            Logger.e(log);
        }
    }

    public static void logException(String tag, Exception e) {
        if (TextUtils.isEmpty(tag) || e == null)
            return;
        if (ConfigFlags.getLogFileExists()) {
            // The crash file name comes from the exception's class name and its content is the
            // message; the same message is then logged at ERROR under tag.
            AppLogFileUtil.saveCarshLogFile(AppLogFileUtil.getCarshLogFileName(e.getClass().getName()),
                    AppLogFileUtil.getCarshLogFilePath(), e.getMessage());
            Logger.log(Log.ERROR, tag, e.getMessage(), null);
        }
    }

    public static void logException(Exception e) {
        if (e == null)
            return;
        if (ConfigFlags.getLogFileExists()) {
            AppLogFileUtil.saveCarshLogFile(AppLogFileUtil.getCarshLogFileName(e.getClass().getName()),
                    AppLogFileUtil.getCarshLogFilePath(), e.getMessage());
            Logger.e(e.getMessage());
        }
    }

    public static void logSafely(String log) {
        if (TextUtils.isEmpty(log))
            return;
        // If Logger throws, the message goes to logCrash, which checks the flag again and drops an
        // empty message.
        try {
            if (ConfigFlags.getLogFileExists()) {
                Logger.e(log);

            }
        } catch (Exception e) {
            LogHelper.logCrash(e.getMessage());
        }
    }

    public static void logFault(String log){
        if (TextUtils.isEmpty(log))
            return;
        if (ConfigFlags.getLogFileExists()) {
            Logger.i(log);

        }
    }

    public static int uploadLog(String url, byte[] bs, byte[] bytes, File file) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        FileInputStream in = null;
        int res = 0;
        try {
            URL url2 = new URL(url);
            LogHelper.logDebug(LOG_TAG, " uploadLog   "+url);
            // The body is written in order: bs, then bytes, then the file streamed in BUFFER_SIZE
            // chunks.
            conn = HttpHelper.openPostConnection(url2, file.length() + bytes.length + 2);
            out = conn.getOutputStream();
            out.write(bs);
            out.write(bytes);

            in = new FileInputStream(file);
            byte buffer[] = new byte[BUFFER_SIZE];

            // read returns -1 at end of file; each pass writes only the count actually read, so a
            // short last chunk such as 1000 of 5120 bytes is sent without padding.
            while (true) {
                int count = in.read(buffer);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            in.close();

            out.flush();
            out.close();
            int r = conn.getResponseCode();
            LogHelper.logDebug(LOG_TAG, "conn.getResponseCode() " + r);
            // Any response code is returned as is. For example, 404 returns 404 and leaves the
            // queue untouched, while 200 returns 200 after removing the queue head if there is
            // one.
            if (r != HttpURLConnection.HTTP_OK) {
                LogHelper.logDebug(LOG_TAG, "res != 200");
                res = conn.getResponseCode();
            } else {
                // 当它返回200 响应成功的情况下删除改域名任务
                if (CSConstants.changeDomainTaskQueue.size() != 0) {
                    CSConstants.changeDomainTaskQueue.poll();
                }
                res = conn.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
                CSConstants.changeDomainTaskQueue.size();
            }
            // Any exception, a failed connect or a timeout included, makes the result 0.
            res = 0;
        } finally {
            HttpHelper.closeResources(in, out, conn);
        }

        return res;

    }

    public static JSONObject sendJson(String url, String jsonStr, int readTimeOut) throws Exception {
        JSONObject jsonObject = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream is = null;
        try {
            // Request and response text both use the platform default charset, through getBytes
            // here and new String below.
            byte[] post = jsonStr.getBytes();
            URL url2 = new URL(url);
            LogHelper.logDebug(LOG_TAG, " sendJson " + url);
            LogHelper.logDebug(LOG_TAG, " sendJson " + jsonStr);
            conn = HttpHelper.openPostConnectionWithTimeout(url2, post.length, readTimeOut);
            out = conn.getOutputStream();
            out.write(post);
            out.flush();
            out.close();
            //返回的code
            int r = conn.getResponseCode();
            LogHelper.logDebug(LOG_TAG, "conn.getResponseCode() " + r);
            // A non-200 response returns null without reading the body.
            if (r != HttpURLConnection.HTTP_OK) {
                LogHelper.logDebug(LOG_TAG, "res != 200");
                return jsonObject;
            }
            is = conn.getInputStream();
            byte[] bt = com.mirilia.utils.StreamUtils.readBytes(is);
            String result = new String(bt);
            LogHelper.logDebug(LOG_TAG, "sendXML result " + result);
            //在正常返回情况下将队列中的字段删除
            if (CSConstants.changeDomainTaskQueue.size() != 0) {
                CSConstants.changeDomainTaskQueue.poll();
            }
            // An empty body returns null, just as a non-200 response does.
            if (!TextUtils.isEmpty(result)) {
                // A body that is not a JSON object throws to the caller. Parsed results go through
                // syncServerTime before being returned.
                jsonObject = new JSONObject(result);
                JsonCommandBuilder.syncServerTime(jsonObject);
            }

        } catch (Exception e) {
            if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
                CSConstants.changeDomainTaskQueue.size();
            }

            // The exception is rethrown unchanged; the finally block still closes the stream, the
            // output and the connection.
            throw e;
        } finally {
            HttpHelper.closeResources(is, out, conn);
        }
        return jsonObject;
    }

}
