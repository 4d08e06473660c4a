/*
 * Turns a list of stored notices into rows for a notice list and handles taps on those rows. For
 * each row, getView calls buildFeedInfo, which picks the sender contact, a title and a numeric
 * type from the notice's type string, and a relative or absolute time. The row's icon, text and
 * preview image are then chosen from that result and its attached Feed. The feeds array is indexed
 * like the notice list and filled as rows are drawn, and onItemClick reads it to choose between
 * comment screens. onItemClick also calls markReadById, cancels system notifications, picks a
 * screen from the notice's read state, starts it, and always sends a notice-count broadcast.
 * setNotices swaps in a new list and clears the feeds cache, so cached feeds exist only for rows
 * drawn since the last swap.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedInfo;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.model.feed.Praise;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.NoticeDao;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.NoticeLoadThread;
import com.mirilia.views.activity.contacts.ContactsInfoActivity;
import com.mirilia.views.activity.contacts.FriendsInfoActivity;
import com.mirilia.views.activity.feed.ADActivity;
import com.mirilia.views.activity.feed.CommentActivity;
import com.mirilia.views.activity.feed.NearbyFeedCommentActivity;
import com.mirilia.views.custom_views.EllipsizingTextView;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能【新通知列表适配器】
 */
public class NoticeAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Hosting activity, used to inflate rows, read resources, reach the notification service,
	 * start screens and send the count broadcast.
	 */
	private Activity activity;

	/**
	 * One Feed per position, written by getView and read by onItemClick. Its length matches the
	 * list given to the constructor or setNotices. An entry stays null until that row is drawn, or
	 * when buildFeedInfo attaches no feed.
	 */
	private Feed[] feeds;

	/**
	 * The list is held by reference, so cancelNotification's setSendState calls change the
	 * caller's entries as well.
	 */
	private List<DBNotice> notices;

	/**
	 * Index 1 is used for rows whose send state is 0. Index 0 is used for every other row and for
	 * a row once it is clicked.
	 */
	private int[] rowBackgrounds = { R.drawable.sl_listview_whitecolor,
			R.drawable.sl_listview_lightbluecolor };

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Resolves uids to contacts and supplies the current user's uid for the notice store and the
	 * screen choices.
	 */
	private AddressBookDoc addressBookDoc;

	/**
	 * Each of the four param sets below is built in the constructor: wrap_content, a shared top
	 * margin, its own right margin, and aligned to the parent's right edge.
	 */
	protected RelativeLayout.LayoutParams squareParams;

	protected RelativeLayout.LayoutParams landscapeParams;

	protected RelativeLayout.LayoutParams portraitParams;

	protected RelativeLayout.LayoutParams textParams;

	/**
	 * Notice store scoped to the uid that is current when the adapter is built; onItemClick uses
	 * it to mark clicked notices.
	 */
	private NoticeDao noticeProvider;

	/**
	 * The notices list must not be null, because its size sets the feeds length.
	 */
	public NoticeAdapter(Activity activity, int screenWidth, List<DBNotice> notices) {
		this.notices = notices;
		this.activity = activity;
		this.feeds = new Feed[notices.size()];
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		noticeProvider = NoticeDao.getInstance(
				addressBookDoc.getCurrentUid(),
				AppApplication.getInstance(activity));

		int noticeSquareTopDistance = (int)this.activity.getResources().getDimension(R.dimen.notice_time_top_distance);
		int noticeSquareRightDistance = (int)this.activity.getResources().getDimension(R.dimen.notice_squre_right_distance);
		this.squareParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.squareParams.rightMargin = noticeSquareRightDistance;
		this.squareParams.topMargin = noticeSquareTopDistance;
		// Rule 11 is RelativeLayout.ALIGN_PARENT_RIGHT; the same rule is applied to each of the
		// four param sets.
		this.squareParams.addRule(11);

		int noticeLandscapeRightDistance = (int)this.activity.getResources().getDimension(R.dimen.notice_landscape_right_distance);
		this.landscapeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.landscapeParams.rightMargin = noticeLandscapeRightDistance;
		this.landscapeParams.topMargin = noticeSquareTopDistance;
		this.landscapeParams.addRule(11);

		int noticePortraitRightDistance = (int)this.activity.getResources().getDimension(R.dimen.notice_portrait_right_distance);
		this.portraitParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.portraitParams.rightMargin = noticePortraitRightDistance;
		this.portraitParams.topMargin = noticeSquareTopDistance;
		this.portraitParams.addRule(11);

		int noticeTextRightDistance = (int)this.activity.getResources().getDimension(R.dimen.notice_text_right_distance);
		this.textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.textParams.rightMargin = noticeTextRightDistance;
		this.textParams.topMargin = noticeSquareTopDistance;
		this.textParams.addRule(11);

	}

	/**
	 * Inflates a row only when no recycled view is passed in, and caches its child views in a
	 * ViewHolder stored as the tag. Any field not reset below keeps the values of the row last
	 * bound to the recycled view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// 新建视图
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.feed_notice_item, null);
			
			viewHolder.childLayout = (RelativeLayout) convertView.findViewById(R.id.child_layout);
			viewHolder.messageText = (EllipsizingTextView) convertView
					.findViewById(R.id.message_text);
			viewHolder.datetimeText = (TextView) convertView
					.findViewById(R.id.note_datetime_text);
			viewHolder.headPicView = (ImageView) convertView
					.findViewById(R.id.headpic_imgview);
			viewHolder.userNameText = (TextView) convertView
					.findViewById(R.id.user_name_textview);
			viewHolder.noticeMsgText = (EllipsizingTextView) convertView
					.findViewById(R.id.notice_msg_textview);
			viewHolder.squareImage = (ImageView) convertView
					.findViewById(R.id.notice_squre_img);
			viewHolder.landscapeImage = (ImageView) convertView
					.findViewById(R.id.notice_landscape_img);
			viewHolder.portraitImage = (ImageView) convertView
					.findViewById(R.id.notice_portrait_img);
			viewHolder.spotImage = (ImageView) convertView
					.findViewById(R.id.spot_imgview);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LogHelper.logDebug("free","num"+position);
		// If the entry, its Notice or the built FeedInfo is null, the view is returned as inflated
		// or recycled, with no fields set.
		if (notices != null && notices.get(position) != null) {
			Notice notice = notices.get(position).getNotice();
			if(notice != null) {
				FeedInfo feedInfo = buildFeedInfo(notice, addressBookDoc, activity);
				if (feedInfo != null) {
					// The praise is parsed for every notice but is read only by the icon cases for
					// types 1 to 5.
					Praise praise = CommentWebService.parseNewExpression(notice.getNote());
					
					// Cached here so a later tap at this position can choose the detail screen
					// without rebuilding the info.
					this.feeds[position] = feedInfo.getFeed();
					
					// Long.parseLong throws NumberFormatException if fromUid is not a decimal
					// number, and that exception would end this getView call.
					Contact sourceContact = this.addressBookDoc.getContactByUid(Long.parseLong(notice.getFromUid()));
					String source = "";
					if(feedInfo.getType() == 7) {
						source = feedInfo.getSource();
					} else {
						if(sourceContact != null && sourceContact.isSureFriend()) {
							source = feedInfo.getSource();
						} else {
							source = feedInfo.getSource();
						}
					}
					
					viewHolder.userNameText.setText(source);
					viewHolder.messageText.setMaxLines(2);
					
					
					// The title is set only when it is non-empty, so an empty title leaves the
					// text from the row this view last showed.
					if(!StringUtils.isEmpty(feedInfo.getTitle())){
						viewHolder.messageText.setText(feedInfo.getTitle().trim());
					}
					viewHolder.datetimeText.setText(feedInfo.getSubtitle());
					loadHeadPic(feedInfo.getAuthor(), viewHolder.headPicView);
					
					// A send state of 0 gets the light-blue background, and any other value gets
					// white. The spot background is made transparent either way.
					if(notices.get(position).getSendState() == 0){
						viewHolder.childLayout.setBackgroundResource(rowBackgrounds[1]);
						viewHolder.spotImage.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
					}else{
						viewHolder.childLayout.setBackgroundResource(rowBackgrounds[0]);
						viewHolder.spotImage.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
					}
					
					// A new listener is attached on every bind, so a recycled view always opens
					// the contact of the position it is showing now.
					viewHolder.headPicView.setOnClickListener(new HeadPicClickListener(position));
					viewHolder.noticeMsgText.setMaxLines(3);
					// Every optional widget is hidden first, so preview images from a recycled row
					// do not stay visible. The feed branch below then shows at most one of them.
					viewHolder.noticeMsgText.setVisibility(View.INVISIBLE);
					viewHolder.landscapeImage.setVisibility(View.INVISIBLE);
					viewHolder.portraitImage.setVisibility(View.INVISIBLE);
					viewHolder.squareImage.setVisibility(View.INVISIBLE);
					// Types come from buildFeedInfo: 0 for a watch or default praise, 1 to 5 for a
					// praise expression id, 6 for comment and @ notices, 7 for a friend notice and
					// 8 for an ad. Any other value leaves the spot icon as it was.
					switch (feedInfo.getType()) {
					case 0:
						viewHolder.spotImage.setImageDrawable(null);
						break;
					case 1:
						// Praise type 0 shows the love icon and 1 shows the kiss icon. Any other
						// praise type clears the icon. The same mapping repeats for types 2 to 5.
						switch (praise.getType()) {
						case 0:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_love_icon);
							break;
						case 1:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_kiss_icon);
							break;
						default:
							viewHolder.spotImage.setImageDrawable(null);
							break;
						}
						break;
					case 2:
						switch (praise.getType()) {
						case 0:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_love_icon);
							break;
						case 1:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_kiss_icon);
							break;
						default:
							viewHolder.spotImage.setImageDrawable(null);
							break;
						}
						break;
					case 3:
						switch (praise.getType()) {
						case 0:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_love_icon);
							break;
						case 1:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_kiss_icon);
							break;
						default:
							viewHolder.spotImage.setImageDrawable(null);
							break;
						}
						break;
					case 4:
						switch (praise.getType()) {
						case 0:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_love_icon);
							break;
						case 1:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_kiss_icon);
							break;
						default:
							viewHolder.spotImage.setImageDrawable(null);
							break;
						}
						break;
					case 5:
						switch (praise.getType()) {
						case 0:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_love_icon);
							break;
						case 1:
							viewHolder.spotImage
									.setImageResource(R.drawable.praise_kiss_icon);
							break;
						default:
							viewHolder.spotImage.setImageDrawable(null);
							break;
						}
						break;
					// The comment title replaces the text set above. A title containing "@" is
					// shown unchanged only when the first parsed comment has a status above 0.
					// Otherwise the title is wrapped in the commented format string; for example,
					// the title "nice" becomes that format filled with "nice".
					case 6:
						viewHolder.spotImage
								.setImageResource(R.drawable.notice_text);
						
						FeedListData feedListData = CommentWebService.parseCommentResult(notice.getNote());
						String str = feedInfo.getTitle().trim();
						if(str!=null && str.contains("@")){
							if(feedListData.getComments().get(0).getStatus() > 0){
								viewHolder.messageText
								.setText(str);
							}else{
								viewHolder.messageText
								.setText(String.format(activity.getResources().getString(R.string.commented), str));
							}

						}else{
							viewHolder.messageText
							.setText(String.format(activity.getResources().getString(R.string.commented), str));				
						}
						break;
					case 7:
						viewHolder.spotImage
								.setImageResource(R.drawable.notice_confirmation);
						break;
					// For ads the title is the ad text taken from the note's "txt" key.
					case 8:
						viewHolder.spotImage
								.setImageResource(R.drawable.notice_text);
						viewHolder.messageText
								.setText(feedInfo.getTitle());
						break;
					}

					// Preview choice: with no pictures and no location, the feed's source name is
					// shown as HTML text. A location of head, music, book or movie shows the
					// change-head text or a cover image. With pictures, the big version of the
					// first picture fills the square image. Any other location leaves every
					// preview hidden.
					Feed feed = feedInfo.getFeed();
					if (feed != null) {
						List<String> pictureUrls = feed.getPictureUrls();
						if (ValidationUtils.isEmpty(pictureUrls)) {
							if (StringUtils.isEmpty(feedInfo.getFeed().getLocation())) {
								// The source name goes through AppUtils.stripTagSuffix before
								// being rendered with Html.fromHtml.
								String sourceName = AppUtils.stripTagSuffix(feed.getSourceName(), addressBookDoc);
								viewHolder.noticeMsgText.setVisibility(View.VISIBLE);
								viewHolder.noticeMsgText.setText(Html.fromHtml(sourceName));
							} else {
								if ("head".equals(feed.getLocation())) {
									String headStr = activity.getResources().getString(R.string.change_head);
									viewHolder.noticeMsgText.setVisibility(View.VISIBLE);
									viewHolder.noticeMsgText.setText(Html.fromHtml(headStr));
								} else if ("music".equals(feed.getLocation())) {
									viewHolder.noticeMsgText.setVisibility(View.GONE);
									// The big music picture is preferred, and the premium picture
									// is used only when the big URL is empty.
									BaiduMusicDetail music = AppUtils.parseMusicInfo(feed.getSourceName());
									String bigUrl = music.getPicBig();
									if (StringUtils.isEmpty(bigUrl)) {
										bigUrl = music.getPicPremium();
									}

									viewHolder.squareImage.setVisibility(View.VISIBLE);
									imageLoader.displayImage(bigUrl, viewHolder.squareImage, ImageDisplayUtils.musicOptions);
								} else if ("book".equals(feed.getLocation())) {
									viewHolder.noticeMsgText.setVisibility(View.GONE);
									String bigUrl = AppUtils.parseBook(feed.getSourceName()).getSource();

									viewHolder.portraitImage.setVisibility(View.VISIBLE);
									imageLoader.displayImage(bigUrl, viewHolder.portraitImage, ImageDisplayUtils.bookOptions);
								} else if ("movie".equals(feed.getLocation())) {
									viewHolder.noticeMsgText.setVisibility(View.GONE);
									String bigUrl = AppUtils.parseMovie(feed.getSourceName()).getPicBig();

									viewHolder.portraitImage.setVisibility(View.VISIBLE);
									imageLoader.displayImage(bigUrl, viewHolder.portraitImage, ImageDisplayUtils.movieOptions);
								}
							}
						} else {
							viewHolder.noticeMsgText.setVisibility(View.GONE);
							String mediumUrl = pictureUrls.get(0);
							// Only the first picture is shown, and ImageDisplayUtils.getBigUrl
							// derives its big URL.
							String bigUrl = ImageDisplayUtils.getBigUrl(pictureUrls.get(0));

							viewHolder.squareImage.setVisibility(View.VISIBLE);
							imageLoader.displayImage(bigUrl, viewHolder.squareImage, ImageDisplayUtils.squareLoadingOptions);
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Gender 1 uses the girl placeholder options and every other value uses the default head
	 * options. The contact must be non-null; buildFeedInfo always sets a non-null author when it
	 * returns an info.
	 */
	private void loadHeadPic(Contact contact, ImageView imageView) {
		if (contact.getGender() == 1) {
			imageLoader.displayImage(contact.getHeadPicUrlPath(), imageView, ImageDisplayUtils.girlHeadDefaultOptions);
		} else {
			imageLoader.displayImage(contact.getHeadPicUrlPath(), imageView, ImageDisplayUtils.defaultHeadOptions);
		}
	}

	/**
	 * Captures the bound position and reads the notice from the current list at click time.
	 * fromUid is parsed with Integer.parseInt, so a value outside int range throws.
	 */
	private class HeadPicClickListener implements android.view.View.OnClickListener {
		private int position;

		private HeadPicClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Notice notice = notices.get(position).getNotice();
			// notice fromUid 为发送通知的用户id
			ContactOpener contactOpener = new ContactOpener(activity,
					Integer.parseInt(notice.getFromUid()), "", notice.getHeadPic());
			contactOpener.openContactPage();
		}
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	/**
	 * Steps run in a fixed order: repaint the tapped row as read, call markReadById, cancel
	 * notifications, handle notification 10000012, choose and start a screen, then broadcast the
	 * count change. The broadcast is sent even when no screen is started.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogHelper.logDebug("FeedNoticeAdapter", "position "+ position + " size " + notices.size());
		RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.child_layout);
		// The background is changed on the tapped view directly, so the row looks read before any
		// rebind.
		relativeLayout.setBackgroundResource(rowBackgrounds[0]);
		this.noticeProvider.markReadById(notices.get(position).getNoticeId());
		// This sets send state 1 on matching list entries, so a later getView draws them with the
		// white background.
		cancelNotification(notices, notices.get(position).getCreateTime(),
				position, activity);

		// When CSConstants.lastNoticeTime is non-zero, notification 10000012 is cancelled right
		// away if it equals this notice's id. When it is zero, a NoticeLoadThread is started, and
		// its NoticeHandler cancels the notification if the loaded notice has the same id.
		if (0 != CSConstants.lastNoticeTime) {
			if (notices.get(position).getNoticeId() == CSConstants.lastNoticeTime) {
				NotificationManager manager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(10000012);
			}
		} else {
			NoticeLoadThread load = new NoticeLoadThread(new NoticeHandler(
					notices.get(position).getNoticeId()),
					addressBookDoc.getCurrentUid(), activity);
			load.start();
		}
		Intent intent = null;
		// Read state 1 opens a profile, 17 opens nothing, 23 opens the ad page, and any other
		// value opens a feed comment screen.
		switch (notices.get(position).getReadState()) {
		case 1:
			// 获取Contact
			Contact contact = this.addressBookDoc.getContactByUid((long)notices.get(position).getRetryCount());
			if(contact != null) {
				intent = new Intent(activity, FriendsInfoActivity.class);
				intent.putExtra("id",contact.getUid());
				intent.putExtra("isStranger",false);
			} else {
				FeedInfo feedInfo = buildFeedInfo(notices.get(position).getNotice(), addressBookDoc, activity);
				if(feedInfo != null && feedInfo.getAuthor() != null) {
					Contact strangerContact = new Contact();
					// 这里返回的是用户的Id
					strangerContact.setUid(notices.get(position).getRetryCount());
					strangerContact.setHeadPic(feedInfo.getAuthor().getHeadPic());
					strangerContact.setFinalName(feedInfo.getAuthor().getFinalName());
					strangerContact.setGender(feedInfo.getAuthor().getGender());
					
					intent = new Intent(activity, ContactsInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("id",strangerContact.getUid());
					mBundle.putSerializable("contact",strangerContact);
					mBundle.putString("name",feedInfo.getAuthor().getFinalName());
					mBundle.putString("headpic",feedInfo.getAuthor().getHeadPic());
					mBundle.putBoolean("isStranger",true);
					intent.putExtras(mBundle);
				}
			}
			break;
		case 17:
			break;
		case 23:
			// The ad URL comes from the note's "url" key. It is null when that key has no value or
			// the note does not parse.
			AdContent adContent = parseAdContent(notices.get(position).getNotice().getNote());
			intent = new Intent(activity, ADActivity.class);
			intent.putExtra("ad_url", adContent.getUrl());
			break;
		default:
			/*1、非好友详情
			1)、自己的详情，进入评论详情界面
			2)、其他人朋友关分享详情，进入评论详情界面
			3)、其他人陌生人分享详情，进入普通详情界面
			
			2、好友动态详情
			1)、好友进入评论详情界面
			2)、陌生人进入普通详情界面*/
			if(this.feeds[position] == null){
				// A null cached feed happens when this row was never drawn since the last
				// setNotices, or when its notice type attaches no feed.
				intent = new Intent(activity, NearbyFeedCommentActivity.class);
			}
			else
			{
				// getSourceType is compared with the current uid and looked up as a uid. Own feeds
				// and feeds from a confirmed friend open CommentActivity, and all others open
				// NearbyFeedCommentActivity.
				if(this.addressBookDoc.getCurrentUid()==this.feeds[position].getSourceType())
				{
					intent = new Intent(activity, CommentActivity.class);
				}
				else if (this.addressBookDoc.getContactByUid(this.feeds[position].getSourceType()) != null && this.addressBookDoc.getContactByUid(this.feeds[position].getSourceType()).isSureFriend()) {
					intent = new Intent(activity, CommentActivity.class);
				} else {
					intent = new Intent(activity, NearbyFeedCommentActivity.class);
				}
			}
			
			intent.putExtra("Feed", this.feeds[position]);
			// The value -1 is passed as the position extra, not the tapped list position.
			intent.putExtra("position", -1);
			intent.putExtra("screenWidth", CSConstants.width);
			
			//处理 针对跳转的特殊处理
			String type = notices.get(position).getNotice().getType();
			// For these three types, the id of the first comment in the note is passed along as
			// commentId when the note has any comments.
			if("newComment".equals(type) || "commentMyComment".equals(type) || "commentMyFeed".equals(type))
			{
				FeedListData feedListData = CommentWebService.parseCommentResult(notices.get(position).getNotice().getNote());
				if (feedListData.getComments() != null && feedListData.getComments().size() > 0) {
					intent.putExtra("commentId", feedListData.getComments().get(0).getCommentId());
				}
			}
		}
		
		if (null != intent) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

		activity.sendBroadcast(new Intent("android.intent.action.noticecount"));

		LogHelper.logDebug("FeedNoticeAdapter", "onItemClick");
	}

	/**
	 * Always cancels notification 1000009. Read state 17 marks only the tapped entry and cancels
	 * id 18. For any other read state, every entry whose getCreateTime() == creatTime gets send
	 * state 1 and has the id for its read state cancelled. For example, two such entries with
	 * states 1 and 4 cancel ids 1000001 and 1000004. States without a case cancel nothing further.
	 */
	public static void cancelNotification(List<DBNotice> notices,
			Long creatTime, int position, Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1000009);
		if (notices.get(position).getReadState() == 17) {
			notices.get(position).setSendState(1);
			manager.cancel(18);
		} else {
			for (int i = 0; i < notices.size(); i++) {
				if (notices.get(i).getCreateTime() == creatTime) {
					notices.get(i).setSendState(1);
					switch (notices.get(i).getReadState()) {
					case 1:
						manager.cancel(1000001);
						break;
					case 3:
						manager.cancel(1000003);
						break;
					case 4:
						manager.cancel(1000004);
						break;
					case 5:
						manager.cancel(1000005);
						break;
					case 14:
						manager.cancel(12);
						break;
					case 16:
						manager.cancel(14);
						break;
					case 17:
						manager.cancel(18);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Created inside onItemClick, so the no-argument Handler constructor binds it to the looper of
	 * the thread that handles the click. A message whose obj is null is ignored, and obj must be a
	 * DBNotice or the cast throws.
	 */
	private class NoticeHandler extends Handler {
		private long noticeId;

		public NoticeHandler(long noticeId) {
			this.noticeId = noticeId;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DBNotice temp = (DBNotice) msg.obj;
			if (null == temp)
				return;
			if (noticeId == (temp).getNoticeId()) {
				NotificationManager manager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(10000012);
			}
		}
	}

	/**
	 * Result of parseAdContent. Each field stays null when its JSON key has no value or parsing
	 * fails.
	 */
	public static class AdContent {
		private String url;
		private String text;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * The feeds cache is replaced with an empty array of the new size, so cached feeds from the
	 * old list are dropped and must be rebuilt by drawing rows.
	 */
	public void setNotices(List<DBNotice> notices) {
		this.feeds = new Feed[notices.size()];
		this.notices = notices;
	}
	
	private String wrapInBlueFont(String str) {
		return "<font color=\"#3C5C9A\">" + str + "</font>";
	}
	
	/**
	 * Returns null only when addressBookDoc or notice is null; in every other case the author is
	 * non-null. The author is the current contact when fromUid is the current user, otherwise the
	 * address-book contact, and otherwise a new Contact filled from the notice's own user id, name
	 * and head picture. A null type string throws NullPointerException at the switch. An unknown
	 * type leaves the title empty, the feed null and the type unset.
	 */
	public static FeedInfo buildFeedInfo(Notice notice, AddressBookDoc addressBookDoc, Context context) {
		FeedInfo info = null;

		if (addressBookDoc == null || notice == null) {
			return info;
		}

		info = new FeedInfo();
		Feed feed = null;

		String type = notice.getType();
		String source = "";

		Contact contact = null;
		// FromUid - > Uid
		if (addressBookDoc.isCurrentUid(Integer.parseInt(notice.getFromUid()))) {
			contact = addressBookDoc.getCurrentContact();
		} else {
			contact = addressBookDoc.getContactByUid(Long.parseLong(notice.getFromUid()));
		}
		if (contact == null) {
			contact = new Contact();
			contact.setUserId(notice.getFromUserId());
			contact.setFinalName(notice.getName());
			contact.setHeadPic(notice.getHeadPic());
		}
		info.setAuthor(contact);

		String nameDisplay = ContactNameHelper.getDisplayName(contact, true);
		info.setSource(nameDisplay);
		Praise praiseTemp = null;
		FeedListData feedListData;
		switch (type) {
			case "watching":
				source = context.getResources().getString(R.string.focus_friend_notice_content);
				info.setType(0);
				break;
			case "newpraise":
				feed = CommentWebService.parseFeed(notice.getNote());
				praiseTemp = CommentWebService.parseNewExpression(notice.getNote());
				if (null != praiseTemp) {
					// Expression id 0 gives the default text and type 0. Ids 1 to 5 share one text
					// and use the id as the type. Any other id leaves the title empty and the type
					// unset.
					switch (praiseTemp.getExpressionId()) {
						case 0:
							source =
									context.getResources().getString(R.string.expression_default);
							info.setType(0);
							break;
						case 1:
							source =
									context.getResources().getString(
											R.string.notice_friend_newexpression_contenttext);
							info.setType(1);
							break;
						case 2:
							source =
									context.getResources().getString(
											R.string.notice_friend_newexpression_contenttext);
							info.setType(2);
							break;
						case 3:
							source =
									context.getResources().getString(
											R.string.notice_friend_newexpression_contenttext);
							info.setType(3);
							break;
						case 4:
							source =
									context.getResources().getString(
											R.string.notice_friend_newexpression_contenttext);
							info.setType(4);
							break;
						case 5:
							source =
									context.getResources().getString(
											R.string.notice_friend_newexpression_contenttext);
							info.setType(5);
							break;
					}

				} else {
					source = context.getResources().getString(R.string.expression_default);
					info.setType(0);
				}
				break;
			case "newComment":
				feedListData = CommentWebService.parseCommentResult(notice.getNote());
				source =
						feedListData.getComments() == null
								|| feedListData.getComments().size() == 0 ? "" : feedListData
								.getComments().get(0).getContent();
				// This needs at least one parsed feed, and the commentMyFeed and commentMyComment
				// cases rely on the same thing.
				feed = feedListData.getFeeds().get(0);
				info.setType(6);
				break;
			case "atFeed":
				feed = FeedWebService.parseFeedFromNotice(notice);
				String atNoticeText = context.getString(R.string.notice_title_atfeed);
				// The @ title format is filled with an empty string and trimmed, so it holds only
				// the template's own words.
				source = String.format(atNoticeText, "").trim();
				info.setType(6);
				break;
			case "commentMyFeed":
				LogHelper.logDebug("getClientView", "FRIEND_COMMENTMYFEED_TYPE");
				feedListData = CommentWebService.parseCommentResult(notice.getNote());
				feed = feedListData.getFeeds().get(0);
				if (feedListData.getComments() == null || feedListData.getComments().size() == 0) {
					source = "";
				} else {
					LogHelper.logDebug("commentObject",
							"id is " + feedListData.getComments().get(0).getTargetId()
									+ " CommentId is " + feedListData.getComments().get(0).getCommentId());
					source =
							feed.getPictureUrls() == null || feed.getPictureUrls().size() == 0 ? feedListData.getComments().get(0).getContent()
									: feedListData.getComments().get(0).getContent();

				}
				info.setType(6);
				break;
			case "commentMyComment":
				feedListData = CommentWebService.parseCommentResult(notice.getNote());
				// With no comments, the reply text is formatted with two empty strings. With one
				// comment, its content is used. Otherwise the first two comments are compared and
				// the content of the one with the larger commentId is used; for example, ids 42
				// and 40 give the first comment's content.
				source =
						feedListData.getComments() == null
								|| feedListData.getComments().size() == 0 ? String.format(context
								.getResources().getString(R.string.reply_comment), "", "") : feedListData
								.getComments().size() == 1 || feedListData
								.getComments().get(0).getCommentId() > feedListData.getComments()
								.get(1).getCommentId() ? String.format(
								context.getResources().getString(R.string.reply_comment), "",
								feedListData.getComments().get(0).getContent()) : String.format(
								context.getResources().getString(R.string.reply_comment), "",
								feedListData.getComments().get(1).getContent());
				feed = feedListData.getFeeds().get(0);
				info.setType(6);
				break;
			case "friendNotice":
				// The friend-accepted format is filled with an empty string in place of a name.
				source = String.format(context.getResources().getString(R.string.accepted_add_friend), "");
				info.setType(7);
				break;
			case "adv_url":
				source = parseAdContent(notice.getNote()).getText();
				info.setType(8);
				break;
		}
		info.setFeed(feed);

		info.setTitle(source);

		String displayDate;
		long createTime = 0;
		// changeTime is read as seconds and multiplied by 1000. When it is empty or not a number,
		// createTime stays 0, which is the epoch.
		if (!StringUtils.isEmpty(notice.getChangeTime())) {
			try {
				createTime = Long.parseLong(notice.getChangeTime()) * 1000;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		SimpleDateFormat formatDateShort = new SimpleDateFormat(context.getResources().getString(R.string.notice_date_format));
		SimpleDateFormat formatTimeShort = new SimpleDateFormat(context.getResources().getString(R.string.time_format));

		String curTime = formatDateShort.format(System.currentTimeMillis());
		String showTime = formatDateShort.format(createTime);

		// When the first five characters of the current and created dates, formatted with
		// notice_date_format, match, the time counts as recent. Recent times under 10 minutes old
		// show "N mins ago" with N at least 1, and other recent times show the time format.
		// Anything else shows the full date format.
		if (curTime.substring(0, 5).equals(showTime.substring(0, 5))) {
			long spaceTime = System.currentTimeMillis() - createTime;
			// spaceMin is the minutes left after whole days and hours. For example, 450000 ms ago
			// gives spaceDay 0, spaceHour 0 and spaceMin 7, so the text is "7" plus mins_ago. An
			// age of 30 s, or a future time, gives spaceMin 0 or less, which is raised to 1.
			long spaceDay = spaceTime / (1000 * 3600 * 24);
			long spaceHour = spaceTime / (1000 * 3600) - 24 * spaceDay;
			long spaceMin = spaceTime / (1000 * 60) - 24 * spaceDay * 60 - 60 * spaceHour;
			if (spaceTime / (1000 * 60) < 10) {
				if (0 >= spaceMin) {
					spaceMin = 1;
				}
				displayDate = spaceMin + " " + context.getResources().getString(R.string.mins_ago);
			} else {
				displayDate = formatTimeShort.format(createTime);
			}
		} else {
			displayDate = formatDateShort.format(createTime);
		}
		info.setSubtitle(displayDate);

		return info;
	}

	/**
	 * Reads "url" and "txt" only when ProtocolParser.hasValue reports a value. Any exception
	 * during parsing, such as malformed or null input, is printed, and the object is returned with
	 * whatever was set before the failure.
	 */
	public static AdContent parseAdContent(String jsonString) {
		AdContent adc = new AdContent();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (ProtocolParser.hasValue(json, "url")) {
				adc.setUrl(json.getString("url"));
			}
			if (ProtocolParser.hasValue(json, "txt")) {
				adc.setText(json.getString("txt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adc;
	}

	/**
	 * Holds the row's child views, looked up once per inflated view and reused through the view's
	 * tag.
	 */
	class ViewHolder {
		RelativeLayout childLayout;
		TextView messageText;
		TextView datetimeText;
		ImageView headPicView;
		TextView userNameText;
		EllipsizingTextView noticeMsgText;
		ImageView squareImage;
		ImageView landscapeImage;
		ImageView portraitImage;
		ImageView spotImage;
	}
}
