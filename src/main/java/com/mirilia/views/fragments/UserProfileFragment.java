/*
 * Shows one user's profile page: a header with avatar, blurred background, counts and up to a few
 * info rows, above a paged list of that user's feeds. The caller hands over the contact and uid
 * through setUser before the view exists; onCreateView builds the list and header from that cached
 * contact, and the first connected onResume starts a LocationAwareFetchTask whose result reaches
 * detailHandler. detailHandler stores the fresh contact and starts FriendFeedTask, whose outcome
 * goes through feedHandler to swap adapter data and footers, while scrolling to the end runs
 * LoadMoreTask with the stored cursor. When uid equals the signed-in uid the page runs in
 * own-profile mode (settings button, feed add/delete broadcasts); otherwise it offers the
 * block/report menu.
 */
package com.mirilia.views.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedBundle;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.MessageDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LocationAwareFetchTask;
import com.mirilia.views.activity.SettingActivity;
import com.mirilia.views.activity.contacts.AccountSettingsActivity;
import com.mirilia.views.activity.contacts.FollowersActivity;
import com.mirilia.views.activity.contacts.FollowingActivity;
import com.mirilia.views.activity.contacts.UserDetailActivity;
import com.mirilia.views.activity.feed.FriendsImgActivity;
import com.mirilia.views.adapters.feed.FeedAdapter;
import com.mirilia.views.adapters.feed.OneFriendFeedAdapter;
import com.mirilia.views.common.dialog.BlockDialog;
import com.mirilia.views.common.dialog.ChoiceDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.ReportMenuDialog;
import com.mirilia.views.common.list.SelfDefineListView;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.FastBlur;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.ArrayCheckTask;
import com.mirilia.webservice.task.ArrayResultTask;
import com.mirilia.webservice.task.UpdateStatusThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 个人信息
 */
