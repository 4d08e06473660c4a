/*
 * Shows the signed-in user's usable coupons and links to coupon history, help and, when the
 * launching intent carries an invitation event with a URL, an invite page. onCreate binds the
 * views, sets up the title bar, shows a loading indicator and starts one coupon request with this
 * activity as its callback. onSuccesful, onNetErro and onDataParseErro then hide the indicator on
 * the UI thread, and the first two choose between the coupon list layout and the history layout.
 * onResume and onPause bracket each visible period with startTime, so a timing report is sent on
 * every pause.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.DrawableUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.UseCouponAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.coupon.CouponRequest;

import java.util.List;

public class YelpCouponActivity extends BaseImageLoadActivity implements
View.OnClickListener, RequestCallback {


	private final String className = this.getClass().getSimpleName();
	private TitleBar titleToolbar;
	private LinearLayout inviteLayout;
	private int userId;
	private LoadingIndicator loadingDialog;
    private ListView couponList;
    private UseCouponAdapter couponAdapter;
    private RelativeLayout historyLayout;
    private RelativeLayout couponLayout;
    /**
     * Read from the "Event" intent extra in onCreate; onClick forwards its URL and the event
     * object itself to the page opened by the invite button.
     */
    private InvitationEvent invitationEvent;

	/**
	 * Set when the instance is built and again in onResume, so every onPause report measures
	 * from the latest resume.
	 */
	long startTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yelp_coupon_activity);
		couponList = (ListView) findViewById(R.id.lv_couponlist);
		couponLayout = (RelativeLayout) findViewById(R.id.Coupon_Layout);
		historyLayout = (RelativeLayout) findViewById(R.id.History_Layout);
		inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
		titleToolbar = new TitleBar(YelpCouponActivity.this, true);
		titleToolbar.setTitle(R.string.me_fragment_my_coupon);
		titleToolbar.setRightText(R.string.help);
		// The 15dp size is converted to pixels once and reused for the drawable bounds and the
		// right padding.
		int drawableSize = (int) ScreenUtils.dpToPx(this, 15.0F);
		Drawable drawable = DrawableUtils.loadDrawable(this, R.drawable.tips2, drawableSize, drawableSize);
		titleToolbar.rightButton.setCompoundDrawables(drawable, null, null, null);
		// With 15dp at density 2 the size is 30px and the padding is 30*3/5 = 18px; multiplying
		// before the integer division means only one rounding step.
		titleToolbar.rightButton.setPadding(0, 0, drawableSize*3/5, 0);
		// The activity listens to the title bar's right button and the three views below, and
		// onClick tells them apart by view id.
		titleToolbar.setRightClickListener(this);
		findViewById(R.id.btn_invite).setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_history1).setOnClickListener(this);
		invitationEvent = (InvitationEvent) this.getIntent().getSerializableExtra("Event");
		// The invite area is shown only when an event with a non-empty URL arrived, and that URL
		// is what the invite click opens.
		if (invitationEvent == null || StringUtils.isEmpty(invitationEvent.getUrl())){
			inviteLayout.setVisibility(View.GONE);
		} else {
			inviteLayout.setVisibility(View.VISIBLE);
		}
		userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
		loadingDialog = new LoadingIndicator(this);
		// The indicator stays up until one of the three request callbacks hides it.
		loadingDialog.show();
		CouponRequest couponRequest = new CouponRequest(YelpCouponActivity.this);
		// Results come back through this activity's RequestCallback methods; this call passes
		// "use" where the history screen passes "history".
		couponRequest.requestCoupons(userId,"",100,"",1,"use");
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();

		// Reports action 129 with the visible duration: resumed at 1000 ms and paused at 6000 ms
		// gives ttm 5000. The uid comes from CSConstants.contact, not from the userId field.
		long endTime = System.currentTimeMillis();
		LogObj.LogDetail logDetail = new LogObj.LogDetail();
		logDetail.setActid(129);
		logDetail.setUid(CSConstants.contact.getUid());
		logDetail.setTtm(endTime - startTime);
		logDetail.setStartTime(startTime);
		logDetail.setEtm(endTime);
		LogReporter.report(getApplicationContext(), logDetail);
	}

	@Override
	protected void onResume() {
		super.onResume();
        startTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_invite:
			Intent intent = new Intent(this, WebViewActivity.class);//转到WebViewActivity
		    intent.putExtra("url", invitationEvent.getUrl());
		    intent.putExtra("name", getString(R.string.invite_friends_get_rewards));
		    intent.putExtra("Event",invitationEvent);

			startActivity(intent);
			YelpCouponActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			// After the page is opened, a zero-length event for action 147 is logged, with start
			// and end both set to the click time.
			long currentTime = System.currentTimeMillis();
			LogObj.LogDetail logDetail = new LogObj.LogDetail();
			logDetail.setActid(147);
			logDetail.setUid(CSConstants.contact.getUid());
			logDetail.setTtm(0L);
			logDetail.setStartTime(currentTime);
			logDetail.setEtm(currentTime);
			LogReporter.report(getApplicationContext(), logDetail);

			break;
		case R.id.btn_title_right:

			Intent webIntent = new Intent(this, WebViewActivity.class);//转到WebViewActivity
			// Without an active domain or help URL the web page is still started, just with no
			// "url" extra.
			if(DomainCache.getActiveDomain() != null && DomainCache.getActiveDomain().getHelpUrl() != null) {
				webIntent.putExtra("url", DomainCache.getActiveDomain().getHelpUrl().toString());
			}
			webIntent.putExtra("name", getString(R.string.help));

			startActivity(webIntent);
			YelpCouponActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			
			break;
		// tv_history and tv_history1 open the same history screen.
		case R.id.tv_history:
			Intent webIntent2 = new Intent(this, YelpHistoryActivity.class);
			startActivity(webIntent2);
			YelpCouponActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.tv_history1:
			Intent webIntent3 = new Intent(this, YelpHistoryActivity.class);
			startActivity(webIntent3);
			YelpCouponActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart(int arg0) {
	}

	@Override
	public void onNetErro(int arg0) {
		// Each callback posts its view changes through runOnUiThread, so they run on the main
		// thread whatever thread delivers the result.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingDialog.hide();
				// A network failure falls back to the same layout as an empty result.
				historyLayout.setVisibility(View.VISIBLE);
				couponLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataParseErro(int arg0) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only the indicator is hidden; both layouts keep whatever visibility they had.
				loadingDialog.hide();
			}
		});
	}

	@Override
	public void onSuccesful(int arg0, final ResponseData<?> arg1) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The data is cast to a raw List and handed to UseCouponAdapter as-is. A non-empty
				// list shows the coupon layout and hides the history layout; anything ListUtils
				// treats as empty does the reverse.
				List list = (List) arg1.getData();
				if(!ListUtils.isEmpty(list)){
					couponAdapter = new UseCouponAdapter(YelpCouponActivity.this, list);
					couponList.setAdapter(couponAdapter);
					couponLayout.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.GONE);
				}
				else{
					historyLayout.setVisibility(View.VISIBLE);
					couponLayout.setVisibility(View.GONE);
				}
				// Runs after either branch, so the indicator is hidden whatever the result.
				loadingDialog.hide();
			}
		});
	}

}
