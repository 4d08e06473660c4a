/*
 * Binds a list of Feed items to two-column staggered cards, each with a picture, a title, a
 * distance line and the poster's avatar, name, gender icon and age. getView reuses a
 * FeedViewHolder cached in the row's tag and picks the contact to show through the shared
 * AddressBookDoc. It then hands the title and pictures to bindTitle and bindPictures. Picture
 * sizes come from three size pairs computed once in the constructor from half the screen width.
 * New click listeners are attached on every bind, so a recycled row opens the contact of the feed
 * it now shows.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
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
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.ScaleImageView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeedStaggeredAdapter extends BaseAdapter {
	private List<Feed> feeds;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each pair is {width, height} in pixels for one card's picture; bindPictures picks one from
	 * the first letter of the first picture name.
	 */
	protected int[] squareSize;
	protected int[] landscapeSize;
	protected int[] portraitSize;
	protected AddressBookDoc addressBookDoc = null;
	
	DecimalFormat distanceFormat;


	public FeedStaggeredAdapter(Activity activity) {
		this.activity = activity;
		feeds = new ArrayList<Feed>();
		// A column is half of CSConstants.width less 2 pixels. A width of 1080 gives 538, so after
		// integer division square is 538x538, landscape 538x403 and portrait 538x717.
		int value = CSConstants.width / 2 - 2;

		squareSize = new int[]{value,	value};
		landscapeSize = new int[]{value,	value * 3 / 4};
		portraitSize = new int[]{value,	value * 4 / 3};
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		
		distanceFormat = new DecimalFormat("0.00");
	}
	

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
	 * refresh the view; later addFeeds calls append into this same list.
	 */
	public void setFeeds(List<Feed> feeds) {
		this.feeds = feeds;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feed feed = feeds.get(position);
		FeedViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, null);
			holder = new FeedViewHolder();
			holder.newsPic = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			holder.newsTitle = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance_textview);
			holder.profileImg = (ImageView) convertView.findViewById(R.id.profile_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
			holder.profileLayout = (LinearLayout) convertView.findViewById(R.id.profile_layout);
			holder.sexImg = (ImageView) convertView.findViewById(R.id.sex_img);
			holder.ageText = (TextView) convertView.findViewById(R.id.age_textview);
			holder.profileLayout.setBackgroundResource(R.drawable.sp_bg_nearby_feed_text);
			// setAlpha takes 0 to 255, so 100 draws the name strip background at about 39%
			// opacity.
			holder.profileLayout.getBackground().setAlpha(100);
			convertView.setTag(holder);
		}

		holder = (FeedViewHolder) convertView.getTag();
		String feedTitle="";
		// An empty location uses the source name with its tag suffix stripped, and "head" uses the
		// change_head string. Any other location leaves the title empty, which bindTitle replaces
		// with the new_feed string.
		if(StringUtils.isEmpty(feed.getLocation())){
			feedTitle = AppUtils.stripTagSuffix(feed.getSourceName(),addressBookDoc);
		}else if("head".equals(feed.getLocation())){
			feedTitle = parent.getContext().getString(R.string.change_head);
			LogHelper.logDebug("FEED_TYPE_HEAD_CHANGED", feed.getPictureUrls().get(0));
			
		}
		
		
		String sDistanceFormat = activity.getResources().getString(R.string.feed_distance);
		// getPrice is rounded to a whole number before formatting, e.g. 2.6 becomes 3, and the
		// result goes into the feed_distance format string further down.
		long lDistance = Math.round(feed.getPrice());
		LogHelper.logDebug("mDecimalFormat", "lDistance "+lDistance);
		
		String sDistance = AppUtils.formatKilometers(lDistance,distanceFormat);
		Contact contact = null;
		// With no AddressBookDoc the contact stays null and the else branch below blanks the
		// profile views. A feed whose source type is the current uid shows the current contact,
		// with its display name recomputed. Any other feed shows its own attached contact.
		if(addressBookDoc!=null){
		    Integer sourceType = feed.getSourceType();
		    if(addressBookDoc.isCurrentUid(sourceType)){
			contact = addressBookDoc.getCurrentContact();
			contact.setFinalName(ContactNameHelper.getDisplayName(contact, true));
		    }else{
			contact = feed.getContact();
		    }

		}
		
		if(contact!=null){
				    LogHelper.logDebug("StaggeredAdapter","heapic " + contact.getHeadPicUrlPath() + " name " + contact.getFinalName());
				    LogHelper.logDebug("StaggeredAdapter","heapic " + contact.getGender() + " name " + contact.getBirthDate());
				    imageLoader.displayImage(contact.getHeadPicUrlPath(), holder.profileImg, ImageDisplayUtils.defaultHeadOptions);
				    holder.nameText.setText(contact.getFinalName());
				    // 0 shows the male icon and 1 the female icon; any other value clears the icon
				    // so a recycled row keeps no old one.
				    switch (contact.getGender()) {
				    case 0:
						holder.sexImg.setImageResource(R.drawable.male);
						break;
					case 1:
						holder.sexImg.setImageResource(R.drawable.female);
						break;
					default:
						holder.sexImg.setImageBitmap(null);
						break;
				    }
				    // Only the birth year is used, and BirthDate turns it into an age; a missing
				    // birth date blanks the field so a recycled row shows no old age.
				    if(contact.getBirthDate() !=null){
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(contact.getBirthDate().getTime());
						int year = calendar.get(Calendar.YEAR);
						BirthDate birthDate = new BirthDate(year);
						int age = birthDate.getAge();
						holder.ageText.setText(age+"");
				    }else{
						holder.ageText.setText("");
				    }

		}else{
			// Clears the avatar, name, gender icon and age left over from a recycled row.
			imageLoader.displayImage(null, holder.profileImg, ImageDisplayUtils.defaultHeadOptions);
			holder.nameText.setText("");
			holder.sexImg.setImageBitmap(null);
			holder.ageText.setText("");
		}
		
		// Both listeners read feed.getContact().getHeadPic() on click, so each feed bound here
		// needs a non-null contact for taps to work.
		holder.profileImg.setOnClickListener(new HeadPicClickListener(feed, activity));
		
		holder.distanceText.setText(String.format(sDistanceFormat, sDistance));

		bindTitle(feedTitle, parent.getContext().getResources().getString(R.string.indentation), holder.newsTitle);
		
		bindPictures(feed.getPictureUrls(), holder, feed, position);

		convertView.setOnClickListener(new FeedClickListener(feed, activity));
		
			
		return convertView;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class FeedViewHolder {
		ScaleImageView newsPic;
		TextView newsTitle;
		TextView distanceText;
		ImageView profileImg;
		TextView nameText;
		LinearLayout profileLayout;
		ImageView sexImg;
		TextView ageText;
	}

	public void resetFeeds(List<Feed> feeds) {

	}

	/**
	 * Appends to the current list without notifyDataSetChanged; after setFeeds, the list the
	 * caller passed in grows too.
	 */
	public void addFeeds(List<Feed> feeds) {
		this.feeds.addAll(feeds);
	}

	
	
	
	/**
	 * A non-empty list shows the first picture at a size chosen by its first character: 'a'
	 * portrait, 'b' landscape, anything else square. An empty list keeps the landscape size and a
	 * background drawable but hides the view, so the card still takes room in its column.
	 */
	private void bindPictures(List<String> pictures,FeedViewHolder holder, Feed feed, int position){
		if (!ValidationUtils.isEmpty(pictures)) {
			holder.newsPic.setVisibility(View.VISIBLE);
			pictures.size();
			String type = pictures.get(0);
			
				
			
			LogHelper.logDebug("setPic","picName is " + type);
			// the first character of the picture name encodes its orientation
			switch (String.valueOf(type.charAt(0))) {
			case "a":

				holder.newsPic.setImageWidth(portraitSize[0]);
				holder.newsPic.setImageHeight(portraitSize[1]);

				LogHelper.logDebug("setPic","PICTURE_PORTRAIT");
				break;
			case "b":
				holder.newsPic.setImageWidth(landscapeSize[0]);
				holder.newsPic.setImageHeight(landscapeSize[1]);
				LogHelper.logDebug("setPic","PICTURE_LANSCAPE");
				break;
			default:
				holder.newsPic.setImageWidth(squareSize[0]);
				holder.newsPic.setImageHeight(squareSize[1]);
				break;

			}

			holder.newsPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String sUrl;
			// Feeds with an id above 30079 build the url with getAbsoluteUrl and the rest with
			// getBigUrl, both from the first stored picture name.
			if(30079 < feed.getFeedId()){
			    sUrl = ImageDisplayUtils.getAbsoluteUrl(pictures.get(0));
			}else{
			    sUrl = ImageDisplayUtils.getBigUrl(pictures.get(0));
			}
			
			holder.newsPic.setTag(sUrl);
			imageLoader.displayImage(sUrl, holder.newsPic, ImageDisplayUtils.squareLoadingOptions);
		} else {
			holder.newsPic.setImageWidth(landscapeSize[0]);
			holder.newsPic.setImageHeight(landscapeSize[1]);
			holder.newsPic.setImageResource(R.drawable.bg_news_item_bg);
			holder.newsPic.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the title view on every bind and puts in the new_feed string when StringUtils.isEmpty
	 * reports the title empty.
	 */
	private void bindTitle(String title, String indentation,
			TextView newsTitleView) {

		newsTitleView.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(title)) {
			newsTitleView.setText(activity.getResources().getString(
					R.string.new_feed));
		} else {
			newsTitleView.setText(title);
		}
	}

	/**
	 * Opens the contact page for the feed's source type with its contact's head picture when the
	 * card is tapped; HeadPicClickListener below does the same for a tap on the avatar.
	 */
	private class FeedClickListener implements View.OnClickListener{
		private Activity activity; 
		private Feed feed;
		
		
		public FeedClickListener() {
			super();
		}

		public FeedClickListener(Feed feed, Activity activity) {
			super();
			this.feed = feed;
			this.activity = activity;
		}


		@Override
		public void onClick(View view) {
			ContactOpener co = new ContactOpener(activity, feed.getSourceType(), "", feed.getContact().getHeadPic());
			co.openContactPage();		
		}
		
	}
	
	private class HeadPicClickListener implements View.OnClickListener{
		private Activity activity; 
		private Feed feed;
		
		
		public HeadPicClickListener() {
			super();
		}

		public HeadPicClickListener(Feed feed, Activity activity) {
			super();
			this.feed = feed;
			this.activity = activity;
		}


		@Override
		public void onClick(View view) {
			ContactOpener co = new ContactOpener(activity, feed.getSourceType(), "", feed.getContact().getHeadPic());
			co.openContactPage();		
		}
		
	}
}
