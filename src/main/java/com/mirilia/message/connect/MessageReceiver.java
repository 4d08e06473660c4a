/*
 * Turns messages pushed by the server into PsMessage objects, stores them, and tells registered
 * observers about them. onMessageReceived branches on the message's type byte. A read notice is
 * parsed, broadcast in a Packet, and followed by markUnReadByUid for the sender. A default message
 * is parsed, saved once per sender uid and message id, broadcast, and raised as a notification
 * unless that sender's chat is open. The static sendResponse handles the server's acknowledgement
 * of a message this client sent. The constructor must run before sendResponse, because it sets the
 * static context and database service that sendResponse and parseMessage read.
 */
package com.mirilia.message.connect;

import android.app.NotificationManager;
import android.content.Context;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.message.protocol.ProtocolConstants;
import com.mirilia.message.util.MessageObserverUtil;
import com.mirilia.message.util.Packet;
import com.mirilia.model.message.PsMessage;
import com.mirilia.provider.MessageDbService;
import com.mirilia.service.MessageService;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.notification.MessageNotifier;
import com.mirilia.utils.text.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MessageReceiver {

    /**
     * Static, so the static sendResponse can reach it; every new instance overwrites it for all
     * instances.
     */
    private static Context context;
    private NotificationManager notificationManager;
    private MessageObserverUtil messageDispatcher = null;
    /**
     * Bound to the uid that is current in the address book when the constructor runs; sendResponse
     * shares this same instance.
     */
    private static MessageDbService messageDb;

    /**
     * Creates a new instance of this class.
     *
     * @param context The current Context.
     */
    public MessageReceiver(Context context) {
        MessageReceiver.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        messageDispatcher = MessageObserverUtil.getInstance();
        // The database service is chosen per user, so switching the logged-in user needs a new
        // receiver.
        messageDb = MessageDbService.getInstance(AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid(), context);
    }

    /**
     * Called when a message is received.
     *
     * @param qMessage the message sent by the server
     */
    public void onMessageReceived(final ReceivedMessage qMessage) {
        LogHelper.logError("free", "recvMessage " + qMessage.getContent());
        // Only the read-notice and default types are handled; any other type byte is ignored
        // without logging or storing.
        if (qMessage.getType() == ProtocolConstants.MSG_TYPE_NOTICE_READED.byteValue()) {
            String format = context.getResources().getString(R.string.date_ymd_hms);
            // Parsed without reserving a database row, since a read notice is never saved.
            PsMessage message = parseMessage(format, qMessage.getContent(), "" + qMessage.getUid(), qMessage.getMsgId(), false);
            if (message != null) {
                // The log text itself runs an existsByUidAndId query against the database.
                LogHelper.logError("free", "recvMessage save message.getType()==PFDefine.MSG_TYPE_NOTICE_READED " + messageDb.existsByUidAndId(qMessage.getUid(), (long) qMessage.getMsgId()) + "  id       " + (long) qMessage.getMsgId());
                // Received messages travel in packets of size 0, while sendResponse uses size 2
                // for acknowledgements.
                Packet packet = new Packet();
                packet.size = 0;
                packet.body = message;
                packet.type = qMessage.getType();
                messageDispatcher.notifyRecvObservers(packet);
                messageDb.markUnReadByUid(qMessage.getUid());
            }
        } else if (qMessage.getType() == ProtocolConstants.MSG_TYPE_DEFAULT.byteValue()) {
            String format = context.getResources().getString(R.string.date_ymd_hms);
            // Parsed without reserving a row, so a duplicate found below leaves no blank row
            // behind.
            PsMessage message = parseMessage(format, qMessage.getContent(), "" + qMessage.getUid(), qMessage.getMsgId(), false);
            if (message != null) {
                LogHelper.logError("free", "recvMessage save message.getType()==PFDefine.MSG_TYPE_DEFAULT"
                        + messageDb.existsByUidAndId(qMessage.getUid(), (long) qMessage.getMsgId()) + "  id       " + (long) qMessage.getMsgId());
                // Deduplicates by sender uid and server message id, so a redelivered message is
                // neither saved nor announced again.
                if (!messageDb.existsByUidAndId(qMessage.getUid(), (long) qMessage.getMsgId())) {
                    // The result of updateHeadPic reaches observers as packet.flag.
                    boolean isHeadChange = messageDb.updateHeadPic(message.getHeadPic(),
                            qMessage.getUid());
                    // The blank row's id has to be set on the message before saveMessage writes
                    // it.
                    message.setId(messageDb.insertBlankMessage());
                    messageDb.saveMessage(message);
                    Packet packet = new Packet();
                    packet.size = 0;
                    packet.body = message;
                    packet.type = qMessage.getType();
                    packet.flag = isHeadChange;
                    messageDispatcher.notifyRecvObservers(packet);
                    // Notifies only when the sender is not the user whose chat is currently open.
                    if (AppApplication.getInstance(context).getAddressBookDoc().getCurrentChatUser() != qMessage.getUid()) {
                        // The returned pending list and the per-uid counts together feed one
                        // notification call.
                        ArrayList<PsMessage> d_messages = (ArrayList) MessageNotifier.addPendingMessage(message);
                        Map<Integer, Integer> counts = MessageNotifier.countMessagesByUid();
                        MessageNotifier.showMessageNotifications(context, d_messages, counts);
                    }
                } else {
                    // For a duplicate, the code only logs; nothing is stored or broadcast.
                    LogHelper.logError("free", "messageDBService.exists   mark    ");
                    PsMessage psMessage = messageDb.getMessageByUidAndId(
                            qMessage.getUid(), (long) qMessage.getMsgId());
                    if (psMessage != null) {
                        LogHelper.logError("free", "messageDBService.exists     " + psMessage.getName() + psMessage.getName());
                    }
                }
                // Runs for every default message that parses, whether or not it was a duplicate.
                MessageService.lastActiveTime = System.currentTimeMillis();
            }
        }
    }

    //解析消息
    public PsMessage parseMessage(String format, String msg, String uid, long msgId) {
        // Public entry point. It always reserves a database row, so each successful call leaves
        // one new blank row.
        return parseMessage(format, msg, uid, msgId, true);
    }

    /**
     * Copies each JSON field only when hasValue reports it, so missing fields keep PsMessage
     * defaults. msgId doubles as the timestamp in seconds: for example, msgId 5 gives a Date 5000
     * ms after the epoch. Any exception, such as malformed JSON, a non-string field or a
     * non-numeric uid, is caught and turns the result into null.
     */
    private PsMessage parseMessage(String format, String msg, String uid, long msgId, boolean reserveRow) {
        PsMessage message = null;
        try {
            message = new PsMessage();
            // Null or empty content skips JSON entirely, yet the date, uid and read flag are still
            // set.
            if (msg != null && !"".equals(msg)) {
                JSONObject jsonObject = new JSONObject(msg);
                if (ProtocolParser.hasValue(jsonObject, "msg")) {
                    // The String cast throws ClassCastException for a non-string value; the catch
                    // below turns that into a null result.
                    message.setRecent((String) jsonObject.get("msg"));
                }
                if (ProtocolParser.hasValue(jsonObject, "fileUrl")) {
                    message.setFileName((String) jsonObject.get("fileUrl"));
                }
                if (ProtocolParser.hasValue(jsonObject, "type")) {
                    message.setType(jsonObject.getInt("type"));
                }
                message.setTo(true);
                message.setFileLen(0L);
                message.setStatus(1);
                message.setTimesTamp(msgId);
                if (ProtocolParser.hasValue(jsonObject, "nickName")) {
                    message.setName((String) jsonObject.get("nickName"));
                }
                if (ProtocolParser.hasValue(jsonObject, "profileUrl")) {
                    message.setHeadPic((String) jsonObject.get("profileUrl"));
                }
                if (ProtocolParser.hasValue(jsonObject, "gener")) {
                    message.setGener(jsonObject.getInt("gener"));
                }
                // For type 7, adv_url replaces any fileUrl because it is applied afterwards.
                if (message.getType() == 7 && ProtocolParser.hasValue(jsonObject, "adv_url")) {
                    message.setFileName((String) jsonObject.get("adv_url"));
                }
            }
            message.setFormatDate(DateUtils.formatWithPattern(new Date(1000L * msgId),
                    context.getResources().getString(R.string.date_ymd_hms)));
            // Integer.parseInt throws on a non-numeric uid, which makes the whole parse return
            // null.
            message.setUid(Integer.parseInt(uid));
            message.setRead(false);
            // Reserves a database row and takes its id, only once parsing has succeeded.
            if (reserveRow) {
                message.setId(messageDb.insertBlankMessage());
            }
        } catch (Exception e) {
            LogHelper.logError("free", "recvMessage  decryptionMessage" + e.toString());
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    /**
     * notifyFlag is the notification id passed to NotificationManager.cancel.
     */
    public void cancelNotification(int notifyFlag) {
        notificationManager.cancel(notifyFlag);
    }

    //服务器确认已收到发送的消息
    public static void sendResponse(int id, int uid, long msgId) {
        LogHelper.logError("free", "sendResponse    " + id);
        Packet packet = new Packet();
        packet.size = 2;
        PsMessage message = new PsMessage();
        message.setId(Long.valueOf(id));
        message.setUid(uid);
        message.setStatus(1);
        packet.body = message;
        MessageObserverUtil.getInstance().notifyRecvObservers(packet);
        messageDb.updateSendStatus(id, 1);
        messageDb.updateUnReadById((long) id, 0);
        // A msgId of zero or below keeps the stored time; otherwise it is read as seconds, for
        // example 3 becomes 3000 ms.
        if (msgId > 0L) {   //更新发送时间
            String date = DateUtils.formatWithPattern(new Date(1000L * msgId),
                    context.getResources().getString(R.string.date_ymd_hms));
            messageDb.updateTimeAndDate(message.getId(), Long.valueOf(msgId), date);
        }
    }
}
