/*
 * Measures how quickly servers answer and picks the fastest domain. speedTest2 starts one
 * SpeedTestThread per cached domain and waits on a latch that each thread counts down. Each thread
 * times three GETs with request3Times and stores the time as the domain's cache time through
 * DomainDbService. Once all threads are done, DomainCache's active domain becomes the one
 * DomainDbService reports as fastest. pingDomain and measureHttpTime time a single GET, and ping2
 * runs the system ping command and sums the reported round-trip times.
 */
package com.mirilia.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirilia.callback.HttpHelper;
import com.mirilia.model.Domain;
import com.mirilia.provider.DomainDbService;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class PingUtil {

    private final static String TAG = "PingUtil";

    /**
     * Get the latency of the domain's URL
     */
    public static long pingDomain(Domain domain) {
        // Any exception maps to -1, the same value measureHttpTime returns for a non-200 status,
        // so callers cannot tell the two cases apart.
        long latency = 0;
        try {
            latency = measureHttpTime(domain.getImageReadDomain().toString());
        } catch (Exception e) {
            latency = -1;
        }
        return latency;
    }
    
    /**
     * Get the latency of the URL
     */
    public static long measureHttpTime(String url) throws Exception {
        long start, latency = -1;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            start = SystemClock.elapsedRealtime();
            HttpUriRequest request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            // Only a 200 status records a time; the span covers sending the request and receiving
            // the response head, not reading the body.
            if (response.getStatusLine().getStatusCode() == 200)
                latency = SystemClock.elapsedRealtime() - start;
            return latency;
        } finally {
            // The client is shut down in finally, so its connections are released whether execute
            // returns or throws.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static void speedTest2(final Context context) {
        LogHelper.logDebug(TAG, "speedTest()");
        if (DomainCache.getDomains() != null) {
            try {
                LogHelper.logDebug(TAG, "speedTest() started");
                // The latch is sized from the list once, so it reaches zero only after each
                // domain's thread has counted down.
                CountDownLatch latch = new CountDownLatch(DomainCache.getDomains().size());
                SpeedTestThread thread;
                for (int i = 0; i < DomainCache.getDomains().size(); i++) {
                    thread = new SpeedTestThread(DomainCache.getDomains().get(i), latch, context);
                    thread.start();
                }
                // Blocks the calling thread until every speed test has finished.
                latch.await();
                LogHelper.logDebug(TAG, "speedTest() end");
                // The fastest lookup runs only after all threads have written their results
                // through replaceDomain.
                DomainCache.setActiveDomain(DomainDbService.getInstance(context.getApplicationContext()).getFastestDomain());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class SpeedTestThread extends Thread {

        private Domain domain;
        private CountDownLatch latch;
        private Context context;

        public SpeedTestThread(Domain domain, CountDownLatch latch, final Context context) {
            this.domain = domain;
            this.latch = latch;
            this.context = context;
        }

        @Override
        public void run() {
            long speedCount = 0L;
            if (domain != null) {
                // The domain's toString value is used as the URL to request.
                speedCount = request3Times(domain.toString());
                LogHelper.logDebug(TAG, "speedCount:" + speedCount);
                DomainDbService dbService = DomainDbService.getInstance(context.getApplicationContext());
                // The measured time is stored in the cache-time field and saved under the domain's
                // language.
                domain.setCacheTime(speedCount);
                dbService.replaceDomain(domain.getLanguage(), domain);
                latch.countDown();
            }
        }
    }

    /**
     * Wall-clock time of three sequential GETs. On an exception the domain counts as slowest
     * (Long.MAX_VALUE), so a failing domain is never taken for the fastest.
     */
    private static long request3Times(String url) {
        LogHelper.logDebug(TAG, "request3times():" + url);
        long speedCount = 0L;
        long in = 0L;
        long out = 0L;
        try {
            in = System.currentTimeMillis();
            // The three requests run one after another, so the result is their total; e.g. 120, 90
            // and 100 ms give about 310.
            for (int i = 0; i < 3; i++) {
                HttpHelper.sendGetRequest(url, new HashMap<String, String>(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Long.MAX_VALUE;
        } finally {
            // This still runs after an exception, but the catch's return value is already fixed,
            // so Long.MAX_VALUE is returned rather than the elapsed time.
            out = System.currentTimeMillis();
            speedCount = out - in;
        }
        return speedCount;
    }
    
    private final static long ping2(String serverAddress) {
        LogHelper.logDebug(TAG, "ping() : " + serverAddress);
        String result = null;
        long allTime = 0L;
        Process p = null;
        int status;
        InputStream input;
        BufferedReader in;
        StringBuffer stringBuffer = null;
        String line = null;
        ArrayList<String> lines = null;
        
        try {
            // ping -c 次数 -W 超时时间（这里以秒为单位） ip
            p = Runtime.getRuntime().exec("ping -c 3 -W 1 " + serverAddress);
            input = p.getInputStream();
            in = new BufferedReader(new InputStreamReader(input));
            stringBuffer = new StringBuffer();
            lines = new ArrayList<String>();

            // All output is read before waitFor, so the process cannot stall on a full output pipe
            // while this thread waits for it to exit.
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line).append("\n");
                lines.add(line);
            }
            LogHelper.logInfo(TAG, "result content : " + stringBuffer.toString());
            status = p.waitFor();
            // Every space-separated token that starts with "time" and splits on "=" into exactly
            // two parts adds its value truncated to int. For example, time=12.3, time=10.9 and
            // time=11.0 give 12 + 10 + 11 = 33.
            if (status == 0) {
                result = "successful~";
                String[] temp;
                for (int i = 0; i < lines.size(); i++) {
                    ArrayList<String> item = arrayToList(lines.get(i)
                            .split(" "));
                    if (item != null) {
                        for (String s : item) {
                            if (!TextUtils.isEmpty(s)) {
                                String temps = s.toLowerCase();
                                if (temps.startsWith("time")) {
                                    temp = temps.split("=");
                                    if (temp != null && temp.length == 2) {
                                        allTime += (int) DecimalUtils.parseFloatOrDefault(temp[1], 0);
                                    }
                                }
                            }
                        }
                    }
                }
                result += " ttl3:" + allTime;
            } else {
                // An unreachable host and both exceptions all return 0, and only the log shows
                // which case occurred.
                result = "failed~ cannot reach the IP address";
                allTime = 0L;
            }
        } catch (IOException e) {
            result = "failed~ IOException";
            allTime = 0L;
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
            allTime = 0L;
        } finally {
            LogHelper.logInfo(TAG, "result = " + result);
        }
        return allTime;
    }

    /**
     * Returns null for a null array, otherwise a new mutable list with the same elements in order.
     */
    private static ArrayList<String> arrayToList(String[] array) {
        ArrayList<String> list;
        if (array == null) {
            list = null;
        } else {
            list = new ArrayList<String>();
            Collections.addAll(list, array);
        }
        return list;
    }
}
