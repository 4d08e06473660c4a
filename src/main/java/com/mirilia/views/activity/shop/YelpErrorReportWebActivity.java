/*
 * Displays a web error-report form for one business and turns the page's special links into app
 * actions. start() launches it with the business as an extra. onCreate finishes at once without
 * one; otherwise it builds the report URL from the active domain, user, business, app constants
 * and optional location, and loads it only when the network is connected. The WebViewClient and
 * WebChromeClient pass work to ErrorReportHandler as messages. A network or main-frame load
 * failure shows the error layout, a passfeedbusiness link opens YelpDetailActivity for its bid,
 * and a closepage link or the OK button of a JavaScript alert finishes the activity.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.WebViewActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;

public class YelpErrorReportWebActivity extends BaseImageLoadActivity implements View.OnClickListener, RequestCallback{
	
	private static final String TAG = "YelpErrorReportWebActivity";
	
	private ProgressBar progressBar;
	
	private WebView webView;
	
	private AutoRelativeLayout netErrorLayout;
	
	private ImageView errorImage;
	
	/**
	 * The JavaScript alert currently shown, if any; onJsAlert checks it so that only one alert
	 * dialog is open at a time.
	 */
	private AlertDialog dialog;
	
	/**
	 * Shared, non-cancelable builder reused for every alert; each use replaces its message and its
	 * OK action.
	 */
	private AlertDialog.Builder dialogBuilder;

	/**
	 * Not a message code: it is compared with WebView progress, where 100 means the page has
	 * finished loading.
	 */
	private static final int MSG_PROGRESS_COMPLETE 		= 100;
	private static final int MSG_RESULT_300				= 300;
	private static final int MSG_ERROR_400				= 400;
	private static final int MSG_ERROR_500				= 500;
	private static final int MSG_NET_ERROR				= 600;
	private static final int MSG_OPEN_MIRILIA_URL			= 700;
	private static final int MSG_CLOSE_PAGE		= 800;
	
	
	private LoadingIndicator loadingDialog;
	
	/**
	 * An ErrorReportHandler created in onCreate; the WebView callbacks send their results here
	 * instead of changing the activity directly.
	 */
	private Handler handler;
	
	private Business business;
	
	
	/**
	 * Opens the page for the given business with a slide-in animation; the business travels as an
	 * extra that onCreate reads back with getSerializableExtra.
	 */
	public static void start(Activity context, Business business) {
		Intent intent = new Intent(context, YelpErrorReportWebActivity.class);
		intent.putExtra("business", business);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yelp_error_report_web_activity);
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		initViews();
		
		// Created before any load starts, because the WebView callbacks set up in initViews post
		// to it.
		handler = new ErrorReportHandler(this);
		Intent intent = getIntent();
		// Without an intent or a business there is nothing to report on, so the activity closes
		// before any page is loaded.
		if(intent==null){
			finish();
			return;
		}
		business = (Business) intent.getSerializableExtra("business");
		if(business == null){
			finish();
			return;
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		loadBusinessUrl(business);
	}
	
	private void initViews() {
		errorImage = (ImageView) findViewById(R.id.error_image);
		Glide.with(this)
		.load(Integer.valueOf(R.drawable.network_error_gif))
		.asGif()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(errorImage);
		findViewById(R.id.back_btn).setOnClickListener(this);
		netErrorLayout = (AutoRelativeLayout) findViewById(R.id.activity_yelp_error_report_web_net_err_lyt);
		webView = (WebView) findViewById(R.id.activity_yelp_error_report_web_webview);
		// JavaScript has to stay on for the page's alerts to reach onJsAlert; wide viewport and
		// overview mode fit the page to the screen width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		WebViewActivity.setWebViewMiriliaAgent(webView);

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(
					WebView view,
					SslErrorHandler handler,
					SslError error) {
				showOnReceivedSslErrorDialog(view, handler, error);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// When offline, the load is reported as MSG_NET_ERROR and super is not called;
				// passfeedbusiness URLs are forwarded as MSG_OPEN_MIRILIA_URL instead of starting
				// normally.
				if (!NetworkUtils.isNetworkConnected(YelpErrorReportWebActivity.this)) {
					handler.sendEmptyMessage(MSG_NET_ERROR);
				}else if (!TextUtils.isEmpty(url) && url.startsWith("mirilia://passfeedbusiness.com")) {
					Message msg = handler.obtainMessage(MSG_OPEN_MIRILIA_URL);
					msg.obj = url;
					msg.sendToTarget();
				}else{
					super.onPageStarted(view, url, favicon);
				}
            };
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean result = true;//如果不需要其他对点击链接事件的处理返回true，否则返回false
				// Returning true stops the WebView from loading the link itself. The
				// passfeedbusiness prefix check is case-sensitive, while closepage must match the
				// whole URL ignoring case; every other link returns false and loads normally.
				if (!TextUtils.isEmpty(url) && url.startsWith("mirilia://passfeedbusiness.com")) {
					Message msg = handler.obtainMessage(MSG_OPEN_MIRILIA_URL);
					msg.obj = url;
					msg.sendToTarget();
				} else if("mirilia://closepage".equalsIgnoreCase(url)){
					//关闭网页
					handler.sendEmptyMessage(MSG_CLOSE_PAGE);
				} else{
					result = false;
				}

                return result;
            }
            
            @Override
            public void onReceivedError(WebView view,
            		WebResourceRequest request, WebResourceError error) {
            	// This overload also fires for failed subresources; only the page's own error
            	// shows the error layout.
            	super.onReceivedError(view, request, error);
            	if (request.isForMainFrame()) {
            		handler.sendEmptyMessage(MSG_NET_ERROR);
            	}
            }
		});
		loadingDialog = new LoadingIndicator(this);
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, final String url,
					final String message, final JsResult result) {
				boolean isJsAlertShow = false;
				// A second alert arriving while one is showing returns false, leaving it to the
				// WebView's default handling.
				if (null == dialog || !dialog.isShowing()) {
					dialogBuilder
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// confirm() releases the waiting JavaScript before the page is
									// closed through MSG_CLOSE_PAGE.
									result.confirm();
									handler.sendEmptyMessage(MSG_CLOSE_PAGE);
								}
							});
					dialogBuilder.setMessage(message);
					dialog = dialogBuilder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					isJsAlertShow = true;
				}
				return isJsAlertShow;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The indicator is shown on every progress step and hidden only at 100, when the
				// progress bar is removed and the WebView revealed. webView is null-checked
				// because onDestroy clears it.
				if (null != loadingDialog) {
					loadingDialog.show();
				}
				progressBar.setProgress(newProgress);
				if (newProgress == MSG_PROGRESS_COMPLETE) {
					progressBar.setVisibility(View.GONE);
					if (null != loadingDialog) {
						loadingDialog.hide();
					}
					if (null != webView) {
						webView.setVisibility(View.VISIBLE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private void loadBusinessUrl(Business business) {
		if(business!=null){

			int userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
			StringBuilder reportUrl = new StringBuilder();
			// Each parameter is joined with '&' straight onto the base URL, so they parse as query
			// parameters only if that URL already has a query part; for uid 42 the next piece is
			// "&Uid=42". Uid, BusinessId, language and version are appended unencoded, while the
			// location values go through Uri.encode.
			reportUrl.append(DomainCache.getActiveDomain().getErrorReportUrl().toString());
			reportUrl.append("&Uid=" + userId);
			reportUrl.append("&BusinessId=" + business.getBusinessId());
			reportUrl.append("&Language=" + CSConstants.defaultLanguage);
			reportUrl.append("&Version=" + CSConstants.versionCode);
			reportUrl.append("&System=Android");

			// Location parameters are added only when a GPS location is known; the Set values come
			// from the user's chosen location.
			if(null != LocationConstant.sGpsLocation) {
				reportUrl.append("&Country=" + Uri.encode(LocationConstant.sGpsLocation.getCountry()));
				reportUrl.append("&City=" + Uri.encode(LocationConstant.sGpsLocation.getCity()));
				reportUrl.append("&SetCountry=" + Uri.encode(LocationConstant.sUserLocation.getProvince()));
				reportUrl.append("&SetCity=" + Uri.encode(LocationConstant.sUserLocation.getCity()));
			}

			LogHelper.logDebug(TAG, "Url:" + reportUrl);
			// When offline, the page is never requested and the error layout is shown directly.
			boolean isNetworkConnected = NetworkUtils.isNetworkConnected(this);
			if (!isNetworkConnected) {
				showNetError();
			} else {
				webView.loadUrl(reportUrl.toString());
			}
		}
	}
	
	private void showNetError() {
		netErrorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped, emptied and destroyed before super.onDestroy, and the field is
		// nulled so later progress callbacks skip it.
		if (null != webView) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a closed activity
	 * alive; once the activity has been collected, messages are dropped.
	 */
	private static class ErrorReportHandler extends Handler {
		private WeakReference<YelpErrorReportWebActivity> activityRef;

		public ErrorReportHandler(YelpErrorReportWebActivity activity) {
			activityRef = new WeakReference<YelpErrorReportWebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			YelpErrorReportWebActivity weakReference = activityRef.get();
			if(weakReference != null) {
				switch (msg.what) {
				case MSG_ERROR_400:
				case MSG_ERROR_500:
					// MSG_ERROR_400, MSG_ERROR_500 and MSG_NET_ERROR all end in the same error
					// layout.
					weakReference.showNetError();;
					break;
				case MSG_NET_ERROR:
					weakReference.showNetError();;
					break;
				case MSG_CLOSE_PAGE:
					weakReference.finish();
					break;
				case MSG_OPEN_MIRILIA_URL:
					weakReference.startActivity(new Intent(weakReference, YelpDetailActivity.class)
							.putExtra("BusinessId", Uri.parse((String) msg.obj).getQueryParameter("bid")));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onStart(int arg0) {
		
	}

	@Override
	public void onNetErro(int arg0) {
		// Request callbacks here only hide the loading indicator, and onSuccesful ignores the
		// response.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (null != loadingDialog) {
					loadingDialog.hide();
				}
			}
		});
	}

	@Override
	public void onDataParseErro(int arg0) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (null != loadingDialog) {
					loadingDialog.hide();
				}
			}
		});
	}

	@Override
	public void onSuccesful(int arg0, ResponseData<?> arg1) {

	}
}
