/*
 * Shows one business's detail page, with header photo, ratings, opening hours, services, coupons,
 * group-buy tickets, flash-sale discounts, recent comments and similar businesses, and lets the
 * user rate, bookmark, share, call, open the map and buy. onCreate binds the views and, when
 * online, asks loadBusinessDetail for fresh data; if a Business came in the intent, the page is
 * filled from it first. The OkHttp callbacks run off the main thread and pass their results to
 * uiHandler as Message codes, and the handler calls fillBusinessData to rebuild the page from the
 * server copy. onResume reloads the comment list through loadComments and the same handler,
 * guarded by the loadingFeeds and resumeRefresh flags. fillBusinessData rebuilds the shared lists
 * of tickets and flash-sale items on each call, and feedReceiver keeps the review count and
 * notifications in step with comment broadcasts between onCreate and onDestroy.
 */
package com.mirilia.views.activity.shop;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PromotionFilter;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.feed.ADActivity;
import com.mirilia.views.activity.pay.SubmitOrderActivity;
import com.mirilia.views.adapters.list.FeedListAdapter;
import com.mirilia.views.adapters.list.YelpRecommendAdapter;
import com.mirilia.views.common.dialog.AppNotInstallDialog;
import com.mirilia.views.common.dialog.ShareDialogHelper;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.list.ExpandListView;
import com.mirilia.views.common.list.HorizontalListView;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.views.custom_views.MyOnTouchScrollView;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.shop.BookmarkService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Detail screen for one business. It is the EasyPermissions callback target for the camera
 * permission asked before the comment composer opens, and its own onClick serves only the two buy
 * buttons; every other clickable view goes through the clickListener field.
 */
