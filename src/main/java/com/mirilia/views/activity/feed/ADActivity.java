/*
 * Shows an ad or link page in an embedded WebView, with a title, a progress bar and a loading
 * indicator. onCreate builds the views, and initViews sets up the WebView clients and picks a
 * source from the launching Intent. The source is either a plain "ad_url" string or a serialized
 * ADBase, whose link is either loaded directly or first fetched as JSON to pull out a booking
 * deeplink. The fetch result is written to adUrl and signalled to messageHandler by a message
 * code, and the handler then loads the page or shows an "Invalid link" toast. The back button,
 * onBackPressed and onDestroy each destroy the WebView and null its field, and messageHandler
 * checks for that null before loading.
 */
package com.mirilia.views.activity.feed;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ad.ADBase;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.smart.httplibrary.net.RawCallback;
import com.smart.httplibrary.net.OkHttpUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADActivity extends MangerActivity {

	private WebView webView;

	private TextView backView;

	private TextView browserView;

	private TextView adNameView;

	private ProgressBar progressBar;

	private LoadingIndicator loadingIndicator;
	
	private TextView progressText;
	
	/**
	 * Address used by the browser button and by the msgLoadUrl message; starts empty so the
	 * isEmpty checks see nothing to open until the Intent or the JSON response sets it.
	 */
	private String adUrl = "";

	Handler handler = new Handler();

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The back button destroys the WebView before finishing so it stops loading; nulling
			// the field makes messageHandler and onDestroy skip it afterwards.
			switch (v.getId()) {
			case R.id.tv_back:
				if (webView != null) {
					webView.removeAllViews();
					webView.destroy();
					webView = null;
				}

				ADActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.tv_browser:
				// Only a non-empty adUrl is handed, as an ACTION_VIEW Intent, to whatever app
				// handles that URI.
				if (!StringUtils.isEmpty(adUrl)) {
					Uri uri = Uri.parse(adUrl);
					Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
					ADActivity.this.startActivity(intentBrowser);

					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		// Created before initViews because initViews may call show() on it when it starts the
		// first load.
		loadingIndicator = new LoadingIndicator(this);
		initViews();
	}

	
	private void initViews() {

		backView = (TextView) findViewById(R.id.tv_back);
		browserView = (TextView) findViewById(R.id.tv_browser);
		// The browser button starts hidden, though its click handler is still wired below.
		browserView.setVisibility(View.GONE);

		adNameView = (TextView) findViewById(R.id.tv_ad_name);
		
		progressText = (TextView)findViewById(R.id.tv_progress);
		
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		webView = (WebView) findViewById(R.id.wv_ad);

		webView.getSettings().setJavaScriptEnabled(true);
		WebViewActivity.setWebViewMiriliaAgent(webView);
		// Zoom controls, wide viewport and overview mode together let pages open zoomed out to the
		// screen width.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		backView.setOnClickListener(clickListener);
		browserView.setOnClickListener(clickListener);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				progressBar.setProgress(progress);
				// Above 95 percent the page counts as loaded, so the bar and indicator go away
				// without waiting for onPageFinished, which only hides them again.
				if (progress > 95) {
					progressBar.setVisibility(View.GONE);
					if (loadingIndicator != null) {
						loadingIndicator.hide();
						progressText.setVisibility(View.GONE);
					}
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			/** 可以获得请求的连接 **/
			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView webView, final String url) {
				boolean canOpen = false;

				Log.i("WebView", url);
				// URLs containing either substring get the default WebViewClient handling; all
				// others are loaded in this same WebView with the indicator shown, and true is
				// returned because loadUrl has already taken over the navigation.
				if (url.contains("intent") || url.contains("tmall")) {
					canOpen = super.shouldOverrideUrlLoading(webView, url);
				} else {
					String newUrl = url;
					
					loadingIndicator.show();
					progressText.setVisibility(View.GONE);
					
					webView.loadUrl(newUrl);
					canOpen = true;
				}
				
				return canOpen;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingIndicator != null) {
					loadingIndicator.hide();
					progressText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hiding on error as well as on finish keeps a failed load from leaving the
				// indicator on screen.
				if (loadingIndicator != null) {
					loadingIndicator.hide();
					progressText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// SSL errors are passed, with their SslErrorHandler, to
				// showOnReceivedSslErrorDialog instead of the default handling.
				showOnReceivedSslErrorDialog(view, handler, error);
			}
		});

		// The title comes from the "ad_name" extra, else the app string; an ADBase source
		// overwrites it with the bean's ad name.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("ad_name"))) {
			adNameView.setText(getIntent().getStringExtra("ad_name"));
		} else {
			adNameView.setText(R.string.mirilia);
		}

		adUrl = getIntent().getStringExtra("ad_url");
		ADBase adBean = (ADBase) getIntent().getSerializableExtra("adBean");
		// Exactly one source must be given: ad_url alone loads directly, and an ADBase with a
		// non-empty link and no ad_url uses the bean. If both are given, or neither, the page
		// shows the "Invalid link" toast and the indicator is never shown.
		if (!StringUtils.isEmpty(adUrl) && adBean == null) {
			loadingIndicator.show();
			progressText.setVisibility(View.GONE);
			webView.loadUrl(adUrl);

		}else if(StringUtils.isEmpty(adUrl) && adBean != null && !StringUtils.isEmpty(adBean.getLinkUrl())) {
			adNameView.setText(adBean.getAdName());
			loadingIndicator.show();
			progressText.setVisibility(View.GONE);
			
			// An expireTime of exactly -444 loads the link as-is; any other value treats the link
			// as a JSON endpoint.
			if(adBean.getExpireTime()==-444){
				webView.loadUrl(adBean.getLinkUrl());
			}else{
				loadSkyscannerUrl(adBean.getLinkUrl());
			}
			
		}else{
			ToastUtils.showToast(ADActivity.this,
					"Invalid link");
		}

	}
	
	
	/**
	 * Requests url with a JSON content type and walks
	 * hotels_prices[0].agent_prices[0].booking_deeplink. A failed request, a non-success status, a
	 * missing key, an empty array or a JSONException each post msgInvalidLink. On success adUrl is
	 * written before msgLoadUrl is posted, so the handler loads the new value.
	 */
	private void loadSkyscannerUrl(final String url) {

		OkHttpUtil.getWithContentType(url,"application/json" ,
				new RawCallback() {

					@Override
					public void onFailure(okhttp3.Call call, IOException e) {
						e.printStackTrace();
						messageHandler.sendEmptyMessage(msgInvalidLink);
					}

					@Override
					public void onResponse(okhttp3.Call call, Response response)
							throws IOException {
						Log.i("skyscanner", "url" + url);
						// When result is false msgInvalidLink is posted.
						boolean result = response.isSuccessful();
						try {
							if (result) {
								JSONObject mJSON = new JSONObject(response.body()
										.string());
								Log.i("skyscanner", "getData mJSON"
										+ mJSON.toString());
								if (ProtocolParser.hasValue(mJSON,
										"hotels_prices")) {
									JSONArray hotelPrices = mJSON
											.getJSONArray("hotels_prices");
									if (hotelPrices != null
											&& hotelPrices.length() > 0) {
										JSONObject hotelPricesObj = hotelPrices
												.getJSONObject(0);
										if (ProtocolParser.hasValue(
												hotelPricesObj,
												"agent_prices")) {
											JSONArray agentPrices = hotelPricesObj
													.getJSONArray("agent_prices");
											if (agentPrices != null
													&& agentPrices.length() > 0) {
												JSONObject agentObj = agentPrices
														.getJSONObject(0);
												if (ProtocolParser.hasValue(
														agentObj,
														"booking_deeplink")) {
													Log.i("skyscanner",
															"booking_deeplink: "
																	+ agentObj
																			.getString("booking_deeplink"));
													String deeplink = agentObj
															.getString("booking_deeplink");

													if (!StringUtils
															.isEmpty(deeplink)&&deeplink.contains("www.tianxun.com")) {
														// When the deeplink contains the first host name,
														// every occurrence is replaced with the second host;
														// otherwise the deeplink is used unchanged.
														adUrl = deeplink.replace("www.tianxun.com", "www.skyscanner.net");
													}else{
														adUrl = deeplink;
													}
													messageHandler
															.sendEmptyMessage(msgLoadUrl);
												} else {
													messageHandler
															.sendEmptyMessage(msgInvalidLink);
												}
											} else {
												messageHandler
														.sendEmptyMessage(msgInvalidLink);
											}
										} else {
											messageHandler
													.sendEmptyMessage(msgInvalidLink);
										}
									} else {
										messageHandler
												.sendEmptyMessage(msgInvalidLink);
									}
								} else {
									messageHandler
											.sendEmptyMessage(msgInvalidLink);
								}

							} else {
								messageHandler.sendEmptyMessage(msgInvalidLink);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							messageHandler.sendEmptyMessage(msgInvalidLink);
						}

					}
				});

	}

	/**
	 * Final fields with constant initialisers, so they can serve as case labels in messageHandler.
	 */
	private final int msgLoadUrl = 100;

	private final int msgInvalidLink = 400;

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity; WebView
	 * and toast calls happen there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case msgLoadUrl:
				Log.i("adBean", "ad_url: " + adUrl);
				// the WebView may already be destroyed when the request returns
				if (webView != null) {
					webView.loadUrl(adUrl);
				}
				break;
			case msgInvalidLink:
				if (loadingIndicator != null) {
					loadingIndicator.hide();
					progressText.setVisibility(View.GONE);
				}
				ToastUtils.showToast(ADActivity.this,
						"Invalid link");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The same page id is passed to both the resume and the pause report so the two pair up.
		LogReporter.onPageResume(93);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogReporter.onPagePause(93,this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed finishes the activity first; the WebView is then hidden and
		// destroyed, and the null field makes onDestroy skip it.
		if (webView != null) {
			webView.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
