/*
 * Serves as the process-wide application object. At startup it wires activity foreground tracking,
 * SDK setup and a location pipeline. It also exposes shared helpers for cache files, a lazily
 * built address book, a worker pool and an in-memory block list. Location requests start in
 * startLocation, which is gated by one start flag and goes either to a one-time read of
 * location.txt on external storage or to LocationManager2. Results come back through
 * PfLocationListener into updateLocation, which writes the database, updates LocationConstant and
 * notifies observers when the point is new or changed. A handler created with the main-thread
 * application re-triggers startLocation 30 seconds after onCreate and then hourly.
 */
package com.mirilia.application;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.mirilia.account.LocationClientListener;
import com.mirilia.account.LocationManager2;
import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.message.util.WordFilter;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.BlockContact;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.BitwiseCodec;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.StorageUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogFileHelper;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.LocateTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Abstract, so the class the process instantiates must be a subclass that supplies
 * clearApplication; the lifecycle callbacks, location handler, start gate and observer list are
 * all instance state of that one object.
 */
public abstract class MiriliaApplication extends MultiDexApplication {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * 请求定位延迟
     */
    private static final int WHAT_DELAY_TIME_30S_CAN_START_NEXT_LOC = 2;
    /**
     * Message code for the periodic relocation cycle; the handler re-posts this same code each
     * time it runs, which keeps the cycle going without any outside caller.
     */
    private static final int WHAT_DELAY_TIME_30S_NEXT_UPDATE = 3;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so the periodic cycle repeats once an hour.
     */
    private static final int TIME_DELAY_30S = 60 * 60 * 1000;
    /**
     * 30 * 1000 = 30,000 ms, the wait before the first periodic request after onCreate.
     */
    private static final int FIRST_TIME_DELAY_30S = 30 * 1000;

    public static final String ACTION_INTENT_UNREADER_FEED = "com.mirilia.unreaderfeed";

    /**
     * Process-wide block list held only in memory; the status field of each BlockContact carries
     * the blocked number, and that field is the key hasBlocked, delBlockById and addToBlock
     * compare against.
     */
    public static List<BlockContact> BlockContactList = new ArrayList<>();

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Filled lazily by getAddressBookDoc or set directly through setAddressBookDoc; stays null
     * while no account is stored.
     */
    protected AddressBookDoc addressBookDoc = null;
    /**
     *  App开启的activity的数量
     */
    private int mActivityAcount = 0;

    /**
     * True from the first started activity until the last one stops; mActivityAcount counts
     * started minus stopped activities.
     */
    private boolean isForeground = false;
    /**
     *  监测手机中app是否在前台或者后台
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the 0 to 1 transition counts as coming to the foreground; moving between
            // activities keeps the count above zero because the next activity starts before the
            // previous one stops.
            if (mActivityAcount == 0) {
                isForeground = true;
                // A FloatShareSwitch value of 0 hides the floating share window when the app comes
                // forward; any other value shows it.
                if (SharedPrefs.getInt2(getApplicationContext(),"FloatShareSwitch") == 0){
                    ShareHelper.getInstance().hideFloatWindow();
                }else {
                    ShareHelper.getInstance().showFloatWindow();
                }
            }
            mActivityAcount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityAcount--;
            // When the last started activity stops, the app counts as background and the float
            // window is hidden whatever the pref says.
            if (mActivityAcount == 0) {
                isForeground = false;
                ShareHelper.getInstance().hideFloatWindow();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * Created in onCreate and registered with LocationManager2; it refers back to this app only
     * through a weak reference.
     */
    private PfLocationListener mPfLocationListener;
    /**
     * 请求定位
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 2 only reopens the start gate; it does not request a fix by itself.
            if (msg.what == WHAT_DELAY_TIME_30S_CAN_START_NEXT_LOC) {
                // 可以开始下一次定位
                setStartLocation(true);
            }

            // Code 3 re-posts itself an hour ahead first, then forces the gate open and calls
            // startLocation, so a periodic request still goes out even when an earlier request
            // never reported back and left the gate closed.
            if (msg.what == WHAT_DELAY_TIME_30S_NEXT_UPDATE) {
                // 定时再次更新坐标
                locationHandler.sendEmptyMessageDelayed(WHAT_DELAY_TIME_30S_NEXT_UPDATE, TIME_DELAY_30S);
                // 可以开始下一次定位
                setStartLocation(true);
                startLocation();
            }
        }

    };



    private final String UNKNOWN = "Unknown";

    /**
     * onLocation runs on whichever thread calls notifyLocationObservers, while that thread holds
     * the app's monitor.
     */
    public interface LocationObserver {
        public void onLocation(LocationPoint location);
    }

