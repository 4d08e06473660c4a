/*
 * Backs a list of suggested contacts. Each row shows a head picture and a name, plus more detail
 * when updateContacts has supplied a matching full Contact in its uid-keyed map: age, star-sign
 * icon, status, a job or school line, and either up to five like tags or a description or
 * affection-state line. Rows are recycled through ContactViewHolder, so each bind sets the fields
 * again. The add button starts a SyncContactsThread whose result reaches AddFriendHandler, and a
 * long press offers a delete through DeleteContactHandler. Both handlers remove the row by uid,
 * refresh the list and finish the activity once no rows are left.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.SimpleContact;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ValidationUtils;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人数据适配器
 */
public class ContactListAdapter2 extends BaseAdapter{
	private Activity activity;
	/**
	 * Adapter-owned copy of the rows; the constructor and updateContacts fill it from the caller's
	 * list, and the two handlers remove entries from it by uid.
	 */
	private List<SimpleContact> contacts;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LocationPoint location;
	protected AddressBookDoc addressBookDoc = null;
	private DecimalFormat distanceFormat;
	
	private SchoolDBService localContactStore; 
	/**
	 * Full contact details keyed by uid cast to int; null until updateContacts supplies it, and
	 * while null getView binds only picture, name and click listeners and leaves the add button as
	 * it was.
	 */
	private HashMap<Integer, Contact> contactMap;	
	private ConstellationHelper viewSizeHelper;
	
	public ContactListAdapter2(Activity activity, List<SimpleContact> contacts, LocationPoint location) {
		this.activity = activity;
		// Copies the entries so later changes to the caller's list do not reach the adapter until
		// updateContacts is called.
		this.contacts = new ArrayList<SimpleContact>();	
		this.contacts.clear();
		this.contacts.addAll(contacts);
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		// 不以千为分隔符
		distanceFormat = new DecimalFormat("0.00"); //$NON-NLS-1$
		this.location = location;
		localContactStore = SchoolDBService.getInstance(activity.getApplicationContext());
		
		viewSizeHelper = new ConstellationHelper();
		
		// Both arrays hold entries of the form label,code; lookups split each entry on the comma
		// and compare the second part with a numeric code as text.
		lookingForList = activity.getResources().getStringArray(R.array.lookingfor_list);
		emotionStates = this.activity.getResources().getStringArray(R.array.emotionstate_list);
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById; the age and
	 * distance views are set to GONE and the like group gets setMode(1) only once, at inflation.
	 */
	private class ContactViewHolder {
		TextView messageText;	
		ImageView feedImage;
		ImageView headPic;
		TextView userName;
		TextView ageText;		
		TextView jobText;
		TextView othersText;
		FlowGroupView likesGroup;
		ImageView likesIcon;
		ImageView schoolIcon;
		TextView distanceText;
		
		Button addButton;
		LinearLayout constellationLayout;
		ImageView constellationIcon;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getContactAt(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row ids are positions, so an id shifts when an earlier row is removed.
		return arg0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a new holder; a recycled convertView keeps the one
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.friends_child_listview_public, null);
			
			ContactViewHolder holder = new ContactViewHolder();
			
			holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
			holder.feedImage = (ImageView) convertView.findViewById(R.id.feed_text_imageview);
			holder.likesGroup = (FlowGroupView) convertView.findViewById(R.id.friend_list_item_gv_likes);
			holder.likesGroup.setMode(1);			
			
			holder.likesIcon = (ImageView) convertView.findViewById(R.id.feed_text_imageview);
			holder.headPic = (ImageView) convertView.findViewById(R.id.headpic_imgview);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name_textview);
			
			holder.ageText = (TextView) convertView.findViewById(R.id.age_textview);
			holder.ageText.setVisibility(View.GONE);
			holder.jobText = (TextView) convertView.findViewById(R.id.job_text);
			holder.othersText = (TextView) convertView.findViewById(R.id.tv_others);
			holder.constellationLayout = (LinearLayout) convertView.findViewById(R.id.constellation_lay);
			holder.constellationIcon = (ImageView) convertView.findViewById(R.id.constellation_imageview);
			holder.schoolIcon = (ImageView) convertView.findViewById(R.id.school_imageview);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance_time_textview);
			holder.addButton = (Button) convertView.findViewById(R.id.status_btn);
			holder.distanceText.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
		final SimpleContact simpleContact = contacts.get(position);
		imageLoader.displayImage(Contact.getHeadPicUrlPath(simpleContact.getHeadPic()), holder.headPic,
				ImageDisplayUtils.defaultHeadOptions);

