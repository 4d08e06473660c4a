/*
 * Adapts the nearby-people list, which mixes two kinds of row in one list of FeedPageData: a page
 * index of 33 marks an ad row, and any other value marks a person row. An ad row holds a
 * HorizontalListView fed by a new NearByAdAdapter. A person row is filled first by bindContact
 * (photo, name, badges, constellation, tap to open) and then by bindContactDetails (work or school
 * line, likes or status). setAds builds one ad item, reuses it on later calls and places it at
 * index 4. setFeedList and appendFeeds change the items without notifying observers. Both holder
 * kinds are stored as view tags and reused by row kind.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.feed.FeedPageData;
import com.mirilia.model.feed.MusicFeed;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.feed.ADActivity;
import com.mirilia.views.common.list.HorizontalListView;
import com.mirilia.views.custom_views.ConstellationHelper;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NearByListAdapter extends BaseAdapter {

	/**
	 * Row kinds returned by getItemViewType. They must stay between 0 and getViewTypeCount()-1 so
	 * the list recycles views by kind.
	 */
	private static final int	FEED_VIEW_TYPE	= 0;
	private static final int	AD_VIEW_TYPE	= 1;
	private NearByAdAdapter	   adAdapter;
	/**
	 * The single ad item: setAds builds it once, then refills its ads on each call.
	 */
	private FeedPageData adFeed;
	/**
	 * 新鲜事owner 列表
	 */
	private List<FeedPageData> items;

    private List<MusicFeed> pendingFeeds;

	/**
	 * 上下文
	 */
	private Activity activity;
	// 用来导入布局
	protected LayoutInflater inflater;
	/**
	 * 容器的顶部View
	 */
	private LinearLayout headerLayout;
	/**
	 * Each entry is split on commas: field 0 is the text shown, and field 1 is matched against a
	 * numeric code.
	 */
	private String[] lookingForOptions = null;
	String[] emotionOptions = null;
	private ImageLoader imageLoader;// 图片加载类
	DecimalFormat distanceFormat; //距离的显示格式
	protected AddressBookDoc addressBookDoc = null;

    public final static int ICON_STYLE = 2;
    public final static int DEFAULT_ICON_STATE = 3;
	private ConstellationHelper constellationHelper;
	public final static int MAX_LIKE_ICONS = 7;
    public final static int MAX_ICON_SIZE = 12;

	/**
	 * <code>NearByListAdapter</code> 的构造函数.
	 * 
	 * @param activity
	 */
	public NearByListAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.items = new ArrayList<FeedPageData>();
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		distanceFormat = new DecimalFormat("0.00");
		// 初始化布局渲染器
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		constellationHelper = new ConstellationHelper();
		lookingForOptions = activity.getResources().getStringArray(R.array.lookingfor_list);
		emotionOptions = activity.getResources().getStringArray(R.array.emotionstate_list);
	}
	/**
	 * 功能描述：获取布局的种类
	 * 
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, here AD_VIEW_TYPE
		// and FEED_VIEW_TYPE.
		return 2;
	}
	/**
	 * 功能描述：获取布局的类型
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// A page index of 33 marks an ad row; setAds writes this same value into its ad item.
		return items.get(position).getPageIndex()==33?AD_VIEW_TYPE:FEED_VIEW_TYPE;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not distinguish rows.
		return 0;
	}
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row kind decides which layout is inflated and which holder type the recycled tag is
		// cast to. The list only hands back a convertView of the same kind.
		int type = getItemViewType(position); 
		AdViewHolder holderAd = null;
		JobViewHolder holder = null;
		if (convertView == null) {
			if (type==AD_VIEW_TYPE) {
				convertView = inflater.inflate(R.layout.nearby_ad_layout, null);
				holderAd = new AdViewHolder();
				holderAd.adList = (HorizontalListView) convertView.findViewById(R.id.nearby_ads_body);
				final View adListView = holderAd.adList;
				// The listener is attached once per inflated ad row and reads the ads from the
				// view's tag at click time. It therefore acts on the ads bound most recently, not
				// the ones present when it was created.
				holderAd.adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Here position is the tile index within the ad strip, not the outer list
						// row.
						List<ADBase> adList = (List<ADBase>) adListView.getTag(R.id.ad_tag);
						if(!ValidationUtils.isEmpty(adList)){
							ADBase adBean = adList.get(position);
							Intent intent = new Intent();
							int pos = adBean.getPosition();
							// The ad's position field picks how the detail screen opens: 1 passes
							// the ad's name and link URL, 3 passes the whole ad object, and any
							// other value does nothing.
							if(pos==1){
								intent.putExtra("ad_name", adBean.getAdName());
								intent.putExtra("ad_url", adBean.getLinkUrl());
								intent.setClass(activity, ADActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
								
							}else if(pos==3){
								intent.putExtra("adBean", adBean);
								intent.setClass(activity, ADActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
							}
						}
						
						
					}
				});
				//need set height for List View
				//height: description height + one third of the screen width
				int descriptionHeight = (int) ScreenUtils.dipToPx(activity, 32);
				int screenWidth = ScreenUtils.getScreenWidth(activity);
				// For example, if dipToPx returns 96 on a 1080-pixel screen, the strip is
				// 96+360=456 pixels tall.
				holderAd.adList.getLayoutParams().height = descriptionHeight + screenWidth / 3;
				
				convertView.setTag(holderAd);
			}else{
				convertView = inflater.inflate(R.layout.nearby_list_item, null);
				holder = new JobViewHolder();
				initItemViews(holder, convertView);
	
				holder.jobText = (TextView) convertView.findViewById(R.id.job_text);
				holder.jobIcon = (ImageView) convertView.findViewById(R.id.job_imageview);
				holder.othersText = (TextView) convertView.findViewById(R.id.tv_others);
	
				holder.likesGroup = (FlowGroupView) convertView.findViewById(R.id.friend_list_item_gv_likes);
				holder.likesGroup.setMode(1);
				holder.likesIcon = (ImageView) convertView.findViewById(R.id.m_tag_img);
	
				convertView.setTag(holder);
			}	

		} else {
			if(type == AD_VIEW_TYPE){
				holderAd = (AdViewHolder) convertView.getTag();
			}else{
				holder = (JobViewHolder) convertView.getTag();
			}
		}

		if (type == AD_VIEW_TYPE) {
			// A new NearByAdAdapter is built on every bind, so the strip always shows this row's
			// current ads.
			holderAd.adList.setListAdapter(new NearByAdAdapter(items.get(position).getAds(),activity));
			// The same list is stored under R.id.ad_tag so the click listener above can read it.
			holderAd.adList.setTag(R.id.ad_tag, items.get(position).getAds());
			
		} else {
			UserProfile contact = items.get(position).getOwner();
			LogHelper.logDebug("NearByListAdapter", "getView");
			// bindContact fills the fields common to every person row; bindContactDetails then
			// fills the work or school line and the likes.
			bindContact(contact, convertView, holder, position);
			bindContactDetails(holder, contact);
		}
		
		return convertView;
	}
	public void setHeaderLayout(LinearLayout headerLayout) {
		this.headerLayout = headerLayout;
	}
	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setFeedList(List<FeedPageData> feedList) {
		this.items = feedList;
	}
	/**
	 * Looks up the views every person row has. Time, distance and age are hidden once here, but
	 * bindContact still sets their text on every bind.
	 */
	private void initItemViews(ItemViewHolder holder, View view) {
		holder.constellationLayout=(LinearLayout) view.findViewById(R.id.constellation_lay);
		holder.constellationIcon=(ImageView) view.findViewById(R.id.constellation_imageview);
		holder.messageText = (TextView) view.findViewById(R.id.message_text);
		holder.distanceText = (TextView) view.findViewById(R.id.distance_textview);
		holder.headPicView = (ImageView) view.findViewById(R.id.headpic_imgview);
		holder.userNameText = (TextView) view.findViewById(R.id.user_name_textview);
		holder.timeText = (TextView) view.findViewById(R.id.time_textview);
		holder.ageText = (TextView) view.findViewById(R.id.age_textview);//此为年龄数字
		holder.ageText.setVisibility(View.GONE);
		holder.genLayout=(LinearLayout) view.findViewById(R.id.gen_lay);
		holder.dietaryIcon=(ImageView) view.findViewById(R.id.dietary_imageview);
		holder.petIcon=(ImageView) view.findViewById(R.id.pet_imageview);
        holder.nearbyDivider = view.findViewById(R.id.nearby_dev);
		holder.timeText.setVisibility(View.GONE);//不使用时间选项
		holder.distanceText.setVisibility(View.GONE);//不使用距离选项
	}
	/**
	 * 
	 * 功能描述：被查找内容
	 *
	 */
	private void setLookingForLabel(int lookingfor, TextView label) {
		// Finds the entry whose value field equals lookingfor, reading 0 and -1 as 1, and shows
		// its label; lookingfor 2 selects the entry whose field 1 is "2". If nothing matches, the
		// label keeps its old text.
		int len = lookingForOptions.length;
		if (lookingfor == 0 || -1 == lookingfor) {
			lookingfor = 1;
		}
		for (int i = 0; i < len; i++) {
			if (lookingForOptions[i].split(",")[1].equals(String.valueOf(lookingfor))) {
				label.setText(lookingForOptions[i].split(",")[0]);
				break;
			}
		}

	}

	/**
	 * 
	 * 功能描述：绑定设置 联系人头像部分
	 * 
	 */
	private void bindContact(final UserProfile contact, View convertView, final ItemViewHolder holder, final int position) {
		// signatureText builds the photo URL here and is also passed on as picId when the row is
		// tapped.
		String picUrlPath = Contact.getHeadPicUrlPath(contact.getSignatureText());
		LogHelper.logDebug("headpic", picUrlPath);
		// sortOrder 1 uses girlHeadDefaultOptions and any other value uses defaultHeadOptions;
		// each load is logged against the current uid.
		if (contact.getSortOrder() == 1) {
			imageLoader.displayImage(picUrlPath, holder.headPicView, ImageDisplayUtils.girlHeadDefaultOptions,
					new ImageLoadLogger(addressBookDoc.getCurrentUid()));
		} else {
			imageLoader.displayImage(picUrlPath, holder.headPicView, ImageDisplayUtils.defaultHeadOptions,
					new ImageLoadLogger(addressBookDoc.getCurrentUid()));

		}
		int startLevel = contact.getLevel();
		int sortOrder = contact.getSortOrder();
		AppUtils.setAgeBackground(sortOrder, holder.constellationLayout, activity);
        // A non-zero group type hides the divider. The same value becomes the listener's logType,
        // which turns on click logging.
        if(contact.getGroupType() != 0){
            holder.nearbyDivider.setVisibility(View.GONE);
        }else{
            holder.nearbyDivider.setVisibility(View.VISIBLE);
        }
        String userName = "";
		// The shown name comes from getEmailAddress, trimmed. A null or blank value sets empty
		// text, so a recycled row does not keep the previous name.
		if (contact.getEmailAddress() != null) {
			userName = contact.getEmailAddress().trim();
		}
		if (!StringUtils.isEmpty(userName)) {
			holder.userNameText.setText(userName);
		} else {
			holder.userNameText.setText("");
		}

		// One listener serves both the photo and the whole row; the value of getLevel is passed as
		// the contact id to open.
		ActionClickListener listener = new ActionClickListener(startLevel, userName, contact.getSignatureText(), sortOrder, contact.getGroupType(), activity);
		holder.headPicView.setOnClickListener(listener);
		convertView.setOnClickListener(listener);

		int age = contact.getVisibility();
		holder.ageText.setText("" + age);

		String msgText = "";
		String msgSource = "";
		String birthDay=contact.getBirthday();
		double tmpLatitude=contact.getCity();
		double tmpLongitude=contact.getBalance();
		// getCity and getBalance are passed as latitude and longitude, along with getBirthday, to
		// build the distance text.
		msgText=AppUtils.getDistanceText(activity,birthDay,tmpLatitude,tmpLongitude);
		holder.distanceText.setText(msgText);
		msgSource = contact.getEmail();
		long timeInSeconds = contact.getUpdateTime();
		holder.timeText.setText(AppUtils.getTimeAgoText(activity,msgSource,timeInSeconds));
		int vipType = contact.getVipLevel();
		// vipLevel 0 or 9 hides petIcon and any other value shows it; only a fansCount of exactly
		// 1 shows dietaryIcon.
		if(vipType==0||9==vipType){
			holder.petIcon.setVisibility(View.GONE);
		}else{
			holder.petIcon.setVisibility(View.VISIBLE);
		}
		if(contact.getFansCount()==1){
			holder.dietaryIcon.setVisibility(View.VISIBLE);
		}else{
			holder.dietaryIcon.setVisibility(View.GONE);
		}
		Calendar ca=Calendar.getInstance();
		// lastLoginTime is read as epoch milliseconds. Calendar.MONTH is zero-based, so MONTH 2
		// with day 5 gives month 3, day 5 for the constellation lookup.
		ca.setTimeInMillis(contact.getLastLoginTime());
		int month=ca.get(Calendar.MONTH)+1;
		int day=ca.get(Calendar.DAY_OF_MONTH);
		int conToLevel=constellationHelper.getConstellationIcon(activity, month, day);
		holder.constellationIcon.setBackgroundResource(conToLevel);
	}

	/**
	 * 
	 * 功能描述： 新增newsfeed 
	 * 
	 */
	public void appendFeeds(List<FeedPageData> feeds) {
		// Appends to the current list without notifying observers.
		items.addAll(feeds);
	}

	/**
	 * @param gender_male
	 * @param genderImageview
	 */
	public void setGenderIcon(int gender_male, ImageView genderImageview) {
		// 1 shows the female background; 0 and any other value show the male one.
		switch (gender_male) {
			case 0:
				genderImageview.setImageResource(R.drawable.gender_bg_male);
				break;
			case 1:
				genderImageview.setImageResource(R.drawable.gender_bg_female);
				break;
			default:
				genderImageview.setImageResource(R.drawable.gender_bg_male);
				break;
		}
	}
	/**
	 * 绑定工作岗位 学校
	 * @param holder
	 * @param contact
	 */
	@SuppressWarnings("deprecation")
	private void bindContactDetails(JobViewHolder holder, UserProfile contact) {

		FacebookInfo fbInfo = contact.getFacebookInfo();
		// Both texts are cleared first because rows are recycled and not every branch below sets
		// them.
		holder.jobText.setText("");
		holder.othersText.setText("");
		if (null != fbInfo) {
			FacebookInfo.Work work = fbInfo.getWork();
			FacebookInfo.School school = fbInfo.getSchool();
			Drawable drawable;
			// Work takes precedence over school. An employer name is shown first, a school name
			// only when there is no employer, and the freelancer text when neither exists or
			// fbInfo is null.
			if (null != work && !StringUtils.isEmpty(work.getEmployerName())) {
				drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				String jobName = work.getEmployerName();
				// A name equal, ignoring case, to the facebook_sync_item_none text is replaced by
				// its short form.
				if (!StringUtils.isEmpty(jobName)
						&& jobName.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
					holder.jobText.setText(activity.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				} else {
					holder.jobText.setText(jobName);
					if (!StringUtils.isEmpty(work.getPositionName())) {
						// With a position, the line reads "employer, position", for example
						// "Bakery, Baker", with both parts trimmed.
						holder.jobText.setText(jobName.trim() + ", " + work.getPositionName().trim());
					}
				}

			} else if (null != school && !StringUtils.isEmpty(school.getName())) {
				drawable = activity.getResources().getDrawable(R.drawable.nearby_school);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				String schoolName = school.getName();
				if (!StringUtils.isEmpty(schoolName)
						&& schoolName.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
					
					holder.jobText.setText(activity.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				} else {
					holder.jobText.setText(schoolName);
					if (!StringUtils.isEmpty(school.getYear())) {
						holder.jobText.setText(schoolName.trim() + ", " + school.getYear().trim());
					}
				}
 
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				holder.jobText.setText(activity.getString(R.string.freelancer));
			}
		} else {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
			holder.jobIcon.setImageDrawable(drawable);
			holder.jobText.setVisibility(View.VISIBLE);
			holder.jobText.setText(activity.getString(R.string.freelancer));
		}
		// Old tags are removed first because a recycled row's group still holds the previous
		// person's likes.
		holder.likesGroup.removeAllViews();
		if (null != fbInfo && null != fbInfo.getLikeList() && fbInfo.getLikeList().size() > 0) {
			//show fb likes, at most 5
			holder.messageText.setVisibility(View.GONE);
			holder.likesIcon.setVisibility(View.VISIBLE);
			// Margins are in pixels: 0 below the icon when likes show, and 3 below both the text
			// and the icon when the status text shows instead.
			setBottomMargin(holder.likesIcon, 0);
			holder.likesIcon.setImageResource(R.drawable.person_likes_small);
			holder.likesGroup.setVisibility(View.VISIBLE);
			ArrayList<String> likeNames = extractLikeNames(fbInfo.getLikeList());
			int count = likeNames.size();
			// At most five likes are shown; eight likes produce five tags.
			if (likeNames.size() > 5) {
				count = 5;
			}
			for (int i = 0; i < count; i++) {
				LogHelper.logInfo("SelfContact", contact.getEmailAddress() + "getLikeList item:" + i + "项 " + likeNames.get(i));
				addLikeTag(activity, likeNames.get(i), holder.likesGroup);
			}
		} else {
			holder.likesGroup.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.VISIBLE);
			setBottomMargin(holder.messageText, 3);
			holder.likesIcon.setVisibility(View.VISIBLE);
			setBottomMargin(holder.likesIcon, 3);
			// Without a nickname, the status falls back to the emotion option whose value field
			// matches getSignature, reading 0 or negative values as 1. If nothing matches, the
			// text and icon keep whatever the row last showed.
			if(StringUtils.isEmpty(contact.getNickname())){
				int emotionValue = contact.getSignature();
				if(emotionValue<=0){
					emotionValue = 1;
				}
				int len = emotionOptions.length;
				for (int i = 0; i < len; i++) {
					if (emotionOptions[i].split(",")[1].equals(String.valueOf(emotionValue))) {
						holder.messageText.setText(emotionOptions[i].split(",")[0]);
						holder.likesIcon.setImageResource(R.drawable.person_affection_small);
						break;
					}
				}
				
			}else{
				holder.messageText.setText(contact.getNickname());
				holder.likesIcon.setImageResource(R.drawable.person_status_small);
			}
			
		}
	}

	@SuppressWarnings("deprecation")
	private void addLikeTag(Activity activity, String likeName, FlowGroupView likesGroup) {
		TextView tv = new TextView(activity);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		mp.setMargins(0, (int) activity.getResources().getDimension(R.dimen.feedlike_magin_top), (int) activity.getResources()
				.getDimension(R.dimen.feedlike_magin_right), (int) activity.getResources().getDimension(R.dimen.feedlike_magin_bottom));
		tv.setLayoutParams(mp);
		tv.setBackgroundResource(R.drawable.sl_shape_textback);
		tv.setTextColor(activity.getResources().getColor(R.color.nearby_text_color));

		tv.setText(likeName);
		tv.setTextSize(11);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		likesGroup.addView(tv);
		likesGroup.requestLayout();
	}
	private void setBottomMargin(View view, int margin) {
		// Assumes the view's layout params are MarginLayoutParams and changes only the bottom
		// margin, keeping the other three.
		ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin, layoutParam.rightMargin, margin);
	}
	/**
	 * Blank names are kept as "" rather than skipped, so the result has one entry per like, in the
	 * same order.
	 */
	private ArrayList<String> extractLikeNames(List<FacebookInfo.Like> likes) {
		ArrayList<String> likeNames = new ArrayList<String>();
		for (int i = 0; i < likes.size(); i++) {
			if (!StringUtils.isEmpty(likes.get(i).getName())) {
				likeNames.add(likes.get(i).getName());
			} else {
				likeNames.add("");
			}
		}
		return likeNames;
	}

	/**
	 * Opens a person's page when a row or photo is tapped, first reporting a log entry when
	 * logType is non-zero.
	 */
	private class ActionClickListener implements View.OnClickListener {
		private int contactId;
		private int sourceType;
		private String nickname;
		private String picId;
		private Activity activity;

		private int logType;

		public ActionClickListener(int contactId, String nickname, String picId, int sourceType, int logType, Activity activity) {
			super();
			this.contactId = contactId;
			this.sourceType = sourceType;
			this.nickname = nickname;
			this.logType = logType;
			this.picId = picId;
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			ContactOpener opener = new ContactOpener(activity, contactId, nickname, picId, sourceType);
			if (this.logType != 0) {
				// setStm and setEtm both get the current time and setTtm gets zero; the entry also
				// carries the current uid, the tapped contact id, logType and action id 84.
				LogObj.LogDetail ld = new LogObj.LogDetail();
				ld.setUid(addressBookDoc.getCurrentUid());
				ld.setTuid(contactId);
				ld.setStm(System.currentTimeMillis());
				ld.setEtm(System.currentTimeMillis());
				ld.setTtm(0L);
				ld.setType(logType);
				ld.setActid(84);
				LogReporter.report(activity, ld);
			}
			opener.openContactPage();
		}
	}
	/**
	 * Creates the ad item on first use and later only refreshes its ads. It goes in at index 4
	 * only when the list holds more than five items, replacing an ad already there rather than
	 * adding a second. With 10 items and no ad at index 4, the list grows to 11. With 4 items
	 * nothing is inserted, but observers are still notified.
	 */
	public void setAds(List<ADBase> ads) {
		if(adFeed!=null && adFeed.getPageIndex()==33){
			adFeed.setAds(ads);
			adFeed.setPageIndex(33);
		}
		else{
			adFeed=new FeedPageData();
			adFeed.setAds(ads);
			adFeed.setPageIndex(33);
		}
		if(!ValidationUtils.isEmpty(items)&&items.size()>5){
			if(items.get(4).getPageIndex()!=33){
				items.add(4,adFeed);
			}else{
				items.remove(4);
				items.add(4,adFeed);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Views shared by person rows. likesGroup and likesIcon are looked up in getView, not in
	 * initItemViews.
	 */
	class ItemViewHolder {
		LinearLayout genLayout;
		LinearLayout constellationLayout;
		ImageView headPicView;
		ImageView constellationIcon;
		TextView userNameText;
		TextView timeText;
		TextView distanceText;
		TextView ageText;
		TextView messageText;
		ImageView dietaryIcon;// 饮食
		ImageView petIcon;// 宠物
        View nearbyDivider;
		FlowGroupView likesGroup; 
		ImageView likesIcon;
	}
	/**
	 * Person-row holder that adds the work or school line, its icon and a second text line.
	 */
	class JobViewHolder extends ItemViewHolder {

		TextView jobText; //职位
		TextView othersText;
		ImageView jobIcon;

	}
	class AdViewHolder {
		HorizontalListView adList;
	}
}
