/*
 * Collects a phone number and a country for SMS login and passes them to the code-entry screen.
 * onCreate loads the country list and picks a default country, the first whose phone code matches
 * PhoneNumberUtils.getCountryCode or else the list's first entry. It then binds views, applies any
 * phone number and country name passed back from the code screen, and wires listeners. Tapping the
 * code label opens CountryCodeActivity, whose result in onActivityResult replaces telCode and
 * countryDisplayName. The next button checks both fields, then starts
 * LoginMobileNumberSendCodeActivity with them as extras and finishes this screen.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Country;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.CountryUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.PhoneNumberUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.LoginUtil;

import java.util.List;

public class LoginMobileNubmerActivity extends MangerActivity implements
		OnClickListener {

	public final int mode = 0;
	/**
	 * Whole seconds since the epoch, taken once when the class loads; being static, every instance
	 * shares the same value.
	 */
	public static int sessionId = (int) (System.currentTimeMillis() / 1000);
	private Button nextButton;
	/**
	 * Request code passed to CountryCodeActivity.start and matched again in onActivityResult.
	 */
	private static final int COUNTRY_CODE_REQUEST = 46546513;
	private AppToolbar toolbar;
	private EditText phoneNumberEdit;
	private TextView countryCodeView;
	private Country selectedCountry;
	private List<Country> countries;
	private String countryName;
	private String telCode;//国家代码
	private String countryDisplayName;
	private MessageDialog dialog;
	/**
	 * Starts empty and is only overwritten in SmsRequestTask, so the next button sends whatever
	 * value it holds at that moment.
	 */
	private String imsi = "";
	private LoginUtil loginWebTask;// 登录task

	private LinearLayout contentLayout;

	private TextView agreementView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mobile_number);
		loginWebTask = new LoginUtil(this);
		countries = CountryUtils.loadCountries(this);
		countryName = CountryUtils.detectCountryFromSim(this, countries);
		int countryCode = PhoneNumberUtils.getCountryCode(this);
		if (!TextUtils.isEmpty("" + countryCode)) {
			for (Country c : countries) {
				// The numeric code is compared as text with getPhoneCode(), e.g. 86 matches
				// "86"; the first match wins.
				if (c.getPhoneCode().equals("" + countryCode)) {
					selectedCountry = c;
					break;
				}
			}
		}
		// Fallback when no phone code matched. loadCountries must return at least one country, or
		// get(0) throws.
		if (selectedCountry == null) {
			selectedCountry = countries.get(0);
		}
		// telCode takes getPhoneCode() and countryDisplayName takes getCountryName();
		// onActivityResult assigns them the same way, and both go to the code screen as extras.
		telCode = selectedCountry.getPhoneCode();
		countryDisplayName = selectedCountry.getCountryName();

		// Must run after selectedCountry is set, because bindViews reads its phone code to fill
		// the "+code" label.
		bindViews();

		// The code screen's back path restarts this activity with "phoneNumber" and "countryName"
		// extras, so a typed number survives a round trip.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String phone = bundle.getString("phoneNumber");
			if (phone != null) {
				phoneNumberEdit.setText(phone);
			}
			String receivedCountryName = bundle.getString("countryName");
			if (!TextUtils.isEmpty(receivedCountryName)) {
				countryName = receivedCountryName;
			}
		}

		bindListeners();

	}
/**
 * 构建用户协议文本
 */
	private SpannableString buildAgreementText() {
		OnClickListener agreementListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(getResources().getString(
						R.string.LogOnManagerAgreementBody)));// 此处填链接
				// NEW_TASK lets the browser open in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// startActivity throws when no app can handle the link. The catch shows a toast
				// raised by bottom_toast_h above the bottom edge instead.
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					int height = (int) getResources().getDimension(
							R.dimen.bottom_toast_h);
					ToastUtils.showToastAt(LoginMobileNubmerActivity.this,
							getString(R.string.browser_error_text),
							Gravity.BOTTOM, 0,
							height);
				}
			}
		};
		String text = getResources().getString(R.string.LogOnManagerAgreement);
		text += getResources().getString(R.string.user_agreement);
		SpannableString result = new SpannableString(text);
		// The span starts where the prefix text ends and runs to the end, so only the appended
		// user_agreement words are clickable and coloured. For example, a 10-char prefix and a
		// 4-char suffix give a span of 10 to 14.
		int start = getResources().getString(R.string.LogOnManagerAgreement)
				.length();
		int end = result.length();
		result.setSpan(new LinkSpan(agreementListener), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.link_color)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
	/**
	 * 绑定视图
	 */
	private void bindViews() {
		nextButton = (Button) findViewById(R.id.btn_login_ay_next);// 下一页
		toolbar = (AppToolbar) findViewById(R.id.toolbar_ota_phone_register);
		phoneNumberEdit = (EditText) findViewById(R.id.phoneNumber_edit);
		countryCodeView = (TextView) findViewById(R.id.tv_login_tel_code);
		countryCodeView.setText("+" + selectedCountry.getPhoneCode());
		agreementView = (TextView) findViewById(R.id.agree_register_textview);
		agreementView.setText(buildAgreementText());// 同意注册文本
		// Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
	}
