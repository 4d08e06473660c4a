/*
 * Full-width dialog that shows a reward amount and a button that closes it; touches outside the
 * dialog do not close it. showReward reads "Currency" and "Money" from a JSON object and puts
 * currency followed by amount into the p_dollar_owend string.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;

import org.json.JSONObject;

public class RewardDialog extends Dialog implements android.view.View.OnClickListener {
	
	private static final String TAG = "SharePayResultSuccDialog";
	
	private Button knowButton;
	private TextView rewardView;
	
	private Context context;

	public RewardDialog(Context context) {
		super(context,R.style.exit_dialog_style);
		setContentView(R.layout.share_pay_result_succ_layout);
		
		this.context = context;
		
		knowButton = (Button) findViewById(R.id.share_know_button);
		knowButton.setOnClickListener(this);
		rewardView = (TextView) findViewById(R.id.share_pay_result_succ_reward);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		//让背景透明
		window.setBackgroundDrawableResource(R.color.translucent); 
		
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		// Only the know button has this dialog as its listener, so it is the one id handled.
		switch (view.getId()) {
		  case R.id.share_know_button:
			      dismiss();
			break;
		}
	}
	
	public void showReward(JSONObject data) {
		// Null data leaves the reward text unchanged.
		if (data != null) {
			
			// optString gives "" for a missing key. Example: Currency "$" and Money "5" insert
			// "$5"; with both missing, "" is inserted.
			String rawMoney = data.optString("Money");
			String rawCurrency = data.optString("Currency");
			rewardView.setText(context.getString(R.string.p_dollar_owend, rawCurrency + rawMoney));
		}
	}
	
}
