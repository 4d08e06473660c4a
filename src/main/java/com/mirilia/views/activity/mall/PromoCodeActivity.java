/*
 * Submits a promo code as a GETPROMOCODECOUPON command to the active API domain. The code is
 * either typed by the user or prefilled from the "code" extra. The submit button is enabled only
 * while the field is non-empty, and each edit clears the previous error text. The HTTP callback
 * runs off the main thread, stores the parsed reply in response, and forwards the server's result
 * and msg to resultHandler. A result of 1 shows msg in a custom centered toast and finishes with
 * RESULT_OK. A result of 0 shows msg, or "ERROR" when it is absent, in errorText. Back via the
 * system key reports RESULT_CANCELED.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.GetPromoCodeCouponReqBean;
import com.mirilia.model.mall.GetPromoCodeCouponResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

public class PromoCodeActivity extends Activity implements View.OnClickListener {
	private TextView tipView;
	private EditText codeEdit;
	private Button submitButton;
	private ImageButton clearButton;
	private BaseResponseBean<GetPromoCodeCouponResBean> response;
	private TextView errorText;
	private ImageView backButton;

	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, PromoCodeActivity.class), requestCode);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_promo_code);
		StatusBarUtils.setTranslucentStatus(this, true);
		StatusBarUtils.applyFitsSystemWindows(this);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.c_323232));
		initViews();
		initListeners();
		// The text watcher is attached in initListeners before this setText. A prefilled code
		// therefore runs afterTextChanged and enables the submit button. For example, "ABC"
		// enables it and leaves the caret at position 3.
		String promo_code = getIntent().getStringExtra("code");
		if (!TextUtils.isEmpty(promo_code)) {
			codeEdit.setText(promo_code);
			codeEdit.setSelection(promo_code.length());
		}
	}

	private void initViews() {
		errorText = (TextView) findViewById(R.id.error_tv);
		backButton = (ImageView) findViewById(R.id.back_iv);
		tipView = (TextView) findViewById(R.id.tv_mall_promo_code_tip);
		codeEdit = (EditText) findViewById(R.id.edit_mall_promo_code);
		submitButton = (Button) findViewById(R.id.btn_mall_promo_code_submit);
		// Starts disabled; the watcher in initListeners enables it once the field has at least one
		// character.
		submitButton.setEnabled(false);
		clearButton = (ImageButton) findViewById(R.id.tv_mall_promo_code_clear);
	}

	private void initListeners() {
		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, which a caller receives as RESULT_CANCELED.
				finish();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change, including clearing, wipes the server message from the last
				// submission. For example, going from "A" to "" also disables submit.
				int length = s.toString().length();
				errorText.setText("");
				if (length == 0) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mall_promo_code_submit:
			String code = codeEdit.getText().toString();
			// An empty field sends nothing, even if the button is still enabled.
			if (!TextUtils.isEmpty(code)) {
				submitCode(code);
			}
			break;
		case R.id.tv_mall_promo_code_clear:
				// Emptying the field goes through the watcher, which disables submit and clears
				// errorText.
				codeEdit.setText("");
			break;
		}
	}

	private void submitCode(String code) {
		// The envelope holds a one-name command order and a commandNum equal to its length (1).
		// The inner GetPromoCodeCoupon is created on the command instance and carries the code
		// exactly as typed, untrimmed.
		BaseRequestBean<GetPromoCodeCouponReqBean> requestBean = new BaseRequestBean<>();
    	String[] command_order = new String[]{"GETPROMOCODECOUPON"};
    	requestBean.setCommandOrder(command_order);
    	requestBean.setCommandNum(requestBean.getCommandOrder().length);
    	requestBean.setCommand(new GetPromoCodeCouponReqBean());
    	GetPromoCodeCouponReqBean.GetPromoCodeCoupon item = requestBean.getCommand().new GetPromoCodeCoupon();
		item.setCode(code);
    	requestBean.getCommand().setGETPROMOCODECOUPON(item);
		final String json = new Gson().toJson(requestBean);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
					@Override
					public void onSuccess(String json) {
						Type type = new TypeToken<BaseResponseBean<GetPromoCodeCouponResBean>>(){}.getType();
						response = new Gson().fromJson(json, type);
						// Gson yields null for an empty body. That case is reported as message 0
						// with no text, so errorText shows "ERROR".
						if (response != null) {
							if (response.getUnixTime() > 0L) {
								TimestampHolder.setTimestamp(response.getUnixTime());
							}
							if (response.getCommand().getGETPROMOCODECOUPON().getResult() == 1) {
							}
							// the result code doubles as the message type for the handler
							Message message = resultHandler.obtainMessage();
							message.obj = response.getCommand().getGETPROMOCODECOUPON().getMsg();
							// The handler acts only on 0 and 1, so any other result code from the
							// server leaves the screen unchanged.
							message.what = response.getCommand().getGETPROMOCODECOUPON().getResult();
							resultHandler.sendMessage(message);
						} else {
							resultHandler.sendEmptyMessage(0);
						}
					}
					@Override
					public void onStart2() {
						resultHandler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure2(Request request, IOException e) {
						resultHandler.sendEmptyMessage(0);
					}
				});
			}
		});
	}

	/**
	 * Created as an activity field, so it is bound to the main thread's looper, and views can be
	 * updated here from messages sent by the network thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						String content = (String) msg.obj;
						errorText.setText(content);
					} else {
						errorText.setText("ERROR");
					}
					break;
				case 1:
					// On success, the server's message is shown only when present, but the screen
					// closes with RESULT_OK either way.
					if (msg.obj != null) {
						String content = (String) msg.obj;
						LayoutInflater inflater = LayoutInflater.from(PromoCodeActivity.this);
						View toast_layout = inflater.inflate(R.layout.custom_toast, null);
						LinearLayout toast_linear = (LinearLayout) toast_layout.findViewById(R.id.toast_linear);
						// The toast's content is a fixed 133 dp wide, converted to pixels for this
						// screen, with its height wrapping the text.
						RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams((int) ScreenUtils.dipToPx(PromoCodeActivity.this, 133.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
						toast_linear.setLayoutParams(lay);
						TextView toast_text = (TextView) toast_layout.findViewById(R.id.tv_toast_clear);
						toast_text.setText(content);
						Toast toast = new Toast(PromoCodeActivity.this);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(toast_layout);
						toast.show();
					}
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};
}
