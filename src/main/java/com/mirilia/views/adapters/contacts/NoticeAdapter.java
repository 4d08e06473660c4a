/*
 * Binds a list of Notice rows to a list view and adds details to each row from a contact map keyed
 * by uid, which updateData supplies: age, constellation, work or school, likes or status text.
 * Each row has an add-friend button that starts a SyncContactsThread. Its reply reaches
 * AddFriendHandler on the UI thread, which updates the address book and contact database, removes
 * that sender's notices and reports a timed log entry. A long press offers deletion through
 * DeleteHandler, and tapping the row or its photo opens the sender's contact page. removeNotice is
 * the removal path that both handlers share, and neither contact details nor the add button appear
 * until updateData has supplied a map.
 */
package com.mirilia.views.adapters.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.ConstellationHelper;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.SyncContactsThread;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps its own copy of the notice list. contactMap and location are replaced together by
 * updateData, and getView reads both on every bind.
 */
public class NoticeAdapter extends BaseAdapter {
    private Activity activity;
    private List<Notice> notices;
    private SchoolDBService contactDbHelper;
    private LocationPoint location;
    private NoticeDao noticeDao;
    /**
     * Maps an int uid to its Contact. It stays null until updateData is called, and while it is
     * null getView skips age, constellation, Facebook details and the add-friend button entirely.
     */
    private HashMap<Integer, Contact> contactMap;
    private DecimalFormat decimalFormat;

    protected AddressBookDoc addressBookDoc = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ConstellationHelper constellationHelper;
    private String[] occupations;
    private String jobFormat;
    String[] emotionStates = null;
    /**
     * Set when an add-friend tap starts a sync, and used by AddFriendHandler as the start time of
     * its log entry. A single field serves every row, so it holds the time of the most recent tap.
     */
    long lastActionTime;

