package com.mirilia.utils.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;

import com.mirilia.activity.BuildInfo;
import com.mirilia.model.Domain;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.DeviceUtils;
import com.smart.httplibrary.net.OkHttpUtil;
import com.smart.httplibrary.net.RawCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The usage log. Screens and tasks hand it LogDetail records (an action id, times, counts); they
 * are kept on disk until they are uploaded, as one LogObj (device and app fields plus the records)
 * posted as JSON to the statistics host of the domain list. LogService uploads whenever a report
 * is due; a report is due once MAX_PENDING records wait or the oldest waits longer than
 * MAX_WAIT_MS.
 */
public class LogReporter {

    private static final String TAG = LogReporter.class.getSimpleName();
    private static final String CACHE_KEY = "LogReporter_details";
    private static final int MAX_PENDING = 20;
    private static final long MAX_WAIT_MS = 10 * 60 * 1000;

    /** Image loads of the current session, counted by ImageLoadLogger. */
    public static LogObj.LogDetail currentDetail;
    /** One record per image loaded from the network, filled by ImageLoadLogger. */
    public static List<LogObj.LogDetail> detailList;
    /** How often each home banner (by push id) was shown. */
    public static SparseIntArray bannerShowCounts = new SparseIntArray();

    /** When the page with this action id was last shown, for the time spent on it. */
    private static final Map<Integer, Long> pageStarts = new HashMap<Integer, Long>();

    private static long oldestPending;
    private static boolean uploading;

    private LogReporter() {
        throw new AssertionError();
    }

    /**
     * Keeps the record for the next upload.
     */
    public static synchronized void saveLogDetail(Context context, LogObj.LogDetail detail) {
        if (detail == null) {
            return;
        }
        if (detail.getTtm() == 0) {
            detail.setTtm(System.currentTimeMillis());
        }
        List<LogObj.LogDetail> pending = load(context);
        if (pending.isEmpty()) {
            oldestPending = System.currentTimeMillis();
        }
        pending.add(detail);
        DataCache.getInstance(context).put(CACHE_KEY, pending);
    }

    public static void report(Context context, LogObj.LogDetail detail) {
        saveLogDetail(context, detail);
    }

    /**
     * Keeps the record, then tells the handler it is kept: what 1 when a report is due, so the
     * screen can upload, else 0 (a screen may go on after its report, e.g. the logout).
     */
    public static void report(Context context, LogObj.LogDetail detail, Handler handler) {
        saveLogDetail(context, detail);
        if (handler != null) {
            handler.sendEmptyMessage(isReportDue(context) ? 1 : 0);
        }
    }

    public static void reportDetail(Context context, LogObj.LogDetail detail) {
        report(context, detail);
    }

    public static void reportDetail(Context context, LogObj.LogDetail detail, Handler handler) {
        report(context, detail, handler);
    }

    /**
     * A record of one user action at this moment, by the signed-in user.
     */
    public static void reportAction(int actid, Context context) {
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(actid);
        detail.setUid(DeviceUtils.getLastId(context));
        long now = System.currentTimeMillis();
        detail.setStm(now);
        detail.setEtm(now);
        saveLogDetail(context, detail);
    }

    /**
     * The page with this action id is shown from now on.
     */
    public static synchronized void onPageResume(int actid) {
        pageStarts.put(actid, System.currentTimeMillis());
    }

    /**
     * The page is left: a record of the time it was shown.
     */
    public static void onPagePause(int actid, Context context) {
        Long start;
        synchronized (LogReporter.class) {
            start = pageStarts.remove(actid);
        }
        if (start == null) {
            return;
        }
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(actid);
        detail.setUid(DeviceUtils.getLastId(context));
        detail.setStm(start);
        detail.setEtm(System.currentTimeMillis());
        saveLogDetail(context, detail);
    }

    public static void onPageStart(int actid) {
        onPageResume(actid);
    }

    public static void onPageEnd(int actid, Context context) {
        onPagePause(actid, context);
    }

    public static void logOnResume(int actid) {
        onPageResume(actid);
    }

