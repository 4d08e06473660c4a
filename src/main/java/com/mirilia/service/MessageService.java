/*
 * Keeps a messaging connection open for the current contact of the application's AddressBookDoc
 * while the service runs, and sends outgoing messages over it. onCreate registers the service as a
 * send observer. On a new thread it then builds a ConnectService, logs in with sendAndWait and
 * reports the outcome through LogReporter. Unless onDestroy already ran, it also starts two
 * timers: one retries the login while logged out, the other stops the service after 10 idle
 * minutes. Outgoing messages reach onMessage, move to a main-thread Handler, become JSON and are
 * sent only while logged in. The destroyed flag, guarded by the service's monitor, settles the
 * race between the connect thread and onDestroy.
 */
package com.mirilia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mirilia.application.AppApplication;
import com.mirilia.message.connect.ConnectService;
import com.mirilia.message.connect.MessageReceiver;
import com.mirilia.message.util.ClientInfo;
import com.mirilia.message.util.MessageObserverUtil;
import com.mirilia.message.util.Packet;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service implements MessageObserverUtil.MessageObserver {


    private static final String TAG = "MessageService";


    private ConnectService connection;
    private MessageReceiver connectionCallback;
    private boolean destroyed = false;

    private AddressBookDoc addressBook;
    private MessageObserverUtil messageManager = null;

    public static ArrayBlockingQueue<Integer> messageQueue = new ArrayBlockingQueue<Integer>(1);
    private AppApplication application;

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Timer timerTask. Used to check the status of the connection.
     */
    private Timer statusTimer;
    private ConnectionStatusTask statusTask;
    /**
     * Status check period in ms: the first run comes 40 s after the timers start, then one every
     * 40 s.
     */
    private final int statusPeriod = 40000;

    /**
     * Runs on the status Timer thread. It retries the login with sendAndWait while a connection
     * exists but is logged out and a network is connected, and only logs the result.
     */
    private class ConnectionStatusTask extends TimerTask {

        public void run() {

            // Check the network first and start reconnect the connection
            long time = System.currentTimeMillis();

            time = (time - lastActiveTime) / 1000 * 60;

            if (connection != null && connection.isLoggedIn() == false && time >= 10 && NetworkUtils.isNetworkConnected(MessageService.this)) {

                // Without an address book or a current contact there is no uid to log in with, so
                // this run does nothing.
                if (addressBook == null)
                    return;

                Contact contact = addressBook.getCurrentContact();
                if (contact == null) {
                    return;
                }

                if (connection != null) {
                    short result = connection.sendAndWait(contact.getUid());
                    LogHelper.logDebug(TAG, "ConnectionStatusTask    " + result);
                }
            }
        }
    }

    /**
     * Timer timerTask. Used to stop the service when the connection has been idle too long.
     */
    private Timer closeTimer;
    private ConnectionCloseTask closeTask;
    private final int closeIdleMinutes = 10;
    /**
     * The idle check runs every 60 s against a 10-minute limit, so the service stops between 10
     * and 11 minutes after the last activity.
     */
    private final int closePeriod = 60000;

    private class ConnectionCloseTask extends TimerTask {
        public void run() {

            if (closeIdleMinutes > 0) {
                // If the connection has been idle for too long, stop the service
                long time = System.currentTimeMillis();

                LogHelper.logDebug(TAG, "ConnectionCloseTask    " + lastActiveTime);
                LogHelper.logDebug(TAG, "ConnectionCloseTask    " + (time - lastActiveTime) / 60000);

                // Integer division floors the idle time to whole minutes: 9 min 59 s gives 9 and
                // no stop, while 10 min 0 s gives 10 and stops.
                time = (time - lastActiveTime) / 60000;
                if (time >= closeIdleMinutes) {
                    // stop the service and then close the connection
                    Intent service = new Intent();
                    service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    service.setClass(MessageService.this.application, MessageService.class);
                    // Stopping lets the system destroy the service; onDestroy then closes the
                    // connection and cancels both timers, which ends further runs.
                    MessageService.this.application.stopService(service);


                    LogHelper.logDebug(TAG, "ConnectionCloseTask  stopService   " + lastActiveTime);

                }

            }
        }
    }

    /**
     * Time of the latest message activity.
     */
    public static long lastActiveTime = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        // Reset here because the static value may be left over from an earlier instance. A stale
        // time would let the close task stop the new service on its first run.
        lastActiveTime = System.currentTimeMillis();

        // 获取应用实例
        application = (AppApplication) this.getApplication();
        // 消息观察者模式实例化
        messageManager = MessageObserverUtil.getInstance();
        // 添加消息监听，监听发送的消息，用于发送消息
        messageManager.addSendObserver(this);
        // 用户通讯录服务类实例化
        addressBook = application.getAddressBookDoc();
        LogHelper.logDebug("MessageService", "onCreate  MessageService ");

        // Connecting runs on its own thread so onCreate returns at once; onDestroy may run before
        // this thread finishes.
        Runnable connectRunnable = new Runnable() {


            public void run() {
                long startTime = System.currentTimeMillis();
                // The callback is built even when there is no current contact. In that case no
                // connection is made, the timers still start, and the status task returns early
                // because connection is null.
                connectionCallback = new MessageReceiver(MessageService.this);
                if (addressBook != null && addressBook.getCurrentContact() != null) {
                    connection = new ConnectService(new ClientInfo(addressBook.getCurrentContact().getUid(), addressBook.getCurrentContact().getFinalName()), connectionCallback);
                    short result = connection.sendAndWait(addressBook.getCurrentContact().getUid());
                    LogHelper.logDebug("MessageService", "start    conn.doConnect   :" + result);
                    // 上报连接结果日志
                    switch (result) {
                        case 1: {
                            Packet packet = new Packet();
                            packet.size = 1;
                            // Only result 1 also notifies the receive observers, with a Packet
                            // whose size is 1.
                            messageManager.notifyRecvObservers(packet);

                            long endTime = System.currentTimeMillis();
                            LogObj.LogDetail logDetail = new LogObj.LogDetail();
                            logDetail.setActid(35);
                            logDetail.setTtm(endTime - startTime);
                            logDetail.setStm(startTime);
                            logDetail.setEtm(endTime);
                            logDetail.setStatus(1);
                            logDetail.setNum(1);
                            logDetail.setUid(addressBook.getCurrentUid());
                            LogReporter.report(MessageService.this, logDetail);
                            break;
                        }
                        case 6: {
                            long endTime = System.currentTimeMillis();
                            LogObj.LogDetail logDetail8 = new LogObj.LogDetail();
                            logDetail8.setActid(35);
                            logDetail8.setTtm(endTime - startTime);
                            logDetail8.setStm(startTime);
                            logDetail8.setEtm(endTime);
                            logDetail8.setStatus(2);
                            logDetail8.setNum(1);
                            logDetail8.setUid(addressBook.getCurrentUid());
                            LogReporter.report(MessageService.this, logDetail8);
                            break;
                        }
                        default: {
                            long endTime = System.currentTimeMillis();
                            LogObj.LogDetail logDetail1 = new LogObj.LogDetail();
                            logDetail1.setActid(35);
                            logDetail1.setTtm(endTime - startTime);
                            logDetail1.setStm(startTime);
                            logDetail1.setEtm(endTime);
                            logDetail1.setStatus(0);
                            logDetail1.setNum(1);
                            logDetail1.setUid(addressBook.getCurrentUid());
                            LogReporter.report(MessageService.this, logDetail1);
                            break;
                        }
                    }
                }

                // Takes the same lock as onDestroy. If onDestroy already ran, the connection just
                // made is closed and no timers start; otherwise both timers exist before onDestroy
                // can take the lock, so it will cancel them.
                synchronized (MessageService.this) {
                    if (destroyed) {
                        if (connection != null) {
                            connection.close2();
                            connection = null;
                        }
                        return;
                    }
                    statusTimer = new Timer();
                    statusTask = new ConnectionStatusTask();
                    statusTimer.schedule(statusTask, statusPeriod, statusPeriod);
                    if (closeIdleMinutes > 0) {
                        closeTimer = new Timer();
                        closeTask = new ConnectionCloseTask();
                        closeTimer.schedule(closeTask, closePeriod, closePeriod);
                    }
                }
            }
        };
        new Thread(connectRunnable).start();
    }

    @Override
    public void onDestroy() {
        LogHelper.logDebug(TAG, "onDestroy()");

        // Setting destroyed under the lock stops the connect thread from starting timers after
        // this point. Any connection and timers that already exist are closed and cancelled here.
        synchronized (this) {
            destroyed = true;
            if (connection != null) {
                connection.close2();
                connection = null;
            }

            if (statusTimer != null)
                statusTimer.cancel();
            if (closeTimer != null)
                closeTimer.cancel();
        }
        messageManager.clear();
        LogHelper.logError(TAG, "ConnectionCloseTask   onDestroy ");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created during construction on the main thread, so sending runs there whichever thread
     * called onMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled, and msg.obj must then be a Packet whose body is a PsMessage.
            switch (msg.what) {
                case 0:
                    Packet packet = (Packet) msg.obj;
                    final PsMessage m = (PsMessage) packet.body;
                    String json = buildMessageJson(m);
                    // A message is dropped when not logged in or offline, yet lastActiveTime is
                    // still refreshed, which holds off the idle stop.
                    if (connection != null && connection.isLoggedIn() && NetworkUtils.isAnyNetworkConnected(MessageService.this)) {
                        connection.getSender().sendMessage(m.getId(), packet.type, json, m.getUid(), (int) m.getId());
                    }

                    lastActiveTime = System.currentTimeMillis();

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onMessage(Object message) {
        // Moves each sent message from the observer's calling thread onto the main-thread handler
        // as what 0.
        Message msg = handler.obtainMessage();
        msg.obj = message;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Builds the payload from the message plus the current contact's name, avatar and gender;
     * UserId is always empty and type is sent as a string. On a JSONException the error is printed
     * and the fields put so far are returned. The result is the plain toString of the object.
     */
    public String buildMessageJson(PsMessage message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msg", message.getRecent());
            obj.put("fileUrl", message.getFileName());
            obj.put("type", String.valueOf(message.getType()));
            obj.put("fileLen", message.getFileLen());
            obj.put("UserId", "");
            obj.put("nickName", addressBook.getCurrentContact().getFinalName());
            obj.put("profileUrl", addressBook.getCurrentContact().getHeadPic());
            obj.put("gener", addressBook.getCurrentContact().getGender());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptionMessage = obj.toString();

        LogHelper.logError(TAG, "send encryptionMessage: " + encryptionMessage);
        return encryptionMessage;
    }
}