    /**
     * Only the synchronized register, unregister and notify methods touch this list, so a
     * notification pass sees no concurrent additions or removals.
     */
    private Vector<LocationObserver> mObservers = new Vector<LocationObserver>();

    @Override
    public void onCreate() {
        super.onCreate();
        // ShareHelper is initialized before the lifecycle callbacks are registered, because those
        // callbacks call ShareHelper.getInstance() to show or hide the float window.
        ShareHelper.init(this,true);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        LogHelper.initDebugLog();
        try {
            // A failure in MobSDK initialization is swallowed so the rest of startup still runs.
            com.mob.MobSDK.init(this);
        }catch (Exception ignore){}
        com.zhy.autolayout.config.AutoLayoutConfig.getInstance().useDeviceSize();
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        LocationDbService.getInstance(this);
        mPfLocationListener = new PfLocationListener(this);
        LocationManager2.getInstance().init(this);
        LocationManager2.getInstance().addListener(mPfLocationListener);
        // with the callbacks and the listener in place, the locator connects to the location service
        LocationManager2.getInstance().connectLocationService(this);
        // Starts the periodic cycle; after this first post the handler keeps re-posting the code
        // on its own.
        locationHandler.sendEmptyMessageDelayed(WHAT_DELAY_TIME_30S_NEXT_UPDATE, FIRST_TIME_DELAY_30S);
        SchoolDBService.getInstance(getApplicationContext());

        // The word list is loaded and installed on a background thread, so WordFilter may not hold
        // the list yet when onCreate returns.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> filterWordList = WordFilter.loadWords(MiriliaApplication.this);
                WordFilter.init(filterWordList);
            }
        });

    }

    /**
     * Installs AppCrashHandler with this application as its context.
     */
    private void openDebugCarshLog(){
        AppCrashHandler.getInstance().init(this);
    }

    private void updateLocation(LocationPoint sGpsLocation) {
        // A point is usable when it is non-null and its name or its city is present and not
        // "Unknown" (&& binds before ||): name "Unknown" with city "X" passes, name null with city
        // "Unknown" is rejected and nothing below runs.
        boolean isLocationAvailable = (sGpsLocation != null) &&
                (sGpsLocation.getName() != null && !sGpsLocation.getName().equals("Unknown") ||
                        sGpsLocation.getCity() != null && !sGpsLocation.getCity().equals("Unknown"));
        if (isLocationAvailable) {
            LocationPoint oldMiriliaLocation;
            LocationDbService locationDb = LocationDbService.getInstance(this);
            oldMiriliaLocation = locationDb.getGpsLocation();
            // With nothing stored yet, observers always hear of the new point; otherwise they hear
            // of it only when LocationUtils.isLocationChanged reports a difference from the stored
            // one.
            if (oldMiriliaLocation == null) {
                // 如果旧的为空,新的位置信息不为空，则通知位置更新
                notifyLocationObservers(sGpsLocation);
            } else if (oldMiriliaLocation != null) {
                // 比较新旧位置信息是否有变化
                boolean flagLocationChanged = LocationUtils.isLocationChanged(sGpsLocation, oldMiriliaLocation);
                if (flagLocationChanged) {
                    notifyLocationObservers(sGpsLocation);
                }
            }

            // The database is written on every usable fix, changed or not: an update when a
            // previous point exists, an insert for the first one.
            if (oldMiriliaLocation != null) {
                LogHelper.logDebug(TAG, "update latitude is " + sGpsLocation.getLatitude() + " longitude is " + sGpsLocation.getLongitude() + " city is " + sGpsLocation.getName());
                locationDb.updateLocation(sGpsLocation);
            } else {
                LogHelper.logDebug(TAG, "insert latitude is " + sGpsLocation.getLatitude() + " longitude is " + sGpsLocation.getLongitude() + " city is " + sGpsLocation.getName());
                locationDb.insertLocation(sGpsLocation);
            }

            // Both the static field and setNewGpsLocation receive the point; the time saved next
            // marks this successful fix.
            LocationConstant.sGpsLocation = sGpsLocation;
            LocationConstant.setNewGpsLocation(sGpsLocation);
            // 保存 gps 坐标请求时间
            saveLastLocateTime(System.currentTimeMillis());
        }
    }

    // 保存 gps 坐标成功时间
    private void saveLastLocateTime(long time) {
        // This is kept in a file under the "mirilia" directory. getLastLocateTime returns 0 when
        // nothing was saved.
        SharedPrefs.putLongToFile(this, "lastLocateTime", time, CACNEDIRECTORY);
    }

    // 获取上次定位成功时间
    private long getLastLocateTime() {
        // Reads the value saveLastLocateTime wrote into the CACNEDIRECTORY file store.
        return SharedPrefs.readLongFromFile(this, "lastLocateTime", 0, CACNEDIRECTORY);
    }


    private static final String TAG = MiriliaApplication.class.getSimpleName();

    /**
     * Cache the outcome of reading location.txt: once isUseLocationTxt is true every call returns
     * true at once, and once a check has failed the file is not read again for the life of the
     * process.
     */
    private boolean isUseLocationTxt = false;
    private boolean isLocationTxtChecked = false;


    public void startLocation() {
        // Does nothing while the gate is closed; it closes the gate itself, and only the handler
        // or a listener callback reopens it, so repeated calls do not stack requests. If system
        // location is off, no request is made and the gate stays closed until one of those reopens
        // it.
        if(isStartLocation()) {
            // 设置为不可用
            setStartLocation(false);
            // In file mode the point the file put into LocationConstant.sGpsLocation goes through
            // updateLocation instead of a device request; a null or unusable point makes that call
            // a no-op.
            if (getLocationFromSdcard()) {
                LogHelper.logDebug(TAG, "obtainLocationFromSdcard");
                try {
                    updateLocation(LocationConstant.sGpsLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Both branches make the same request, and only when system location is enabled.
                if (DeviceUtils.isChina(getApplicationContext())) {
                    if (LocationUtils.isLocationEnabled(getApplicationContext())) {
                        startGoogleLocation();
                    }
                } else {
                    if (LocationUtils.isLocationEnabled(getApplicationContext())) {
                        startGoogleLocation();
                    }
                }
            }

        }
    }


    /**
     * 使用google地图获取gps
     * */
    private void startGoogleLocation(){
        LogHelper.logDebug(TAG, "startGoogleLocation()");
        // Only asks LocationManager2 for updates; the fix arrives later through
        // PfLocationListener.onLocationChanged.
        LocationManager2.getInstance().startLocationUpdates2();
    }

    /**
     * Returns true once location.txt in the external storage root has been read and parsed,
     * whether or not it held a fresh point; a missing file or any read, decode or JSON error gives
     * false.
     */
    private boolean getLocationFromSdcard() {

        if (isUseLocationTxt){
            return true;
        }

        if (isLocationTxtChecked){
            return isUseLocationTxt;
        }

        // Marked as checked before reading, so a missing or unreadable file is never tried again.
        isLocationTxtChecked = true;
        File file = new File(Environment.getExternalStorageDirectory(), "location.txt");
        if (!file.exists()){
            return isUseLocationTxt;
        }

        try {
            FileReader fReader;
            fReader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(fReader);
            String s;
            StringBuffer stringBuffer = new StringBuffer();
            try {
                // Lines are joined without separators before decoding.
                while((s = bReader.readLine()) != null){
                    stringBuffer.append(s);
                }
            } finally {
                bReader.close();
            }
            //  解析
            LocationDbService locationDb = LocationDbService.getInstance(getApplicationContext());
            LocationPoint locationPoint = new LocationPoint();
            JSONObject jsonObject;
            // The joined text is passed through BitwiseCodec.decode and must give a JSON object;
            // anything else throws into the catch below, which returns false.
            String jsons = BitwiseCodec.decode(stringBuffer.toString());
            jsonObject = new JSONObject(jsons);
            String countryStr = null;
            String cityStr = null;
            String districtStr = null;
            String lat = null;
            String lon = null;
            String address = null;
            // With no expiretime key nothing is stored, yet the method still reports success.
            if(ProtocolParser.hasValue(jsonObject, "expiretime")){
                // expiretime is compared with System.currentTimeMillis(), so it is read as epoch
                // milliseconds; a later value replaces every stored location with this one point.
                if (jsonObject.getLong("expiretime") > System.currentTimeMillis()){
                    locationDb.deleteAllLocations();
                    // Keys map onto differently named setters: country to city, address to
                    // district, city to name and district to address; latitude and longitude are
                    // read as strings.
                    if(ProtocolParser.hasValue(jsonObject, "country")){
                        countryStr = jsonObject.getString("country");
                        locationPoint.setCity(countryStr);
                    }

                    if(ProtocolParser.hasValue(jsonObject, "address")){
                        address = jsonObject.getString("address");
                        locationPoint.setDistrict(address);
                    }

                    if(ProtocolParser.hasValue(jsonObject, "city")){
                        cityStr = jsonObject.getString("city");
                        locationPoint.setName(cityStr);
                    }

                    if(ProtocolParser.hasValue(jsonObject, "latitude")){
                        lat = jsonObject.getString("latitude");
                        locationPoint.setLatitude(lat);
                    }

                    if(ProtocolParser.hasValue(jsonObject, "longitude")){
                        lon = jsonObject.getString("longitude");
                        locationPoint.setLongitude(lon);
                    }

                    if(ProtocolParser.hasValue(jsonObject, "district")){
                        districtStr = jsonObject.getString("district");
                        locationPoint.setAddress(districtStr);
                    }

                    LogHelper.logError(TAG, "insert latitude is " + locationPoint.getLatitude() + " longitude is "
                            + locationPoint.getLongitude() + " city is " + locationPoint.getName());
                    // Stored and published in LocationConstant.sGpsLocation, which startLocation
                    // then hands to updateLocation.
                    locationDb.insertLocation(locationPoint);
                    LocationConstant.sGpsLocation = locationPoint;

                }else {
                    // An expired file clears every stored location and leaves sGpsLocation as it
                    // was.
                    locationDb.deleteAllLocations();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUseLocationTxt = false;
            return isUseLocationTxt;
        }

        isLocationTxtChecked = true;
        isUseLocationTxt = true;

        return isUseLocationTxt;
    }

    /**
     * Stops LocationManager2 updates but leaves the start gate as it is.
     */
    public void stopLocation(){
        LogHelper.logDebug(TAG, "stopLocation()");
        LocationManager2.getInstance().stopLocationUpdates2();
    }


    public void stopTencentLocation(){
        LogHelper.logDebug(TAG, "stopTencentLocation()");
    }

    /**
     * An observer already present, by equals, is not added twice, so each observer gets one
     * callback per notification.
     */
    public synchronized void registerObserver(LocationObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void unregisterObserver(LocationObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    /**
     * Observers are called in registration order on the caller's thread while the app's lock is
     * held; null entries are skipped.
     */
    public synchronized void notifyLocationObservers(LocationPoint location) {
        for (int i = 0; i < mObservers.size(); i++) {
            LocationObserver observer = mObservers.elementAt(i);
            if (observer != null)
                observer.onLocation(location);
        }
    }

    /**
     * Scans CSConstants.mccs for an entry of exactly three comma-separated fields whose third
     * field matches mcc, and returns that entry split into its three fields. A three-character
     * third field must equal mcc after trimming; any other third field is split on '#' and
     * compared code by code, so a hypothetical "a,b,310#311" matches "311". Entries with another
     * field count are skipped, and null is returned when nothing matches or the table is empty.
     */
    public String[] getCountryByMcc(String mcc) {
        if (CSConstants.mccs != null && CSConstants.mccs.length != 0) {
            for (int i = 0; i < CSConstants.mccs.length; i++) {
                String[] mccs = CSConstants.mccs[i].split(",");
                if (mccs != null && mccs.length == 3) {
                    // Either UNKNOWN_COUNTRY_CODE value makes the method return null as soon as
                    // the first well-formed entry is reached, before any comparison.
                    if (CSConstants.UNKNOWN_COUNTRY_CODE_0.equals(mcc) || CSConstants.UNKNOWN_COUNTRY_CODE_1.equals(mcc)) {
                        return null;
                    }
                    if (3 == mccs[2].trim().length()) {
                        if (mccs[2].trim().equals(mcc)) {
                            return mccs;
                        }
                    } else {
                        String[] codes = mccs[2].trim().split("#");
                        if (codes != null)
                            for (int j = 0; j < codes.length; j++) {
                                if (mcc.equals(codes[j])) {
                                    return mccs;
                                }
                            }
                    }
                }
            }
        }
        return null;
    }


    public boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.
                KEYGUARD_SERVICE);
        return !keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Folder name used both for the external cache paths below and as the file store that holds
     * lastLocateTime.
     */
    private final String CACNEDIRECTORY = "mirilia";
    private final String TEMPDIRECTORY = "temp";
    private final String HEADPICFILENAME = "tempheadpic.png";
    private final String LOGFILENAME = "AppLog.txt";

    /**
     * Resolves mirilia/temp through StorageUtils and creates it when missing; a null from
     * StorageUtils is returned as null.
     */
    public File getCacheDirectory() {
        File file = StorageUtils.getExternalFile(CACNEDIRECTORY + File.separator + TEMPDIRECTORY);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The file name is the type number followed by AppLog.txt, so type 2 gives
     * mirilia/temp/2AppLog.txt; null when there is no cache directory.
     */
    public File getTempLogFile(int type) {
        File file = getCacheDirectory();
        if (file != null) {
            return new File(file.getAbsolutePath() + File.separator + type + LOGFILENAME);
        }
        return file;
    }

    public File getTempHeadPicFile() {
        File file = getCacheDirectory();
        if (file != null) {
            return new File(file.getAbsolutePath() + File.separator + HEADPICFILENAME);
        }
        return file;
    }

    /**
     * Same mirilia/temp path with a trailing separator; if a plain file already sits there it is
     * deleted and a directory is made in its place.
     */
    public File getTempDirectory() {
        File file = StorageUtils.getExternalFile(CACNEDIRECTORY + File.separator + TEMPDIRECTORY + File.separator);
        if (file != null && !file.exists()) {
            file.mkdirs();
        } else if (file != null && !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    public String getTempHeadPicFileName() {
        return HEADPICFILENAME;
    }

    public int getRsid() {
        return rsid;
    }

    public void setRsid(int rsid) {
        this.rsid = rsid;
    }

    /**
     * Stays 1 until getAddressBookDoc copies the stored account's schema into it.
     */
    protected int rsid = 1;
    protected int unReadFeedCount;

    public int getUnReadFeedCount() {
        return unReadFeedCount;
    }

    public void setUnReadFeedCount(int unReadFeedCount) {
        this.unReadFeedCount = unReadFeedCount;
    }

    /**
     * Left to the concrete subclass.
     */
    public abstract void clearApplication();

    /**
     * Builds the document once under the app lock. A Contact is filled from the stored account
     * (account id as uid, name as userId, phone as final name, timestamp through setMiriliaId),
     * published to CSConstants.contact, and the account schema becomes rsid. With no stored
     * account, or when any step throws, the field stays null and the next call tries again.
     */
    public synchronized AddressBookDoc getAddressBookDoc() {
        try {
            if (addressBookDoc == null) {
                Account account = AppUtils.loadAccount(this);
                if (account != null) {
                    Contact mytestContact = new Contact();
                    mytestContact.setUid(account.getAccountId());
                    mytestContact.setUserId(account.getName());
                    mytestContact.setFinalName(account.getPhone());
                    mytestContact.setMiriliaId(account.getTimestamp());
                    CSConstants.contact = mytestContact;
                    this.setRsid(account.getSchema());
                    LogHelper.logDebug(TAG, "AddressBookDoc  getAddressBookDoc " + account.getAccountId());
                    setAddressBookDoc(AddressBookDoc.init(mytestContact, this));
                }
            }

        } catch (Exception e) {
            LogFileHelper.logNumbered("MiriliaApplication", " MiriliaApplication getAddressBookDoc fail");
            LogHelper.logError(TAG, e.getMessage());
        }
        return addressBookDoc;
    }

    // 百度 ip 定位对象
    private class GetLocationByIpFromBaiduHandler extends Handler {
        /**
         * Reloaded from the database on each message; holds the point stored before the incoming
         * one.
         */
        LocationPoint oldPassfeeLocation;

        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "GetLocationByIpFromBaiduHandler.handleMessage()");
            // Only what == 1 is handled, with a LocationPoint expected in obj; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    LocationPoint newMiriliaLocation = (LocationPoint) msg.obj;
                    LocationDbService locationDbService = LocationDbService.getInstance(MiriliaApplication.this);
                    oldPassfeeLocation = locationDbService.getGpsLocation();

                    // 定位是否可用
                    boolean isLocationAvailable = (newMiriliaLocation != null) &&
                            (newMiriliaLocation.getName() != null && !newMiriliaLocation.getName().equals("Unknown") ||
                                    newMiriliaLocation.getCity() != null && !newMiriliaLocation.getCity().equals("Unknown"));
                    if (isLocationAvailable) {
                        // Unless the city equals R.string.china_sm ignoring case, the city text is
                        // copied into the name.
                        if (!getResources().getString(R.string.china_sm).equalsIgnoreCase(newMiriliaLocation.getCity())) {
                            // 国家不传中国
                            newMiriliaLocation.setName(newMiriliaLocation.getCity());
                        }

                        String city = newMiriliaLocation.getName();
                        // A name starting with R.string.hongkong_cn_sm has both city and name
                        // replaced by R.string.hongkong_en.
                        if (city != null && city.startsWith(getResources().getString(R.string.hongkong_cn_sm))) {
                            newMiriliaLocation.setCity(getResources().getString(R.string.hongkong_en));
                            newMiriliaLocation.setName(getResources().getString(R.string.hongkong_en));
                        }

                        // Notification, database write and timestamp follow the same rules as
                        // updateLocation, but LocationConstant.setNewGpsLocation is not called on
                        // this path.
                        if (oldPassfeeLocation == null) {
                            // 如果旧的为空,新的位置信息不为空，则通知位置更新
                            notifyLocationObservers(newMiriliaLocation);
                        } else if (oldPassfeeLocation != null) {
                            // 比较新旧位置信息是否有变化
                            boolean flagLocationChanged = LocationUtils.isLocationChanged(newMiriliaLocation, oldPassfeeLocation);
                            if (flagLocationChanged) {
                                notifyLocationObservers(newMiriliaLocation);
                            }
                        }

                        if (oldPassfeeLocation != null) {
                            LogHelper.logDebug(TAG, "latitude is " + newMiriliaLocation.getLatitude() + " longitude is " + newMiriliaLocation.getLongitude() + " city is " + newMiriliaLocation.getName());
                            locationDbService.updateLocation(newMiriliaLocation);
                        } else {
                            LogHelper.logError(TAG, "insert latitude is " + newMiriliaLocation.getLatitude() + " longitude is " + newMiriliaLocation.getLongitude() + " city is " + newMiriliaLocation.getName());
                            locationDbService.insertLocation(newMiriliaLocation);
                        }

                        LocationConstant.sGpsLocation = newMiriliaLocation;
                        // 保存 gps 坐标请求时间
                        saveLastLocateTime(System.currentTimeMillis());
                    }
                    break;

            }
        }
    }

    /**
     * MultiDex.install runs right after the base context is attached and before onCreate, so
     * classes in secondary dex files can be loaded by the startup code.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the given context's ApplicationInfo; false when that info
     * is null.
     */
    public boolean isDebug(Context appContext) {

        return (appContext.getApplicationInfo() != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }

    protected ThreadPoolExecutor threadPoolExecutor;


    public void setAddressBookDoc(AddressBookDoc addressBookDoc) {
        LogHelper.logDebug(TAG, "addressBookDoc" + addressBookDoc);
        this.addressBookDoc = addressBookDoc;
    }

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 1;

    protected LocateTask getLocationThread = null;

    /**
     * Created on first use, and again after onTrimMemory shut it down: 2 core threads, up to 5
     * threads, and a queue of 5. Extra idle threads end after 1 second. When the queue is full
     * and all 5 threads are busy, DiscardOldestPolicy silently drops the oldest queued task to
     * make room.
     */
    public synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                    TimeUnit.SECONDS, new ArrayBlockingQueue(5),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return threadPoolExecutor;
    }

    /**
     * Setting null makes the next getThreadPoolExecutor call build a fresh pool.
     */
    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
        this.threadPoolExecutor = threadPoolExecutor;
    }


    /**
     * Uses the given context, not this application, to look up the indexed directory under the key
     * thumbnailDir.
     */
    public File getFeedThumbnailDirectory(Context context) {
        return AppUtils.getIndexedDir(context, "thumbnailDir");
    }

    /**
     * Linear scan comparing each entry's status with the number; false for an empty or null list.
     */
    public static boolean hasBlocked(int number){
        boolean result = false;
        if (BlockContactList != null){
            for (int i=0; i<BlockContactList.size(); i++){
                if (BlockContactList.get(i).getStatus() == number){
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Removes only the first entry whose status matches; when none matches the list is left
     * unchanged.
     */
    public static void delBlockById(int number){
        if (BlockContactList != null){
            for (int i=0; i<BlockContactList.size(); i++){
                if (BlockContactList.get(i).getStatus() == number){
                    BlockContactList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Checks hasBlocked first so a number goes in once through this method; the entry records the
     * current time as its block time.
     */
    public static void addToBlock(int number){
        if (!hasBlocked(number)){
            BlockContact blockContact = new BlockContact();
            blockContact.setBlockTime(System.currentTimeMillis());
            blockContact.setStatus(number);
            BlockContactList.add(blockContact);
        }
    }


    /**
     * Routes LocationManager2 callbacks back into the app through a weak reference; once the app
     * is no longer reachable, each callback only logs. Each callback reopens the start gate, so a
     * connection, a fix, a failure or a timeout all allow the next request.
     */
    class PfLocationListener implements LocationClientListener {

        private WeakReference<MiriliaApplication> mRef;

        public PfLocationListener(MiriliaApplication app) {
            mRef = new WeakReference<MiriliaApplication>(app);
        }

        @Override
        public void onConnected(Bundle bundle) {
            LogHelper.logDebug(TAG, "PfLocationListener onConnected()");
            MiriliaApplication app = mRef.get();
            if (app != null){
                // A new connection reopens the gate and requests a fix straight away.
                app.setStartLocation(true);
                app.startLocation();
            }
        }

        @Override
        public void onLocationChanged(LocationPoint location) {
            LogHelper.logDebug(TAG,  "PfLocationListener onMiriliaLocationChanged()");
            MiriliaApplication app = mRef.get();
            if (app != null){
                // The gate opens before the fix is processed; a fix does not request another, so
                // the next request comes from the hourly handler or another caller.
                app.setStartLocation(true);
                app.updateLocation(location);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            LogHelper.logDebug(TAG,  "PfLocationListener onConnectionFailed()");
            MiriliaApplication app = mRef.get();
            if (app != null){
                // A failed connection reopens the gate without retrying; the next attempt waits
                // for the handler or another caller.
                app.setStartLocation(true);
            }
        }

        @Override
        public void onLocationUpdateTimeout() {
            LogHelper.logDebug(TAG, "PfLocationListener onLocationUpdateTimeout()");
            MiriliaApplication app = mRef.get();
            if (app != null){
                // A timeout reopens the gate and retries at once.
                app.setStartLocation(true);
                app.startLocation();
            }
        }
    }


    /**
     * 是否开始定位
     */
    private boolean mStartLocation = true;

    /**
     * Read by startLocation; the flag starts true, so the first call goes through.
     */
    private boolean isStartLocation(){
        return mStartLocation;
    }

    private void setStartLocation(boolean startLocation){
        this.mStartLocation = startLocation;
    }


}