    public static void logOnPause(int actid, Context context) {
        onPagePause(actid, context);
    }

    public static void recordPageEnter(int actid) {
        onPageResume(actid);
    }

    public static void recordPageLeave(int actid, Context context) {
        onPagePause(actid, context);
    }

    public static synchronized boolean isReportDue(Context context) {
        List<LogObj.LogDetail> pending = load(context);
        return !pending.isEmpty() && (pending.size() >= MAX_PENDING
                || System.currentTimeMillis() - oldestPending >= MAX_WAIT_MS);
    }

    /**
     * Moves what is counted in memory (image loads, banner views) into the kept records.
     */
    public static void flush(Context context) {
        List<LogObj.LogDetail> counted = new ArrayList<LogObj.LogDetail>();
        synchronized (LogReporter.class) {
            if (currentDetail != null && currentDetail.getNum() > 0) {
                counted.add(currentDetail);
            }
            currentDetail = null;
            if (detailList != null) {
                counted.addAll(detailList);
                detailList = null;
            }
            for (int i = 0; i < bannerShowCounts.size(); i++) {
                LogObj.LogDetail banner = new LogObj.LogDetail();
                banner.setPage(bannerShowCounts.keyAt(i));
                banner.setNum(bannerShowCounts.valueAt(i));
                counted.add(banner);
            }
            bannerShowCounts.clear();
        }
        for (LogObj.LogDetail detail : counted) {
            saveLogDetail(context, detail);
        }
    }

    /**
     * Flushes and uploads at once.
     */
    public static void flushLogs(Context context) {
        flush(context);
        upload(context);
    }

    public static void onReportFinished(Context context) {
        flushLogs(context);
    }

    /**
     * Posts the kept records in the background; they are dropped once the server took them and
     * kept for the next try otherwise.
     */
    public static void upload(Context context) {
        final Context appContext = context.getApplicationContext();
        final List<LogObj.LogDetail> sent;
        synchronized (LogReporter.class) {
            sent = load(appContext);
            if (uploading || sent.isEmpty()) {
                return;
            }
            uploading = true;
        }
        String url = statisticsUrl();
        if (url == null) {
            uploading = false;
            return;
        }
        LogObj log = buildLog(appContext);
        log.setDetails(sent);
        OkHttpUtil.postJson(url, log.toJson().toString(), new RawCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logDebug(TAG, "upload failed: " + e.getMessage());
                uploading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = response.isSuccessful();
                response.close();
                synchronized (LogReporter.class) {
                    if (ok) {
                        List<LogObj.LogDetail> pending = load(appContext);
                        pending.subList(0, Math.min(sent.size(), pending.size())).clear();
                        DataCache.getInstance(appContext).put(CACHE_KEY, pending);
                        oldestPending = System.currentTimeMillis();
                    }
                    uploading = false;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<LogObj.LogDetail> load(Context context) {
        Object kept = DataCache.getInstance(context).get(CACHE_KEY);
        return kept instanceof List ? (List<LogObj.LogDetail>) kept : new ArrayList<LogObj.LogDetail>();
    }

    /**
     * scheme://host:port/path of the statistics host; null while the domain list has none.
     */
    private static String statisticsUrl() {
        Domain host = DomainCache.getActiveDomain().getStatisticalDomain();
        return host == null || host.getHost() == null ? null : host.toString();
    }

    private static LogObj buildLog(Context context) {
        LogObj log = new LogObj();
        log.setSystem("Android");
        log.setSysver(Build.VERSION.RELEASE);
        log.setAppver(BuildInfo.VERSION_NAME);
        log.setImei(DeviceUtils.getAndroidId(context));
        log.setNet(DeviceUtils.getNetworkTypeName(DeviceUtils.getNetworkType(context)));
        log.setSp(DeviceUtils.getSimOperator(context));
        log.setPackname(context.getPackageName());
        log.setChannel(LogFileHelper.getUmengChannel(context));
        log.setModel(Build.MODEL);
        Map<String, String> location = LocationUtils.getLocationInfo(context);
        log.setCountry(location.get("Country"));
        log.setCity(location.get("City"));
        return log;
    }
}
