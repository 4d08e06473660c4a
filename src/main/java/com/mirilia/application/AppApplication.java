/*
 * Holds process-wide state for the app and wires up shared services when the process starts.
 * onCreate records the system locale into CSConstants.defaultLanguage and registers a receiver
 * that reloads face items when the locale changes. It then configures the shared ImageLoader,
 * builds the background-usage TimerTask and installs a configured OkHttpClient into
 * HttpClientManager. The task runs only after startScheduleBackgroundTask is called. The memory
 * callbacks clear the image memory cache or drop the inherited thread pool, and onTerminate
 * unregisters the receiver and cancels the timer.
 */
package com.mirilia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mirilia.activity.BuildInfo;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.app.AppStateUtils;
import com.mirilia.utils.log.LogFileHelper;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.shop.CheepParchasActivity;
import com.mirilia.webservice.task.AddressBookDoc;
import com.smart.httplibrary.net.HttpClientManager;
import com.smart.httplibrary.ssl.HostWhitelistVerifier;
import com.smart.httplibrary.ssl.SslContextFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class AppApplication extends MiriliaApplication {
    private static final String TAG = AppApplication.class.getSimpleName();
    /**
     * Assigned in onCreate and null before then, so startScheduleBackgroundTask must not run
     * earlier, because Timer.schedule rejects a null task.
     */
    private TimerTask isBackgroundTask;
    private HashMap<Integer, String> eventClassHashMap;

    private HashMap<Integer, String[]> cityHashMap;
    private HashMap<Integer, Integer> locationHashMap;

    /**
     * Unread-message counts keyed by an integer; clearApplication empties it.
     */
    private HashMap<Integer, Integer> messageUnReadMap = new HashMap<Integer, Integer>();
    /**
     * Set to true once the current background stretch has been reported; in this class only the
     * timer task reads and writes it.
     */
    private boolean isUpload = false;

    /**
     * Timer thread created with the object. A java.util.Timer refuses to schedule the same task
     * twice, or to schedule after cancel, so startScheduleBackgroundTask can succeed only once per
     * process.
     */
    private Timer isBackgroundTimer = new Timer();
    public static final String ACTION_INTENT_UPDATE = "com.mirilia.update";

    public static final String ACTION_INTENT_UNREADER_MESSAGE = "com.mirilia.unreadermessage";

    public static final String ACTION_INTENT_UPDATE_UNREAD = "com.mirilia.updateunread";

    public static int FEED_LIST_REFRESH_FLAG = 0;

    public static int REGISTER_FLAG = 0;
    /**
     * Empty string until setIDFA is called.
     */
    private String IDFA = "";
    public static boolean MESSAGE_FORWARD_CANCEL_FLAG = false;
    private static final int FILE_CACHE_FILECOUNT = 50;
    /**
     * 15 days in ms: 15*24*60*60*1000 = 1,296,000,000. It is computed in int and stays below
     * Integer.MAX_VALUE (2,147,483,647), so it does not overflow before widening to long.
     */
    private static final long FILE_CACHE_EXPIRE = 15 * 24 * 60 * 60 * 1000;
    /**
     * Only getInstance(Context) assigns this; onCreate does not, so getInstance() returns null
     * until some caller has passed a context.
     */
    private static AppApplication instance;

    public String getIDFA() {
        return IDFA;
    }

    public void setIDFA(String IDFA) {
        this.IDFA = IDFA;
    }

    /**
     * One shared LayoutParams instance; getWmParams hands out this same object, so an edit by one
     * caller is seen by every other caller.
     */
    private WindowManager.LayoutParams wmParams=new WindowManager.LayoutParams();


    /**
     * Caches the application object taken from the given context; the cast throws
     * ClassCastException if that application is not an AppApplication. With nothing cached and a
     * null context it returns null without caching.
     */
    public static synchronized AppApplication getInstance(Context context) {
        if (instance == null) {
            if(context == null){
                return null;
            }
            instance = (AppApplication)context.getApplicationContext();
        }
        return instance;
    }

    public static synchronized AppApplication getInstance() {
        return instance;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    /**
     * onCreate sets a fresh random UUID, so the value changes on every cold start of the process.
     */
    public String uniqueID;
    /**
     * Start of the current foreground stretch. The first stretch begins when the object is
     * constructed, not at the first timer tick; the task zeroes this after reporting and restarts
     * it when the app is seen on top again.
     */
    public long appStartTime = System.currentTimeMillis();
    public int vercode = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        //获取系统的Locale对象
        Configuration config = getResources().getConfiguration();
        setUniqueID(UUID.randomUUID().toString());

        // Android N introduced a locale list whose first entry is the primary locale; older
        // releases expose only the single config.locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        // Stored as language-country, e.g. zh-CN; a locale with no country gives a trailing
        // hyphen, such as en-.
        CSConstants.defaultLanguage = locale.getLanguage() + "-" + locale.getCountry();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        localChanageReceiver = new LocalChanageReceiver();
        registerReceiver(localChanageReceiver, intentFilter);

        // 初始化ImageLoader
        initImageLoader();
        // Created here but not run until startScheduleBackgroundTask. While the app is in the
        // background, one record (type 40, flag 1) covering appStartTime to now is reported, and
        // isUpload suppresses repeats. Otherwise the clock restarts and isUpload is cleared.
        isBackgroundTask = new TimerTask() {

            @Override
            public void run() {
                // Each tick is a poll: the first run comes 3 s after scheduling, then one every 30
                // s. A move to the background is therefore noticed up to 30 s late, and that lag
                // is counted in the reported time.
                if (!AppStateUtils.isTopActivityOfApp(getApplicationContext())) {
                    if (!isUpload) {
                        /** 记录应用访问时间 **/
                        long lastTime = System.currentTimeMillis();
                        LogObj.LogDetail logDetail = new LogObj.LogDetail();
                        logDetail.setActid(40);
                        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
                        // Example: appStartTime 1,000,000 and lastTime 1,600,000 give ttm 600,000
                        // ms, which is ten minutes.
                        logDetail.setTtm(lastTime - appStartTime);
                        logDetail.setStartTime(appStartTime);
                        logDetail.setEtm(lastTime);
                        logDetail.setStatus(1);
                        LogReporter.report(AppApplication.this, logDetail);
                        // Zeroed so that the next foreground tick starts a new stretch instead of
                        // extending this one.
                        appStartTime = 0;
                        LogHelper.logDebug("appStartTime","!   isTopActivity     lastTime"+lastTime+"      appStartTime"+appStartTime);
                        isUpload = true;
                    } else {
                        LogHelper.logDebug("appStartTime"," !    if(CSConstants.contact!=null&&!isUpload) ");
                    }
                } else {
                    // Only a zeroed clock is restarted, so repeated ticks during one foreground
                    // stretch keep its original start.
                    if (appStartTime == 0)
                        appStartTime = System.currentTimeMillis();
                    isUpload = false;
                }

            }
        };
        //初始化OkHttpClient
        initHttpClient();
    }

    /**
     * 初始化OkhttpClient
     */
    private void initHttpClient() {
        // Any failure here, including one from SslContextFactory, is printed and swallowed.
        // onCreate then carries on, and this call sets no client on HttpClientManager.
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // 仅在调试版本中记录请求和响应内容
            logging.setLevel(BuildInfo.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(logging);
            // Connect, read and write timeouts are each 30 s.
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            // Hostnames go through HostWhitelistVerifier instead of OkHttp's default verifier, and
            // the socket factory comes from an SSL context built with this application.
            builder.hostnameVerifier(new HostWhitelistVerifier());
            //自定义https证书初始化
            builder.sslSocketFactory(SslContextFactory.createSslContext(this).getSocketFactory());
            OkHttpClient client = builder.build();
            // Reached only after every builder step above has succeeded.
            HttpClientManager.getInstance().setClient(client);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocalChanageReceiver localChanageReceiver;

    public class LocalChanageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo == 0 is plain string equality; the filter registers only
            // ACTION_LOCALE_CHANGED.
            if (intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
                AddressBookDoc.loadFaceItems(getApplicationContext(), true);
            }
        }
    }

    public WindowManager.LayoutParams getWmParams() {
        return wmParams;
    }

    public void startScheduleBackgroundTask() {
        // Delay 3000 ms, period 30000 ms. Timer.schedule uses fixed-delay timing, so a slow run
        // pushes the later runs back.
        isBackgroundTimer.schedule(isBackgroundTask, 3000, 30000);
    }

    // 初始化ImageLoader
    public synchronized void initImageLoader() {
        // synchronized serialises callers that build and apply the config. The memory cache is 20
        // * 1024 * 1024 = 20,971,520 bytes, and the disk cache is set to 41,943,040 bytes and 250
        // files. writeDebugLogs turns on UIL debug output whatever the value of BuildInfo.DEBUG.
        File cacheDir = StorageUtils.getCacheDirectory(this);
        //1.创建ImageLoader的配置参数
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(20 * 1024 * 1024))
                .memoryCacheSizePercentage(7)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .diskCacheSize(40 * 1024 * 1024)
                .diskCacheFileCount(250)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
                .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple())
                .writeDebugLogs().build();
        //2.将配置参数初始化到ImageLoader
        ImageLoader.getInstance().init(configuration);

    }

    // 应用程序的终止 ,只会在模拟机环境中调用。
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (localChanageReceiver != null) {
            unregisterReceiver(localChanageReceiver);
        }
        if (isBackgroundTimer != null) {
            // Cancelling the Timer ends its thread; cancelling the task as well means any later
            // attempt to schedule it throws.
            isBackgroundTimer.cancel();
        }

        if (isBackgroundTask != null) {
            isBackgroundTask.cancel();
        }
    }

    // 当后台应用程序需要清理内存空间时调用
    @Override
    public void onLowMemory() {
        // Checked with isInited so clearMemoryCache() only runs on an initialized loader.
        if (ImageLoader.getInstance() != null && ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();

        LogFileHelper.logNumbered("FeedApplication", "  onLowMemory  ");
        super.onLowMemory();
    }

    /**
     * @param level 表示程序的当前运行状态:
     *              TRIM_MEMORY_UI_HIDDEN:界面应该隐藏,也就是应用程序已经退到了后台
     *              TRIM_MEMORY_RUNNING_MODERATE:程序当前正在运行,但是手机内存已经比较低
     *              TRIM_MEMORY_RUNNING_LOW:程序当前正在运行,但是手机内存已经比较低,会在这个时候Android系统开始杀死后台的进程
     *              TRIM_MEMORY_RUNNING_CRITICAL:程序当前正在运行,但是手机内存已经比较低,并且此时还无法释放出足够的内存,Android系统会立即关闭所有后台的进程
     *              TRIM_MEMORY_BACKGROUND:程序已经退到后台,此时应该尽量对程序自身内存占用进行释放,防止在后台的情况下被系统杀掉
     *              TRIM_MEMORY_COMPLETE:程序已经退到后台,此时内存已经特别低,而且如果再不释放内存的话,系统就会立即杀掉应用程序的进程
     */
    @Override
    public void onTrimMemory(int level) {
        LogFileHelper.logNumbered("FeedApplication", "  onTrimMemory  " + level);
        // Runs on every trim level, including UI_HIDDEN. The next getThreadPoolExecutor makes a
        // new executor, as a shut down one rejects new tasks.
        if (threadPoolExecutor != null) {
            // shutdownNow tries to interrupt running tasks and drops the queued ones, so work in
            // flight when memory is trimmed can be lost.
            threadPoolExecutor.shutdownNow();
            threadPoolExecutor = null;
        }
        super.onTrimMemory(level);
    }

    /**
     * Only the unread map is cleared; IDFA, uniqueID and the other fields keep their values.
     */
    @Override
    public void clearApplication() {
        // 清理未读消息
        messageUnReadMap.clear();
    }

    public void initAppLanguage(Context context) {
        if (context != null) {
            // Forces both the JVM default locale and the given context's resources to
            // Locale.CHINA, whatever the system locale. CSConstants.defaultLanguage keeps the
            // value read in onCreate, and a null context does nothing.
            Locale.setDefault(Locale.CHINA);
            Configuration config = context.getResources().getConfiguration();
            config.locale = Locale.CHINA;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Holds the last activity passed to setCheepParchas; it is null until then.
     */
    private CheepParchasActivity CheepParchas;

    public CheepParchasActivity getCheepParchas() {
        return CheepParchas;
    }

    public void setCheepParchas(CheepParchasActivity CheepParchas) {
        this.CheepParchas = CheepParchas;
    }

}