public class YelpDetailActivity extends MangerActivity implements OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * The final key names and the shared clickListener are assigned here, before onCreate runs,
     * because bindViews attaches clickListener to many views. Assigning it any later would attach
     * null. The lists created here replace the ones made by the field initializers, which run
     * before this body.
     */
    public YelpDetailActivity() {

        activity = this;
        businessIdKey = "BusinessId";
        pfTypeKey = "PfType";
        feeds = new ArrayList<>();
        shanHuiList = new ArrayList<>();
        moneyTickets = new ArrayList<>();
        groupTickets = new ArrayList<>();
        resumeRefresh = true;
        photoUrls = new ArrayList<>();
        collected = false;
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on view id. The same listener is wired to the back, share, bookmark
                // and report buttons, the five rating stars, and the map, hours, call, website,
                // rating-summary, comment-list and flash-sale title rows.
                switch (v.getId()) {
                    // The five submit stars map in order to ratings 1 to 5, e.g. the third star
                    // sends 3. A tap is ignored while starSubmitting is true.
                    case com.mirilia.activity.R.id.img_submit_star0:
                        if (!starSubmitting) {
                            submitStarRating(1);
                        }
                        break;
                    case com.mirilia.activity.R.id.img_submit_star1:
                        if (!starSubmitting) {
                            submitStarRating(2);
                        }
                        break;
                    case com.mirilia.activity.R.id.img_submit_star2:
                        if (!starSubmitting) {
                            submitStarRating(3);
                        }
                        break;
                    case com.mirilia.activity.R.id.img_submit_star3:
                        if (!starSubmitting) {
                            submitStarRating(4);
                        }
                        break;
                    case com.mirilia.activity.R.id.img_submit_star4:
                        if (!starSubmitting) {
                            submitStarRating(5);
                        }
                        break;
                    // Closes the screen with the slide-right exit animation, the same pair that
                    // onBackPressed sets.
                    case com.mirilia.activity.R.id.back:
                        finish();
                        overridePendingTransition(com.mirilia.activity.R.anim.push_not_move, com.mirilia.activity.R.anim.push_right_out);
                        break;
                    case com.mirilia.activity.R.id.yelp_share:
                        showShareDialog();
                        break;
                    case com.mirilia.activity.R.id.yelp_error_report:
                        openErrorReport();
                        break;
                    // The bookmark state and icon flip at once, before the server answers, and the
                    // callback in collectBusiness puts the old value back if the request fails.
                    // Example: with collected false, a tap shows the liked icon and sends an add
                    // request tagged collectCode.
                    case com.mirilia.activity.R.id.yelp_collection:
                        if (collected) {
                            collected = false;
                            collectBusiness(businessId, uncollectCode);
                        } else {
                            collected = true;
                            collectBusiness(businessId, collectCode);
                        }

                        updateCollectIcon();
                        break;
                    // Clearing resumeRefresh makes the next onResume skip one comment reload after
                    // returning from the map screen; that onResume sets the flag back to true.
                    case com.mirilia.activity.R.id.ll_map:
                        resumeRefresh = false;
                        // The map needs a business and both coordinates, so without them the tap
                        // does nothing beyond the flag change above.
                        if (business == null || StringUtils.isEmpty(business.getLat()) || StringUtils.isEmpty(business.getLng())) {
                            return;
                        }

                        Intent intentg = new Intent(activity, TagsLocationActivity.class);
                        // The coordinates are stored as strings and parsed here, e.g. "40.7"
                        // becomes 40.7; the address extra is added only when the business has one.
                        intentg.putExtra("latitude", Double.valueOf(business.getLat()));
                        intentg.putExtra("longitude", Double.valueOf(business.getLng()));
                        intentg.putExtra("name", business.getName());
                        if (!StringUtils.isEmpty(business.getLocation())) {
                            intentg.putExtra("address", business.getLocation());
                        }
                        startActivity(intentg);
                        overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);

                        break;
                    // Expands or collapses the extra shop-info block by comparing the label with
                    // the literal text "More". While the block is expanded, the website row
                    // appears only when the business has a web address.
                    case com.mirilia.activity.R.id.ll_more_info:
                        if ("More".equals(moreInfoText.getText().toString())) {
                            moreInfoText.setText(getString(com.mirilia.activity.R.string.hide));
                            moreInfoArrow.setImageDrawable(getResources().getDrawable(com.mirilia.activity.R.drawable.ic_drop_up));
                            if (business != null && !StringUtils.isEmpty(business.getNet())) {
                                visitWebLayout.setVisibility(View.VISIBLE);
                            } else {
                                visitWebLayout.setVisibility(View.GONE);
                            }
                            shopInfoLayout.setVisibility(View.VISIBLE);
                            shopLineView.setVisibility(View.VISIBLE);

                        } else {
                            moreInfoText.setText(getString(com.mirilia.activity.R.string.bookinfo_more));
                            moreInfoArrow.setImageDrawable(getResources().getDrawable(com.mirilia.activity.R.drawable.ic_down));
                            visitWebLayout.setVisibility(View.GONE);
                            shopInfoLayout.setVisibility(View.GONE);
                            shopLineView.setVisibility(View.GONE);

                        }
                        break;

                    // Opens the hours screen with the raw opening-hours JSON and the name; the
                    // formatting of the hours is left to that screen.
                    case com.mirilia.activity.R.id.ll_time:
                        resumeRefresh = false;
                        Intent moreLayout = new Intent(activity, HoursActivity.class);
                        moreLayout.putExtra("hours", business.getOpentime());
                        moreLayout.putExtra("name", business.getName());
                        startActivity(moreLayout);
                        overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                        break;

                    // ACTION_DIAL only fills in the dialer and places no call, so no call
                    // permission is needed here; the number becomes a Uri through string
                    // concatenation.
                    case com.mirilia.activity.R.id.call:
                        resumeRefresh = false;
                        Uri telUri = Uri.parse("" + business.getTel());
                        Intent callintent = new Intent(Intent.ACTION_DIAL, telUri);
                        startActivity(callintent);
                        overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);

                        break;
                    case com.mirilia.activity.R.id.ll_visit_web:
                        resumeRefresh = false;
                        Intent splashIntent = new Intent(YelpDetailActivity.this, ADActivity.class);
                        if (business.getNet().contains("http")) {
                            splashIntent.putExtra("ad_url", business.getNet());
                        } else {
                            splashIntent.putExtra("ad_url", "http://" + business.getNet());
                        }
                        splashIntent.putExtra("ad_name", business.getName());
                        startActivity(splashIntent);
                        overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                        break;

                    // Opens the flash-sale purchase screen with the whole serialized business, the
                    // same target as the buy buttons and each usable quick item.
                    case com.mirilia.activity.R.id.quick_title: {

                        Intent key = new Intent(YelpDetailActivity.this, CheepParchasActivity.class);
                        key.putExtra("", (Serializable) business);
                        startActivity(key);
                        overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                    }
                    break;
                    // Jumps to the comments only when they are visible, which is the case after a
                    // comment load returned at least one item.
                    case com.mirilia.activity.R.id.ll_yelp_star:
                        if (reviewContainer.getVisibility() == View.VISIBLE) {

                            // Posted to the scroll view so that the review container's Y position
                            // is read after any pending layout has run.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stops 60dp above the reviews so the title bar does not cover
                                    // them; a negative result, when the reviews sit near the top,
                                    // is clamped to 0.
                                    int top = (int) (reviewContainer.getY() - ScreenUtils.dpToPxOffset(activity, 60));
                                    if (top < 0) {
                                        top = 0;
                                    }
                                    scrollView.smoothScrollTo(0, top);
                                    // The division is on ints, so alpha is 0 until top reaches
                                    // three quarters of the screen width, and a multiple of 255
                                    // after that; the clamps then leave 0 or 255. Example: a width
                                    // of 1080 gives a divisor of 810, so top 400 yields 0 and top
                                    // 900 yields 255.
                                    int alpha = (top / (ScreenUtils.getScreenWidth(activity) * 3 / 4)) * 255;
                                    if (alpha <= 20) {
                                        alpha = 0;
                                    }
                                    if (alpha >= 200) {
                                        alpha = 255;
                                    }
                                    titleTextView.setTextColor(Color.argb(alpha, 0, 0, 0));
                                    titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));


                                }
                            });

                        }
                        break;
                    // The comment-list link gets this listener only when there are more than two
                    // reviews, set in fillBusinessData and in the comment handler.
                    case com.mirilia.activity.R.id.ll_to_more:
                        if (business != null) {
                            Intent intentX = new Intent(activity, YelpCommentAcitivity.class);
                            intentX.putExtra("businessName", business.getName());
                            //need to pass business id
                            intentX.putExtra("businessId", businessId);
                            startActivity(intentX);
                            overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Order matters here. The view fields are bound before anything reads them, and the uid, the
     * contact DB and the address book are ready before onResume calls loadComments, because
     * prepareFeeds uses them to attach contacts to comments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mirilia.activity.R.layout.yelp_detail);
        // Publishes the newest instance through the static instance field.
        instance = this;
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        // Without the address book there is no current user, so the screen closes. Returning here
        // means the broadcast receiver is never registered.
        if (addressBookDoc == null) {
            finish();
            return;
        }
        myUid = addressBookDoc.getCurrentUid();
        bindViews();
        //滚动的时候title的距离
        headerHeight = ScreenUtils.dpToPx(getApplication(), 384);
        contactDbService = ContactDbService.getInstance(myUid, this);
        // A Business may arrive serialized in the intent. When it does, its id stands in for a
        // missing id extra, so the screen can start from either a full object or an id alone.
        business = (Business) getIntent().getSerializableExtra("");
        businessId = getIntent().getStringExtra(businessIdKey);
        if (StringUtils.isEmpty(businessId) && business != null) {
            businessId = business.getBusinessId();
        }
        pfType = getIntent().getStringExtra(pfTypeKey);

        loadingIndicator = new LoadingIndicator(this);
        // Online with a business in hand, the page is filled at once and then refreshed by
        // loadBusinessDetail, whose reply fills it again through uiHandler. With only an id, the
        // page stays under the loading indicator until that reply arrives.
        if (NetworkUtils.isNetworkConnected(activity)) {

            if (business == null) {
                loadingIndicator.show();
                progressText.setVisibility(View.GONE);
                loadBusinessDetail(businessId);
            } else {
                loadingIndicator.show();
                fillBusinessData();
                loadBusinessDetail(businessId);
            }
        } else {

            // Offline, nothing is fetched: the title bar is made solid white and shows the name
            // when one is known, and the error view with the animated network-error image takes
            // the place of the content.
            if (business != null) {
                titleTextView.setText(business.getName());
            }
            titleLayout.setVisibility(View.VISIBLE);
            int color = getResources().getColor(kankan.wheel.R.color.white);
            titleLayout.setBackgroundColor(color);

            errorLayout.setVisibility(View.VISIBLE);
        }

        // Sharing needs the business name and link, so the share button stays hidden until
        // fillBusinessData has a business and shows it.
        if (business == null) {
            shareButton.setVisibility(View.GONE);
        }


        // The three actions carry comment events: a deletion lowers the review count, a comment in
        // flight shows a sending notification, and a finished comment reloads the list and swaps
        // the notifications.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.filter.delete.feed");
        intentFilter.addAction("com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL");
        intentFilter.addAction("com.mirilia.ACTION.ADD_NEW_FEED");
        registerReceiver(feedReceiver, intentFilter);
        // Clears a finished-comment notification left from an earlier visit.
        cancelNotification(NOTIFY_ID_SENT);
    }


    /**
     * Shows the badge row for mi levels 1 to 3 by revealing the matching child view. A level of 0
     * or less hides the row, and a level above 3 shows the row without revealing any badge here.
     */
    private void showMiqiLevel() {

        if (business != null) {
            int miLevel = business.getMi();
            miqiLayout.setVisibility(View.GONE);
            if (miLevel > 0) {
                miqiLayout.setVisibility(View.VISIBLE);
                switch (miLevel) {
                    case 1:
                        View ibt = miqiLayout.findViewById(com.mirilia.activity.R.id.yelp_detail_miqi_1);
                        ibt.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        View ibt2 = miqiLayout.findViewById(com.mirilia.activity.R.id.yelp_detail_miqi_2);
                        ibt2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        View ibt3 = miqiLayout.findViewById(com.mirilia.activity.R.id.yelp_detail_miqi_3);
                        ibt3.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reloads comments on each return unless a request is already out or the screen just left had
     * cleared resumeRefresh. In the second case the flag is set back, so exactly one reload is
     * skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*获取最新评论信息*/

        if (!loadingFeeds && resumeRefresh) {
            loadingFeeds = true;
            loadComments(businessId);
        } else {
            resumeRefresh = true;
        }
        // Start of the visit; onPause reports the time from here to the pause as the dwell time.
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Must run before any method that touches the view fields. It wires clickListener to the fixed
     * buttons here, while the data-dependent rows get their listeners later in fillBusinessData.
     */
    private void bindViews() {
        errorImage = (ImageView) findViewById(com.mirilia.activity.R.id.error_image);
        // Glide plays the animated network-error image and caches its source data on disk.
        Glide.with(this).load(Integer.valueOf(com.mirilia.activity.R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        backButton = (Button) findViewById(com.mirilia.activity.R.id.back);
        backButton.setOnClickListener(clickListener);

        shareButton = (ImageView) findViewById(com.mirilia.activity.R.id.yelp_share);
        shareButton.setOnClickListener(clickListener);

        collectButton = (ImageView) findViewById(com.mirilia.activity.R.id.yelp_collection);
        collectButton.setOnClickListener(clickListener);

        errorReportButton = (ImageView) findViewById(com.mirilia.activity.R.id.yelp_error_report);
        errorReportButton.setOnClickListener(clickListener);

        titleTextView = (TextView) findViewById(com.mirilia.activity.R.id.titleTextView);
        titleLayout = (RelativeLayout) findViewById(com.mirilia.activity.R.id.titlelayout);
        photoLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.yelp_detail_photo_lyt);
        // The photo count opens the gallery with photoUrls as it stands at tap time, so a later
        // fill is reflected without attaching a new listener.
        photoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                YelpPhotoActivity.start(YelpDetailActivity.this, photoUrls);
            }
        });
        photoNumText = (TextView) findViewById(com.mirilia.activity.R.id.yelp_detail_photo_num_tv);
        miqiLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.yelp_detail_miqi_lyt);
        errorLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.error);
        progressText = (TextView) findViewById(com.mirilia.activity.R.id.tv_progress);

        scrollView = (MyOnTouchScrollView) findViewById(com.mirilia.activity.R.id.scrollview);
        yelpPicture = (ImageView) findViewById(com.mirilia.activity.R.id.img_yelp_picture);
        // Gives the header picture a 16:10 box sized from the screen width, e.g. a width of 1080
        // px makes it 675 px tall.
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) yelpPicture.getLayoutParams();
        ps.width = ScreenUtils.getScreenWidth(activity);
        ps.height = ScreenUtils.getScreenWidth(activity) * 10 / 16;
        yelpPicture.setLayoutParams(ps);

        yelpNameText = (TextView) findViewById(com.mirilia.activity.R.id.tv_yelp_name);
        priceText = (TextView) findViewById(com.mirilia.activity.R.id.tv_price_exponent);
        rankText = (TextView) findViewById(com.mirilia.activity.R.id.tv_rank);
        tagText = (TextView) findViewById(com.mirilia.activity.R.id.tv_cai);
        tagLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_cai);

        reviewLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_yelp_star);
        reviewNumText = (TextView) findViewById(com.mirilia.activity.R.id.tv_review_num);
        starImage0 = (ImageView) findViewById(com.mirilia.activity.R.id.img_star0);
        starImage1 = (ImageView) findViewById(com.mirilia.activity.R.id.img_star1);
        starImage2 = (ImageView) findViewById(com.mirilia.activity.R.id.img_star2);
        starImage3 = (ImageView) findViewById(com.mirilia.activity.R.id.img_star3);
        starImage4 = (ImageView) findViewById(com.mirilia.activity.R.id.img_star4);
        mapInfoText = (TextView) findViewById(com.mirilia.activity.R.id.tv_map_info);
        mapLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_map);
        timeLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_time);
        timeText = (TextView) findViewById(com.mirilia.activity.R.id.tv_time);
        callLayout = (RelativeLayout) findViewById(com.mirilia.activity.R.id.ll_call);
        callImage = (ImageView) findViewById(com.mirilia.activity.R.id.call);
        visitWebLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_visit_web);
        shopInfoBodyLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_shop_info_body);
        shopLineView = findViewById(com.mirilia.activity.R.id.v_shop_line);
        shopInfoLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_shop_info);
        infoTagView = (FlowGroupView) findViewById(com.mirilia.activity.R.id.fgv_info_tag);
        infoTagView.setSpacing(10);

        submitStarLayout = (RelativeLayout) findViewById(com.mirilia.activity.R.id.rl_submit_start_comment);
        submitStar0 = (ImageView) findViewById(com.mirilia.activity.R.id.img_submit_star0);
        submitStar1 = (ImageView) findViewById(com.mirilia.activity.R.id.img_submit_star1);
        submitStar2 = (ImageView) findViewById(com.mirilia.activity.R.id.img_submit_star2);
        submitStar3 = (ImageView) findViewById(com.mirilia.activity.R.id.img_submit_star3);
        submitStar4 = (ImageView) findViewById(com.mirilia.activity.R.id.img_submit_star4);
        submitStarInfoText = (TextView) findViewById(com.mirilia.activity.R.id.tv_submit_start_info);

        reviewContainer = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_review);
        commentListView = (ExpandListView) findViewById(com.mirilia.activity.R.id.lv_yelp_comments);

        moreCommentsLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_to_more);
        mayLikeLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.ll_may_like);
        mayLikeListView = (HorizontalListView) findViewById(com.mirilia.activity.R.id.hlv_you_may_like);

        // The adapter holds the feeds list itself. Later updates change that list in place and
        // call notifyDataSetChanged rather than creating a new adapter, so feeds must not be
        // reassigned.
        commentAdapter = new FeedListAdapter(activity, feeds, commentListView, ScreenUtils.getScreenWidth(YelpDetailActivity.this));
        commentAdapter.setShowLocation(false);
        commentAdapter.setCompactText(true);
        commentListView.setAdapter(commentAdapter);

        allCouponsLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.allquan_layout);
        couponLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quan_layout);
        groupBuyLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.tuan_layout);
        moreCouponLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.more_quan);
        moreCouponText = (TextView) findViewById(com.mirilia.activity.R.id.more_quan_tv);
        couponListLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quan_list);
        moreGroupBuyText = (TextView) findViewById(com.mirilia.activity.R.id.more_tuan_tv);
        moreGroupBuyLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.more_tuan);
        groupBuyListLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.tuan_list);

        quickLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quick_layout);
        quickRuleText = (TextView) findViewById(com.mirilia.activity.R.id.quick_service_rule);
        quickTitleText = (TextView) findViewById(com.mirilia.activity.R.id.quick_service_title);
        quickSubtitleText = (TextView) findViewById(com.mirilia.activity.R.id.quick_movent_subtitle);
        moreQuickLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.more_quick);
        moreQuickText = (TextView) findViewById(com.mirilia.activity.R.id.more_quick_tv);
        quickListLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quick_list);
        quickBuyLayout = (RelativeLayout) findViewById(com.mirilia.activity.R.id.quickbuy_layout);
        quickBuyLayout.setOnClickListener(clickListener);

        quickBuyFloatLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quickbuy_layout_float);
        quickBuyFloatLayout.setOnClickListener(clickListener);
        quickTitleLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.quick_title);
        quickTitleLayout.setOnClickListener(clickListener);
        offText = (TextView) findViewById(com.mirilia.activity.R.id.off_tv);
        timeLimitText = (TextView) findViewById(com.mirilia.activity.R.id.time_tv);
        showImage = (ImageView) findViewById(com.mirilia.activity.R.id.show_img);
        buyButton = (Button) findViewById(com.mirilia.activity.R.id.buy_btn);
        // The inline buy button stays hidden until fillBusinessData finds at least one flash-sale
        // item.
        buyButton.setVisibility(View.GONE);

        offFloatText = (TextView) findViewById(com.mirilia.activity.R.id.off_tv_float);
        timeLimitFloatText = (TextView) findViewById(com.mirilia.activity.R.id.time_tv_float);
        showImageFloat = (ImageView) findViewById(com.mirilia.activity.R.id.show_img_float);
        buyFloatButton = (Button) findViewById(com.mirilia.activity.R.id.buy_btn_float);

        buyNumText = (TextView) findViewById(com.mirilia.activity.R.id.num_buy);

        yelpInfoLayout = (LinearLayout) findViewById(com.mirilia.activity.R.id.rl_yelp_info_lyt);
        introText = (TextView) findViewById(com.mirilia.activity.R.id.yelp_intro_tv);

    }

    /**
     * toggle "more arrow" visibility
     *
     * @param txt       the text whose width is measured
     * @param moreArrow the arrow shown when the text does not fit
     */
    private void toggleMoreVisibility(TextView txt, View moreArrow) {
        // Runs once after the next layout pass, when the view has its real width and the new text.
        // The listener is removed first, so later layouts do not flip the arrow again.
        txt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                txt.getHeight();
                double width = txt.getWidth();
                // The whole text is measured as one line, so the arrow shows whenever the text is
                // at least as wide as the view; e.g. 900 px of text in a 600 px view shows it, and
                // 400 px hides it.
                float textLength = txt.getPaint().measureText(txt.getText().toString());

                if (textLength >= width) { // 文字长度大于行=>展示more arrow
                    moreArrow.setVisibility(View.VISIBLE);
                } else {
                    moreArrow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * show the data
     */
    private void fillBusinessData() {

        // Called from onCreate with the business from the intent and again from uiHandler with the
        // server copy. Each section therefore resets or rebuilds its own views instead of assuming
        // a blank layout.
        if (business == null) {
            return;
        }

        // Runs before any field of business is read, so the page shows whatever PromotionFilter
        // sets on the business for the current user.
        PromotionFilter.applyMovent("" + CSConstants.contact.getUid(), business);

        shareButton.setVisibility(View.VISIBLE);
        titleTextView.setText(business.getName());
        yelpNameText.setText(business.getName());

        if (TextUtils.isEmpty(business.getInfo())) {
            yelpInfoLayout.setVisibility(View.GONE);
        } else {
            yelpInfoLayout.setVisibility(View.VISIBLE);

            // Each fill attaches a new listener whose moreFlag starts false, so the next tap after
            // a refresh expands the intro to all its lines.
            final ImageView moreArrow = (ImageView) findViewById(com.mirilia.activity.R.id.yelp_intro_tv_more_arrow);
            moreArrow.setOnClickListener(new OnClickListener() {
                boolean moreFlag = false; //"more" is expanded ?

                @Override
                public void onClick(View v) {

                    if (moreFlag) { //has expand
                        // close more
                        introText.setMaxLines(2);
                        moreArrow.setImageResource(com.mirilia.activity.R.drawable.ic_drop_down);

                    } else {
                        //expand all text
                        introText.setMaxLines(Integer.MAX_VALUE);
                        moreArrow.setImageResource(com.mirilia.activity.R.drawable.ic_drop_up);
                    }
                    moreFlag = !moreFlag; //reverse flag
                }
            });
            // The layout listener is registered before the text is set, so it measures the new
            // text after the layout that setText causes.
            toggleMoreVisibility(introText, moreArrow);
            introText.setText(business.getInfo());
        }

        showMiqiLevel();
        LogHelper.logInfo("imageLoader", "- " + ImageDisplayUtils.getOriginalUrl(business.getMainPic()));
        ImageLoader.getInstance().displayImage(ImageDisplayUtils.getOriginalUrl(business.getMainPic()), yelpPicture, rectangleOptions);

        // The photo list is rebuilt from scratch on each fill: the comma-separated picture names
        // go in first and then the main picture, through AppUtils' add helpers. The count label
        // shows the resulting size.
        photoUrls.clear();
        if (!TextUtils.isEmpty(business.getPicNames())) {
            String[] array = business.getPicNames().split(",");
            AppUtils.addAllUnique(photoUrls, array, false);

            AppUtils.addUnique(photoUrls, business.getMainPic(), false);
            photoNumText.setText("" + photoUrls.size());
        }
        // With one picture or none there is nothing to browse, so both the photo strip and the tap
        // on the header picture are turned off.
        if (photoUrls.size() <= 1) {
            photoLayout.setVisibility(View.GONE);
            yelpPicture.setOnClickListener(null);
        } else {

            photoLayout.setVisibility(View.VISIBLE);

            yelpPicture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    YelpPhotoActivity.start(YelpDetailActivity.this, photoUrls);
                }
            });
        }

        // Keeps the name to about two lines. The first time a draw finds more than two, the size
        // drops to 19sp and the text is set again to force a new layout. The listener stays
        // registered, but firstDraw stops any further change.
        yelpNameText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean firstDraw = true;

            @Override
            public boolean onPreDraw() {
                if (yelpNameText.getLineCount() > 2 && firstDraw) {
                    firstDraw = false;
                    yelpNameText.setTextSize(19);
                    yelpNameText.setText(business.getName());
                }

                return true;
            }
        });

        // A platform type sent by the server overrides the one from the intent. It is passed on to
        // similar businesses and to the comment composer.
        if (!StringUtils.isEmpty(business.getPfType())) {
            pfType = business.getPfType();
        }

        // Shows the user's earlier rating on the five submit stars; non-numeric text leaves them
        // as they are.
        try {
            int userRate = Integer.parseInt(business.getUserRate());
            showUserRating(userRate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        String priceExp = business.getPrice();
        if (!StringUtils.isEmpty(priceExp)) {
            priceText.setText(priceExp);
        } else {
            priceText.setVisibility(View.GONE);
        }
        tagLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(business.getTag())) {

            tagLayout.setVisibility(View.VISIBLE);
            // Comma-separated tags become pipe-separated text, e.g. "Cafe,Bakery" shows as "Cafe
            // |Bakery".
            if (business.getTag().contains(",")) {
                tagText.setText(business.getTag().replace(",", " |"));
            } else {
                tagText.setText(business.getTag());
            }

        }

        // The ranking line needs a non-zero rank and a base number. The string resource takes the
        // rank first and the base second, e.g. 3 and 120.
        if (!StringUtils.isEmpty(business.getRank()) && !"0".equals(business.getRank()) && !StringUtils.isEmpty(business.getRankingBaseNum())) {
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.format(activity.getString(com.mirilia.activity.R.string.ranking), business.getRank(), business.getRankingBaseNum()));
        } else {
            rankText.setVisibility(View.GONE);
        }

        // The scroll listener is set again on each fill. It drives the fade of the title bar, the
        // choice of icon set and the floating buy bar from the scroll position.
        scrollView.setListener(new MyOnTouchScrollView.ScrollPositionListener() {
            @Override
            public void onScrollPosition(int currentY) {
                titleLayout.setVisibility(View.VISIBLE);
                // title bar fades in over the header height
                int alpha = (int) ((currentY / headerHeight) * 255);
                // headerHeight is a float, so the division above is a real one. With a header of
                // 1152 px (384dp at density 3), currentY 576 gives alpha 127, and currentY 50
                // gives 11, which this check turns into 0.
                if (alpha <= 20) {
                    alpha = 0;
                }
                if (alpha >= 200) {
                    alpha = 255;
                }

                // At alpha 64 or less the bar is still mostly see-through, so the icons with grey
                // backdrops are used; above it the plain dark ones are used. Example: currentY 300
                // under the 1152 px header gives alpha 66 and switches to the dark set.
                if (alpha <= 64) {
                    titleDark = false;
                    // titleDark is set before this call because updateCollectIcon picks the
                    // bookmark icon from it.
                    updateCollectIcon();

                    shareButton.setImageResource(com.mirilia.activity.R.drawable.share_graybg_ic);
                    errorReportButton.setImageResource(com.mirilia.activity.R.drawable.report_graybg_ic);
                    backButton.setBackgroundResource(com.mirilia.activity.R.drawable.ic_back_graybg);

                    titleTextView.setTextColor(getResources().getColor(com.mirilia.activity.R.color.translucent));

                } else {
                    titleDark = true;
                    updateCollectIcon();
                    shareButton.setImageResource(com.mirilia.activity.R.drawable.share_shop_btn_black);
                    errorReportButton.setImageResource(com.mirilia.activity.R.drawable.ic_business_report_grey);
                    titleTextView.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
                    backButton.setBackgroundResource(com.mirilia.activity.R.drawable.ic_common_tool_bar_back);
                }
                titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                // The floating buy bar appears once the header, the name and titleOffset (which
                // starts at 0) are scrolled past, e.g. 1152 + 90 = 1242 px with a 90 px name, and
                // only when there are flash-sale items. The visibility checks keep it from being
                // set again on every scroll event.
                int nameHeight = yelpNameText.getHeight();
                if (currentY >= headerHeight + nameHeight + titleOffset) {
                    if (quickBuyFloatLayout.getVisibility() == View.GONE && !ValidationUtils.isEmpty(shanHuiList)) {
                        quickBuyFloatLayout.setVisibility(View.VISIBLE);
                    }

                } else if (currentY < headerHeight + nameHeight + titleOffset) {
                    if (quickBuyFloatLayout.getVisibility() == View.VISIBLE) {
                        quickBuyFloatLayout.setVisibility(View.GONE);
                    }
                }

            }
        });



        // The map row gets its click listener only when there is an address; the map case itself
        // still checks the coordinates.
        if (!StringUtils.isEmpty(business.getLocation())) {
            mapInfoText.setText(business.getLocation());
            mapLayout.setOnClickListener(clickListener);

        }

        // The hours row stays hidden unless an entry for today is found with hours.
        timeLayout.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(business.getOpentime())) {

            timeLayout.setOnClickListener(clickListener);

            try {
                // Scans the opening-hours array for the entry whose day name is the start of
                // today's name, ignoring case, e.g. the day "mon" matches today's "Monday". Its
                // hours are shown, and the scan stops at the first match even when that entry has
                // no hours.
                JSONArray array = new JSONArray(business.getOpentime());
                if (array != null && array.length() > 0) {
                    String todayName = DateUtils.getDayOfWeekName();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String day = blankKey;
                        String openhours = blankKey;
                        if (ProtocolParser.hasValue(object, blankKey)) {
                            day = object.getString(blankKey);
                        }
                        if (ProtocolParser.hasValue(object, "hours")) {
                            openhours = object.getString("hours");
                        }

                        if (!StringUtils.isEmpty(day) && !TextUtils.isEmpty(todayName.toLowerCase()) && todayName.toLowerCase().startsWith(day.toLowerCase())) {
                            if (!TextUtils.isEmpty(openhours)) {
                                timeLayout.setVisibility(View.VISIBLE);
                                timeText.setText(openhours);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // Text that is not a JSON array is copied unchanged into the hours text view.
                e.printStackTrace();
                timeText.setText(business.getOpentime());
            }
        }

        // The call button and its container appear only when there is a phone number.
        if (!StringUtils.isEmpty(business.getTel())) {
            callLayout.setVisibility(View.VISIBLE);
            callImage.setVisibility(View.VISIBLE);
            callImage.setOnClickListener(clickListener);
        } else {
            callLayout.setVisibility(View.GONE);
            callImage.setVisibility(View.GONE);
        }
        visitWebLayout.setVisibility(StringUtils.isEmpty(business.getNet()) ? View.GONE : View.VISIBLE);
        visitWebLayout.setOnClickListener(clickListener);

        // A service entry becomes a tag only when it has both a name and a has value; a has value
        // of "1" is passed as true. The separator line is hidden when there are no opening hours
        // above it.
        List<Map<String, String>> listtmp = business.getServiceList();
        if (!ValidationUtils.isEmpty(listtmp)) {
            shopInfoBodyLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(business.getOpentime())) {
                shopLineView.setVisibility(View.GONE);
            }
            // Old tags are cleared first because this method runs again when the server copy
            // arrives.
            infoTagView.removeAllViews();
            for (int i = 0; i < listtmp.size(); i++) {
                Map<String, String> serviceItem = listtmp.get(i);

                String name = blankKey;
                if (serviceItem.containsKey("name")) {
                    name = serviceItem.get("name");
                }
                String has = blankKey;
                if (serviceItem.containsKey("has")) {
                    has = serviceItem.get("has");
                }
                if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(has)) {
                    addServiceTag(name, "1".equals(has), infoTagView);
                }
            }
        } else {
            shopInfoBodyLayout.setVisibility(View.GONE);

        }

        // The average star count lights the first N small stars for N from 1 to 5. A value of 0,
        // any other number, or non-numeric text leaves the stars as they are in the layout.
        int star = 0;
        try {
            star = Integer.parseInt(business.getStar());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (star) {
            case 0:
                break;
            case 1:
                starImage0.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                break;
            case 2:
                starImage0.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage1.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                break;
            case 3:
                starImage0.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage1.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage2.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                break;
            case 4:
                starImage0.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage1.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage2.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage3.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                break;
            case 5:
                starImage0.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage1.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage2.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage3.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                starImage4.setImageResource(com.mirilia.activity.R.drawable.yelp_star_yellow_small);
                break;
            default:
                break;
        }


        // The submit stars are wired here, together with the rest of the data-dependent views.
        submitStar0.setOnClickListener(clickListener);
        submitStar1.setOnClickListener(clickListener);
        submitStar2.setOnClickListener(clickListener);
        submitStar3.setOnClickListener(clickListener);
        submitStar4.setOnClickListener(clickListener);


        // Similar businesses fill a horizontal list; without any, the whole "you may like" section
        // is hidden.
        final ArrayList<Business> similarList = (ArrayList<Business>) business.getSimilarList();

        if (ValidationUtils.isEmpty(similarList)) {
            mayLikeLayout.setVisibility(View.GONE);
        } else {
            mayLikeLayout.setVisibility(View.VISIBLE);

            // The row height comes from half the screen width plus 10dp, halved again, plus 100dp.
            // Example: at 1080 px wide and density 3, adjust is 540 + 30 = 570, and the height is
            // 570 * 6 / 12 + 300 = 585 px.
            int adjust = (int) (ScreenUtils.getScreenWidth(activity) / 2 + ScreenUtils.dpToPxOffset(activity, 10));
            int maxHeight = (int) (adjust * 6 / 12 + ScreenUtils.dpToPxOffset(activity, 100));

            mayLikeListView.getLayoutParams().height = maxHeight;

            mayLikeListView.bindAdapter(new YelpRecommendAdapter(this, similarList));

            // Opening a similar business starts a new instance of this screen with that business,
            // its id and the current platform type. resumeRefresh is cleared so that returning
            // here skips one comment reload.
            mayLikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    resumeRefresh = false;
                    Intent intentYelpdetail = new Intent(activity, YelpDetailActivity.class);
                    intentYelpdetail.putExtra("", (Serializable) similarList.get(arg2));
                    intentYelpdetail.putExtra(businessIdKey, (similarList.get(arg2)).getBusinessId());
                    intentYelpdetail.putExtra(pfTypeKey, pfType);
                    startActivity(intentYelpdetail);
                    overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                }

            });
        }

        // Exactly 1 review uses the singular string and any other count the plural. The rating
        // summary becomes tappable only with at least one review, the full-list link appears only
        // with more than 2, and a non-numeric count leaves both as they are.
        try {
            int feedNum = Integer.parseInt(business.getFeedNum());
            if (feedNum > 0) {
                if (feedNum == 1) {
                    reviewNumText.setText(feedNum + getResources().getString(com.mirilia.activity.R.string.review));
                } else {
                    reviewNumText.setText(feedNum + getResources().getString(com.mirilia.activity.R.string.reviews));
                }
                reviewNumText.setVisibility(View.VISIBLE);
                reviewLayout.setOnClickListener(clickListener);
            } else {
                reviewNumText.setVisibility(View.GONE);
            }

            if (feedNum > 2) {
                moreCommentsLayout.setVisibility(View.VISIBLE);
                moreCommentsLayout.setOnClickListener(clickListener);
            } else {
                moreCommentsLayout.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // The promotion block under the flash sale is hidden first and shown only when the user's
        // movement data has an entry for the first item's movent id.
        View quickMoventView = findViewById(com.mirilia.activity.R.id.quick_movent_lyt);
        quickMoventView.setVisibility(View.GONE);
        // The field is replaced by the business's own list, and the scroll listener and
        // createQuickPopup read this field, so both use the latest data.
        shanHuiList = business.getShanHuiList();
        if (!ValidationUtils.isEmpty(shanHuiList)) {
            buyButton.setVisibility(View.VISIBLE);
            quickLayout.setVisibility(View.VISIBLE);

            ShanHui shanHui = shanHuiList.get(0);
            //活动相关
            UserMoventData userMoventData = CustomerMovementManager.getInstance().getMovementData();

            UserMoventData.LevelMoventData levelMoventData = userMoventData.getMoventDataById(shanHui.getMoventId());
            if (levelMoventData != null) {
                quickMoventView.setVisibility(View.VISIBLE);
                String ruleDescription = CustomerMovementManager.getInstance().getMinusRuleDescription(this, levelMoventData, business.getCurrency_symbols());
                quickRuleText.setText(ruleDescription);
                quickTitleText.setText(levelMoventData.title);
                quickSubtitleText.setText(levelMoventData.subtitle);
                if (TextUtils.isEmpty(levelMoventData.subtitle)) {
                    quickSubtitleText.setVisibility(View.GONE);
                }
            }

            // Both buy buttons use this activity's onClick, not clickListener.
            buyButton.setOnClickListener(this);
            buyFloatButton.setOnClickListener(this);
        } else {
            quickLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);

        }

        // Called even with an empty or null list; in that case bindQuickBuy only hides the "more"
        // row.
        bindQuickBuy(shanHuiList);


        // The lists are cleared and refilled each time, so a second fill does not show the tickets
        // twice.
        moneyTickets.clear();
        groupTickets.clear();

        List<BusinessTicket> arry1 = business.getTicketList();

        if (!ValidationUtils.isEmpty(arry1)) {

            allCouponsLayout.setVisibility(View.VISIBLE);

            // Tickets are split by type, ignoring case: "money" goes to the coupons and "groupon"
            // to the group buys, and any other type is dropped.
            for (int i = 0; i < arry1.size(); i++) {
                if ("money".equals(arry1.get(i).getType().toLowerCase())) {
                    moneyTickets.add(arry1.get(i));
                } else if ("groupon".equals(arry1.get(i).getType().toLowerCase())) {
                    groupTickets.add(arry1.get(i));
                }
            }

        } else {
            allCouponsLayout.setVisibility(View.GONE);
        }

        if (moneyTickets.size() < 1) {

            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
        }

        if (groupTickets.size() < 1) {

            groupBuyLayout.setVisibility(View.GONE);
        } else {
            groupBuyLayout.setVisibility(View.VISIBLE);
        }

        // Only the first two tickets of each kind are shown up front. With more, a link counts the
        // rest, e.g. 5 coupons show 2 rows and "3" followed by the more text; tapping it appends
        // the tickets from index 2 on and hides itself.
        if (moneyTickets.size() > 2) {

            moreCouponLayout.setVisibility(View.VISIBLE);
            moreCouponText.setText((moneyTickets.size() - 2) + " " + getResources().getString(com.mirilia.activity.R.string.bookinfo_more));

            moreCouponLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    moreCouponLayout.setVisibility(View.GONE);
                    // The loop reads the field list at tap time, so the views it appends match the
                    // latest fill.
                    for (int i = 2; i < moneyTickets.size(); i++) {

                        View view = createTicketView(moneyTickets.get(i), i);
                        couponListLayout.addView(view);
                    }
                }
            });

        } else {
            moreCouponLayout.setVisibility(View.GONE);
        }

        if (groupTickets.size() > 2) {

            moreGroupBuyLayout.setVisibility(View.VISIBLE);
            moreGroupBuyText.setText((groupTickets.size() - 2) + " " + getResources().getString(com.mirilia.activity.R.string.bookinfo_more));

            moreGroupBuyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    moreGroupBuyLayout.setVisibility(View.GONE);
                    for (int i = 2; i < groupTickets.size(); i++) {

                        View view = createTicketView(groupTickets.get(i), i);
                        groupBuyListLayout.addView(view);
                    }
                }
            });

        } else {

            moreGroupBuyLayout.setVisibility(View.GONE);
        }

        // Clears the views from an earlier fill before adding the first two tickets of each kind.
        couponListLayout.removeAllViews();
        if (moneyTickets.size() > 0) {

            View view = createTicketView(moneyTickets.get(0), 0);
            couponListLayout.addView(view);

        }

        if (moneyTickets.size() > 1) {

            View view = createTicketView(moneyTickets.get(1), 1);
            couponListLayout.addView(view);

        }

        groupBuyListLayout.removeAllViews();
        if (groupTickets.size() > 0) {

            View view = createTicketView(groupTickets.get(0), 0);
            groupBuyListLayout.addView(view);

        }

        if (groupTickets.size() > 1) {

            View view = createTicketView(groupTickets.get(1), 1);
            groupBuyListLayout.addView(view);
        }


    }

    /**
     * Only items with a positive discount take part. findBestShanHuiIndex runs before any item
     * view is built because it sets each item's canUse flag, which createQuickItemView and
     * createQuickPopup read for the not-started label.
     */
    private void bindQuickBuy(List<ShanHui> shanhuiList) {
        moreQuickLayout.setVisibility(View.GONE);
        if (shanhuiList != null) {

            final List<ShanHui> availableList = new ArrayList<>();
            for (int i = 0; i < shanhuiList.size(); i++) {

                ShanHui sh = shanhuiList.get(i);
                if (sh != null && sh.getDiscount() > 0) {
                    availableList.add(sh);
                }

            }


            if (!ValidationUtils.isEmpty(availableList)) {

                int best = findBestShanHuiIndex(availableList);
                quickListLayout.removeAllViews();
                // The list starts with the first available item, while the headline discount comes
                // from the best one; the remaining items are added by the "more" link.
                View view = createQuickItemView(availableList.get(0));
                quickListLayout.addView(view);
                // Sums get_num over the available items for the bought label, e.g. 12 and 30 put
                // "42" into the bought string.
                Integer sum = 0;
                for (int index = 0; index < availableList.size(); index++) {
                    sum += availableList.get(index).getGet_num();
                }

                buyNumText.setText(String.format(getString(com.mirilia.activity.R.string.bought), "" + sum));

                createQuickPopup();

                quickBuyLayout.setVisibility(View.VISIBLE);
                // The discount is an int, so the text holds digits only, the percent search finds
                // nothing and the bold 25sp span covers the whole text; e.g. 30 renders "30" fully
                // styled in both the inline and the floating bar.
                String off = availableList.get(best).getDiscount() + "";
                SpannableString ss = new SpannableString(off);
                // the styled part runs up to the percent sign, or over the whole text when there is none
                int spanEnd = off.indexOf("%");
                if (spanEnd < 0) {
                    spanEnd = off.length();
                }
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 25)), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offText.setText(ss);
                offFloatText.setText(ss);


                // With N available items the link reads N-1 followed by the more text. Tapping it
                // appends items 1 to N-1 and hides itself.
                if (availableList.size() > 1) {

                    moreQuickLayout.setVisibility(View.VISIBLE);
                    moreQuickText.setText((availableList.size() - 1) + " " + getResources().getString(com.mirilia.activity.R.string.bookinfo_more));

                    moreQuickLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            moreQuickLayout.setVisibility(View.GONE);

                            for (int i = 1; i < availableList.size(); i++) {

                                View moreView = createQuickItemView(availableList.get(i));
                                quickListLayout.addView(moreView);

                            }
                        }
                    });

                }
            }
        }

    }

    /**
     * Rebuilt on each bindQuickBuy call. Its dismiss listener resets both arrow images.
     */
    private PopupWindow quickPopup;

    /**
     * Lists every item of shanHuiList, including the ones bindQuickBuy filtered out, with its
     * discount, its formatted use period and a not-started label when it cannot be used now.
     */
    private void createQuickPopup() {
        View view = LayoutInflater.from(this).inflate(com.mirilia.activity.R.layout.quick_popu, null);
        // A tap on the backdrop or on the scroll content dismisses the popup.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPopup.dismiss();
            }
        });
        ScrollView scrollView = (ScrollView) view.findViewById(com.mirilia.activity.R.id.scroll);
        scrollView.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPopup.dismiss();
            }
        });
        LinearLayout linearLayout = (LinearLayout) view.findViewById(com.mirilia.activity.R.id.ll_list);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeAllViews();

        for (int i = 0; i < shanHuiList.size(); i++) {

            final ShanHui sh = shanHuiList.get(i);
            View moreView = LayoutInflater.from(this).inflate(com.mirilia.activity.R.layout.pop_quick_item, null);
            // The empty listener consumes taps on a row, so they do not fall through to the parent
            // that dismisses the popup.
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView offTextView = (TextView) moreView.findViewById(com.mirilia.activity.R.id.off_tv);
            TextView time_tv = (TextView) moreView.findViewById(com.mirilia.activity.R.id.time_tv);
            TextView stateTextView = (TextView) moreView.findViewById(com.mirilia.activity.R.id.status_tv);

            offTextView.setText(sh.getDiscount() + "");
            if (!StringUtils.isEmpty(sh.getUse_limit_period())) {
                String timeLayout = formatOpenHours(sh.getUse_limit_period());
                time_tv.setText(timeLayout);
            }

            if (!sh.isCanUse()) {
                stateTextView.setText(getString(com.mirilia.activity.R.string.not_started));
            }

            linearLayout.addView(moreView);
        }


        // The popup fills the screen below the status bar and takes focus, and it gets a fully
        // transparent ColorDrawable as its background.
        quickPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this), true);
        quickPopup.setBackgroundDrawable(new ColorDrawable(0));
        quickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showImage.setImageResource(com.mirilia.activity.R.drawable.more_up);
                showImageFloat.setImageResource(com.mirilia.activity.R.drawable.more_up);
            }
        });

    }

    /**
     * Only an item usable right now is clickable and opens the purchase screen. Any other gets the
     * not-started label and no click, so canUse must already have been set by
     * findBestShanHuiIndex.
     */
    private View createQuickItemView(final ShanHui sh) {

        View view = LayoutInflater.from(this).inflate(com.mirilia.activity.R.layout.quick_item, null);
        TextView offTextView = (TextView) view.findViewById(com.mirilia.activity.R.id.quick_tv);
        TextView timeTextview = (TextView) view.findViewById(com.mirilia.activity.R.id.time_tv);
        TextView stateTextView = (TextView) view.findViewById(com.mirilia.activity.R.id.status_tv);
        offTextView.setText(sh.getDiscount() + "");
        if (!StringUtils.isEmpty(sh.getUse_limit_period())) {
            String timeLayout = formatOpenHours(sh.getUse_limit_period());
            timeTextview.setText(timeLayout);
        }

        if (!sh.isCanUse()) {
            stateTextView.setText(getString(com.mirilia.activity.R.string.not_started));
        } else {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent key = new Intent(YelpDetailActivity.this, CheepParchasActivity.class);
                    key.putExtra("", (Serializable) business);
                    startActivity(key);
                    overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                }
            });
        }


        return view;
    }

    /**
     * Builds one coupon or group-buy row: picture, title, bought count, prices, an optional
     * promotion rule and a buy button. Tapping the row opens the ticket detail, and the button
     * starts an order.
     */
    private View createTicketView(final BusinessTicket ticket, int index) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(com.mirilia.activity.R.layout.group_item, null);

        TextView name = (TextView) view.findViewById(com.mirilia.activity.R.id.name);
        TextView price1 = (TextView) view.findViewById(com.mirilia.activity.R.id.price1);
        TextView price2 = (TextView) view.findViewById(com.mirilia.activity.R.id.price2);
        LinearLayout nowPriceLayout = (LinearLayout) view.findViewById(com.mirilia.activity.R.id.ll_nowprice);
        TextView price3 = (TextView) view.findViewById(com.mirilia.activity.R.id.price3);
        TextView ruleText = (TextView) view.findViewById(com.mirilia.activity.R.id.tv_movent_rule);
        TextView nameText = (TextView) view.findViewById(com.mirilia.activity.R.id.tv_movent_title);
        TextView subText = (TextView) view.findViewById(com.mirilia.activity.R.id.tv_movent_rule_subtitle);


        ImageView menuImage = (ImageView) view.findViewById(com.mirilia.activity.R.id.img);


        Button buyButton = (Button) view.findViewById(com.mirilia.activity.R.id.buy_btn);
        TextView soldout = (TextView) view.findViewById(com.mirilia.activity.R.id.sold_text);

        // Loads the small version of the ticket picture with the square placeholder options.
        ImageLoader.getInstance().displayImage(ImageDisplayUtils.getSmallUrl(ticket.getPic()), menuImage, ImageDisplayUtils.squareLoadingOptions);

        if (!StringUtils.isEmpty(ticket.getTitle())) {
            name.setText(ticket.getTitle());
        }
        // The bought count is put into the same bought string as the flash-sale total.
        soldout.setText(String.format(getString(com.mirilia.activity.R.string.bought), "" + ticket.getBuy_num()));
        // use_money is struck through in price2. A full time-limited offer, with price, quantity
        // and period all positive, moves it struck into price1 and shows the limited price
        // highlighted in price3; otherwise price1 shows the regular buy price. Example: use 100
        // and buy 80 with no limit show 80 and a struck 100.
        price2.setText(ticket.getShow_currency() + ticket.getUse_money());
        price2.getPaint().setFlags(price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (ticket.getLimit_price() > 0.0 && ticket.getLimit_num() > 0 && ticket.getLimit_period() > 0) {
            price1.setText(ticket.getShow_currency() + ticket.getUse_money());
            price1.getPaint().setFlags(price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price3.setText(ticket.getShow_currency() + ticket.getLimit_price());
            price3.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
            price2.setVisibility(View.GONE);
            price3.setVisibility(View.VISIBLE);
            nowPriceLayout.setVisibility(View.VISIBLE);

        } else {
            price1.setText(ticket.getShow_currency() + ticket.getBuy_money());
            price1.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
            price2.setVisibility(View.VISIBLE);
            price3.setVisibility(View.GONE);
            nowPriceLayout.setVisibility(View.GONE);

        }
        View moventBuyView = view.findViewById(com.mirilia.activity.R.id.movent_buy_lyt);
        View vvv = view.findViewById(com.mirilia.activity.R.id.vvv);
        moventBuyView.setVisibility(View.GONE);
        vvv.setVisibility(View.GONE);
        //设置活动
        UserMoventData userMoventData = CustomerMovementManager.getInstance().getMovementData();

        // The promotion rule row appears only when the user's movement data has an entry for this
        // ticket's movent id; its text is built with the business's currency symbol.
        UserMoventData.LevelMoventData levelMoventData = userMoventData.getMoventDataById(ticket.getMoventId());
        if (levelMoventData != null) {
            moventBuyView.setVisibility(View.VISIBLE);
            vvv.setVisibility(View.VISIBLE);
            String ruleDescription = CustomerMovementManager.getInstance().getMinusRuleDescription(this, levelMoventData, business.getCurrency_symbols());
            ruleText.setText(ruleDescription);
            nameText.setText(levelMoventData.title);
            subText.setText(levelMoventData.subtitle);
        }

        // A stock of zero or less turns the button into a disabled sold-out button; the row itself
        // stays tappable.
        if (ticket.getNum() <= 0) {

            buyButton.setText(getString(com.mirilia.activity.R.string.sale_out));
            buyButton.setEnabled(false);
            buyButton.setBackground(getResources().getDrawable(com.mirilia.activity.R.drawable.sl_btn_disable_corner_bg));


        }

        // The row opens the ticket detail by id, and the buy button below starts an order.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent key = new Intent(YelpDetailActivity.this, BusinessTickerDetailActivity.class);
                key.putExtra("businessTicker_id", ticket.getId());
                startActivity(key);
                overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);

            }
        });


        // The order screen gets the serialized business and ticket; with no business, the tap does
        // nothing.
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (business != null) {
                    Intent key = new Intent(YelpDetailActivity.this, SubmitOrderActivity.class);
                    key.putExtra("business", (Serializable) business);
                    key.putExtra("businessTicker", (Serializable) ticket);
                    startActivity(key);
                    overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                }

            }

        });

        return view;
    }

    /**
     * Picks the available item with the largest discount that can be used at this hour in the
     * business's time zone, and marks each item's canUse along the way. An item is blocked for the
     * whole day when today is in its no-use list.
     */
    private int findBestShanHuiIndex(List<ShanHui> availableList) {

        Calendar calendar = Calendar.getInstance();

        // The current time comes from TimestampHolder in seconds and is turned into milliseconds.
        // All calendar fields are read in the business's zone, e.g. time_zone 8 gives "GMT+8" and
        // -5 gives "GMT-5".
        calendar.setTimeInMillis(TimestampHolder.getTimestamp() * 1000L);
        TimeZone tz = TimeZone.getTimeZone("GMT" + (business.getTime_zone() > 0 ? "+" : "-") + Math.abs(business.getTime_zone()));
        calendar.setTimeZone(tz);
        int yyyy = calendar.get(Calendar.YEAR);
        int MM = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        int HH = calendar.get(Calendar.HOUR_OF_DAY);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // discount starts at -1, so the first usable item wins, and a later item replaces it only
        // with a strictly larger discount; ties keep the earlier index. If no item is usable,
        // index 0 is returned.
        int discount = -1;
        int best = 0;

        int len = availableList.size();
        for (int i = 0; i < len; i++) {
            boolean couldShow = true;
            ShanHui sh = availableList.get(i);
            if (sh != null) {
                // The no-use list holds Unix seconds. An item is blocked when any of them falls on
                // today's calendar date in the business zone, whatever the hour.
                if (!StringUtils.isEmpty(sh.getNo_use_limit_period())) {
                    try {
                        JSONArray arr = new JSONArray(sh.getNo_use_limit_period());
                        int count = arr.length();
                        for (int m = 0; m < count; m++) {
                            int timeLong = arr.getInt(m);
                            Calendar noUseCalendar = Calendar.getInstance();
                            noUseCalendar.setTimeInMillis(timeLong * 1000L);

                            noUseCalendar.setTimeZone(tz);

                            int yyyy2 = noUseCalendar.get(Calendar.YEAR);
                            int MM2 = noUseCalendar.get(Calendar.MONTH) + 1;
                            int dd2 = noUseCalendar.get(Calendar.DAY_OF_MONTH);

                            if (yyyy == yyyy2 && MM == MM2 && dd == dd2) {
                                couldShow = false;
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A blocked item is marked unusable and its use periods are not checked.
                if (!couldShow) {
                    sh.setCanUse(false);
                    continue;
                }
                // Each use-period entry is either an every-day "all" window or a window for one
                // weekday, written as "start-end" hours and inclusive at both ends; e.g. "14-21"
                // accepts hours 14 through 21 but not 22. The first entry that fits now marks the
                // item usable and ends the scan for it.
                String useTime = sh.getUse_limit_period();
                if (!StringUtils.isEmpty(useTime)) {

                    //have a limit
                    try {
                        JSONArray arr = new JSONArray(useTime);
                        int count = arr.length();
                        for (int j = 0; j < count; j++) {

                            JSONObject obj = arr.getJSONObject(j);

                            if (ProtocolParser.hasValue(obj, "all")) {
                                String hours = obj.getString("all");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }


                            } else if (ProtocolParser.hasValue(obj, "Monday")) {

                                String hours = obj.getString("Monday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    // The single & evaluates both sides, so the bounds are parsed
                                    // even on other days; the result matches what && would give.
                                    if (week == Calendar.MONDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }


                            } else if (ProtocolParser.hasValue(obj, "Tuesday")) {
                                String hours = obj.getString("Tuesday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.TUESDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }
                            } else if (ProtocolParser.hasValue(obj, "Wednesday")) {
                                String hours = obj.getString("Wednesday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.WEDNESDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }

                            } else if (ProtocolParser.hasValue(obj, "Thursday")) {

                                String hours = obj.getString("Thursday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.THURSDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }

                            } else if (ProtocolParser.hasValue(obj, "Friday")) {

                                String hours = obj.getString("Friday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.FRIDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }

                            } else if (ProtocolParser.hasValue(obj, "Saturday")) {
                                String hours = obj.getString("Saturday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.SATURDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }


                            } else if (ProtocolParser.hasValue(obj, "Sunday")) {
                                String hours = obj.getString("Sunday");
                                String[] interval = hours.split("-");
                                if (interval.length >= 2) {
                                    if (week == Calendar.SUNDAY & Integer.parseInt(interval[0]) <= HH && HH <= Integer.parseInt(interval[1])) {
                                        sh.setCanUse(true);
                                        if (sh.getDiscount() > discount) {
                                            //找到满足条件的最大折扣
                                            best = i;
                                            discount = sh.getDiscount();
                                        }
                                        break;
                                    }
                                }


                            }
                        }
                    } catch (JSONException e) {
                        // A malformed period array ends the scan of all the remaining items, not
                        // only this one, and best keeps the index found so far.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        return best;
    }


    /**
     * Groups the entries by their hours text in a HashMap, so the same window on several days is
     * printed once and the groups come out in no fixed order. Each group is written as its weekday
     * labels, a colon and the formatted range; the groups are joined with commas and the whole is
     * wrapped in parentheses.
     */
    private String formatOpenHours(String openhoursJSON) {
		/*[{"Monday": "14-24"},{"Tuesday": "14-24"},{"Wednesday": "14-24"},
		{"Thursday": "14-24"},{"Friday": "14-24"},{"Saturday": "14-21"},{"Sunday": "14-24"}]
		 */
        StringBuilder hours = new StringBuilder("");
        try {
            JSONArray arr = new JSONArray(openhoursJSON);
            HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
            String open_hours = "";
            String weekday = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (ProtocolParser.hasValue(obj, "all")) {
                    open_hours = obj.getString("all");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Monday")) {
                    open_hours = obj.getString("Monday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Tuesday")) {
                    open_hours = obj.getString("Tuesday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Wednesday")) {
                    open_hours = obj.getString("Wednesday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Thursday")) {
                    open_hours = obj.getString("Thursday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Friday")) {
                    open_hours = obj.getString("Friday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Saturday")) {
                    open_hours = obj.getString("Saturday");
                    weekday = "";
                } else if (ProtocolParser.hasValue(obj, "Sunday")) {
                    open_hours = obj.getString("Sunday");
                    weekday = "";
                } else {
                    open_hours = "";
                    weekday = "";
                }
                if (!StringUtils.isEmpty(open_hours)) {// 14-24
                    // An hours text seen before adds its weekday to that group's list; a new one
                    // starts a list.
                    if (map.containsKey(open_hours)) {
                        map.get(open_hours).add(weekday);
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(weekday);
                        map.put(open_hours, list);
                    }
                }
            }
            Iterator<?> it = map.entrySet().iterator();
            while (it.hasNext()) {
                if (!StringUtils.isEmpty(hours)) {
                    hours.append(",");
                }
                Map.Entry<String, ArrayList<String>> pair = (Map.Entry<String, ArrayList<String>>) it.next();
                String interval = pair.getKey(); //like "14-24"
                ArrayList<String> weeks = pair.getValue();
                String weekday_content = "";
                for (int j = 0; j < weeks.size(); j++) {
                    if (StringUtils.isEmpty(weekday_content)) {
                        weekday_content = weekday_content + weeks.get(j);
                    } else {
                        weekday_content = weekday_content + ", " + weeks.get(j);
                    }
                }
                hours.append(weekday_content).append(":");

                // The end hour is shown one higher and capped at 24 by formatHour, e.g. "14-21"
                // prints 14:00-22:00 and "14-24" prints 14:00-24:00.
                String[] timeRanged = interval.split("-");
                if (timeRanged.length >= 2) {
                    hours.append(formatHour(Integer.parseInt(timeRanged[0]))).append("-");
                    hours.append(formatHour(Integer.parseInt(timeRanged[1]) + 1));
                }
            }

        } catch (JSONException e) {
            // All JSON parsing happens before anything is appended, so a parse failure returns an
            // empty text without parentheses.
            e.printStackTrace();
            return hours.toString();
        }
        return "(" + hours.toString() + ")";
    }

    /**
     * Caps hours above 24 at 24 and prints whole hours, e.g. 25 becomes "24:00" and 9 becomes
     * "9:00", with no leading zero.
     */
    private String formatHour(int hour) {
        String hourString = "0:00";
        if (hour > 24)
            hour = 24;

        hourString = hour + ":00";
        return hourString;
    }


    private void styleDistanceText(String distance, String unit) {

        String all = distance + " " + unit;
        SpannableStringBuilder styledText = new SpannableStringBuilder(all);
        styledText.setSpan(new TextAppearanceSpan(this, com.mirilia.activity.R.style.yelp_distance_text), 0, distance.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    }


    /**
     * Created on the first Facebook share and kept for the life of the activity; onActivityResult
     * forwards results to it so that the share dialog's callback fires.
     */
    private CallbackManager callbackManager;
    private ShareDialog facebookShareDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shares the business as a link with its name and main picture. The Facebook callback only
     * writes log lines, so success, cancel and error all leave the screen unchanged.
     */
    private void shareToFacebook() {

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        // The dialog and its callback are built once and reused on later shares.
        if (facebookShareDialog == null) {

            facebookShareDialog = new ShareDialog(this);
            facebookShareDialog
                    .registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {

                            logShareSuccess(result);
                        }

                        public void logShareSuccess(Sharer.Result result) {

                            LogHelper.logDebug(YelpDetailActivity.class.getSimpleName(), "shareDialog onSuccess()");
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.logDebug(YelpDetailActivity.class.getSimpleName(), "shareDialog onCancel()");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            LogHelper.logDebug(YelpDetailActivity.class.getSimpleName(), "shareDialog onError()" + e.toString());
                            e.printStackTrace();
                        }
                    });
        }

        // A fixed site address is used when the business has no share URL of its own.
        String shareUrl = "http://www.shopguide.example";
        if (!TextUtils.isEmpty(business.getShareUrl())) {
            shareUrl = business.getShareUrl();
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setContentTitle(business.getName())
                .setContentDescription("")
                .setImageUrl(Uri.parse(ImageDisplayUtils.getOriginalUrl(business.getMainPic())))
                .setQuote("")
                .build();

        // The dialog is shown only when the Facebook support on the device can show a link share;
        // otherwise the tap has no visible effect.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            facebookShareDialog.show(content);
        }
    }

    /**
     * getPackageInfo throws when the package is missing, so the catch is the normal not-installed
     * path and leaves the result false.
     */
    private boolean isWhatsAppInstalled() {
        PackageInfo pinfo;
        Boolean install = false;
        try {
            pinfo = getPackageManager().getPackageInfo("com.whatsapp", 0);
            if (pinfo != null) {
                install = true;
            }
        } catch (Exception e) {
            LogHelper.logError(YelpDetailActivity.class.getSimpleName(), "exception:" + e.toString());
        }

        return install;
    }

    /**
     * Without WhatsApp, a dialog offers to open its store page. With it, the business name and a
     * tagged share link go straight to WhatsApp as plain text.
     */
    private void shareToWhatsApp(String shareUrl) {

        if (!isWhatsAppInstalled()) {

            // The not-installed dialog is built once; any of its buttons dismisses it, and only
            // the yes button opens the store.
            if (appNotInstallDialog == null) {
                appNotInstallDialog = new AppNotInstallDialog(YelpDetailActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (v.getId() == com.mirilia.activity.R.id.app_not_install_yes_button) {

                            // Tries the store app first and falls back to the store web page when
                            // no app handles the market link.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        }
                        appNotInstallDialog.dismiss();
                    }

                });
            }

            appNotInstallDialog.show();
        } else {

            String appendTag = "?action=whatsappshare";

            String link = "http://www.shopguide.example";
            if (!TextUtils.isEmpty(business.getShareUrl())) {
                link = business.getShareUrl();
            }

            // The tag is appended with "?" when the link has no query yet, and with "&" when it
            // has one.
            StringBuilder sb = new StringBuilder(link);
            int tagIndex = sb.indexOf("?");
            if (tagIndex < 0) {
                sb.append(appendTag);
            } else {
                sb.append(appendTag.replace("?", "&"));
            }


            link = sb.toString().replace("?", "/?");

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(shareUrl)) {
            }
            share.putExtra(Intent.EXTRA_TEXT, business.getName() + " \n " + link);
            share.setType("text/plain");
            // setPackage sends the intent to WhatsApp alone instead of showing a chooser.
            share.setPackage("com.whatsapp");
            startActivity(share);
        }
    }

    /**
     * Opens the error-report page for the current business.
     */
    private void openErrorReport() {

        YelpErrorReportWebActivity.start(this, business);
    }

    /**
     * The share dialog is built once; each click runs the chosen share and then dismisses the
     * dialog.
     */
    private void showShareDialog() {

        if (shareDialogHelper == null) {

            shareDialogHelper = new ShareDialogHelper(this, new OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case com.mirilia.activity.R.id.share_shop_facebook_button:
                            shareToFacebook();
                            break;
                        case com.mirilia.activity.R.id.share_shop_whatsapp_button:
                            shareToWhatsApp(null);
                            break;
                    }
                    shareDialogHelper.dismiss();
                }
            });
        }

        shareDialogHelper.show();
    }

    /**
     * Shows the chosen rating at once, sends it to the server, and opens the comment composer
     * without waiting for the reply.
     */
    private void submitStarRating(final int rating) {
        // The stars change before the request goes out. Every failure path posts msgStarFailed,
        // and the handler then restores the rating stored on the business.
        showUserRating(rating);
        String commandString = JsonCommandBuilder.ratingStarCommand(businessId, rating, myUid);
        // OkHttp calls back on a background thread, so results reach the views only through
        // uiHandler messages.
        HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), commandString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogHelper.logInfo("submitStar", "FAIL onFailure");
                uiHandler.sendEmptyMessage(msgStarFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogHelper.logInfo("submitStar", "json" + commandString);
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        LogHelper.logInfo("submitStar", "getMyOrder mJSON" + json.toString());
                        JsonCommandBuilder.syncServerTime(json);

                        // The reply holds Command.RATINGSTAR.Result, and only 1 counts as success;
                        // any other value or missing key restores the old stars.
                        JSONObject commonObj = json.getJSONObject("Command");
                        JSONObject ratingStarObj = commonObj.getJSONObject("RATINGSTAR");
                        int resultCode = ratingStarObj.getInt("Result");
                        if (resultCode == 1) {
                            LogHelper.logInfo("submitStar", "response.isSuccessful");
                        } else {
                            LogHelper.logInfo("submitStar", "response.isSuccessful fail");
                            uiHandler.sendEmptyMessage(msgStarFailed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(msgStarFailed);

                    }
                } else {
                    LogHelper.logInfo("submitStar", "response.isSuccessful not");
                    uiHandler.sendEmptyMessage(msgStarFailed);
                }
            }
        });

        // Runs right after the request is sent. If the camera permission is missing, it is asked
        // for first, and the annotated method runs again once it is granted.
        checkCameraAndPublish();
    }

    /**
     * Resets all five submit stars to grey and then lights the first rate of them, e.g. 3 lights
     * stars 0 to 2; any value outside 1 to 5 leaves all five grey.
     */
    private void showUserRating(int rate) {
        submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_gray);
        submitStar1.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_gray);
        submitStar2.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_gray);
        submitStar3.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_gray);
        submitStar4.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_gray);
        switch (rate) {
            case 1:
                submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                break;
            case 2:
                submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar1.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                break;
            case 3:
                submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar1.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar2.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                break;
            case 4:
                submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar1.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar2.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar3.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                break;
            case 5:
                submitStar0.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar1.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar2.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar3.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                submitStar4.setImageResource(com.mirilia.activity.R.drawable.ic_yelp_star_yellow);
                break;

        }
    }

    /**
     * Reports the visit when the screen pauses: the current uid, the business id wrapped in a JSON
     * object, and the start, end and length of the visit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long currentTime = System.currentTimeMillis();
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setActid(109);
        logDetail.setUid(CSConstants.contact.getUid());

        JSONObject other = new JSONObject();
        try {
            other.put("", businessId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setOther(other.toString());
        // The length runs from the last onResume to now, e.g. a start of 10000 ms and an end of
        // 25000 ms give 15000 ms.
        logDetail.setTtm(currentTime - pageStartTime);
        logDetail.setStm(pageStartTime);
        logDetail.setEtm(currentTime);

        LogReporter.report(activity.getApplicationContext(), logDetail);

    }

    /**
     * Unregisters the receiver and clears the finished-comment notification when the screen goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate registers the receiver only once the address book is there
        if (addressBookDoc != null) {
            unregisterReceiver(feedReceiver);
        }
        cancelNotification(NOTIFY_ID_SENT);
    }

    /**
     * The explicit finish is followed by the slide-right exit animation, matching the back button
     * in the title bar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(com.mirilia.activity.R.anim.push_not_move, com.mirilia.activity.R.anim.push_right_out);

    }

    /**
     * Fetches the latest comments for the business. Parsing and contact lookups run on the OkHttp
     * thread, and the results reach the views through uiHandler.
     */
    private void loadComments(String businessId) {
        String commentsCommandString = JsonCommandBuilder.businessFeedCommand(businessId, blankKey, 2);
        LogHelper.logInfo("getBusinessCommentList", "json = " + commentsCommandString);

        HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), commentsCommandString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(msgCommentsNetworkFail);
                LogHelper.logInfo("MYORDER", "FAIL onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogHelper.logInfo("getBusinessComments", "json" + commentsCommandString);
                if (response.isSuccessful()) {
                    try {
                        // The list is parsed and given contacts here, off the main thread; the
                        // handler only swaps it into the adapter.
                        ArrayList<Feed> comments = (ArrayList<Feed>) ProducerWebService.getBusinessCommentList(activity, myUid, response.body().string());
                        if (!ValidationUtils.isEmpty(comments)) {
                            prepareFeeds(comments);
                            Message msg = new Message();
                            msg.what = msgComments;
                            msg.obj = comments;
                            uiHandler.sendMessage(msg);
                            LogHelper.logInfo("getBusinessComments", "comments:" + feeds.size());
                        } else {
                            // An empty or missing list is reported as empty, and the handler then
                            // hides the whole review section.
                            uiHandler.sendEmptyMessage(msgCommentsEmpty);
                            LogHelper.logInfo("getBusinessComments", "FAIL comments is null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(msgCommentsParseError);
                        LogHelper.logInfo("getBusinessComments", "FAIL JSONException");
                    }
                }
            }

        });
    }


    /**
     * Attaches a contact to each comment and to its source comment, and counts pictures into the
     * shared CSConstants.picCount after resetting it to 0. The parameter hides the feeds field, so
     * only the incoming list is changed.
     */
    private void prepareFeeds(List<Feed> feeds) {

        if (!ValidationUtils.isEmpty(feeds)) {

            CSConstants.picCount = 0;
            for (Feed feed : feeds) {
                // Comments with a positive user id look the contact up in the address book first
                // and fall back to the local contact DB; other ids get no contact.
                if (feed.getUserId() > 0) {
                    Contact contact = addressBookDoc.getContactByUid(feed.getUserId());
                    if (contact != null) {
                        feed.setContact(contact);
                    } else {
                        DBContact dbContact = contactDbService.getDbContactById(feed.getUserId());
                        if (dbContact != null && dbContact.getContact() != null) {
                            feed.setContact(dbContact.getContact());
                        }
                    }
                } else {
                    feed.setContact((Contact) null);
                }

                if (feed.getPicture() != null) {
                    CSConstants.picCount++;
                }

                // A source comment is looked up in the address book only, with no DB fallback, and
                // its picture also adds to the count.
                if (feed.getSourceFeed() != null) {
                    Feed parentFeed = feed.getSourceFeed();
                    if (parentFeed.getUserId() > 0) {
                        parentFeed.setContact(addressBookDoc.getContactByUid(parentFeed.getUserId()));
                    } else {
                        parentFeed.setContact((Contact) null);
                    }
                    if (parentFeed.getPicture() != null) {
                        CSConstants.picCount++;
                    }
                }


            }
        }
    }

    /**
     * Fetches the business and its bookmark state in one request. Both results are posted to
     * uiHandler, and the handler also hides the loading indicator.
     */
    private void loadBusinessDetail(String businessId) {

        final String commandString = JsonCommandBuilder.businessDetailCommand(businessId);
        LogHelper.logInfo("MYORDER", "getYouMayLike json:" + commandString);
        HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), commandString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(msgNetworkFail);
                LogHelper.logInfo("MYORDER", "FAIL onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogHelper.logInfo("MYORDER", "json" + commandString);
                try {
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        JSONObject json = new JSONObject(responseText);
                        LogHelper.logInfo("YelpDetailActivity", "getYouMayLike - > " + json.toString());
                        JsonCommandBuilder.syncServerTime(json);

                        JSONObject commonObj = json.getJSONObject("Command");
                        // The bookmark flag comes from Command.CHECKBUSINESSISBOOKMARK.Result,
                        // where 1 means bookmarked; a missing object or key counts as not
                        // bookmarked.
                        if (ProtocolParser.hasValue(commonObj, "CHECKBUSINESSISBOOKMARK")) {
                            JSONObject jsonCollection = commonObj.getJSONObject("CHECKBUSINESSISBOOKMARK");
                            LogHelper.logInfo("YelpDetailActivity", "Has_Collection - > " + jsonCollection.toString());
                            if (ProtocolParser.hasValue(jsonCollection, "Result")) {
                                int result = jsonCollection.getInt("Result");
                                // collected is written here on the OkHttp thread; the handler
                                // calls updateCollectIcon for every message, so the icon catches
                                // up when the business message arrives.
                                collected = result == 1 ? true : false;
                            } else {
                                collected = false;
                            }
                        } else {
                            collected = false;
                        }

                        // Only a business with a non-empty id counts as found; anything else posts
                        // msgNotFound, which shows nothing beyond hiding the loading indicator.
                        Business business = ProducerWebService.getBusinessDetail(responseText);
                        if (business != null && !TextUtils.isEmpty(business.getBusinessId())) {
                            Message msg = new Message();
                            msg.what = msgBusiness;
                            msg.obj = business;
                            uiHandler.sendMessage(msg);
                            LogHelper.logInfo("MYORDER", "business:" + business.getBusinessId());
                        } else {
                            uiHandler.sendEmptyMessage(msgNotFound);
                            LogHelper.logInfo("MYORDER", "FAIL orderList is null");
                        }
                    }
                } catch (Exception e) {
                    // Any exception, not only JSON errors, ends up as a parse error toast.
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(msgParseError);
                    LogHelper.logInfo("MYORDER", "FAIL JSONException");
                }

            }
        });
    }


    /**
     * Two fixed notification ids: one for a finished comment and one, three higher, for a comment
     * still being sent, so each can be replaced or cancelled on its own.
     */
    public static final int NOTIFY_ID_SENT = 1440;
    public static final int NOTIFY_ID_SENDING = NOTIFY_ID_SENT + 3;
    private NotificationManager notificationManager;

    /**
     * Posts a notification that closes when tapped; the manager is fetched on first use and then
     * reused.
     */
    private void showNotification(String text, int id) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(); //点击通知后的动作
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle((CharSequence) "ShopGuide").setContentText((CharSequence) text).setContentIntent(pendingIntent).setTicker((CharSequence) text).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setSmallIcon(com.mirilia.activity.R.drawable.ic_logo_commonui_notification);
        Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set with the auto-cancel flag alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL; //点击后消失
        notificationManager.notify(id, notification);
    }

    /**
     * Shares the lazily fetched manager with showNotification, so it works before any notification
     * has been posted.
     */
    private void cancelNotification(int id) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(id);
    }


    /**
     * Adds one small grey, single-line service tag to the flow layout, with a fixed margin and
     * padding.
     */
    private void addServiceTag(String service, boolean has, FlowGroupView viewGroup) {
        TextView serviceTag1 = new TextView(this);
        ViewGroup.MarginLayoutParams serviceTagLayoutParams1 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        serviceTagLayoutParams1.setMargins(0, 0, 20, 10);
        serviceTag1.setLayoutParams(serviceTagLayoutParams1);
        serviceTag1.setTextColor(getResources().getColor(com.mirilia.activity.R.color.person_name_color));
        // Text after the last colon is dropped, e.g. "WiFi:free" shows "WiFi" and "Parking" stays
        // as it is.
        if (service.trim().contains(":")) {
            serviceTag1.setText(service.trim().substring(0, service.trim().lastIndexOf(":")));
        } else {
            serviceTag1.setText(service.trim());
        }

        serviceTag1.setTextSize(9);
        serviceTag1.setPadding(10, 2, 10, 2);
        serviceTag1.setBackgroundResource(com.mirilia.activity.R.color.c_f4f4f4);
        serviceTag1.setGravity(Gravity.CENTER);
        serviceTag1.setSingleLine(true);
        serviceTag1.setEllipsize(TextUtils.TruncateAt.END);
        serviceTag1.setCompoundDrawablePadding(10);
        viewGroup.addView(serviceTag1);
        viewGroup.requestLayout();

    }


    /**
     * Request codes for the camera permission and for the settings screen opened after a permanent
     * denial.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 123;
    private static final int SETTINGS_REQUEST = 125;

    /**
     * Only when the user chose not to be asked again is the settings dialog shown; a plain denial
     * does nothing, and the next rating asks again.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(com.mirilia.activity.R.string.rationale_ask_again))
                    .setTitle(getString(com.mirilia.activity.R.string.title_settings_dialog))
                    .setPositiveButton(getString(com.mirilia.activity.R.string.setting))
                    .setNegativeButton(getString(com.mirilia.activity.R.string.str_common_cancel), null)
                    .setRequestCode(SETTINGS_REQUEST)
                    .build()
                    .show();
        }

    }

    @Override
    public void onPermissionsGranted(final int requestCode, List<String> perms) {
        // The comment screen is opened by checkCameraAndPublish once granted.
    }

    /**
     * Forwards the system result so that EasyPermissions can call the callbacks above and rerun
     * the annotated method once permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the comment composer when the camera permission is held, passing the business id, the
     * platform type when known, and the name; without it, it asks with a rationale and is called
     * again by EasyPermissions once granted.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    public void checkCameraAndPublish() {

        if (EasyPermissions.hasPermissions(activity.getApplicationContext(), new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent(activity, PublishYelpCommentActivity.class);
            intent.putExtra("", businessId);
            if (!StringUtils.isEmpty(pfType)) {
                intent.putExtra("", pfType);
            }
            intent.putExtra("", business.getName());
            startActivity(intent);
            overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
        } else {

            EasyPermissions.requestPermissions(this, getString(com.mirilia.activity.R.string.rationale_camera), CAMERA_PERMISSION_REQUEST, new String[]{Manifest.permission.CAMERA});
        }
    }


    private LoadingIndicator loadingIndicator;
    private AddressBookDoc addressBookDoc;
    private ContactDbService contactDbService;
    private Business business;

    /**
     * Business ID
     */
    private String businessId;
    /**
     * Platform type, from the intent and overridden by the server copy when that has one.
     */
    private String pfType;
    private Activity activity;

    private int myUid;

    /**
     * Intent extra names for the business id and the platform type, shared by onCreate and the
     * similar-business launcher.
     */
    private final String businessIdKey;
    private final String pfTypeKey;

    public final String blankKey = "";

    /**
     * True until the first non-empty comment list arrives; that first load scrolls the page back
     * to the top once.
     */
    private boolean firstLoad = true;


    private TextView progressText;
    private Button backButton;
    private TextView titleTextView;
    private RelativeLayout titleLayout;

    private LinearLayout photoLayout;
    private TextView photoNumText;

    private LinearLayout miqiLayout;
    private LinearLayout errorLayout;


    private MyOnTouchScrollView scrollView;
    private ImageView yelpPicture;
    private TextView yelpNameText;


    private TextView priceText;
    private TextView rankText;
    private TextView tagText;
    private LinearLayout tagLayout;

    private LinearLayout reviewLayout;
    private TextView reviewNumText;
    private ImageView starImage0;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;

    private TextView mapInfoText;
    private LinearLayout mapLayout;
    private LinearLayout timeLayout;
    private TextView timeText;
    private RelativeLayout callLayout;
    private ImageView callImage;
    private LinearLayout visitWebLayout;


    private LinearLayout shopInfoBodyLayout;
    private View shopLineView;
    private LinearLayout shopInfoLayout;
    private FlowGroupView infoTagView;
    private TextView moreInfoText;
    private ImageView moreInfoArrow;

    private RelativeLayout submitStarLayout;
    private ImageView submitStar0;
    private ImageView submitStar1;
    private ImageView submitStar2;
    private ImageView submitStar3;
    private ImageView submitStar4;
    private TextView submitStarInfoText;

    private LinearLayout reviewContainer;
    private ExpandListView commentListView;
    private LinearLayout moreCommentsLayout;

    private FeedListAdapter commentAdapter;
    /**
     * Backs the comment adapter; it is replaced in place by the handler and never reassigned after
     * bindViews.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();


    //you may also like(similar list)
    private LinearLayout mayLikeLayout;
    private HorizontalListView mayLikeListView;

    private LinearLayout allCouponsLayout;
    private LinearLayout couponLayout;


    private LinearLayout groupBuyLayout;
    private LinearLayout moreCouponLayout;
    private TextView moreCouponText;
    private LinearLayout couponListLayout;
    private TextView moreGroupBuyText;
    private LinearLayout moreGroupBuyLayout;
    private LinearLayout groupBuyListLayout;

    //快抢
    private LinearLayout quickLayout;

    private TextView quickRuleText;
    private TextView quickTitleText;
    private TextView quickSubtitleText;

    private LinearLayout moreQuickLayout;
    private TextView moreQuickText;
    private LinearLayout quickListLayout;


    private RelativeLayout quickBuyLayout;
    private LinearLayout quickBuyFloatLayout;
    private LinearLayout quickTitleLayout;
    private TextView offText;
    private TextView timeLimitText;
    private ImageView showImage;
    private Button buyButton;
    private TextView offFloatText;
    private TextView timeLimitFloatText;
    private ImageView showImageFloat;
    private Button buyFloatButton;
    private TextView buyNumText;

    //简介
    private LinearLayout yelpInfoLayout;
    private TextView introText;




    private ImageView shareButton;
    private ImageView collectButton;
    private ImageView errorReportButton;
    private ShareDialogHelper shareDialogHelper;
    private AppNotInstallDialog appNotInstallDialog;


    /**
     * Flash-sale items of the current business, replaced on each fill; the scroll listener uses it
     * to decide whether the floating buy bar may show.
     */
    private List<ShanHui> shanHuiList = new ArrayList<>();
    private List<BusinessTicket> moneyTickets = new ArrayList<>();
    private List<BusinessTicket> groupTickets = new ArrayList<>();


    private ImageView errorImage;


    /**
     * Reset in onResume and read by onPause to measure the visit.
     */
    long pageStartTime = System.currentTimeMillis();
    /**
     * Header height in pixels from onCreate, used as the fade distance of the title bar and as the
     * base of the floating-bar threshold; titleOffset is added to that threshold.
     */
    float headerHeight = 0;
    float titleOffset = 0;
    /**
     * True while a comment request is out, so onResume does not start a second one; the handler
     * clears it on each comment message.
     */
    boolean loadingFeeds = false;
    /**
     * Set false just before opening screens from which no comment refresh is wanted on return;
     * onResume sets it back after skipping one reload.
     */
    boolean resumeRefresh = true;

    /**
     * Picture names for the gallery, rebuilt on each fill and read at tap time by both gallery
     * listeners.
     */
    ArrayList<String> photoUrls = new ArrayList<>();


    /**
     * Bookmark state shown by the icon; set from the server in loadBusinessDetail, flipped by the
     * click handler at once, and corrected by the bookmark callback.
     */
    private boolean collected = false;


    /**
     * Shared listener for most views, created in the constructor so it exists before bindViews.
     */
    OnClickListener clickListener;

    /**
     * Placeholder, empty-URI and failure image for the header picture, with memory and disk
     * caching.
     */
    private DisplayImageOptions rectangleOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.mirilia.activity.R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(com.mirilia.activity.R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(com.mirilia.activity.R.drawable.img_public_def_load_rectangle)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private DisplayImageOptions fullBgOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.mirilia.activity.R.drawable.img_main_feed_full_bg)
            .showImageForEmptyUri(com.mirilia.activity.R.drawable.img_main_feed_full_bg)
            .showImageOnFail(com.mirilia.activity.R.drawable.img_main_feed_full_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The business request's message codes. The comment codes below add 1 to the matching business
     * code, and msgStarFailed marks a failed rating.
     */
    private final int msgBusiness = 100;
    private final int msgNetworkFail = 300;
    private final int msgNotFound = 400;
    private final int msgParseError = 500;

    private final int msgComments = 101;
    private final int msgCommentsNetworkFail = 301;
    private final int msgCommentsEmpty = 401;
    private final int msgCommentsParseError = 501;

    private final int msgStarFailed = 403;

    /**
     * Created with the activity on the main thread, so handleMessage runs there; every network
     * callback sends it messages instead of touching views itself.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its kind, hides the loading indicator and the progress text.
            if (loadingIndicator != null) {
                loadingIndicator.hide();
                progressText.setVisibility(View.GONE);
            }

            // Refreshed on every message because loadBusinessDetail sets collected off the main
            // thread.
            updateCollectIcon();

            switch (msg.what) {
                // The server copy replaces the field and rebuilds the whole page.
                case msgBusiness:
                    business = (Business) msg.obj;
                    if (business != null) {
                        fillBusinessData();
                    } else {
                        ToastUtils.showToast(activity, com.mirilia.activity.R.string.empty_date);
                    }
                    break;
                case msgNetworkFail:
                    ToastUtils.showToast(activity, com.mirilia.activity.R.string.str_common_network_fail);
                    break;
                // A failed rating restores the stars from the rating stored on the business.
                case msgStarFailed:
                    try {
                        int userRate = Integer.parseInt(business.getUserRate());
                        showUserRating(userRate);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case msgNotFound:
                    break;
                case msgParseError:
                    ToastUtils.showToast(activity, com.mirilia.activity.R.string.data_parse_erro);
                    break;
                // Clears loadingFeeds so the next onResume may reload.
                case msgComments:
                    loadingFeeds = false;
                    ArrayList<Feed> list = (ArrayList<Feed>) msg.obj;
                    if (!ValidationUtils.isEmpty(list)) {
                        reviewContainer.setVisibility(View.VISIBLE);
                        commentListView.setVisibility(View.VISIBLE);
                        reviewNumText.setVisibility(View.VISIBLE);

                        // When a list is already shown and the newest comment's id differs, a new
                        // comment is assumed and the review count goes up by one.
                        if (!ValidationUtils.isEmpty(feeds) && feeds.get(0).getFeedId() != list.get(0).getFeedId()) {
                            feeds.clear();
                            feeds.addAll(list);
                            commentAdapter.notifyDataSetChanged();


                            try {
                                // Example: a count of "3" becomes "4", and since 4 is above 2 the
                                // full-list link is shown.
                                business.setFeedNum((Integer.parseInt(business.getFeedNum()) + 1) + "");
                                reviewNumText.setText(business.getFeedNum() + " Reviews");
                                if (Integer.parseInt(business.getFeedNum()) > 2) {
                                    moreCommentsLayout.setVisibility(View.VISIBLE);
                                    moreCommentsLayout.setOnClickListener(clickListener);
                                } else {
                                    moreCommentsLayout.setVisibility(View.GONE);
                                }
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }


                        } else {
                            // On the first load, or when the newest comment is unchanged, the list
                            // is just replaced; a count that is empty or "0" is raised to "1"
                            // because at least one comment exists.
                            reviewLayout.setOnClickListener(clickListener);
                            feeds.clear();
                            feeds.addAll(list);
                            commentAdapter.notifyDataSetChanged();
                            if (business != null && (StringUtils.isEmpty(business.getFeedNum()) || "0".equals(business.getFeedNum()))) {
                                reviewNumText.setText("1 " + getString(com.mirilia.activity.R.string.publish_yelp_comment_title));
                                business.setFeedNum("1");
                            }

                        }


                        // Posted so the scroll to the top runs after the new list has been laid
                        // out.
                        if (firstLoad) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            });
                            firstLoad = false;
                        }
                    }
                    break;
                // A failed reload keeps the comments already shown and hides the section only when
                // there are none.
                case msgCommentsNetworkFail:
                    loadingFeeds = false;
                    if (ValidationUtils.isEmpty(feeds)) {

                        reviewContainer.setVisibility(View.GONE);
                        moreCommentsLayout.setVisibility(View.GONE);
                        commentListView.setVisibility(View.GONE);
                    }

                    break;
                // An empty reply hides the review section even when comments were shown before.
                case msgCommentsEmpty:
                    loadingFeeds = false;
                    reviewContainer.setVisibility(View.GONE);
                    moreCommentsLayout.setVisibility(View.GONE);
                    commentListView.setVisibility(View.GONE);

                    break;
                // A parse error behaves like a network failure: the shown comments stay, and the
                // section is hidden only when none are shown.
                case msgCommentsParseError:
                    loadingFeeds = false;
                    if (ValidationUtils.isEmpty(feeds)) {
                        reviewContainer.setVisibility(View.GONE);
                        moreCommentsLayout.setVisibility(View.GONE);
                        commentListView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    /**
     * Checked before a star tap submits a rating; while it is true, the stars ignore taps.
     */
    private boolean starSubmitting = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles the three comment actions
     * from the intent filter.
     */
    BroadcastReceiver feedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!StringUtils.isEmpty(action)
                    && action.equals("android.intent.filter.delete.feed")) {
                if (business != null) {
                    // A deletion lowers the count by one and relabels it, e.g. "3" becomes "2
                    // Reviews" and "2" becomes "1 Review"; a count of 0 stays unchanged.
                    int feedNum = Integer.parseInt(business.getFeedNum());
                    if (feedNum > 0) {
                        business.setFeedNum((feedNum - 1) + "");
                        feedNum = feedNum - 1;

                        if (feedNum == 1) {
                            reviewNumText.setText(business.getFeedNum() + " Review");
                        } else {

                            reviewNumText.setText(business.getFeedNum()
                                    + " Reviews");
                        }
                        LogHelper.logInfo("delFeedReceiver", "num = " + business.getFeedNum());
                    }
                }
            } else if (!StringUtils.isEmpty(action) && action.equals("com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL")) {
                // A finished comment reloads the list, shows the finished notification and removes
                // the sending one.
                loadComments(businessId);
                showNotification("comment succeed", NOTIFY_ID_SENT);
                cancelNotification(NOTIFY_ID_SENDING);
            } else if (!StringUtils.isEmpty(action) && action.equals("com.mirilia.ACTION.ADD_NEW_FEED")) {
                showNotification("sending comment", NOTIFY_ID_SENDING);

            }

        }
    };

    /**
     * Request tags passed to BookmarkService and returned as from in every callback, so one
     * callback can tell adds from removals.
     */
    private final int collectCode = 11;
    private final int uncollectCode = 12;

    /**
     * Raised in onStart and cleared in each outcome; while set, new bookmark requests are dropped.
     */
    boolean collectRequesting = false;
    private BookmarkService bookmarkService;
    private RequestCallback bookmarkCallback;

    /**
     * Sends an add or remove bookmark request for the business and user. The callback and the
     * service are created once and reused, and a request is ignored while another is in flight.
     */
    private void collectBusiness(final String businessId, final int bookmarkCode) {
        if (collectRequesting) {
            return;
        }
        if (bookmarkCallback == null) {
            // On a network or parse error the state goes back to its value before the tap, e.g. a
            // failed add sets collected to false again, and a toast explains why.
            bookmarkCallback = new RequestCallback() {
                @Override
                public void onStart(int from) {
                    collectRequesting = true;
                }

                @Override
                public void onNetErro(int from) {
                    collectRequesting = false;
                    switch (from) {
                        case collectCode:
                            collected = false;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.str_common_network_fail);
                            break;
                        case uncollectCode:
                            collected = true;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.str_common_network_fail);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onDataParseErro(int from) {
                    collectRequesting = false;
                    switch (from) {
                        case collectCode:
                            collected = false;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.data_parse_erro);
                            break;
                        case uncollectCode:
                            collected = true;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.data_parse_erro);
                            break;
                        default:
                            break;
                    }
                }

                // On success the state is set to the requested value, and a toast confirms the add
                // or the removal.
                @Override
                public void onSuccesful(int from, ResponseData<?> data) {
                    collectRequesting = false;
                    switch (from) {
                        case collectCode:
                            collected = true;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.collection_succ);
                            break;
                        case uncollectCode:
                            collected = false;
                            updateCollectIcon();
                            ToastUtils.showToast(YelpDetailActivity.this, com.mirilia.activity.R.string.uncollection_succ);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // One service serves both requests; the code passed with the call picks the operation and
        // comes back as from.
        if (bookmarkService == null) {
            bookmarkService = new BookmarkService(bookmarkCallback);
        }
        if (bookmarkCode == collectCode) {
            bookmarkService.addBookmark(businessId, myUid, bookmarkCode);
        } else if (bookmarkCode == uncollectCode) {
            bookmarkService.cancelBookmark(businessId, myUid, bookmarkCode);
        }
    }

    /**
     * True once the title bar is opaque enough for dark icons, set by the scroll listener.
     */
    boolean titleDark = false;

    /**
     * Chooses one of four bookmark icons from the bookmark state and the title bar shade: liked or
     * not, each on a grey backdrop while the bar is clear or plain while it is dark.
     */
    private void updateCollectIcon() {

        if (collected && titleDark) {
            collectButton.setImageResource(com.mirilia.activity.R.drawable.ic_like_pressed);
        } else if (collected && !titleDark) {
            collectButton.setImageResource(com.mirilia.activity.R.drawable.ic_like_red_graybg_ic);
        } else if (!collected && titleDark) {
            collectButton.setImageResource(com.mirilia.activity.R.drawable.ic_like_dark);
        } else if (!collected && !titleDark) {
            collectButton.setImageResource(com.mirilia.activity.R.drawable.ic_liked_white_graybg_ic);
        }
    }

    /**
     * Serves only the inline and floating buy buttons, which both open the flash-sale purchase
     * screen with the serialized business.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.mirilia.activity.R.id.buy_btn:
            case com.mirilia.activity.R.id.buy_btn_float:
                Intent key = new Intent(YelpDetailActivity.this, CheepParchasActivity.class);
                key.putExtra("", (Serializable) business);
                startActivity(key);
                overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);

                break;
            default:
                break;
        }


    }

    /**
     * Holds the last instance assigned in onCreate.
     */
    public static YelpDetailActivity instance = null;
}