		holder.userName.setText(simpleContact.getName());
		
		if(contactMap != null){
			// Looks up details by uid truncated to int to match the map's key; with no entry the
			// age, sign, status and job views are not rebound here, while the add button below is
			// still reset.
			final Contact contact = contactMap.get((int)simpleContact.getUid());
			if (contact != null) {
				AppUtils.setAgeBackground(contact.getGender(), holder.constellationLayout, activity);

				if(contact.getBirthDate() != null){
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(contact.getBirthDate().getTime());
					int year = cal.get(Calendar.YEAR);
					// Calendar months run from 0, so adding 1 gives 1 to 12; a March birth date
					// yields month 3 for the star-sign lookup.
					int month = cal.get(Calendar.MONTH)+1;
					int day = cal.get(Calendar.DATE);
					// Only the birth year is passed to BirthDate, so the shown age comes from the
					// year alone.
					BirthDate birthDate = new BirthDate(year);
					int age = birthDate.getAge();
					
					holder.ageText.setText(""+age); //$NON-NLS-1$
					
					holder.constellationIcon.setBackgroundResource(viewSizeHelper.getConstellationIcon(parent.getContext(), month, day));
				}else{
					// Cleared so a recycled row does not show the previous contact's age or sign.
					holder.ageText.setText("");
					holder.constellationIcon.setBackgroundResource(0);
				}
				AppUtils.setContactStatus(activity, contact, holder.distanceText, location);
				bindFacebookInfo(holder, contact);
			}	
			holder.schoolIcon.setVisibility(View.GONE);
			final Button button = holder.addButton;
			// Text, visibility and listener are set on every bind because the click handler hides
			// the button and a recycled row may carry another contact's listener.
			button.setText(R.string.add_new_friend);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Hidden at once so the same row cannot start a second request; a later redraw
					// through getView makes it visible again, which is how a failed add restores
					// it.
					button.setVisibility(View.INVISIBLE);
					// The request holds a single Contact with only the uid and allowFeed set.
					List<Contact> contacts = new ArrayList<Contact>();
					Contact _contact = new Contact();
					_contact.setAllowFeed(true);
					_contact.setUid((int)simpleContact.getUid());
					contacts.add(_contact);
					// Created inside onClick on the UI thread, so the handler is bound to the main
					// looper and its result callback runs there while the sync works on its own
					// thread.
					AddFriendHandler addHandler = new AddFriendHandler(simpleContact, position);
					SyncContactsThread actSyncThread = new SyncContactsThread(addressBookDoc.getCurrentUid(), "", contacts, addressBookDoc, addHandler); //$NON-NLS-1$
					actSyncThread.start();
					LogObj.LogDetail param = new LogObj.LogDetail();
					param.setUid(addressBookDoc.getCurrentUid());
					param.setActid(22);
					param.setStatus(1);
					LogReporter.report(activity , param);
				}
			});
		}
		// Listeners are rebuilt on each bind so they capture this position's contact rather than
		// the one a recycled row was first made for.
		holder.headPic.setOnClickListener(new AvatarClickListener(simpleContact,activity));
		convertView.setOnClickListener(new ProfileClickListener(simpleContact, activity));
		convertView.setOnLongClickListener(new ContactLongClickListener(simpleContact));
		return convertView;
	}


	public SimpleContact getContactAt(int position){
		return contacts.get(position);
	}
	
	/**
	 * Replaces rows, details map and location together, then redraws; the map is kept by
	 * reference, so later changes to it show on the next redraw.
	 */
	public void updateContacts(List<SimpleContact> contacts, HashMap<Integer, Contact> contactStatias, LocationPoint location){
		this.contacts.clear();
		this.contacts.addAll(contacts);		
		this.contactMap = contactStatias;
		this.location = location;
		notifyDataSetChanged();
	}
	
	private String[] lookingForList = null;
	/**
	 * Returns the label whose code equals feedsResource, with 0 and -1 treated as code 1; for an
	 * entry Label,3 a code of 3 returns Label, and with no match the result is an empty string.
	 */
	private String getLookingForName(int feedsResource) {
		String result = "";
		int count = lookingForList.length;
		if (0 == feedsResource || -1 == feedsResource) {
			feedsResource = 1;
		}
		
		if (0 != feedsResource) {
			for (int j = 0; j < count; j++) {
				if (lookingForList[j].split(",")[1].equals(String.valueOf(feedsResource))) {
					result = lookingForList[j].split(",")[0];
					break;
				}
			}
		}
		return result;
	}
	
	String[] emotionStates = null;
	
	/**
	 * Fills the job line and the lower line of one row. The job line prefers work, then school,
	 * then the freelancer text, and a name equal to the none string, ignoring case, shows the
	 * short none text instead. The lower line shows like tags when likes exist, otherwise the
	 * description, or the affection-state label when the description is empty.
	 */
	private void bindFacebookInfo(ContactViewHolder holder, Contact contact) {
		FacebookInfo facebookInfo = contact.getFacebookInfo();
		// Cleared first because a recycled row may still hold the previous contact's text and not
		// every branch below sets both views.
		holder.jobText.setText("");
		holder.othersText.setText("");
		
		if (facebookInfo != null) {
			FacebookInfo.Work work = facebookInfo.getWork();
    		FacebookInfo.School school = facebookInfo.getSchool();
    		if (work != null && !StringUtils.isEmpty(work.getEmployerName())) {
    			Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
    			holder.jobText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    			holder.jobText.setVisibility(View.VISIBLE);
    			
				String employername = work.getEmployerName();
				if (!StringUtils.isEmpty(employername) && employername.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
					holder.jobText.setText(activity.getResources()
							.getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				} else {
					holder.jobText.setText(employername);
					// The position is appended after a spaced comma, so employer Bakery with
					// position Cook shows Bakery , Cook.
					if (!StringUtils.isEmpty(work.getPositionName())) {
						holder.jobText.setText(employername + " , " +work.getPositionName());
					}
				}
    		} else if (school != null && !StringUtils.isEmpty(school.getName())) {
    			Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_school);
    			holder.jobText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    			holder.jobText.setVisibility(View.VISIBLE);
    			String schoolName = school.getName();
				if (!StringUtils.isEmpty(schoolName) && schoolName.equalsIgnoreCase(activity.getResources().getString(R.string.facebook_sync_item_none))) {
					holder.jobText.setText(activity.getResources()
							.getString(R.string.facebook_sync_item_none_simple));
					holder.othersText.setText("");
				} else {
					holder.jobText.setText(schoolName);
					// Schools follow the employer pattern, with the year appended after a spaced
					// comma when present.
					if (!StringUtils.isEmpty(school.getYear())) {
						holder.jobText.setText(schoolName + " , " +school.getYear());
					}
				}
    		} else {
    			Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
    			holder.jobText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    			holder.jobText.setVisibility(View.VISIBLE);
    			holder.jobText.setText(activity.getString(R.string.freelancer));
    		}
    		
		} else {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.nearby_occupation);
			holder.jobText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			holder.jobText.setVisibility(View.VISIBLE);
			holder.jobText.setText(activity.getString(R.string.freelancer));
		}
		
		
		// Tags from the previous bind are removed before new ones are added.
		holder.likesGroup.removeAllViews();
		if (facebookInfo != null) {
			if (facebookInfo.getLikeList() != null && (facebookInfo.getLikeList().size() > 0)) {
				holder.messageText.setVisibility(View.GONE);
				
				holder.likesIcon.setVisibility(View.VISIBLE);
				holder.likesIcon.setImageResource(R.drawable.person_likes_small);
				ContactListAdapter2.this.setBottomMargin(holder.likesIcon,0);
				
				holder.likesGroup.setVisibility(View.VISIBLE);
				ArrayList<String> arrayList = collectLikeNames(facebookInfo.getLikeList());
				int totalCount = arrayList.size();
				// At most five tags are shown: seven usable likes give five tags, three give
				// three.
				int finalCount = totalCount > 5 ? 5 : totalCount;
				for (int i = 0; i < finalCount; i++) {
					LogHelper.logDebug("SelfContact", "getLikeList item:" + i + "项 " + arrayList.get(i));
					addLikeTag(activity,arrayList.get(i), holder.likesGroup);
				}
			} else {
				holder.likesGroup.setVisibility(View.GONE);
			    ContactListAdapter2.this.setBottomMargin(holder.messageText,3);
	
				holder.messageText.setVisibility(View.VISIBLE);
				holder.likesIcon.setVisibility(View.VISIBLE);
				ContactListAdapter2.this.setBottomMargin(holder.likesIcon,3);
				
				// With no description the affection state picks the label; states of 0 or below
				// fall back to code 1, and with no matching entry the text and icon keep their
				// earlier values.
				if (StringUtils.isEmpty(contact.getDescription())) {
					int state = contact.getAffectionState();
					if(state<=0){
						state = 1;
					}
					for (int j = 0; j < emotionStates.length; j++) {
						if (emotionStates[j].split(",")[1].equals(String.valueOf(state))) {
							holder.messageText.setText(emotionStates[j].split(",")[0]);
							holder.likesIcon.setImageResource(R.drawable.person_affection_small);
							break;
						}
					}
				}else{
					holder.messageText.setText(contact.getDescription());
					holder.likesIcon.setImageResource(R.drawable.person_status_small);
				}
			}
		} else {
			
			// Without Facebook data the lower line follows the same description-or-affection rule
			// as the empty-likes case above.
			holder.likesGroup.setVisibility(View.GONE);
		    setBottomMargin(holder.messageText,3);

			holder.messageText.setVisibility(View.VISIBLE);
			holder.likesIcon.setVisibility(View.VISIBLE);
			setBottomMargin(holder.likesIcon,3);
			if (StringUtils.isEmpty(contact.getDescription())) {
				int state = contact.getAffectionState();
				if(state<=0){
					state = 1;
				}
				for (int j = 0; j < emotionStates.length; j++) {
					if (emotionStates[j].split(",")[1].equals(String.valueOf(state))) {
						holder.messageText.setText(emotionStates[j].split(",")[0]);
						holder.likesIcon.setImageResource(R.drawable.person_affection_small);
						break;
					}
				}
			}else{
				holder.messageText.setText(contact.getDescription());
				holder.likesIcon.setImageResource(R.drawable.person_status_small);
			}
		}
	}
	
	/**
	 * like词汇标签
	 * @param content
	 * @param parentLay
	 */
	private void addLikeTag(Activity activity, String content, FlowGroupView parentLay) {
		// Builds one single-line, end-ellipsized 12sp tag with pixel margins of 5 top and bottom
		// and 15 on the right, then asks the flow group to lay out again.
		TextView newLayout = new TextView(activity);
		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginLayoutParams.setMargins(0, 5, 15, 5);
		newLayout.setLayoutParams(marginLayoutParams);
		newLayout.setBackgroundResource(R.drawable.sl_shape_textback);
		newLayout.setTextColor(activity.getResources().getColor(R.color.nearby_text_color));
		newLayout.setText(content);
		newLayout.setTextSize(12f);
		newLayout.setGravity(Gravity.CENTER);
		newLayout.setSingleLine(true );
		newLayout.setEllipsize(TextUtils.TruncateAt.END);
		parentLay.addView(newLayout);
		parentLay.requestLayout();
	}
	
	private void setBottomMargin(View view, int buttom) {
		// Assumes the view's parent uses margin layout params; only the bottom margin changes, and
		// the existing params object is edited in place.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		//left,top,right,bottom
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, buttom);
	}
	
	private ArrayList<String> collectLikeNames(List<FacebookInfo.Like> likeList) {
		ArrayList<String> arrayList = new ArrayList<String>();
		for(int i = 0; i < likeList.size(); i++) {//遍历list
			// Blank names are detected after trimming, but the kept name is added untrimmed.
			if(!StringUtils.isEmpty(likeList.get(i).getName().trim())){
				arrayList.add(likeList.get(i).getName());
			}
		}
		return arrayList;
	}
	
	/**
	 * Opens the contact's page from the avatar with the uid cast to int and the head picture;
	 * ProfileClickListener does the same for a click anywhere on the row.
	 */
	private class AvatarClickListener implements View.OnClickListener{
		
		private SimpleContact contact;
		private Activity activity;
		public AvatarClickListener(SimpleContact contact, Activity activity){
			this.contact = contact;
			this.activity = activity;
		}
		

		@Override
		public void onClick(View paramView) {
			new ContactOpener(activity, (int)contact.getUid(), "", contact.getHeadPic()).openContactPage();
		}
	}
	

	private class ProfileClickListener implements View.OnClickListener{
		
		private SimpleContact contact;
		private Activity activity;
		public ProfileClickListener(SimpleContact contact, Activity activity){
			this.contact = contact;
			this.activity = activity;
		}
		

		@Override
		public void onClick(View paramView) {
			new ContactOpener(activity, (int)contact.getUid(), "", contact.getHeadPic()).openContactPage();
		}
	}
	
	/**
	 * Receives the add-friend result: what 0 is a failure, what 1 carries a ContactRange, and
	 * every case ends by dismissing the progress dialog.
	 */
	private class AddFriendHandler extends Handler{
		private SimpleContact contact;
		private int position;
		private RecommendDbService contactStore;

		public AddFriendHandler(SimpleContact contact, int position){
			this.contact = contact;
			this.position = position;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Redrawing runs getView again, which makes the hidden add button visible so the
				// user can retry.
				ContactListAdapter2.this.notifyDataSetChanged();
				ToastUtils.showToast(activity, activity.getString(R.string.add_friend_fail));
				break;
			case 1:
				
				ContactRange addContact = (ContactRange) msg.obj;
				ContactDbService contactDbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity));
		        // Local stores are updated only when the returned range has contacts; the row is
		        // removed from the list in either case.
		        if(!ValidationUtils.isEmpty(addContact.getContacts())){
		        	
		        	// Adds the full details from contactMap to the address book, then saves or
		        	// updates the local record depending on whether a normal contact with that uid
		        	// already exists.
		        	Contact _addContact = addressBookDoc.addContact(contactMap.get((int)contact.getUid()),true,true);
					
					if(_addContact != null) {
						if(!contactDbService.hasNormalContact(_addContact.getUid())) {
							contactDbService.saveContact(new DBContact(_addContact.getUid(), _addContact));
						} else {
							contactDbService.updateContact(new DBContact(_addContact.getUid(), _addContact));
						}
						// Once the contact is a confirmed friend, the stranger feeds stored for
						// that uid are deleted and a feed sync starts.
						if(_addContact.isSureFriend()) {
							//删除该好友的陌生人信息
							StrangerFeedDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AppApplication.getInstance(activity))).deleteFeedsByUid(_addContact.getUid());
							FeedSyncStarter starter = new FeedSyncStarter(activity ,addressBookDoc.getCurrentUid());
							starter.startFeedSync();
						}
					}
		        }
		        
				if(contacts != null){
					// Removes only the first row with the same uid.
					for (int j = 0; j < contacts.size(); j++) {
						if (contacts.get(j).getUid() == contact.getUid()) {
							contacts.remove(j);
							break;
						}
					}
				}
				// With no rows left the screen closes with a slide transition.
				if(contacts != null && contacts.size() == 0){
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				
				contactStore = RecommendDbService.getInstance(addressBookDoc.getCurrentUid(), activity);
					// Contacts whose resource is 2 are also dropped from the recommendation store.
					if (contact.getResource() == 2 ) {
						contactStore.deleteByUid(contact.getUid());
				}
				ContactListAdapter2.this.notifyDataSetChanged();
				break;
			}
			AppUtils.dismissDialog();
		}
		
	}

	/**
	 * Shows a two-item dialog titled with the contact's name; item 0 deletes through
	 * DeleteContactHandler, item 1 only closes, and returning true consumes the long press so the
	 * row click does not also fire.
	 */
	private class ContactLongClickListener implements View.OnLongClickListener {

		private SimpleContact contact;

		public ContactLongClickListener(SimpleContact contact) {
			this.contact = contact;
		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder builder = null;
			String contactname = contact.getName();
			String deleteText = activity.getResources().getString(
					R.string.str_common_delete);
			String cancel = activity.getResources().getString(
					R.string.str_common_cancel);
			builder = new AlertDialog.Builder(activity).setTitle(contactname)
					.setItems(new String[] { deleteText, cancel },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:// Delete
										// A new handler per delete, created on the UI thread; the
										// message carries the contact and is handled on a later
										// pass of the main looper, after this dialog callback
										// returns.
										DeleteContactHandler handler = new DeleteContactHandler();
										Message msg = handler.obtainMessage();
										msg.obj = contact;
										handler.sendMessage(msg);
										break;
									case 1:// Cancel
										break;
									}
									dialog.dismiss();
								}
							});
			builder.show();
			return true;
		}
	}

	/**
	 * Deletes the contact from the recommendation store, removes its first matching row, refreshes
	 * and shows a success toast; the progress dialog is shown and dismissed within this one call
	 * on the UI thread.
	 */
	private class DeleteContactHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			AppUtils.showProgressDialog("", activity.getResources().getString(R.string.deleting), activity);
			
			SimpleContact contact = (SimpleContact) msg.obj;
			RecommendDbService contactStore = RecommendDbService.getInstance(
					addressBookDoc.getCurrentUid(), activity);
			contactStore.deleteByUid(contact.getUid());
			int targetIndex = -1;
			for (int j = 0; j < contacts.size(); j++) {
				if (contacts.get(j).getUid() == contact.getUid()) {
					targetIndex = j;
					break;
				}
			}
			if (targetIndex >= 0) {
				contacts.remove(targetIndex);
			}
			ContactListAdapter2.this.notifyDataSetChanged();
			
			AppUtils.dismissDialog();
			
			ToastUtils.showToast(activity,
					activity.getString(R.string.delete_feed_success));
			
			// An empty list closes the screen, the same way a successful add that removes the last
			// row does.
			if (ValidationUtils.isEmpty(contacts)) {
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}
	
}
