/*
 * Binds a list of feed posts to a ListView, with two row layouts: text-only rows and rows with a
 * picture, chosen by whether the feed has picture URLs. getView inflates or reuses a row and its
 * holder, then fills in the header (avatar and name), the post text with clickable tag spans, the
 * counts, the praise button state and the click listeners. Tapping a row or its comment controls
 * opens a comment screen chosen by the viewer's relation to the author. Praising updates the
 * feed's praise list and count in memory, then hands a network request and a log task to the
 * application's thread pool. Most steps read the signed-in user from the shared address book, and
 * several assume its current contact is present.
 */
package com.mirilia.views.adapters.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.CommunityTopic;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.Praise;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ClickLinkMovementMethod;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.PraiseRequestTask;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.ViewLifecycleListener;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.feed.CommentActivity;
import com.mirilia.views.activity.feed.NearbyFeedCommentActivity;
import com.mirilia.views.activity.feed.TopicsLVActivity;
import com.mirilia.views.adapters.feed.PraiseAdapter;
import com.mirilia.views.common.listeners.MessageStarter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BlackListChecker;
import com.mirilia.views.custom_views.RoundImageView;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the feed list by reference, so callers that change the list must call notifyDataSetChanged
 * themselves. Subclasses can override the empty lifecycle hooks below.
 */
public class FeedListAdapter extends BaseAdapter {
	/**
	 * The two view-type values returned by getItemViewType. They must stay within 0 to
	 * getViewTypeCount() - 1, because ListView uses them to index its recycle pools.
	 */
	public final static int FEED_TYPE_TEXT = 0;
	public final static int FEED_TYPE_PIC = 1;

	protected Activity activity;
	protected long lastRefreshTime;
	protected List<Feed> feeds;
	/**
	 * Compared with the tapped uid in ProfileClickListener and sent as the target uid in praise
	 * logs. It starts at -1, so no positive uid matches it unless it is reassigned.
	 */
	protected int myUid = -1;
	/**
	 * Taken from the application in the constructor. hasPraised, sendPraise and the praise button
	 * code read getCurrentContact() from it, so a signed-in contact is expected while rows are
	 * bound.
	 */
	protected AddressBookDoc addressBook = null;
	protected int screenWidth;
	protected LayoutInflater inflater;
	private LayoutInflater viewInflater;
	protected AppApplication application;
	protected AppApplication appContext;
	protected boolean paused = false;
	/**
	 * The shared Universal Image Loader singleton, used for avatars, feed pictures and the
	 * pause-on-fling listener of the praise grid.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	protected int lastPosition;
	private boolean expanded;
	private boolean showCount = true;
	private boolean hideTime = false;
	protected Fragment fragment;
	protected ListView listView;
	/**
	 * Built once in the constructor and reused by every comment span that buildCommentSpan
	 * creates.
	 */
	ForegroundColorSpan nearbyColorSpan;
	ForegroundColorSpan commentColorSpan;
	BackgroundColorSpan highlightSpan;
	private ExpressionPickListener expressionPickListener;
	private PopupWindow expressionPopup;
	private String albumNames[];

	/**
	 * Turns an Html image source into a drawable by reading the source as a decimal resource id. A
	 * non-numeric source makes parseInt throw NumberFormatException. Bounds are set to the
	 * intrinsic size because Html draws an image span within its bounds.
	 */
	public final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = activity.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	private boolean showLocation = true;

	/**
	 * Replaced with a new map, not cleared, by clearExpandedFlags.
	 */
	private HashMap<String, Boolean> expandedFlags = new HashMap<String, Boolean>();
	private OnFeedActionListener listener;

	public void setHideTime(boolean hideTime) {
		this.hideTime = hideTime;
	}

