/*
 * Fills the rows of a contact list. Each row shows an avatar, a name, a gender icon, a
 * time-and-distance line, a constellation icon, a work or school line, and either up to five
 * Facebook likes or a status/affection line. getView inflates friend_list_item only when it gets
 * no recycled view and caches the child views in a ViewHolder tag. On every call it clears the
 * fields and rebinds them from the Contact at that position through bindFacebookInfo and
 * setConstellation. The constructor and replaceContacts copy the caller's list, while setContacts
 * and setContactsWithMode keep the caller's list itself. Tapping an avatar opens that contact's
 * page through ContactOpener.
 */
package com.mirilia.views.adapters.contacts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.ConstellationHelper;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private Activity context;	
	private List<Contact> contacts;
	/**
	 * Defaults to false and is changed only by setContactsWithMode.
	 */
	private boolean nearbyMode = false;
	/**
	 * Cached size of contacts; getCount recomputes it from the list on every call.
	 */
	private int count;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * -1 means no row is selected; setContacts and setContactsWithMode reset it to -1.
	 */
	public int selectedPosition = -1;
	private ConstellationHelper constellationResolver;
	protected AddressBookDoc addressBookDoc = null;
	private DecimalFormat distanceFormat;
	private SchoolDBService dataProvider;
	/**
	 * May be null, in which case getView shows the time text without a computed distance.
	 */
	private LocationPoint userLocation;
	/**
	 * Each entry is split on a comma: field 0 is the label shown and field 1 is the numeric value
	 * it is matched against, so every entry must contain a comma.
	 */
	private String[] lookingForItems =  null;
	/**
	 * Same "label,value" layout as lookingForItems, keyed by affection state.
	 */
	String[] emotionStates = null;

	public ContactListAdapter(Activity context, List<Contact> contacts, LocationPoint userCurrentLoc) {
		this.context = context;
		// Works on a private copy, so later changes to the caller's list are not seen until one of
		// the setters or replaceContacts is called.
		this.contacts = new ArrayList<Contact>();
		this.contacts.clear();
		this.contacts.addAll(contacts);
		if (!nearbyMode) {
			count = this.contacts.size();
		}else {
			count = this.contacts.size();
		}
		this.addressBookDoc = AppApplication.getInstance(context).getAddressBookDoc();
		// The pattern "0.00" always gives two decimals, e.g. 1.5 becomes "1.50".
		this.distanceFormat = new DecimalFormat("0.00");
		this.userLocation = userCurrentLoc;
		this.dataProvider = SchoolDBService.getInstance(context.getApplicationContext());
		this.constellationResolver = new ConstellationHelper();
		lookingForItems = context.getResources().getStringArray(R.array.lookingfor_list);
		emotionStates = this.context.getResources().getStringArray(R.array.emotionstate_list);
	}
	
	public void replaceContacts(List<Contact> contacts) {
		// The copy is taken before clearing, so passing the adapter's own list (held by reference
		// after setContacts) does not empty it before addAll runs.
		List<Contact> newContacts = new ArrayList<Contact>(contacts);
		this.contacts.clear();
		// Does not call notifyDataSetChanged; the caller must refresh the view.
		this.contacts.addAll(newContacts);
	}

	/**
	 * Holds one row's child views so that a recycled row skips findViewById.
	 */
	class ViewHolder { 
		TextView  messageText;
		FlowGroupView likesGroup;
		TextView distanceText;
		ImageView headPic;
		TextView userName;
		ImageView genderIcon;
		TextView ageText;
		TextView jobText;
		ImageView jobIcon;
		ImageView constellationIcon;
		ImageView feedIcon;
		TextView othersText;
		LinearLayout constellationLayout;
	}

	/**
	 * Re-reads the size each time, so getCount still matches the list after replaceContacts, which
	 * does not update count.
	 */
	public int getCount() {
		if (!nearbyMode) {
			count = contacts.size();
		}else {
			count = contacts.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return this.getContact(position);
	}

	/**
	 * The id is just the position, so it is not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public Contact getContact(int groupPosition) {
		return contacts.get(groupPosition);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView==null){
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView  = mInflater.inflate(R.layout.friend_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.messageText = (TextView) convertView.findViewById(R.id.message_text);	
			holder.likesGroup = (FlowGroupView)convertView.findViewById(R.id.friend_list_item_gv_likes);
			// Limits the likes flow layout to a single line of tags.
			holder.likesGroup.setMaxLines(1);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance_time_textview);			
			holder.headPic = (ImageView) convertView.findViewById(R.id.headpic_imgview);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name_textview);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.gender_imageview);
			holder.ageText = (TextView) convertView.findViewById(R.id.age_textview);	
			// Age and distance start hidden when the row is created; the age stays hidden on every
			// bind below.
			holder.ageText.setVisibility(View.GONE);
			holder.constellationLayout = (LinearLayout) convertView.findViewById(R.id.constellation_lay);
			holder.constellationIcon = (ImageView) convertView.findViewById(R.id.constellation_imageview);
			holder.feedIcon = (ImageView) convertView.findViewById(R.id.feed_text_imageview);
			holder.jobText = (TextView) convertView.findViewById(R.id.job_text);
			holder.jobIcon = (ImageView) convertView.findViewById(R.id.job_imageview);
			holder.othersText = (TextView) convertView.findViewById(R.id.tv_others);				
			holder.distanceText.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row still holds the previous contact's content, so these fields are cleared
		// before rebinding.
		holder.messageText.setText("");
		holder.distanceText.setText("");
		holder.headPic.setBackgroundDrawable(null);
		holder.userName.setText("");
		holder.genderIcon.setBackgroundDrawable(null);
		holder.ageText.setText("");
		holder.feedIcon.setBackgroundDrawable(null);
		holder.jobText.setText("");
		
		if(nearbyMode){
		}
		Contact contact = contacts.get(position);
		// Gender 1 gets the girl placeholder while the avatar loads; every other value gets the
		// default one.
		if (contact != null && contact.getGender() == 1) {
			imageLoader.displayImage(contact.getHeadPicUrlPath(), holder.headPic,ImageDisplayUtils.girlHeadDefaultOptions);
		}else {
			imageLoader.displayImage(contact.getHeadPicUrlPath(), holder.headPic,ImageDisplayUtils.defaultHeadOptions);
		}
		holder.userName.setText(contact.getFinalName());
		setGenderIcon(contact.getGender(),holder.genderIcon);
		
		//\u8bbe\u7f6e\u5e74\u9f84
		if (contact.getBirthDate() != null ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(contact.getBirthDate().getTime());
			int year = calendar.get(Calendar.YEAR);
			BirthDate birthDate = new BirthDate(year);
			int age = birthDate.getAge();
			holder.ageText.setText(""+age);
			holder.ageText.setVisibility(View.GONE);
		}else{
			holder.ageText.setText("");
			holder.ageText.setVisibility(View.GONE);
		}
		
		// Outside the located city the line is blank. Inside it there are four cases: with a last
		// time and both coordinates it shows time and distance; with only a last time it shows the
		// time; with only coordinates it shows the distance; otherwise it shows nothing. A
		// coordinate of exactly 0.0 counts as missing.
		if(LocationConstant.isInLocatedCity()){
			if (contact.getLastTm()!=0 && contact.getLat()!=0.0d && contact.getLng()!=0.0d) {
				String showTime = contact.getShowTime();
				String timeText = AppUtils.getTimeAgoText(context, showTime,contact.getLastTm());
				if(userLocation!=null){
					// Both points are passed longitude first, then latitude.
					double distance = GeoUtils.greatCircleDistance(Double.valueOf(userLocation.getLongitude()), Double.valueOf(userLocation.getLatitude()),
							contact.getLng(), contact.getLat());
					// Hands the server-side distance and its parameter to getDistanceText together
					// with the locally computed great-circle distance.
					String distanceText = AppUtils.getDistanceText(context, contact.getServerDistance(), contact.getDistancePamra(), distance);
					// Fills distance_time_b with the time text first and the distance text second.
					holder.distanceText.setText(String.format(context.getString(R.string.distance_time_b), timeText, distanceText));
				}
				else {
					holder.distanceText.setText(timeText);
				}
			}else if (contact.getLastTm()!=0) {
				String showTime = contact.getShowTime();
				String timeText = AppUtils.getTimeAgoText(context, showTime,contact.getLastTm());
				holder.distanceText.setText(timeText);
			}else if (contact.getLat()!=0.0d && contact.getLng()!=0.0d) {
				// Without a user location no local distance can be computed, so the line is left
				// blank.
				if(userLocation!=null){
					double distance = GeoUtils.greatCircleDistance(Double.valueOf(userLocation.getLongitude()), Double.valueOf(userLocation.getLatitude()),
							contact.getLng(), contact.getLat());
					String distanceText = AppUtils.getDistanceText(context, contact.getServerDistance(), contact.getDistancePamra(), distance);
					holder.distanceText.setText(distanceText);
				}else {
					holder.distanceText.setText("");
				}
			}
			
			else {
				holder.distanceText.setText("");
			}
		}else {
			holder.distanceText.setText("");
		}
		
		// Sets the job/school line and chooses between the likes tags and the status/affection
		// message.
		bindFacebookInfo(holder,contact);
		//\u8bbe\u7f6e\u661f\u5ea7
		setConstellation(contact,holder);
		//\u5934\u50cf\u70b9\u51fb\u4e8b\u4ef6
		holder.headPic.setOnClickListener(new ContactClickListener(contact, context));
		return convertView;
	}
	
	/**
	 * Keeps the contact captured at bind time together with the activity used to open its page.
	 */
	private class ContactClickListener implements View.OnClickListener {
		private Contact contact;
		private Activity act;
		
		public ContactClickListener(){			
		}
		
		public ContactClickListener(Contact contact, Activity context){
			this.contact = contact;
			this.act = context;
		}
		@Override
		public void onClick(View v) {
			// Passes the uid, an empty string, the head picture and the gender to ContactOpener.
			new ContactOpener(act, contact.getUid(),"", contact.getHeadPic(), contact.getGender()).openContactPage();
		}		
	}
	
	/**
	 * Keeps the caller's list by reference, so later outside changes to it show up in the adapter.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts =contacts;
		if (!nearbyMode) {
			count = contacts.size();
		}else {
			count = contacts.size();
		}
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * Like setContacts, but it also switches nearbyMode and replaces the user location used for
	 * distances before notifying.
	 */
	public void setContactsWithMode(List<Contact> contacts, boolean nearbyMode, LocationPoint locationPoint) {
		this.nearbyMode =nearbyMode;
		this.contacts =contacts;
		if (!nearbyMode) {
			count = contacts.size();
		}else {
			count = contacts.size();
		}
		selectedPosition = -1;
		this.userLocation = locationPoint;
		notifyDataSetChanged();
	}

	/**
	 * [\u529f\u80fd\u6982\u8ff0]:<br>			
	 *		\u518d\u5176他\u4eba\u5934\u50cf\u4e0b\u8f66\u533a\u5206\u6027\u522b
	 * @param gender
	 * @param view
	 */
	public void setGenderIcon(int gender, ImageView view){
		// 0 gives the male image and 1 the female image; any other value passes resource 0, which
		// clears the image.
		switch (gender) {
		case 0:
			view.setImageResource(R.drawable.gender_bg_male);
			break;
		case 1:
			view.setImageResource(R.drawable.gender_bg_female);
			break;	
		default:
			view.setImageResource(0);
			break;
		}
	}
	
	/**
	 * Gender 0 or -1 maps to 1. The label is the first field of the first lookingForItems entry
	 * whose second field equals that value, e.g. gender 2 looks for an entry "x,2". If nothing
	 * matches, the text is left unchanged.
	 */
	private void setGenderText(int gender, TextView view) {
		int lookingForItemsSize = lookingForItems.length;
		int showGenderValue = gender;
		if(gender == 0 || -1 == gender){
			showGenderValue = 1;//\u4e0d\u9650\u7684\u65f6\u5019\uff0c\u5bf9\u65b9\u662f\u5973\u6027/男性
		}																								
		if(showGenderValue != 0){
			for(int i=0;i<lookingForItemsSize; i++){
				String[] singleUnit = lookingForItems[i].split(",");
				if (singleUnit[1].equals(String.valueOf(showGenderValue))) {
					view.setText(singleUnit[0]);
					break;
				}
			}//for \u7ed1\u5b9a\u5bf9\u65b9\u7684\u6027\u522b
		}
	}

	
	private void setConstellation(Contact contact, ViewHolder holder) {
		// The constellation layout's background depends on gender and is set even when there is no
		// birth date.
		AppUtils.setAgeBackground(contact.getGender(), holder.constellationLayout, context);
		if (contact.getBirthDate() != null ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(contact.getBirthDate().getTime());
			// Calendar.MONTH is zero-based, so 1 is added; a birth date of March 5 gives month 3
			// and day 5.
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			holder.constellationIcon.setBackgroundResource(constellationResolver.getConstellationIcon(context, month, day));
		}else {
			// A transparent background clears the icon a recycled row may still show.
			holder.constellationIcon.setBackgroundResource(android.R.color.transparent);
		}
		
	}
	
	/**
	 * Work with an employer name takes precedence, then school with a name, then the freelancer
	 * text. The freelancer text is also used when there is no Facebook info at all.
	 */
	private void bindFacebookInfo(ViewHolder holder,Contact contact){
		FacebookInfo info = contact.getFacebookInfo();
		// Cleared first so that branches which do not set them leave no stale text on a recycled
		// row.
		holder.jobText.setText("");
		holder.othersText.setText("");
		if (info != null) {
			FacebookInfo.Work work = info.getWork();
			FacebookInfo.School school = info.getSchool();
			if(work != null &&!StringUtils.isEmpty(work.getEmployerName())){//\u8bbe\u7f6eFacebook\u4f5c\u4e3a
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				String workName = work.getEmployerName();
				// An employer equal, ignoring case, to the facebook_sync_item_none string is shown
				// as the short facebook_sync_item_none_simple text.
				if(!StringUtils.isEmpty(workName) && workName.equalsIgnoreCase(context.getResources().getString(R.string.facebook_sync_item_none))){
					holder.jobText.setText(context.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				}else{
					holder.jobText.setText(workName);								
					if(!StringUtils.isEmpty(work.getPositionName())){
						// With a position the line reads "employer , position", e.g. "Shop ,
						// Clerk".
						holder.jobText.setText(workName + " , " + work.getPositionName());
					}
				}		
			}else if(school !=null && !StringUtils.isEmpty(school.getName())){//\u8bbe\u7f6eFacebook\u5b66\u6821
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearby_school);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				String schoolName = school.getName();
				if(!StringUtils.isEmpty(schoolName) && schoolName.equalsIgnoreCase(context.getResources().getString(R.string.facebook_sync_item_none))){
					holder.jobText.setText(context.getResources().getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				}else{
					holder.jobText.setText(schoolName);								
					if(!StringUtils.isEmpty(school.getType())){
						// Likewise reads "school , type" when a school type is present.
						holder.jobText.setText(schoolName + " , " + school.getType());
					}
				}
			}
			//\u8bbe\u7f6eFacebook\u804c\u4e1a
			else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearby_occupation);
				holder.jobIcon.setImageDrawable(drawable);
				holder.jobText.setVisibility(View.VISIBLE);
				holder.jobText.setText(context.getString(R.string.freelancer));
			}
		}	
		
		else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.nearby_occupation);
			holder.jobIcon.setImageDrawable(drawable);
			holder.jobText.setVisibility(View.VISIBLE);
			holder.jobText.setText(context.getString(R.string.freelancer));
		}
		
		//clear like group
		holder.likesGroup.removeAllViews();
		if(info != null && info.getLikeList() != null && info.getLikeList().size() >0){
			holder.messageText.setVisibility(View.GONE);
			holder.feedIcon.setVisibility(View.VISIBLE);
			holder.feedIcon.setImageResource(R.drawable.person_likes_small);
			holder.likesGroup.setVisibility(View.VISIBLE);
			ArrayList<String> likeList = extractLikeNames(info.getLikeList());
			int maxItems = likeList.size();
			// At most five tags are shown, e.g. 8 names give 5 tags. Blank names are dropped
			// before this cap, so they do not use up slots.
			if(likeList.size() > 5){
				maxItems = 5;
			}
			for(int i=0; i<maxItems; i++){
				LogHelper.logDebug("SelfContact", "getLikeList item:" + i + "\u9879 " + likeList.get(i));
				addLikeTag(context,likeList.get(i),holder.likesGroup);						
			}
		}else {
			holder.likesGroup.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.VISIBLE);
			holder.feedIcon.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(contact.getDescription())){
				int affectionState =contact.getAffectionState();
				// An affection state of 0 or below falls back to 1 before being matched against
				// the second field of emotionStates. If nothing matches, the text stays empty from
				// the reset above.
				int realAffectionState = affectionState > 0 ? affectionState : 1;
				int emotionStatesSize = emotionStates.length;
				for(int i=0; i<emotionStatesSize;i++){
					String singleUnit = emotionStates[i];
					if (singleUnit.split(",")[1].equals(String.valueOf(realAffectionState))) {
						holder.messageText.setText(singleUnit.split(",")[0]);
						holder.feedIcon.setImageResource(R.drawable.person_affection_small);
						break;
					}
				}
			}else {
				// A non-empty description takes precedence over the affection state and uses the
				// status icon.
				holder.messageText.setText(contact.getDescription());
				holder.feedIcon.setImageResource(R.drawable.person_status_small);
			}	
		}
	}
	/**
	 * Builds one rounded tag: margins are in pixels, text size 12 is in sp, and the text stays on
	 * one line, ellipsized at the end.
	 */
	private void addLikeTag(final Activity ctx, String text, FlowGroupView group){
        TextView textView = new TextView(ctx);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
        		ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 15, 5);
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(R.drawable.sl_shape_textback);
        textView.setTextColor(ctx.getResources().getColor(R.color.nearby_text_color));
        textView.setText(text);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        group.addView(textView);
        group.requestLayout();
	}	
	/**
	 * Drops names that are empty after trimming, e.g. ["  ", "Music"] gives ["Music"]. Kept names
	 * are added untrimmed.
	 */
	private ArrayList<String> extractLikeNames(List<FacebookInfo.Like> likeNames){
		ArrayList<String> filterLikeNames = new ArrayList<String>();
		for (int i=0; i<likeNames.size();i++) {
			String likeItem = likeNames.get(i).getName().trim();
			if(!StringUtils.isEmpty(likeItem)){
				filterLikeNames.add(likeNames.get(i).getName());
			}
		}
		return filterLikeNames;
	}

}
