/*
 * Shows the signed-in user's message inbox: summary rows for notice groups, visitors, friend
 * requests and chats with non-contacts, then the individual points, pay-later and chat rows,
 * newest first. onResume, reloadAddressBook and the observer callbacks start a LoadMessagesTask,
 * guarded by the loading flag. The task builds a fresh list from the per-user databases off the
 * main thread, and onPostExecute swaps that list in and has adapterHandler rebind or update the
 * adapter. The same step may start background requests for online status and recent visitors,
 * whose handlers store the results. Row taps dispatch on message type, and pay-later rows run a
 * chain of handlers (accountInfoHandler, paylaterHandler, preAuthHandler) that picks the next
 * screen.
 */
package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.account.CardManager;
import com.mirilia.holder.IdNameFlag;
import com.mirilia.holder.IdNameSlot;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.ContactSync;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.contacts.School;
import com.mirilia.model.mall.IpointsNoteBean;
import com.mirilia.model.mall.NoteBean;
import com.mirilia.model.message.PsMessage;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.provider.VisitDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.notification.MessageNotifier;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.contacts.ContactSelectCallback;
import com.mirilia.views.activity.contacts.FollowingActivity;
import com.mirilia.views.activity.contacts.FriendOperationGuideActivity;
import com.mirilia.views.activity.contacts.FriendsRequisitionActivity;
import com.mirilia.views.activity.contacts.VisitorListActivity;
import com.mirilia.views.activity.feed.NoticeListActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.message.NoFlowerMsgNoticeActivity;
import com.mirilia.views.activity.message.OrderMessageNoticeActivity;
import com.mirilia.views.activity.message.SendMsgContactActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.PaylaterLowActivity;
import com.mirilia.views.activity.paylater.PaylaterServiceAddActivity;
import com.mirilia.views.activity.shop.CouponEventNoticeActivity;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.adapters.emoticons.MessageAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.LinearLayoutChildNoEvent;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.message.util.MessageObserverUtil;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckStatusThread;
import com.mirilia.webservice.task.GetByNamesThread;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task2.LoginTask;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Acts as the click target for its own views and list rows, as a receiver of incoming-message
 * events, and as a listener on the address book. The observer and listener registrations made in
 * onCreateView and reloadAddressBook are undone in onDestroy.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        MessageObserverUtil.MessageObserver, ContactSelectCallback, AddressBookDoc.DocListener {

    /**
     * Asks adapterHandler to build a new adapter over the current list. onPostExecute sends it
     * only when no adapter exists yet, because initListView normally creates one.
     */
    public static final int MSG_INIT_LIST = 100;
    /**
     * Used by two handlers. On refreshHandler it starts a new background load; on adapterHandler
     * it pushes the current list, unread counts and online map into the existing adapter.
     */
    public static final int MSG_REFRESH_LIST = 200;

    /**
     * Rows the adapter shows, ordered newest first. onPostExecute replaces the whole list with the
     * task's own list on the main thread, and a long-press delete removes a single row from it.
     */
    public List<PsMessage> messages = new ArrayList<PsMessage>();
    /**
     * Working list that buildMessageList clears and refills on each load with the points rows
     * (type 400), the pay-later rows (300/900) and the chat rows. It is then sorted and appended
     * after the summary rows.
     */
    public ArrayList<PsMessage> specialMessages = new ArrayList<PsMessage>();

    private MessageAdapter messageAdapter;
    private static final String TAG = "MessageFragment";

    /**
     * Row index of the last tap, compared against the size of onItemClick's local copy of the rows
     * before any row is read.
     */
    private long selectedPosition;

    /**
     * Unread count per uid. It is passed to getConversations and to the adapter, and read back per
     * uid by scrollToFirstUnread and by the stranger tally in buildMessageList.
     */
    private ConcurrentHashMap<Integer, Integer> unreadCounts = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Uids passed to getConversations together with the unread map, and shared with the adapter
     * when it is built.
     */
    private List<Integer> mutedUids = new ArrayList<Integer>();

    /**
     * Address book of the current account. It is null until AppApplication supplies one, and every
     * per-user database below is opened only when it is present.
     */
    private AddressBookDoc addressBook = null;

    private MessageObserverUtil messageNotifier = null;

    private MessageDbService messageDb;

    private ContactDbService contactDb;

    private NoticeDao noticeDao;

    private VisitDBService visitorDb;

    private ServicePushTimesTampDBService servicePushDb;

    private Activity hostActivity;

    private ListView messageListView;

    private EmptyScrollListener scrollListener;

    private TextView backTextView;

    private TextView newMessageTextView;

    protected LinearLayoutChildNoEvent headerItemOne;
    protected TextView headerTextOne;
    protected LinearLayout headerLayoutTwo;
    protected LinearLayoutChildNoEvent headerItemTwo;
    protected TextView headerTextThree;
    protected LinearLayoutChildNoEvent headerItemThree;
    protected TextView headerTextFour;
    protected LinearLayout headerLayoutFive;
    protected LinearLayoutChildNoEvent headerItemFour;
    protected TextView headerTextSix;
    protected LinearLayout headerLayoutSeven;

    private GetByNamesThread contactListTask;

    private CheckStatusThread visitorListTask;

    /**
     * Online state keyed by uid, delivered by onlineHandler. It stays null until the first reply,
     * so the adapter receives null before that.
     */
    private HashMap<Integer, Integer> onlineMap;

    /**
     * Millisecond time of the latest onResume. logPageLeave uses it as the start of the visit it
     * reports.
     */
    public long lastResumeTime;

    private int startTime = (int) (System.currentTimeMillis() / 1000);

    protected static final int STATE_DEFAULT = 0;

    /**
     * Row index saved by the long-press handler so the delete dialog's callback can fetch that
     * same row from the adapter afterwards.
     */
    private int longClickPosition;

    private TextView guideATextView;

    private TextView guideBTextView;

    private ImageView myFlowerImage;

    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hostActivity was already set in onAttach, which runs before onCreateView, so it can be
        // used for the database lookups below.
        View fragment = inflater.inflate(R.layout.fragment_message, null);

        addressBook = AppApplication.getInstance(hostActivity).getAddressBookDoc();
        // With no address book the per-user services stay null. The views are still built, but
        // onResume then skips starting a load.
        if (addressBook != null) {
            userId = addressBook.getCurrentUid();
            // Every database service is opened for the current uid, so switching accounts requires
            // reloadAddressBook to open them again.
            messageDb = MessageDbService.getInstance(addressBook.getCurrentUid(), hostActivity);
            contactDb = ContactDbService.getInstance(userId, hostActivity);
            messageNotifier = MessageObserverUtil.getInstance();
            // Registers for incoming messages. onMessage then queues a refresh through
            // refreshHandler, and onDestroy removes the registration.
            messageNotifier.registerRecvObserver(this);

            addressBook.addListener(this);

            noticeDao =  NoticeDao.getInstance(userId,hostActivity);
            visitorDb = VisitDBService.getInstance(userId, hostActivity);
            servicePushDb = ServicePushTimesTampDBService.getInstance(userId, hostActivity);
            emptyInfo = hostActivity.getResources().getString(R.string.info_empty);
        }

        initHeaderViews(fragment);
        initListView(fragment);

        guideATextView = (TextView) fragment.findViewById(R.id.guide_a_textview);
        guideBTextView = (TextView) fragment.findViewById(R.id.guide_b_textview);
        myFlowerImage = (ImageView)fragment.findViewById(R.id.img_myflower);
        myFlowerImage.setOnClickListener(this);
        emptyLayout = (LinearLayout)fragment.findViewById(R.id.empty_layout);

        guideATextView.setText(R.string.msg_empty_hint1);
        guideBTextView.setText("");

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears pending message notifications because the inbox is now on screen.
        MessageNotifier.cancelMessageNotifications(hostActivity);

        // Recorded before the load starts, so that logPageLeave later measures the whole time the
        // page was visible.
        lastResumeTime = System.currentTimeMillis();

        if (addressBook != null) {
            addressBook.startServices();
            loadMessages();
        }
    }

    /**
     * Starts a load unless one is already running. A request that arrives while loading is true is
     * dropped, not queued. The flag is cleared only at the end of onPostExecute.
     */
    public void loadMessages() {

        if (!loading) {
            loading = true;
            new LoadMessagesTask().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // shouldLogExit is public and false by default, so the leave event is reported only after
        // a caller has switched it on.
        if (shouldLogExit) {
            logPageLeave();
        }
    }

    /**
     * Moves the list to the first row that still has unread items, or to the top if none has. It
     * does nothing if the list or adapter is missing, the adapter is empty, or the fragment is not
     * marked visible to the user.
     */
    public void scrollToFirstUnread() {
        if (messageListView != null) {
            if (messageListView.getAdapter() != null) {
                if (messageListView.getAdapter().getCount() > 0) {
                    if (getUserVisibleHint()) {
                        for (int i = 0; i < messages.size(); i++) {
                            int unreadCount;
                            // Chat rows (type 0) take their count from the uid-keyed unreadCounts
                            // map, with a missing entry counting as 0. Every other row type uses
                            // the count stored on the row itself.
                            switch(messages.get(i).getMsgType()) {
                                case 0:
                                    unreadCount = (unreadCounts != null && unreadCounts.get(messages.get(i).getUid()) != null) ?
                                            unreadCounts.get(messages.get(i).getUid()) : 0;
                                    break;
                                default:
                                    unreadCount = messages.get(i).getUnRead();
                                    break;
                            }
                            if (unreadCount > 0) {
                                messageListView.setSelection(i);
                                return;
                            }
                        }
                        messageListView.setSelection(0);
                    }

                }
            }
        }
    }

    /**
     * Reports one page-stay event with action id 55. It covers the time from lastResumeTime to
     * now. Example: resumed at 10,000 ms and left at 25,000 ms gives a stay of 15,000 ms.
     */
    public void logPageLeave() {
        long time = System.currentTimeMillis();
        LogObj.LogDetail log = new LogObj.LogDetail();
        log.setActid(55);
        log.setUid(userId);
        log.setStm(lastResumeTime);
        log.setEtm(time);
        log.setTtm(time - lastResumeTime);
        log.setStatus(1);

        // The report needs a Context, so nothing is sent once the fragment is detached from its
        // activity.
        if (hostActivity != null) {
            LogReporter.report(hostActivity, log);
        }
    }

    private void initHeaderViews(View fragment) {
        // A single listener serves both header views. Only the new-message view has a case in it,
        // so the back view stays hidden and its clicks do nothing.
        NewMessageClickListener listener = new NewMessageClickListener();

        backTextView = (TextView)fragment.findViewById(R.id.back_textview);
        backTextView.setVisibility(View.GONE);
        backTextView.setOnClickListener(listener);
        newMessageTextView = (TextView)fragment.findViewById(R.id.new_message_textview);
        newMessageTextView.setOnClickListener(listener);
    }


    @Override
    public void onClick(View view) {
        // Only the flower image is handled here; it opens FollowingActivity for the current uid
        // with the toMessage flag set.
        switch (view.getId()) {
            case R.id.img_myflower:
                Intent myFlowerIntent = new Intent(hostActivity, FollowingActivity.class);
                myFlowerIntent.putExtra("uid", userId);
                myFlowerIntent.putExtra("toMessage", true);
                hostActivity.startActivity(myFlowerIntent);
                hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
            default:
                break;
        }
    }

    /**
     * Initialize the list view
     */
    private void initListView(View fragment) {

        messageListView = (ListView)fragment.findViewById(R.id.ListViewBody);
        // The adapter starts out over the initial empty list. Each completed load later hands it a
        // new list through update.
        messageAdapter = new MessageAdapter(hostActivity, messages, unreadCounts, mutedUids);


        messageListView.setAdapter(messageAdapter);

        messageListView.setOnItemClickListener(this);
        // A long press offers a delete dialog for chat, points and pay-later rows. Summary rows of
        // types 1 to 6 return false, so no dialog opens and the normal click handling is left in
        // place.
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the row by the adapter id cast to int, which serves as the index into
                // messages.
                PsMessage psMessage = messages.get((int)id);
                // notice entries cannot be deleted
                switch (psMessage.getMsgType()){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return false;
                }
                longClickPosition = (int)id;
                String deleteContact = hostActivity.getResources().getString(R.string.deletemessage);
                String cancel = hostActivity.getResources().getString(R.string.str_common_cancel);
                final String[] items = {
                        deleteContact, cancel
                };
                AlertDialog dialog = new AlertDialog.Builder(hostActivity).setAdapter(new ActionListAdapter(items, hostActivity),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        PsMessage message = (PsMessage)messageListView.getAdapter().getItem(longClickPosition);

                                        // Rows of type 300, 400 and 900 are removed by notice id.
                                        // Every other deletable type removes the stored messages
                                        // for that uid.
                                        if(message.getMsgType() != 300 && message.getMsgType() != 400 && message.getMsgType() != 900){
                                            // Deletes the stored rows first, so the next
                                            // background load does not bring the removed row back.
                                            messageDb.deleteByUid(Long.valueOf(message.getUid()));
                                        }else{
                                            noticeDao.deleteById(Long.valueOf(message.getId()));
                                        }

                                        // Only this row leaves the in-memory list; the adapter
                                        // sees the change after MSG_REFRESH_LIST reaches
                                        // adapterHandler.
                                        messages.remove(message);
                                        Message msg = adapterHandler.obtainMessage();
                                        msg.what = MSG_REFRESH_LIST;
                                        adapterHandler.sendMessage(msg);
                                        break;
                                }
                                // The dialog is dismissed for any choice, including cancel (item
                                // 1), which skips the delete case.
                                dialog.dismiss();
                            }
                        }).show();
                // The list of the dialog exists only after show(), so its selector is set at this
                // point.
                ListView listView = dialog.getListView();
                if (listView != null) {
                    listView.setSelector(R.drawable.sl_list_selector_bg_even);
                }
                return true;

            }
        });

        // Created here but attached to the list only when adapterHandler builds a new adapter
        // under MSG_INIT_LIST. Both of its callbacks have empty bodies.
        scrollListener = new EmptyScrollListener();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the rows the list shows: a load that runs meanwhile fills a new list of its own
        List<PsMessage> messages = new ArrayList<PsMessage>();
        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
            messages.add((PsMessage) parent.getAdapter().getItem(i));
        }
        if (messages != null) {
            if (messages.size() != 0) {

                selectedPosition = position;

                // A tap whose position is outside the copied rows is ignored.
                if (selectedPosition >= 0 && selectedPosition < messages.size()) {
                    switch (messages.get((int)selectedPosition).getMsgType()) {
                        case 0:
                            Intent intent = new Intent(hostActivity, MessageDetailActivity.class);

                            // The uid travels as a String, while name and head picture are passed
                            // as they are stored on the row.
                            intent.putExtra("uid", String.valueOf(messages.get((int)selectedPosition).getUid()));
                            intent.putExtra("name", messages.get((int)selectedPosition).getName());
                            intent.putExtra("headpic", messages.get((int)selectedPosition).getHeadPic());

                            DBContact dbContact = contactDb.getDbContactById(messages.get((int)selectedPosition).getUid());
                            // A contact whose utp is 3 opens the chat with showDistance set to
                            // false; every other chat leaves the extra unset.
                            if(dbContact != null && dbContact.getContact() != null && dbContact.getContact().getUtp() == 3){
                                intent.putExtra("showDistance", false);
                            }
                            startActivity(intent);
                            hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case 1:
                            //消息通知类型

                            Intent intent2 = new Intent(hostActivity, NoticeListActivity.class);
                            startActivity(intent2);
                            hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case 2:
                            // Visitor summary (type 2) goes to the visitor list if any visits are
                            // stored, and to a guide page with a visit title when there are none.
                            long visitorCount = visitorDb.getVisitCount();
                            if (visitorCount != 0 && visitorCount > 0) {
                                Intent intentVisitor = new Intent(hostActivity, VisitorListActivity.class);
                                startActivity(intentVisitor);
                                hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            } else {
                                Intent intentGuide = new Intent(hostActivity, FriendOperationGuideActivity.class);
                                intentGuide.putExtra("title", hostActivity.getResources().getString(R.string.friend_guide_visit_title));
                                startActivity(intentGuide);
                                hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            }
                            break;
                        case 3:
                            //交友邀请类型
                            long requestNoticeCount = noticeDao.countType0();
                            if (requestNoticeCount != 0 && requestNoticeCount > 0) {
                                Intent intentNotice = new Intent(hostActivity, FriendsRequisitionActivity.class);
                                intentNotice.putExtra("notice_type", 0);
                                startActivity(intentNotice);
                                hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            } else {
                                Intent intentGuide = new Intent(hostActivity, FriendOperationGuideActivity.class);
                                intentGuide.putExtra("title", hostActivity.getResources().getString(R.string.friend_guide_friends_request_title));
                                startActivity(intentGuide);
                                hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            }
                            break;
                        case 4:// 收到无鲜花私信
                            Intent intent5 = new Intent(hostActivity, NoFlowerMsgNoticeActivity.class);
                            startActivity(intent5);
                            hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case 5:// 订单消息
                            Intent intent6 = new Intent(hostActivity, OrderMessageNoticeActivity.class);
                            startActivity(intent6);
                            hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case 6:
                            // 优惠券类型
                            Intent intentCoupon = new Intent(hostActivity, CouponEventNoticeActivity.class);
                            startActivity(intentCoupon);
                            hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        // Pay-later rows branch on their note's status. Status 99 marks the notice
                        // read and opens the service page, and status 5 only posts an IdNameFlag
                        // event. Any other status either opens the service page directly or starts
                        // the account lookup that accountInfoHandler continues.
                        case 300:
                        case 900:
                            if(messages.get(position).getNoteBean().getStatus() == 99){
                                noticeDao.markType900ReadById(messages.get(position).getId()+"");
                                Intent intentLow = new Intent(hostActivity,PaylaterServiceAddActivity.class);
                                hostActivity.startActivity(intentLow);
                            } else if (messages.get(position).getNoteBean().getStatus() == 5){
                                EventBus.getDefault().post(new IdNameFlag(1));
                            }else{
                                if(CardManager.isPayLater()){
                                    Intent intentLow = new Intent(hostActivity,PaylaterServiceAddActivity.class);
                                    hostActivity.startActivity(intentLow);
                                }else	{
                                    // IdNameSlot(0) is posted before the config fetch. The later
                                    // steps post IdNameSlot(1) once they reach an outcome.
                                    EventBus.getDefault().post(new IdNameSlot(0));
                                    // Passes accountInfoHandler so that the fetched account JSON
                                    // continues the flow on the main thread.
                                    FetchConfigTask task = new FetchConfigTask(hostActivity, accountInfoHandler);
                                    task.start();

                                }

                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    @Override
    public void onMessage(Object payload) {
        Message msg = new Message();
        msg.what = MSG_REFRESH_LIST;
        refreshHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreateView or reloadAddressBook so that the services
        // stop calling back into this fragment.
        if (messageNotifier != null) {
            messageNotifier.unregisterRecvObserver(this);
        }
        if (addressBook != null) {
            addressBook.removeListener(this);
        }
    }

    /**
     * Forwards to onResult, whose body here is empty.
     */
    private void refreshList() {
        this.onResult();
    }

    /**
     * Guards against overlapping loads. It is read and written by loadMessages, by refreshHandler
     * and by onPostExecute, all of which run on the main thread.
     */
    boolean loading = false;

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment. That keeps the check of the loading flag and the task start together on that
     * thread.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    if (!loading) {
                        loading = true;
                        new LoadMessagesTask().execute();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDataChanged() {
        Message msg = new Message();
        msg.what = MSG_REFRESH_LIST;
        refreshHandler.sendMessage(msg);
    }

    @Override
    public void onUidUpdate(int uid) {
        Message msg = new Message();
        msg.what = MSG_REFRESH_LIST;
        refreshHandler.sendMessage(msg);
    }

    public boolean shouldLogExit = false;

    @Override
    public void onResult(Object... args) {
    }

    /**
     * Current account uid, taken from the address book. It stays 0 if none was available, and it
     * is passed to every per-user service and log event.
     */
    private int userId = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for every Context use in this class. Everything that runs after the fragment is
        // detached still refers to this activity.
        hostActivity = activity;
    }

    private class EmptyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Set when loadAll begins and read in onPostExecute to report how long the load took.
     */
    long loadStartTime = System.currentTimeMillis();
    /**
     * Millisecond time of the last successful visitor reply. It starts at 0, so the first
     * completed load always asks for visitors.
     */
    private long lastVisitRequestTime;
    /**
     * Loads the message list in the background.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, Object> {
        // the load's own list: the fragment's (which the main thread hands the adapter) takes it when the load ends
        private List<PsMessage> messages;

        @Override
        protected Object doInBackground(Void... input) {
            // Runs the whole database read on the AsyncTask worker thread; nothing here touches
            // views.
            return loadAll(input);
        }

        protected Object loadAll(Void... input) {
            loadStartTime = System.currentTimeMillis();

            // Covers the case where the load runs before a message database was opened for the
            // current uid.
            if (messageDb == null) {
                messageDb = MessageDbService.getInstance(userId, hostActivity);
            }

            // System messages are deleted before the list is read, so they never appear as rows.
            messageDb.deleteSystemMessages();
            // a new list: the one the list view shows changes only on the main thread, when the
            // adapter takes this one (MSG_INIT_LIST / MSG_REFRESH_LIST)
            messages = new ArrayList<PsMessage>();
            // load existing conversations from the database
            buildMessageList();
            return messages;
        }



        /**
         * Assembles the rows in two groups. Summary rows (types 1 to 6) are placed newest first
         * with insertMessageSorted. Then the points, pay-later and chat rows are sorted together
         * and appended after all summaries, so a summary row always comes before the individual
         * rows.
         */
        private void buildMessageList() {
            List<DBNotice> type24Notices = noticeDao.getType24_29_30Notices();
            int unreadType24Notices = noticeDao.countUnreadType24_29_30();
            Notice noticeC = null;
            // Only the first notice that getType24_29_30Notices returns supplies the time of the
            // order summary row (type 5); its unread count covers all notices of these types.
            if (type24Notices != null && type24Notices.size() > 0) {
                if (type24Notices.get(0) != null) {
                    noticeC = type24Notices.get(0).getNotice();
                }
                if (noticeC != null) {
                    long time = 0;
                    try {
                        // A change time that is not a number throws NumberFormatException, which
                        // is caught here, and the order summary row is then skipped for this load.
                        time = Long.parseLong(noticeC.getChangeTime());
                        PsMessage message = new PsMessage();

                        message.setUnRead(unreadType24Notices);
                        message.setMsgType(5);
                        message.setTimesTamp(time);
                        insertMessageSorted(time, message);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }

            // the feed notices (comments, replies, reactions, mentions): one summary row, opening NoticeListActivity
            List<DBNotice> feedNotices = noticeDao.getRecentPromptNotices();
            if (!feedNotices.isEmpty()) {
                insertSummary(1, noticeDao.countUnreadRecentNotices(), Long.parseLong(feedNotices.get(0).getNotice().getChangeTime()));
            }

            // The coupon summary (type 6) follows the same pattern, using the first type 25 notice
            // and its unread count.
            List<DBNotice> type25Notices = noticeDao.getType25Notices();
            int unreadType25Notices = noticeDao.countUnreadType25();
            Notice notice = null;
            if (type25Notices != null && type25Notices.size() > 0) {
                if (type25Notices.get(0) != null) {
                    notice = type25Notices.get(0).getNotice();
                }
                if (notice != null) {
                    long time = 0;
                    try {
                        time = Long.parseLong(notice.getChangeTime());
                        PsMessage message = new PsMessage();

                        message.setUnRead(unreadType25Notices);
                        message.setMsgType(6);
                        message.setTimesTamp(time);
                        insertMessageSorted(time, message);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }

            // the visitors and the friend requests, summed up as above (onItemClick opens rows of
            // types 2 and 3)
            List<Contact> visitors = visitorDb.getVisitContacts();
            if (!visitors.isEmpty()) {
                // The visitor summary takes the last time of the first stored visit and the unread
                // visit count.
                insertSummary(2, visitorDb.getUnreadVisitCount(), visitors.get(0).getLastTm());
            }
            List<DBNotice> requests = noticeDao.getType0Notices();
            if (!requests.isEmpty()) {
                // Unread friend requests are counted once per distinct sender, not once per
                // notice.
                insertSummary(3, noticeDao.countUnreadDistinctUidType0(), Long.parseLong(requests.get(0).getNotice().getChangeTime()));
            }

            // Cleared on every load because this field lives on the fragment and would otherwise
            // keep the rows from the previous load.
            specialMessages.clear();
            List<DBNotice> type400Notices = noticeDao.getType400Notices();
            int unreadType400Notices = noticeDao.countUnreadType400();

            if(type400Notices != null && type400Notices.size() > 0){
                for (int i = 0; i < type400Notices.size(); i++) {
                    PsMessage message = new PsMessage();
                    message.setMsgType(400);

                    // The note string of the notice is parsed as JSON into IpointsNoteBean. The
                    // row's uid comes from toUid, its id is the notice id (used when deleting),
                    // and its timestamp is the bean's time.
                    IpointsNoteBean ipBean = new Gson().fromJson(type400Notices.get(i).getNotice().getNote(), new TypeToken<IpointsNoteBean>() {}.getType());
                    message.setIpointsNoteBean(ipBean);
                    message.setUid(Integer.parseInt(type400Notices.get(i).getNotice().getToUid()));
                    message.setId(type400Notices.get(i).getNoticeId());
                    message.setTimesTamp(ipBean.getTime());
                    specialMessages.add(message);

                }
            }

            List<DBNotice> type300Notices = noticeDao.getType300And900Notices();
            int unreadType300Notices = noticeDao.countUnreadType300And900();

            if(type300Notices != null && type300Notices.size() > 0){
                for (int i = 0; i < type300Notices.size(); i++) {
                    PsMessage message = new PsMessage();
                    // The row type is taken from the stored read-state value of the notice, and
                    // the row counts as read when the send state equals 1.
                    message.setMsgType(type300Notices.get(i).getReadState());
                    message.setRead(type300Notices.get(i).getSendState() == 1);

                    NoteBean noteBean = new Gson().fromJson(type300Notices.get(i).getNotice().getNote(), new TypeToken<NoteBean>() {}.getType());
                    message.setNoteBean(noteBean);
                    message.setUid(Integer.parseInt(type300Notices.get(i).getNotice().getToUid()));
                    message.setId(type300Notices.get(i).getNoticeId());
                    // The timestamp of the parsed note orders this row among the other points,
                    // pay-later and chat rows.
                    message.setTimesTamp(noteBean.getTime());
                    specialMessages.add(message);
                }
            }

            List<PsMessage> conversations = messageDb.getConversations(unreadCounts, mutedUids);
            // Each conversation is listed on its own, including chats with users who aren't
            // contacts; the type 4 summary below is added in addition to those rows.
            specialMessages.addAll(conversations);
            // the chats with users who aren't contacts (the ones NoFlowerMsgNoticeActivity lists):
            // one summary row, which onItemClick opens as type 4
            PsMessage firstStranger = null;
            int unreadStrangers = 0;
            for (PsMessage conversation : conversations) {
                if (!contactDb.hasContact(conversation.getUid())) {
                    // Keeps the first non-contact conversation in getConversations order and sums
                    // the unread counts of all of them. Example: two such chats with 2 and 3
                    // unread give one type 4 row with 5 unread and the first chat's timestamp.
                    firstStranger = firstStranger == null ? conversation : firstStranger;
                    unreadStrangers += unreadCounts.get(conversation.getUid());
                }
            }
            if (firstStranger != null) {
                insertSummary(4, unreadStrangers, firstStranger.getTimesTamp());
            }


            // Only the individual rows are sorted here; the summary rows are already in order in
            // the task's list.
            sortMessages(specialMessages);
            messages.addAll(specialMessages);
        }


        /**
         * Builds a summary row that has only a type, an unread count and a time, then places it
         * newest first among the rows already in the task's list.
         */
        private void insertSummary(int type, int unread, long time) {
            PsMessage message = new PsMessage();
            message.setUnRead(unread);
            message.setMsgType(type);
            message.setTimesTamp(time);
            insertMessageSorted(time, message);
        }

        /**
         * 根据时间倒序插入数据
         *
         * @param time
         * @param message
         */
        private void insertMessageSorted(long time, PsMessage message) {

            // Finds the first row that is not newer and inserts in front of it, or appends if
            // every row is newer. Example: times [50, 30] and a new row at 40 give index 1 and
            // [50, 40, 30]; a new row at 10 is appended. With equal times the new row goes first.
            if (message != null) {
                int index = -1;
                // The task's list was created empty in loadAll, so the first summary row simply
                // starts it.
                if (messages == null || messages.size() == 0) {
                    messages = new ArrayList<PsMessage>();
                    messages.add(message);
                    return;
                }
                if (messages != null && messages.size() > 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (time >= messages.get(i).getTimesTamp()) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index == -1) {
                    messages.add(message);
                } else {
                    messages.add(index, message);
                }
            }
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so handing the adapter-facing field the new list here does
            // not race with the list view.
            MessageFragment.this.messages = messages;

            //put load data time
            long time = System.currentTimeMillis();
            // Reports how long the load took with action id 25, measured from loadStartTime to now
            // in milliseconds.
            LogObj.LogDetail log = new LogObj.LogDetail();
            log.setUid(userId);
            log.setActid(25);
            log.setStm(loadStartTime);
            log.setEtm(time);
            log.setTtm(time - loadStartTime);
            log.setStatus(1);

            LogReporter.report(hostActivity, log);

            // loadAll returns the task's own list, so this branch runs after every load that
            // finished doInBackground.
            if (result != null) {

                // With an adapter already in place, which initListView normally provides, only an
                // update is queued; a full rebind happens only if none exists yet.
                if (messageAdapter == null) {
                    Message temMessage = adapterHandler.obtainMessage();
                    if (temMessage != null) {
                        temMessage.what = MSG_INIT_LIST;
                        adapterHandler.sendMessage(temMessage);
                    }
                } else {
                    Message temMessage = adapterHandler.obtainMessage();
                    if (temMessage != null) {
                        temMessage.what = MSG_REFRESH_LIST;
                        adapterHandler.sendMessage(temMessage);
                    }
                }
                // 触发异步调用在线状态的线程
                long currentTime = System.currentTimeMillis();

                // Whole minutes since the last successful online-status reply. Example: 150
                // seconds gives 2 and starts a request, while 61 seconds gives 1 and only
                // refreshes the adapter.
                long duringTime = (currentTime - lastOnlineRequestTime) / 1000 / 60;
                // 查看在线状态每隔一段时间刷新一次
                if (duringTime > 1) {
                    // Collects the uid of every row, summary rows included, for one online-status
                    // request. A null row leaves a null entry in the array.
                    List<PsMessage> mMessages = messages;
                    if (!ValidationUtils.isEmpty(mMessages)) {
                        String[] uids = new String[mMessages.size()];
                        for (int i = 0; i < uids.length; i++) {
                            if (mMessages.get(i) != null) {
                                uids[i] = String.valueOf(mMessages.get((i)).getUid());
                                LogHelper.logDebug(TAG, "uids[i]  " + uids[i]);
                            }

                        }

                        // The reply arrives on onlineHandler. lastOnlineRequestTime is updated
                        // only there, so a request that fails is attempted again on the next load.
                        contactListTask = new GetByNamesThread(uids, onlineHandler);
                        contactListTask.start();

                    }

                } else {
                    Message temMessage = adapterHandler.obtainMessage();
                    if (temMessage != null) {
                        temMessage.what = MSG_REFRESH_LIST;
                        adapterHandler.sendMessage(temMessage);
                    }

                }
                // 触发异步调用访客记录的线程
                long visitDuringTime = (System.currentTimeMillis() - lastVisitRequestTime) / 1000 / 60;
                if (visitDuringTime > 5) {
                    long lastTime = -1;
                    // The start time is the stored visit time in seconds, or two hours before now
                    // when none is stored.
                    if (servicePushDb.getPushTimes() != null) {
                        if (servicePushDb.getPushTimes().getTimestamp() != null) {
                            lastTime = servicePushDb.getPushTimes().getTimestamp().getVisitCTime();
                        }
                    }
                    LogHelper.logInfo(TAG, "time:" + lastTime);
                    if (lastTime == -1) {
                        lastTime = (System.currentTimeMillis() - 2 * 60 * 60 * 1000) / 1000;
                    }
                    LogHelper.logInfo(TAG, "end time:" + lastTime);

                    // The request starts one hour (3,600 s) before that time. Example: with
                    // nothing stored and the clock at 100,000 s, lastTime becomes 92,800 and the
                    // request starts at 89,200.
                    visitorListTask = new CheckStatusThread(userId, 0, lastTime - 60 * 60, true, visitorHandler);

                    visitorListTask.start();
                } else {
                    Message temMessage = adapterHandler.obtainMessage();
                    if (temMessage != null) {
                        temMessage.what = MSG_REFRESH_LIST;
                        adapterHandler.sendMessage(temMessage);
                    }

                }

            }
            // Cleared last so that any refresh requested during the load could not start a second
            // task before this one finished.
            loading = false;
        }
    }

    /**
     * Millisecond time of the last online-status reply. It starts at 0, so the first completed
     * load always asks for online status.
     */
    private long lastOnlineRequestTime;

    /**
     * Sorts newest first by timestamp. Collections.sort is stable, so rows with equal times keep
     * their build order: points rows, then pay-later rows, then chats.
     */
    private void sortMessages(ArrayList<PsMessage> messages) {
        Collections.sort(messages, new Comparator<PsMessage>() {
            @Override
            public int compare(PsMessage conv1, PsMessage conv2) {
                return compareByTime(conv1, conv2);
            }

            public int compareByTime(PsMessage conv1, PsMessage conv2) {
                long t1 = conv1.getTimesTamp();
                long t2 = conv2.getTimesTamp();

                if (t1 < t2) {
                    return 1;
                }

                if (t1 > t2) {
                    return -1;
                }

                return 0;
            }
        });
    }

    private Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Binds a new adapter over the current list and attaches the scroll and click
                // listeners, replacing the adapter set up in initListView.
                case MSG_INIT_LIST:

                    messageAdapter = new MessageAdapter(hostActivity, messages, unreadCounts, mutedUids);
                    messageListView.setAdapter(messageAdapter);
                    messageListView.setOnScrollListener(scrollListener);
                    messageListView.setOnItemClickListener(MessageFragment.this);
                    refreshList();
                    // The empty placeholder is visible only while the list has no rows at all,
                    // summary rows included.
                    if(ValidationUtils.isEmpty(messages)){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_REFRESH_LIST:
                    // Passes the current list object. This matters because onPostExecute replaces
                    // the field, and the adapter has to follow that change.
                    messageAdapter.update(messages, unreadCounts, onlineMap);
                    refreshList();
                    if(ValidationUtils.isEmpty(messages)){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }

            super.handleMessage(msg);
        }
    };

    private Handler visitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1 carries a result; a reply with no items is not saved, yet
                // refreshList still runs.
                case 1:
                    ContactSync visitorListInfo = (ContactSync)msg.obj;
                    if (visitorListInfo != null && visitorListInfo.getItems() != null) {
                        List<Contact> contacts = visitorListInfo.getContacts();
                        if (contacts != null) {
                            for (int i = 0; i < contacts.size(); i++) {
                                // Each returned visitor is saved before the school and job fields
                                // below are set on the same Contact objects.
                                visitorDb.saveVisit(contacts.get(i));
                            }
                        }
                        /* start for dynamic school background */
                        List<Integer> schoolId = new ArrayList<>();
                        if (!ValidationUtils.isEmpty(contacts)) {
                            for (int i = 0, n =contacts.size(); i < n; i++) {
                                Contact contact = contacts.get(i);
                                if (contact.getSchool() != 0) {
                                    schoolId.add(contact.getSchool());
                                }
                            }
                            List<School> schools = SchoolDBService.getInstance(hostActivity).getSchoolsByIds(
                                    schoolId);
                            if (!ValidationUtils.isEmpty(schools)) {
                                for (int i = 0, n = schools.size(); i < n; i++) {
                                    for (int j = 0, m = contacts.size(); j < m; j++) {
                                        Contact inSchoolContact = contacts.get(j);
                                        if (inSchoolContact != null && schools.get(i).getId() == inSchoolContact.getSchool()) {
                                            inSchoolContact.setSchoolBadge(schools.get(i).getType());
                                            inSchoolContact.setSchoolName(schools.get(i).getName());
                                        }
                                    }
                                }
                            }

                            // 获取展示的职业信息与学校匹配
                            String[] occupationArray = hostActivity.getResources().getStringArray(R.array.occupation_list);
                            String graduateFormat = hostActivity.getResources().getString(R.string.format_school_graduate);
                            String studentFormat = hostActivity.getResources().getString(R.string.format_school_student);
                            String jobFormat = hostActivity.getResources().getString(R.string.format_job);
                            for (int i = 0, n =contacts.size(); i < n; i++) {
                                Contact contact = contacts.get(i);
                                // The employment code is mapped to an index into occupation_list.
                                // An index of -1 or one past the end clears the job name and
                                // leaves the school name unchanged.
                                int position = AppUtils.mapCodeToSource(contact.getEmployment());
                                if (-1 == position || position >= occupationArray.length) {
                                    contact.setJobName("");
                                } else {
                                    // Index 0 uses the occupation text as it is and the student
                                    // format for the school. Every other index wraps the
                                    // occupation in the job format and uses the graduate format.
                                    if (position == 0) {
                                        contact.setJobName(occupationArray[position]);
                                    } else {
                                        contact.setJobName(String.format(jobFormat, occupationArray[position]));
                                    }

                                    String schoolName = contact.getSchoolName();
                                    // A missing school name is replaced by the info_empty
                                    // placeholder inside the chosen format.
                                    if (StringUtils.isEmpty(schoolName)) {
                                        if (position == 0) {
                                            contact.setSchoolName(String.format(studentFormat, emptyInfo));
                                        } else {
                                            contact.setSchoolName(String.format(graduateFormat, emptyInfo));
                                        }
                                    } else {
                                        if (position == 0) {
                                            contact.setSchoolName(String.format(studentFormat, schoolName));
                                        } else {
                                            contact.setSchoolName(String.format(graduateFormat, schoolName));
                                        }
                                    }
                                }
                            }
                        }
                        /* end for dynamic school info */

                        lastVisitRequestTime = System.currentTimeMillis();
                        DBServicePushTimesTamp dbPushTimes = servicePushDb.getPushTimes();

                        /* save ctime */
                        if(dbPushTimes != null && dbPushTimes.getTimestamp() != null){
                            // A server sync time above 1000 is stored as the next visit start.
                            // Otherwise the request time in seconds is stored, for example
                            // 5,000,000 ms becomes 5,000.
                            if (visitorListInfo.getSyncTime() > 1000) {
                                dbPushTimes.getTimestamp().setVisitCTime(visitorListInfo.getSyncTime());
                                LogHelper.logInfo(TAG, "visitorListInfo.getTime()" + visitorListInfo.getSyncTime()
                                        + "; lastRequestVisitTime" + lastVisitRequestTime);
                            } else {
                                dbPushTimes.getTimestamp().setVisitCTime(lastVisitRequestTime / 1000);
                            }
                            servicePushDb.savePushTimes(dbPushTimes);
                        }
                    }

                    refreshList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String emptyInfo;

    private Handler onlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The map from the reply replaces the previous one completely and is handed
                    // straight to the adapter with the current rows.
                    onlineMap = (HashMap<Integer, Integer>)msg.obj;
                    LogHelper.logDebug(TAG, "onlineMap" + onlineMap.toString());
                    messageAdapter.update(messages, unreadCounts, onlineMap);
                    lastOnlineRequestTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Filled by accountInfoHandler from the fetched AccountInfo JSON and read by paylaterHandler
     * one second later.
     */
    public UserVeryfyInfoBean verifyInfo = new UserVeryfyInfoBean();
    private Handler accountInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    JSONObject result = (JSONObject) msg.obj;
                    // Copies the SSN state, customer id and credit card id, then delays the
                    // pay-later decision by 1,000 ms through message 100.
                    JSONObject accountInfo = result.optJSONObject("AccountInfo");
                    verifyInfo.setSsn_state(accountInfo.optInt("ssn_state"));
                    verifyInfo.setCustomerId(accountInfo.optString("CustomerId"));
                    verifyInfo.setCreditCardId(accountInfo.optString("CreditCardId"));
                    paylaterHandler.sendEmptyMessageDelayed(100, 1000);

                    break;
            }
        }
    };

    private Handler paylaterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    // A card id other than "0" branches on ssn_state. State 61 opens
                    // PaylaterLowActivity, while 62 or 6 start a LoginTask with "7" and the card
                    // id, whose result goes to preAuthHandler. Any other state posts nothing and
                    // opens nothing.
                    if (!verifyInfo.getCreditCardId().equals("0")) {
                        if (verifyInfo.getSsn_state() == 61) {
                            EventBus.getDefault().post(new IdNameSlot(1));
                            CSConstants.setGoToPaylater("4");
                            Intent intentAddCard = new Intent(hostActivity, PaylaterLowActivity.class);
                            startActivity(intentAddCard);

                        } else if (verifyInfo.getSsn_state() == 62 || verifyInfo.getSsn_state() == 6) {
                            LoginTask task = new LoginTask(hostActivity, preAuthHandler, "7",
                                    verifyInfo.getCreditCardId());
                            task.start();
                        }

                    } else {
                        // A card id of "0" picks the next screen by what is stored. Saved cards
                        // open the card list. With no cards and no pay password the add-card
                        // screen opens; with a password the password check opens first. Each of
                        // these branches sets goToPaylater to "4".
                        EventBus.getDefault().post(new IdNameSlot(1));

                        if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {

                            CSConstants.setGoToPaylater("4");
                            Intent intentCardsShow = new Intent(hostActivity, CreditCardsActivity.class);
                            intentCardsShow.putExtra("paylater", 1);
                            startActivity(intentCardsShow);

                        } else {

                            boolean hasPayPwd = CardManager.getInstance().hasPassword();
                            if (!hasPayPwd) {

                                CSConstants.setGoToPaylater("4");
                                Intent intentAddCard = new Intent(hostActivity, CreditCardAddActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                intentAddCard.putExtra("add_card_source", "1");
                                intentAddCard.putExtra("paylater", 1);
                                intentAddCard.putExtras(bundle);
                                startActivity(intentAddCard);

                            } else {

                                CSConstants.setGoToPaylater("4");
                                Intent intentAddCard = new Intent(hostActivity, PayPwdCheckActivity.class);
                                intentAddCard.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                intentAddCard.putExtra("add_card_source", "1");
                                intentAddCard.putExtra("paylater", 1);
                                startActivity(intentAddCard);

                            }
                        }
                    }

                    break;
            }
        }
    };

    private Handler preAuthHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // IdNameSlot(1) is posted for every result of the LoginTask before it is examined.
            EventBus.getDefault().post(new IdNameSlot(1));

            switch (msg.what) {
                // Result 1 opens the pay-later service page, result 0 shows a failure toast, and
                // any other value does nothing more.
                case 1:

                    Intent intentLow = new Intent(hostActivity, PaylaterServiceAddActivity.class);
                    startActivity(intentLow);

                    break;

                case 0:

                    ToastUtils.showToast(hostActivity, "Pre-authorization failed");

                    break;
            }
        }
    };

    private class NewMessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_message_textview:
                    // Opens the contact picker for a new message with num set to REGISTER_USER,
                    // select_mode 7 and from_type 2.
                    Intent intent = new Intent(hostActivity, SendMsgContactActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("num", CSConstants.REGISTER_USER);
                    bundle.putInt("select_mode", 7);
                    bundle.putInt("from_type", 2);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    hostActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 切换当前的联系人通讯录
     */
    public void reloadAddressBook() {
        // Repeats the setup from onCreateView and the start from onResume for the account the
        // application now holds, then tells the adapter. Nothing happens if there is no address
        // book.
        addressBook = AppApplication.getInstance(hostActivity).getAddressBookDoc();
        if (addressBook != null) {
            userId = addressBook.getCurrentUid();
            messageDb = MessageDbService.getInstance(addressBook.getCurrentUid(), hostActivity);
            contactDb = ContactDbService.getInstance(userId, hostActivity);
            messageNotifier = MessageObserverUtil.getInstance();
            // Registers again for incoming messages and address-book events, this time for the
            // account that was just loaded.
            messageNotifier.registerRecvObserver(this);

            addressBook.addListener(this);

            noticeDao =  NoticeDao.getInstance(userId,hostActivity);
            visitorDb = VisitDBService.getInstance(userId, hostActivity);
            servicePushDb = ServicePushTimesTampDBService.getInstance(userId, hostActivity);
            emptyInfo = hostActivity.getResources().getString(R.string.info_empty);
            if (addressBook != null) {
                addressBook.startServices();
                loadMessages();
            }
            // Called after the load was queued; the task has only been started here and its rows
            // reach the adapter later through adapterHandler.
            messageAdapter.reloadAddressBook();
        }
    }
}