	/**
	 * Reads the album name array, the address book and the colour spans up front, so the activity
	 * must have its resources and window ready. The screenWidth field is set from the default
	 * display's widthPixels, not from the parameter of the same name.
	 */
	public FeedListAdapter(Activity activity, List<Feed> feeds,
			ListView listView, int screenWidth) {
		albumNames = activity.getResources().getStringArray(R.array.album_list);
		expandedFlags = new HashMap<String, Boolean>();
		this.activity = activity;
		this.feeds = feeds;
		this.listView = listView;
		appContext = (AppApplication) activity.getApplicationContext();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		application = (AppApplication) activity.getApplicationContext();
		addressBook = AppApplication.getInstance(activity
				.getApplicationContext()).getAddressBookDoc();
		viewInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nearbyColorSpan = new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.nearby_text_color));
		commentColorSpan = new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.comment_blue));
		highlightSpan = new BackgroundColorSpan(Color.WHITE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so the ListView shows no rows.
		return ValidationUtils.isEmpty(feeds) ? 0 : feeds.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of FEED_TYPE_ constants. Returning fewer would let ListView hand a
		// picture row to a text position, or the reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A feed with a null or empty picture URL list is a text row, and any other feed is a
		// picture row. For example, one URL gives FEED_TYPE_PIC.
		return ValidationUtils.isEmpty(feeds.get(position).getPictureUrls()) ? FEED_TYPE_TEXT
				: FEED_TYPE_PIC;
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when the list is reordered or items
		// are inserted.
		return position;
	}

	/**
	 * Gets or builds the holder, then derives the display name, time, counts and praise state from
	 * the feed, then binds them and resets every listener. Every view that one feed changes is set
	 * again for the next feed, because rows are recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FeedViewHolder viewHolder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case FEED_TYPE_TEXT:
				convertView = viewInflater.inflate(R.layout.feed_item_text,
						null);
				viewHolder = new TextViewHolder();
				bindTextHolder((TextViewHolder) viewHolder, convertView);
				break;
			case FEED_TYPE_PIC:
				convertView = viewInflater
						.inflate(R.layout.feed_item_pic, null);
				viewHolder = new PicViewHolder();
				bindPicHolder((PicViewHolder) viewHolder, convertView);
				break;
			}
		} else {
			switch (type) {
			case FEED_TYPE_TEXT:
				viewHolder = (TextViewHolder) convertView.getTag();
				break;
			case FEED_TYPE_PIC:
				viewHolder = (PicViewHolder) convertView.getTag();
				break;
			}
		}

		Feed feed = feeds.get(position);

		String sLightSpace = parent
				.getContext()
				.getResources()
				.getString(R.string.indentation);
		// The label shown with the pin icon: the third "###" field of the feed's extra info, or
		// empty.
		String location = getLocation(feed);
		String sUrl = feed.getCoverUrl();
		String vedioUrl = feed.getImageUrl();
		long time = feed.getStartTime();
		CommunityTopic topic = null;
		String name = "";
		// Java's switch on a String throws NullPointerException when the value is null, so
		// feed.getLocation() must be non-null here.
		switch (feed.getLocation()) {
		case "head": {
			name = activity.getString(R.string.change_head);
			break;
		}
		case "music": {
			// A music feed whose source fails to parse gets an empty name, which hides the content
			// text later.
			BaiduMusicDetail song = AppUtils.parseMusicInfo(feed
					.getSourceName());
			if (song != null) {
				name = song.getSongName();
			} else {
				name = "";
			}
			break;
		}
		case "book": {
			name = AppUtils.parseBook(feed.getSourceName()).getBookName();
			break;
		}

		case "movie": {
			name = AppUtils.parseMovie(feed.getSourceName()).getMovieName();
			break;
		}

		// A community topic feed keeps its parsed topic for the header and label and shows no
		// content text.
		case "community_topic": {
			topic = AppUtils.parseCommunityTopic(feed.getSourceName());
			name = "";
			break;
		}

		default: {
			// Any other kind uses the source name, passed through stripTagSuffix with the address
			// book, as the post text.
			name = AppUtils.stripTagSuffix(feed.getSourceName(), addressBook);
		}
		}
		String sTime = "";
		// A start time of 0 means no timestamp and leaves the time text empty.
		if (0 != time) {
			sTime = AppUtils.formatFeedTime(time, activity);
		}
		if (hideTime) {
			viewHolder.timeText.setVisibility(View.GONE);
		} else {
			viewHolder.timeText.setText(sTime);
			viewHolder.timeText.setVisibility(View.VISIBLE);
		}

		hideExtraComments(feed, activity, viewHolder, position);
		// Raises the shown count to at least the number of known praisers. For example, a view
		// count of 2 with 5 entries in the praise list becomes 5. getLastComment() must be
		// non-null here.
		if (!ValidationUtils.isEmpty(feed.getLastComment().getPraiseList())
				&& feed.getViewCount() < feed.getLastComment().getPraiseList()
						.size()) {
			feed.setViewCount(feed.getLastComment().getPraiseList().size());
		}
		// also counts the present praiser list
		String viewCount = formatCount(feed.getViewCount());
		List<String> imageUrls = feed.getPictureUrls();
		// A new PraiseAdapter is built on each bind. The praise listeners and bindImages receive
		// this instance.
		final PraiseAdapter praiseAdapter = new PraiseAdapter(activity, feed);
		Contact contact = resolveContact(feed);

		viewHolder.timeText.setVisibility(View.VISIBLE);

		switch (type) {

		// Equal to FEED_TYPE_PIC. Only picture rows reach bindImages, because the holder cast
		// below is only valid for them.
		case 1:
			if (position > 15) {
				for (int i = 0; i < getCount(); i++) {
					if (i > position + 3 && i < position - 3) {
						String url = "";
						if (feed != null
								&& !ValidationUtils.isEmpty(feed
										.getPictureUrls())) {
							url = ImageDisplayUtils.getOriginalUrl(feed
									.getPictureUrls().get(0));
						}
						imageLoader.getMemoryCache().remove(url);
					}
				}
			}
			bindImages(imageUrls, (PicViewHolder) viewHolder, feed, position,
					praiseAdapter);
			break;
		default:
			break;
		}

		// Only picture holders have a singleImage to pass to bindHeader.
		if (viewHolder instanceof PicViewHolder) {
			bindHeader(feed, viewHolder.avatarView, viewHolder.nameText,
					contact, topic, viewHolder,
					((PicViewHolder) viewHolder).singleImage);
		} else {
			bindHeader(feed, viewHolder.avatarView, viewHolder.nameText,
					contact, topic, viewHolder, null);
		}
		viewHolder.adLinkText.setVisibility(View.GONE);
		// Opens the author's profile: the feed's source type is used as the uid and its voice URL
		// as the head picture.
		ProfileClickListener profileListener = new ProfileClickListener(
				activity, feed.getSourceType(), "", feed.getVoiceUrl());

		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.ic_location_feed);
		viewHolder.locationText.setCompoundDrawables(drawable, null, null, null);
		viewHolder.locationText.setVisibility(View.VISIBLE);
		// setFeedLabel receives the label, cover and image URLs and the topic, and may change the
		// location text set just above.
		AppUtils.setFeedLabel(activity, viewHolder.locationText, location,
				vedioUrl, sUrl, feed, topic);
		viewHolder.infoArea.setOnClickListener(profileListener);
		SpannableString spanText = new SpannableString(name);
		// Only real feeds, with an id above 0, get a listener. With null, tag spans are still
		// drawn, but their click does nothing and plain text gets no click span.
		if (feed.getFeedId() > 0) {
			linkifyTags(activity, spanText, new FeedItemClickListener(feed,
					position, viewHolder));
		} else {
			linkifyTags(activity, spanText, null);
		}
		setTextOrHide(spanText, sLightSpace, viewHolder.contentText);
		final TextView contentText = viewHolder.contentText;
		final TextView showAllText = viewHolder.showAllText;

		// Compact mode limits the text to 4 lines and never offers "show all". Otherwise 5 lines
		// are allowed until the pre-draw check below runs.
		if (compactText) {
			contentText.setMaxLines(4);
		} else {
			contentText.setMaxLines(5);
		}
		// Runs before every draw of the content text. With more than 4 laid-out lines outside
		// compact mode, it wires "show all" to expand the text to its full line count. On the
		// first such draw only, it shows the button and cuts the text to 4 lines. For example,
		// text laid out in 7 lines shows the button, and a tap sets maxLines to 7.
		contentText.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					boolean firstDraw = true;

					@Override
					public boolean onPreDraw() {
						final int lineCount = contentText.getLineCount();

						if (lineCount <= 4 || compactText) {
							showAllText.setVisibility(View.GONE);
							showAllText.setOnClickListener(null);
						} else {
							showAllText
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Clearing firstDraw stops later pre-draw passes from
											// showing the button again and cutting the expanded
											// text back to 4 lines.
											firstDraw = false;
											contentText.setMaxLines(lineCount);
											showAllText
													.setVisibility(View.GONE);
											showAllText.setOnClickListener(null);
										}
									});
							if (firstDraw) {
								firstDraw = false;
								showAllText.setVisibility(View.VISIBLE);
								contentText.setMaxLines(4);
							}
						}

						// Returning true lets the current draw go ahead.
						return true;
					}
				});

		// formatCount gives an empty string for 0 and for counts above 99, so the count label is
		// blank in both cases.
		if (!StringUtils.isEmpty(viewCount)) {
			viewHolder.expressionCountText.setText(viewCount);
		} else {
			viewHolder.expressionCountText.setText("");
		}
		// The feed's position value is shown as the comment count, and 0 or less leaves it blank.
		if (feed.getPosition() > 0) {
			viewHolder.commentCountText
					.setText(String.valueOf(feed.getPosition()));
		} else {
			viewHolder.commentCountText.setText("");
		}
		// When the feed has no text, the praise grid gets a 3 dp top margin. When there is text,
		// the top margin is 0.
		if (feed.getViewCount() > 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.praiseGrid
					.getLayoutParams();
			if (StringUtils.isEmpty(name)) {
				lp.setMargins((int) ScreenUtils.dip2px(activity,
						6), (int) ScreenUtils.dip2px(activity, 3),
						(int) ScreenUtils.dip2px(activity, 6), 0);
			} else {
				lp.setMargins((int) ScreenUtils.dip2px(activity,
						6), 0, (int) ScreenUtils.dip2px(activity, 6), 0);
			}
		} else {
			viewHolder.praiseGrid.setVisibility(View.GONE);
		}

		// A current user with gender 0 gets the expression drawables, and anyone else gets the
		// kiss drawables. The _done variant marks a feed this user has already praised.
		if (addressBook.getCurrentContact() != null
				&& addressBook.getCurrentContact().getGender() == 0) {
			if (hasPraised(feed, addressBook)) {
				viewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_expression_done);
			} else {

				viewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_expression);
			}
		} else {
			if (hasPraised(feed, addressBook)) {
				viewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_kiss_done);
			} else {
				viewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_kiss_normal);
			}
		}
		// Rows for feeds with an id of 0 or less get no listeners. The else branch clears every
		// listener, so a recycled row cannot keep the previous feed's click targets.
		if (feed.getFeedId() > 0) {
			PraiseClickListener praiseClicker = new PraiseClickListener(position,
					viewHolder, feed, praiseAdapter);
			viewHolder.expressionButton.setOnClickListener(praiseClicker);
			viewHolder.praiseLayout.setOnClickListener(praiseClicker);
			FeedItemClickListener onFeedItemClickListener = new FeedItemClickListener(
					feed, position, viewHolder);
			viewHolder.commentLayout
					.setOnClickListener(onFeedItemClickListener);
			viewHolder.commentButton.setOnClickListener(onFeedItemClickListener);
			viewHolder.allCommentsButton
					.setOnClickListener(onFeedItemClickListener);
			viewHolder.commentArea.setOnClickListener(onFeedItemClickListener);
			// The whole row opens the comment screen too, with no extra flags, since its id
			// matches no case in FeedItemClickListener.
			convertView.setOnClickListener(onFeedItemClickListener);
		} else {

			viewHolder.commentLayout.setOnClickListener(null);
			viewHolder.commentButton.setOnClickListener(null);
			viewHolder.allCommentsButton.setOnClickListener(null);
			viewHolder.commentArea.setOnClickListener(null);
			convertView.setOnClickListener(null);
			viewHolder.expressionButton.setOnClickListener(null);
			viewHolder.praiseLayout.setOnClickListener(null);
		}
		MessageStarter msgStarter;
		// Messages go to the resolved contact when there is one, and otherwise to the feed's
		// source type used as a uid, with no name or picture.
		if (contact != null) {
			msgStarter = new MessageStarter(activity,
					String.valueOf(contact.getUid()), contact.getFinalName(),
					contact.getHeadPic(), true);
		} else {
			msgStarter = new MessageStarter(activity,
					String.valueOf(feed.getSourceType()), "", "", true);
		}
		viewHolder.messageLayout.setOnClickListener(msgStarter);
		viewHolder.messageButton.setOnClickListener(msgStarter);

		// INVISIBLE rather than GONE, so the message slot keeps its space and the bottom bar
		// layout stays the same on the user's own feeds.
		if (addressBook.getCurrentUid() == feed.getSourceType()) {
			viewHolder.messageLayout.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.messageLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.praiseGrid.setVisibility(View.GONE);
		// The last row has no divider.
		if (position == getCount() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isShowCount() {
		return showCount;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	/**
	 * For the user's own feed this returns the shared current contact and sets its display name on
	 * that object. Otherwise it returns the feed's source contact, which may be null, and
	 * bindHeader handles that case.
	 */
	private Contact resolveContact(Feed feed) {
		Contact contact = null;
		if (addressBook != null && addressBook.isCurrentUid(feed.getSourceType()))
		{
			contact = addressBook.getCurrentContact();
			contact.setFinalName(ContactNameHelper
					.getDisplayName(contact, true));
			LogHelper.logDebug("setUserInfo", "");
		} else {
			contact = feed.getSourceContact();
			LogHelper.logDebug("setUserInfo", "not IsMySelf");
		}
		return contact;
	}

	/**
	 * A source type above 0 is a user: the avatar is reset to the default first, so a recycled row
	 * never shows the previous image while the new one loads. With a contact, its display name and
	 * head picture are used. Without one, a masked id is shown and the voice URL serves as the
	 * head picture path. A source type of 0 or less shows the app logo with an empty name and no
	 * avatar click.
	 */
	protected void bindHeader(Feed feed, ImageView avatarImage,
			TextView nameText, Contact contact, CommunityTopic topic,
			FeedViewHolder holder, ImageView ivPic) {
		String name = "";
		String maskName = "";
		String sourceName = "";
		Integer sourceType = feed.getSourceType();
		if (sourceType > 0) {
			avatarImage.setImageResource(R.drawable.default_head);
			ProfileClickListener profileListener = new ProfileClickListener(
					activity, feed.getSourceType(), "", feed.getVoiceUrl());

			if (!StringUtils.isEmpty(feed.getLocation())
					&& "public".equals(feed.getLocation())) {
				// Profiles opened from a feed whose location is "public" are tagged with from-type
				// 3 for ContactOpener.
				profileListener.setFromType(3);
			}
			avatarImage.setOnClickListener(profileListener);

			if (contact != null) {
				name = ContactNameHelper.getDisplayName(contact, true);
				nameText.setText(name);
				imageLoader.displayImage(contact.getHeadPicUrlPath(), avatarImage,
						ImageDisplayUtils.defaultHeadOptions, new ImageLoadLogger(addressBook.getCurrentUid()));
			} else {
				LogHelper.logDebug("setUserInfo", "contact is null");
				sourceName = String.valueOf(feed.getSourceId());
				maskName = AppUtils
						.maskString(StringUtils.isEmpty(sourceName) ? sourceType
								.toString() : sourceName);
				nameText.setText(maskName);
				if (!StringUtils.isEmpty(feed.getVoiceUrl())) {
					imageLoader.displayImage(Contact
							.getHeadPicUrlPath(feed.getVoiceUrl()), avatarImage,
							ImageDisplayUtils.defaultHeadOptions, new ImageLoadLogger(addressBook.getCurrentUid()));
				}
			}
		} else {
			nameText.setText("");
			avatarImage.setImageResource(R.drawable.ic_logo_mirilia);
			avatarImage.setOnClickListener(null);
		}
	}

	/**
	 * Null or empty text hides the view and clears it, so a recycled row cannot show stale text.
	 * Any other text is shown as given.
	 */
	private void setTextOrHide(CharSequence text, String trimPattern,
			TextView target) {
		if (text == null || text.length() == 0) {
			target.setVisibility(View.GONE);
			target.setText("");
		} else {
			target.setVisibility(View.VISIBLE);
			target.setText(text);
		}
	}

	/**
	 * Only the first picture URL is shown. A single tap, reported after the delay in
	 * setClickCallback, opens the comment screen. A double tap plays the praise animation and
	 * praises the feed if the user has not yet. With a temp directory, a local file named after
	 * the first URL is preferred. For a real feed without that file, the original server URL is
	 * loaded. A feed with an id of 0 or less always loads the local file and gets no click.
	 */
	private void bindImages(List<String> imageUrls, final PicViewHolder viewHolder,
			final Feed feed, final int position, final PraiseAdapter adapter) {
		if (!ValidationUtils.isEmpty(imageUrls)) {
			ViewLifecycleListener l = new ViewLifecycleListener() {

				@Override
				public void onViewAttached(View view) {
					Intent intent;
					// Own feeds and feeds from confirmed friends open CommentActivity, and all
					// others open NearbyFeedCommentActivity. The same rule appears in
					// buildCommentSpan and FeedItemClickListener, so a change must be made in all
					// three places.
					if (addressBook.getCurrentUid() == feed.getSourceType()) {
						intent = new Intent(activity, CommentActivity.class);
					} else if (addressBook.getContactByUid(feed
							.getSourceType()) != null
							&& addressBook.getContactByUid(feed.getSourceType())
									.isSureFriend()) {
						intent = new Intent(activity, CommentActivity.class);
					} else {
						intent = new Intent(activity, NearbyFeedCommentActivity.class);
					}
					intent.putExtra("Feed", feed);
					intent.putExtra("position", position);
					intent.putExtra("screenWidth", screenWidth);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				@Override
				public void onViewDetached(View view) {
					if (viewHolder.expressionImage != null)
						playExpressionAnim(2, viewHolder.expressionImage);
					if (!hasPraised(feed, addressBook)) {
						long start = System.currentTimeMillis();
						feed.setFeedType(2);
						sendPraise(feed, 2, adapter, start, viewHolder);
					}
				}
			};
			File tempDir = AppApplication.getInstance(activity)
					.getTempDirectory();
			if (tempDir != null) {
				File file = new File(tempDir.getAbsoluteFile(),
						imageUrls.get(0));
				if (feed.getFeedId() > 0 && !file.exists()) {
					String sUrl = ImageDisplayUtils
							.getOriginalUrl(imageUrls.get(0));
					loadFeedImage(viewHolder.singleImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					setClickCallback(viewHolder.singleImage, l);
				} else if (feed.getFeedId() > 0 && file.exists()) {
					String sUrl = Uri.fromFile(file).toString();
					loadFeedImage(viewHolder.singleImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					setClickCallback(viewHolder.singleImage, l);
				} else {

					String sUrl = Uri.fromFile(file).toString();
					loadFeedImage(viewHolder.singleImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					viewHolder.singleImage.setOnClickListener(null);
				}
			} else {
				// Without a temp directory the large-size URL is used instead of the original.
				String sUrl = ImageDisplayUtils.getBigUrl(imageUrls.get(0));

				loadFeedImage(viewHolder.singleImage, sUrl);
				LogHelper.logDebug("", "image sUrl is " + sUrl);
				setClickCallback(viewHolder.singleImage, l);
			}
			viewHolder.singleImage.setVisibility(View.VISIBLE);
		} else {
			// A picture row with no URLs shows the square placeholder image.
			viewHolder.singleImage
					.setImageResource(R.drawable.img_public_def_load_square);
			viewHolder.singleImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the third field only when the extra info splits into exactly three parts on "###".
	 * For example, "a###b###c" gives "c". "a###b###" gives "", because String.split drops trailing
	 * empty strings and leaves 2 parts.
	 */
	private String getLocation(Feed feed) {
		String location = feed.getExtraInfo();

		LogHelper.logDebug("getLocation", "location " + location);
		if (!StringUtils.isEmpty(location)
				&& 3 == location.split("###").length) {
			return location.split("###")[2];
		}
		return "";
	}

	/**
	 * Counts from 1 to 99 are shown as digits, and 0, negatives and anything above 99 give an
	 * empty string. For example, 42 gives "42" and 150 gives "".
	 */
	private String formatCount(int count) {
		String countStr = "";
		if (99 < count) {
			countStr = "";
		} else if (count > 0 && count <= 99) {
			countStr = String.valueOf(count);
		}
		return countStr;
	}

	public void setFeeds(List<Feed> feeds) {
		this.feeds = feeds;
	}

	/**
	 * Empty lifecycle hooks for subclasses. FeedItemClickListener calls onItemTapped before it
	 * opens a feed, and ProfileClickListener calls onPause after it opens a profile.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onItemTapped() {
	}

	public void onFeedBound(Feed feed) {

	}

	/**
	 * Sets the feed_forward_padding dimension on the left and right only, and sets the top and
	 * bottom padding to 0.
	 */
	public void applyForwardPadding(View view) {
		int padding = (int) view.getResources().getDimension(
				R.dimen.feed_forward_padding);
		view.setPadding(padding, 0, padding, 0);
	}

	/**
	 * Loads with the square loading options, so the placeholder and error images match the square
	 * picture slot.
	 */
	private void loadFeedImage(ImageView imgView, String imageUrl) {
		String sUrl = imageUrl;
		imageLoader.displayImage(sUrl, imgView,
				ImageDisplayUtils.squareLoadingOptions, new ImageLoadLogger(addressBook.getCurrentUid()));
		LogHelper.logDebug("getBitmapFromFeed", "url is " + sUrl);
	}

	public void onFeedUnbound(Feed feed) {
	}

	public void onStart() {
	}

	/**
	 * Stores the action listener. Passing null replaces any earlier one.
	 */
	public void setListener(OnFeedActionListener listener) {
		this.listener = listener;
	}

	public static interface OnFeedActionListener {
		public void onAction(int actionType);
	}

	public List<Feed> getFeeds() {
		return feeds;
	}

	private void bindTextHolder(TextViewHolder holder, View view) {
		bindHolderViews(holder, view);
		view.setTag(holder);
	}

	/**
	 * Makes the picture a square of the screen width minus a 15 dp margin, centre-cropped. For
	 * example, if dip2px gives 45 px, a 1080 px screen yields a 1035 px square.
	 */
	private void bindPicHolder(PicViewHolder holder, View view) {
		bindHolderViews(holder, view);
		holder.singleImage = (ImageView) view.findViewById(R.id.only_one_image_view);
		holder.expressionImage = (ImageView) view.findViewById(R.id.showexpression_imageview);
		int margin = (int) ScreenUtils.dip2px(activity, 15.0F);
		holder.singleImage.getLayoutParams().height = screenWidth - margin;
		holder.singleImage.getLayoutParams().width = screenWidth - margin;
		holder.singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setTag(holder);
	}

	/**
	 * Looks up every view shared by both layouts once per inflated row and stores the holder as
	 * the view's tag. getView depends on that tag on recycle. The praise grid starts hidden, and
	 * its image loading pauses during a fling but not during a slow scroll.
	 */
	private void bindHolderViews(FeedViewHolder holder, View view) {
		holder.avatarView = (RoundImageView) view.findViewById(R.id.profileImageView);
		holder.infoArea = view.findViewById(R.id.v_to_info);
		holder.commentArea = view.findViewById(R.id.v_to_comment);
		holder.expressionButton = (Button) view.findViewById(R.id.expression_textview);
		holder.commentButton = (Button) view.findViewById(R.id.comment_btn);
		holder.commentCountText = (TextView) view.findViewById(R.id.comment_cnt_textview);
		holder.contentText = (TextView) view.findViewById(R.id.feed_text_textview);
		holder.showAllText = (TextView) view.findViewById(R.id.tv_show_all);
		// The content text gets a link movement method so the clickable spans added by linkifyTags
		// can receive taps.
		holder.contentText.setMovementMethod(new ClickLinkMovementMethod());
		holder.nameText = (TextView) view.findViewById(R.id.username_textview);
		holder.timeText = (TextView) view.findViewById(R.id.time_textview);
		holder.adLinkText = (TextView) view.findViewById(R.id.tv_ad_link);
		holder.nickText = (TextView) view.findViewById(R.id.name_textview);
		holder.locationText = (TextView) view.findViewById(R.id.locatin_textview);
		holder.comment1Text = (TextView) view.findViewById(R.id.tv_comment01);
		holder.comment2Text = (TextView) view.findViewById(R.id.tv_comment02);
		holder.comment3Text = (TextView) view.findViewById(R.id.tv_comment03);
		holder.allCommentsButton = (Button) view.findViewById(R.id.tv_all_comments);
		holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.common_buttom_layout);
		holder.praiseGrid = (GridView) view.findViewById(R.id.gv_prises);
		holder.praiseGrid.setVisibility(View.GONE);
		holder.praiseGrid.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		holder.praiseLayout = (LinearLayout) view.findViewById(R.id.praise_bg_layout);
		holder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_bg_layout);
		holder.messageLayout = (LinearLayout) view.findViewById(R.id.msg_bg_layout);
		holder.expressionCountText = (TextView) view.findViewById(R.id.expression_cnt_textview);
		holder.messageButton = (Button) view.findViewById(R.id.msg_btn);
		holder.divider = view.findViewById(R.id.cutline_layout1);
		view.setTag(holder);
	}

	/**
	 * Caches each row's views so that binding does not call findViewById again. Fields that are
	 * missing from a layout stay null.
	 */
	static class FeedViewHolder {

		public RoundImageView avatarView;

		public TextView nameText;

		public TextView timeText;
		public TextView adLinkText;

		public TextView contentText;

		public TextView locationText;
		public TextView nickText;
		public TextView comment1Text;
		public TextView comment2Text;
		public TextView comment3Text;
		public View infoArea;
		public View commentArea;
		public Button allCommentsButton;

		public Button expressionButton;
		public Button commentButton;
		public TextView commentCountText;
		public TextView expressionCountText;

		public LinearLayout praiseLayout;
		public LinearLayout commentLayout;

		public LinearLayout messageLayout;
		public Button messageButton;

		public RelativeLayout bottomLayout;

		View divider;

		public GridView praiseGrid;
		public TextView showAllText;
	}

	static class TextViewHolder extends FeedViewHolder {

	}

	/**
	 * Adds the picture and the expression overlay. Praise code casts to this type inside a try
	 * block, so on a text row the ClassCastException is caught and only the animation is skipped.
	 */
	static class PicViewHolder extends FeedViewHolder {

		public ImageView expressionImage;
		public ImageView singleImage;

	}

	/**
	 * Walks the tag matches in order, starting each search where the previous match ended. A match
	 * is skipped when its expression check marks it as emoji, or when it is longer than 51 trimmed
	 * characters. Any other match gets a tag span and the highlight. With a listener, the text
	 * before the first tag, the gaps between tags longer than 3 characters and the tail after the
	 * last tag become click spans that open the feed. If nothing matched, the whole text becomes
	 * one.
	 */
	private void linkifyTags(
			final Activity activity,
			SpannableString sp,
			final FeedItemClickListener listener) {
		String regex = "";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher keyMatcher = pattern.matcher(sp);
		ExpressionUtil eu = ExpressionUtil.getInstance();
		int tmpStart = -1;
		int start = 0;
		boolean matched = false;
		while (start < sp.length() && keyMatcher.find(start)) {
			String findContent = keyMatcher.group();

			LogHelper.logInfo("tagKey", findContent + "");
			String imageKey = eu.getImageKey(findContent);
			SpannableString sp1 = eu.getExpressionString(activity, imageKey, "");
			//获取当前的表情标签
			pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
			SpannableStringBuilder temp = new SpannableStringBuilder();
			temp.append(sp1.toString());
			Matcher matcher = pattern.matcher(temp);
			boolean inCludeEmoji = false;
			// If the expression check matches after index 1, the tag is cut at that point. If it
			// matches at index 0 or 1, the whole match is treated as emoji and skipped.
			if (matcher.find()) {
				if (matcher.start() > 1) {
					findContent = findContent.substring(0, matcher.start());
				} else {
					inCludeEmoji = true;
				}
			}
			// The tag span ends after the trimmed tag text, and the next search starts from there.
			int end = keyMatcher.start() + findContent.trim().length();

			int linkEnd = end;
			start = end;
			if (inCludeEmoji) {
				matched = true;
				continue;
			}
			if (findContent.trim().length() > 51) {
				matched = true;
				continue;
			}

			final String tagText = findContent.trim();
			ClickableSpan tagTextSpan = new TagClickSpan(
					new View.OnClickListener() {
						@Override
						public void onClick(View md) {
							// A tag only opens the topic list when the row has a listener, which
							// getView provides only for feeds with an id above 0.
							if (listener != null) {
								Intent intent = new Intent(activity, TopicsLVActivity.class);
								intent.putExtra("tagName", tagText);
								activity.startActivity(intent);
								if (activity.getParent() != null) {
									activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}
						}
					});
			sp.setSpan(tagTextSpan, keyMatcher.start(), linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(highlightSpan, keyMatcher.start(), linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (listener != null) {
				// tmpStart below 0 means this is the first tag span, so the text before it is
				// covered. Later gaps are covered only when more than 3 characters separate the
				// previous tag from this one.
				if (tmpStart < 0 && keyMatcher.start() > 0) {
					LogHelper.logInfo("tagKey",
							"内容不是以标签开头");
					// 内容不是以标签开头
					ClickableSpan feedTextSpan = new FeedTextClickSpan(
							listener);
					sp.setSpan(feedTextSpan, 0, keyMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(highlightSpan, 0, keyMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (!(keyMatcher.start() <= tmpStart + 3)
						&& tmpStart > 0) {
					LogHelper.logInfo("tagKey", "");
					// 非标签中的内容
					ClickableSpan feedTextSpan = new FeedTextClickSpan(
							listener);
					sp.setSpan(feedTextSpan, tmpStart, keyMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(highlightSpan, tmpStart, keyMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			LogHelper.logInfo("tagKey", "" + sp.subSequence(keyMatcher.start(), linkEnd)
					+ "|e; matcher.start()=" + keyMatcher.start() + "; end=" + end);

			// Records where this tag ended, so the next gap and the tail are measured from it.
			tmpStart = linkEnd;
			matched = true;
		}
		// The tail after the last tag is covered only when at least two characters remain.
		if (tmpStart > 0 && tmpStart < sp.length() - 1 && listener != null) {
			LogHelper.logInfo("tagKey", "");
			// 非标签中的内容
			ClickableSpan feedTextSpan = new FeedTextClickSpan(
					listener);
			sp.setSpan(feedTextSpan, tmpStart, sp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(highlightSpan, tmpStart, sp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// With no match at all, the whole text opens the feed.
		if (!matched && listener != null) {
			ClickableSpan feedTextSpan = new FeedTextClickSpan(
					listener);
			sp.setSpan(feedTextSpan, 0, sp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(highlightSpan, 0, sp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Builds "sender : content", or "sender @ reply : content" when the comment replies to
	 * someone. For example, sender "Ann", reply "Bo" and content "hi" give "Ann @ Bo :  hi".
	 * colonIndex = 12 - 3 = 9, which is the ':'. The reply span runs from the "@" at index 4 to 4
	 * + 2 + 2 = 8 and covers "@ Bo". The sender span covers indexes 0 to 3.
	 */
	private SpannableString buildCommentSpan(final Comment comment, List<Comment> comments,
			final Activity activity, final Feed feed, final int position) {
		final int replyUid = comment.getReplyUid();
		String replyName;
		if (replyUid > 0) {
			new Comment().setReplyUid(replyUid);
			replyName = "";
			// The reply name comes first from earlier comments in the same list. Only if none
			// matches is the contacts database for the current user checked.
			for (Comment item : comments) {
				if (replyUid == item.getUid()) {
					replyName = item.getUserName();
					break;
				}
			}
			if (StringUtils.isEmpty(replyName)) {
				DBContact dbContact = ContactDbService.getInstance(addressBook.getCurrentUid(), activity)
						.getDbContactById(Integer.valueOf(comment.getReplyUid()));
				if (dbContact != null && dbContact.getContact() != null) {
					replyName = dbContact.getContact().getFinalName();
				}
			}
		} else {
			replyName = "";
		}
		String senderName = AppUtils.getCommentDisplayName(comment, addressBook, activity);
		String content = comment.getContent();
		String prefix;
		if (!StringUtils.isEmpty(replyName)) {
			prefix = senderName + " @ " + replyName + " :  ";
		} else {
			prefix = senderName + " :  ";
		}
		int colonIndex = prefix.length() - 3;
		String text = prefix + content;
		SpannableString spanText = new SpannableString(text);
		// The base colour covers the whole text, and the sender, reply and content spans added
		// below draw over their own ranges.
		spanText.setSpan(nearbyColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!StringUtils.isEmpty(content)) {
			View.OnClickListener contentListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent;
					if (addressBook.getCurrentUid() == feed.getSourceType()) {
						intent = new Intent(activity, CommentActivity.class);
					} else if (addressBook.getContactByUid(feed.getSourceType()) != null
							&& addressBook.getContactByUid(feed.getSourceType()).isSureFriend()) {
						intent = new Intent(activity, CommentActivity.class);
					} else {
						intent = new Intent(activity, NearbyFeedCommentActivity.class);
					}
					intent.putExtra("Feed", feed);
					intent.putExtra("ToBottom", true);
					intent.putExtra("position", position);
					intent.putExtra("screenWidth", screenWidth);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			};
			// The content span starts at the first place the content string occurs in the full
			// text.
			int contentStart = text.indexOf(content);
			spanText.setSpan(new NearbyClickSpan(contentListener), contentStart,
					content.length() + contentStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(highlightSpan, contentStart,
					content.length() + contentStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!StringUtils.isEmpty(senderName)) {
			View.OnClickListener senderListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new ContactOpener(activity, comment.getUid(), "", comment.getHeadPic()).openContactPage();
				}
			};
			spanText.setSpan(new CommentClickSpan(senderListener), 0, senderName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(highlightSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!StringUtils.isEmpty(replyName)) {
			View.OnClickListener replyListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new ContactOpener(activity, replyUid, "", "").openContactPage();
				}
			};
			int atIndex = text.indexOf("@");
			spanText.setSpan(new CommentClickSpan(replyListener), atIndex,
					replyName.length() + atIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(highlightSpan, atIndex,
					replyName.length() + atIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only the colon is given the comment colour.
		spanText.setSpan(commentColorSpan, colonIndex, colonIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * Hides all three comment preview lines and the "all comments" button on every bind, so a
	 * recycled row never shows them.
	 */
	private void hideExtraComments(Feed feed, Activity activity,
			FeedViewHolder holder, int position) {
		holder.comment1Text.setVisibility(View.GONE);
		holder.comment2Text.setVisibility(View.GONE);
		holder.comment3Text.setVisibility(View.GONE);
		holder.allCommentsButton.setVisibility(View.GONE);
	}

	/**
	 * True only when the current user has an entry in the last comment's praise list with an
	 * expression id above 0. An entry with expression 0 does not count as praised. The current
	 * contact and the last comment must both be non-null.
	 */
	private boolean hasPraised(Feed feed, AddressBookDoc addressBook) {
		boolean praised = false;
		int uid = addressBook.getCurrentContact().getUid();
		List<Praise> praiseList = feed.getLastComment().getPraiseList();
		if (praiseList != null && praiseList.size() > 0) {
			praised = false;
			for (int i = 0; i < praiseList.size(); i++) {
				if (uid == praiseList.get(i).getUid()
						&& praiseList.get(i).getExpressionId() > 0) {
					praised = true;
				}
			}
		}
		return praised;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For example,
	 * 15 dp at density 2.0 gives 30.5, which becomes 30.
	 */
	private static int dpToPx(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
	}

	// A single tap is reported after a short delay; a second tap within it counts as a double tap.
	public static void setClickCallback(View view, final ViewLifecycleListener callback) {
		// Each call makes a listener with its own idle flag. The Handler is created on the calling
		// thread, so this must be called from a thread with a Looper, normally the main thread.
		// The delayed single-tap callback then runs there too.
		view.setOnClickListener(new View.OnClickListener() {
			private static final int DOUBLE_CLICK_DELAY = 350;
			private boolean idle = true;
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (callback != null) {
						callback.onViewAttached((View) message.obj);
					}
				}
			};

			@Override
			public void onClick(final View clicked) {
				// First tap: a background thread waits 350 ms and reports a single tap through the
				// handler, unless a second tap has reset idle first. For example, taps at 0 ms and
				// 200 ms call onViewDetached at 200 ms, and at 350 ms the waiting thread finds
				// idle true and reports nothing.
				if (idle) {
					idle = false;
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(350L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!idle) {
								idle = true;
								Message message = handler.obtainMessage();
								message.obj = clicked;
								handler.sendMessage(message);
							}
						}
					}.start();
				} else {
					idle = true;
					if (callback != null) {
						callback.onViewDetached(clicked);
					}
				}
			}
		});
	}

	/**
	 * Only expression 2 does anything, and other values are ignored. The overlay shows the love or
	 * kiss animation by the user's gender, plays the showexpression animation and hides itself
	 * when the animation ends.
	 */
	private void playExpressionAnim(int expression, final ImageView imageView) {
		if (2 == expression) {
			if (addressBook.getCurrentContact() != null
					&& addressBook.getCurrentContact().getGender() == 0) {
				imageView.setBackgroundResource(R.drawable.feed_love_anim);
			} else {
				imageView.setBackgroundResource(R.drawable.feed_kiss_anim);
			}
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.showexpression_action);
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Praises from the praise button and layout of one row. It ignores feeds with id -1 and
	 * authors blocked by BlackListChecker. It plays the animation on picture rows only, and sends
	 * a praise only if the user has not praised yet, so repeated taps never raise the count twice.
	 */
	class PraiseClickListener implements View.OnClickListener {

		int position;
		FeedViewHolder holder;
		PraiseAdapter praiseHelper;
		private Feed feed;

		public PraiseClickListener(int position, FeedViewHolder holder, Feed feed,
				PraiseAdapter praiseHelper) {
			this.position = position;
			this.holder = holder;
			this.praiseHelper = praiseHelper;
			this.feed = feed;

		}

		@Override
		public void onClick(View v) {
			if (-1 == feed.getFeedId()) {
				return;
			}
			BlackListChecker checker = new BlackListChecker(
					addressBook.getCurrentUid(), feed.getSourceType(), activity);
			if (checker.isBlocked()) {
				return;
			}
			try {
				if (((PicViewHolder) holder).expressionImage != null)
					playExpressionAnim(2,
							((PicViewHolder) holder).expressionImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!hasPraised(feed, addressBook)) {
				long start = System.currentTimeMillis();
				feed.setFeedType(2);
				sendPraise(feed, 2, praiseHelper, start, holder);
			}
		}
	}

	/**
	 * Handles the expression choices in the popup. setTarget must be called first, because onClick
	 * reads the target feed index, holder and helper from it. Unlike PraiseClickListener, it sends
	 * a praise even when one already exists, and sendPraise then changes the existing entry's
	 * expression.
	 */
	class ExpressionPickListener implements View.OnClickListener {

		int target;
		FeedViewHolder targetHolder;
		PraiseAdapter targetHelper;

		public void setTarget(int target, FeedViewHolder holder,
				PraiseAdapter targetHelper) {
			this.target = target;
			targetHolder = holder;
			this.targetHelper = targetHelper;
		}

		@Override
		public void onClick(View v) {
			// Mood mapping: angry 4, blink 2, love 5, smile 1, surprised 3, and any other view id
			// 0. The feed's type is set to the mood before sendPraise, which reads it as the new
			// praise's expression id.
			int mood = 2;
			long start = System.currentTimeMillis();
			// expressionPopup is only created in showExpressionPopup, so that must run before a
			// click reaches here.
			expressionPopup.dismiss();
			Feed feed = feeds.get(target);
			switch (v.getId()) {
			case R.id.feed_angry_img:
				mood = 4;
				break;
			case R.id.feed_blink_img:
				break;
			case R.id.feed_love_img:
				mood = 5;
				break;
			case R.id.feed_smile_img:
				mood = 1;
				break;
			case R.id.feed_surprised_img:
				mood = 3;
				break;
			default:
				mood = 0;
				break;
			}
			feed.setFeedType(mood);
			try {
				if (((PicViewHolder) targetHolder).expressionImage != null)
					playExpressionAnim(2,
							((PicViewHolder) targetHolder).expressionImage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sendPraise(feed, mood, targetHelper, start, targetHolder);
		}
	}

	/**
	 * Runs on the application's thread pool. It sends the praise through FeedWebService and then
	 * reports a timing log. sendPraise passes the mood into the position argument, and it is
	 * forwarded as the last argument of addPraise.
	 */
	private class PraiseLogTask implements Runnable {

		private long feedId;
		private int position;
		private long startTime;

		public PraiseLogTask(long startTime, long feedId, int position) {
			super();
			this.feedId = feedId;
			this.position = position;
			this.startTime = startTime;
		}

		@Override
		public void run() {
			FeedWebService.addPraise(addressBook.getCurrentUid(), feedId,
					position);
			LogObj.LogDetail logDetail = new LogObj.LogDetail();
			logDetail.setUid(addressBook.getCurrentUid());
			logDetail.setTuid(myUid);
			// Action 69 with status 1. The total time is the gap between the tap, captured by the
			// caller, and the end of the request, so it includes the wait in the pool.
			logDetail.setActid(69);

			long end = System.currentTimeMillis();
			logDetail.setStm(startTime);
			logDetail.setEtm(end);
			logDetail.setTtm(end - startTime);
			logDetail.setStatus(1);

			LogReporter.report(activity, logDetail);
		}
	}

	/**
	 * Opens the comment screen for a row. The screen type follows the same author rule as
	 * bindImages. The id of the clicked view decides whether it scrolls to the bottom and opens
	 * the input. onItemTapped runs first, even for feeds with id -1, which then go no further.
	 */
	private class FeedItemClickListener implements View.OnClickListener {

		private Feed feed;
		private int position;
		private FeedViewHolder holder;

		public FeedItemClickListener(Feed feed, int position, FeedViewHolder holder) {
			super();
			this.feed = feed;
			this.position = position;
			this.holder = holder;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View arg0) {
			onItemTapped();
			if (-1 == feed.getFeedId()) {
				return;
			}
			Intent intent;
			if (addressBook.getCurrentUid() == feed.getSourceType()) {
				intent = new Intent(activity, CommentActivity.class);
			} else if (addressBook.getContactByUid(feed.getSourceType()) != null
					&& addressBook.getContactByUid(feed.getSourceType())
							.isSureFriend()) {
				intent = new Intent(activity, CommentActivity.class);
			} else {
				intent = new Intent(activity, NearbyFeedCommentActivity.class);
			}
			switch (arg0.getId()) {
			// The comment layout also swaps the comment button to its done drawable for 1000 ms,
			// then restores the selector drawable on the main thread.
			case R.id.comment_bg_layout:
				intent.putExtra("ToBottom", true);
				intent.putExtra("ShowInput", true);
				holder.commentButton.setBackgroundResource(R.drawable.comment_done);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						holder.commentButton.setBackgroundResource(R.drawable.sl_comment_btn_bg);
					}
				}, 1000);
				break;
			case R.id.tv_all_comments:
				intent.putExtra("ToBottom", true);
				break;
			case R.id.v_to_comment:
				intent.putExtra("ToBottom", true);
				break;
			case R.id.comment_btn:
				intent.putExtra("ToBottom", true);
				intent.putExtra("ShowInput", true);
				break;
			default:
				break;
			}
			intent.putExtra("Feed", feed);
			intent.putExtra("position", position);
			intent.putExtra("screenWidth", screenWidth);
			activity.startActivity(intent);
			// The slide transition is applied through the parent activity only when one exists,
			// unlike bindImages and buildCommentSpan, which call it on the activity itself.
			if (activity.getParent() != null) {
				activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * Builds, but does not show, the expression popup. It wires all five choices to one new
	 * ExpressionPickListener stored in a field. A transparent background drawable is set on the
	 * popup.
	 */
	private void showExpressionPopup() {
		View view = viewInflater.inflate(
				R.layout.feed_expression_candidate_layout, null);
		expressionPopup = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		expressionPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		ImageView blinkImg = (ImageView) view.findViewById(R.id.feed_blink_img);
		ImageView loveImg = (ImageView) view.findViewById(R.id.feed_love_img);
		ImageView smileImg = (ImageView) view
				.findViewById(R.id.feed_smile_img);
		ImageView surprisedImg = (ImageView) view
				.findViewById(R.id.feed_surprised_img);
		ImageView angryImg = (ImageView) view.findViewById(R.id.feed_angry_img);

		expressionPickListener = new ExpressionPickListener();

		blinkImg.setOnClickListener(expressionPickListener);
		loveImg.setOnClickListener(expressionPickListener);
		smileImg.setOnClickListener(expressionPickListener);
		surprisedImg.setOnClickListener(expressionPickListener);
		angryImg.setOnClickListener(expressionPickListener);

	}

	/**
	 * Updates the feed in memory, then sends the praise in the background. If the user already has
	 * an entry, its expression becomes the mood and the count is unchanged. Otherwise a new entry
	 * goes to the front and the view count rises by one, for example from 3 to 4. An empty or null
	 * list is replaced with a new list on the last comment. Both tasks are then submitted to the
	 * thread pool.
	 */
	private void sendPraise(Feed feed, int mood, final PraiseAdapter praiseHelper,
			long start, final FeedViewHolder holder) {
		FeedComment feedComment = feed.getLastComment();
		Praise praise = new Praise();
		praise.setPraiseId(-1);
		// The new entry's expression comes from feed.getFeedType(), which every caller sets to the
		// mood just before this call.
		praise.setExpressionId(feed.getFeedType());
		praise.setUid(addressBook.getCurrentUid());
		praise.setType(addressBook.getCurrentContact().getGender());
		praise.setHeadPic(addressBook.getCurrentContact().getHeadPic());
		praise.setFeedId(feed.getFeedId());
		boolean added = false;
		List<Praise> praiseList = new ArrayList<Praise>();
		if (feedComment != null) {
			praiseList = feedComment.getPraiseList();
		}

		if (!ValidationUtils.isEmpty(praiseList)) {
			for (Praise item : praiseList) {
				if (item.getUid() == addressBook.getCurrentUid()) {
					item.setExpressionId(mood);
					added = true;
					break;
				}
			}
			if (!added) {
				praiseList.add(0, praise);
			}
		} else {
			praiseList = new ArrayList<Praise>();
			praiseList.add(0, praise);
			feed.getLastComment().setPraiseList(praiseList);
			added = false;
		}
		if (!added) {
			feed.setViewCount(feed.getViewCount() + 1);
		}
		// The raw count is written here, not through formatCount, so above 99 the number shows
		// until the row is bound again.
		holder.expressionCountText
				.setText("" + feed.getViewCount());
		if (addressBook.getCurrentContact() != null
				&& addressBook.getCurrentContact().getGender() == 0) {
			holder.expressionButton
					.setBackgroundResource(R.drawable.feed_expression_done);
		} else {
			holder.expressionButton
					.setBackgroundResource(R.drawable.feed_kiss_done);
		}
		PraiseLogTask logTask = new PraiseLogTask(start, feed.getFeedId(),
				mood);
		PraiseRequestTask praiseReq = new PraiseRequestTask(feed, addressBook.getCurrentUid(), activity);
		application.getThreadPoolExecutor().execute(praiseReq);
		application.getThreadPoolExecutor().execute(logTask);
	}

	public void setCompactText(boolean compactText) {
		this.compactText = compactText;
	}

	/**
	 * Read by getView and by each pre-draw listener when it runs, so a change takes effect on the
	 * next bind or draw.
	 */
	boolean compactText = false;

	/**
	 * Base span for plain post text: feed text colour on a white background, with no underline.
	 * Its own click does nothing, and FeedTextClickSpan adds the behaviour.
	 */
	class FeedTextSpan extends ClickableSpan {

		@Override
		public void onClick(View v) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(
					R.color.feed_text_color));
			ds.bgColor = activity.getResources().getColor(
					kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Forwards clicks to the wrapped listener. linkifyTags only creates this span when its
	 * listener is non-null.
	 */
	class FeedTextClickSpan extends FeedTextSpan implements
			View.OnClickListener {
		public FeedTextClickSpan(View.OnClickListener l) {
			super();
			this.l = l;
		}

		private final View.OnClickListener l;

		@Override
		public void onClick(View v) {
			l.onClick(v);
		}
	}

	/**
	 * Draws tags in the tag colour on white, with no underline. TagClickSpan forwards the click.
	 */
	class TagTextSpan extends ClickableSpan {

		@Override
		public void onClick(View v) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(R.color.tag_color));
			ds.bgColor = activity.getResources().getColor(
					kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}
	}

	class TagClickSpan extends TagTextSpan implements View.OnClickListener {
		public TagClickSpan(View.OnClickListener l) {
			super();
			this.l = l;
		}

		private final View.OnClickListener l;

		@Override
		public void onClick(View v) {
			l.onClick(v);
		}
	}

	/**
	 * Comment sender and reply names use the comment colour on white, with no underline.
	 */
	class CommentTextSpan extends ClickableSpan {

		@Override
		public void onClick(View v) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(R.color.comment_blue));
			ds.bgColor = activity.getResources().getColor(
					kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}
	}

	class CommentClickSpan extends CommentTextSpan implements View.OnClickListener {
		public CommentClickSpan(View.OnClickListener l) {
			super();
			this.l = l;
		}

		private final View.OnClickListener l;

		@Override
		public void onClick(View v) {
			l.onClick(v);
		}
	}

	/**
	 * Comment content uses the nearby text colour on white, with no underline, and NearbyClickSpan
	 * forwards its click.
	 */
	class NearbyTextSpan extends ClickableSpan {

		@Override
		public void onClick(View v) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(
					R.color.nearby_text_color));
			ds.bgColor = activity.getResources().getColor(
					kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}
	}

	class NearbyClickSpan extends NearbyTextSpan implements View.OnClickListener {
		public NearbyClickSpan(View.OnClickListener l) {
			super();
			this.l = l;
		}

		private final View.OnClickListener l;

		@Override
		public void onClick(View v) {
			l.onClick(v);
		}
	}

	/**
	 * fromType -444 means not set, so ContactOpener keeps its own default. A uid of 0 or less does
	 * nothing, which also keeps the no-argument constructor's null activity from being used.
	 * Tapping a uid equal to myUid shows a toast instead of opening a profile.
	 */
	class ProfileClickListener implements View.OnClickListener {
		private int fromType = -444;
		private Activity activity;
		private int uid;
		private String name;
		private String headPic;

		public void setFromType(int fromType) {
			this.fromType = fromType;
		}

		public ProfileClickListener() {

		}

		public ProfileClickListener(Activity activity, int uid, String name,
				String headPic) {
			this.activity = activity;
			this.uid = uid;
			this.name = name;
			this.headPic = headPic;
		}

		@Override
		public void onClick(View v) {
			LogHelper.logDebug("ProfileOnClickListener", "uid is " + uid);
			if (uid <= 0) {
				return;
			}
			if (uid == myUid) {
				ToastUtils.showToast(activity, activity
						.getResources().getString(R.string.the_same_person));
			} else {
				ContactOpener contactOpener = new ContactOpener(activity,
						uid, "", headPic);
				if (fromType != -444) {
					contactOpener.setUtp(fromType);
				}
				contactOpener.openContactPage();
				onPause();
			}
		}
	}

	/**
	 * Installs a new empty map instead of clearing the existing one.
	 */
	public void clearExpandedFlags() {
		expandedFlags = new HashMap<String, Boolean>();
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}
}
