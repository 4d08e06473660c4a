/*
 * Runs a singleton locating flow on one Handler. init() creates the callbacks, the Handler and the
 * listener list. connectLocationService() then connects a LocationUpdater. startLocationUpdates2()
 * posts a start message and arms a ten-second timeout. A location result, whether the last known
 * fix on connect or an update, disarms the timeout and starts a reverse-geocoding thread. That
 * thread posts MSG_GET_ADDRESS back to the Handler, which notifies every listener.
 * requestAddress() feeds the same message through a separate web task.
 */
package com.mirilia.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.LocationWebservice;
import com.mirilia.webservice.city.HandlerFetchTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationManager2 {

    private final static String TAG = LocationManager2.class.getSimpleName();

    /**
     * The three state constants are public values that callers can compare against.
     */
    public static final int STATE_IDLE = 0x00;      // 空闲状态，还未开始建立服务连接

    public static final int STATE_LOCATING = 0x01;  // 正在定位

    public static final int STATE_DONE = 0x02;      // 定位结束，已经拿到定位结果或者定位失败

    /**
     * The message codes below are handled by LocationHandler and are separate from the msg.what
     * values that webServiceHandler receives.
     */
    private static final int MSG_GET_ADDRESS = 0x01;    // 根据经纬度获取地址

    private static final int MSG_START = 0x02;          // 开始定位

    private static final int MSG_STOP = 0x03;          // 停止定位

    private static final int MSG_TIMEOUT = 0x04;          // 定位超时

    private static final int MSG_RESERVED = 0x05;

    private static volatile LocationManager2 instance;

    // 处理定位流程消息的Handler
    private LocationHandler handler;

    /**
     * Created lazily by the first connectLocationService() call and reused afterwards. Start and
     * stop requests return early while it is null.
     */
    private LocationUpdater locationAgent;

    private LocationResultListener connectionCallbacks;

    /**
     * Null until init() runs, so addListener() and removeListener() must not be called before
     * init().
     */
    private ArrayList<LocationClientListener> listeners;

    private Context context;

    /**
     * 当前的位置
     */
    public Location currentLocation;



    private LocationManager2() {
    }

    // 单例模式
    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (LocationManager2.class) {
                if(instance == null) {
                    instance = new LocationManager2();
                }
            }
        }

        return instance;
    }

    private boolean initialized = false;

    /**
     * 初始化LocationManager2
     * @return true：初始成功
     */
    public boolean init(Context context) {
        // A repeated call returns at once, so the callbacks, handler and listener list are created
        // only once per process.
        if (initialized) {
            return initialized;
        }

        if(context != null) {
            this.context = context.getApplicationContext();
        }

        // 创建用于连接google Play Service服务的回调函数
        connectionCallbacks = new GoogleConnectionCallbacks();
        handler = new LocationHandler();
        listeners = new ArrayList<LocationClientListener>();
        initialized = true;
        return initialized;
    }

    /**
     * 添加一个location 响应的监听器
     */
    public void addListener(LocationClientListener listener) {
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除已经添加的监听器
     */
    public void removeListener(LocationClientListener listener) {
        if(listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 在建立服务连接之前，需要先设置Google服务的回调函数以及需要监听的监听器。
     * 详见{@link #init(Context context)}，
     * {@link #addListener(LocationClientListener listener)};
     */
    public void connectLocationService(Context context) {
        LogHelper.logDebug(TAG, "connectToGoogleLocService()");
        if (locationAgent == null) {
            // The context passed here is used only on the first call. Later calls reconnect the
            // existing agent. init() must come first or the agent gets null callbacks.
            locationAgent = new LocationUpdater(context, connectionCallbacks);
        }

        locationAgent.connect();
    }

    // 请求开始定位
    public void startLocationUpdates2() {
        LogHelper.logDebug(TAG, "startLocationUpdates()");

        if (locationAgent == null) {
            LogHelper.logDebug(TAG, "startLocationUpdates() mGoogleLocationAgent == null");
            return;
        }

        // Removing a pending MSG_START first merges rapid repeated calls into one start.
        handler.removeMessages(MSG_START);
        handler.sendEmptyMessage(MSG_START);

        // The timeout is 10 * 1000 = 10000 ms. Any location result, connection failure, suspension
        // or stop removes it before it fires.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10*1000);
    }

    public void stopLocationUpdates2() {
        LogHelper.logDebug(TAG, "stopLocationUpdates()");

        if (locationAgent == null) {
            LogHelper.logDebug(TAG, "stopLocationUpdates() mGoogleLocationAgent == null");
            return;
        }

        // Stopping goes through the Handler so that it stays in order with any MSG_START still
        // queued.
        handler.sendEmptyMessage(MSG_STOP);
    }


    public void requestAddress(){
        // Uses the last known location when there is one, otherwise a fixed pair of coordinates.
        // Note that the task takes longitude before latitude.
        currentLocation = AppUtils.getLastLocation(context);
        if(currentLocation != null){
            new HandlerFetchTask(context, currentLocation.getLongitude()+"", currentLocation.getLatitude()+"", webServiceHandler).start();
        }else{
            new HandlerFetchTask(context, "-73.97487687172364", "40.760353886663005", webServiceHandler).start();
        }
    }

    /**
     * Handles only msg.what == 1. Any other reply is ignored, so listeners get no address and no
     * timeout from this path.
     */
    private Handler webServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    LocationPoint response = LocationWebservice.parseGoogleLocation(jsonObject);
                    // A failed parse still gives listeners a point, with a fixed failure message
                    // in its district field.
                    if(response == null){
                        response = new LocationPoint();
                        response.setDistrict("根据经纬度通过Google的web服务获取地址失败");
                    }

                    // The coordinates written here are the same ones that requestAddress() sent,
                    // real or fixed.
                    if(currentLocation != null){
                        response.setLatitude(String.valueOf(currentLocation.getLatitude()));
                        response.setLongitude(String.valueOf(currentLocation.getLongitude()));
                    }else{
                        response.setLatitude(String.valueOf(40.760353886663005));
                        response.setLongitude(String.valueOf(-73.97487687172364));
                    }

                    // Routed through MSG_GET_ADDRESS so that listeners hear about this result in
                    // the same way as a reverse-geocoded one.
                    Message message = handler.obtainMessage(MSG_GET_ADDRESS);
                    message.obj = response;
                    message.sendToTarget();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 回调函数：连接成功或者失败或者获取位置信息，会触发相应的监听器。
     */
    private class GoogleConnectionCallbacks implements LocationResultListener {

        @Override
        public void onBundleResult(Bundle connectionHint) {
            // Listeners are told about the connection before any location lookup begins.
            LogHelper.logDebug(TAG, "onConnected()");
            Location location = null;
            for (LocationClientListener listener : listeners) {
                if (listener != null) {
                    // todo 如果连接失败的话, connectionHint参数会是空么?
                    listener.onConnected(connectionHint);
                }
            }
            // The last known location is read only when fine or coarse location permission has
            // been granted. Otherwise the connection is reported, but no location follows from it.
            if (context != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                location = LocationServices.FusedLocationApi.getLastLocation(locationAgent.getApiClient());
                // A null last location is ignored by onLocationResult(), so the timeout stays
                // armed and the flow waits for an update.
                onLocationResult(location);
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            LogHelper.logDebug(TAG, "onConnectionSuspended()");
            // Only disarms the timeout. Listeners are not told about the error code.
            handler.removeMessages(MSG_TIMEOUT);
        }

        @Override
        public void onLocationResult(Location location1) {
            if (location1 != null) {
                LogHelper.logDebug(TAG, "onLocationChanged():" + location1.toString());
                //获取到了结果之后就要移除超时消息
                handler.removeMessages(MSG_TIMEOUT);
                // Reverse geocoding makes a network call, so it runs on a new thread instead of
                // the Handler's thread.
                new ReverseGeocodeThread(location1).start();
            }
        }

        @Override
        public void onConnectionResult(ConnectionResult result) {
            LogHelper.logDebug(TAG, "onConnectionFailed():" + result);
            // Disarms the timeout so that listeners do not get a timeout on top of the failure.
            handler.removeMessages(MSG_TIMEOUT);
            for (LocationClientListener listener : listeners) {
                if (listener != null) {
                    listener.onConnectionFailed(result);
                }
            }
        }
    }

    private class LocationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.logDebug(TAG, "GoogleLocHandler handleMessage():" + msg.what);

            switch (msg.what) {
                // Any earlier timeout message is removed. A null point is passed to no listener.
                case MSG_GET_ADDRESS:
                    // 获取到了地址信息；
                    // 需要通知所有的监听器更新位置数据
                    handler.removeMessages(MSG_TIMEOUT);
                    LocationPoint changedContent = (LocationPoint)msg.obj;
                    for (LocationClientListener listener : listeners) {
                        if (changedContent != null && listener != null) {
                            listener.onLocationChanged(changedContent);
                        }
                    }
                    break;

                case MSG_START:
                    locationAgent.startLocationUpdates3();
                    break;

                case MSG_STOP:
                    handler.removeMessages(MSG_TIMEOUT);
                    locationAgent.stopLocationUpdates3();
                    break;

                // Stops location updates and tells every listener that the ten-second wait ran
                // out.
                case MSG_TIMEOUT:
                    locationAgent.stopLocationUpdates3();
                    for (LocationClientListener listener : listeners) {
                        if (listener != null) {
                            listener.onLocationUpdateTimeout();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // 开启一个新的线程，根据得到的经纬度信息用google的地址服务来获取地址数据。
    private class ReverseGeocodeThread extends Thread {

        Location location;
        public ReverseGeocodeThread(Location curloc) {
            location = curloc;
        }

        @Override
        public void run() {
            super.run();
            // Builds "latitude,longitude". For example, latitude 40.5 and longitude -73.9 give
            // "40.5,-73.9". The address is requested in English ("en").
            String latlngStr = String.valueOf(location.getLatitude()) + ","
                    + String.valueOf(location.getLongitude());
            LocationPoint response = LocationWebservice.getGoogleLocation(latlngStr, "en");
            if(response == null){
                response = new LocationPoint();
                response.setDistrict("根据经纬度通过Google的web服务获取地址失败");
            }

            // The point always carries the coordinates that were looked up, even when the lookup
            // failed.
            response.setLatitude(String.valueOf(location.getLatitude()));
            response.setLongitude(String.valueOf(location.getLongitude()));

            // Posting to handler moves the result from this worker thread back onto the Handler's
            // thread before listeners are called.
            Message message = handler.obtainMessage(MSG_GET_ADDRESS);
            message.obj = response;
            message.sendToTarget();
        }
    }
}