    /**
     * Copies the given notices into a new list, so later changes to the caller's list reach the
     * adapter only through updateData.
     */
    public NoticeAdapter(Activity activity, List<Notice> notices, LocationPoint location) {
        this.activity = activity;
        this.notices = new ArrayList<>();
        this.notices.clear();
        this.notices.addAll(notices);
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        decimalFormat = new DecimalFormat("0.00");
        this.location = location;
        // The NoticeDao is opened for the current user of the application's AddressBookDoc, so
        // that document must already exist when the adapter is built.
        noticeDao = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), this.activity);
        contactDbHelper = SchoolDBService.getInstance(activity.getApplicationContext());
        constellationHelper = new ConstellationHelper();
        occupations = this.activity.getResources().getStringArray(R.array.occupation_list);
        jobFormat = this.activity.getResources().getString(R.string.format_job);
        emotionStates = this.activity.getResources().getStringArray(R.array.emotionstate_list);
    }

    /**
     * Returns the position itself as the id, so an id does not stay with its notice after
     * updateData or a deletion.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    /**
     * Builds or reuses a row, then fills it from the notice at position and, when contactMap is
     * set, from the contact whose uid matches the notice's fromUid. Listeners are created again on
     * every bind, so a recycled row never acts on the notice it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once for each inflated row and kept in the tag, and later binds
        // reuse that ViewHolder.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.friends_child_listview_public, null);
            holder = new ViewHolder();
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headpic_imgview);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_textview);
            holder.jobText = (TextView) convertView.findViewById(R.id.job_text);
            holder.jobIcon = (ImageView) convertView.findViewById(R.id.job_imageview);
            holder.othersText = (TextView) convertView.findViewById(R.id.tv_others);
            holder.likesLayout = (FlowGroupView) convertView.findViewById(R.id.friend_list_item_gv_likes);
            holder.likesLayout.setFlowMode(1);
            holder.feedIcon = (ImageView) convertView.findViewById(R.id.feed_text_imageview);
            holder.ageText = (TextView) convertView.findViewById(R.id.age_textview);
            // The age and distance views are hidden when the row is built. This method only sets
            // their text afterwards and never makes them visible.
            holder.ageText.setVisibility(View.GONE);
            holder.constellationLayout = (LinearLayout) convertView.findViewById(R.id.constellation_lay);
            holder.constellationIcon = (ImageView) convertView.findViewById(R.id.constellation_imageview);
            holder.schoolIcon = (ImageView) convertView.findViewById(R.id.school_imageview);
            holder.distanceText = (TextView) convertView.findViewById(R.id.distance_time_textview);
            holder.statusButton = (Button) convertView.findViewById(R.id.status_btn);
            holder.distanceText.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Notice notice = notices.get(position);
        imageLoader.displayImage(Contact.getHeadPicUrlPath(notices.get(position).getHeadPic()
        ), holder.headPic, ImageDisplayUtils.defaultHeadOptions);
        holder.userName.setText(notices.get(position).getName());
        // Without a map, a row shows only the photo and name, with no add button wired up.
        if (contactMap != null) {
            // fromUid must parse as an int, or parseInt throws and the whole bind fails.
            Contact contact = contactMap.get(Integer.parseInt(notices.get(position).getFromUid()));
            if (contact != null) {
                AppUtils.setAgeBackground(contact.getGender(), holder.constellationLayout, activity);
                // A birth date gives both the age and the constellation icon.
                if (contact.getBirthDate() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(contact.getBirthDate().getTime());
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from zero, so a March birth date gives 2 here and 3
                    // after the +1, which is the value the constellation lookup receives.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Only the birth year is passed, so the age comes from the year alone.
                    BirthDate birth = new BirthDate(year);
                    int Age = birth.getAge();
                    holder.ageText.setText(Age + "");
                    int icon = constellationHelper.getConstellationIcon(parent.getContext(), month, day);
                    holder.constellationIcon.setBackgroundResource((icon));
                } else {
                    // With no birth date, this clears anything a recycled row may still show from
                    // an earlier contact.
                    holder.ageText.setText("");
                    holder.constellationIcon.setBackgroundResource(0);
                }
                AppUtils.setContactStatus(activity, contact, holder.distanceText, location);
                bindFacebookInfo(holder, contact);
            } else {
                holder.ageText.setText("");
                holder.constellationIcon.setBackgroundResource(0);
                holder.jobText.setText("");
                holder.othersText.setText("");
                holder.likesLayout.removeAllViews();
                holder.likesLayout.setVisibility(View.GONE);
                holder.messageText.setText("");
            }
            // The button is made visible again on each bind, because a click hides it and the row
            // may be recycled.
            holder.schoolIcon.setVisibility(View.GONE);
            final Button button = holder.statusButton;
            button.setText(R.string.add_new_friend);
            button.setVisibility(View.VISIBLE);
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE hides the button but keeps its space, so the row layout does not
                    // shift and this row cannot be tapped twice.
                    button.setVisibility(View.INVISIBLE);
                    List<Contact> contacts = new ArrayList<Contact>();
                    Contact contact = new Contact();
                    contact.setAllowFeed(true);
                    // The uid is read from the list by position when the click happens, while the
                    // handler below receives the notice captured at bind time.
                    contact.setUid(Integer.parseInt(notices.get(position).getFromUid()));
                    contacts.add(contact);
                    // The handler is created here on the UI thread, so the messages
                    // SyncContactsThread posts to it are handled on the UI thread, where the list
                    // and the views may be changed.
                    AddFriendHandler addFriendHandler = new AddFriendHandler(notice, position);
                    SyncContactsThread syncAddressBookThread = new SyncContactsThread(addressBookDoc.getCurrentUid(), "", contacts, addressBookDoc, addFriendHandler);
                    syncAddressBookThread.start();
                    // Recorded just after start, so the handler's log measures the time from the
                    // tap to the reply.
                    lastActionTime = System.currentTimeMillis();
                }
            });
        }
        // The photo and the row both open the sender's contact page, and a long press anywhere on
        // the row offers deletion.
        holder.headPic.setOnClickListener(new HeadPicClickListener(notice, activity));
        convertView.setOnClickListener(new ItemClickListener(notice, activity));
        convertView.setOnLongClickListener(new DeleteLongClickListener(notice));
        return convertView;
    }

    /**
     * Keeps names that are non-empty after trimming but adds the untrimmed name: " Books " is kept
     * as " Books ", while "  " is dropped. The order of the like list is kept, and each name must
     * be non-null, since trim is called on it.
     */
    private ArrayList<String> getLikeNames(List<FacebookInfo.Like> likeList) {
        ArrayList<String> likes = new ArrayList<String>();
        for (int i = 0; i < likeList.size(); i++) {
            String name = likeList.get(i).getName().trim();
            if (!StringUtils.isEmpty(name)) {
                likes.add(likeList.get(i).getName());
            }
        }
        return likes;
    }

    /**
     * Returns the notice at position with no bounds check, so an index outside 0..getCount()-1
     * throws.
     */
    public Notice getNotice(int position) {
        return notices.get(position);
    }

    /**
     * Replaces the rows and the contact map together, then redraws. Passing a null map returns
     * rows to the plain photo-and-name form with no add button.
     */
    public void updateData(List<Notice> data, HashMap<Integer, Contact> contactMap, LocationPoint location) {
        notices.clear();
        notices.addAll(data);
        this.contactMap = contactMap;
        this.location = location;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView messageText;
        ImageView headPic;
        TextView userName;
        TextView jobText;
        ImageView jobIcon;
        TextView othersText;
        ImageView placeholderIcon;
        TextView ageText;
        ImageView schoolIcon;
        LinearLayout constellationLayout;
        ImageView feedIcon;
        LinearLayout placeholderLayout;
        TextView distanceText;
        Button statusButton;
        FlowGroupView likesLayout;
        ImageView constellationIcon;
    }

    /**
     * Shows a two-item dialog titled with the sender's name. Item 0 deletes, and any other choice
     * only closes the dialog.
     */
    private class DeleteLongClickListener implements View.OnLongClickListener {
        private Notice notice;

        public DeleteLongClickListener(Notice notice) {
            this.notice = notice;
        }

        @Override
        public boolean onLongClick(View view) {
            String name = notice.getName();
            String delete = activity.getResources().getString(R.string.str_common_delete);
            String cancel = activity.getResources().getString(R.string.str_common_cancel);
            new AlertDialog.Builder(activity)
                    .setTitle(name)
                    .setItems(new String[]{delete, cancel},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Deletion goes through a Handler created on the UI
                                            // thread, so removeNotice and the redraw run later
                                            // from the message queue, not inside the dialog
                                            // callback.
                                            DeleteHandler deleteHandler = new DeleteHandler(notice);
                                            deleteHandler.sendEmptyMessage(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
            // Returning true consumes the long press, so the row's normal click does not also
            // fire.
            return true;
        }
    }

    /**
     * Deletes the notice from NoticeDao and from the adapter's list, removes the sender's
     * recommend entry, then removes every other notice of the same type from the same sender. It
     * does not redraw, so callers call notifyDataSetChanged afterwards.
     */
    public void removeNotice(Notice notice) {
        noticeDao.deleteById(Long.valueOf(notice.getId()));
        if (notices != null) {
            notices.remove(notice);
        }
        RecommendDbService recommendDbService = RecommendDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
        recommendDbService.deleteByUserId(notice.getFromUserId());
        // The empty-list check runs right after the given notice is removed, so the activity
        // finishes with a slide-out animation even though the sweep below still runs.
        if (notices != null && notices.size() == 0) {
            activity.finish();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Matches are collected first and removed after the loop, because removing inside the
        // index loop would skip the element that shifts into the current index. For example, with
        // two type-A notices from uid 7 and one from uid 9, both from 7 go and the one from 9
        // stays. Types are compared ignoring case.
        List<Notice> Items = new ArrayList<Notice>();
        for (int i = 0; i < notices.size(); i++) {
            Notice tempNotice = notices.get(i);
            //同一个用户同一类型的通知都进行删除，不论时间
            String type = tempNotice.getType();
            if (type.equalsIgnoreCase(notice.getType()) && Integer.parseInt(notice.getFromUid()) == Integer.parseInt(tempNotice.getFromUid())) {
                Items.add(tempNotice);
                noticeDao.deleteById(Long.parseLong(tempNotice.getId()));
            }
        }
        for (int i = 0; i < Items.size(); i++) {
            notices.remove(Items.get(i));
        }
    }

    /**
     * Runs on the thread that created it, which is the UI thread here. The progress dialog is
     * shown and dismissed within the same message, around removeNotice and the redraw.
     */
    private class DeleteHandler extends Handler {
        private Notice notice;
        public DeleteHandler(Notice notice) {
            this.notice = notice;
        }

        @Override
        public void handleMessage(Message msg) {
            String title = "";
            String message = activity.getResources().getString(R.string.deleting);
            AppUtils.showProgressDialog(title,
                    message, activity);
            // removeNotice does not redraw by itself, so the redraw comes right after it.
            removeNotice(notice);
            notifyDataSetChanged();
            AppUtils.dismissDialog();
            ToastUtils.showToast(activity, activity.getString(R.string.delete_feed_success));
        }
    }

    /**
     * Opens the contact page for the sender's uid, passing an empty string and the notice's head
     * picture.
     */
    private class ItemClickListener implements View.OnClickListener {
        private Notice notice;
        private Activity activity;
        public ItemClickListener(Notice notice, Activity activity) {
            this.notice = notice;
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            new ContactOpener(activity, Integer.parseInt(notice.getFromUid()), "", notice.getHeadPic()).openContactPage();
        }
    }

    /**
     * Does the same as ItemClickListener but is attached to the photo view.
     */
    private class HeadPicClickListener implements View.OnClickListener {
        private Notice notice;
        private Activity activity;
        public HeadPicClickListener(Notice notice, Activity activity) {
            this.notice = notice;
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            new ContactOpener(activity, Integer.parseInt(notice.getFromUid()), "", notice.getHeadPic()).openContactPage();
        }
    }

    /**
     * Handles the reply from SyncContactsThread. what 0 takes the failure path and what 1 carries
     * a ContactRange in obj, while any other value only dismisses the dialog without reporting the
     * log.
     */
    private class AddFriendHandler extends Handler {
        private Notice notice;
        private ContactDbService contactDao;
        private int position;

        public AddFriendHandler(Notice notice, int position) {
            this.notice = notice;
            this.position = position;
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            // The log entry runs from lastActionTime to now. A tap at 1000 ms and a reply at 1750
            // ms give stm 1000, etm 1750 and ttm 750.
            LogObj.LogDetail logDetail = new LogObj.LogDetail();
            logDetail.setUid(addressBookDoc.getCurrentUid());
            logDetail.setActid(53);
            long timeStamp = System.currentTimeMillis();
            logDetail.setStm(lastActionTime);
            logDetail.setEtm(timeStamp);
            logDetail.setTtm(timeStamp - lastActionTime);

            switch (msg.what) {
                case 0:
                    // On this path the sender is looked up in the address book. If found, the
                    // contact is deleted from the contact database by its friend id and the notice
                    // is removed, with a feed sync for a sure friend. The toast and the status 0
                    // log follow whether or not the contact was found.
                    Contact contact = addressBookDoc.getContactByUid(Long.parseLong(notice.getFromUid()));
                    if (contact != null) {
                        contactDao = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
                        contactDao.deleteContact(Integer.valueOf((int) contact.getFriendId()));
                        removeNotice(notice);
                        // For a sure friend, cached stranger feeds for that uid are deleted and a
                        // new feed sync is started.
                        if (contact.isSureFriend()) {
                            StrangerFeedDBService strangerFeedDBService = StrangerFeedDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
                            strangerFeedDBService.deleteFeedsByUid(contact.getUid());
                            LogHelper.logDebug("AddStrangeFeedInfObj", "isSureFriend");
                            FeedSyncStarter feedSyncStarter = new FeedSyncStarter(activity, addressBookDoc.getCurrentUid());
                            feedSyncStarter.startFeedSync();
                        }
                        notifyDataSetChanged();
                    }
                    ToastUtils.showToast(activity, activity.getString(R.string.add_friend_fail));
                    logDetail.setStatus(0);
                    LogReporter.report(activity, logDetail);
                    break;
                case 1:
                    // msg.obj must be a ContactRange here. Only the first contact in its list is
                    // added, so an empty but non-null list makes get(0) throw.
                    ContactRange data = (ContactRange) msg.obj;
                    contactDao = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
                    List<Contact> contacts = data.getContacts();
                    if (contacts != null) {
                        Contact newContact = addressBookDoc.addContact(contacts.get(0), true, true);
                        if (newContact != null) {
                            // Saves a new database row when no normal contact with that uid exists
                            // and updates the row otherwise, so repeated adds do not create a
                            // second row.
                            if (!contactDao.hasNormalContact(Integer.valueOf(newContact.getUid()))) {
                                DBContact bc = new DBContact(newContact.getUid(), newContact);
                                contactDao.saveContact(bc);
                            } else {
                                DBContact bc = new DBContact(newContact.getUid(), newContact);
                                contactDao.updateContact(bc);
                            }
                            // The notice and same-type notices from this sender are removed before
                            // the redraw below.
                            removeNotice(notice);
                            if (newContact.isSureFriend()) {
                                StrangerFeedDBService strangerFeedDBService = StrangerFeedDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
                                strangerFeedDBService.deleteFeedsByUid(newContact.getUid());
                                LogHelper.logDebug("AddStrangeFeedInfObj", "isSureFriend");
                                FeedSyncStarter feedSyncStarter = new FeedSyncStarter(activity, addressBookDoc.getCurrentUid());
                                feedSyncStarter.startFeedSync();
                            }
                            notifyDataSetChanged();
                        }
                    }
                    logDetail.setStatus(1);
                    LogReporter.report(activity, logDetail);
                    break;
            }
            // Dismisses any progress dialog AppUtils is showing, whatever the reply type.
            AppUtils.dismissDialog();
        }
    }

    /**
     * Fills the job line from work first, then school, and otherwise shows a freelancer label. The
     * tag area then shows up to five likes, or, with no likes, the contact's description or an
     * affection label. The job and other text are cleared first, so a recycled row keeps neither
     * from its last contact.
     */
    private void bindFacebookInfo(ViewHolder holder, final Contact contact) {
        FacebookInfo fbInfo = contact.getFacebookInfo();
        holder.jobText.setText("");
        holder.othersText.setText("");
        // Without Facebook info, and with Facebook info that has neither employer nor school name,
        // the row shows the freelancer label with the occupation icon.
        if (fbInfo != null) {
            FacebookInfo.Work work = fbInfo.getWork();
            FacebookInfo.School school = fbInfo.getSchool();
            if (work != null && !StringUtils.isEmpty(work.getEmployerName())) {
                Drawable icon = activity.getResources().getDrawable(R.drawable.nearby_occupation);
                holder.jobIcon.setImageDrawable(icon);
                holder.jobText.setVisibility(View.VISIBLE);
                String employer = work.getEmployerName();
                // An employer equal, ignoring case, to the facebook_sync_item_none text is shown
                // as the shorter facebook_sync_item_none_simple text. Otherwise the position is
                // appended, so employer E and position P give "E , P".
                if (!StringUtils.isEmpty(employer) && employer.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
                    employer = activity.getResources().getString(R.string.facebook_sync_item_none_simple);
                    holder.jobText.setText(employer);
                    holder.othersText.setText("");
                } else {
                    holder.jobText.setText(employer);
                    if (!StringUtils.isEmpty(work.getPositionName())) {
                        holder.jobText.setText(employer + " , " + work.getPositionName());
                    }
                }
            } else if (school != null && !StringUtils.isEmpty(school.getName())) {
                Drawable icon = activity.getResources().getDrawable(R.drawable.nearby_school);
                holder.jobIcon.setImageDrawable(icon);
                holder.jobText.setVisibility(View.VISIBLE);
                String name = school.getName();
                // Schools follow the same rule, with the year appended, so name N and year Y give
                // "N , Y".
                if (!StringUtils.isEmpty(name) && name.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
                    name = activity.getResources().getString(R.string.facebook_sync_item_none_simple);
                    holder.jobText.setText(name);
                    holder.othersText.setText("");
                } else {
                    holder.jobText.setText(name);
                    if (!StringUtils.isEmpty(school.getYear())) {
                        holder.jobText.setText(name + " , " + school.getYear());
                    }
                }
            } else {
                Drawable icon = activity.getResources().getDrawable(R.drawable.nearby_occupation);
                holder.jobIcon.setImageDrawable(icon);
                holder.jobText.setVisibility(View.VISIBLE);
                holder.jobText.setText(activity.getString(R.string.freelancer));
            }
        } else {
            Drawable icon = activity.getResources().getDrawable(R.drawable.nearby_occupation);
            holder.jobIcon.setImageDrawable(icon);
            holder.jobText.setVisibility(View.VISIBLE);
            holder.jobText.setText(activity.getString(R.string.freelancer));
        }

        // Tags from the previous bind are removed before any are added, whichever branch follows.
        holder.likesLayout.removeAllViews();

        // A non-empty like list replaces the message text with like tags.
        if (fbInfo != null && fbInfo.getLikeList() != null && fbInfo.getLikeList().size() > 0) {
            holder.messageText.setVisibility(View.GONE);
            holder.feedIcon.setVisibility(View.VISIBLE);
            holder.feedIcon.setImageResource(R.drawable.person_likes_small);

            holder.likesLayout.setVisibility(View.VISIBLE);
            ArrayList<String> likes = getLikeNames(fbInfo.getLikeList());
            // At most five tags are added: seven likes give five tags, and three give three.
            int maxLikeLists = likes.size() > 5 ?  5 : likes.size();
            for (int k = 0; k < maxLikeLists; k++) {
                LogHelper.logInfo("SelfContact", "getLikeList item:" + k + "项 " + likes.get(k));
                addLikeTag(activity, likes.get(k), holder.likesLayout);
            }
        } else {
            holder.likesLayout.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.feedIcon.setVisibility(View.VISIBLE);

            // With no description, the affection state picks a label from emotionStates.
            if (StringUtils.isEmpty(contact.getDescription())) {
                int affection = contact.getAffectionState();
                // Values of 0 or below are treated as 1.
                affection = affection > 0 ? affection : 1;
                for (int i = 0; i < emotionStates.length; i++) {
                    // Each entry is read as label,code. The second field is compared with the
                    // affection as text and the first is shown when they match. An entry with no
                    // comma makes states[1] throw.
                    String[] states = emotionStates[i].split(",");
                    String state = states[1];
                    if (state.equals("" + affection)) {
                        holder.messageText.setText(emotionStates[i].split(",")[0]);
                        holder.feedIcon.setImageResource(R.drawable.person_affection_small);
                        break;
                    }
                }
            } else {
                String status = contact.getDescription();
                holder.messageText.setText(status);
                holder.feedIcon.setImageResource(R.drawable.person_status_small);
            }
        }
    }

    /**
     * Adds one single-line tag that ends with an ellipsis when too long. setMargins takes raw
     * pixels, so the gaps are 5 px above and below and 15 px on the right, while setTextSize(12)
     * is in sp.
     */
    private void addLikeTag(Activity activity, String tag, FlowGroupView container) {
        TextView likeTextView = new TextView(activity);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 15, 5);
        likeTextView.setLayoutParams(layoutParams);
        // 设置标签的背景
        likeTextView.setBackgroundResource(R.drawable.sl_shape_textback);
        likeTextView
                .setTextColor(activity.getResources().getColor(
                        R.color.nearby_text_color));
        likeTextView.setText(tag);
        likeTextView.setTextSize(12);
        likeTextView.setGravity(Gravity.CENTER);
        likeTextView.setSingleLine(true);
        likeTextView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(likeTextView);
        container.requestLayout();
    }
}