/**
 * 绑定监听
 */
	private void bindListeners() {
		nextButton.setOnClickListener(this);
		countryCodeView.setOnClickListener(this);

		toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
			@Override
			public void onBackClick() {
				onBackPressed();
			}

			@Override
			public void onRightClick() {
			}

			@Override
			public void onTitleClick() {
			}
		});
		
		// Replaces the default key listener so hardware and soft keys can enter only the digits 0
		// to 9, while the phone input type keeps a numeric keyboard.
		phoneNumberEdit.setKeyListener(new NumberKeyListener(){
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars ={'1','2','3','4','5','6','7','8','9','0'};
                return numberChars;
            }
 
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
	}
/**
 * 可点击的协议链接
 */
	class LinkSpan extends ClickableSpan implements View.OnClickListener {

		/**
		 * Click handler that this span forwards to, built in buildAgreementText to open the
		 * agreement link.
		 */
		private final OnClickListener listener;

		public LinkSpan(OnClickListener listener) {
			this.listener = listener;
		}

		/**
		 * Overrides ClickableSpan.onClick and also satisfies View.OnClickListener; taps on the
		 * span are passed straight to the stored listener.
		 */
		public void onClick(View v) {
			listener.onClick(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_ay_next:
			// Guard order matters: a missing country is reported before the phone number is
			// checked, and either failure leaves this screen open.
			if (!isNotEmpty(countryDisplayName)) {
				dialog = new MessageDialog(this, getString(R.string.prompt_oops),
						getString(R.string.country_empty_msg));// 请输入国家
				break;
			}
			if (!isNotEmpty(phoneNumberEdit.getText().toString())) {
				dialog = new MessageDialog(this, getString(R.string.prompt_oops),
						getString(R.string.isnull));
				// Clears the field after an empty number is rejected.
				phoneNumberEdit.setText("");
				break; // 输入不合法
			} else {
				// Closes any progress dialog still showing from AppUtils before leaving the
				// screen.
				AppUtils.dismissDialog();
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", phoneNumberEdit.getText()
						.toString());
				intent.putExtra("telcode", telCode);
				intent.putExtra("countryName", countryDisplayName);
				intent.putExtra("Imsi", imsi);
				intent.setClass(this, LoginMobileNumberSendCodeActivity.class);
				startActivity(intent);
				// Finishing here means back on the code screen cannot return to this instance;
				// that screen starts a fresh one with extras instead.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;
			}

		case R.id.tv_login_tel_code:
			CountryCodeActivity.start(this, COUNTRY_CODE_REQUEST, countries);
			break;
		}

	}

	/**
	 * 判断字符串非空
	 */
	private boolean isNotEmpty(String data) {
		// Returns false for null or length zero; a string of spaces counts as non-empty.
		if (data != null && data.length() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dialog = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish and the slide-down animation come before super, so the custom exit animation
		// replaces the default one.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
		super.onBackPressed();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the selection; a cancelled picker keeps the current code and
		// name.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COUNTRY_CODE_REQUEST:
				// The picker returns the chosen Country as a Serializable under "country"; the
				// label, telCode and countryDisplayName are all refreshed from it.
				Country country = (Country) data.getSerializableExtra("country");
				countryCodeView.setText("+" + country.getPhoneCode());
				telCode = country.getPhoneCode();
				countryDisplayName = country.getCountryName();
				break;
			}
		}
	}

	/**
	 * Checks the number with ContactWebService.isRegistered off the UI thread. "1" reads the IMSI
	 * and opens the code screen, "4" shows an already-registered dialog, "3" only closes the
	 * progress dialog, "socketError" runs a network check, and anything else shows a generic
	 * error.
	 */
	private class SmsRequestTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgressDialog("",
					getResources().getString(R.string.send_sms_code),
					LoginMobileNubmerActivity.this);
		}

		@Override
		protected String doInBackground(String... args) {
			String result = ContactWebService.isRegistered(
					phoneNumberEdit.getText().toString(), telCode);
			if(result.equals("1")){
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				imsi = telephonyManager.getSubscriberId();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				AppUtils.dismissDialog();
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", phoneNumberEdit.getText()
						.toString());
				intent.putExtra("telcode", telCode);
				intent.putExtra("countryName", countryDisplayName);
				intent.putExtra("Imsi", imsi);
				intent.setClass(LoginMobileNubmerActivity.this,
						LoginMobileNumberSendCodeActivity.class);// 下一页面
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if ("4".equals(result)) {
				AppUtils.dismissDialog();
				dialog = new MessageDialog(LoginMobileNubmerActivity.this,
						getString(R.string.sorry),
						getString(R.string.hasregister));
			} else if("3".equals(result))
			{
				AppUtils.dismissDialog();
			}
			else if (result.equals("socketError")) {
				AppUtils.dismissDialog();
				NetworkUtils.checkNetworkOrToast(LoginMobileNubmerActivity.this);
			} else{
				AppUtils.dismissDialog();
				dialog = new MessageDialog(LoginMobileNubmerActivity.this,
						getString(R.string.sorry),
						getString(R.string.str_common_error));
			}
				

		}

	}

}