public class UserProfileFragment extends BaseFragment implements
		SelfDefineListView.TouchStateListener, SelfDefineListView.ScrollStateListener {
	/**
	 * Request code for every startActivityForResult here: settings, account settings and user
	 * detail. It shares the value 101 with MSG_NO_MORE_FEED, but one goes to activity results and
	 * the other to feedHandler, so they never meet.
	 */
	public static final int REQUEST_CODE_EDIT = 101;
	/**
	 * These codes are read only by feedHandler; detailHandler switches on its own raw codes 98, 99
	 * and 104, which come from the detail fetch task.
	 */
	private static final int MSG_REFRESH_FEEDS = 97;
	private static final int MSG_LOAD_MORE_OK = 99;
	private static final int MSG_NETWORK_TIMEOUT = 100;
	private static final int MSG_NO_MORE_FEED = 101;
	private static final int MSG_LOAD_MORE_FAILED = 102;
	/**
	 * Broadcast sent after a feed is posted; FeedChangeReceiver matches it with endsWith and
	 * raises the feed counter by one.
	 */
	public static final String ACTION_ADD_NEW_FEED_SUCCESSFUL = "com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL";
	public static int pageSize = 10;
	private RelativeLayout titleLayout;
	private SelfDefineListView feedListView; // 个人分享列表
	public ImageView headImage;
	protected ImageView expressionImage;
	private ImageView genderImage, headBgImage;
	private ChoiceDialog popupWindow;
	protected RelativeLayout headerView;
	private TextView backText, editText, titleText, nameText, ageText,
			distanceText, feedNumText, followingNumText, followersNumText;
	/**
	 * The user being shown. It is replaced by the detail fetch and, in own-profile mode, re-read
	 * from the address book on every resume; many methods dereference it without a check.
	 */
	protected Contact contact;
	protected AddressBookDoc addressBook = null;
	/**
	 * Signed-in uid, read from the address book in onCreateView. Comparing it with uid picks
	 * own-profile mode everywhere in this class.
	 */
	protected int myUid = 0;
	protected int lastFeedIndex;
	/**
	 * Profile owner's uid, set only through setUser; stays 0 if setUser is not called before the
	 * view is built.
	 */
	protected int uid = 0;
	/**
	 * Set by setUser; initHeader shows and wires the back text only when this is true.
	 */
	private boolean showBack =true;
	public OneFriendFeedAdapter feedAdapter;
	private LinearLayout feedTab, followingTab, followersTab,infoBody,moreLayout;
	private PushFeedDetail userInfoResult; // 用户信息数据
	// 个人评论数据
	private List<Feed> feeds = new ArrayList<Feed>();
	/**
	 * Paging cursor, taken from the title of the last FeedBundle and passed to requestFeeds by
	 * LoadMoreTask.
	 */
	private String nextCursor;
	private Activity activity;
	private FacebookInfo facebookInfo =  null;
	private BlockDialog blockDialog;
	private ReportMenuDialog reportDialog;
	private Button showMoreButton;
	private LinearLayout footerView,loadingLayout;
	private RelativeLayout progressFooter;
	/**
	 * Registered only in own-profile mode; initHeader unregisters any earlier instance before
	 * registering again, and onDestroy unregisters it.
	 */
	private FeedChangeReceiver feedChangeReceiver=null;
	private LocationPoint locationInfo = null;
	/**
	 * Static, so every instance of this fragment shares one double-click timer through
	 * isDoubleClick.
	 */
	private static long lastClickTime;  
	/**
	 * Set when the detail fetch starts; detailHandler reports the time from here to the arrival of
	 * its message.
	 */
	private long loadStartTime = 0;
	/**
	 * Set on each resume; logPageExit measures the visit from this moment.
	 */
	public long resumeTime;
	long  initTime = System.currentTimeMillis();
	/**
	 * Default bottom offset for toasts; onCreateView overwrites it with the bottom_toast_h
	 * dimension.
	 */
	int toastOffsetY = 80;; // Toast距离底部距离
	/**
	 * Becomes true once a detail fetch has been started, so later resumes don't fetch again.
	 */
	boolean hasLoaded =false;
	/**
	 * Avatar URL seen at the previous own-profile resume; empty until then, which turns off the
	 * avatar-change check in onResume.
	 */
	String lastHeadPicUrl ="";
	/**
	 * Optional observer; refreshUserInfo and detailHandler call it only when it is non-null.
	 */
	ProfileListener listener;
	
	/**
	 * Set from outside; when true, onStop reports a page-exit event.
	 */
	public boolean shouldLogOnStop = false;
	
	/**
	 * The activity is kept in a field because onCreateView and all handlers use it, so onAttach
	 * must run before them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity =activity;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dimension replaces the default 80 used for bottom toasts.
		toastOffsetY=(int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
		addressBook =AppApplication.getInstance(activity).getAddressBookDoc();
		// The uid comparison below needs setUser to have run already; otherwise uid is still 0.
		myUid = addressBook.getCurrentUid();
		// In own-profile mode the address book's current contact takes the place of the contact
		// passed to setUser.
		if(myUid== uid){
			contact = addressBook.getCurrentContact();
			if(contact!=null){
				facebookInfo =contact.getFacebookInfo();
			}
			
		}
		View v = inflater.inflate(R.layout.accountinfo, null);
		feedListView = (SelfDefineListView) v.findViewById(R.id.friend_feed_listview);
		FeedScrollListener feedscrollListener = new FeedScrollListener();
		// The image loader pauses loading during flings but not during normal scrolls, and
		// forwards every scroll event to FeedScrollListener for paging and the title fade.
		final PauseOnScrollListener scrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true,feedscrollListener);
		feedListView.setOnScrollListener(scrollListener);
		feedListView.setTouchStateListener(this);
		titleLayout = (RelativeLayout) v.findViewById(R.id.title_lay);
		backText = (TextView) v.findViewById(R.id.back_textview);
		editText = (TextView) v.findViewById(R.id.edit_textview);
		titleText = (TextView) v.findViewById(R.id.title_textview);
		expressionImage = (ImageView) v.findViewById(R.id.showexpression_imageview);
		// initHeader needs feedListView, editText and backText already looked up, because it adds
		// the header to the list and wires those views.
		initHeader();
		// Fills the header from whatever contact is known now; the detail fetch started in
		// onResume refreshes it later.
		refreshUserInfo();
		return v;
		
	}
/**
 * 初始化头部
 */
	private void initHeader() {
		// Builds the list header, creates the empty adapter and, for the own profile, registers
		// the feed-change receiver. The header is inflated without a parent and then added to the
		// list as a header view.
		headerView =(RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.userinfo_head, null);
		headBgImage = (ImageView) this.headerView
				.findViewById(R.id.head_bg_img);
		headImage = (ImageView) this.headerView
				.findViewById(R.id.head_imageview);
		ageText = (TextView) this.headerView
				.findViewById(R.id.age_textview);
		nameText = (TextView) this.headerView
				.findViewById(R.id.name_textview);
		distanceText =(TextView)this.headerView
				.findViewById(R.id.time_distance_textview);
		// Hidden by default and made visible only for other users' profiles.
		distanceText.setVisibility(View.INVISIBLE);
		headBgImage.setOnClickListener(mainClickListener);
		// Own profile: the avatar opens account settings through mainClickListener. Other user: it
		// opens the large picture, but only if a contact was known when the header was built.
		if(uid == myUid){
			headImage.setOnClickListener(mainClickListener);
		}else{
			distanceText.setVisibility(View.VISIBLE);
			if(null!=contact){
				headImage.setOnClickListener(new HeadImageClickListener(
						contact.getBigHeadPicUrlPath()));
			}
		}
		genderImage = (ImageView) this.headerView.findViewById(R.id.gender_imageview);
		feedTab = (LinearLayout) headerView.findViewById(R.id.ll_tab_feed);
		feedTab.setOnClickListener(mainClickListener);
		feedNumText =  (TextView) headerView.findViewById(R.id.tv_feed_num);
		followingTab = (LinearLayout) headerView.findViewById(R.id.ll_tab_following);
		followingTab.setOnClickListener(mainClickListener);
		followingNumText = (TextView) headerView.findViewById(R.id.tv_follwing_num);
		followersTab =  (LinearLayout) headerView.findViewById(R.id.ll_tab_followers);
		followersTab.setOnClickListener(mainClickListener);
		followersNumText = (TextView) headerView.findViewById(R.id.tv_follwers_num);
		infoBody = (LinearLayout) headerView.findViewById(R.id.ll_user_info_body);
		moreLayout = (LinearLayout) headerView.findViewById(R.id.ll_to_more);
		moreLayout.setOnClickListener(mainClickListener);
		// Removing before adding keeps exactly one header even if initHeader runs again; the
		// header is added before setAdapter, as older ListView versions require.
		feedListView.removeHeaderView(headerView);
		feedListView.addHeaderView(headerView);
		// The adapter starts with an empty list; feedHandler later puts the real feeds in with
		// setFeeds.
		feedAdapter = new OneFriendFeedAdapter(activity, new ArrayList<Feed>(),
				feedListView,CSConstants.width, uid);
		feedListView.setAdapter(feedAdapter);
		// Must come after the adapter is created, because it installs its callback on feedAdapter.
		setupExpressionAnimation();
		if(editText!=null){
			if(this.uid==myUid){
				// Unregistering the old receiver first prevents two registrations for the same
				// fragment.
				if(this.feedChangeReceiver!=null){
					activity.unregisterReceiver(this.feedChangeReceiver);
				}
				this.feedChangeReceiver =new FeedChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.filter.delete.feed");
				filter.addAction(ACTION_ADD_NEW_FEED_SUCCESSFUL);
				activity.registerReceiver(this.feedChangeReceiver, filter);
				editText.setBackgroundResource(R.drawable.sl_bg_setting_my);
				
			}else{
				editText.setBackgroundResource(R.drawable.ic_userinfo_more_btn_done);
			}
			editText.setOnClickListener(mainClickListener);
		}
		if(backText!=null){
			if(showBack){
				backText.setOnClickListener(mainClickListener);
			backText.setVisibility(View.VISIBLE);	
			}else{
				backText.setVisibility(View.GONE);
			}
		}
	}

	/** 页头及ListView点击事件 */
	View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the back text, edit button, avatar, the three count tabs and the
			// "more" row, switching on the view id.
			switch (v.getId()) {
			case R.id.back_textview:
				activity.finish();
				activity.overridePendingTransition(R.anim.push_not_move,
						R.anim.push_right_out); 
				break;
			case R.id.edit_textview:
				// Own profile: the button opens settings for a result; for other users it opens
				// the block/report menu.
				if(uid==myUid){//跳转到设置界面
					Intent intent =new Intent(activity, SettingActivity.class);
				 	intent.putExtra("Uid", myUid);
		            activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
		            activity.overridePendingTransition(R.anim.push_left_in,
		            		R.anim.push_not_move);
				}else{
					// Offline: a confirm dialog is built with an OK button that dismisses it, and
					// the break leaves the switch, so the block menu is not shown and nothing is
					// logged.
					if(!NetworkUtils.isNetworkConnected(activity)){
						 final ConfirmDialog2 dialog;
						 String msg =getResources().
								 getString(R.string.text_exit_hint);
						 dialog= new ConfirmDialog2(activity, msg,
								 activity.getString(R.string.internet_fail),
								 true, false, new IgnoreKeyListener());

							dialog.setOkButton(getResources().getString(R.string.comfirm_btn_ok),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) { 
											dialog.dismiss();
										}
									});
							break;
					}
					  // The block dialog is created once and reused; its button text is worked out
					  // again on each tap from the app's block set.
					  if(null==blockDialog){
		            		blockDialog= new BlockDialog(activity,new ActionMenuClickListener());
	  				}
	            	if(contact!=null&&MiriliaApplication.hasBlocked(contact.getUid())){
	            		blockDialog.setBlackButtonText(activity.getString(R.string.friend_unblock));
	            	}else{
	            		blockDialog.setBlackButtonText(activity.getString(R.string.friend_block));
	            	}
	            	blockDialog.show();
	            	//点击三个点的统计
	            	long cuurentTime =System.currentTimeMillis();
	            	// Logs the tap as an event with zero duration: start and end are both the
	            	// current time.
	            	LogObj.LogDetail detail =new LogObj.LogDetail();
	            	detail.setActid(54);
	            	detail.setUid(addressBook.getCurrentUid());
	            	detail.setTuid(myUid);
	            	detail.setStm(cuurentTime);
	            	detail.setEtm(cuurentTime);
	            	detail.setTtm(0L);
	            	detail.setStatus(1);
	            	LogReporter.report(activity, detail);
				}
				break;
			case R.id.head_imageview:
				Intent intent = new Intent(activity, AccountSettingsActivity.class);
				activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_not_move);
				break;
			case R.id.ll_tab_feed:
				 // Position 0 is the header, so selection 1 jumps to the first feed row; nothing
				 // happens before any feeds are loaded.
				 if(!ValidationUtils.isEmpty(feeds)){
					 feedListView.setSelection(1);
				 }
				break;
			case R.id.ll_tab_following:
				intent = new Intent(activity, FollowingActivity.class);
				
				// Both count tabs open their screens for the profile owner's uid, not the
				// signed-in user.
				intent.putExtra("uid",uid);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
				break;
			case R.id.ll_tab_followers:
				intent = new Intent(activity, FollowersActivity.class);
				intent.putExtra("uid", uid);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
				break;
			case R.id.ll_to_more:
				intent = new Intent(activity, UserDetailActivity.class);
				// Passes the whole contact object to the detail screen, using the shared request
				// code.
				intent.putExtra("contact",contact);
				activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_not_move);
				break;
			}
		}

	};
	/**
	 * 刷新用户信息
	 */
	public synchronized void refreshUserInfo() {
		// Does nothing while contact is null. The listener is told about the contact first, then
		// the title, name, images, counts, gender and distance are filled in. In own-profile mode
		// with a non-empty address book, the following count is the number of address-book
		// contacts; otherwise it is the contact's stored following count.
		if(null!=contact){
			if(listener!=null){
				listener.onContactChanged(contact);
			}
			titleText.setText(contact.getFinalName());
			nameText.setText(contact.getFinalName());
			loadHeadImages();
			feedNumText.setText(contact.getFeedNum()+"");
			followersNumText.setText(contact.getFansNum()+"");
			if(uid == myUid && addressBook != null&&!ValidationUtils.isEmpty(addressBook.getContacts())){
				followingNumText.setText(addressBook.getContacts().size()+"");
			}else{
				followingNumText.setText(contact.getFollowingNum()+"");
			}
			setGenderImage(contact.getGender(),genderImage);
			// The age is worked out from the birth year through BirthDate; both branches leave the
			// age text hidden.
			if (contact.getBirthDate() != null) {
				Calendar date = Calendar.getInstance();
				date.setTimeInMillis(contact.getBirthDate().getTime());
				int year = date.get(Calendar.YEAR);
				BirthDate birthDate = new BirthDate(year);
				int age = birthDate.getAge();
				ageText.setText(age + "");
				ageText.setVisibility(View.GONE);
			} else {
				ageText.setText("");
				ageText.setVisibility(View.GONE);
			}
			// Contacts with utp 3 get no follow button in feed rows and no age, gender or
			// distance; every other contact goes on to the distance logic.
			if(contact.getUtp()==3){
				feedAdapter.setShowFollowButton(false);
				ageText.setVisibility(View.GONE);
				genderImage.setVisibility(View.GONE);
				distanceText.setVisibility(View.GONE);
			}else{
				genderImage.setVisibility(View.GONE);
				LocationDbService lds =LocationDbService.getInstance(activity);
				this.locationInfo = lds.getGpsLocation();
				// A distance is shown only when the contact's latitude and longitude are both
				// non-zero and a local GPS point is stored. With lastTm non-zero but coordinates
				// missing, or with no local point, the text is cleared.
				if(contact.getLastTm() !=0&&contact.getLat()!=0&&contact.getLng()!=0){
					contact.getShowTime();
					if(locationInfo != null){
						// greatCircleDistance takes longitude before latitude for both points; the
						// stored local coordinates are parsed with Double.valueOf, which throws
						// NumberFormatException on a malformed string.
						double distance = GeoUtils.greatCircleDistance(
								Double.valueOf(locationInfo.getLongitude()),
								Double.valueOf(locationInfo.getLatitude()),
								contact.getLng(), contact.getLat());
						String disString =AppUtils.getDistanceText(activity, contact.getServerDistance(), 
								contact.getDistancePamra(), distance);
						distanceText.setText(disString);
					}else{ // 本地经纬度未保存
						
						distanceText.setText("");
					}
				}else if(contact.getLastTm()!=0){
					distanceText.setText("");
				}else{
				 // Same calculation as above, reached when lastTm is 0. Example: lat 31.2, lng
				 // 121.4 and a stored local point give a computed distance; lat 0 clears the text.
				 if(contact.getLat()!=0&&contact.getLng()!=0){
					 if(locationInfo != null){
							double distance = GeoUtils.greatCircleDistance(
									Double.valueOf(locationInfo.getLongitude()),
									Double.valueOf(locationInfo.getLatitude()),
									contact.getLng(), contact.getLat());
							String disString =AppUtils.getDistanceText(activity, contact.getServerDistance(), 
									contact.getDistancePamra(), distance);
							distanceText.setText(disString);
						}else{ // 本地经纬度未保存
							
							distanceText.setText("");
						}
				 }else{
					 distanceText.setText("");
				 }
				}
				
				
			}
			
		}
	
	}
	/**
	 * 设置性别图标
	 */
	public void setGenderImage(int gender, ImageView genderImage) {
		// Value 1 picks the female badge; 0 and any other value fall back to the male badge.
		switch (gender) {
		case 0:
			genderImage.setImageResource(R.drawable.gender_bg_male);
			break;
		case 1:
			genderImage.setImageResource(R.drawable.gender_bg_female);
			break;
		default:
			genderImage.setImageResource(R.drawable.gender_bg_male);
			break;
		}
	}

	/**
	 * 获取用户详细数据任务
	 */
	private Handler detailHandler = new Handler() {
		// Every message marks feedRequested and builds a timing log from loadStartTime to now; for
		// example, a start at 1000 ms and arrival at 1800 ms give a duration of 800.
		public void handleMessage(Message msg) {
			feedRequested=true;
			Log.d("free","mark  2 ...........");
			LogObj.LogDetail logObj =new LogObj.LogDetail();
        	logObj.setUid(uid);
        	logObj.setActid(79);
        	long cuurentTime =System.currentTimeMillis();
        	logObj.setStm(loadStartTime);
        	logObj.setEtm(cuurentTime);
        	logObj.setTtm(cuurentTime-loadStartTime);
			switch (msg.what) {
			case 98:
				// Code 98 carries a PushFeedDetail; the first feed page is requested at once,
				// before the contact is replaced from the result.
				userInfoResult = (PushFeedDetail) msg.obj;
				FriendFeedTask feedTask = new FriendFeedTask();
				 feedTask.execute(new Void[0]);
				contact =userInfoResult.getContact();
				if(null!=contact){
				   facebookInfo=contact.getFacebookInfo();
				}
				// Own profile: the new contact is pushed to the address book, the global
				// CSConstants.contact and the local database. The display name is set before
				// saving, and address-book listeners are notified last.
				if (uid == myUid) {
					addressBook.setCurrentContact(contact);
					CSConstants.contact =contact;
					ContactDbService contactDb = ContactDbService.getInstance(uid, AppApplication.getInstance(activity));
					contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
					contactDb.saveSelfContact(new DBContact(0,contact));
					addressBook.notifyDataChanged();
				}
				// Header and info rows are redrawn after the contact changes.
				refreshUserInfo();
				refreshInfoItems();
				logObj.setStatus(1);
				LogReporter.report(activity, logObj);
				break;
			case 99:
				logObj.setStatus(1);
				LogReporter.report(activity, logObj);
				// Code 99 merges status, summary and detail into the earlier result; it does
				// nothing if no earlier result exists.
				PushFeedDetail moreUserInfoResult = (PushFeedDetail) msg.obj;
				if(userInfoResult !=null){
					userInfoResult.setStatus(moreUserInfoResult.getStatus());
					userInfoResult.setSummary(moreUserInfoResult.getSummary());
					userInfoResult.setDetail(moreUserInfoResult.getDetail());
				}
			
				break;
			case 104:
				// Code 104 is logged with status 2. A result code of 0 makes the listener receive
				// a count of 0, and the loading footer is taken away either way.
				logObj.setStatus(2);
				LogReporter.report(activity, logObj);
				userInfoResult = (PushFeedDetail) msg.obj;
				if(userInfoResult!=null&&userInfoResult.getResultCode() ==0){
					if(listener!=null){
						listener.onCountChanged(0);
					}
				}
				if (progressFooter != null) {
					feedListView.removeFooterView(progressFooter);
				}
				break;
			}
		}

	};
	/**
	 * Must be called before onCreateView: initHeader, the adapter, the receiver registration and
	 * the first refresh all read uid and contact.
	 */
	public void setUser(Contact contact, int uid,boolean showBack) {
		this.contact = contact;
		this.uid = uid;
		this.showBack =showBack;
	}


	/**
	 * 载入头像
	 */
	private void loadHeadImages() {
		// The same URL is loaded twice: once as a bitmap that is blurred into the header
		// background, and once into the avatar view with placeholder options chosen by gender (1
		// uses the girl defaults).
		imageLoader.loadImage(contact.getHeadPicUrlPath(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				if (bitmap != null) {
						FastBlur.applyBlur(activity, bitmap, headBgImage);
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});

		if(contact.getGender()==1){
				imageLoader.displayImage(contact.getHeadPicUrlPath(), headImage, ImageDisplayUtils.girlHeadDefaultOptions);	
		}else{
			imageLoader.displayImage(contact.getHeadPicUrlPath(), headImage, ImageDisplayUtils.defaultHeadOptions);				
		}
	}


	/**
	 * Page counter used only in feed logs: 1 is the first page, it grows by one after each
	 * successful load-more, and a failed load-more is logged as pageIndex+1.
	 */
	int pageIndex = 1;

	public void onResume() {
		super.onResume();
		resumeTime =System.currentTimeMillis();
		// Only the first connected resume starts the detail fetch. When offline, hasLoaded stays
		// false, so the next resume tries again.
		if(!hasLoaded){
			if(NetworkUtils.isNetworkConnected(activity)){
				hasLoaded = true;
				// Clears any old progress footer and shows a fresh one; showProgressFooter adds it
				// only while the list has no footer.
				feedListView.removeFooterView(progressFooter);
				showProgressFooter();
				initTime = System.currentTimeMillis();
				LocationAwareFetchTask locTask = new LocationAwareFetchTask(detailHandler, activity);
				// The fetch task takes the profile uid; its outcome arrives in detailHandler.
				Integer[] params = { uid };
				locTask.execute(params);
				loadStartTime = System.currentTimeMillis();

			}else{
				ToastUtils.showToast(activity, R.string.str_common_network_fail);
			}

		} 
		// Only the own profile ever fills lastHeadPicUrl. If the contact held now has a different
		// avatar URL than the previous resume, feeds and head images are reloaded. The contact is
		// re-read from the address book only after this check.
		if(!StringUtils.isEmpty(lastHeadPicUrl)){
			if(!contact.getHeadPicUrlPath().equals(lastHeadPicUrl)){
				new FriendFeedTask().execute(new Void[0]);
				loadHeadImages();
			}
		}
		if(uid==myUid){
			contact=addressBook.getCurrentContact();
			if(contact!=null){
				lastHeadPicUrl =contact.getHeadPicUrlPath();
				facebookInfo = contact.getFacebookInfo();
			}
			
		}
		refreshInfoItems();
		// Another screen sets isPraiseChanged and stores one feed's changed counts in
		// FeedInteraction. The flag is cleared first, and the first feed with a matching id takes
		// over its flags, count, total and last comment before the adapter is redrawn.
		if (CSConstants.isPraiseChanged && feeds!=null && feeds.size() > 0) {
			int count = feeds.size();
			CSConstants.isPraiseChanged = false;
			for (int index = 0; index < count; index++) {
				Feed _feed = feeds.get(index);
				if (_feed.getFeedId() == FeedInteraction.getInstance().getFeedId()) {
					_feed.setPosition(FeedInteraction.getInstance().getFlags());
					_feed.setFeedType(FeedInteraction.getInstance().getCount());
					_feed.setViewCount(FeedInteraction.getInstance().getTotal());
					_feed.setLastComment(FeedInteraction.getInstance().getFeedComment());
					
					if (feedAdapter != null) {

						feedAdapter.notifyDataSetChanged();

					}

					break;

				}

			}

		}
		
	
	
	}
	@Override
	public void onStop() {
		super.onStop();
		// Page-exit logging happens on stop only when a caller has turned shouldLogOnStop on.
		if(shouldLogOnStop){
			logPageExit();
		}
		
	}

	public void logPageExit() {
		// Duration runs from the last resume; for example, resumed at 10000 ms and left at 25000
		// ms gives 15000. No report is sent when the activity is null.
		long cuurentTime =System.currentTimeMillis();
		LogObj.LogDetail logObj =new LogObj.LogDetail();
		logObj.setActid(47);
    	logObj.setUid(uid);
    	logObj.setTuid(myUid);
    	logObj.setStm(resumeTime);
    	logObj.setEtm(cuurentTime);
    	logObj.setTtm(cuurentTime-resumeTime);
    	logObj.setStatus(1);
    	if(activity!=null){
    		LogReporter.report(activity, logObj);
    	}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contact != null) {
			// Evicts the background picture from the image loader's memory cache and clears the
			// header drawables, so the bitmaps are no longer held by these views.
			com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(Contact.getHeadPicOriginal(contact.getBackGround()), imageLoader.getMemoryCache());
		}
		headBgImage.setImageResource(0);
		headBgImage.setBackgroundResource(0);
		headImage.setImageResource(0);
		headImage.setBackgroundResource(0);
		System.gc();
		// The receiver exists only in own-profile mode, so only then is it unregistered.
		if(feedChangeReceiver!=null)
		{
			activity.unregisterReceiver(feedChangeReceiver);
		}
	}
	/**
	 * 隐藏标题栏，滚动到顶部
	 */
	public void hideTitleAndScrollTop() {
		// Does nothing when the title bar was never found; selection 0 brings the header back into
		// view.
		if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
			feedListView.setSelection(0);
		}
	}


	/**
	 * 刷新用户信息项
	 */
	public void refreshInfoItems() {
		// Logs one view event per call and rebuilds the info rows from scratch; removeAllViews
		// stops rows from piling up, since onResume and the detail handler both call this.
		if(contact!=null){
			long cuurentTime =System.currentTimeMillis();
			LogObj.LogDetail logObj =new LogObj.LogDetail();
	    	logObj.setActid(49);
	    	logObj.setUid(uid);
	    	logObj.setTuid(myUid);
	    	logObj.setStm(cuurentTime);
	    	logObj.setEtm(cuurentTime);
	    	logObj.setTtm(0L);
	    	logObj.setStatus(1);
	    	LogReporter.report(activity, logObj);
			infoBody.removeAllViews();
			if(uid == myUid && addressBook != null&&!ValidationUtils.isEmpty(addressBook.getContacts())){
				followingNumText.setText(addressBook.getContacts().size()+"");
			}else{
				followingNumText.setText(contact.getFollowingNum()+"");
			}
			int infoCount =0;
			// Address and interests are added whenever present; description, school and work are
			// added only while fewer than two rows are counted. Example: with address and
			// interests, nothing else is added; with address alone, a description makes the count
			// 2, and school, work and relationship are skipped.
			if(!StringUtils.isEmpty(contact.getAddress())){
				Log.i("additem", "location");
				addInfoItem(R.drawable.person_location,
						activity.getString(R.string.friendinfo_location),contact.getAddress());				
				infoCount++;
			}
			if(facebookInfo!=null&&facebookInfo.getLikeList()!=null&&facebookInfo.getLikeList().size()!=0){
				Log.i("additem", "interest");
				infoCount++;
				addInterestItem();
			}
			
			if(!StringUtils.isEmpty(contact.getDescription())&&infoCount<2){
				Log.i("additem", "about me");
				infoCount++;
				addInfoItem(R.drawable.person_status,
						activity.getString(R.string.friendinfo_about),contact.getDescription());
				
			}
			if(facebookInfo!=null&&facebookInfo.getSchool()!=null&&!StringUtils.isEmpty(facebookInfo.getSchool().getName())&&infoCount<2){
				Log.i("additem", "school");
				infoCount++;
				String schoolText =UserProfileFragment.getSchoolText(facebookInfo.getSchool(), activity);
				addInfoItem(R.drawable.person_school,
						activity.getString(R.string.friendinfo_education),schoolText);	
				
			}
			if(facebookInfo!=null&&facebookInfo.getWork()!=null&&!StringUtils.isEmpty(facebookInfo.getWork().getEmployerName())&&infoCount<2){
				Log.i("additem", "work");
				infoCount++;
				String workText =UserProfileFragment.getWorkText(facebookInfo.getWork(), activity);
				addInfoItem(R.drawable.person_occupation,
						activity.getString(R.string.friendinfo_work),workText);	
			}
			// States 0 and -1 are skipped. Each emotionstate_list entry is split on the comma into
			// a label and a code, and the first entry whose code matches is shown; this row
			// doesn't raise infoCount.
			if(contact.getAffectionState()!=0&&contact.getAffectionState()!=-1&&infoCount<2){
				Log.i("additem", "relationship");
				String[] emotions =activity.getResources().getStringArray(R.array.emotionstate_list);
				for(int i = 0,len =emotions.length;i<len;i++){
					if(emotions[i].split(",")[1].equals(contact.getAffectionState()+"")){
						addInfoItem(R.drawable.person_relationship,
								activity.getString(R.string.friendinfo_relationship),emotions[i].split(",")[0]);	
						break;
					}
				}
			}
		}
	}
	/**
	 * Inflates one icon/title/text row and appends it to infoBody.
	 */
	private void addInfoItem(int iconId, String title,String info){
		LayoutInflater inflater =activity.getLayoutInflater();
		View item =inflater.inflate(R.layout.userinfo_normal_item	, null);
		ImageView iconImg = (ImageView) item.findViewById(R.id.img_noraml_icon);
		TextView titleTxt = (TextView) item.findViewById(R.id.tv_normal_title);
		TextView infoTxt = (TextView) item.findViewById(R.id.tv_normal_info);
		iconImg.setImageResource(iconId);
		titleTxt.setText(title);
		infoTxt.setText(info);
		infoBody.addView(item);
		
	}
	/**
	 * Interest tags start limited to two lines; the "more" click raises the limit to 20, rebuilds
	 * the tags from the current like list and logs the expansion.
	 */
	private void addInterestItem(){
		LayoutInflater inflater =activity.getLayoutInflater();
		View item =inflater.inflate(R.layout.userinfo_interest_item	, null);
		final FlowGroupView flowGroup =(FlowGroupView) item.findViewById(R.id.interest_flowgroupview);
		flowGroup.removeAllViews();
		flowGroup.setMaxLines(2);
		List<FacebookInfo.Like> likeList = facebookInfo.getLikeList();
		for(int i=0,len=likeList.size();i<len;i++){
			FlowGroupView.addTag(activity, likeList.get(i).getName(),flowGroup);
		}
		flowGroup.setOnMoreClickListener(new View.OnClickListener() { // 兴趣爱好文字上点击的事件
					@Override
					public void onClick(View v) {
						flowGroup.setMaxLines(20);
						flowGroup.removeAllViews();
						List<FacebookInfo.Like> likeList = facebookInfo.getLikeList();
						for (int i = 0, len = likeList.size(); i < len; i++) {
							FlowGroupView.addTag(activity, likeList.get(i).getName(), flowGroup);
						}
						
						long cuurentTime =System.currentTimeMillis();
						LogObj.LogDetail logObj =new LogObj.LogDetail();
				    	logObj.setActid(50);
				    	logObj.setUid(uid);
				    	logObj.setTuid(myUid);
				    	logObj.setStm(cuurentTime);
				    	logObj.setEtm(cuurentTime);
				    	logObj.setTtm(0L);
				    	logObj.setStatus(1);
				    	LogReporter.report(activity, logObj);
					}
				});
		infoBody.addView(item);
		
	}
	/**
	 * With feeds already loaded, only a MSG_REFRESH_FEEDS message is posted to redraw them.
	 * Otherwise the loading footer is shown and the first page is fetched.
	 */
	public void refreshFeeds(boolean pullHeader) {
		feedListView.removeFooterView(progressFooter);
		if(!ValidationUtils.isEmpty(feeds)){
			Message msg = new Message();
			msg.what = MSG_REFRESH_FEEDS;
			Log.i("handler", "onFriendFeedTab");
			feedHandler.sendMessage(msg);
			
		}else{
			showProgressFooter();
			FriendFeedTask feedTask = new FriendFeedTask();
			feedTask.execute(new Void[0]);
		}
	}

	/**
	 * Starts a first-page fetch without touching the footers.
	 */
	public void fetchFeedsAsync() {
		FriendFeedTask feedTask = new FriendFeedTask();
		feedTask.execute(new Void[0]);
	}
	/**
	 * 分页请求数据
	 */

	public FeedBundle requestFeeds( String since, boolean loadmore) {
		// Runs on a background thread because it makes a network call. The cursor is empty for the
		// first page and equal to since when loadmore is true; for example, loadmore false with
		// since "abc" gives "", while loadmore true with since "" also gives "".
		String cursor = "";
		if (StringUtils.isEmpty(since) || !loadmore) {
			cursor = "";
		}
		if (loadmore) {
			cursor = since;
		}
		String loc = AppUtils.buildLocationString(LocationDbService
				.getInstance(activity).getGpsLocation());
		FeedBundle bundle = new FeedBundle();
		// Without an address book or contact, the new FeedBundle is returned untouched.
		if (addressBook != null && contact != null) {
			// Pages are requested 20 at a time, along with the local GPS point as a location
			// string.
			bundle = FeedWebService.getSomeoneFeeds(this.uid,contact.getUid(),20,cursor, loc,activity);
			List<Feed> feeds = bundle.getFeeds();
			if (ValidationUtils.isEmpty(feeds)) {
				return bundle;
			} else {
				// Every returned feed gets the profile's contact attached before it reaches the
				// adapter.
				for (int i = 0, len = feeds.size(); i < len; i++) {
					feeds.get(i).setContact(contact);
				}
			}
		}

		return bundle;
	}

	/**
	 * Loads the first page of feeds in the background and turns the outcome into a feedHandler
	 * message.
	 */
	private class FriendFeedTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... arg0) {
			return loadFriendFeedInBackground((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFriendFeedResult((FeedBundle) result);
		}

		protected synchronized FeedBundle loadFriendFeedInBackground(
				Void... params) {
			// Resets the timer that feedHandler uses for its duration log.
			feedRequestTime = System.currentTimeMillis();
			return requestFeeds( "", false);
		}

		protected void onFriendFeedResult(final FeedBundle feedBundle) {
			super.onPostExecute(feedBundle);
			List<Feed> feeds = feedBundle.getFeeds();
			// If the new first feed has the same id as the current first feed, the page counts as
			// unchanged and no message is posted. Example: existing first id 500 and fetched first
			// id 500 leave list and footers as they are.
			if (!ValidationUtils.isEmpty(UserProfileFragment.this.feeds)
					&& !ValidationUtils.isEmpty(feeds)
					&& feeds.get(0).getFeedId() == UserProfileFragment.this.feeds
							.get(0).getFeedId()) {
				return;
			} else {
				Message msg = new Message();
				// Three outcomes: feeds returned, where the list and cursor are replaced; no feeds
				// but a title, where only the cursor moves and the list is redrawn; neither, which
				// is handled as a timeout.
				if (!ValidationUtils.isEmpty(feeds)) {
					UserProfileFragment.this.nextCursor = feedBundle.getTitle();
					UserProfileFragment.this.feeds =feeds;
					msg.what = MSG_REFRESH_FEEDS;
				} else if (!StringUtils.isEmpty(feedBundle.getTitle())) {
					UserProfileFragment.this.nextCursor = feedBundle.getTitle();
					msg.what = MSG_REFRESH_FEEDS;
				} else {
					msg.what = MSG_NETWORK_TIMEOUT;
				}
				Log.i("handler", "GetFriendFeedTask");
				feedHandler.sendMessage(msg);
				
			}
	
			
		
		}

	}

	/**
	 * Start time of the latest first-page request, read by feedHandler for durations.
	 */
	long feedRequestTime =System.currentTimeMillis();
	boolean feedRequested =false;
	/**
	 * Makes sure the first successful page is logged only once for each fragment instance.
	 */
	boolean firstLoad =true;
	/**
	 * Applies feed results to the list on the thread that owns this handler. Each message builds a
	 * log with the time since feedRequestTime.
	 */
	protected Handler feedHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("free","mark  1 ...........");
			LogObj.LogDetail logObj =new LogObj.LogDetail();
        	logObj.setUid(uid);
        	logObj.setTuid(myUid);
        	logObj.setActid(48);
        	long cuurentTime =System.currentTimeMillis();
        	logObj.setStm(feedRequestTime);
        	logObj.setEtm(cuurentTime);
        	logObj.setTtm(cuurentTime-feedRequestTime);
			switch (msg.what) {
			case MSG_REFRESH_FEEDS:
				if (progressFooter != null) {
					feedListView.removeFooterView(progressFooter);
				}
				// The load-more footer appears only once at least 20 feeds are loaded, one full
				// page as requested in requestFeeds.
				if(20<=feeds.size()){
					// 显示更多按钮尾栏
					showLoadMoreFooter();
				}
				// The adapter normally exists from initHeader; this branch builds one only if it
				// is missing.
				if(feedAdapter == null){
					feedAdapter = new OneFriendFeedAdapter(activity, feeds, feedListView,CSConstants.width,contact.getUid());
					feedListView.setAdapter(feedAdapter);
				}else{
					feedAdapter.setFeeds(feeds);
					feedAdapter.notifyDataSetChanged();
				}
				AppUtils.dismissDialog();
				if(firstLoad){
					logObj.setStatus(1);
					logObj.setPage(1);
					LogReporter.report(activity, logObj);
				}
				firstLoad =false;
				break;
			case MSG_LOAD_MORE_OK:
				feedAdapter.setFeeds(feeds);
				feedAdapter.notifyDataSetChanged();
				// The object is the old list size. Example: 20 feeds before loading give 20, and
				// since the header sits at position 0, the selection lands on the last previously
				// loaded feed.
				int position = (Integer) msg.obj;
				feedListView.setSelection(position);
				setLoadMoreState(true);
				pageIndex++;
				logObj.setStatus(1);
				logObj.setPage(pageIndex);
				LogReporter.report(activity, logObj);
				break;
			case MSG_NETWORK_TIMEOUT:
				// The timeout toast, dialog dismissal and failure log happen only while a loading
				// footer exists.
				if (progressFooter != null) {
					feedListView.removeFooterView(progressFooter);
					String message = activity.getResources().getString(R.string.str_common_network_time_out);
					ToastUtils.showToastAt(activity, message, 55, 0, feedListView.getTop());
					AppUtils.dismissDialog();
					logObj.setStatus(2);
					logObj.setPage(1);
					LogReporter.report(activity, logObj);
				}
				break;
			case MSG_NO_MORE_FEED:
				// Removes the load-more footer so no more pages are offered.
				ToastUtils.showToastAt(activity, activity.getString(R.string.no_more_feed), Gravity.BOTTOM, 0, toastOffsetY);
				feedListView.removeFooterView(footerView);
				break;
			case MSG_LOAD_MORE_FAILED:
				if (progressFooter != null) {
					feedListView.removeFooterView(progressFooter);
				}
				ToastUtils.showToastAt(activity,activity.getString(R.string.str_common_network_time_out), Gravity.BOTTOM, 0, toastOffsetY);
				// Turns the footer into a visible retry button; the page logged is pageIndex+1
				// because pageIndex grows only on success.
				setLoadMoreState(false);
				logObj.setStatus(2);
				logObj.setPage(pageIndex+1);
				LogReporter.report(activity, logObj);
				break;
			}
		}

	};

	// 上拉加载更多数据
	public class LoadMoreTask extends AsyncTask {
		/**
		 * Captured before the request so the list can be put back to the old boundary after
		 * appending.
		 */
		int position = 0;

		@Override
		protected Object doInBackground(Object... arg0) {
			return loadMoreInBackground((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadMoreResult((FeedBundle) result);
		}

		protected FeedBundle loadMoreInBackground(Void... params) {
			// Example: 20 loaded feeds give 19 here and 20 in msg.obj later.
			position = feeds.size() - 1;
			return requestFeeds( nextCursor, true);
		}

		protected void onLoadMoreResult(FeedBundle feedBundle) {
			Message msg = new Message();
			List<Feed> feeds = feedBundle.getFeeds();
			if (!ValidationUtils.isEmpty(feeds)) {
				// New items are appended to the fragment's list in place and the cursor moves
				// forward. An empty page with a title counts as the end of the feed, and one with
				// no title counts as a failure.
				UserProfileFragment.this.feeds.addAll(feeds);
				nextCursor = feedBundle.getTitle();
				msg.what = MSG_LOAD_MORE_OK;
			} else if (!StringUtils.isEmpty(feedBundle.getTitle())) {
				nextCursor = feedBundle.getTitle();
				msg.what = MSG_NO_MORE_FEED;
			} else {
				msg.what = MSG_LOAD_MORE_FAILED;
			}
			msg.obj = position + 1;
			Log.i("handler", "GetMoreDataTask");
			feedHandler.sendMessage(msg);
		}
	}
	/**
	 * Reacts only when a touch-driven scroll comes to rest. In every branch, the "no more feeds"
	 * toast appears when the last visible position equals feeds.size(), which is the last feed row
	 * because the header takes position 0; between 20 and 349 feeds it also needs the more button
	 * to be invisible.
	 */
	@Override
	public void onScrollChanged(int scrollState, boolean scrollFromTouch) {
		// 当滑动停止的时候
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollFromTouch) {
			if (!ValidationUtils.isEmpty(feeds)) {
				// 至少一页，最多350条
				if (20 <= feeds.size() && feeds.size() < 350) {
					if (showMoreButton != null
							&& View.INVISIBLE == showMoreButton.getVisibility()) {
						if (feedListView.getLastVisiblePosition() == feeds.size()) {
							int toastOffsetY =(int)activity.getResources().getDimension(R.dimen.bottom_toast_h);
							ToastUtils.showToastAt(activity, activity
									.getString(R.string.no_more_feed),
									Gravity.BOTTOM, 0, toastOffsetY);
							

						}
					}
				} else if (feeds.size() == 350) {
					if (feedListView.getLastVisiblePosition() == feeds.size()) {
						int toastOffsetY =(int)activity.getResources().getDimension(R.dimen.bottom_toast_h);
						ToastUtils.showToastAt(activity, activity
								.getString(R.string.no_more_feed),
								Gravity.BOTTOM, 0, toastOffsetY); 

					}
				} else {
					// 已经到底部
					if (feedListView.getLastVisiblePosition() == feeds.size()) {
						int toastOffsetY =(int)activity.getResources().getDimension(R.dimen.bottom_toast_h);
						ToastUtils.showToastAt(activity, activity
								.getString(R.string.no_more_feed),
								Gravity.BOTTOM, 0,
								toastOffsetY); 

					}
				}
			}
		}
	
	}
	/*
	 * 对于ListView滚动监听事件
	 */
	private class FeedScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Maps a list position to the height and top of that row, recorded whenever the row was
		 * the first visible one.
		 */
		private SparseArray itemBoundsMap = new SparseArray(0);
		private int currentFirstItem = 0;

		/**
		 * 重写onScrollStateChanged()方法
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count includes the header and footers. Example: 20 feeds plus header plus footer
			// gives 22, and a last visible position of 21 triggers a load-more; this runs on every
			// scroll state change.
			int last = feedListView.getLastVisiblePosition();
			int count = feedListView.getCount();
			if (count > 20 && last >= (count - 1)) {
				loadMoreOrRetry(showMoreButton,loadingLayout);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only the top child is measured, so rows never seen at the top have no entry and
			// count as 0 in computeScrollOffset.
			currentFirstItem = firstVisibleItem;
			View v = view.getChildAt(0);
			if (v != null) {
				ItemBounds bounds = (ItemBounds) this.itemBoundsMap
						.get(firstVisibleItem);
				if (bounds == null)
					bounds = new ItemBounds();
				bounds.height = v.getHeight();
				bounds.top = v.getTop();
				this.itemBoundsMap.append(firstVisibleItem, bounds);
			}

			// The views may not be ready yet, so the title fade is skipped until they all exist.
			if (feedListView == null || titleLayout == null || nameText == null || titleText == null)
				return;

			ListView listView = feedListView;
			if (view.getId() == listView.getId()) {

				titleLayout.setVisibility(View.VISIBLE);
				// Alpha is (scrollY / nameText y) × 100 × 2, plus 20 above 180, capped at 255.
				// Example with the name at y 200: scrollY 50 gives 50; scrollY 190 gives 190, then
				// 210; scrollY 250 gives 250, then 270, then 255.
				int scrollY = computeScrollOffset();
				int y = (int) (((float) scrollY / nameText.getY()) * 100);
				y = y * 2;
				if (y > 180) {
					y +=  20;
				}
				if (y >= 255) {
					y = 255;
				}
				titleText.setTextColor(Color.argb(y, 0x0, 0x0, 0x0));
				titleLayout.setBackgroundColor(Color.argb(y,
						0xff, 0xff, 0xff));

			}
		}

		/**
		 * Adds up the cached heights above the first visible row and subtracts that row's top.
		 * Example: heights 300 and 120 above row 2, whose top is -40, give 460.
		 */
		private int computeScrollOffset() {
			int height = 0;
			for (int i = 0; i < this.currentFirstItem; ++i) {
				ItemBounds bounds = (ItemBounds) this.itemBoundsMap.get(i);
				if (bounds != null) {
					height += bounds.height;
				}

			}

			ItemBounds firstBounds = (ItemBounds) this.itemBoundsMap
					.get(this.currentFirstItem);
			if (firstBounds == null) {
				firstBounds = new ItemBounds();
			}
			return height - firstBounds.top;
		}

		/**
		 * Height and top of one row, as measured when it was the first visible child.
		 */
		class ItemBounds {
			int height = 0;
			int top = 0;

			ItemBounds() {
			}
		}
	}

	// 当ListView触摸的时候，第一件事会先关闭打开的NetTag
	public boolean dismissOpenTag() {
		// The adapter's timestamp is used as the view tag of the open panel. If that panel is
		// visible it is hidden and true is returned.
		if (feedAdapter != null) {
			long timeStamp = feedAdapter.getTimestamp();
			LinearLayout layout = (LinearLayout) feedListView
					.findViewWithTag(timeStamp);
			if (layout != null && layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}

	/**
	 * Any touch on the list first closes an open panel.
	 */
	@Override
	public void onTouchStateChanged() {
		dismissOpenTag();
	}

	/**
	 * Both states reset the button to its normal background and retry text. True shows the loading
	 * row; false shows the retry button.
	 */
	public void setLoadMoreState(boolean clickable) { // 设置下方按钮可以点击的状态
		showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		if (clickable) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			showMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handlers may call this after the fragment is detached, so it returns early then. The footer
	 * is inflated once and added only while the list has no footer, so it never sits beside the
	 * progress footer.
	 */
	private void showLoadMoreFooter() {

		if (!isAdded()) {
			return;
		}

		if (footerView == null) {
			footerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.one_friend_feed_view_more, null);

		}

		if (feedListView.getFooterViewsCount() == 0) {
			feedListView.removeFooterView(footerView);
			feedListView.addFooterView(footerView);
		}

		// The button starts hidden with the loading row showing; a fresh touch listener is
		// attached on every call.
		showMoreButton = (Button) footerView.findViewById(R.id.show_more);
		showMoreButton.setVisibility(View.GONE);
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		showMoreButton.setOnTouchListener(new LoadMoreTouchListener(footerView));

	}
	/*
	 * 载入数据loading
	 */
	private void showProgressFooter() {
		// Inflated once; added only when the list has no footer, so it can't stack with the
		// load-more footer.
		if (progressFooter == null) {
			progressFooter = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.progressbar_head, null);
		}
		if (feedListView.getFooterViewsCount() == 0) {
			feedListView.removeFooterView(progressFooter);
			feedListView.addFooterView(progressFooter);
		}
	}
	/**
	 * 点击显示更多
	 */
	private class LoadMoreTouchListener implements View.OnTouchListener {

		/**
		 * The view argument isn't stored; the listener works on the fragment's showMoreButton and
		 * loadingLayout.
		 */
		public LoadMoreTouchListener(LinearLayout view) {
		}

		/**
		 * Press changes the background, release swaps to the loading row and calls
		 * loadMoreOrRetry, and cancel restores the button. Returning true consumes every event.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
				break;
			case MotionEvent.ACTION_UP:
				showMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				// try reload more data
				loadMoreOrRetry(showMoreButton,loadingLayout);
				break;
			case MotionEvent.ACTION_CANCEL:
				showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
				showMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				break;
			}

			return true;
		}

	}

	/**
	 * Called from end-of-list scrolling and from the retry button. A LoadMoreTask is started only
	 * in the branch where checkNetworkOrToast returns false and a loading row exists; the other
	 * branch puts the footer back to its button state.
	 */
	public void loadMoreOrRetry(Button loadMoreButton,LinearLayout loadingLayout) {
		if (NetworkUtils.checkNetworkOrToast(activity)) {
			loadMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			loadMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);

		} else {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				new LoadMoreTask().execute(new Void[0]);
			}
		}
	}

	/**
	 * In own-profile mode, keeps the feed counter and list in step with feeds added or deleted
	 * elsewhere in the app.
	 */
	private class FeedChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if((!StringUtils.isEmpty(action))
					 && action.endsWith( ACTION_ADD_NEW_FEED_SUCCESSFUL)){
				contact.setFeedNum(contact.getFeedNum()+1);
				feedNumText.setText(contact.getFeedNum()+"");
			}else{
			if(intent!=null&&feedAdapter.getFeeds()!=null){
				// Deletion finds the first adapter feed whose id equals the deleteFeedId extra
				// (default 0), removes it and lowers the count without going below zero. The
				// adapter is redrawn even when nothing matched.
				long deleteFeedId = intent.getLongExtra("deleteFeedId", 0);
				int position=-1;
				for(int i=0;i<feedAdapter.getFeeds().size();i++){
					if(feedAdapter.getFeeds().get(i).getFeedId() == deleteFeedId){
						position =i;
						break;
					}
				}
				if(feedAdapter.getFeeds()!=null&&position>=0&&position<feedAdapter.getFeeds().size()){
					feedAdapter.getFeeds().remove(position);
					if(contact.getFeedNum()>0){
						contact.setFeedNum(contact.getFeedNum()-1);
					}
					feedNumText.setText(contact.getFeedNum()+"");
				}
				feedAdapter.notifyDataSetChanged();
			}
			}
		}
		
	}
	/**
	 * 防止再短时间执行两次以上同样命令.
	 */
	public static boolean isDoubleClick() { 
	    // Within 500 ms of the last accepted call it returns true and leaves the timestamp
	    // unchanged. Example: last at 1000 ms, now 1300 ms gives true; at 1600 ms it gives false
	    // and the time is stored. A difference of 0 also counts as a new click.
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if ( 0<timeD && timeD < 500) {
	        return true;
	    }   
	    lastClickTime = time;  
	    return false;
	}
	/**
	 * Builds "employer, position", with the employer passed through simplifyNoneText; the position
	 * is left off when empty, and a null item gives "none".
	 */
	public static  String getWorkText(FacebookInfo.Work item,Context context){
		if(item!=null){
			if(!StringUtils.isEmpty(item.getPositionName())){
				return AccountSettingsActivity.simplifyNoneText(item.getEmployerName(),context)+ ", "+item.getPositionName();	
			}else{
				return AccountSettingsActivity.simplifyNoneText(item.getEmployerName(),context);	
			}
		
		}
		return "none";
	}
	/**
	 * Builds "school name, year" in the same way, leaving off an empty year; a null item gives
	 * "none".
	 */
	public static  String getSchoolText(FacebookInfo.School item,Context context){
		if(item!=null){
			if(!StringUtils.isEmpty(item.getYear())){
				return AccountSettingsActivity.simplifyNoneText(item.getName(),context)+", "+item.getYear();
			}else{
				return AccountSettingsActivity.simplifyNoneText(item.getName(),context);
			}
		
		}
		return "none";
	}
	/**
	 * Closes the choice popup if it is showing.
	 */
	class PopupDismissListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}
	//头像点击查看大图
    private class HeadImageClickListener implements View.OnClickListener{
    	/**
    	 * Stores the large-picture path when the header is built. The click opens the picture
    	 * screen and logs an event, and does nothing when the path is empty.
    	 */
    	private String imagePath;
    	public HeadImageClickListener(String imagePath){
    		this.imagePath = imagePath;
    	}
		@Override
		public void onClick(View arg0) {
			if(!StringUtils.isEmpty(imagePath)){
				Intent intent = new Intent(activity, FriendsImgActivity.class);
				intent.putExtra("imagePath", imagePath);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.msg_pic_show_anim, 0);
				
				long cuurentTime =System.currentTimeMillis();
            	LogObj.LogDetail detail =new LogObj.LogDetail();
            	detail.setActid(52);
            	detail.setUid(addressBook.getCurrentUid());
            	detail.setTuid(myUid);
            	detail.setStm(cuurentTime);
            	detail.setEtm(cuurentTime);
            	detail.setTtm(0L);
            	detail.setStatus(1);
            	LogReporter.report(activity, detail);
            	
				
			}
		}
    	
    }
    //唇彩表情动画设置
    private  void setupExpressionAnimation(){
    	// When the adapter reports expression code 2, an animation plays over the page. The
    	// drawable depends on the signed-in user's gender: 0 gets the love animation, anything
    	// else or no contact gets the kiss animation. The image hides itself when the animation
    	// ends.
    	FeedAdapter.ExpressionCallback expressionCallback =new FeedAdapter.ExpressionCallback() {

			@Override
			public void onExpressionSelected(int expressionCode) {
				if(2==expressionCode){//唇彩
					if(addressBook.getCurrentContact()!=null){
						if(addressBook.getCurrentContact().getGender()==0){
							expressionImage.setBackgroundResource(R.drawable.feed_love_anim);
						}else{
							expressionImage.setBackgroundResource(R.drawable.feed_kiss_anim);
						}
					}else{
						expressionImage.setBackgroundResource(R.drawable.feed_kiss_anim);
					}
					Animation anim_key = AnimationUtils.loadAnimation(activity,R.anim.showexpression_action);
		    	    expressionImage.setVisibility(View.VISIBLE);
		    	    expressionImage.startAnimation(anim_key);
		    	    anim_key.setAnimationListener(new Animation.AnimationListener() {
		    	        public void onAnimationStart(Animation animation) {}
		    	        public void onAnimationRepeat(Animation animation) {}
		    	        public void onAnimationEnd(Animation animation) {
		    	        	expressionImage.setVisibility(View.GONE);
		    	        }
		    	    });
		    	}
			}
		};
		feedAdapter.setExpressionListener(expressionCallback);
    }
	    
    /**
     * Closes the report menu if it is showing.
     */
    class ReportDialogDismissListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(reportDialog != null){
				if(reportDialog.isShowing()){
					reportDialog.dismiss();
				}
			}
			switch(v.getId()){
			  
			}
		}
	}

	/**
	 * Closes the block menu first, then toggles the block state or opens the report menu,
	 * depending on which button was pressed.
	 */
	class ActionMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(blockDialog != null ){
				if(blockDialog.isShowing()){
					blockDialog.dismiss();
				}
			}
		
			switch(v.getId()){
			case R.id.black_btn:
				// The app's block set decides the direction; either way a progress dialog is shown
				// and a background task posts its outcome to the matching handler.
				if (MiriliaApplication.hasBlocked(contact.getUid())) {// 解除对方黑名单
					AppUtils.showProgressDialog("", getString(R.string.handle_requesting), activity);
					int[] uids = new int[]{ contact.getUid() };
					ArrayResultTask resultTask = new ArrayResultTask(addressBook.getCurrentUid(), uids,0,
							new UnblockResultHandler());
					resultTask.start();
					
				} else {// 添加到黑名单
					AppUtils.showProgressDialog("", getString(R.string.saveinfo), activity);
					int[] uids = new int[] { contact.getUid() };
					ArrayCheckTask task;
					task = new ArrayCheckTask(addressBook.getCurrentUid(), uids, new BlockResultHandler());
					task.start();
					
			    }
				break;
			case R.id.report_btn:
				
				// The report menu is created once. Each chosen type starts an UpdateStatusThread
				// for the profile uid, and its result goes to ReportResultHandler.
				if(reportDialog == null){
					reportDialog = new ReportMenuDialog(activity,new ReportDialogDismissListener());
					reportDialog.setListener(new ReportMenuDialog.ReportListener() {
						@Override
						public void onReportSelected(int type) {
							AppUtils.showProgressDialog("", getString(R.string.saveinfo), activity);
							UpdateStatusThread task = new UpdateStatusThread(addressBook.getCurrentUid(), 
									2, 0L, type, uid, new ReportResultHandler());
							task.start();
						}
					});	
				}
				reportDialog.show();
				
				break;
			}
		}
	}
	/**
	 * Ignores the message content: after any report reply it starts a block request for the same
	 * uid, handled by BlockResultHandler.
	 */
	private class ReportResultHandler extends Handler{//更新状态
		@Override
		public void handleMessage(Message msg){
			int[] uids = new int[] { uid };
			ArrayCheckTask task;
			task = new ArrayCheckTask( 
					addressBook.getCurrentUid(), uids,new BlockResultHandler());
			task.start();;
		}
	}
	/**
	 * Message 0 shows a failure toast. Message 1 removes the contact from the address book and
	 * database, adds the uid to the block set, deletes that user's messages and closes the screen.
	 */
	private class BlockResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			AppUtils.dismissDialog();
			switch(msg.what){
			case 0:
				ToastUtils.showToast(activity, activity.getString(R.string.friend_block_failure));
				break;
			case 1:
				ToastUtils.showToast(activity, 
						activity.getString(R.string.send_feed_success));
				addressBook.removeContact(contact, false);
				ContactDbService contactDb = ContactDbService.getInstance(addressBook
	                    .getCurrentUid(), AppApplication.getInstance(activity));
				contactDb.deleteContact(contact.getUid());
	            MiriliaApplication.addToBlock(contact.getUid());
	            MessageDbService msgDb = MessageDbService.getInstance(addressBook.getCurrentUid(), activity);
	            msgDb.deleteByUid(Long.valueOf(contact.getUid()));
	            activity.finish();
			    break;
			}
		}
	}
	/**
	 * Message 0 shows a failure toast; message 1 removes the uid from the block set.
	 */
	private class UnblockResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			AppUtils.dismissDialog();
			switch(msg.what){
			case 0:
				ToastUtils.showToast(activity, activity.getString(R.string.friend_unblock_failure));
				break;
			case 1:
				ToastUtils.showToast(activity, 
						activity.getString(R.string.friend_unblock_success));
						MiriliaApplication.delBlockById(contact.getUid());
				break;
			
			}
		}
	}
	
	/**
	 * Returns false so the dialog's default key handling still runs.
	 */
	private class IgnoreKeyListener implements DialogInterface.OnKeyListener{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	}
	/**
	 * Adds one follower and redraws the count; does nothing before the contact or view exists.
	 */
	public void increaseFansCount(){
		if(null!=contact&&null!=followersNumText){
			contact.setFansNum(contact.getFansNum() + 1);
			followersNumText.setText(contact.getFansNum()+"");
		}
	}
	public void decreaseFansCount(){
		if(null!=contact&&null!=followersNumText){
			// The count is lowered and redisplayed only while it is above 0.
			if(contact.getFansNum()>0){
				contact.setFansNum(contact.getFansNum() - 1);
				followersNumText.setText(contact.getFansNum()+"");
			}
			
		}
	}
	/**
	 * Observer for the host: onContactChanged runs on every refreshUserInfo with a contact, and
	 * onCountChanged(0) runs when a result with code 0 arrives as detail message 104.
	 */
	public interface ProfileListener{
		public void onCountChanged(int count);
		public void onContactChanged(Contact contact);
	}
	/**
	 * Set this before onCreateView to receive the first onContactChanged call.
	 */
	public void setListener(ProfileListener listener) {
		this.listener = listener;
	}
}
