/*
 * Turns a list of Contact objects into rows of the visit_list_item layout for a ListView. Each row
 * shows the head picture, name, gender, a time and distance line, Facebook work or school text, up
 * to five like tags or a status or mood line, and pet, dietary and constellation badges. Rows are
 * recycled through a ViewHolder kept as the view's tag: getView binds the basic fields, then hands
 * off to bindFacebookInfo and bindContactBadges. A long press offers a delete that removes the
 * contact's visit records, drops the row, and leaves the activity once the list is empty. An
 * add-friend listener and handler pair sends a one-contact sync and, on success, stores the
 * returned contact and clears the pending request.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.provider.VisitDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.ConstellationHelper;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.SyncContactsThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContactListAdapter3 extends BaseAdapter{
	/**
	 * Shared ImageLoader singleton; it loads head pictures asynchronously into whichever recycled
	 * ImageView is passed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Taken from the application in the constructor; supplies the current uid to every database
	 * service and receives contacts added by AddFriendHandler.
	 */
	protected AddressBookDoc addressBookDoc = null;
	DecimalFormat distanceFormat;
	/**
	 * Searched by AddFriendHandler for a child tagged with the contact's uid, which is hidden
	 * after a successful add.
	 */
	protected View parentView;
	
	/**
	 * Each entry of the lookingfor_list resource is split on a comma: the label is at index 0 and
	 * the numeric code at index 1.
	 */
	private String[] lookingForList = null;
	/**
	 * Same "label,code" format, read in bindFacebookInfo to turn an affection state code into
	 * text.
	 */
	String[] emotionStateList = null;
	
	/**
	 * Bound to the current uid; the long-press delete removes visit records through it.
	 */
	private VisitDBService contactDao;
	private ConstellationHelper constellationHelper;
	
	/**
	 * Opens the profile page of one contact; a new instance is attached to both the head image and
	 * the whole row on every bind.
	 */
	private class HeadPicClickListener implements View.OnClickListener {
		private Contact contact;
		private Activity activity;
		public HeadPicClickListener(){
		}
		public HeadPicClickListener(Contact contact, Activity activity){
			this.contact = contact;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Relies on the two-argument constructor having set contact and activity.
			new ContactOpener(activity,contact.getUid(),"",contact.getHeadPic()).openContactPage();
		}
	}

	private Activity activity;
	
	/**
	 * Backing list: it grows through addContacts and shrinks through the long-press delete, and
	 * getCount and getItem read it directly.
	 */
	private ArrayList<Contact> mList;
	
	/**
	 * May be null; in that case no client-side distance is computed and rows show only time text
	 * or nothing.
	 */
	private LocationPoint currentLocation;
	
	public ContactListAdapter3(Activity activity, LocationPoint location, View parentView){
		this.activity = activity;
		mList = new ArrayList<Contact>();
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		distanceFormat = new DecimalFormat("0.00");
		currentLocation = location;
		this.parentView = parentView;
		
	    // addressBookDoc must be fetched before this line, because the DAO is keyed by the current
	    // uid it provides.
	    contactDao= VisitDBService.getInstance(addressBookDoc.getCurrentUid(), this.activity);
		constellationHelper = new ConstellationHelper();
		lookingForList =activity.getResources().getStringArray(R.array.lookingfor_list);
		emotionStateList =this.activity.getResources().getStringArray(R.array.emotionstate_list);
	}
	
	/**
	 * Only appends; the caller must call notifyDataSetChanged afterwards for the ListView to show
	 * the new rows.
	 */
	public void addContacts(List<Contact> contacts){
		mList.addAll(contacts);
	}

	/**
	 * Holds the child views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		// 主体
		TextView messageText;
		// 顶部
		ImageView headPicImage;
		TextView distanceTimeText;
		TextView userNameText;
		ImageView genderImage;
		TextView ageText;
		// 底部
		ImageView feedTextImage;
		FlowGroupView likesGroup;
		TextView jobText;
		ImageView jobImage;
		TextView othersText;
		TextView schoolText;
		// 角标
		ImageView constellationImage;
		LinearLayout constellationLayout;
		ImageView dietaryImage;
		ImageView petImage;
	}

	/**
	 * A recycled convertView still shows the previous contact, so every field, listener and child
	 * list is rebound on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LogHelper.logDebug("VisitorListAdapter","getView");
		 
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.messageText = (TextView)convertView.findViewById(R.id.message_text);
			viewHolder.likesGroup =(FlowGroupView)convertView.findViewById(R.id.friend_list_item_gv_likes);
			// Keeps the like tags to a single row.
			viewHolder.likesGroup.setMaxLines(1);
			viewHolder.distanceTimeText = (TextView)convertView.findViewById(R.id.distance_time_textview);
			viewHolder.headPicImage = (ImageView)convertView.findViewById(R.id.headpic_imgview);
			viewHolder.userNameText = (TextView)convertView.findViewById(R.id.user_name_textview);
			viewHolder.genderImage = (ImageView)convertView.findViewById(R.id.gender_imageview);
			viewHolder.ageText = (TextView)convertView.findViewById(R.id.age_textview);
			// The age, school and distance/time views start hidden; the binding below sets their
			// text but does not make them visible.
			viewHolder.ageText.setVisibility(View.GONE);
			viewHolder.constellationLayout = (LinearLayout)convertView.findViewById(R.id.constellation_lay);
			viewHolder.constellationImage = (ImageView)convertView.findViewById(R.id.constellation_imageview);
			viewHolder.dietaryImage = (ImageView)convertView.findViewById(R.id.dietary_imageview);
			viewHolder.petImage = (ImageView)convertView.findViewById(R.id.pet_imageview);
			viewHolder.feedTextImage = (ImageView)convertView.findViewById(R.id.feed_text_imageview);
			viewHolder.jobText = (TextView)convertView.findViewById(R.id.job_text);
			viewHolder.jobImage = (ImageView)convertView.findViewById(R.id.job_imageview);
			viewHolder.othersText = (TextView)convertView.findViewById(R.id.tv_others);
			viewHolder.schoolText = (TextView)convertView.findViewById(R.id.school_text);
			viewHolder.schoolText.setVisibility(View.GONE);
			viewHolder.distanceTimeText.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		// A null entry skips all binding and listener setup for that row.
		if(mList!=null){
		    final Contact c = mList.get(position);
			//用户头像
			if(c != null)
			{
	            int gender = c.getGender();
	            // Gender 1 gets the girl placeholder options; any other value gets the default
	            // head options.
	            if(gender == 1)
		        {
			    	imageLoader.displayImage(c.getHeadPicUrlPath(), holder.headPicImage, ImageDisplayUtils.girlHeadDefaultOptions);
			    }else{
				    imageLoader.displayImage(c.getHeadPicUrlPath(), holder.headPicImage, ImageDisplayUtils.defaultHeadOptions);			    	
			    }
	            
			    //用户昵称
	            holder.userNameText.setText(c.getFinalName());
	            //性别
	            setGenderImage(c.getGender(), holder.genderImage);
	          //年龄
	            if(c.getBirthDate() != null) {
	    			Calendar calendar = Calendar.getInstance();
	    			calendar.setTimeInMillis(c.getBirthDate().getTime());
	    			int cY = calendar.get(Calendar.YEAR);
	    			// Only the birth year is passed to BirthDate, so the month and day do not
	    			// affect the age.
	    			int age = new BirthDate(cY).getAge();
	    			holder.ageText.setText(""+age);
	    			
	    			holder.ageText.setVisibility(View.GONE);
	    		} else {
	    			holder.ageText.setText("");
	    			holder.ageText.setVisibility(View.GONE);
	    		}
	    			
	            //显示卡片
	            holder.feedTextImage.setVisibility(View.VISIBLE);
	    		// Outside the located city the line is blanked. Inside it there are four cases,
	    		// and a lastTm of 0 or a lat/lng of 0.0 counts as missing. With both time and
	    		// coordinates, it shows time and distance through distance_time_b. With time only,
	    		// it shows the time text; with coordinates only, the distance; with neither, an
	    		// empty string. For example, a nonzero lastTm with lat 0.0 takes the time-only
	    		// branch.
	    		if(LocationConstant.isInLocatedCity()) 
	    		{
		    		if(c.getLastTm() !=0 && c.getLat() !=0.0 && c.getLng() !=0.0)
			    	{
			    		String showTime = c.getShowTime();
			    		String timeAgoText = AppUtils.getTimeAgoText(activity, showTime, c.getLastTm());
			    		if(currentLocation != null){
							// Arguments go longitude first, then latitude, for each point,
							// matching the call in the coordinates-only branch.
							double distance = GeoUtils.greatCircleDistance(Double.valueOf(currentLocation.getLongitude()),
									Double.valueOf(currentLocation.getLatitude()),c.getLng(), c.getLat());
			    			// The server distance, getDistancePamra and the local great-circle
			    			// distance all go to getDistanceText, which picks the text to show.
			    			String distanceStr = AppUtils.getDistanceText(activity, c.getServerDistance(), c.getDistancePamra(), distance);
	    			    	holder.distanceTimeText.setText(String.format(activity.getString(R.string.distance_time_b),timeAgoText,distanceStr));	
			    		}else{
			    			holder.distanceTimeText.setText(timeAgoText);	
			    		}	    			    	
			    	}else if(c.getLastTm() !=0){
		    			String showTime = c.getShowTime();
		    			String timeAgoText = AppUtils.getTimeAgoText(activity, showTime, c.getLastTm());
		    			holder.distanceTimeText.setText(timeAgoText);
		    		}else if(c.getLat() !=0.0 && c.getLng() !=0.0){
			    		if(currentLocation != null){
							double distance = GeoUtils.greatCircleDistance(Double.valueOf(currentLocation.getLongitude()),
									Double.valueOf(currentLocation.getLatitude()),c.getLng(), c.getLat());
			    			String distanceStr = AppUtils.getDistanceText(activity, c.getServerDistance(), c.getDistancePamra(), distance);
	    			    	holder.distanceTimeText.setText(distanceStr);
			    		}else{
			    			holder.distanceTimeText.setText("");	
			    		}
			    	}else{
			    		holder.distanceTimeText.setText("");			    		
			    	}
		    	} else {
		    		holder.distanceTimeText.setText("");
		    	}
	    		//fb点赞信息
	    		bindFacebookInfo(holder,c);
	            bindContactBadges(c, holder);

	    		// Fresh listeners are created per bind so that a recycled row opens the contact it
	    		// currently shows.
	    		holder.headPicImage.setOnClickListener(new HeadPicClickListener(c,activity));
				
	    		convertView.setOnClickListener(new HeadPicClickListener(c,activity));
	    		// The dialog lists two actions through ActionListAdapter: index 0 deletes, while
	    		// index 1 (cancel) falls to default and only dismisses.
	    		convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						String removeText = ContactListAdapter3.this.activity.getResources().getString(R.string.str_common_delete);;
						String cancelText = ContactListAdapter3.this.activity.getResources().getString(R.string.str_common_cancel);

						AlertDialog adialog = new AlertDialog.Builder(
								ContactListAdapter3.this.activity)
								.setAdapter(
										new ActionListAdapter(new String[] {
												removeText,  cancelText }, ContactListAdapter3.this.activity),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0,
													int arg1) {
												arg0.dismiss();
												switch (arg1) {
												case 0:
													// position is the value captured when this row was
													// bound. Visits are deleted by that contact's uid,
													// then the list entry is removed and the adapter
													// refreshed.
													contactDao.deleteVisitsByUid(ContactListAdapter3.this.mList.get(position)
									    			.getUid());
													ContactListAdapter3.this.mList.remove(position);
													ContactListAdapter3.this.notifyDataSetChanged();
													// Removing the last contact closes the screen
													// through onBackPressed.
													if (ValidationUtils.isEmpty(ContactListAdapter3.this.mList)) {
														ContactListAdapter3.this.activity.onBackPressed();
													}
													
													break;
												default:
													break;
												}
											}
										}).show();
						// The selector is set after show(), once the dialog's list view exists.
						if(adialog.getListView()!= null)
							adialog.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
						return true;
					}
				});
	        }
		}
		return convertView;
	}
	
    @Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}
	
    @Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * 1 selects the female drawable; 0 and every other value select the male drawable.
	 */
	public void setGenderImage(int gender, ImageView genderImage) {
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
	 * Gender 0 or -1 is replaced by 1, so the following gender != 0 test always holds. The loop
	 * sets the label of the first entry whose code equals the gender. For example, -1 becomes 1
	 * and matches the entry ending in ",1". If nothing matches, the text view is left unchanged.
	 */
	private void setLookingForText(int gender,TextView textView) {
		int count = lookingForList.length;
		if(gender == 0||-1 ==gender){
			gender=1;
		}
		if(gender != 0){
			for (int i = 0; i < count; i++) {
				if(lookingForList[i].split(",")[1].equals(String.valueOf(gender))) {
					textView.setText(lookingForList[i].split(",")[0]);
					return;
				}
			}
			return;
		}
	}
	
	/**
	 * AppUtils.setAgeBackground styles the constellation layout by gender before the badges are
	 * updated.
	 */
	private void bindContactBadges(Contact contact, ViewHolder holder) 
	{
		AppUtils.setAgeBackground(contact.getGender(), holder.constellationLayout, activity);
        //宠物和饮食
        if (contact.getPetState() == 0 || 9 == contact.getPetState()) 
		{
		    holder.petImage.setVisibility(View.GONE);
		} else {
		    holder.petImage.setVisibility(View.VISIBLE);
		}
		
		// Only dietary state 1 shows the badge; 0 and every other value hide it.
		switch(contact.getDietaryState())
		{
				
			case 1:
				holder.dietaryImage.setVisibility(View.VISIBLE);
				break;
			case 0:
			default:
				holder.dietaryImage.setVisibility(View.GONE);
				break;
		}
	
		//星座处理
        if(contact.getBirthDate() != null)
        {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(contact.getBirthDate().getTime());

			// Calendar months are zero-based, so one is added. A birth date in March gives MONTH
			// 2, so cM is 3.
			int cM = calendar.get(Calendar.MONTH) + 1;
			int cD = calendar.get(Calendar.DATE);
			
			holder.constellationImage.setBackgroundResource(constellationHelper.getConstellationIcon(activity, cM, cD));
		} else {
			// Resource 0 clears the background, so a recycled row does not keep the previous
			// contact's constellation icon.
			holder.constellationImage.setBackgroundResource(0);
		}
	}
	
	/**
	 * The job line is chosen by priority: a non-empty employer first, then a non-empty school
	 * name, otherwise the freelancer text. Without FacebookInfo the freelancer text is used as
	 * well. Both texts are cleared first so nothing from a recycled row survives.
	 */
	private void bindFacebookInfo(ViewHolder holder,Contact contact){
		FacebookInfo info = contact.getFacebookInfo();
		holder.jobText.setText("");
		holder.othersText.setText("");
		
		if(info != null)
		{					
			FacebookInfo.Work work = info.getWork();
			FacebookInfo.School school = info.getSchool();
			
			if(work != null && !StringUtils.isEmpty(work.getEmployerName())){
				
				Drawable dp = activity.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobImage.setImageDrawable(dp);
				
				holder.jobText.setVisibility(View.VISIBLE);
				String employerName = work.getEmployerName();
		
				// An employer equal, ignoring case, to the facebook_sync_item_none string is shown
				// as the short "none" text instead.
				if(!StringUtils.isEmpty(employerName) && employerName.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none)))
				{
					holder.jobText.setText(activity.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				}else
				{
					holder.jobText.setText(employerName);
					
					// With a position the text becomes "employer , position"; for example employer
					// "A" and position "B" give "A , B".
					if(!StringUtils.isEmpty(work.getPositionName()))
						holder.jobText.setText(employerName+" , "+work.getPositionName());
				}
				
			}else if(school != null && !StringUtils.isEmpty(school.getName()))
			{
				Drawable dp = activity.getResources().getDrawable(R.drawable.nearby_school);
				holder.jobImage.setImageDrawable(dp);
				
				holder.jobText.setVisibility(View.VISIBLE);
				String schoolName = school.getName();
				
				if(!StringUtils.isEmpty(schoolName) && schoolName.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none)))
				{
					holder.jobText.setText(activity.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				}else
				{
					holder.jobText.setText(schoolName);
					
					// With a year the text becomes "school , year"; for example "X" and "2" give
					// "X , 2".
					if(!StringUtils.isEmpty(school.getYear()))
						holder.jobText.setText(schoolName+" , "+school.getYear());
				}
			}else
			{
				Drawable dp = activity.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobImage.setImageDrawable(dp);
				
				holder.jobText.setVisibility(View.VISIBLE);
			    holder.jobText.setText(activity.getString(R.string.freelancer));
				
			}
		}else
		{
			Drawable dp = activity.getResources().getDrawable(R.drawable.nearby_occupation);
			holder.jobImage.setImageDrawable(dp);
			
			holder.jobText.setVisibility(View.VISIBLE);
			holder.jobText.setText(activity.getString(R.string.freelancer));
		}
		// 点赞
		holder.likesGroup.removeAllViews();
		if(info != null&&info.getLikeList() != null &&info.getLikeList().size()>0){
			holder.messageText.setVisibility(View.GONE);
			holder.feedTextImage.setVisibility(View.VISIBLE);
			holder.feedTextImage.setImageResource(R.drawable.person_likes_small);
			holder.likesGroup.setVisibility(View.VISIBLE);
			ArrayList<String> likes = extractLikeNames(info.getLikeList());
			int length = likes.size();
			// At most five tags are added, counted after nulls and empty names are filtered out;
			// eight valid names yield tags for indices 0 to 4.
			if(likes.size()>5){
				length = 5;
			}
			for(int index = 0 ; index<length ;index++){
				LogHelper.logInfo("SelfContact", "getLikeList item:"+index+"项 "+likes.get(index));
				addLikeTag(activity,likes.get(index), holder.likesGroup);
			}
		}else{
			holder.likesGroup.setVisibility(View.GONE);
			//两种状态:1为个人签名信息最优，2为心情状态
			holder.messageText.setVisibility(View.VISIBLE);
			holder.feedTextImage.setVisibility(View.VISIBLE);
			// Without likes, a non-empty description is shown with the status icon. Otherwise the
			// affection state is looked up in emotionStateList, with values of 0 or below mapped
			// to 1, and shown with the affection icon. If no code matches, messageText keeps
			// whatever text it had.
			if(StringUtils.isEmpty(contact.getDescription())){
				int key = contact.getAffectionState();
				if(key<=0)key=1;
				for(int i=0;i<emotionStateList.length;i++) {
					if(emotionStateList[i].split(",")[1].equals(String.valueOf(key))) {
						holder.messageText.setText(emotionStateList[i].split(",")[0]);
						holder.feedTextImage.setImageResource(R.drawable.person_affection_small);
						break;
					}
				}
			}else{
				holder.messageText.setText(contact.getDescription());
				holder.feedTextImage.setImageResource(R.drawable.person_status_small);
			}
		}
	}

	/**
	 * Builds one like tag: a single-line TextView at size 12, ellipsized at the end, with right
	 * margin 15 and vertical margins 5. setMargins takes pixels and the float setTextSize uses sp.
	 */
	private void addLikeTag(Activity activity,String text,FlowGroupView likesGroup) {

		TextView tag = new TextView(activity);

		ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lps.setMargins(0, 5, 15, 5);
		tag.setLayoutParams(lps);
		tag.setBackgroundResource(R.drawable.sl_shape_textback);
		tag.setTextColor(activity.getResources().getColor(
				R.color.nearby_text_color));
		tag.setText(text);
		tag.setTextSize(12.0f);
		tag.setGravity(Gravity.CENTER);
		tag.setSingleLine(true);
		tag.setEllipsize(TextUtils.TruncateAt.END);
		
		likesGroup.addView(tag);
		// A layout is requested after each addition so the flow group re-wraps its children.
		likesGroup.requestLayout();
	}
		
	/**
	 * Skips null likes and likes with empty names, keeping the original order.
	 */
	private ArrayList<String> extractLikeNames(List<FacebookInfo.Like> likes){
		
		ArrayList<String> likeNames = new ArrayList<String>();
		
		for(int index = 0 ; index<likes.size() ;index++)
		{
			if(likes.get(index) != null && !StringUtils.isEmpty(likes.get(index).getName()))
				likeNames.add(likes.get(index).getName());
		}
		
		return likeNames;
	}
		
	/**
	 * Sends a request to add the contact as a friend. The progress dialog shown here is dismissed
	 * by AddFriendHandler once the sync thread posts its result.
	 */
	private class AddFriendClickListener implements View.OnClickListener {
		Contact contact;

		public AddFriendClickListener(Contact contact){
			this.contact = contact;
		}
		@Override
		public void onClick(View arg0) {
			AppUtils.showProgressDialog("", activity.getResources().getString(R.string.addfriend), activity);
			
			List<Contact> contacts = new ArrayList<Contact>();
			
			// Only the uid and allowFeed are copied into a new Contact, so the sync sends a
			// minimal record.
			Contact c = new Contact();
			c.setAllowFeed(true);
			c.setUid(contact.getUid());
			
			contacts.add(c);
			
		    // Built on the thread running onClick, so its messages are handled on that thread's
		    // looper.
		    AddFriendHandler addFriendHandler = new AddFriendHandler(c);
			
			new SyncContactsThread(addressBookDoc.getCurrentUid(), "", contacts, addressBookDoc, addFriendHandler).start();
		}
		
	}
	
	/**
	 * msg.what 0 reports failure with a toast. 1 carries a ContactRange in obj and triggers the
	 * success path. Any other value does nothing beyond dismissing the dialog, which happens for
	 * every message.
	 */
	private class AddFriendHandler extends Handler {
        private RecommendDbService requestDao;
        private Contact contact;

		public AddFriendHandler(Contact contact) {
			this.contact = contact;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// fail
				ToastUtils.showToast(activity,activity.getString(R.string.add_friend_fail));
				break;
			case 1:

				// INVISIBLE hides the tagged view in parentView while keeping its space in the
				// layout.
				View v = parentView.findViewWithTag(contact.getUid());
				if (v != null)
					v.setVisibility(View.INVISIBLE);

				ContactRange contactRange = (ContactRange) msg.obj;
				
				ContactDbService contactDbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication
						.getInstance(activity));

				List<Contact> contacts = contactRange.getContacts();

				if (!ValidationUtils.isEmpty(contacts)) {

					// Only the first returned contact is added to the address book. It is then
					// inserted or updated in ContactDbService depending on hasNormalContact, which
					// receives the uid parsed as an Integer.
					Contact c = addressBookDoc.addContact(contacts.get(0), true, true);// 添加到addbook
					if (c != null) {
						//保存到数据库
						if (!contactDbService.hasNormalContact(Integer
								.valueOf(c.getUid()))) {
							contactDbService.saveContact(new DBContact(c
									.getUid(), c));
						} else {
							contactDbService.updateContact(new DBContact(c
									.getUid(), c));
						}
						//begin 同步一下朋友们的信息
						if (c.isSureFriend()) {
							StrangerFeedDBService strangerFeedDBService = StrangerFeedDBService
									.getInstance(addressBookDoc.getCurrentUid(),
											AppApplication.getInstance(AppApplication.getInstance(activity)));
							strangerFeedDBService.deleteFeedsByUid(c.getUid());

							FeedSyncStarter starter = new FeedSyncStarter(
									activity,addressBookDoc.getCurrentUid());
							starter.startFeedSync();
						}
						//end
					}
				}
				//取消好友请求
				this.requestDao = RecommendDbService.getInstance(addressBookDoc.getCurrentUid(), activity);
				requestDao.deleteByUid(contact.getUid());
				addressBookDoc.notifyDataChanged();
				
				ToastUtils.showToast(activity,activity.getString(R.string.request_send));
				break;
			default:
				break;
			}
			AppUtils.dismissDialog();
		}
	}
	
}
