/*
 * Renders a list of Feed items in a ListView, choosing one of eight view types from each feed's
 * location string and picture list. Each type's layout is inflated once, and its view holder is
 * cached in the row's tag. getView parses type-specific detail out of the feed's source name, then
 * binds the shared parts: time, up to three comments, counters, praise and message buttons, avatar
 * and linked body text. After that it binds the type-specific parts and attaches listeners that
 * open comment screens, profiles, topic lists or ad pages. Praising and following update the Feed
 * objects and the followingUids map in place, then hand network work to background threads or the
 * application's thread pool.
 */
package com.mirilia.views.adapters.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Book;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.CommunityTopic;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.Movie;
import com.mirilia.model.feed.PicturePreviewClickListener;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ClickLinkMovementMethod;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.FeedSyncStarter;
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
import com.mirilia.views.activity.feed.ADActivity;
import com.mirilia.views.activity.feed.CommentActivity;
import com.mirilia.views.activity.feed.NearbyFeedCommentActivity;
import com.mirilia.views.activity.feed.TopicsLVActivity;
import com.mirilia.views.common.listeners.MessageStarter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BlackListChecker;
import com.mirilia.views.custom_views.EllipsizingTextView;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.views.custom_views.PageViewHolder;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckIdsTask;
import com.mirilia.webservice.task.SyncContactsThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAdapter extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType. They must stay within 0..7 because
	 * getViewTypeCount reports 8, and ListView uses each value to pick a separate pool of recycled
	 * rows.
	 */
	public static final int TYPE_TEXT = 0;

	public static final int TYPE_PIC = 1;

	public static final int TYPE_MUSIC = 2;

	public static final int TYPE_MOVIE = 3;

	public static final int TYPE_BOOK = 4;

	public static final int TYPE_COMMUNITY = 5;

	/**
	 * TYPE_AD and TYPE_OFFICIAL reuse the picture layout and holder of TYPE_PIC, but getView gives
	 * them their own header label, link text and message-button visibility.
	 */
	public static final int TYPE_AD = 6;

	public static final int TYPE_OFFICIAL = 7;

	protected Fragment fragment;

	protected int lastPosition;

	private ExpressionCallback expressionListener;

	private boolean commentsEnabled = false;

	private PopupWindow expressionPopup;

	/**
	 * Stays -1 unless a subclass changes it. ProfileClickListener refuses to open the profile
	 * whose uid equals this value, and PraiseRunnable reports it as the target user of the praise
	 * log entry.
	 */
	protected int currentUserId = -1;

	protected Activity activity;

	/**
	 * Held by reference, not copied. Positions captured by listeners index into whichever list is
	 * current when they fire, so setFeeds can change what a stored position refers to.
	 */
	protected List<Feed> feeds;

	protected AppApplication app;

	protected LayoutInflater inflater;

	protected ListView listView;

	protected int screenWidth;

	/**
	 * Same application object as app. submitPraise takes its thread pool from here.
	 */
	protected AppApplication appInstance;

	/**
	 * Current user's address book. It supplies the current uid and contact, contact lookups for
	 * choosing the comment screen, follow state, and the uid passed to every ImageLoadLogger.
	 */
	protected AddressBookDoc addressBookDoc = null;

	protected long timestamp;

	protected boolean refreshing = false;

	/**
	 * Shared Universal Image Loader singleton. The TYPE_PIC branch of getView trims its memory
	 * cache, so eviction affects every other user of the same loader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private boolean clickEnabled = true;

	/**
	 * Read by getView to decide whether the time label receives text before the type-specific
	 * handling runs.
	 */
	private boolean hideTime = false;

	private LayoutInflater viewInflater;

	private ExpressionClickListener expressionClickHandler;

	/**
	 * Album names from the album_list array. They are indexed by the music feed's radio index
	 * minus one in the TYPE_MUSIC branch.
	 */
	private String[] albumNames;

	/**
	 * Treats the img source attribute as a numeric drawable resource id. A non-numeric source
	 * makes Integer.parseInt throw NumberFormatException. Bounds are set to the intrinsic size
	 * because Html requires bounds before the drawable can be drawn inline.
	 */
	public final Html.ImageGetter emojiImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String id) {
			int rId = Integer.parseInt(id);

			Drawable d = activity.getResources().getDrawable(rId);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			return d;
		}
	};

	/**
	 * Only consulted for TYPE_OFFICIAL rows. When false, the follow link is hidden and the time
	 * label is shown in its place.
	 */
	private boolean showFollowButton = true;

	/**
	 * Keys are the feed id as a string, not the account uid. FollowHandler adds the key on success
	 * and UnfollowHandler removes it. Only containsKey is ever checked; the Boolean value is never
	 * read.
	 */
	private HashMap<String, Boolean> followingUids = new HashMap<String, Boolean>();

	/**
	 * Captures the screen width in pixels once. bindPicHolder sizes every picture from it, and the
	 * comment screens receive it as an extra, so a later change in display width is not picked up
	 * by this adapter.
	 */
	public FeedAdapter(Activity activity, List<Feed> feeds, ListView listView,
			int feedInListNumber) {
		albumNames = activity.getResources()
				.getStringArray(R.array.album_list);
		followingUids = new HashMap<String, Boolean>();
		this.activity = activity;
		this.feeds = feeds;
		this.listView = listView;
		this.app = (AppApplication) activity.getApplicationContext();
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		appInstance = (AppApplication) activity.getApplicationContext();
		addressBookDoc = AppApplication.getInstance(
				activity.getApplicationContext()).getAddressBookDoc();
		viewInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One instance of each colour span is created here and shared by every comment and feed
		// text this adapter builds.
		nearbyColorSpan = new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.nearby_text_color));
		commentColorSpan = new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.comment_blue));
		highlightSpan = new BackgroundColorSpan(Color.WHITE);
	}

	public void setHideTime(boolean hide) {
		hideTime = hide;
	}

	/**
	 * Returns 0 whenever ValidationUtils.isEmpty reports the list empty, so ListView never asks
	 * getView for a row in that case.
	 */
	public int getCount() {
		return ValidationUtils.isEmpty(feeds) ? 0 : feeds.size();
	}

	@Override
	public int getViewTypeCount() {
		// Has to equal the number of distinct values getItemViewType can return; a larger type id
		// would index past ListView's recycle pools.
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		// A community_topic location wins regardless of pictures. Without pictures, the location
		// picks music, movie or book, otherwise text. With pictures, goods or hotel give AD,
		// public gives OFFICIAL, and anything else gives PIC. For example, location "movie" with
		// one picture URL returns TYPE_PIC, because the picture check comes before the location
		// switch.
		int type = TYPE_TEXT;
		Feed feed = feeds.get(position);
		if ("community_topic".equals(feed.getLocation())) {
			type = TYPE_COMMUNITY;
		} else {
			if (ValidationUtils.isEmpty(feed.getPictureUrls())) {
				if (feed == null || TextUtils.isEmpty(feed.getLocation()))
					return TYPE_TEXT;
				switch (feed.getLocation()) {
				case "music":
					return TYPE_MUSIC;
				case "movie":
					return TYPE_MOVIE;
				case "book":
					return TYPE_BOOK;
				default:
					return TYPE_TEXT;
				}
			} else {
				// Pictured feeds whose location is goods or hotel are treated as sponsored rows.
				if (!StringUtils.isEmpty(feed.getLocation())
						&& ("goods".equals(feed.getLocation())
								|| "hotel".equals(feed
										.getLocation()) || ""
											.equals(feed.getLocation())))
					type = TYPE_AD;
				else if (!StringUtils.isEmpty(feed.getLocation())
						&& ("public".equals(feed
								.getLocation()))) {
					type = TYPE_OFFICIAL;
				} else {
					type = TYPE_PIC;
				}
			}
		}
		return type;
	}

	public Object getItem(int position) {
		return feeds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Follows the view-holder pattern. On a fresh row, the bind*Holder method for the type
	 * inflates the lookups and stores the holder in the tag. A recycled row is only cast back,
	 * which relies on ListView returning a convertView of the same view type. Binding then fills
	 * shared fields, then type-specific fields, then header and click behaviour.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int feedType = getItemViewType(position);

		// feedViewHolder always points at the holder in use. The typed variables are non-null only
		// for their own type, so each branch of the later switch may dereference only its own
		// typed holder.
		FeedViewHolder feedViewHolder = null;
		FeedMusicViewHolder feedMusicViewHolder = null;
		FeedMovieViewHolder feedMovieViewHolder = null;
		FeedBookViewHolder feedBookViewHolder = null;
		FeedCommunityViewHolder feedCommunityViewHolder = null;
		FeedPicViewHolder feedPicViewHolder = null;
		if (convertView == null) {
			switch (feedType) {
			case TYPE_MUSIC:
				convertView = viewInflater.inflate(
						R.layout.feed_item_music, null);
				feedViewHolder = feedMusicViewHolder = new FeedMusicViewHolder();
				bindMusicHolder(feedMusicViewHolder, convertView);
				break;
			case TYPE_BOOK:
				convertView = viewInflater
						.inflate(R.layout.feed_item_book, null);
				feedViewHolder = feedBookViewHolder = new FeedBookViewHolder();
				bindBookHolder(feedBookViewHolder, convertView);
				break;
			case TYPE_MOVIE:
				convertView = viewInflater.inflate(
						R.layout.feed_item_movie, null);
				feedViewHolder = feedMovieViewHolder = new FeedMovieViewHolder();
				bindMovieHolder(feedMovieViewHolder, convertView);
				break;
			case TYPE_COMMUNITY:
				convertView = viewInflater.inflate(
						R.layout.feed_item_community, null);
				feedViewHolder = feedCommunityViewHolder = new FeedCommunityViewHolder();
				bindCommunityHolder(feedCommunityViewHolder, convertView);
				break;
			// These three types share one layout and holder class. ListView still keeps their
			// recycled rows in separate pools, because they report different type ids.
			case TYPE_PIC:
			case TYPE_AD:
			case TYPE_OFFICIAL:
				convertView = viewInflater
						.inflate(R.layout.feed_item_pic, null);
				feedViewHolder = feedPicViewHolder = new FeedPicViewHolder();
				bindPicHolder(feedPicViewHolder, convertView);
				break;
			default:
				convertView = viewInflater.inflate(
						R.layout.feed_item_text, null);
				feedViewHolder = new FeedTextViewHolder();
				bindTextHolder((FeedTextViewHolder) feedViewHolder, convertView);
				break;
			}
		} else {
			switch (feedType) {
			case TYPE_MUSIC:
				feedViewHolder = feedMusicViewHolder = (FeedMusicViewHolder) convertView
						.getTag();
				break;
			case TYPE_BOOK:
				feedViewHolder = feedBookViewHolder = (FeedBookViewHolder) convertView
						.getTag();
				break;
			case TYPE_MOVIE:
				feedViewHolder = feedMovieViewHolder = (FeedMovieViewHolder) convertView
						.getTag();
				break;
			case TYPE_COMMUNITY:
				feedViewHolder = feedCommunityViewHolder = (FeedCommunityViewHolder) convertView
						.getTag();
				break;
			case TYPE_PIC:
			case TYPE_AD:
			case TYPE_OFFICIAL:
				feedViewHolder = feedPicViewHolder = (FeedPicViewHolder) convertView
						.getTag();
				break;
			default:
				// Text rows come back as FeedTextViewHolder, which adds nothing to FeedViewHolder.
				feedViewHolder = (FeedTextViewHolder) convertView.getTag();
				break;
			}
		}

		Feed feed = feeds.get(position);
		String feedSplitString = parent.getContext().getResources()
				.getString(R.string.indentation);

		// Third "###" field of the feed's extra info, or empty; see getLocationText.
		String location = getLocationText(feed);
		String cover = feed.getCoverUrl();
		String sourceLabel = feed.getImageUrl();

		long startTime = feed.getStartTime();

		CommunityTopic communityTopic = null;
		Movie detailMovie = null;
		Book detailBook = null;

		BaiduMusicDetail detailMusic = null;
		String tmpSourceName = "";

		// Turns the raw source name into the body text (tmpSourceName) and, for rich types, into a
		// parsed detail object. head uses a fixed string. community_topic leaves the body empty
		// and only parses the topic. Unlisted locations pass through AppUtils.stripTagSuffix. The
		// music parse result is null-checked here, but the movie and book results are dereferenced
		// directly.
		if (feed != null && !TextUtils.isEmpty(feed.getLocation())) {
			switch (feed.getLocation()) {
			case "head":
				tmpSourceName = activity.getString(R.string.change_head);
				break;
			case "music":
				detailMusic = AppUtils.parseMusicInfo(feed.getSourceName());
				if (detailMusic != null)
					tmpSourceName = detailMusic.getFileFormat();
				break;
			case "community_topic":
				communityTopic = AppUtils.parseCommunityTopic(feed
						.getSourceName());
				break;
			case "movie":
				detailMovie = AppUtils.parseMovie(feed.getSourceName());
				tmpSourceName = detailMovie.getUrl();
				break;
			case "book":
				LogHelper.logDebug("book", "" + feed.getFeedId());
				LogHelper.logDebug("book", feed.getSourceName());
				detailBook = AppUtils.parseBook(feed.getSourceName());
				tmpSourceName = detailBook.getUpdateTime();
				break;
			default:
				tmpSourceName = AppUtils.stripTagSuffix(feed.getSourceName(),
						addressBookDoc);
				break;
			}
		}

		String timeString = "";

		// A start time of 0 means no timestamp, so the label gets an empty string instead of a
		// formatted time.
		if (0 != startTime) {
			timeString = AppUtils.formatFeedTime(startTime, this.activity);
		}

		if (hideTime) {
			feedViewHolder.timeText.setVisibility(View.GONE);
		} else {
			feedViewHolder.timeText.setText(timeString);
			feedViewHolder.timeText.setVisibility(View.VISIBLE);
		}

		// Runs before the type switch, so every view type gets the same comment preview handling.
		bindComments(feed, activity, feedViewHolder, position);

		FeedComment lastCmt = feed.getLastComment();

		// Keeps the displayed praise count at least as large as the praise list on the last
		// comment. For example, viewCount 2 with 5 praises becomes 5. The value is written back
		// into the Feed, so the correction persists in the shared list.
		if (lastCmt != null && !ValidationUtils.isEmpty(lastCmt.getPraiseList())
				&& feed.getViewCount() < lastCmt.getPraiseList().size()) {
			feed.setViewCount(lastCmt.getPraiseList().size());
		}

		// View count reused as the praise total; formatCount turns it into the label text.
		String likeCnt = formatCount(feed.getViewCount());

		List<String> picUrlArray = feed.getPictureUrls();

		// A fresh PraiseAdapter is built on every bind and handed to the praise listeners attached
		// further down.
		PraiseAdapter gridPraiseAdapter = new PraiseAdapter(activity, feed);

		/**
		 * init user contact
		 */
		Contact contact = getFeedContact(feed);

		// The switch below hides the label again for AD and OFFICIAL rows. An OFFICIAL row gets it
		// back when the follow button is turned off.
		feedViewHolder.timeText.setVisibility(View.VISIBLE);
		switch (feedType) {
		case TYPE_MUSIC:
			// With no song text parsed, the body falls back to a share sentence formatted with the
			// poster's display name.
			if (StringUtils.isEmpty(tmpSourceName)) {
				tmpSourceName = String
						.format(activity.getResources().getString(
								R.string.format_music_share),
								ContactNameHelper
										.getDisplayName(contact, false));
			}

			if (detailMusic != null) {
				// Prefers the large cover URL and falls back to the premium one when it is empty.
				// The URL is also stored as the image tag.
				String music_cover_url = detailMusic.getPicBig();
				if (StringUtils.isEmpty(music_cover_url)) {
					music_cover_url = detailMusic.getPicPremium();
				}
				feedMusicViewHolder.albumImage.setOnClickListener(null);
				feedMusicViewHolder.albumImage.setTag(music_cover_url);
				imageLoader.displayImage(music_cover_url,
						feedMusicViewHolder.albumImage,
						ImageDisplayUtils.musicOptions, new ImageLoadLogger(
								addressBookDoc.getCurrentUid()));
				feedMusicViewHolder.nameText.setText(detailMusic
						.getLyricLink());

				// Defaults to 1 when the radio value is not a number. An index outside
				// 1..albumNames.length leaves a single space as the name. For example, "3" with
				// five names shows albumNames[2].
				int radio_index = 1;
				try {
					radio_index = Integer.parseInt(detailMusic.getPicRadio());
				} catch (NumberFormatException e) {
				}

				String viewTextFormat = activity.getResources().getString(
						R.string.nearby_music_fm);
				String album_name = " ";
				if (radio_index >= 1 && radio_index <= albumNames.length) {
					album_name = albumNames[radio_index - 1];
				}
				feedMusicViewHolder.albumNameText.setText(String.format(
						viewTextFormat, album_name));

			}
			break;
		case TYPE_PIC:
			// Once binding goes past position 15, each picture-row bind evicts from the memory
			// cache the first picture (original-size URL) of every feed more than three rows away.
			// At position 20, rows 17 to 23 are kept and all others are evicted.
			if (position > 15) {
				for (int i = 0; i < getCount(); ++i) {
					if (i > position + 3 || i < position - 3) {
						String url = "";
						Feed itemFeed = feeds.get(i);
						if (itemFeed != null
								&& !ValidationUtils.isEmpty(itemFeed
										.getPictureUrls())) {
							url = ImageDisplayUtils.getOriginalUrl(itemFeed
									.getPictureUrls().get(0));
						}
						// An empty url would match every key and empty the whole cache.
						if (url.length() > 0) {
							MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
						}
					}
				}
			}
			loadFeedImage(picUrlArray, feedPicViewHolder, feed, position,
					gridPraiseAdapter);
			break;
		case TYPE_MOVIE:
			// Same share-sentence fallback as music, using the movie format string.
			if (StringUtils.isEmpty(tmpSourceName)) {
				tmpSourceName = String
						.format(activity.getResources().getString(
								R.string.format_movie_share),
								ContactNameHelper
										.getDisplayName(contact, false));
			}
			// The cover URL is read from the parsed Movie's getLanguage() value and stored as the
			// image tag before loading.
			String movie_cover_url = detailMovie.getLanguage();
			LogHelper.logDebug("feedMovieViewHolder", movie_cover_url + "");
			feedMovieViewHolder.movieImage.setTag(movie_cover_url);
			imageLoader.displayImage(movie_cover_url, feedMovieViewHolder.movieImage,
					ImageDisplayUtils.movieOptions, new ImageLoadLogger(
							addressBookDoc.getCurrentUid()));
			feedMovieViewHolder.nameText.setText(detailMovie.getDirector());

			// Cleared first, so a recycled row does not keep the previous movie's text when this
			// movie's actors value is empty.
			feedMovieViewHolder.directorText.setText("");
			if (!StringUtils.isEmpty(detailMovie.getActors())) {
				String viewTextFormat = activity.getResources().getString(
						R.string.format_movie_director);
				feedMovieViewHolder.directorText.setText(String.format(
						viewTextFormat, detailMovie.getActors()));
			}

			feedMovieViewHolder.typeText.setText(detailMovie.getRegion());

			feedMovieViewHolder.dateText.setText(detailMovie.getSummary());

			if (!StringUtils.isEmpty(detailMovie.getGenre())) {
				String viewTextFormat = activity.getResources().getString(
						R.string.format_movie_actor);
				feedMovieViewHolder.leadingActorText.setText(String.format(
						viewTextFormat, detailMovie.getGenre()));
			}

			// AppUtils.setMovieLength fills the length label from the Movie's poster value.
			AppUtils.setMovieLength(activity, detailMovie.getPoster(),
					feedMovieViewHolder.lengthText);
			break;
		case TYPE_AD:
			feedViewHolder.timeText.setVisibility(View.GONE);
			break;
		case TYPE_OFFICIAL:
			feedViewHolder.timeText.setVisibility(View.GONE);
			break;
		case TYPE_COMMUNITY:
			// The image strip is hidden by default and shown only when the topic has at least one
			// image. Only the first image is loaded, using its big-size URL.
			feedCommunityViewHolder.communityImgLayout
					.setVisibility(View.GONE);
			if (communityTopic != null) {
				feedCommunityViewHolder.communityTitleText
						.setText(communityTopic.getTitle());
				feedCommunityViewHolder.communityContent
						.setText(communityTopic.getDescription());

				ArrayList<String> imageUrls = communityTopic.getImageUrls();
				if (!ValidationUtils.isEmpty(imageUrls)) {
					feedCommunityViewHolder.communityImgLayout
							.setVisibility(View.VISIBLE);
					String cover_url = ImageDisplayUtils
							.getBigUrl(imageUrls.get(0));
					feedCommunityViewHolder.communityImage
							.setTag(cover_url);
					imageLoader.displayImage(cover_url,
							feedCommunityViewHolder.communityImage,
							ImageDisplayUtils.movieOptions,
							new ImageLoadLogger(addressBookDoc
									.getCurrentUid()));
				}

			}
			break;
		case TYPE_BOOK:
			// Same share-sentence fallback, using the book format string.
			if (StringUtils.isEmpty(tmpSourceName)) {
				tmpSourceName = String
						.format(activity.getResources().getString(
								R.string.format_book_share),
								ContactNameHelper
										.getDisplayName(contact, false));
			}

			String book_cover_url = detailBook.getPublisher();
			feedBookViewHolder.bookImage
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			feedBookViewHolder.bookImage.setOnClickListener(null);
			feedBookViewHolder.bookImage.setTag(book_cover_url);
			imageLoader.displayImage(book_cover_url, feedBookViewHolder.bookImage,
					ImageDisplayUtils.bookOptions, new ImageLoadLogger(
							addressBookDoc.getCurrentUid()));
			feedBookViewHolder.nameText.setText(detailBook.getBookId());

			// Both optional labels are cleared before the conditional set, so a recycled row shows
			// nothing when the book value is empty.
			feedBookViewHolder.artistText.setText("");
			if (!StringUtils.isEmpty(detailBook.getUrl())) {
				String viewTextFormat = activity.getResources().getString(
						R.string.format_book_author);
				feedBookViewHolder.artistText.setText(String.format(
						viewTextFormat, detailBook.getUrl()));
			}

			feedBookViewHolder.hotText.setText("");
			if (!StringUtils.isEmpty(detailBook.getCategory())) {
				String viewTextFormat = activity.getResources().getString(
						R.string.format_book_publisher);
				feedBookViewHolder.hotText.setText(String.format(
						viewTextFormat, detailBook.getCategory()));
			}

			// Drives the five star images and the score label in the holder's ratingStars from the
			// book's chapters value.
			AppUtils.updateScoreButtons(
					feedBookViewHolder.ratingStars,
					detailBook.getChapters(), false, this.activity);
			break;
		default:
			break;
		}

		// Runs after the type switch so the avatar and username are set for every view type. Only
		// picture holders have an image to pass as the last argument.
		if (feedPicViewHolder != null) {
			bindAvatar(feed, feedViewHolder.avatarView,
					feedViewHolder.usernameText, contact, communityTopic,
					feedViewHolder, feedPicViewHolder.onlyOneImage);
		} else {
			bindAvatar(feed, feedViewHolder.avatarView,
					feedViewHolder.usernameText, contact, communityTopic,
					feedViewHolder, null);
		}

		// Hidden by default. Only AD rows and OFFICIAL rows with the follow button enabled show it
		// again.
		feedViewHolder.adLinkText.setVisibility(View.GONE);
		// Sponsored rows swap the location line for a sponsored label and remove profile clicks
		// from the header and avatar. The link reads "learn more" for goods and "booking now"
		// otherwise.
		if (TYPE_AD == feedType) {
			LogHelper.logInfo("", "feed adapter 广告" + feed.getFeedId());
			
			if(!StringUtils.isEmpty(feed.getLocation()) && "goods".equals(feed.getLocation())){
				feedViewHolder.adLinkText.setText(R.string.adv_learn_more);
			} else if (!StringUtils.isEmpty(feed.getLocation()) && "".equals(feed.getLocation())) {
				feedViewHolder.adLinkText.setText(R.string.adv_learn_more);
			}else {
				feedViewHolder.adLinkText.setText(R.string.adv_booking_now);
			}

			feedViewHolder.adLinkText.setVisibility(View.VISIBLE);

			feedViewHolder.infoArea.setOnClickListener(null);
			feedViewHolder.avatarView.setOnClickListener(null);

			feedViewHolder.locationText.setText(R.string.sponsored);
			feedViewHolder.locationText.setCompoundDrawables(null, null, null,
					null);
			// Captured view, not its current text. The ad name sent to ADActivity is whatever the
			// username label shows at click time.
			TextView targetUsername = feedViewHolder.usernameText;
			feedViewHolder.adLinkText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The feed title is used as the ad URL; without a title no page opens.
					if (!StringUtils.isEmpty(feed.getTitle())) {
						Intent adIntent = new Intent(activity,
								ADActivity.class);
						adIntent.putExtra("ad_name",
								targetUsername.getText().toString());
						adIntent.putExtra("ad_url",
								feed.getTitle());
						activity.startActivity(adIntent);
						activity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_not_move);
					}

					// The click is reported with action id 87 even when no page opened. Start and
					// end use the same instant, so the duration is 0, and the feed id is narrowed
					// to int as the target.
					long endTime = System.currentTimeMillis();
					LogObj.LogDetail logDetail;
					logDetail = new LogObj.LogDetail();
					logDetail.setActid(87);
					logDetail.setUid(addressBookDoc.getCurrentUid());
					logDetail.setTuid((int) feed.getFeedId());
					logDetail.setStm(endTime);
					logDetail.setEtm(endTime);
					logDetail.setTtm(0);
					logDetail.setStatus(1);
					LogReporter.report(activity, logDetail);
				}
			});
		} else {

			// Uses feed.getSourceType() as the uid and feed.getVoiceUrl() as the head picture, the
			// same pair bindAvatar passes for the avatar.
			ProfileClickListener onClickProfileListener = new ProfileClickListener(
					activity, feed.getSourceType(), "", feed.getVoiceUrl());
			// Official accounts open their profile with utp 3 and show a fixed label instead of a
			// location.
			if (TYPE_OFFICIAL == feedType) {
				LogHelper.logInfo("", "feed adapter 公众号" + feed.getFeedId());
				onClickProfileListener
						.setSourceType(3);
				feedViewHolder.locationText.setVisibility(View.VISIBLE);
				feedViewHolder.locationText.setText(R.string.offical_account);
				feedViewHolder.locationText.setCompoundDrawables(null, null,
						null, null);

				if (showFollowButton) {
					feedViewHolder.adLinkText.setVisibility(View.VISIBLE);
					// Shown as followed when the account is a special contact in the address book
					// or this feed id is in followingUids.
					if (addressBookDoc.isSpecialContact(feed.getSourceType())
							|| followingUids.containsKey("" + feed.getFeedId())) {
						feedViewHolder.adLinkText.setText(R.string.follow);
						LogHelper.logInfo("", "Following");
					} else {
						feedViewHolder.adLinkText.setText("+ "
								+ activity
										.getString(R.string.add_offical_account));
						LogHelper.logInfo("", "+Follow");
					}

					final TextView actionView = feedViewHolder.adLinkText;

					feedViewHolder.adLinkText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// State is re-evaluated at click time rather than read from the label.
							// Both directions set the label optimistically before the background
							// thread reports back. UnfollowHandler restores the followed label on
							// failure, and FollowHandler restores the add label on failure.
							if (addressBookDoc
									.isSpecialContact(feed.getSourceType())
									|| followingUids.containsKey(""
											+ feed.getFeedId())) {
								actionView.setText("+ "
										+ activity
												.getString(R.string.add_offical_account));
								// CheckIdsTask receives a one-element array holding the account
								// uid to remove.
								int[] deleteId = { feed.getSourceType() };
								new CheckIdsTask(addressBookDoc.getCurrentUid(),
										deleteId, new UnfollowHandler(feed, actionView))
										.start();
							} else {
								// A blocked contact only produces a toast; no follow request is
								// sent.
								if (contact != null
										&& MiriliaApplication.hasBlocked(contact
												.getUid())) {
									ToastUtils.showToast(activity,
											activity.getString(R.string.friend_beblock));
								} else {
									actionView.setText(R.string.follow);

									// The request carries a stub Contact holding only the account
									// uid. FollowHandler later writes the result onto the row's
									// own contact instead.
									ArrayList<Contact> list = new ArrayList<Contact>();
									Contact followContact = new Contact();
									followContact.setUid(feed.getSourceType());
									list.add(followContact);
									new SyncContactsThread(
											addressBookDoc.getCurrentUid(), "",
											list, addressBookDoc, new FollowHandler(
													contact, actionView, feed)).start();
								}
							}
						}
					});
				} else {
					feedViewHolder.adLinkText.setVisibility(View.GONE);
					feedViewHolder.timeText.setVisibility(View.VISIBLE);
				}
			} else {
				// Non-official rows get the location pin drawable. AppUtils.setFeedLabel decides
				// the label text from the parsed location, source label, cover and topic.
				Drawable compoundDrawable = activity.getResources()
						.getDrawable(R.drawable.ic_location_feed);
				feedViewHolder.locationText.setCompoundDrawables(
						compoundDrawable, null, null, null);
				feedViewHolder.locationText.setVisibility(View.VISIBLE);
				AppUtils.setFeedLabel(activity, feedViewHolder.locationText,
						location, sourceLabel, cover, feed, communityTopic);
			}
			feedViewHolder.infoArea.setOnClickListener(onClickProfileListener);
		}

		// Only feeds with a positive id get a click listener. With a null listener, tag spans are
		// still drawn, but their click does nothing.
		SpannableString feedTextSpannable = new SpannableString(
				tmpSourceName);
		if (feed.getFeedId() > 0) {
			applyLinkSpans(activity, feedTextSpannable, new FeedClickListener(
					feed, position, feedViewHolder));
		} else {
			applyLinkSpans(activity, feedTextSpannable, null);
		}

		setTextOrHide(feedTextSpannable, feedSplitString,
				feedViewHolder.feedText);

		// The pre-draw check below collapses the text to 4 lines and shows "show all" when it
		// counts more than 4 lines. The 5-line limit is applied before that check runs.
		final TextView feedTextView = feedViewHolder.feedText; // 得到这个控件
		feedTextView.setMaxLines(5);
		final TextView showAllView = feedViewHolder.showAllText; // /得到Show
		// All按键

		feedTextView.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					boolean firstPass = true; // 因为OnPreDraw会被多次调用。所以给个是否显示过的标志

					// ///下面这个方法在控件绘制之前会被调用到，同样也会被调用多次。
					@Override
					public boolean onPreDraw() {
						// ///得到此时TextView的行数
						final int lineCount = feedTextView.getLineCount();
						if (lineCount > 4) { // 超过4行都要截断的。
							// /首次设置TextView按4行绘制，并将+号的按钮设置为可见。
							showAllView.setOnClickListener(new OnClickListener() {
								// /点击了“全文”之后，将Max行数设置为真实的行数。再将+号设置为不可见。点击按钮去掉
								@Override
								public void onClick(View v) {
									firstPass = false;
									// Expands to the line count measured when this listener was
									// installed, then removes the button and its handler.
									feedTextView.setMaxLines(lineCount);
									showAllView.setVisibility(View.GONE);
									showAllView.setOnClickListener(null);
								}
							});
							if (firstPass) {
								firstPass = false;
								showAllView.setVisibility(View.VISIBLE);
								feedTextView.setMaxLines(4);
							}
						} else {
							// /如果没有超过四行，去掉+号按钮，给其一个事件变为null.
							showAllView.setVisibility(View.GONE);
							showAllView.setOnClickListener(null);
						}
						return true;
					}
				});

		// formatCount returns an empty string for zero and for counts above 99, so the label is
		// blank in both cases.
		if (!StringUtils.isEmpty(likeCnt)) {
			feedViewHolder.expressionCountText.setText(likeCnt);
		} else {
			feedViewHolder.expressionCountText.setText("");
		}

		// getPosition() serves as the comment count here and in bindComments, where it decides
		// whether the "all comments" button appears.
		if (feed.getPosition() > 0) {
			feedViewHolder.commentCountText.setText(String.valueOf(feed
					.getPosition()));
		} else {
			feedViewHolder.commentCountText.setText("");
		}

		// Gender 0 uses the expression drawables; any other gender, or no current contact, uses
		// the kiss drawables. submitPraise and playExpressionAnim follow the same rule.
		if (addressBookDoc.getCurrentContact() != null
				&& addressBookDoc.getCurrentContact().getGender() == 0) {
			if (hasPraised(feed, addressBookDoc)) {
				feedViewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_expression_done);
			} else {
				feedViewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_expression);
			}
		} else {
			if (hasPraised(feed, addressBookDoc)) {
				feedViewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_kiss_done);
			} else {
				feedViewHolder.expressionButton
						.setBackgroundResource(R.drawable.feed_kiss_normal);
			}
		}
		// Rows whose feed id is not positive have every listener cleared, so a recycled row cannot
		// keep the previous feed's handlers.
		if (feed.getFeedId() > 0) {
			OnClickListener onclickListener = new PraiseClickListener(position,
					feedViewHolder, feed, gridPraiseAdapter);
			feedViewHolder.expressionButton.setOnClickListener(onclickListener);
			feedViewHolder.praiseLayout.setOnClickListener(onclickListener);

			OnClickListener clickListener = new FeedClickListener(feed,
					position, feedViewHolder);
			feedViewHolder.commentLayout.setOnClickListener(clickListener);
			feedViewHolder.commentButton.setOnClickListener(clickListener);
			feedViewHolder.allCommentsButton.setOnClickListener(clickListener);
			feedViewHolder.commentArea.setOnClickListener(clickListener);
			// Tapping anywhere on the row also opens the comment screen, with no extra flags.
			convertView.setOnClickListener(clickListener);
		} else {
			feedViewHolder.commentLayout.setOnClickListener(null);
			feedViewHolder.commentButton.setOnClickListener(null);
			feedViewHolder.allCommentsButton.setOnClickListener(null);
			feedViewHolder.commentArea.setOnClickListener(null);
			convertView.setOnClickListener(null);
			feedViewHolder.expressionButton.setOnClickListener(null);
			feedViewHolder.praiseLayout.setOnClickListener(null);
		}

		// The message starter for official accounts is told not to fetch contact data.
		boolean allowFetchContact = true;
		if (TYPE_OFFICIAL == feedType) {
			allowFetchContact = false;
		}

		MessageStarter starter = null;
		if (contact != null) {
			starter = new MessageStarter(activity,
					String.valueOf(contact.getUid()), contact.getFinalName(),
					contact.getHeadPic(), allowFetchContact);
		} else {
			starter = new MessageStarter(activity,
					String.valueOf(feed.getSourceType()), "", "",
					allowFetchContact);
		}
		feedViewHolder.msgLayout.setOnClickListener(starter);
		feedViewHolder.msgButton.setOnClickListener(starter);
		// On the user's own feed the message button becomes INVISIBLE and keeps its space.
		// Sponsored rows use GONE and collapse it.
		if (addressBookDoc.getCurrentUid() == feed.getSourceType()) {
			feedViewHolder.msgLayout.setVisibility(View.INVISIBLE);
		} else {
			if (feedType == TYPE_AD) {
				feedViewHolder.msgLayout.setVisibility(View.GONE);
			} else {
				feedViewHolder.msgLayout.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public void setCommentsEnabled(boolean commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	/**
	 * Returns the shared current contact for the user's own feeds and overwrites its final name on
	 * every call, so that change is visible wherever the object is used.
	 */
	private Contact getFeedContact(Feed feed) {
		Contact contact = null;
		if (addressBookDoc != null
				&& addressBookDoc.isCurrentUid(feed.getSourceType())) {
			contact = addressBookDoc.getCurrentContact();
			contact.setFinalName(ContactNameHelper.getDisplayName(contact, true));
			LogHelper.logDebug("setUserInfo", "");
		} else {
			contact = feed.getContact();
			LogHelper.logDebug("setUserInfo", "not IsMySelf");
		}
		return contact;
	}

	/**
	 * A non-positive uid shows the app logo with no name and no profile click. Otherwise the
	 * default head is set first, so a recycled row does not show the previous avatar while the new
	 * one loads. A contact supplies the name and head URL; without one, the name comes from the
	 * masked source id and the head from getVoiceUrl().
	 */
	protected void bindAvatar(Feed feed, ImageView avatarView,
			TextView usernameTextView, Contact contact,
			CommunityTopic communityTopic, FeedViewHolder feedViewHolder,
			ImageView noSdcardEventView) {
		Integer uid = feed.getSourceType();
		if (uid <= 0) {
			usernameTextView.setText("");
			avatarView.setImageResource(R.drawable.ic_logo_mirilia);
			avatarView.setOnClickListener(null);
		} else {
			avatarView.setImageResource(R.drawable.default_head);
			ProfileClickListener onClickProfileListener = new ProfileClickListener(
					this.activity, feed.getSourceType(), "",
					feed.getVoiceUrl());
			// Public-account avatars open the profile with utp 3, matching the header click in
			// getView.
			if (!StringUtils.isEmpty(feed.getLocation())
					&& "public".equals(feed.getLocation())) {
				onClickProfileListener
						.setSourceType(3);
			}

			avatarView.setOnClickListener(onClickProfileListener);

			if (contact != null) {
				usernameTextView.setText(ContactNameHelper.getDisplayName(
						contact, true));
				String url = contact.getHeadPicUrlPath();
				imageLoader
						.displayImage(url, avatarView, ImageDisplayUtils.defaultHeadOptions,
								new ImageLoadLogger(addressBookDoc
										.getCurrentUid()));
			} else {
				LogHelper.logDebug("setUserInfo", "contact is null");
				String name = String.valueOf(feed.getSourceId());
				usernameTextView
						.setText(AppUtils
								.maskString(StringUtils.isEmpty(name) ? uid
										.toString() : name));

				if (!StringUtils.isEmpty(feed.getVoiceUrl())) {
					String url = Contact.getHeadPicUrlPath(feed.getVoiceUrl());
					imageLoader.displayImage(url, avatarView,
							ImageDisplayUtils.defaultHeadOptions, new ImageLoadLogger(
									addressBookDoc.getCurrentUid()));
				}
			}
		}
	}

	/**
	 * The split string is accepted but not read. A null or empty text hides the view and clears
	 * it, so a recycled row does not show the old body.
	 */
	private void setTextOrHide(CharSequence text, String feedSplitString,
			TextView feedTextView) {

		if (text != null && text.length() != 0) {
			feedTextView.setVisibility(View.VISIBLE);
			feedTextView.setText(text);
		} else {
			feedTextView.setVisibility(View.GONE);
			feedTextView.setText("");
		}
	}

	/**
	 * Only the first picture URL is displayed. A single tap opens the comment screen through
	 * onViewAttached. A double tap plays the praise animation and praises once through
	 * onViewDetached; see setDebouncedClickListener.
	 */
	private void loadFeedImage(List<String> picUrlArray,
			FeedPicViewHolder feedViewHolder, final Feed feed,
			final int position, final PraiseAdapter gridPraiseAdapter) {
		if (!ValidationUtils.isEmpty(picUrlArray)) {
			final FeedPicViewHolder feedPicViewHolder = feedViewHolder;

			final ViewLifecycleListener onViewLifyListener = new ViewLifecycleListener() {

				@Override
				public void onViewAttached(View view) {
					Intent intent;
					// Own feeds and confirmed friends open CommentActivity; everyone else opens
					// NearbyFeedCommentActivity. FeedClickListener and buildCommentSpan use the
					// same choice.
					if (addressBookDoc.getCurrentUid() == feed.getSourceType()) {
						intent = new Intent(activity, CommentActivity.class);// 跳转到评论界面
					} else {
						if (addressBookDoc.getContactByUid(feed.getSourceType()) != null
								&& addressBookDoc.getContactByUid(
										feed.getSourceType()).isSureFriend()) {
							intent = new Intent(activity, CommentActivity.class);
						} else {
							intent = new Intent(activity,
									NearbyFeedCommentActivity.class);
						}
					}
					intent.putExtra("Feed", feed);
					intent.putExtra("position", position);
					intent.putExtra("screenWidth",
							screenWidth);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_not_move);
				}

				@Override
				public void onViewDetached(View view) {
					if (feedPicViewHolder.expressionImage != null) {
						playExpressionAnim(2,
								feedPicViewHolder.expressionImage);
					}
					// Praising is skipped when the user has already praised. feedType is set to 2
					// first because submitPraise reads it as the new praise's expression id.
					if (!hasPraised(feed, addressBookDoc)) {
						long startTime = System.currentTimeMillis();
						feed.setFeedType(2);
						submitPraise(feed, 2,
								gridPraiseAdapter, startTime, feedPicViewHolder);
					}
				}
			};

			File tmpPicDirectory = AppApplication.getInstance(activity)
					.getTempDirectory();
			if (tmpPicDirectory != null) {
				// The first picture entry is used as a child path inside the temp directory to
				// look for a local copy.
				File file = new File(tmpPicDirectory.getAbsoluteFile(),
						picUrlArray.get(0));
				// Positive ids without a local copy load the original remote image. Positive ids
				// with a local copy load the file. Other ids load the file and get no tap
				// handling.
				if (feed.getFeedId() > 0 && !file.exists()) {
					String sUrl = ImageDisplayUtils.getOriginalUrl(picUrlArray
							.get(0));
					loadFeedPicture(feedViewHolder.onlyOneImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					setDebouncedClickListener(feedViewHolder.onlyOneImage,
							onViewLifyListener);
				} else if (feed.getFeedId() > 0 && file.exists()) {
					String sUrl = Uri.fromFile(file).toString();
					loadFeedPicture(feedViewHolder.onlyOneImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					setDebouncedClickListener(feedViewHolder.onlyOneImage,
							onViewLifyListener);
				} else {
					String sUrl = Uri.fromFile(file).toString();
					loadFeedPicture(feedViewHolder.onlyOneImage, sUrl);
					LogHelper.logDebug("", "image sUrl is " + sUrl);
					feedViewHolder.onlyOneImage.setOnClickListener(null);
				}
			} else {
				// With no temp directory, the big-size remote URL is used, with normal tap
				// handling.
				String sUrl = ImageDisplayUtils.getBigUrl(picUrlArray.get(0));
				loadFeedPicture(feedViewHolder.onlyOneImage, sUrl);
				LogHelper.logDebug("", "image sUrl is " + sUrl);
				setDebouncedClickListener(feedViewHolder.onlyOneImage,
						onViewLifyListener);
			}

			feedViewHolder.onlyOneImage.setVisibility(View.VISIBLE);
		} else {
			// Feeds without pictures still show the image view, with a square placeholder.
			feedViewHolder.onlyOneImage.setImageResource(R.drawable.img_public_def_load_square);
			feedViewHolder.onlyOneImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the third "###" field only when there are exactly three fields. "a###b###c" gives
	 * "c". "a###b" gives "". String.split drops trailing empty fields, so "a###b###" also has two
	 * fields and gives "".
	 */
	private String getLocationText(Feed feed) {
		String location = feed.getExtraInfo();
		LogHelper.logDebug("getLocation", "location " + location);
		if ((!StringUtils.isEmpty(location))
				&& 3 == location.split("###")
						.length) {
			return location.split("###")[2];
		} else {
			return "";
		}
	}

	/**
	 * Shows 1..99 as digits. For example, 5 becomes "5", while 0, negatives and 100 or more all
	 * become an empty string.
	 */
	private String formatCount(int count) {
		String strCnt = "";
		if (99 < count) {
			strCnt = "";
		} else if (count <= 99 && count > 0) {
			strCnt = String.valueOf(count);
		}
		return strCnt;
	}

	/**
	 * Replaces the reference and redraws. Listeners already attached keep their own Feed objects
	 * but look positions up in the new list.
	 */
	public void setFeeds(List<Feed> feeds) {
		this.feeds = feeds;
		notifyDataSetChanged();
	}

	/**
	 * No-op hook, called by ProfileClickListener after opening a profile; subclasses can override
	 * it.
	 */
	public void onProfileClicked() {
	}

	public void onBeforeRefresh() {
	}

	/**
	 * No-op hook, called first by FeedClickListener on every click, including feeds whose id is
	 * -1.
	 */
	public void onFeedClicked() {
	}

	public void onFeedBound(Feed feed) {
	}

	public static interface ExpressionCallback {
		void onExpressionSelected(int type);
	}

	static class FeedTextViewHolder extends FeedViewHolder {

	}

	/**
	 * Picture holders add the single square image and the overlay used for the praise animation.
	 */
	static class FeedPicViewHolder extends FeedViewHolder {
		public ImageView onlyOneImage;
		public ImageView expressionImage;
	}

	static class FeedMusicViewHolder extends FeedViewHolder {
		public LinearLayout musicInfoLayout;
		public ImageView playImage;
		public TextView albumNameText;
		public ImageView albumImage;
	}

	static class FeedBookViewHolder extends FeedViewHolder {
		public TextView artistText;
		public TextView hotText;
		public ImageView bookImage;

		/**
		 * Created with the holder; bindBookHolder fills in its star images and score label.
		 */
		PageViewHolder ratingStars = new PageViewHolder();
	}

	static class FeedMovieViewHolder extends FeedViewHolder {
		public TextView directorText;
		public TextView typeText;
		public TextView dateText;
		public ImageView movieImage;
		public TextView leadingActorText;
		public TextView lengthText;
	}

	static class FeedCommunityViewHolder extends FeedViewHolder {
		public LinearLayout communityImgLayout;
		public TextView communityTitleText;
		public ImageView communityImage;
		public EllipsizingTextView communityContent;
	}

	/**
	 * Base holder kept in each row's tag and filled once by bindCommonHolder. nameText is looked
	 * up again by the music, book and movie binders from the same id.
	 */
	static class FeedViewHolder {
		public ImageView avatarView;
		public View infoArea;
		public View commentArea;
		public TextView nameText;
		public TextView locationText;
		public TextView usernameText;
		public TextView feedText;
		public TextView comment01Text;
		public TextView comment02Text;
		public TextView comment03Text;
		public TextView expressionCountText;
		public TextView commentCountText;
		public TextView timeText;
		public TextView adLinkText;
		public Button allCommentsButton;
		public Button commentButton;
		public Button expressionButton;
		public Button msgButton;
		public TextView showAllText;
		public LinearLayout commentLayout;
		public LinearLayout praiseLayout;
		public LinearLayout msgLayout;
		public RelativeLayout bottomLayout;

		public GridView praiseGrid;

	}

	private void bindTextHolder(FeedTextViewHolder feedTextViewHolder,
			View view) {
		bindCommonHolder(feedTextViewHolder, view);
		view.setTag(feedTextViewHolder);
	}

	/**
	 * The picture is forced square, screen width minus 15 dp on each side. For example, if 15 dp
	 * converts to 45 px on a 1080 px screen, the image is 1035 by 1035 px.
	 */
	private void bindPicHolder(FeedPicViewHolder feedPicViewHolder, View view) {

		bindCommonHolder(feedPicViewHolder, view);

		feedPicViewHolder.onlyOneImage = (ImageView) view
				.findViewById(R.id.only_one_image_view);
		feedPicViewHolder.expressionImage = (ImageView) view
				.findViewById(R.id.showexpression_imageview);

		int padding = (int) ScreenUtils.dipToPx(activity, 15);
		feedPicViewHolder.onlyOneImage.getLayoutParams().height = screenWidth
				- padding;
		feedPicViewHolder.onlyOneImage.getLayoutParams().width = screenWidth
				- padding;
		feedPicViewHolder.onlyOneImage.setScaleType(ScaleType.CENTER_CROP);

		view.setTag(feedPicViewHolder);
	}

	private void bindMusicHolder(FeedMusicViewHolder feedMusicViewHolder,
			View view) {
		bindCommonHolder(feedMusicViewHolder, view);

		feedMusicViewHolder.albumImage = (ImageView) view
				.findViewById(R.id.image_view);
		feedMusicViewHolder.nameText = (TextView) view
				.findViewById(R.id.name_textview);
		feedMusicViewHolder.albumNameText = (TextView) view
				.findViewById(R.id.album_name_textview);
		feedMusicViewHolder.playImage = (ImageView) view
				.findViewById(R.id.play_imageview);
		feedMusicViewHolder.musicInfoLayout = (LinearLayout) view
				.findViewById(R.id.music_info_layout);
		view.setTag(feedMusicViewHolder);
	}

	private void bindBookHolder(FeedBookViewHolder feedBookViewHolder,
			View view) {
		bindCommonHolder(feedBookViewHolder, view);

		feedBookViewHolder.nameText = (TextView) view
				.findViewById(R.id.name_textview);
		feedBookViewHolder.artistText = (TextView) view
				.findViewById(R.id.artist_textview);
		feedBookViewHolder.hotText = (TextView) view
				.findViewById(R.id.hot_textview);
		feedBookViewHolder.bookImage = (ImageView) view
				.findViewById(R.id.image_view);
		feedBookViewHolder.ratingStars.image0 = (ImageView) view
				.findViewById(R.id.star0_img);
		feedBookViewHolder.ratingStars.image1 = (ImageView) view
				.findViewById(R.id.star1_img);
		feedBookViewHolder.ratingStars.image2 = (ImageView) view
				.findViewById(R.id.star2_img);
		feedBookViewHolder.ratingStars.image3 = (ImageView) view
				.findViewById(R.id.star3_img);
		feedBookViewHolder.ratingStars.image4 = (ImageView) view
				.findViewById(R.id.star4_img);
		feedBookViewHolder.ratingStars.title = (TextView) view
				.findViewById(R.id.score_textview);
		view.setTag(feedBookViewHolder);
	}

	private void bindMovieHolder(FeedMovieViewHolder feedMovieViewHolder,
			View view) {
		bindCommonHolder(feedMovieViewHolder, view);

		feedMovieViewHolder.movieImage = (ImageView) view
				.findViewById(R.id.image_view);
		feedMovieViewHolder.nameText = (TextView) view
				.findViewById(R.id.name_textview);
		feedMovieViewHolder.directorText = (TextView) view
				.findViewById(R.id.director_textview);
		feedMovieViewHolder.typeText = (TextView) view
				.findViewById(R.id.type_textview);
		feedMovieViewHolder.dateText = (TextView) view
				.findViewById(R.id.date_textview);
		feedMovieViewHolder.lengthText = (TextView) view
				.findViewById(R.id.length_textview);
		feedMovieViewHolder.leadingActorText = (TextView) view
				.findViewById(R.id.leading_actor_textview);
		view.setTag(feedMovieViewHolder);
	}

	private void bindCommunityHolder(
			FeedCommunityViewHolder feedCommunityViewHolder, View view) {
		bindCommonHolder(feedCommunityViewHolder, view);

		feedCommunityViewHolder.communityTitleText = (TextView) view
				.findViewById(R.id.title_textview);
		feedCommunityViewHolder.communityContent = (EllipsizingTextView) view
				.findViewById(R.id.content_textview);
		// The community description is limited to two lines once, when the holder is created.
		feedCommunityViewHolder.communityContent.setMaxLines(2);
		feedCommunityViewHolder.communityImgLayout = (LinearLayout) view
				.findViewById(R.id.img_layout);
		feedCommunityViewHolder.communityImage = (ImageView) view
				.findViewById(R.id.image_view);

		view.setTag(feedCommunityViewHolder);
	}

	/**
	 * Every feed layout must contain all of these ids. The unconditional calls below, such as
	 * setting the movement method and hiding the praise grid, would fail on a layout missing one.
	 */
	private void bindCommonHolder(FeedViewHolder feedViewHolder, View view) {
		feedViewHolder.avatarView = (ImageView) view
				.findViewById(R.id.profileImageView);
		feedViewHolder.infoArea = view.findViewById(R.id.v_to_info);
		feedViewHolder.commentArea = view.findViewById(R.id.v_to_comment);
		feedViewHolder.expressionButton = (Button) view
				.findViewById(R.id.expression_textview);
		feedViewHolder.commentButton = (Button) view
				.findViewById(R.id.comment_btn);
		feedViewHolder.commentCountText = (TextView) view
				.findViewById(R.id.comment_cnt_textview);
		feedViewHolder.feedText = (TextView) view
				.findViewById(R.id.feed_text_textview);
		feedViewHolder.showAllText = (TextView) view
				.findViewById(R.id.tv_show_all);
		// Without a link-aware movement method, the ClickableSpans that applyLinkSpans puts into
		// the body text would not receive taps.
		feedViewHolder.feedText.setMovementMethod(new ClickLinkMovementMethod());
		feedViewHolder.usernameText = (TextView) view
				.findViewById(R.id.username_textview);
		feedViewHolder.timeText = (TextView) view
				.findViewById(R.id.time_textview);

		feedViewHolder.adLinkText = (TextView) view
				.findViewById(R.id.tv_ad_link);

		feedViewHolder.nameText = (TextView) view
				.findViewById(R.id.name_textview);
		feedViewHolder.locationText = (TextView) view
				.findViewById(R.id.locatin_textview);

		feedViewHolder.comment01Text = (TextView) view
				.findViewById(R.id.tv_comment01);
		feedViewHolder.comment02Text = (TextView) view
				.findViewById(R.id.tv_comment02);
		feedViewHolder.comment03Text = (TextView) view
				.findViewById(R.id.tv_comment03);
		feedViewHolder.allCommentsButton = (Button) view
				.findViewById(R.id.tv_all_comments);

		feedViewHolder.bottomLayout = (RelativeLayout) view
				.findViewById(R.id.common_buttom_layout);

		feedViewHolder.praiseGrid = (GridView) view
				.findViewById(R.id.gv_prises);
		feedViewHolder.praiseGrid.setVisibility(View.GONE);

		feedViewHolder.praiseLayout = (LinearLayout) view
				.findViewById(R.id.praise_bg_layout);
		feedViewHolder.commentLayout = (LinearLayout) view
				.findViewById(R.id.comment_bg_layout);
		feedViewHolder.msgLayout = (LinearLayout) view
				.findViewById(R.id.msg_bg_layout);
		feedViewHolder.expressionCountText = (TextView) view
				.findViewById(R.id.expression_cnt_textview);
		feedViewHolder.msgButton = (Button) view.findViewById(R.id.msg_btn);

		view.setTag(feedViewHolder);
	}

	/**
	 * Bound per row to one feed. Clicks are ignored for feed id -1 and for users blocked in either
	 * direction, as decided by BlackListChecker.
	 */
	class PraiseClickListener implements OnClickListener {
		int position;
		FeedViewHolder holder;
		PraiseAdapter gridPraiseAdapter;
		private Feed feed;

		public PraiseClickListener(int position, FeedViewHolder holder,
				Feed feed, PraiseAdapter gridPraiseAdapter) {
			this.position = position;
			this.holder = holder;
			this.gridPraiseAdapter = gridPraiseAdapter;
			this.feed = feed;
		}

		@Override
		public void onClick(View v) {
			if (-1 != feed.getFeedId()) {
				BlackListChecker blackListChecker = new BlackListChecker(
						addressBookDoc.getCurrentUid(), feed.getSourceType(),
						activity);
				if (!blackListChecker.isBlocked()) {
					try {
						// For holders that are not picture holders the cast throws, and the catch
						// only prints the trace, so the animation plays on picture rows only.
						FeedPicViewHolder picHolder = (FeedPicViewHolder) holder;
						if (picHolder.expressionImage != null) {
							playExpressionAnim(2,
									picHolder.expressionImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!hasPraised(feed, addressBookDoc)) {
						long startTime = System.currentTimeMillis();
						// Expression 2 is stored on the feed before submitPraise, which copies
						// feed.getFeedType() into the new Praise's expression id.
						feed.setFeedType(2);
						submitPraise(feed, 2,
								gridPraiseAdapter, startTime, holder);
					}
				}
			}
		}
	};

	private void showExpressionPopup() {
		View expressionView = viewInflater.inflate(
				R.layout.feed_expression_candidate_layout, null);

		expressionPopup = new PopupWindow(expressionView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		expressionPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
		ImageView blinkImg = (ImageView) expressionView
				.findViewById(R.id.feed_blink_img);
		ImageView loveImg = (ImageView) expressionView
				.findViewById(R.id.feed_love_img);
		ImageView smileImg = (ImageView) expressionView
				.findViewById(R.id.feed_smile_img);
		ImageView surprisedImg = (ImageView) expressionView
				.findViewById(R.id.feed_surprised_img);
		ImageView angryImg = (ImageView) expressionView
				.findViewById(R.id.feed_angry_img);

		expressionClickHandler = new ExpressionClickListener();
		blinkImg.setOnClickListener(expressionClickHandler);
		loveImg.setOnClickListener(expressionClickHandler);
		smileImg.setOnClickListener(expressionClickHandler);
		surprisedImg.setOnClickListener(expressionClickHandler);
		angryImg.setOnClickListener(expressionClickHandler);
	}

	/**
	 * Updates the feed locally before the server replies. If the user is already in the last
	 * comment's praise list, only their expression id changes. Otherwise a Praise with id -1 is
	 * inserted at index 0 and viewCount rises by one. For example, a count of 4 without the user
	 * becomes 5; with the user it stays 4.
	 */
	private void submitPraise(Feed feed, int expressionType,
			PraiseAdapter gridPraiseAdapter, long startTime,
			FeedViewHolder holder) {
		FeedComment feedComment = feed.getLastComment();

		Praise p = new Praise();
		p.setPraiseId(-1);
		p.setExpressionId(feed.getFeedType());
		p.setUid(addressBookDoc.getCurrentUid());
		p.setType(addressBookDoc.getCurrentContact().getGender());
		p.setHeadPic(addressBookDoc.getCurrentContact().getHeadPic());
		p.setFeedId(feed.getFeedId());

		List<Praise> praiseList = new ArrayList<Praise>();
		// Without a last comment, the new list is built but has nowhere to be stored, though the
		// count still increases.
		if (null != feedComment) {
			praiseList = feedComment.getPraiseList();
		}
		boolean flag = false;
		if (!ValidationUtils.isEmpty(praiseList)) {
			for (Praise b : praiseList) {
				if (b.getUid() == addressBookDoc.getCurrentUid()) {
					b.setExpressionId(expressionType);
					flag = true;
					break;
				}
			}
			if (!flag) {
				praiseList.add(0, p);
			}
		} else {
			praiseList = new ArrayList<Praise>();
			praiseList.add(0, p);
			if (feedComment != null) {
				feedComment.setPraiseList(praiseList);
			}
		}

		if (!flag) {
			feed.setViewCount(feed.getViewCount() + 1);
		}

		// Writes the raw count here, while getView formats it through formatCount on the next
		// bind. A count of 100 therefore shows "100" until the row is rebound.
		holder.expressionCountText.setText(feed.getViewCount() + "");

		if (addressBookDoc.getCurrentContact() != null
				&& addressBookDoc.getCurrentContact().getGender() == 0) {
			holder.expressionButton
					.setBackgroundResource(R.drawable.feed_expression_done);
		} else {
			holder.expressionButton
					.setBackgroundResource(R.drawable.feed_kiss_done);
		}

		// Two independent jobs are queued on the application's thread pool: PraiseRequestTask for
		// the feed, and PraiseRunnable, which posts the praise and logs it.
		PraiseRunnable praiseRunnable = new PraiseRunnable(
				startTime, feed.getFeedId(), expressionType);
		PraiseRequestTask praiseTask = new PraiseRequestTask(feed,
				addressBookDoc.getCurrentUid(), activity);
		appInstance.getThreadPoolExecutor().execute(praiseTask);
		appInstance.getThreadPoolExecutor().execute(praiseRunnable);
	}

	private void showExpressionPopupAt(View anchor, int x, int y,
			int position, FeedViewHolder holder,
			PraiseAdapter gridPraiseAdapter) {
		expressionPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
				x - dpToPx(activity, 15.0f), y - dpToPx(activity, 50.0f));
		expressionPopup.setFocusable(true);
		expressionPopup.setOutsideTouchable(true);
		expressionPopup.update();
		expressionClickHandler.bind(position, holder, gridPraiseAdapter);
	}

	/**
	 * Maps the tapped face to an expression id: smile 1, blink 2, surprised 3, angry 4, love 5,
	 * anything else 0. It then submits that id for the row recorded by bind. bind has to run
	 * before any click, since selectedHolder starts null.
	 */
	class ExpressionClickListener implements OnClickListener {
		int holderPosition;
		FeedViewHolder selectedHolder;
		PraiseAdapter selectedPraiseAdapter;

		public void bind(int position, FeedViewHolder holder,
				PraiseAdapter gridPraiseAdapter) {
			holderPosition = position;
			selectedHolder = holder;
			selectedPraiseAdapter = gridPraiseAdapter;
		}

		@Override
		public void onClick(View v) {
			int expressionType = 0;
			long startTime = System.currentTimeMillis();
			expressionPopup.dismiss();
			selectedHolder.praiseGrid.setVisibility(View.GONE);
			Feed feed = feeds.get(holderPosition);
			switch (v.getId()) {
			case R.id.feed_blink_img:
				expressionType = 2;
				break;
			case R.id.feed_love_img:
				expressionType = 5;
				break;
			case R.id.feed_smile_img:
				expressionType = 1;
				break;
			case R.id.feed_surprised_img:
				expressionType = 3;
				break;
			case R.id.feed_angry_img:
				expressionType = 4;
				break;
			default:
				expressionType = 0;
				break;
			}
			feed.setFeedType(expressionType);

			try {
				FeedPicViewHolder picHolder = (FeedPicViewHolder) selectedHolder;
				if (picHolder.expressionImage != null) {
					playExpressionAnim(2,
							picHolder.expressionImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			submitPraise(feed, expressionType, selectedPraiseAdapter,
					startTime, selectedHolder);
		}
	}

	/**
	 * Runs on a pool thread. It calls FeedWebService.addPraise and then logs action 69 with the
	 * time from the tap to the end of the request. For example, a tap at 1000 ms and completion at
	 * 1350 ms gives a duration of 350.
	 */
	private class PraiseRunnable implements Runnable {
		private long startTime;
		private long feedId;
		private int type;

		public PraiseRunnable(long startTime, long feedId, int type) {
			this.feedId = feedId;
			this.type = type;
			this.startTime = startTime;
		}

		@Override
		public void run() {
			FeedWebService.addPraise(addressBookDoc.getCurrentUid(), feedId,
					type);

			LogObj.LogDetail logDetail = new LogObj.LogDetail();
			logDetail.setUid(addressBookDoc.getCurrentUid());
			logDetail.setTuid(currentUserId);
			logDetail.setActid(69);
			long endTime = System.currentTimeMillis();
			logDetail.setStm(startTime);
			logDetail.setEtm(endTime);
			logDetail.setTtm(endTime - startTime);
			logDetail.setStatus(1);
			LogReporter.report(activity, logDetail);
		}
	}

	/**
	 * True when the current uid appears in the last comment's praise list with an expression id
	 * above 0; an entry with expression 0 does not count. A null feed or address book gives false.
	 */
	private boolean hasPraised(Feed feed, AddressBookDoc addressBookDoc) {
		boolean flag = false;
		if (null != feed && null != addressBookDoc) {
			int uid = addressBookDoc.getCurrentUid();
			List<Praise> praiseList = null;
			if (feed.getLastComment() != null) {
				praiseList = feed.getLastComment().getPraiseList();
			}
			if (praiseList != null && praiseList.size() > 0) {
				for (int i = 0; i < praiseList.size(); i++) {
					if (uid == praiseList.get(i).getUid()
							&& praiseList.get(i).getExpressionId() > 0) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Rounds to the nearest pixel. With density 2.0, 15 dp gives 30.5, which truncates to 30 px.
	 */
	private static int dpToPx(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * Tells a single tap from a double tap. The first tap starts a thread that sleeps 350 ms and
	 * then, if no second tap came, posts to the handler, which calls onViewAttached on its thread.
	 * A second tap inside the window calls onViewDetached at once and resets the flag, so the
	 * sleeping thread does nothing. Taps at 0 and 200 ms give onViewDetached only.
	 */
	public static void setDebouncedClickListener(View view,
			final ViewLifecycleListener listener) {
		view.setOnClickListener(new OnClickListener() {

			private boolean waitingSecondClick = true;
			private static final int DELAY_MS = 350;

			// A Handler built with no Looper binds to the thread that constructs the listener,
			// which is the one running getView, so onViewAttached runs there.
			private Handler delayHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (null != listener) {
						listener.onViewAttached((View) msg.obj);
					}
				}
			};

			@Override
			public void onClick(final View v) {
				if (waitingSecondClick) {
					waitingSecondClick = false;
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(DELAY_MS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!waitingSecondClick) {
								waitingSecondClick = true;
								Message message = delayHandler.obtainMessage();
								message.obj = v;
								delayHandler.sendMessage(message);
							}
						}
					}.start();

				} else {
					waitingSecondClick = true;
					if (null != listener) {
						listener.onViewDetached(v);
					}
				}
			}
		});
	}

	/**
	 * Only type 2 does anything. It picks the love or kiss animation drawable by the same gender
	 * rule as the praise button, shows the overlay, plays showexpression_action, and hides the
	 * overlay when the animation ends.
	 */
	private void playExpressionAnim(int type, final ImageView imageView) {
		if (2 == type) {
			if (addressBookDoc.getCurrentContact() != null
					&& addressBookDoc.getCurrentContact().getGender() == 0) {
				imageView.setBackgroundResource(R.drawable.feed_love_anim);
			} else {
				imageView.setBackgroundResource(R.drawable.feed_kiss_anim);
			}
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.showexpression_action);
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {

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
	 * -444 marks the source type as unset; utp is passed to ContactOpener only after setSourceType
	 * changes it. Clicks open a profile only for a positive uid that differs from currentUserId,
	 * and onProfileClicked is called after the profile is opened.
	 */
	class ProfileClickListener implements OnClickListener {
		private int sourceType = -444;
		private Activity activity;
		private int uid;
		private String name;
		private String headPic;

		public ProfileClickListener() {
		}

		public ProfileClickListener(Activity activity, int uid, String name,
				String headPic) {
			this.activity = activity;
			this.uid = uid;
			this.name = name;
			this.headPic = headPic;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
		}

		@Override
		public void onClick(View v) {
			LogHelper.logDebug("ProfileOnClickListener", "uid is " + uid);
			if (uid > 0 && uid != currentUserId) {
				ContactOpener opener = new ContactOpener(activity, uid, "",
						headPic);
				if (sourceType != -444) {
					opener.setUtp(sourceType);
				}
				opener.openContactPage();
				onProfileClicked();
			}
		}
	}

	public void setExpressionListener(ExpressionCallback expressionListener) {
		this.expressionListener = expressionListener;
	}

	public List<Feed> getFeeds() {
		return feeds;
	}

	/**
	 * All three comment lines and the "all comments" button are reset first, because holders are
	 * reused across feeds. Up to three comments are shown in reverse list order. With five
	 * comments, lines one to three show indices 2, 1 and 0. The button appears only when the
	 * comment count exceeds 3.
	 */
	private void bindComments(Feed feed, Activity activity, FeedViewHolder holder, int position) {
		// reset
		holder.comment01Text.setVisibility(View.GONE);
		holder.comment02Text.setVisibility(View.GONE);
		holder.comment03Text.setVisibility(View.GONE);
	
		holder.comment01Text.setMovementMethod(new ClickLinkMovementMethod());
		holder.comment02Text.setMovementMethod(new ClickLinkMovementMethod());
		holder.comment03Text.setMovementMethod(new ClickLinkMovementMethod());
	
	   
		holder.allCommentsButton.setVisibility(View.GONE);
	
		if (feed == null || feed.getLastComment()
				== null)
			return;
		List<Comment> comments = feed.getLastComment().getCommentList();
		if (comments == null || comments.size() <= 0)
			return;
	
	
		switch (comments.size()) {
		case 1:
			holder.comment01Text.setMaxLines(2);
			holder.comment01Text.setText(buildCommentSpan(comments.get(0), comments, activity, feed, position));
			holder.comment01Text.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.comment01Text.setMaxLines(2);
			holder.comment01Text.setText(buildCommentSpan(comments.get(1), comments, activity, feed, position));
	
			holder.comment02Text.setMaxLines(2);
			holder.comment02Text.setText(buildCommentSpan(comments.get(0), comments, activity, feed, position));
	
	
			holder.comment01Text.setVisibility(View.VISIBLE);
			holder.comment02Text.setVisibility(View.VISIBLE);
			break;
		default:
			holder.comment01Text.setMaxLines(2);
			holder.comment01Text.setText(buildCommentSpan(comments.get(2), comments, activity, feed, position));
	
			holder.comment02Text.setMaxLines(2);
			holder.comment02Text.setText(buildCommentSpan(comments.get(1), comments, activity, feed, position));
	
			holder.comment03Text.setMaxLines(2);
			holder.comment03Text.setText(buildCommentSpan(comments.get(0), comments, activity, feed, position));
	
			holder.comment01Text.setVisibility(View.VISIBLE);
			holder.comment02Text.setVisibility(View.VISIBLE);
			holder.comment03Text.setVisibility(View.VISIBLE);
			if (feed.getPosition() > 3) {
				holder.allCommentsButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Builds "name :  text", or "name @ target :  text" when the comment's status holds a positive
	 * uid of the person replied to. The target's name comes from another comment's remark whose
	 * author id matches, otherwise from the local contact database. If neither yields a name, the
	 * "@" part is left out.
	 */
	private SpannableString buildCommentSpan(Comment comment, List<Comment>comments,
			Activity activity, final Feed feed, final int position) {
		String cmtStr = "";
	
		int status = comment.getStatus();
		final String targetUserName;
		final int targetId;
	
		if (status > 0) {
			Comment targetComment = new Comment();
			targetComment.setUserId("" + status);
	
			String name = "";
			int id = status;
			for (Comment c : comments) {
				if (id == c.getAuthorId()) {
					name = c.getRemark();
					break;
				}
			}
	
			if (StringUtils.isEmpty(name)) {
				int userId = comment.getStatus();
				ContactDbService cdb = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), activity);
				DBContact dbContact = cdb.getDbContactById(comment.getStatus());
				if (dbContact != null && dbContact.getContact() != null) {
					targetUserName = dbContact.getContact().getFinalName();
					targetId = userId;
				} else {
					targetUserName = "";
					targetId = userId;
				}
			} else {
				targetUserName = name;
				targetId = comment.getStatus();
			}
		} else {
			targetUserName = "";
			targetId = -1;
		}
	
		final String commenterName = AppUtils.getCommentDisplayName(comment, addressBookDoc, activity);
		String remark = comment.getContent();
	
		if (!StringUtils.isEmpty(targetUserName)) {
			cmtStr = commenterName + " @ " + targetUserName + " :  ";
		} else {
			cmtStr = commenterName + " :  ";
		}
		// Points at the colon in the " :  " separator. For "Ann :  " (length 7) it is index 4, and
		// commentColorSpan colours that one character.
		int colonPosition = cmtStr.length() - 3;
		cmtStr = cmtStr + remark;
	
		SpannableString spannableData = new SpannableString(cmtStr);
		spannableData.setSpan(nearbyColorSpan, 0 , cmtStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		if (!StringUtils.isEmpty(remark)) {
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent;
					if (addressBookDoc.getCurrentUid() == feed.getSourceType()) {
						intent = new Intent(activity, CommentActivity.class);// 跳转到评论界面
					} else {
						if (addressBookDoc.getContactByUid(feed.getSourceType()) != null
								&& addressBookDoc
										.getContactByUid(feed.getSourceType())
										.isSureFriend()) {
							intent = new Intent(activity, CommentActivity.class);
						} else {
							intent = new Intent(activity, NearbyFeedCommentActivity.class);
						}
					}
					intent.putExtra("Feed", feed);
					intent.putExtra("ToBottom", true);
					intent.putExtra("position", position);
	
					intent.putExtra("screenWidth", screenWidth);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_not_move);
				}
			};
			// The body's click span starts where indexOf first finds the remark text in the built
			// string, and opens the comment screen scrolled to the bottom.
			int start = cmtStr.indexOf(remark);
			spannableData.setSpan(new NearbyLinkSpan(clickListener), start,
					remark.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableData.setSpan(highlightSpan, start, remark.length()
					+ start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!StringUtils.isEmpty(commenterName)) {
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					new ContactOpener(activity, comment.getAuthorId(), "",
							comment.getHeadPic()).openContactPage();
				}
			};
	
			// The commenter's name, from index 0, opens their profile using the comment's author
			// id and head picture.
			spannableData
					.setSpan(new CommentBlueLinkSpan(clickListener), 0,
							commenterName.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableData.setSpan(highlightSpan, 0, commenterName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	
		if (!StringUtils.isEmpty(targetUserName)) {
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					new ContactOpener(activity, targetId, "", "").openContactPage();
				}
			};
	
			// Covers "@ " plus the target name. In "Ann @ Bob :  hi", atIndex is 4 and the span
			// runs from 4 to 9, covering "@ Bob".
			int atIndex = cmtStr.indexOf("@");
			spannableData.setSpan(
					new CommentBlueLinkSpan(clickListener), atIndex,
					targetUserName.length() + atIndex + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableData.setSpan(highlightSpan, atIndex,
					targetUserName.length() + atIndex + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		spannableData.setSpan(commentColorSpan, colonPosition, colonPosition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return spannableData;
	}

	private void addTagView(Activity activity, final String tagName,
			FlowGroupView flowView) {
		TextView txtTag = new TextView(activity);
		MarginLayoutParams params = new MarginLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(
				0,
				(int) activity.getResources().getDimension(
						R.dimen.feedlike_magin_top),
				(int) activity.getResources().getDimension(
						R.dimen.friend_info_marginright),
				(int) activity.getResources().getDimension(
						R.dimen.feedlike_magin_bottom));
		txtTag.setLayoutParams(params);
		txtTag.setTextColor(activity.getResources().getColor(
				R.color.nearby_text_color));
		txtTag.setText(tagName);
		txtTag.setTextSize(11);
		txtTag.setGravity(Gravity.CENTER);
		txtTag.setSingleLine(true);
		txtTag.setEllipsize(TruncateAt.END);
		txtTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.showToast(activity, tagName);
			}
		});
		flowView.addView(txtTag);
		flowView.requestLayout();
	}

	/**
	 * A single white background span is shared by every tag, body and comment span this adapter
	 * sets.
	 */
	BackgroundColorSpan highlightSpan;
	
	/**
	 * Walks the matches of the compiled pattern across the body text. A match whose
	 * expression-resolved form matches again at index 0 or 1 is skipped. Matches that match later
	 * are cut at that point, and trimmed matches longer than 51 characters are skipped. Every
	 * other match gets a tag span that opens TopicsLVActivity with the tag name. The text around
	 * tags gets FeedTextLinkSpan, so tapping it opens the feed.
	 */
	private void applyLinkSpans(final Activity activity,
			SpannableString feedTextSpannable, final FeedClickListener listener) {
		String regex = "";
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher hashtagMatcher = p.matcher(feedTextSpannable);

		int start = 0;
		int lastEnd = -1;
		String tagKey = "";
		boolean hasTag = false;
		while (start < feedTextSpannable.length()
				&& hashtagMatcher.find(start)) {
			tagKey = hashtagMatcher.group();
			LogHelper.logInfo("tagKey", tagKey + "");
			//屏蔽表情【】
			SpannableString emotionSpannable = ExpressionUtil.getInstance().buildExpressionSpan(activity, 
					ExpressionUtil.getInstance().getResourceName(tagKey), "");
			Pattern p1 = null;   
			Matcher m1 = null;  
			p1 = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);  
			SpannableStringBuilder sb = new SpannableStringBuilder(); 
			sb.append(emotionSpannable.toString());
			m1 = p1.matcher(sb); 
			boolean isFind = false;
			if(m1.find()) {
				if(m1.start() <= 1){ //表情
					isFind = true;
				} else {
					tagKey = tagKey.substring(0, m1.start());
				}
		     }
			
			// Advances by at least one character so the loop always makes progress. A match at 5
			// whose trimmed key has length 4 continues from 9.
			start = Math.max(start + 1, hashtagMatcher.start() + tagKey.trim().length());
			// Skipped matches still set hasTag, so the whole-text fallback after the loop does not
			// apply to them.
			if(isFind) {
				hasTag = true;
				continue;
			}
			//过长的话题无效
			if(tagKey.trim().length() > 51) {
				hasTag = true;
				continue;
			}
			
			final String tagName = tagKey.trim();
			TagLinkSpan tagSpan = new TagLinkSpan(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {           
						Intent intent = new Intent(activity,
								TopicsLVActivity.class);
						intent.putExtra("tagName", tagName);
						activity.startActivity(intent);
						if (activity.getParent() != null) {
							activity.getParent().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_not_move);
						}
					}
				}
			});
			
			feedTextSpannable.setSpan(tagSpan, hashtagMatcher.start(), start,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			feedTextSpannable.setSpan(highlightSpan, hashtagMatcher.start(), start,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// apply text link in the space between tags
			if (listener != null) {
				// Text before the first tag is linked only if the tag does not start at 0. A gap
				// between tags is linked only when it is wider than 3 characters: with lastEnd 10,
				// a tag at 12 leaves the gap plain, while a tag at 20 links 10 to 20.
				if (lastEnd < 0 && hashtagMatcher.start() > 0) {
					LogHelper.logInfo("tagKey", "内容不是以标签开头");
					feedTextSpannable.setSpan(new FeedTextLinkSpan(listener), 0,
							hashtagMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					feedTextSpannable.setSpan(highlightSpan, 0,
							hashtagMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (hashtagMatcher.start() > (lastEnd + 3)
						&& lastEnd > 0) {
					LogHelper.logInfo("tagKey", "");
					feedTextSpannable.setSpan(new FeedTextLinkSpan(listener),
							lastEnd, hashtagMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					feedTextSpannable.setSpan(highlightSpan,
							lastEnd, hashtagMatcher.start(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			LogHelper.logInfo("tagKey", feedTextSpannable.subSequence(
							hashtagMatcher.start(), start)
							+ "|e; matcher.start()=" + hashtagMatcher.start()
							+ "; end=" + start);
			lastEnd = start;
			hasTag = true;
		}

		// Links the text after the last tag, provided at least two characters remain after it.
		if (lastEnd > 0 && lastEnd<(feedTextSpannable.length() - 1)) {
			LogHelper.logInfo("tagKey", "");
			feedTextSpannable.setSpan(new FeedTextLinkSpan(listener),
					lastEnd, feedTextSpannable.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			feedTextSpannable.setSpan(highlightSpan,
					lastEnd, feedTextSpannable.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// When no match was found at all and a listener exists, the whole body becomes one feed
		// link.
		if (!hasTag && listener != null) {
			feedTextSpannable.setSpan(
					new FeedTextLinkSpan(listener), 0,
					feedTextSpannable.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			feedTextSpannable.setSpan(
					highlightSpan, 0,
					feedTextSpannable.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Opens the same comment screen choice as the image tap. Extras depend on the tapped view: the
	 * comment layout and comment button add ToBottom and ShowInput, while all-comments and the
	 * comment area add only ToBottom. Any other view, such as the row or the body text, adds
	 * neither.
	 */
	private class FeedClickListener implements OnClickListener {
		private Feed feed;
		private int position;
		private FeedViewHolder holder;

		public FeedClickListener(Feed feed, int position, FeedViewHolder holder) {
			this.feed = feed;
			this.position = position;
			this.holder = holder;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View view) {
			onFeedClicked();
			if (-1 == feed.getFeedId()) {
				return;
			} else {
				Intent intent;
				if (addressBookDoc.getCurrentUid() == feed.getSourceType()) {
					intent = new Intent(activity, CommentActivity.class);// 跳转到评论界面
				} else {
					if (addressBookDoc.getContactByUid(feed.getSourceType()) != null
							&& addressBookDoc.getContactByUid(
									feed.getSourceType()).isSureFriend()) {
						intent = new Intent(activity, CommentActivity.class);
					} else {
						intent = new Intent(activity,
								NearbyFeedCommentActivity.class);
					}
				}
				switch (view.getId()) {
				case R.id.comment_bg_layout: {
					intent.putExtra("ToBottom", true);
					intent.putExtra("ShowInput", true);
					holder.commentButton
							.setBackgroundResource(R.drawable.comment_done);

					// Shows the done state on the comment button for one second, then restores the
					// selector background through a main-thread Handler.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							holder.commentButton
									.setBackgroundResource(R.drawable.sl_comment_btn_bg);
						}
					}, 1000);

				}
					break;
				case R.id.comment_btn:

					intent.putExtra("ToBottom", true);
					intent.putExtra("ShowInput", true);
					break;
				case R.id.tv_all_comments: {
					intent.putExtra("ToBottom", true);
				}
					break;
				case R.id.v_to_comment: {
					intent.putExtra("ToBottom", true);
				}
					break;
				default:
					break;
				}

				intent.putExtra("Feed", feed);
				intent.putExtra("position", position);
				intent.putExtra("screenWidth", screenWidth);
				activity.startActivity(intent);

				if (activity != null) {
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_not_move);
				}
			}
		}
	}

	public void setShowFollowButton(boolean showFollowButton) {
		this.showFollowButton = showFollowButton;
	}

	/**
	 * A fresh map makes official rows fall back to the address book's special-contact check;
	 * notifyDataSetChanged redraws the labels.
	 */
	public void clearFollowingUids() {
		followingUids = new HashMap<String, Boolean>();
		notifyDataSetChanged();
	}

	/**
	 * Receives the SyncContactsThread result. On what 1, it copies status and friend id from the
	 * first returned contact onto the row's contact, then stores it in the address book and
	 * contact database and drops it from recommendations. For confirmed friends it also clears
	 * stranger feeds and starts a feed sync. On what 0, it puts the add label back.
	 */
	private class FollowHandler extends Handler {
		private Contact followContact;
		private TextView followText;
		private Feed feed;

		public FollowHandler(Contact contact, TextView followText, Feed feed) {
			this.followText = followText;
			this.followContact = contact;
			this.feed = feed;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ContactRange contactRange = (ContactRange) msg.obj;
				ContactDbService cdb = ContactDbService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance((activity)));
				List<Contact> contacts = contactRange.getContacts();
				// followContact is the row's contact from getFeedContact, not the uid-only stub
				// sent with the request. When it is null, local stores are left untouched, but the
				// row is still marked followed below.
				if (followContact != null && contacts != null
						&& contacts.size() != 0) {
					followContact.setStatus((contacts.get(0)).getStatus());
					followContact.setFriendId((contacts.get(0)).getFriendId());
					addressBookDoc.addContact(followContact, true, true);
					if (followContact != null) {
						if (!cdb.hasNormalContact(followContact.getUid())) {
							cdb.saveContact(new DBContact(followContact
									.getUid(), followContact));
						} else {
							cdb.updateContact(new DBContact(followContact
									.getUid(), followContact));
						}

						RecommendDbService rdb = RecommendDbService
								.getInstance(addressBookDoc.getCurrentUid(),
										activity);
						rdb.deleteByUserId(followContact.getUserId());

						if (followContact.isSureFriend()) {
							StrangerFeedDBService.getInstance(
									addressBookDoc.getCurrentUid(),
									AppApplication
											.getInstance(AppApplication
													.getInstance(activity)))
									.deleteFeedsByUid(followContact.getUid());

							FeedSyncStarter starter = new FeedSyncStarter(
									activity, addressBookDoc.getCurrentUid());
							starter.startFeedSync();
						}
					}
				}

				addressBookDoc.notifyDataChanged();
				followingUids.put("" + feed.getFeedId(), true);

				followText.setText(R.string.follow);

				break;

			case 0:
				followText.setText("+ "
						+ activity.getString(R.string.add_offical_account));
				break;
			}
		}
	}

	/**
	 * Receives the CheckIdsTask result. On what 1, it removes the account from the address book
	 * and contact database, shows the add label, and drops the feed id from followingUids. On what
	 * 0, it restores the followed label. Any other code is ignored.
	 */
	private class UnfollowHandler extends Handler {
		private Feed feed;
		private TextView followText;

		public UnfollowHandler(Feed feed, TextView followText) {
			this.feed = feed;
			this.followText = followText;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				followText.setText(R.string.follow);
				break;
			case 1:
				addressBookDoc.removeContactByUid(feed.getSourceType(), false);
				ContactDbService cdb = ContactDbService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance(activity));
				cdb.deleteContact(feed.getSourceType());

				followText.setText("+ "
						+ activity.getString(R.string.add_offical_account));
				if (followingUids.containsKey("" + feed.getFeedId())) {
					followingUids.remove("" + feed.getFeedId());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws comment names in the blue colour on a white background without underline. Its own
	 * click does nothing; subclasses supply the behaviour.
	 */
	class CommentBlueSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(activity.getResources().getColor(R.color.comment_blue));
			tp.bgColor = activity.getResources().getColor(kankan.wheel.R.color.white);
			tp.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}

	/**
	 * ClickableSpan.onClick and View.OnClickListener.onClick have the same signature, so this
	 * single override serves both and forwards span taps to the wrapped listener.
	 */
	class CommentBlueLinkSpan extends CommentBlueSpan implements
			View.OnClickListener {

		/** The listener. */
		private final OnClickListener listener;

		public CommentBlueLinkSpan(OnClickListener l) {
			super();

			listener = l;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}
	}

	/**
	 * Tag colour on white without underline. TagLinkSpan forwards taps to its listener the same
	 * way CommentBlueLinkSpan does.
	 */
	class TagSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(activity.getResources().getColor(R.color.tag_color));
			tp.bgColor = activity.getResources().getColor(kankan.wheel.R.color.white);
			tp.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}

	class TagLinkSpan extends TagSpan implements OnClickListener {

		/** The listener. */
		private final OnClickListener listener;

		public TagLinkSpan(OnClickListener l) {
			super();

			listener = l;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}
	}

	// "附近"
	class NearbySpan extends ClickableSpan {

		/**
		 * Comment body text colour on white without underline. NearbyLinkSpan forwards taps to its
		 * listener.
		 */
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(activity.getResources()
					.getColor(R.color.nearby_text_color));
			tp.bgColor = activity.getResources().getColor(kankan.wheel.R.color.white);
			tp.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}

	// "附近"
	class NearbyLinkSpan extends NearbySpan implements OnClickListener {

		/** The listener. */
		private final OnClickListener listener;

		public NearbyLinkSpan(OnClickListener l) {
			super();

			listener = l;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}
	}

	/**
	 * Plain feed-text colour on white. It makes linked body text look like ordinary text while
	 * still being tappable through FeedTextLinkSpan.
	 */
	class FeedTextSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(activity.getResources()
					.getColor(R.color.feed_text_color));
			tp.bgColor = activity.getResources().getColor(kankan.wheel.R.color.white);
			// 把下划线取消掉
			tp.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}

	class FeedTextLinkSpan extends FeedTextSpan implements OnClickListener {

		/** The listener. */
		private final OnClickListener listener;

		public FeedTextLinkSpan(OnClickListener l) {
			super();

			listener = l;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}
	}

	/**
	 * Created in the constructor. nearbyColorSpan covers a whole comment line, and
	 * commentColorSpan covers only the colon.
	 */
	ForegroundColorSpan nearbyColorSpan;
	ForegroundColorSpan commentColorSpan;

	private class NoSdcardClickListener extends PicturePreviewClickListener {
		public NoSdcardClickListener(List<String> picUrls,
				int currentCellIndex, Activity activity, Class<?> cls, long id) {
			super(picUrls, currentCellIndex, activity, cls, id);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			onNoSdcard();
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				int bottomH = (int) activity.getResources().getDimension(
						R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity,
						activity.getString(R.string.no_sdcard), Gravity.BOTTOM,
						0, bottomH);
			}
		}
	}

	public void onNoSdcard() {

	}

	public void onFeedUpdated(Feed feed) {

	}

	/**
	 * Applies the feed_forward_padding dimension, truncated to whole pixels, to the left and
	 * right, and sets top and bottom padding to 0.
	 */
	public void setForwardPadding(View viewGroup) {
		float padding = viewGroup.getResources().getDimension(
				R.dimen.feed_forward_padding);
		int px = (int) padding;
		viewGroup.setPadding(px, 0, px, 0);
	}

	/**
	 * Square-loading display options, logged under the current uid; used for the single picture in
	 * picture, ad and official rows.
	 */
	private void loadFeedPicture(ImageView noSdcardEventImageView, String url) {
		imageLoader.displayImage(url, noSdcardEventImageView,
				ImageDisplayUtils.squareLoadingOptions, new ImageLoadLogger(
						addressBookDoc.getCurrentUid()));
		LogHelper.logDebug("getBitmapFromFeed", "url is " + url);
	}
}
