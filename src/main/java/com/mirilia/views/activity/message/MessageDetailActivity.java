/*
 * Runs a one-to-one chat screen. It loads the conversation with one peer from the per-account
 * message store and shows it through MessageDetailAdapter. It lets the user send text, emoticons,
 * voice clips, photos, a location or a transfer record. Each send runs in an AsyncTask that
 * reserves a database row id, posts the new row to mainHandler, saves it, uploads any file, and
 * hands a Packet to the shared MessageObserverUtil. A 15-second Timer marks the message failed
 * unless onMessage gets the server reply first and cancels it. messageList is shared by background
 * tasks, timers and handlers, and is nulled when the screen is left. onResume must run after
 * initViews, since it reads the intent extras, sets chatUid and starts the loads.
 */
package com.mirilia.views.activity.message;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.message.protocol.ProtocolConstants;
import com.mirilia.message.util.MessageObserverUtil;
import com.mirilia.message.util.Packet;
import com.mirilia.message.util.ProgressMessage;
import com.mirilia.message.util.RecordButton;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Book;
import com.mirilia.model.feed.Movie;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.jsonentity.LocationInfo;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.model.message.PsMessage;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.MessageDbService;
import com.mirilia.utils.AppState;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.EmojiManager;
import com.mirilia.utils.EmojiResources;
import com.mirilia.utils.EmojiUtils;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.app.AppStateUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.notification.MessageNotifier;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LocationAwareFetchTask;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.contacts.ContactSelectCallback;
import com.mirilia.views.activity.feed.CameraActivity;
import com.mirilia.views.activity.wallet.TransferAccountsActivity;
import com.mirilia.views.adapters.emoticons.BaseEmoticonsAdapter;
import com.mirilia.views.adapters.emoticons.EmoticonsPagerAdapter;
import com.mirilia.views.adapters.emoticons.MediaGridAdapter;
import com.mirilia.views.adapters.emoticons.MessageDetailAdapter;
import com.mirilia.views.common.list.MessageDetailListView;
import com.mirilia.views.common.listeners.ResendClickListener;
import com.mirilia.views.common.popup.MessagePopMenu;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BlackListChecker;
import com.mirilia.views.custom_views.FaceIndicatorHolder;
import com.mirilia.views.custom_views.GraffitiPageHolder;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageDetailActivity extends BaseImageLoadActivity implements
        OnItemClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, MessageObserverUtil.MessageObserver, ContactSelectCallback,
        BaseEmoticonsAdapter.OnEmoticonClickListener, MediaGridAdapter.OnMediaClickListener, MessageDetailAdapter.BottomListener {
    private final static String TAG = MessageDetailActivity.class.getSimpleName();

    /**
     * Store scoped to the signed-in uid. LoadMessagesTask and LoadMoreMessagesTask fetch the
     * instance again before querying.
     */
    private MessageDbService messageDbService;
    private MessageDetailListView messageListView;
    private MessageDetailAdapter messageAdapter;
    private EditText inputEditText;
    private Button sendButton;
    private ImageView faceToggleButton, moreToggleButton, voiceToggleButton;
    private RecordButton recordButton;
    /**
     * Set on every layout pass by watchKeyboardVisibility when the measured keyboard height is
     * over 100 px.
     */
    private boolean keyboardVisible;
    /**
     * Shared height for both popups and the footer placeholder. It only changes through
     * setPanelHeight, which ignores values of 100 or less.
     */
    private int panelHeight;
    /**
     * Both popups are shown at the bottom of parentLayout. Their dismiss listeners hide
     * footerLayout again, so opening one must come after any dismiss of the other.
     */
    private PopupWindow mediaPopupWindow, facePopupWindow;
    private ViewPager facePager;
    private GridView mediaGridView;

    /**
     * Inflated in initViews without a parent. It becomes the content of facePopupWindow and holds
     * facePager plus both indicator groups.
     */
    private View facePopupView;
    private View facePageView;
    private View graffitiPageView;
    private View mediaPopupView;
    /**
     * Hidden in voice mode while recordButton is shown; the face and more buttons make it visible
     * again.
     */
    private LinearLayout inputLayout;
    private FaceIndicatorHolder facePageIndicators;
    private GraffitiPageHolder graffitiPageIndicators;
    private LinearLayout faceTabLayout, graffitiTabLayout, normalTabLayout;
    private LinearLayout sendLayout;
    /**
     * Placeholder at the bottom of the screen. It is made visible with panelHeight while a popup
     * covers that area, so the list above is pushed up instead of being hidden.
     */
    private LinearLayout footerLayout;
    private RelativeLayout parentLayout;

    /**
     * Message timeout in miliseconds.
     */
    private final int messageTimeoutMs = 15000; // 15 seconds

    /**
     * Start time of User is on chat page
     */
    private long viewStartTime = 0;

    /**
     * Start time of screen is on chat page
     */
    private long sendStartTime = 0;

    /**
     * Whether the voice input mode is active
     */
    private boolean emoticonPanelShown = false;

    /**
     * What-codes for mainHandler. MSG_SEND_TEXT does not carry text: it starts a type-7
     * SendMessageTask in BOXED_ONE mode.
     */
    private final int MSG_REFRESH_MESSAGE = 202;
    private final int MSG_UPDATE_MESSAGE = 201;
    private final int MSG_ADD_MESSAGE = 200;
    private final int MSG_SEND_TEXT = 300;
    private final int MSG_LOAD_MORE_DONE = 400;
    private final int MSG_SCROLL_TO_BOTTOM = 500;

    /**
     * Rows per older-history page. LoadMoreMessagesTask uses the current list size as the offset.
     */
    private final int PAGE_SIZE = 30;

    /**
     * Number of messages that have timed out so far.
     */
    private int timeoutCount;

    /**
     * Number of messages that have sent so far.
     */
    private int sendCount;
    /**
     * Shared observer hub. This screen registers for received packets in onResume and unregisters
     * on back or destroy; outgoing packets go through notifySendObservers in dispatchMessage.
     */
    private MessageObserverUtil messageManager = null;
    /**
     * Peer uid, parsed from the "uid" extra in onResume and 0 before that. It also prefixes the
     * draft SharedPreferences name, so uid 42 keeps its draft in the file "42messagedetail".
     */
    private int chatUid;
    private String contactName;
    private String headPicUrl;

    private AddressBookDoc userAccount = null;

    private MessageDetailAdapter.ResendListener resendListener;
    private MessageDetailAdapter.DeleteListener deleteListener;

    private PullToRefreshListView refreshListView;
    private TextView backTextView;
    /**
     * Type-16 placeholder row shown while a recording is in progress. One object is reused so
     * contains and remove find it; refreshSendStatus hides all status widgets for type 16.
     */
    PsMessage voiceDraftMessage;

    /**
     * Backs the adapter. LoadMessagesTask replaces it, and back and destroy set it to null, so
     * handler and update code checks for null before touching it.
     */
    private List<PsMessage> messageList = new ArrayList<>();

    /**
     * Request codes given to EasyPermissions. 125 goes to the settings dialog shown after a
     * permanent denial.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 123;
    private static final int RECORD_AUDIO_PERMISSION_REQUEST = 124;
    private static final int RATIONALE_SETTINGS_REQUEST = 125;

    /**
     * Opens the chat with a fixed service account. It first inserts that account's system message
     * into the current user's store, then starts this activity with the uid, name and headpic
     * extras that onResume reads. The uid is put as a String because onResume reads it with
     * getStringExtra and parses it. Nothing happens when the activity or the address book doc is
     * null.
     */
    public static void openMiriliaServiceChat(final Activity activity) {
        if (null != activity) {
            AddressBookDoc addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
            if (null != addressBookDoc) {
                int currentUserId = addressBookDoc.getCurrentUid();
                String miriliaServiceName = activity.getString(R.string.mirilia_service_name);
                MessageDbService.getInstance(currentUserId, activity).addSystemMessage(activity.getString(R.string.mirilia_service), 3693782, "chotel_1586499871000.png", miriliaServiceName, activity);

                Intent intent = new Intent(activity, MessageDetailActivity.class);
                intent.putExtra("uid", "3693782");
                intent.putExtra("name", miriliaServiceName);
                intent.putExtra("headpic", "chotel_1586499871000.png");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_not_move);
            }
        }
    }

    /**
     * Redraws only the send-state widgets of one row without rebinding the adapter. mainHandler
     * calls it for MSG_REFRESH_MESSAGE and MSG_UPDATE_MESSAGE after a status or unread change.
     */
    private void refreshSendStatus(PsMessage message) {
        if (message != null) {
            // Rows are found by a view id equal to the hashCode of the message id's decimal
            // string, the same key uploadProgressHandler uses. When the row is not in the list
            // view, findViewById returns null and nothing is redrawn.
            View view = messageListView.findViewById(String.valueOf(message.getId()).hashCode());
            if (view != null) {
                ImageView send_fail_imgview = (ImageView) view.findViewById(R.id.send_fail_imgview);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.send_probar);
                TextView statusTextView = (TextView) view.findViewById(R.id.message_status_textview);
                // Type 16 is the recording placeholder built in onRecordFinished, which has no
                // send state to show.
                if (message.getType() == 16) {
                    send_fail_imgview.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.GONE);
                } else {
                    // Status -1 comes from a timeout, a failed upload, or an offline send (see
                    // getNetworkType). Only this state offers resend, by wiring the icon to a
                    // ResendClickListener.
                    if (-1 == message.getStatus()) {//Fail
                        //显示发送失败，可以点击重发    sl_msg_fail_bg
                        if (send_fail_imgview != null) {
                            send_fail_imgview.setImageResource(R.drawable.sl_msg_fail_bg);
                            send_fail_imgview.setOnClickListener(new ResendClickListener(MessageDetailActivity.this, message, resendListener));
                        }
                        if (statusTextView != null) {
                            statusTextView.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                    } else if (message.getStatus() == 0) {//Pending
                        //显示圆形进度，不能点击重发
                        if (send_fail_imgview != null) {
                            // Status 0 is pending: the resend tasks set it before dispatching, and
                            // connected sends start with it. The spinner shows and the icon's
                            // click is cleared so a pending message cannot be resent twice.
                            send_fail_imgview.setImageDrawable(null);
                            send_fail_imgview.setOnClickListener(null);
                        }
                        if (statusTextView != null) {
                            statusTextView.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (message.getUnRead() == 0) {//Success
                        //显示Sent,    sp_sendsucc
                        if (send_fail_imgview != null) {
                            // Status is checked before unread, so this branch means a status other
                            // than -1 and 0 with unread 0. updateMessageStatusAndUnread(id, 1, 0)
                            // produces this when the server reply arrives.
                            send_fail_imgview.setImageDrawable(null);
                            send_fail_imgview.setOnClickListener(null);
                        }
                        if (statusTextView != null) {
                            statusTextView.setBackgroundResource(R.drawable.sp_sendsucc);
                            statusTextView.setText(R.string.sendsucc);
                            statusTextView.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (1 == message.getUnRead()) {//Read
                        //显示Read,    sp_readsucc
                        if (send_fail_imgview != null) {
                            // Unread 1 is set by markMessagesAsRead when the peer's read notice
                            // arrives. It shows the read label in place of the sent label.
                            send_fail_imgview.setImageDrawable(null);
                            send_fail_imgview.setOnClickListener(null);
                        }
                        if (statusTextView != null) {
                            statusTextView.setBackgroundResource(R.drawable.sp_readsucc);
                            statusTextView.setText(R.string.readsucc);
                            statusTextView.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The microphone permission is requested first. The window is set to resize
        // with the keyboard so watchKeyboardVisibility can measure it. userAccount must be
        // available before the store and initViews use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagedetail);
        recordAudioWithPermission();
        // ADJUST_RESIZE shrinks the visible frame when the keyboard opens; that shrink is what
        // watchKeyboardVisibility turns into a keyboard height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userAccount = AppApplication.getInstance(this).getAddressBookDoc();
        messageDbService = MessageDbService.getInstance(userAccount.getCurrentUid(), this);

        messageManager = MessageObserverUtil.getInstance();

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TRANSFER_ACTION);
        // Delivery is limited to senders holding the app's inner-broadcast permission. It is
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(transferReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
    }

    /**
     * Wires views, listeners, popups and the adapter. footerLayout must be found before
     * setPanelHeight, and setPanelHeight must run before initEmoticonPanel builds the popups with
     * panelHeight. inputEditText is assigned near the end, so listeners created earlier only read
     * it when they fire.
     */
    private void initViews() {
        backTextView = (TextView) findViewById(R.id.back_textview);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_lay);
        sendLayout = (LinearLayout) findViewById(R.id.sendLinearLayout);
        footerLayout = (LinearLayout) findViewById(R.id.footer_for_lay);
        facePopupView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
        mediaPopupView = getLayoutInflater().inflate(R.layout.media_popup, null);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        infoTextView = (TextView) findViewById(R.id.info_textview);

        faceToggleButton = (ImageView) findViewById(R.id.face_type_imgview);
        moreToggleButton = (ImageView) findViewById(R.id.media_type_imgview);
        voiceToggleButton = (ImageView) findViewById(R.id.voicereader_imageview);

        // Back label. It saves the draft, clears the current chat user, stops receiving packets,
        // drops the list, and broadcasts "android.intent.action.message" so other screens can
        // refresh before finishing.
        backTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is stored as plain text through spansToText under "message". onResume
                // puts it back into the input with the cursor at the end.
                SharedPreferences.Editor editor = getSharedPreferences(chatUid + "messagedetail", MODE_PRIVATE).edit();
                editor.putString("message", EmojiUtils.spansToText(inputEditText.getText(), MessageDetailActivity.this));
                editor.commit();
                userAccount.setCurrentChatUser(0);
                messageManager.unregisterRecvObserver(MessageDetailActivity.this);
                // From here messageList is null, which the null checks in mainHandler and the
                // update methods rely on.
                if (messageList != null) {
                    messageList.clear();
                    messageList = null;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.message");
                getApplication().sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });
        // Switches between text input and hold-to-talk. hasBlocked only shows a toast;
        // BlackListChecker decides whether the switch is allowed.
        voiceToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MiriliaApplication.hasBlocked(chatUid)) {
                    ToastUtils.showToast(MessageDetailActivity.this, getString(R.string.friend_beblock));
                } else {
                    BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, MessageDetailActivity.this);
                    if (!checker.isBlocked()) {
                        // emoticonPanelShown true means voice mode is on. This branch returns to
                        // text mode, restores the input and button icons, and opens the keyboard.
                        if (emoticonPanelShown) {
                            inputLayout.setVisibility(View.VISIBLE);
                            recordButton.setVisibility(View.GONE);
                            faceToggleButton.setVisibility(View.VISIBLE);
                            faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                            moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
                            voiceToggleButton.setImageResource(R.drawable.sl_chatting_setmode_msg_btn);

                            showKeyboard();

                            emoticonPanelShown = false;
                            if (facePopupWindow != null && facePopupWindow.isShowing()) {
                                facePopupWindow.dismiss();
                            }
                            if (mediaPopupWindow != null && mediaPopupWindow.isShowing()) {
                                mediaPopupWindow.dismiss();
                            }
                        } else {
                            // Entering voice mode hides the input and the send button, closes both
                            // popups and the keyboard, and shows recordButton in their place.
                            inputLayout.setVisibility(View.GONE);
                            recordButton.setVisibility(View.VISIBLE);
                            faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                            moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
                            voiceToggleButton.setImageResource(R.drawable.sl_message_send_text_btn_bg);
                            sendButton.setVisibility(View.GONE);
                            if (facePopupWindow != null && facePopupWindow.isShowing()) {
                                facePopupWindow.dismiss();
                            }
                            if (mediaPopupWindow != null && mediaPopupWindow.isShowing()) {
                                mediaPopupWindow.dismiss();
                            }
                            hideKeyboard();

                            emoticonPanelShown = true;
                        }
                    }
                }
            }
        });

        // The record button's two listeners cover different things. setRecordListener gets the
        // finished clip or a progress tick; setRecordCallback only changes the button's look.
        recordButton = (RecordButton) findViewById(R.id.voicereader_btn);
        /**
         * 録音終了リスナ実装
         */
        recordButton.setRecordListener(new RecordButton.OnRecordFinishListener() {
            // Any earlier draft row is removed first, so a blocked peer or a finished send leaves
            // no placeholder. The size argument is used as the clip length in seconds.
            @Override
            public void onRecordFinished(String name, int size, int time) { // ボイス送信

                if (voiceDraftMessage != null && messageList.contains(voiceDraftMessage)) {
                    messageList.remove(voiceDraftMessage);
                }
                BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, MessageDetailActivity.this);
                if (checker.isBlocked()) {
                    return;
                }
                // Lengths of 59 or more are sent as 60. For example size 59 gives "60", 75 gives
                // "60", and 12 stays "12".
                int duration = size;
                if (Math.round(size) == 59) {
                    duration = 60;
                } else if (Math.round(size) > 59) {
                    duration = 60;
                }
                PsMessage msg = new PsMessage();
                msg.setRecent(String.valueOf(Math.round(duration)));
                msg.setFileName(name);
                // A time of 1 marks the finished clip, which is sent as type 2 in BOXED_ZERO mode
                // (new row, saved). Any other value only refreshes the placeholder's length and
                // timestamp.
                if (time == 1) {
                    new SendMessageTask(msg).execute(Integer.valueOf(2), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                } else {
                    if (voiceDraftMessage == null) {
                        voiceDraftMessage = new PsMessage();
                        voiceDraftMessage.setType(16);
                        voiceDraftMessage.setRecent(msg.getRecent());
                        voiceDraftMessage.setTimesTamp(System.currentTimeMillis() / 1000);
                    } else {
                        voiceDraftMessage.setTimesTamp(System.currentTimeMillis() / 1000);
                        voiceDraftMessage.setRecent(msg.getRecent());
                    }
                    // The placeholder was removed above, so at most one copy sits at the end of
                    // the list.
                    messageList.add(voiceDraftMessage);
                    refreshMessageList(voiceDraftMessage);
                }
            }
        });

        // Kept so onResume and onPause can call onRecordStart on the button's record action.
        recordButtonState = recordButton.getRecordAction();
        /**
         * 録音ボタンコールバック
         */
        recordButton.setRecordCallback(new RecordButton.RecordCallback() {

            // Only changes the record button's text and background. onRecordNormal also stops
            // voice playback so a recording never overlaps a playing clip.
            @Override
            public void onRecordCancel() {
                recordButton.setText(getResources().getString(R.string.cancel_send_action_down));
                recordButton.setBackgroundResource(R.drawable.sp_recordbutton_bg_pressed);
            }

            @Override
            public void onRecordNormal() {
                messageAdapter.stopVoicePlayback();
                recordButton.setText(getResources().getString(R.string.send_action_down));
                recordButton.setBackgroundResource(R.drawable.sp_recordbutton_bg_pressed);
            }

            @Override
            public void onRecordEnd() {
                recordButton.setText(getResources().getString(R.string.holdsay));
                recordButton.setBackgroundResource(R.drawable.sp_recordbutton_bg_normal);
                // When the finger is lifted, the in-progress placeholder is taken out of the list
                // and the adapter is given the list again.
                if (voiceDraftMessage != null && messageList.contains(voiceDraftMessage)) {
                    messageList.remove(voiceDraftMessage);
                    refreshMessageList(voiceDraftMessage);
                }
            }

            @Override
            public void onRecordPrepare() {
                recordButton.setBackgroundResource(R.drawable.sp_recordbutton_bg_pressed);
            }
        });
        // The height comes from the keyboard_height dimension resource. Values of 100 px or less
        // are ignored by setPanelHeight.
        setPanelHeight((int) getResources().getDimension(R.dimen.keyboard_height));

        // Emoticon button. When the panel is closed it opens it in place of the keyboard; when
        // open it closes both panels and brings the keyboard back. A blocked peer stops it before
        // anything changes.
        faceToggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // if the facePopupWindow window is close,after click the
                // face_ check_ imgv ,the facePopupWindow window should be
                // open
                BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, MessageDetailActivity.this);
                if (checker.isBlocked()) {
                    return;
                }

                {
                    emoticonPanelShown = false;
                    // Opening order: dismiss the media panel (its dismiss listener hides the
                    // footer), size and show the footer, then show this popup at the bottom of
                    // parentLayout.
                    if (!facePopupWindow.isShowing()) {
                        // first hide the more window
                        if (mediaPopupWindow != null) {
                            mediaPopupWindow.dismiss();
                        }
                        // make the facePopupWindow show above the
                        // footer_for_lay
                        facePopupWindow.setHeight(panelHeight);
                        Log.i(TAG, "popupWindow_lay.h 0 " + footerLayout.getHeight());
                        LogHelper.logInfo(TAG, "popupWindow_lay.h 0 " + footerLayout.getHeight());
                        hideKeyboard();
                        footerLayout.setVisibility(View.VISIBLE);
                        facePopupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                        // Pages at or past the face indicator count belong to the graffiti set,
                        // where text input does not apply. With 5 face indicators, page 5 or later
                        // dims the input.
                        if (facePager.getCurrentItem() >= facePageIndicators.getIndicators().length) {
                            dimInput();
                        } else {
                            focusInput();
                        }
                        inputLayout.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.GONE);
                        voiceToggleButton.setImageResource(R.drawable.sl_chatting_setmode_msg_btn);
                        faceToggleButton.setImageResource(R.drawable.sl_message_send_text_btn_bg);
                        moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
                        faceToggleButton.setVisibility(View.VISIBLE);

                    } else {

                        // Closing path: both popups are dismissed and the keyboard is reopened, so
                        // the footer space is taken by the keyboard again.
                        if (mediaPopupWindow != null) {
                            mediaPopupWindow.dismiss();
                        }
                        if (facePopupWindow != null) {
                            facePopupWindow.dismiss();
                        }
                        focusInput();
                        inputLayout.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.GONE);
                        voiceToggleButton.setImageResource(R.drawable.sl_chatting_setmode_msg_btn);
                        faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                        faceToggleButton.setVisibility(View.VISIBLE);
                        moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
                        showKeyboard();
                    }
                }
            }
        });

        /**
         * 添付ボタン押したら、イベントリスナ実装
         */
        moreToggleButton.setOnClickListener(new OnClickListener() {
            // Attachment button. It mirrors the emoticon button but opens the four-item media
            // grid, and it recomputes panelHeight from the dimension each time the grid opens.
            // focusInput runs before the blocked check, so the input gets focus even for a blocked
            // peer.
            @Override
            public void onClick(View v) {
                focusInput();
                BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, MessageDetailActivity.this);
                if (checker.isBlocked()) {
                    return;
                }

                voiceToggleButton.setImageResource(R.drawable.sl_chatting_setmode_msg_btn);
                emoticonPanelShown = false;
                if (!mediaPopupWindow.isShowing()) {
                    // first hide the face window
                    if (facePopupWindow != null) {
                        facePopupWindow.dismiss();
                    }
                    // make the mediaPopupWindow show above the
                    // footer_for_lay
                    hideKeyboard();
                    float keyboardHeighDP = getResources().getDimension(R.dimen.keyboard_height);
                    setPanelHeight((int) keyboardHeighDP);
                    Log.i(TAG, "popupWindow_lay.h 1 " + footerLayout.getHeight());
                    LogHelper.logInfo(TAG, "popupWindow_lay.h 1 " + footerLayout.getHeight());
                    footerLayout.setVisibility(View.VISIBLE);
                    mediaPopupWindow.setHeight(panelHeight);
                    mediaPopupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    inputLayout.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                    faceToggleButton.setVisibility(View.VISIBLE);
                    moreToggleButton.setImageResource(R.drawable.sl_message_send_text_btn_bg);
                } else {
                    if (mediaPopupWindow != null) {
                        mediaPopupWindow.dismiss();
                    }
                    if (facePopupWindow != null) {
                        facePopupWindow.dismiss();
                    }
                    inputLayout.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                    faceToggleButton.setVisibility(View.VISIBLE);
                    moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
                    showKeyboard();
                }
            }
        });

        // Both page containers live inside facePopupView. The graffiti group starts hidden and
        // EmoticonPageChangeListener swaps them as pages change.
        facePageView = facePopupView.findViewById(R.id.facepage_lay);
        graffitiPageView = facePopupView.findViewById(R.id.graffitipage_lay);

        graffitiPageView.setVisibility(View.GONE);
        facePageIndicators = new FaceIndicatorHolder(facePageView);
        graffitiPageIndicators = new GraffitiPageHolder(graffitiPageView);
        faceTabLayout = (LinearLayout) facePopupView.findViewById(R.id.face_lay);
        graffitiTabLayout = (LinearLayout) facePopupView.findViewById(R.id.graffiti_lay);
        normalTabLayout = (LinearLayout) facePopupView.findViewById(R.id.normal_lay);

        // Must follow the lookups above, because it sets the first indicator and the tab
        // backgrounds through these fields.
        initEmoticonPanel();

        watchKeyboardVisibility(parentLayout);

        EmoticonTabClickListener emoticonTabClickListener = new EmoticonTabClickListener();
        faceTabLayout.setOnClickListener(emoticonTabClickListener);
        graffitiTabLayout.setOnClickListener(emoticonTabClickListener);
        normalTabLayout.setOnClickListener(emoticonTabClickListener);

        messageListView = (MessageDetailListView) findViewById(R.id.pullToRefreshListView);
        messageListView.setOnItemClickListener(this);
        messageListView.setDivider(null);

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // Runs ResendMessageTask for a row. It is given to the adapter and to each
        // ResendClickListener that refreshSendStatus attaches to a failed row.
        resendListener = new MessageDetailAdapter.ResendListener() {
            @Override
            public void onResend(PsMessage m) {
                new ResendMessageTask(m).execute();
            }
        };

        // The adapter starts with the same list object. LoadMessagesTask later replaces
        // messageList, so mainHandler hands the adapter the new list with setMessages.
        messageAdapter = new MessageDetailAdapter(this, messageList, messageListView);
        // Decides whether rows show distance. Opening with showDistance=false records the uid in
        // AppState.cachedValues and in the "PublicAccount" preferences. A later open without that
        // flag still hides distance when the uid is in the cache, or, if the cache is empty or
        // null, in the preferences.
        SharedPreferences sharedPreferences = getSharedPreferences("PublicAccount", MODE_PRIVATE);
        // Example: uid "7" opened once with showDistance=false. After a restart clears the cache,
        // opening uid "7" again reaches the third branch through the stored preference and still
        // hides distance.
        if (!getIntent().getBooleanExtra("showDistance", true) && !StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            AppState.cachedValues.put(getIntent().getStringExtra("uid"), getIntent().getStringExtra("uid"));
            if (!sharedPreferences.contains(getIntent().getStringExtra("uid"))) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getIntent().getStringExtra("uid"), getIntent().getStringExtra("uid"));
                editor.commit();
            }
            messageAdapter.setShowDistance(false);
        } else if (getIntent().getBooleanExtra("showDistance", true)
                && !StringUtils.isEmpty(getIntent().getStringExtra("uid"))
                && AppState.cachedValues != null
                && AppState.cachedValues.containsKey(getIntent().getStringExtra("uid"))
                ) {
            messageAdapter.setShowDistance(false);
        } else if (getIntent().getBooleanExtra("showDistance", true)
                && !StringUtils.isEmpty(getIntent().getStringExtra("uid"))
                && (AppState.cachedValues == null || AppState.cachedValues.isEmpty())
                && sharedPreferences.contains(getIntent().getStringExtra("uid"))) {
            messageAdapter.setShowDistance(false);
        }

        messageAdapter.setResendListener(resendListener);
        messageAdapter.setBottomListener(this);
        messageListView.setAdapter(messageAdapter);
        // Removes the row from the list and the store. Transcript mode changes to normal so the
        // list does not jump to the bottom after a delete. pos is only logged.
        deleteListener = new MessageDetailAdapter.DeleteListener() {

            @Override
            public void onDelete(PsMessage m, int pos) {
                boolean issucc;
                issucc = messageList.remove(m);
                messageAdapter.setMessages(messageList);
                messageAdapter.notifyDataSetChanged();
                // In normal mode the list only follows new data while its last row is visible. The
                // send button sets ALWAYS_SCROLL back.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                LogHelper.logDebug(TAG, "del pos is " + pos + " isSucc " + issucc);
                messageDbService.deleteById(m.getId());
            }
        };
        messageAdapter.setDeleteListener(deleteListener);

        messageListView.setClickable(true);
        // Every data change scrolls to the newest row, which is what new incoming and outgoing
        // messages need.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        SendButtonClickListener sendButtonClickListener = new SendButtonClickListener();
        inputEditText = (EditText) findViewById(R.id.message_edittext);
        inputLayout = (LinearLayout) findViewById(R.id.message_edittext_lay);
        // Touching the input closes both panels and resets the face icon. Returning false lets the
        // EditText still take the touch for cursor, focus and keyboard.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
                focusInput();
                if (facePopupWindow.isShowing()) {
                    facePopupWindow.dismiss();
                }
                if (mediaPopupWindow.isShowing()) {
                    mediaPopupWindow.dismiss();
                }
                LogHelper.logDebug(TAG, "OnTouchListener");
                return false;
            }
        });

        // Turns typed or pasted emoji markers into spans and toggles send versus voice buttons;
        // see ExpressionTextWatcher.
        inputEditText.addTextChangedListener(new ExpressionTextWatcher());
        sendButton = (Button) findViewById(R.id.send_btn);
        // Hidden until the input has non-blank text. The text watcher's last step shows it.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(sendButtonClickListener);

    }

    /**
     * Used while a graffiti page is selected: the input loses focus and is greyed to 0.6 alpha,
     * since those items are sent directly.
     */
    private void dimInput() {
        inputEditText.clearFocus();
        inputEditText.setTextColor(getResources().getColor(R.color.info_hint_color));
        inputEditText.setAlpha(0.6f);
    }

    /**
     * Reverses dimInput: full alpha, normal color and focus, so typed text and inserted emoji go
     * into the field.
     */
    private void focusInput() {
        inputEditText.requestFocus();
        inputEditText.setTextColor(getResources().getColor(R.color.feed_input_color));
        inputEditText.setAlpha(1f);
    }

    /**
     * Hides by the input's window token with no flags; does nothing visible if the keyboard is
     * already closed.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /**
     * The input is made focusable and focused before showSoftInput, which needs a focused view to
     * open the keyboard for.
     */
    private void showKeyboard() {
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, 0);
        LogHelper.logDebug(TAG, "showSoftInput");

    }

    /**
     * Builds a small-emoticon end tag, for example index 12 gives "</12>", the form that the
     * send-time count pattern matches.
     */
    private String buildEmoticonEndTag(int index) {

        StringBuffer sb = new StringBuffer("</");
        sb.append(index + ">");
        return sb.toString();
    }

    /**
     * Builds the big-emoticon form, for example index 12 gives "</b12>". The 'b' keeps it from
     * matching the small-emoticon pattern.
     */
    private String buildBigEmoticonEndTag(int index) {
        StringBuffer sb = new StringBuffer("</b");
        sb.append(index + ">");
        return sb.toString();
    }

    /**
     * Builds an outgoing row from raw strings and posts it to mainHandler without touching the
     * store. Both userId and fileSize must parse as numbers or a NumberFormatException is thrown.
     * The id and timestamp are the current millisecond time.
     */
    public void addOutgoingMessage(String userId, String message, String fileName, int type, final String fileSize) {
        long sendTime = System.currentTimeMillis();
        // Add outgoing message to cache
        PsMessage msg = new PsMessage();
        msg.setId(sendTime);
        msg.setRecent(message);
        msg.setFileName(fileName);
        msg.setType(type);
        msg.setTo(false);
        msg.setFileLen(Long.parseLong(fileSize));
        msg.setStatus(1);
        msg.setTimesTamp(sendTime);
        SimpleDateFormat sdf = new SimpleDateFormat(
                getResources().getString(R.string.data_format));
        msg.setFormatDate(sdf.format(new Date(sendTime)));
        msg.setUid(Integer.parseInt(userId));

        android.os.Message msgSend = new android.os.Message();
        msgSend.what = MSG_ADD_MESSAGE;
        msgSend.obj = msg;
        mainHandler.sendMessage(msgSend);

    }

    /**
     * Seconds value of the most recent createDisplayMessage call; only logged.
     */
    private long lastTimestamp;
    /**
     * Builds every outgoing row. insertBlankMessage reserves a store row whose id becomes the
     * message id, and that id links the list row, upload progress, the timeout and the server
     * reply. It is called on AsyncTask background threads.
     */
    private PsMessage createDisplayMessage(String message, String fileName, int type, Long fileLen, int status, boolean isTo, boolean needTimer) {
        long messageDbId = messageDbService.insertBlankMessage();
        LogHelper.logError(TAG, "  createDisplayMessage   messageDBService.getId() " + messageDbId);
        long sendTime = System.currentTimeMillis();
        // Timestamps are stored in whole seconds; for example a sendTime of 12,345,678 ms becomes
        // 12,345.
        lastTimestamp = sendTime / 1000;
        // Add outgoing message to cache
        PsMessage msg = new PsMessage();
        msg.setId(messageDbId);
        msg.setRecent(message);
        msg.setFileName(fileName);
        msg.setType(type);
        msg.setTo(isTo);
        // A null length, as passed by text, location and transfer sends, is stored as 0.
        msg.setFileLen(fileLen == null ? 0 : fileLen);
        msg.setStatus(status);
        msg.setRead(true);
        msg.setTimesTamp(sendTime / 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(
                getResources().getString(R.string.date_ymd_hms));
        msg.setFormatDate(sdf.format(new Date(sendTime)));
        msg.setUid(chatUid);
        msg.setMiriliaId(contactName);
        msg.setName(contactName);
        msg.setHeadPic(headPicUrl);
        msg.setGener(userAccount.getCurrentContact().getGender());
        // Unread -1 means no reply yet. refreshSendStatus shows neither the sent nor the read
        // label until a reply or read notice changes it.
        msg.setUnRead(-1);
        // Carries the last distance computed by locationHandler; null if that lookup has not
        // returned yet.
        msg.setmDistance(distanceText);

        // The timeout is keyed by the id cast to int, and the same int is passed back into the
        // update calls when it fires.
        if (needTimer) {
            msg.setTimer(scheduleSendTimeout((int) messageDbId));
        }
        msg.setStatus(status);

        LogHelper.logDebug("PsMessage", "timeId " + lastTimestamp
                + " message " + message);
        return msg;
    }

    /**
     * Called for the peer's read notice. It sets unread 1 on the user's own rows (isTo false),
     * then posts MSG_SCROLL_TO_BOTTOM so the adapter is rebound on the UI thread.
     */
    public void markMessagesAsRead() {
        if (messageList != null) {
            for (int i = 0; i < messageList.size(); i++) {
                if (!messageList.get(i).isTo()) {
                    messageList.get(i).setUnRead(1);
                }
            }

            android.os.Message msg = new android.os.Message();
            msg.what = MSG_SCROLL_TO_BOTTOM;
            msg.obj = null;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Finds the first row with the id by a linear scan, sets its status, and posts
     * MSG_REFRESH_MESSAGE to redraw just that row. It leaves any timer running, which the resend
     * tasks need after starting a new one. An unknown id or null list does nothing.
     */
    public void updateMessageStatus(long messageId, int status) {
        LogHelper.logError(TAG, "updateDisplayMessage  " + messageId);
        if (messageList != null) {
            PsMessage msg = null;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getId() == messageId) {
                    msg = messageList.get(i);
                    break;
                }
            }
            if (msg != null) {
                LogHelper.logError(TAG, "updateDisplayMessage message!=null " + messageId);
                msg.setStatus(status);

                android.os.Message message = new android.os.Message();
                message.obj = msg;
                message.what = MSG_REFRESH_MESSAGE;
                mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same lookup, and also cancels and clears the row's timer so no later timeout can override
     * the new status. Upload failures and the timeout task use it with status -1.
     */
    public void updateMessageStatusAndCancelTimer(long messageId, int status) {
        LogHelper.logError("Msg", "updateDisplayMessage  " + messageId);
        if (messageList != null) {
            PsMessage msg = null;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getId() == messageId) {
                    msg = messageList.get(i);
                    break;
                }
            }
            if (msg != null) {
                LogHelper.logError("Msg", "updateDisplayMessage message!=null " + messageId);
                msg.setStatus(status);
                if (msg.getTimer() != null) {
                    msg.getTimer().cancel();
                    msg.setTimer(null);
                    LogHelper.logError("Msg", "cancel  " + messageId);
                    LogHelper.logDebug("Msg", "cancel id " + messageId + " message " + msg.getRecent());
                }

                android.os.Message message = new android.os.Message();
                message.obj = msg;
                message.what = MSG_UPDATE_MESSAGE;
                mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Also sets unread and cancels the timer. onMessage calls it with status 1 and unread 0 when
     * the server reply arrives, which makes refreshSendStatus show the sent label.
     */
    public void updateMessageStatusAndUnread(long messageId, int status,
                                             int unread) {
        LogHelper.logError("Msg", "updateDisplayMessage  " + messageId);
        if (messageList != null) {
            PsMessage msg = null;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getId() == messageId) {
                    msg = messageList.get(i);
                    break;
                }
            }
            if (msg != null) {
                LogHelper.logError("Msg", unread + "updateDisplayMessage message!=null " + messageId);
                msg.setStatus(status);
                msg.setUnRead(unread);
                if (msg.getTimer() != null) {
                    msg.getTimer().cancel();
                    msg.setTimer(null);
                    LogHelper.logError("Msg", "cancel  " + messageId);
                    LogHelper.logDebug("Msg", "cancel id " + messageId + " message " + msg.getRecent());
                }

                android.os.Message message = new android.os.Message();
                message.obj = msg;
                message.what = MSG_UPDATE_MESSAGE;
                mainHandler.sendMessage(message);
            }
        }
    }


    /**
     * Tapping any row closes whichever panel is open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (facePopupWindow.isShowing()) {
            facePopupWindow.dismiss();
        }
        if (mediaPopupWindow.isShowing()) {
            mediaPopupWindow.dismiss();
        }
    }

    /**
     * Reads the chat's extras only when a uid is present. It loads history, the contact's name if
     * missing, and the peer's location. The extras are removed after use, so a later resume
     * without a new intent keeps the current chat and skips the reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        userAccount.startServices();

        // Both times start now; onPause reports the span since each as the time-on-screen and
        // send-session records.
        viewStartTime = System.currentTimeMillis();
        sendStartTime = System.currentTimeMillis();

        Bundle extra = getIntent().getExtras();
        if (extra != null && !StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            extra.getInt("media", 0);
            if (StringUtils.isEmpty(getIntent().getStringExtra("uid") )) {
                return;
            }else {
                // A non-numeric uid extra throws here.
                chatUid = Integer.parseInt(getIntent().getStringExtra("uid"));
            }
            messageAdapter.setFriendUid(chatUid);
            contactName = getIntent().getStringExtra("name");
            messageAdapter.setUserName(contactName);
            headPicUrl = getIntent().getStringExtra("headpic");
            // The name is fetched through LocationAwareFetchTask only when it is missing and a
            // network is up; otherwise the title uses the given name, which may be empty.
            if (StringUtils.isEmpty(contactName) && NetworkUtils.isNetworkConnected(getApplicationContext())) {
                new LocationAwareFetchTask(contactInfoHandler, getApplicationContext()).execute(new Integer[]{Integer.valueOf(chatUid)});
            } else {
                titleTextView.setText(contactName);
            }

            // The location lookup is a network call, so it runs on a plain thread. Its result goes
            // to locationHandler, which updates distances, marks rows read and reloads the list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationInfo info = ContactWebService.getLineInfo(chatUid);
                    android.os.Message msg = locationHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = info;
                    locationHandler.sendMessage(msg);
                }
            }).start();

            LogHelper.logDebug("MessageDetailActivity", "onCreate ");

            // Removing the consumed extras makes the outer check fail on the next resume, unless
            // onNewIntent installs a new intent.
            if (extra.containsKey("uid")) {
                getIntent().removeExtra("uid");
            }
            if (extra.containsKey("name")) {
                getIntent().removeExtra("name");
            }
            if (extra.containsKey("headpic")) {
                getIntent().removeExtra("headpic");
            }
            userAccount.setCurrentChatUser(chatUid);
            // Restores the unsent draft saved on leaving this chat, with the cursor placed after
            // the last character.
            SharedPreferences preferences = getSharedPreferences(chatUid + "messagedetail", MODE_PRIVATE);
            String msg = preferences.getString("message", "");
            inputEditText.setText(msg);
            inputEditText.setSelection(inputEditText.getText().toString().length());
            new LoadMessagesTask().execute();
        }
        // Resets the record button's action state when the screen comes back.
        if (recordButtonState != null) {
            recordButtonState.onRecordStart();
        }

        // Runs even when no extras were read, since onPause and onStop clear the current chat user
        // on every leave.
        userAccount.setCurrentChatUser(chatUid);
        MessageNotifier.cancelMessageNotifications(this);

        timeoutCount = 0;
        sendCount = 0;

        // Registration is not undone in onPause, so packets for this chat keep arriving while the
        // screen is paused.
        messageManager.registerRecvObserver(this);
    }

    /**
     * Clears the current chat user, stops voice playback, and reports two usage records. Action 60
     * holds the time since viewStartTime; for example resumed at 1,000 ms and paused at 61,000 ms
     * gives 60,000. Action 62 holds the count of dispatched messages.
     */
    @Override
    protected void onPause() {
        LogHelper.logDebug("MessageDetailActivity", "onPause");

        if (recordButtonState != null) {
            recordButtonState.onRecordStart();
        }
        messageAdapter.stopVoicePlayback();
        userAccount.setCurrentChatUser(0);

        // [LOG]
        long endTime = System.currentTimeMillis();
        LogObj.LogDetail logData = new LogObj.LogDetail();
        logData.setActid(60);
        logData.setUid(userAccount.getCurrentUid());
        logData.setTuid(chatUid);
        logData.setTtm(endTime - viewStartTime);
        logData.setStm(viewStartTime);
        logData.setEtm(endTime);
        logData.setNum(1);
        LogReporter.report(this, logData);
        endTime = System.currentTimeMillis();
        logData = new LogObj.LogDetail();
        logData.setActid(62);
        logData.setUid(userAccount.getCurrentUid());
        logData.setTuid(chatUid);
        logData.setTtm(endTime - sendStartTime);
        logData.setStm(sendStartTime);
        logData.setEtm(endTime);
        // sendCount is only reported and reset while messageList exists; after back or destroy it
        // is left as it was.
        if (messageList != null) {
            logData.setNum(sendCount);
            sendCount = 0;
        }
        LogReporter.report(this, logData);
        super.onPause();
    }

    /**
     * Hands the current list object to the adapter. It must run on the UI thread, which is why
     * background code posts MSG_ADD_MESSAGE instead of calling it.
     */
    public void refreshMessageList(PsMessage psMessage) {
        LogHelper.logError(TAG, "mmessageHandler   displayMessage ");
        messageAdapter.setMessages(messageList);
        LogHelper.logError(TAG, "mmessageHandler  displayMessage notifyDataSetChanged");
    }

    /**
     * Undoes onCreate's receiver registration and releases the adapter's media player. Popups are
     * dismissed so they do not outlive the window.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(transferReceiver);
        userAccount.setCurrentChatUser(0);
        messageManager.unregisterRecvObserver(this);
        if (messageList != null) {
            messageList.clear();
            messageList = null;
        }
        if (mediaPopupWindow != null) {
            mediaPopupWindow.dismiss();
            mediaPopupWindow = null;
        }
        if (facePopupWindow != null) {
            facePopupWindow.dismiss();
            facePopupWindow = null;
        }
        messageAdapter.getMediaPlayer().release();
        messageAdapter.setMediaPlayer(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Wraps a message in a Packet with size 0 and the send-mode byte as type, then hands it to the
     * hub's send observers. It runs on AsyncTask threads and counts each dispatch for onPause's
     * report.
     */
    public void dispatchMessage(byte sendOrResend, PsMessage msg) {
        sendCount++;
        Packet messageObject = new Packet();
        messageObject.size = 0;
        messageObject.body = msg;
        messageObject.type = sendOrResend;

        messageManager.notifySendObservers(messageObject);
    }

    /**
     * Entry point for packets from the hub. The unread badge refresh runs first for every packet.
     * The size field then selects the kind: 0 carries a new message or a read notice, and 2 is the
     * server reply to a send.
     */
    @Override
    public void onMessage(Object message) {
        unreadHandler.sendEmptyMessage(0);
        Packet messageObject = (Packet) message;
        LogHelper.logDebug("MessageObject", "messageObject.command "
                + messageObject.size);
        PsMessage psMessage = (PsMessage) messageObject.body;
        // Packets without a body stop here, including the size -1 packet scheduleSendTimeout
        // sends, as do incoming messages from other peers.
        if (psMessage == null || (psMessage.isTo() && psMessage.getUid() != chatUid)) {
            return;
        }
        switch (messageObject.size) {
            case 0:
                // A new incoming message from this peer. If flag is set, its head picture is
                // copied onto every incoming row in the list; the message is then posted for
                // display, marked read in the store, and given the current distance.
                if (messageObject.type == ProtocolConstants.BOXED_ZERO.byteValue()) {

                    if (((PsMessage) messageObject.body).getUid() == chatUid) {
                        if (messageObject.flag == true) {
                            for (int i = 0; i < messageList.size(); i++) {
                                if (messageList.get(i).isTo()) {
                                    messageList.get(i).setHeadPic(
                                            ((PsMessage) messageObject.body)//
                                                    .getHeadPic());
                                }
                            }
                        }
                        ((PsMessage) messageObject.body).setmDistance(distanceText);
                        android.os.Message msg = mainHandler.obtainMessage();
                        msg.what = MSG_ADD_MESSAGE;
                        msg.obj = messageObject.body;
                        mainHandler.sendMessage(msg);

                        messageDbService.updateReadStatusById(psMessage.getId(), 1);
                        messageDbService.updateDistanceById(psMessage.getId(), distanceText);
                        // While the app is in front, MSG_SEND_TEXT sends an empty type-7 packet in
                        // BOXED_ONE mode; it is neither shown nor saved.
                        if (AppStateUtils.isAppOnTop(AppApplication.getInstance(getApplicationContext()))) {
                            android.os.Message msgream = mainHandler.obtainMessage();
                            msgream.what = MSG_SEND_TEXT;
                            mainHandler.sendMessage(msgream);
                        }
                    }
                } else if (messageObject.type == ProtocolConstants.BOXED_ONE.byteValue()) {
                    // A read notice from the peer: all of the user's own rows get the read label.
                    LogHelper.logDebug("free", "message   messageObject.msgType==PFDefine.MSG_TYPE_NOTICE_READED  ");
                    markMessagesAsRead();
                }
                break;
            case 2:
                if (psMessage != null) {
                    LogHelper.logDebug("Msg", "CSConstants.REPLY_SERVICE  " + psMessage.getId());
                    // The server reply to one of this screen's sends. Status 1 with unread 0 stops
                    // its timer and shows the sent label.
                    updateMessageStatusAndUnread(psMessage.getId(), 1, 0);
                }
                break;
            default:

                break;
        }
    }

    /**
     * One Timer per message. After messageTimeoutMs (15,000 ms) its thread marks the message
     * failed in the store and in the list and counts a timeout. It then sends a bodyless size -1
     * packet to the receive observers. A reply that arrives first cancels it through the row's
     * timer field.
     */
    Timer scheduleSendTimeout(final int messageId) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The Timer cancels itself first so its thread ends after this single run.
                timer.cancel();
                LogHelper.logDebug("Msg", "before run messageId " + messageId);
                messageDbService.updateSendStatus(messageId, -1);
                updateMessageStatusAndCancelTimer(messageId, -1);
                LogHelper.logError("Msg",
                        "TimerTask send message timeOut  messageId  " + messageId);
                LogHelper.logDebug("Msg", "after run messageId " + messageId);
                timeoutCount++;
                Packet messageObject = new Packet();
                messageObject.size = -1;
                messageManager.notifyRecvObservers(messageObject);

            }
        }, messageTimeoutMs);
        return timer;
    }

    /**
     * Send messages in a background thread.
     */
    class SendMessageTask extends AsyncTask<Integer, Integer, Exception> {

        /**
         * Set from params[0], the message type: 0 or 1 is a file from pendingUploadFile, 2 voice,
         * 4 location, 7 text, 8 to 10 other text types, 11 a big emoticon, 13 a transfer record.
         */
        int messageType = 0;
        private PsMessage messageToSend;
        Long sendTime;
        int sendRetry = 0;
        boolean sent = false;

        public SendMessageTask(PsMessage msg) {
            messageToSend = msg;
        }

        public SendMessageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params[1] is the send mode. BOXED_ZERO creates a new row with a timeout, posts it for
         * display, saves it and dispatches it. BOXED_ONE, handled for types 7 to 10 and 13, builds
         * an empty message with no timer. That message still reserves a row id but is only
         * dispatched.
         */
        @Override
        protected Exception doInBackground(Integer... params) {
            messageType = params[0];

            // Types 0 and 1 both send the file picked through onActivityResult and are stored as
            // type 1. A missing file shows the toast and returns without creating a row.
            switch (messageType) {
                case 0:
                case 1:
                    String fileTitle = pendingUploadFile.getTitle();
                    String fileName = pendingUploadFile.getFileName();
                    String filePath = pendingUploadFile.getPath();
                    LogHelper.logInfo(TAG, "fileTitle-> " + fileTitle + "; fileName-> " + fileName + "\nfilePath-> " + filePath);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        fileMissingHandler.sendEmptyMessage(1);
                        LogHelper.logInfo(TAG, "no file");
                        return new Exception("no file");
                    }

                    long fileSize = pendingUploadFile.getSize();
                    // Upload progress messages are tagged with this row's id string, which
                    // uploadProgressHandler maps back to the row.
                    messageToSend = createDisplayMessage("", fileName, 1, fileSize, getNetworkType(), false, true);
                    LogHelper.logInfo(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        Message msg2 = new Message();
                        msg2.what = MSG_ADD_MESSAGE;
                        msg2.obj = messageToSend;
                        mainHandler.sendMessage(msg2);
                        messageDbService.saveMessage(messageToSend);
                    }


                    boolean uploadRet = false;
                    try {

                        // The upload gets the path, the title, form field "file",
                        // AppUtils.identityString of the file, the progress handler and the id
                        // tag. Any exception leaves uploadRet false.
                        uploadRet = HttpUrlConnectionHelper.uploadFileWithConfig(filePath, fileTitle, "file", AppUtils.identityString(filePath), uploadProgressHandler, String.valueOf(messageToSend.getId()));
                        LogHelper.logInfo(TAG, "CSConstants.MESSAGE_TYPE_CAMERA  SendMessageTask  messageHandler sendMessage     " + uploadRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The message is dispatched only after a successful upload. Otherwise it is
                    // failed in the store and the list, and its timer is cancelled so the timeout
                    // does not fire again.
                    if (messageToSend != null && uploadRet) {
                        LogHelper.logInfo(TAG, "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logInfo(TAG, "SendMessageTask  sendMessage   MESSAGE_TYPE_PICTURE  " + messageToSend.getId());
                    } else {
                        messageDbService.updateSendStatus(messageToSend.getId(), -1);
                        updateMessageStatusAndCancelTimer(messageToSend.getId(), -1);
                    }
                    break;
                // Voice clips are read from the voice cache by the name from onRecordFinished and
                // must exist and be non-empty. They are renamed to a unique name with the same
                // extension, for example "clip.amr" becomes "<unique>.amr", before the row is
                // built with the new name and length.
                case 2:

                    File audioFileName = new File(userAccount.getVoiceCacheDir() + File.separator + messageToSend.getFileName());
                    if (audioFileName.exists() && audioFileName.length() != 0) {
                        String fileNameNew = AppUtils.generateUniqueName(userAccount.getCurrentUid());
                        String name = fileNameNew + "." + FileNameUtils.getFileExtension(audioFileName.getAbsolutePath());
                        File fileNew = new File(userAccount.getVoiceCacheDir().getAbsoluteFile() + File.separator + name);
                        audioFileName.renameTo(fileNew);
                        // The clip length in seconds, from onRecordFinished, is carried over as
                        // the message text.
                        messageToSend = createDisplayMessage(messageToSend.getRecent(), name, 2, fileNew.length(), getNetworkType(), false, true);
                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg1 = new Message();
                            msg1.what = MSG_ADD_MESSAGE;
                            msg1.obj = messageToSend;
                            mainHandler.sendMessage(msg1);
                            messageDbService.saveMessage(messageToSend);
                        }

                        boolean uploadVoiceRet = false;
                        try {
                            String destinationMd5 = AppUtils.identityString(fileNew.getAbsolutePath());
                            uploadVoiceRet = HttpUrlConnectionHelper.uploadFileWithConfig(fileNew.getAbsolutePath(), fileNameNew, "file", destinationMd5, null, String.valueOf(messageToSend.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (messageToSend != null && uploadVoiceRet) {

                            LogHelper.logError(TAG, "SendMessageTask  messageHandler sendMessage     ");
                            dispatchMessage(params[1].byteValue(), messageToSend);
                            LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                        } else {
                            messageDbService.updateSendStatus(messageToSend.getId(), -1);
                            updateMessageStatusAndCancelTimer(messageToSend.getId(), -1);
                        }
                    } else {
                        fileMissingHandler.sendEmptyMessage(1);
                        return new Exception("no file");
                    }
                    break;
                case 4:
                    LogHelper.logError(TAG, "SendMessageTask  CSConstants.MESSAGE_TYPE_LOCACTION    ");

                    // The location comes from the stored GPS point, or else the static
                    // LocationConstant.sGpsLocation. Its text form becomes the body and its
                    // district the address. With neither available, messageToSend keeps its
                    // constructor value, which is null from onItemClick2, so nothing is sent.
                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        LocationPoint gpsLocation = LocationDbService.getInstance(MessageDetailActivity.this).getGpsLocation();
                        if (gpsLocation != null) {
                            messageToSend = createDisplayMessage( gpsLocation.toString(), "", 4, null,
                                    getNetworkType(), false, true);
                            messageToSend.setAddress(gpsLocation.getDistrict());
                        } else if (LocationConstant.sGpsLocation != null) {
                            messageToSend = createDisplayMessage( LocationConstant.sGpsLocation.toString(), "", 4, null,
                                    getNetworkType(), false, true);
                            messageToSend.setAddress(LocationConstant.sGpsLocation.getDistrict());
                        }
                    }

                    LogHelper.logError(TAG, "SendMessageTask  message    ");
                    if (messageToSend != null) {
                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg = new Message();
                            msg.what = MSG_ADD_MESSAGE;
                            msg.obj = messageToSend;
                            mainHandler.sendMessage(msg);

                            messageDbService.saveMessage(messageToSend);

                        }

                        LogHelper.logError(TAG,
                                "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");

                    }

                    break;
                // New text in BOXED_ZERO mode takes the body from the constructor's message.
                // BOXED_ONE builds an empty untimed message, which is how mainHandler's
                // MSG_SEND_TEXT works without a constructor message.
                case 7:


                    LogHelper.logError(TAG, "SendMessageTask  CSConstants.MESSAGE_TYPE_TEXT    ");

                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        messageToSend = createDisplayMessage(messageToSend.getRecent(), "", 7, null, getNetworkType(), false, true);
                    } else if (params[1].byteValue() == ProtocolConstants.BOXED_ONE.byteValue()) {
                        messageToSend = createDisplayMessage("", "", 7, null, getNetworkType(), false, false);
                    }

                    LogHelper.logError(TAG, "SendMessageTask  message    ");

                    if (messageToSend != null) {

                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg = new Message();
                            msg.what = MSG_ADD_MESSAGE;
                            msg.obj = messageToSend;
                            mainHandler.sendMessage(msg);
                            messageDbService.saveMessage(messageToSend);
                        }

                        LogHelper.logError(TAG,
                                "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                    }
                    break;
                // Same flow as type 7, but the given type number is kept in the row.
                case 8:
                case 9:
                case 10:
                    LogHelper.logError(TAG, "SendMessageTask  CSConstants.MESSAGE_TYPE_TEXT    ");

                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        messageToSend = createDisplayMessage(messageToSend.getRecent(), "", messageType, null, getNetworkType(), false, true);
                    } else if (params[1].byteValue() == ProtocolConstants.BOXED_ONE.byteValue()) {
                        messageToSend = createDisplayMessage("", "", messageType, null, getNetworkType(), false, false);
                    }


                    LogHelper.logError(TAG, "SendMessageTask  message    ");

                    if (messageToSend != null) {

                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg = new Message();
                            msg.what = MSG_ADD_MESSAGE;
                            msg.obj = messageToSend;
                            mainHandler.sendMessage(msg);
                            messageDbService.saveMessage(messageToSend);
                        }

                        LogHelper.logError(TAG, "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logError("free", "SendMessageTask  sendMessage    ");
                    }
                    break;
                // Only BOXED_ZERO is handled; the body is the resIndex string from
                // onBigEmoticonClick.
                case 11:

                    LogHelper.logError(TAG, "SendMessageTask  CSConstants.MESSAGE_TYPE_BIGEMOTICON    ");

                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        messageToSend = createDisplayMessage(messageToSend.getRecent(), "", 11, null, getNetworkType(), false, true);
                    }

                    LogHelper.logError(TAG, "SendMessageTask  message    ");

                    if (messageToSend != null) {

                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg = new Message();
                            msg.what = MSG_ADD_MESSAGE;
                            msg.obj = messageToSend;
                            mainHandler.sendMessage(msg);
                            messageDbService.saveMessage(messageToSend);
                        }

                        LogHelper.logError(TAG,
                                "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                    }
                    break;
                // The body is either the Gson JSON built in onActivityResult or the "msg" text
                // from transferReceiver.
                case 13:
                    LogHelper.logError(TAG, "SendMessageTask  CSConstants.MESSAGE_TYPE_TRANSFER    ");
                    if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                        messageToSend = createDisplayMessage(messageToSend.getRecent(), "", 13, null, getNetworkType(), false, true);
                    } else if (params[1].byteValue() == ProtocolConstants.BOXED_ONE.byteValue()) {
                        messageToSend = createDisplayMessage("", "", 13, null, getNetworkType(), false, false);
                    }

                    LogHelper.logError(TAG, "SendMessageTask  message    ");

                    if (messageToSend != null) {
                        LogHelper.logError(TAG, "SendMessageTask  messageHandler ADD_REFRESH  ");
                        if (params[1].byteValue() == ProtocolConstants.BOXED_ZERO.byteValue()) {
                            Message msg = new Message();
                            msg.what = MSG_ADD_MESSAGE;
                            msg.obj = messageToSend;
                            mainHandler.sendMessage(msg);
                            messageDbService.saveMessage(messageToSend);
                        }
                        LogHelper.logError(TAG, "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(params[1].byteValue(), messageToSend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                    }

                    break;
                default:
                    break;
            }

            // The missing-file paths return an Exception; every other path returns null.
            return null;
        }

        /**
         * Reports usage action 8 with status 1 whatever the result, including the missing-file
         * returns.
         */
        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            LogObj.LogDetail lDetail = new LogObj.LogDetail();
            lDetail.setUid(userAccount.getCurrentUid());
            lDetail.setActid(8);
            lDetail.setStatus(1);
            LogReporter.report(MessageDetailActivity.this, lDetail);
        }
    }

    /**
     * Resend existing message in background task.
     */
    class ResendMessageTask extends AsyncTask<Integer, Integer, Exception> {

        /**
         * Not read by doInBackground, which switches on the message's own type.
         */
        int resendType = 0;
        private PsMessage messageToResend;

        public ResendMessageTask(PsMessage msg) {
            messageToResend = msg;
        }

        /**
         * Reuses the existing row and id, so nothing new is saved or added to the list. Each
         * handled type starts a fresh timeout and sets status 0 (spinner) before dispatching in
         * BOXED_ZERO mode. Files are uploaded again first.
         */
        @Override
        protected Exception doInBackground(Integer... params) {
            Exception e = null;
            if (messageToResend == null) {
                e = new Exception("message == null");
                return e;
            }
            switch (messageToResend.getType()) {
                case 7:
                case 11:

                case 10:
                case 9:
                case 8:
                case 13:
                case 4:
                    if (messageToResend != null) {

                        // Schedule timeout.
                        messageToResend.setTimer(scheduleSendTimeout((int) messageToResend.getId()));
                        // The new timer is started before this status change, so the resend has
                        // its own timeout even though updateMessageStatus leaves timers alone.
                        updateMessageStatus(messageToResend.getId(), 0);
                        dispatchMessage(ProtocolConstants.BOXED_ZERO.byteValue(), messageToResend);
                    }
                    break;
                case 0:
                case 1:
                    // The file is looked up in the temp directory under "f" followed by the
                    // hashCode of the stored file name. A missing copy shows the toast and leaves
                    // the row's state unchanged.
                    String fileNameMd5 = "f" + messageToResend.getFileName().hashCode();
                    String filePath = AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile() + File.separator
                            + fileNameMd5;

                    if (!new File(filePath).exists()) {
                        fileMissingHandler.sendEmptyMessage(1);

                        return new Exception("no file");
                    }
                    String fileTitle = FileNameUtils.stripExtension(messageToResend.getFileName());
                    messageToResend.setTimer(scheduleSendTimeout((int) messageToResend.getId()));
                    updateMessageStatus(messageToResend.getId(), 0);

                    boolean uploadRet = false;
                    try {
                        uploadRet = HttpUrlConnectionHelper.uploadFileWithConfig(filePath, fileTitle, "file", AppUtils.identityString(filePath), uploadProgressHandler, String.valueOf(messageToResend.getId()));
                        LogHelper.logError(
                                TAG,
                                "CSConstants.MESSAGE_TYPE_CAMERA  SendMessageTask  messageHandler sendMessage     "
                                        + uploadRet);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if (messageToResend != null && uploadRet) {

                        LogHelper.logError(TAG,
                                "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(ProtocolConstants.BOXED_ZERO.byteValue(), messageToResend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                    } else {
                        messageDbService.updateSendStatus(messageToResend.getId(), -1);
                        updateMessageStatusAndCancelTimer(messageToResend.getId(), -1);
                    }
                    break;
                case 2:
                    // Voice clips are resent from the voice cache under the name stored at send
                    // time.
                    File fileNew = new File(userAccount.getVoiceCacheDir() + File.separator + messageToResend.getFileName());
                    if (!fileNew.exists()) {
                        fileMissingHandler.sendEmptyMessage(1);
                        return new Exception("no file");
                    }
                    String fileName = FileNameUtils.stripExtension(messageToResend.getFileName());
                    messageToResend.setTimer(scheduleSendTimeout((int) messageToResend.getId()));
                    updateMessageStatus(messageToResend.getId(), 0);
                    boolean uploadVoiceRet = false;
                    try {
                        String destinationMd5 = AppUtils.identityString(fileNew.getAbsolutePath());
                        uploadVoiceRet = HttpUrlConnectionHelper.uploadFileWithConfig(fileNew.getAbsolutePath(), fileName, "file", destinationMd5, null, String.valueOf(messageToResend.getId()));

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if (messageToResend != null && uploadVoiceRet) {

                        LogHelper.logError(TAG,
                                "SendMessageTask  messageHandler sendMessage     ");
                        dispatchMessage(ProtocolConstants.BOXED_ZERO.byteValue(), messageToResend);
                        LogHelper.logError(TAG, "SendMessageTask  sendMessage    ");
                    } else {
                        messageDbService.updateSendStatus(messageToResend.getId(), -1);
                        updateMessageStatusAndCancelTimer(messageToResend.getId(), -1);
                    }
                    break;
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads all rows for chatUid from the store off the UI thread and replaces messageList with
     * them. It then posts MSG_SEND_TEXT and MSG_SCROLL_TO_BOTTOM, whose setMessages call hands the
     * new list to the adapter.
     */
    class LoadMessagesTask extends AsyncTask<PsMessage, Void, Exception> {

        private List<PsMessage> loadedMessages;

        @Override
        protected Exception doInBackground(PsMessage... params) {

            // Cancels the notification with id 116 before loading.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(116);
            messageDbService = MessageDbService.getInstance(userAccount.getCurrentUid(), MessageDetailActivity.this);
            loadedMessages = messageDbService.getMessagesByUid((long) chatUid);
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // Replacing the list drops any row added to the old object since loading started,
            // including a draft placeholder.
            messageList = loadedMessages;
            LogHelper.logError(TAG, "LoadData  -------------------------------------- firstVisibleItem ");

            android.os.Message msgRefreshMessage = mainHandler.obtainMessage();
            msgRefreshMessage.what = MSG_SEND_TEXT;
            mainHandler.sendMessage(msgRefreshMessage);


            android.os.Message msgScrollToBottom = mainHandler.obtainMessage();
            msgScrollToBottom.what = MSG_SCROLL_TO_BOTTOM;
            mainHandler.sendMessage(msgScrollToBottom);
        }

    }

    /**
     * Fetches one older page and prepends it. For example with 45 rows loaded, it asks for up to
     * 30 rows starting at offset 45.
     */
    class LoadMoreMessagesTask extends AsyncTask<PsMessage, Void, Exception> {

        private List<PsMessage> loadedMessages;

        @Override
        protected Exception doInBackground(PsMessage... params) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(116);
            messageDbService = MessageDbService.getInstance(userAccount.getCurrentUid(), MessageDetailActivity.this);
            loadedMessages = messageDbService.getMessagesPage(chatUid, messageList.size(), PAGE_SIZE);
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);

            // Prepending shifts every existing row down by the page size, so the selection is
            // restored explicitly afterwards.
            messageList.addAll(0, loadedMessages);
            refreshListView.onRefreshComplete();

            android.os.Message msgMessageLoaded = mainHandler.obtainMessage();
            // Selecting the last row of the new page keeps the view near where the user was; with
            // 30 older rows it selects position 29.
            msgMessageLoaded.obj = loadedMessages.size() - 1;
            msgMessageLoaded.what = MSG_LOAD_MORE_DONE;
            mainHandler.sendMessage(msgMessageLoaded);
            loadingMore = false;

            LogHelper.logError(TAG, "LoadDataMore  -------------------------------------- setSelection " + (loadedMessages.size() - 1));
        }

    }

    /**
     * Created on the main thread, so every list change posted here from tasks, timers and the hub
     * is applied on the UI thread.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LogHelper.logDebug(TAG, "msg.what " + msg.what);
            PsMessage psMessage = null;
            switch (msg.what) {
                case MSG_ADD_MESSAGE:
                    psMessage = (PsMessage) msg.obj;
                    if (messageList != null) {
                        // The contains check, which uses PsMessage.equals, keeps a message posted
                        // twice from appearing twice.
                        if (!messageList.contains(psMessage)) {
                            messageList.add(psMessage);

                        }
                        refreshMessageList(psMessage);
                    }
                    break;
                case MSG_LOAD_MORE_DONE:
                    messageAdapter.setMessages(messageList);
                    messageListView.setSelection((Integer) msg.obj);
                    break;
                // Both codes redraw one row's send state; MSG_UPDATE_MESSAGE comes from the
                // timer-cancelling updates and also logs the status.
                case MSG_REFRESH_MESSAGE:
                    psMessage = (PsMessage) msg.obj;
                    refreshSendStatus(psMessage);
                    break;
                case MSG_UPDATE_MESSAGE:
                    psMessage = (PsMessage) msg.obj;
                    LogHelper.logInfo(TAG, "psMessage - " + psMessage.getStatus());
                    refreshSendStatus(psMessage);

                    break;
                case MSG_SEND_TEXT:
                    new SendMessageTask().execute(Integer.valueOf(7), Integer.valueOf(ProtocolConstants.BOXED_ONE.byteValue()));
                    break;
                // Rebinds the adapter, then jumps to its last row; with an empty list the position
                // is -1.
                case MSG_SCROLL_TO_BOTTOM:
                    messageAdapter.setMessages(messageList);
                    messageListView.setSelection(messageAdapter.getCount() - 1);

                    break;
            }
        }

    };

    private Movie pendingMovie;
    private BaiduMusicDetail pendingMusic;
    private Book pendingBook;

    /**
     * Set by onActivityResult and read by SendMessageTask types 0 and 1 on a background thread.
     */
    private UploadFileInfo pendingUploadFile;
    private MessagePopMenu moreActionHandler;
    /**
     * The record button's action, taken in initViews; onResume and onPause call onRecordStart on
     * it.
     */
    private RecordButton.OnRecordListener recordButtonState;

    private TextView infoTextView;

    private AdapterView.OnItemClickListener popMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moreActionHandler.dismiss();
        }
    };

    /**
     * Clears the current chat user again and stops voice playback when the screen is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        LogHelper.logDebug("MessageDetailActivity", "onStop");
        AppApplication.getInstance(this).getAddressBookDoc().setCurrentChatUser(0);

        messageAdapter.stopVoicePlayback();
        super.onStop();
    }

    private final static int PANEL_KEYBOARD_HEIGHT = 50;

    /**
     * On each layout pass the keyboard height is taken as root height minus the visible frame's
     * bottom. For example a 1920 px root with a 1100 px frame bottom gives 820, so the keyboard
     * counts as visible. The 100 px threshold leaves room for system bars. The footer placeholder
     * is kept only while a panel is open.
     */
    private void watchKeyboardVisibility(final View parent) {
        final ViewTreeObserver observer = parent.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parent.getWindowVisibleDisplayFrame(r);

                // This measurement only works because onCreate set ADJUST_RESIZE; with pan mode
                // the frame would not shrink.
                int heightDiff = parent.getRootView().getHeight() - r.bottom;
                int kbHeight = heightDiff;
                if (lastKeyboardHeight - kbHeight > PANEL_KEYBOARD_HEIGHT) {
                }
                lastKeyboardHeight = kbHeight;
                if (kbHeight > 100) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
                Log.i("OnGlobalLayoutListener", "isKeyBoardVisible " + keyboardVisible);
                if (keyboardVisible) {
                    footerLayout.setVisibility(View.GONE);
                    Log.i("OnGlobalLayoutListener", "popupWindow_lay.getVisibility() " + footerLayout.getVisibility() + " height " + footerLayout.getHeight());
                    if (facePopupWindow.isShowing() || mediaPopupWindow.isShowing()) {

                        footerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    //keyboard hidden

                    if (facePopupWindow.isShowing() || mediaPopupWindow.isShowing()) {

                        // With the keyboard closed, an open panel still needs the footer space, so
                        // the footer is shown.
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                }
                Log.i("OnGlobalLayoutListener", "popupWindow_lay.getVisibility() " + footerLayout.getVisibility() + " height " + footerLayout.getHeight());
                LogHelper.logInfo("OnGlobalLayoutListener", "popupWindow_lay.getVisibility() " + footerLayout.getVisibility() + " height " + footerLayout.getHeight());
            }
        });
    }

    /**
     * Heights of 100 px or less are ignored. The new height is written into the footer's layout
     * params and takes effect on its next layout.
     */
    private void setPanelHeight(int h) {
        if (h > 100) {
            panelHeight = h;
            footerLayout.getLayoutParams().height = panelHeight;
            footerLayout.getLayoutParams().width = LayoutParams.FILL_PARENT;
        }
    }

    /**
     * Builds the emoticon pager and the four-item media grid, then both popups. Each grid item's
     * "itemimage" drawable id is the key onItemClick2 switches on.
     */
    private void initEmoticonPanel() {
        ExpressionUtil.getInstance();
        facePager = (ViewPager) facePopupView.findViewById(R.id.face_viewpager);
        // The pager adapter gets the user's gender and both emoticon sets from the ExpressionUtil
        // singleton loaded above.
        EmoticonsPagerAdapter mPagerAdapter = new EmoticonsPagerAdapter(this, userAccount.getCurrentContact().getGender(), this);
        mPagerAdapter.setEmoticons(ExpressionUtil.emoticons);
        mPagerAdapter.setBigEmoticons(ExpressionUtil.bigEmoticons);
        facePager.setOnPageChangeListener(new EmoticonPageChangeListener());
        facePager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        facePageView.setVisibility(View.VISIBLE);
        graffitiPageView.setVisibility(View.GONE);
        // The first face page starts selected, matching the pager's initial page 0.
        facePageIndicators.getIndicators()[0].setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
        faceTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_select_bg);
        graffitiTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_bg);

        mediaPopupView.setFocusable(true);
        mediaGridView = (GridView) mediaPopupView.findViewById(R.id.media_gridview);
        mediaGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ArrayList<HashMap<String, Object>> localArrayList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("itemimage", R.drawable.sl_media_item_photo);
        map1.put("itemtext", getResources().getString(R.string.item_image));
        localArrayList.add(map1);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("itemimage", R.drawable.sl_media_item_camera);
        map2.put("itemtext", getResources().getString(R.string.item_takephoto));
        localArrayList.add(map2);
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("itemimage", R.drawable.sl_media_item_position);
        map3.put("itemtext", getResources().getString(R.string.item_position));
        localArrayList.add(map3);
        HashMap<String, Object> transfer = new HashMap<String, Object>();
        transfer.put("itemimage", R.drawable.sl_media_item_transfer_account);
        transfer.put("itemtext", getResources().getString(R.string.transfer_accounts));
        localArrayList.add(transfer);
        onResult(localArrayList);
        MediaGridAdapter mediaAdapter = new MediaGridAdapter(this, localArrayList, this);
        mediaGridView.setAdapter(mediaAdapter);

        // Both popups are non-focusable, so the EditText keeps input focus and emoji can be
        // inserted while a panel is open. Their dismiss listeners hide the footer placeholder.
        facePopupWindow = new PopupWindow(facePopupView, LayoutParams.FILL_PARENT, panelHeight, false);

        facePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                footerLayout.setVisibility(View.GONE);
                LogHelper.logDebug("popupWindow_lay", "popupWindow_lay gone 3");
            }
        });
        mediaPopupWindow = new PopupWindow(mediaPopupView, LayoutParams.FILL_PARENT, panelHeight, false);
        mediaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                footerLayout.setVisibility(View.GONE);
                LogHelper.logDebug("popupWindow_lay", "popupWindow_lay gone 4");
            }
        });
    }


    /**
     * Face tab jumps to page 0. Graffiti tab jumps to the first page after the face pages, for
     * example page 5 when there are 5 face indicators.
     */
    private class EmoticonTabClickListener implements
            OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.face_lay:
                    facePager.setCurrentItem(0);
                    break;
                case R.id.graffiti_lay:
                    facePager.setCurrentItem(facePageIndicators.getIndicators().length);
                    break;
            }
        }
    }


    /**
     * Page indices run over the face pages first, then the graffiti pages.
     */
    class EmoticonPageChangeListener implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1,
                                   int arg2) {
        }

        /**
         * For example with 5 face pages and 3 graffiti pages, page 2 focuses face indicator 2,
         * page 6 focuses graffiti selector 1, and page 8 or later changes nothing.
         */
        @Override
        public void onPageSelected(int arg0) {
            LogHelper.logDebug(TAG, "arg0 " + arg0);
            if (arg0 < facePageIndicators.getIndicators().length) {
                facePageView.setVisibility(View.VISIBLE);
                graffitiPageView.setVisibility(View.GONE);
                /* Re-set all indicator */
                for (int i = 0; i < facePageIndicators.getIndicators().length; i++) {
                    facePageIndicators.getIndicators()[i].
                            setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                }
                facePageIndicators.getIndicators()[arg0].
                        setImageDrawable(getResources().getDrawable((R.drawable.page_focused)));
                faceTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_select_bg);
                graffitiTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_bg);
                focusInput();
            } else if (arg0 < facePageIndicators.getIndicators().length + graffitiPageIndicators.getPageSelectors().length) {
                facePageView.setVisibility(View.GONE);
                graffitiPageView.setVisibility(View.VISIBLE);
                for (int i = 0; i < graffitiPageIndicators.getPageSelectors().length; i++) {
                    graffitiPageIndicators.getPageSelectors()[i].
                            setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                }
                graffitiPageIndicators.getPageSelectors()[arg0 - facePageIndicators.getIndicators().length].
                        setImageDrawable(getResources().getDrawable((R.drawable.page_focused)));
                faceTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_bg);
                graffitiTabLayout.setBackgroundResource(R.drawable.sl_emotion_item_select_bg);
                dimInput();
            }
        }
    }


    /**
     * The checker can stop the send outright. hasBlocked then only decides between a toast and
     * sending resIndex as a type-11 message.
     */
    @Override
    public void onBigEmoticonClick(int index, int resIndex, int resId) {
        LogHelper.logError(TAG, "index " + index + "resIndex " + resIndex + "resId " + resId);
        BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, this);
        if (checker.isBlocked()) {
            return;
        }
        if (MiriliaApplication.hasBlocked(chatUid)) {
            ToastUtils.showToast(this, getString(R.string.friend_beblock));
        } else {
            PsMessage msg = new PsMessage();
            msg.setRecent(String.valueOf(resIndex));
            new SendMessageTask(msg).execute(Integer.valueOf(11), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
        }
    }

    /**
     * Finds resId's position in EMOJI_DRAWABLES on a background thread and builds the emoji span
     * from the code at that position. A resId that is not found uses position 0. The span is
     * posted to emoticonHandler, which inserts it at the cursor on the UI thread.
     */
    @Override
    public void onEmoticonClick(final int groupIndex, final int index, final int resId) {
        BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, this);
        if (checker.isBlocked()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int posi = 0;
                for (int a = 0; a < EmojiResources.EMOJI_DRAWABLES.length; a++) {
                    if (resId == EmojiResources.EMOJI_DRAWABLES[a]) {
                        posi = a;
                        break;
                    }
                }
                String emojiStr = EmojiManager.getInstance(MessageDetailActivity.this).getEmojiText(EmojiResources.EMOJI_CODES[posi]);
                LogHelper.logInfo("Emoji", "pass emojiStr=" + emojiStr);
                SpannableString spannableString = EmojiManager.getInstance(MessageDetailActivity.this).buildEmojiSpan(MessageDetailActivity.this, resId, emojiStr);
                LogHelper.logInfo("Emoji", "pass emojiStr spannableString=" + spannableString);
                android.os.Message msg = emoticonHandler.obtainMessage();
                msg.what = MSG_INSERT_EMOTICON;
                msg.obj = spannableString;
                emoticonHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends a synthetic DEL key-down flagged as from the soft keyboard, so the EditText deletes
     * before the cursor as a keyboard backspace would. Only the down event is sent.
     */
    @Override
    public void onDeleteClick() {
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEditText.dispatchKeyEvent(event);

    }

    /**
     * External storage must be mounted. CSConstants.cameraSigle is set before CameraActivity
     * starts, and its result comes back as REQUEST_CODE_FOR_CAMERA.
     */
    private void openCamera() {
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.BOTTOM, 0, 90);
        } else {
            hideKeyboard();
            CSConstants.cameraSigle = true;
            Intent cameraintent = new Intent(this, CameraActivity.class);
            startActivityForResult(cameraintent, REQUEST_CODE_FOR_CAMERA);
        }
    }

    /**
     * Opens the system content picker for images; the chosen URI comes back as
     * REQUEST_CODE_FOR_PHOTO_ALBUN.
     */
    private void openGallery() {
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.bottom_toast_h));
        } else {
            hideKeyboard();
            Intent intent = new Intent();
/* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CODE_FOR_PHOTO_ALBUN);

        }
    }


    /**
     * Camera and gallery results become an UploadFileInfo, which ConfirmationSendActivity shows
     * first. Its result starts a type-1 SendMessageTask with the possibly edited info. A null
     * intent, as from a cancelled pick, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_FOR_CAMERA:
                if (intent != null) {
                    // The picture is fetched from CameraActivity by the "PIC_OK" extra and saved
                    // into the temp directory. A null result shows the image error toast.
                    pendingUploadFile = AppUtils.saveCameraBitmap(CameraActivity.takeBitmap(
                            intent.getExtras().getInt("PIC_OK")), userAccount.getCurrentUid(), AppApplication.getInstance(getApplicationContext()).getTempDirectory(), null);
                    if (pendingUploadFile == null) {

                        ToastUtils.showToastAt(this, getString(R.string.image_error), Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.bottom_toast_h));
                    } else {
                        Intent confirmSendIntent = new Intent();
                        confirmSendIntent.setClass(this, ConfirmationSendActivity.class);
                        confirmSendIntent.putExtra("uploadFileInfo", pendingUploadFile);
                        startActivityForResult(confirmSendIntent, REQUEST_CODE_FOR_SEND_UPLOAD);
                    }
                }
                break;
            case REQUEST_CODE_FOR_PHOTO_ALBUN:
                if (intent != null) {

                    pendingUploadFile = AppUtils.buildUploadInfo(intent.getData(), this, userAccount.getCurrentUid(), AppApplication.getInstance(getApplicationContext()).getTempDirectory(), null);
                    if (pendingUploadFile == null) {

                        ToastUtils.showToastAt(this, getString(R.string.image_error), Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.bottom_toast_h));
                    } else {
                        Intent confirmSendIntent = new Intent();
                        confirmSendIntent.setClass(this, ConfirmationSendActivity.class);
                        confirmSendIntent.putExtra("uploadFileInfo", pendingUploadFile);
                        startActivityForResult(confirmSendIntent, REQUEST_CODE_FOR_SEND_UPLOAD);
                    }
                }
                break;
            case REQUEST_CODE_FOR_SEND_UPLOAD:
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        pendingUploadFile = (UploadFileInfo) extras.getSerializable("uploadFileInfo");
                        new SendMessageTask().execute(Integer.valueOf(1), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                    }
                }
                break;
            // Only statusCharged 1 or 2 sends a record. The item's status is changed just for the
            // Gson JSON and put back afterwards, so the in-memory item keeps its status.
            case TRANSFER_FOR_RESULT:
                if (resultCode == RESULT_OK) {
                    MsgTransferItem item = (MsgTransferItem) intent.getSerializableExtra("MsgTransferItem");
                    int chargedStatus = intent.getIntExtra("statusCharged", 0);
                    switch (chargedStatus) {
                        case 1:
                            int status = item.getStatus();
                            item.setStatus(1);
                            item.setType(1);
                            String json = new Gson().toJson(item);
                            PsMessage msg = new PsMessage();
                            msg.setRecent(json);
                            new SendMessageTask(msg).execute(Integer.valueOf(13), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                            item.setStatus(status);
                            break;
                        case 2:
                            status = item.getStatus();
                            item.setStatus(2);
                            item.setType(1);
                            json = new Gson().toJson(item);
                            msg = new PsMessage();
                            msg.setRecent(json);
                            new SendMessageTask(msg).execute(Integer.valueOf(13), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                            item.setStatus(status);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        LogHelper.logDebug("MessageDetailActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.logDebug("MessageDetailActivity", "onRestart");
    }

    /**
     * Dispatches on the tapped grid item's drawable id. Camera goes through the permission check,
     * the gallery opens directly, position sends a type-4 location, and transfer opens
     * TransferAccountsActivity with a Contact built from this chat's uid, picture and name.
     */
    @Override
    public void onItemClick2(int itemImage) {
        BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, this);
        if (checker.isBlocked()) {
            return;
        }
        if (MiriliaApplication.hasBlocked(chatUid)) {
            ToastUtils.showToast(this, getString(R.string.friend_beblock));
        } else {
            switch (itemImage) {
                case R.drawable.sl_media_item_camera:
                    takePhotoWithPermission();
                    break;
                case R.drawable.sl_media_item_photo:
                    openGallery();
                    break;
                case R.drawable.sl_media_item_position:

                    new SendMessageTask().execute(Integer.valueOf(4), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                    break;
                case R.drawable.sl_media_item_transfer_account:
                    Contact contact = new Contact();
                    contact.setUid(chatUid);
                    contact.setHeadPic(headPicUrl);
                    contact.setFinalName(contactName);
                    TransferAccountsActivity.start(this, contact, null, REQUEST_TRANSFER_ACCOUNTS);
                    break;
            }
        }
    }

    private Handler mediaSendHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Object[] info = (Object[]) msg.obj;
        }
    };

    @Override
    public void onResult(Object... info) {
        if (LocationUtils.isChinaLocationChecked(AppApplication.getInstance(this)) && info != null && info.length != 0) {
            android.os.Message msg = mediaSendHandler.obtainMessage();
            msg.obj = info;
            msg.what = 100;
            mediaSendHandler.sendMessage(msg);
        }
    }

    /**
     * Called by the adapter's bottom listener; it only closes the keyboard.
     */
    @Override
    public void onBottomClick() {
        hideKeyboard();
    }

    /**
     * Same cleanup as the back label, without its broadcast. The draft is saved after the list is
     * dropped, so it is read straight from the input.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        userAccount.setCurrentChatUser(0);
        messageManager.unregisterRecvObserver(this);
        if (messageList != null) {
            messageList.clear();
            messageList = null;
        }
        SharedPreferences.Editor editor = getSharedPreferences(chatUid + "messagedetail", MODE_PRIVATE).edit();
        editor.putString("message", EmojiUtils.spansToText(inputEditText.getText(), this));
        editor.commit();
    }

    private final static int TRANSFER_FOR_RESULT = 210;
    private final static int REQUEST_TRANSFER_ACCOUNTS = 111;

    /**
     * The action transferReceiver listens for; onCreate registers it with the inner-broadcast
     * permission.
     */
    private final static String TRANSFER_ACTION = "com.mirilia.action.ACTION_MSG_TRANSFER";

    /**
     * Sends the broadcast's "msg" extra as a new transfer (type 13) message.
     */
    BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TRANSFER_ACTION.equals(intent.getAction())) {
                String stickText = intent.getStringExtra("msg");
                PsMessage msg = new PsMessage();
                msg.setRecent(stickText);
                new SendMessageTask(msg).execute(Integer.valueOf(13), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
            }
        }
    };

    /**
     * After text is inserted, it turns "[e]code[/e]" markers in the inserted part into emoji
     * spans, up to 49 expressions per message. Past that limit the inserted text is removed and a
     * throttled toast is requested. Its last step always shows the send button for non-blank text
     * and the voice button otherwise.
     */
    private class ExpressionTextWatcher implements TextWatcher {

        /**
         * Start of the changed range, set in beforeTextChanged and used in afterTextChanged to cut
         * out the inserted text.
         */
        private int start_posi = 0;
        private int count_befo = 0;
        private int count_now = 0;
        //用來判斷是否要Replace整串s
        private boolean replace = true;
        /**
         * Net characters added: count minus before. Pasting 12 characters gives 12; a single
         * backspace gives -1 and skips the conversion.
         */
        private int del = 0;

        ExpressionTextWatcher() {
            super();

        }

        /**
         * Resets the shared expression counter and counts the "[...]" expressions already in the
         * text, which afterTextChanged compares with the limit.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            start_posi = start;
            count_befo = s.toString().length();
            ExpressionUtil.dealExpressionCount = 0;
            ExpressionUtil.getInstance().dealExpression(s.toString(), Pattern.compile("\\[(.*?)\\]"), 0);
            LogHelper.logInfo("Emoji", "beforeTextChanged s = " + s + "; start=" + start + "; count = "
                    + count + "; after = " + after + "\ndealExpressionCount = " + ExpressionUtil.dealExpressionCount);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only del feeds the conversion; count_now is just stored.
            count_now = s.toString().length();
            del = count - before;
            LogHelper.logInfo("Emoji", "onTextChanged s = " + 556 + "; start=" + start + "; count = "
                    + count + "; before = " + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogHelper.logInfo("Emoji", "afterTextChanged s = " + s);
            // Only insertions are converted; deletions fall straight to the button toggle.
            if (del > 0)//表情+=1之類的。
            {
                if (replace)//replace整串s
                {
                    String str = s.toString();
                    // The inserted slice, for example start 4 and del 7 gives characters 4 to 10.
                    String strObj = str.substring(start_posi, start_posi + del);
                    // The slice is normalized, then run through the small-emoticon tag pattern;
                    // builder starts from that span's plain text.
                    strObj = ExpressionUtil.getInstance().normalizeExpression(strObj);
                    SpannableString span = ExpressionUtil.getInstance().getExpressionString(MessageDetailActivity.this, strObj, "</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>");
                    LogHelper.logInfo("Emoji", "afterTextChanged span = " + span);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(span.toString());
                    // Matches each "[e]...[/e]" marker non-greedily and case-insensitively.
                    Pattern COOLMSGPATTERN = Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = COOLMSGPATTERN.matcher(builder);
                    while (matcher.find()) {
                        String key = matcher.group();
                        int start = matcher.start();
                        LogHelper.logDebug("Emoji", "Key:" + key);
                        LogHelper.logDebug("Emoji", "Key matcher.start()=" + start);
                        if (key.startsWith("[e]") && key.endsWith("[/e]")) {
                            String value = "";
                            int end = start + key.length();
                            // "[e]x[/e]" becomes "[x]", which is then looked up in EMOJI_CODES; an
                            // unknown code leaves the marker as text.
                            String tReplace = key.replace("[e]", "[");
                            tReplace = tReplace.replace("[/e]", "]");

                            int posi = -1;
                            for (int i = 0; i < EmojiResources.EMOJI_CODES.length; i++)
                                if (tReplace.equals(EmojiResources.EMOJI_CODES[i])) {
                                    posi = i;
                                    break;
                                }
                            if (posi >= 0) {
                                value = EmojiManager.getInstance(MessageDetailActivity.this)
                                        .getEmojiText(EmojiResources.EMOJI_CODES[posi]);
                                SpannableString signal = EmojiManager.getInstance(MessageDetailActivity.this)
                                        .buildEmojiSpan(MessageDetailActivity.this,
                                                EmojiResources.EMOJI_DRAWABLES[posi],
                                                value);
                                LogHelper.logInfo("Emoji", "s.delete:"
                                        + (ExpressionUtil.dealExpressionCount + 1));
                                // A marker is replaced only while the count plus one stays at or
                                // below 49. The matcher is then rebuilt, since the replacement
                                // shifted the builder's positions.
                                if (ExpressionUtil.dealExpressionCount + 1 <= 49) {// 判斷表情是否多與50
                                    LogHelper.logDebug("Emoji", "Key matcher.start()="
                                            + start + "; end=" + end);
                                    builder = builder.replace(start, end, signal);
                                    matcher = COOLMSGPATTERN.matcher(builder);
                                }

                            }
                        }
                    }
                    replace = false;
                    LogHelper.logInfo("Emoji", "s.delete:" + (ExpressionUtil.dealExpressionCount + 1));
                    // Over the limit: the counter is reset, a toast is requested, and the whole
                    // inserted slice is deleted from the field.
                    if (ExpressionUtil.dealExpressionCount + 1 > 49)// 判斷表情是否多與50
                    {
                        ExpressionUtil.dealExpressionCount = 0;
                        android.os.Message msg = emoticonHandler.obtainMessage();
                        msg.what = MSG_FACE_NOTICE;
                        emoticonHandler.sendMessage(msg);// Toast表情數量過多
                        // The replace flag is false while this edit runs, so the nested watcher
                        // calls it triggers skip the conversion block.
                        s.delete(start_posi, start_posi + del);
                        LogHelper.logInfo("Emoji", "s.delete");
                    } else {
                        ExpressionUtil.dealExpressionCount = 0;
                        LogHelper.logInfo("Emoji", "builder.length() = " + builder.length()
                                + "; span.length() = " + span.length());
                        // The slice is written back only when conversion shortened it and
                        // something remains, so plain text without markers is left untouched.
                        if (builder.length() > 0 && builder.length() < span.length()) {
                            LogHelper.logInfo("Emoji", "s.replace: start_posi=" + start_posi
                                    + "; end=" + (start_posi + del)
                                    + "\nbuilder=" + builder);
                            s.replace(start_posi, start_posi + del, builder);
                        }
                    }
                    LogHelper.logInfo("Emoji", "光标位置："
                            + inputEditText.getSelectionStart());
                    // Conversion is allowed again for the next user edit.
                    replace = true;
                }
            }
            // Whitespace-only input counts as empty and keeps the voice button.
            if (s.toString().trim().length() > 0) {
                voiceToggleButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            } else {
                voiceToggleButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Sends the input as a type-7 text message. The stored draft is cleared, the list is set to
     * follow new rows, and blank input only shows a toast.
     */
    private class SendButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_btn:
                    if (MiriliaApplication.hasBlocked(chatUid)) {
                        ToastUtils.showToast(MessageDetailActivity.this, getString(R.string.friend_beblock));
                        break;
                    }
                    // The draft is cleared before the empty check, so even a rejected send leaves
                    // no stored draft.
                    SharedPreferences.Editor editor = getSharedPreferences(chatUid + "messagedetail", MODE_PRIVATE).edit();
                    editor.putString("message", "");
                    editor.commit();
                    messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    String text = inputEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(text)) {
                        String alarm = getResources().getString(R.string.empty_message_alarm);
                        ToastUtils.showToast(MessageDetailActivity.this, alarm);
                        break;
                    }
                    BlackListChecker checker = new BlackListChecker(userAccount.getCurrentUid(), chatUid, MessageDetailActivity.this);
                    if (!checker.isBlocked()) {
                        // Counts the small-emoticon tags in the text. More than 50 only requests
                        // the toast and keeps the text for editing.
                        ExpressionUtil.dealExpressionCount = 0;
                        ExpressionUtil.getInstance()
                                .dealExpression(text, Pattern.compile("</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>"), 0);
                        // Too many emoticons in one message
                        if (ExpressionUtil.dealExpressionCount > 50) {
                            ExpressionUtil.dealExpressionCount = 0;
                            android.os.Message notice = emoticonHandler.obtainMessage();
                            notice.what = MSG_FACE_NOTICE;
                            emoticonHandler.sendMessage(notice);
                            break;
                        }
                        // The spans are flattened to text before the input is cleared; clearing
                        // fires the watcher, which brings the voice button back.
                        PsMessage msg = new PsMessage();
                        LogHelper.logInfo(TAG, "send ->" + EmojiUtils.spansToText(inputEditText.getText(), MessageDetailActivity.this));
                        msg.setRecent(EmojiUtils.spansToText(inputEditText.getText(), MessageDetailActivity.this));
                        inputEditText.setText("");
                        new SendMessageTask(msg).execute(Integer.valueOf(7), Integer.valueOf(ProtocolConstants.BOXED_ZERO.byteValue()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a permanent denial shows the settings dialog. Cancelling it closes this screen only for
     * the microphone request; a camera denial just leaves the dialog. Other denials do nothing.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // Checking whether user checked 'Never Ask Again' checkbox or not
        // 許可されていない場合が
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Showing setting dialog to navigate user to app settings screen
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.str_common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (requestCode == RECORD_AUDIO_PERMISSION_REQUEST) {
                                MessageDetailActivity.this.finish();
                            }
                        }
                    })
                    .setRequestCode(RATIONALE_SETTINGS_REQUEST)
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera is opened by takePhotoWithPermission once granted.
    }

    /**
     * EasyPermissions routes the result to the callbacks above and re-runs any method annotated
     * for that request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * After the user grants camera access, EasyPermissions calls this method again through the
     * annotation, and that second call opens the camera.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    public void takePhotoWithPermission() {
        // Permission check
        // すでに許可されているか？
        String[] permissions = {Manifest.permission.CAMERA};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getApplicationContext(), permissions)) {
            openCamera();
        } else {
            // One or more permissions are not granted
            // パーミッション状態がDENYだったらリクエストを出す

            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CAMERA_PERMISSION_REQUEST, permissions);
            // ※第2引数はパーミッションの取得理由を表す文字列を指定
            // 注)ここで指定した文字列はパーミッション許可のDialog上に出るのではない
            // ユーザが拒否した後に再度許可を促すDialog上に出る
        }
    }

    /**
     * Called from onCreate. When the permission is already granted it does nothing, including when
     * re-run after a grant.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(RECORD_AUDIO_PERMISSION_REQUEST)
    public void recordAudioWithPermission() {
        // Permission check
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(getApplicationContext(), permissions)) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_microphone), RECORD_AUDIO_PERMISSION_REQUEST, permissions);
        }
    }

    /**
     * Receives the PushFeedDetail from LocationAwareFetchTask. The name and picture updated here
     * are copied into every later outgoing row by createDisplayMessage.
     */
    private Handler contactInfoHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                PushFeedDetail contactinfo = (PushFeedDetail) msg.obj;
                if (contactinfo != null && contactinfo.getContact() != null) {
                    Contact contact = contactinfo.getContact();
                    contactName = contact.getFinalName();
                    headPicUrl = contact.getHeadPicUrlPath();
                    LogHelper.logDebug("passfree", "name:" + contactName + "\n" + "headPic:" + headPicUrl);
                    titleTextView.setText(contactName);
                }
            }
        }
    };


    private Handler uploadProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // what 4 starts an upload at "0%", 5 shows progress, 6 hides the label at 100%, and 3
            // toasts a failed picture send. Rows are found by the same id-hash key as
            // refreshSendStatus.
            switch (msg.what) {

                case 4:
                    ProgressMessage progressMessage = (ProgressMessage) msg.obj;

                    final View progressView = messageListView.findViewById((progressMessage.getMessageId().hashCode()));
                    if (progressView != null) {
                        final TextView proTextView = (TextView) progressView.findViewById(R.id.pro_textview);
                        if (proTextView != null) {
                            proTextView.setText("0%");
                            proTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 5:
                    ProgressMessage runningProMessage = (ProgressMessage) msg.obj;

                    View prorunningView = messageListView.findViewById((runningProMessage.getMessageId().hashCode()));
                    if (prorunningView != null) {
                        final TextView proTextView = (TextView) prorunningView.findViewById(R.id.pro_textview);
                        if (proTextView != null) {
                            long total = runningProMessage.getTotal();
                            long value = runningProMessage.getProgress();
                            NumberFormat nt = NumberFormat.getInstance();
                            nt.setMaximumFractionDigits(2);
                            // For example 512 of 2048 bytes gives 0.25 * 100 = 25, shown as "25%".
                            // Math.round yields an integer, so no fraction digits appear.
                            proTextView.setText(nt.format(Math.round((float) value / (float) total * 100)) + "%");
                            proTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case 6:
                    LogHelper.logError(TAG, "ProgressBar  msgId is progress  is PRO_FINISH  ");
                    final ProgressMessage finishedProMessage = (ProgressMessage) msg.obj;
                    final View proView = messageListView.findViewById((finishedProMessage.getMessageId().hashCode()));
                    if (proView != null) {
                        final TextView proTextView = (TextView) proView.findViewById(R.id.pro_textview);
                        if (proTextView != null) {
                            proTextView.setText("100%");
                            proTextView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3:
                    ToastUtils.showToast(MessageDetailActivity.this, getResources().getString(R.string.message_send_picture_fail));
                    break;
            }
        }

    };


    /**
     * Posted from the send and resend tasks when a file to upload is missing.
     */
    private final int MSG_FILE_MISSING = 1;
    private Handler fileMissingHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_FILE_MISSING:
                    Toast.makeText(MessageDetailActivity.this, getResources().getString(R.string.filenoexists_sendfail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Gives 0 when any network is connected and -1 otherwise. createDisplayMessage stores it as
     * the initial status, so an offline send starts as failed and offers resend, while a connected
     * one starts pending.
     */
    private int getNetworkType() {
        int networkType = 0;
        if (!NetworkUtils.isAnyNetworkConnected(this)) {
            networkType = -1;
        }
        return networkType;
    }
    /**
     * With a panel open, any key first closes it and resets that panel's icon. Otherwise an
     * unrepeated Back saves the draft and finishes with the slide-out animation; other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        LogHelper.logDebug("MessageDetailActivity", "onKeyDown");
        if (facePopupWindow != null && facePopupWindow.isShowing()) {
            facePopupWindow.dismiss();
            faceToggleButton.setImageResource(R.drawable.sl_message_send_face_btn_bg);
        } else if (mediaPopupWindow != null && mediaPopupWindow.isShowing()) {
            mediaPopupWindow.dismiss();
            moreToggleButton.setImageResource(R.drawable.sl_message_more_btn_bg);
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                SharedPreferences.Editor editor = getSharedPreferences(chatUid + "messagedetail", MODE_PRIVATE).edit();
                editor.putString("message", EmojiUtils.spansToText(inputEditText.getText(), this));
                editor.commit();
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads extras through getIntent, so the new intent must replace the old one for
        // a different chat to load.
        setIntent(intent);
    }


    /**
     * Set by locationHandler from the peer's position. It is copied into new and incoming rows and
     * written to the store for this peer.
     */
    String distanceText;

    private TextView titleTextView;
    private boolean loadingMore = false;
    /**
     * Created on the main thread, so emoji spans built on background threads are inserted into the
     * field here.
     */
    private Handler emoticonHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_INSERT_EMOTICON:
                    SpannableString spannableString = (SpannableString) msg.obj;
                    int index = inputEditText.getSelectionStart();
                    Editable editable = inputEditText.getEditableText();
                    // A cursor of -1 or at the end appends; otherwise the span goes in at the
                    // cursor.
                    if (index < 0 || index >= editable.length()) {
                        editable.append(spannableString);
                    } else {
                        editable.insert(index, spannableString);
                    }
                    break;
                case MSG_FACE_NOTICE:
                    // At most one notice toast per 3,000 ms. Because lastFaceNoticeTime starts at
                    // construction time, a notice within 3 s of the activity being created is not
                    // shown.
                    if (System.currentTimeMillis() - lastFaceNoticeTime >= 3000) {
                        lastFaceNoticeTime = System.currentTimeMillis();
                        ToastUtils.showToast(MessageDetailActivity.this, getResources().getString(R.string.messagefacenotice));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private long lastFaceNoticeTime = System.currentTimeMillis();
    /**
     * Codes for emoticonHandler only; they may share values with other handlers' codes without
     * conflict.
     */
    private final static int MSG_INSERT_EMOTICON = 1;
    private final static int MSG_FACE_NOTICE = 2;

    final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View param1View) {
            finish();
        }
    };

    /**
     * When the peer's status is 1 and its latitude and longitude are non-zero, the distance is
     * computed from the user's stored GPS point to the peer. Both lastTime branches compute it the
     * same way. It then writes the distance to all rows for this peer, marks them read, and
     * reloads the list.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LocationPoint locationPoint = LocationDbService.getInstance(MessageDetailActivity.this).getGpsLocation();
            LocationInfo info = (LocationInfo) msg.obj;
            if (info.getStatus() == 1) {
                // GeoUtils.greatCircleDistance takes longitude before latitude for both points.
                // Without a stored own point, distanceText keeps its previous value.
                if (info.getLastTime() != 0 && info.getLat() != 0 && info.getLng() != 0) {
                    if (locationPoint != null) {
                        double distance = GeoUtils.greatCircleDistance(Double.valueOf(locationPoint.getLongitude()).doubleValue()
                                , Double.valueOf(locationPoint.getLatitude()).doubleValue(), info.getLng(), info.getLat());
                        distanceText = AppUtils.getDistanceText(MessageDetailActivity.this, info.getShowDistance(), info.getDistanceParam(), distance);
                    }
                } else if (info.getLastTime() == 0 && info.getLat() != 0 && info.getLng() != 0) {
                    if (locationPoint != null) {
                        double distance = GeoUtils.greatCircleDistance(Double.valueOf(locationPoint.getLongitude()).doubleValue()
                                , Double.valueOf(locationPoint.getLatitude()).doubleValue(), info.getLng(), info.getLat());
                        distanceText = AppUtils.getDistanceText(MessageDetailActivity.this, info.getShowDistance(), info.getDistanceParam(), distance);
                    }
                }
            }
            messageDbService.updateDistanceByUid(chatUid, distanceText);
            messageDbService.markReadByUid(chatUid);
            new LoadMessagesTask().execute();
        }
    };

    /**
     * Updates the back label with the overall unread count: 3 unread fills message_unread_back
     * with "3", and 0 shows the plain back text.
     */
    private Handler unreadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int unreadCount = MainActivity.getUnreadCount(userAccount.getCurrentUid(), MessageDetailActivity.this.getApplication());
            if (unreadCount != 0) {
                backTextView.setText(String.format(getResources().getString(R.string.message_unread_back), "" + unreadCount));
            } else {
                backTextView.setText(getResources().getString(R.string.str_common_back));
            }
        }
    };
    /**
     * Last keyboard height measured by watchKeyboardVisibility, kept between layout passes.
     */
    int lastKeyboardHeight = 0;
    /**
     * Request codes for the camera, gallery and confirm-send results handled in onActivityResult.
     */
    private final static int REQUEST_CODE_FOR_CAMERA = 0;
    private final static int REQUEST_CODE_FOR_PHOTO_ALBUN = 1;
    private final static int REQUEST_CODE_FOR_SEND_UPLOAD = 2;

}
