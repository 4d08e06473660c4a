/*
 * Third step of adding a UnionPay card, where a verification code is entered. Setup wires the
 * views, loads an animated network-error image with Glide and routes the toolbar back button to
 * the normal back behaviour. Results are reported through handler: codes 0 and 3 dismiss
 * progressDialog, and code 1 also returns RESULT_OK to the caller and closes the screen.
 */
package com.mirilia.views.activity.pay.union;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

public class UnionPayAddCardSendCodeActivity extends MangerActivity{
    private Button nextButton,sendCodeButton;
    private AppToolbar toolbar;
    private TextView tipsText;
    private View errorView;
    private EditText codeEdit;
    private LoadingDialog2 progressDialog;
    private ImageView errorImage;

    /**
     * Bound to the thread that constructs the activity, so messages posted from other threads are
     * handled where dialogs and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    break;
                case 1:
                    progressDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_unionpay_send);
        initViews();
        initListeners();
    }

    private void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // Back from the toolbar behaves the same as the system back key.
                onBackPressed();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initViews() {
        errorImage = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // asGif keeps the drawable animated, and DiskCacheStrategy.SOURCE caches the original
        // resource data rather than a resized copy.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        toolbar = (AppToolbar)findViewById(R.id.toolbar_pay_unionpay);
        nextButton = (Button)findViewById(R.id.btn_activity_pay_unionpay_next);
        sendCodeButton = (Button)findViewById(R.id.btn_activity_pay_unionpay_send);
        codeEdit = (EditText)findViewById(R.id.edit_pay_unionpay_code);
        tipsText = (TextView)findViewById(R.id.tv_activity_pay_unionpay_tips);
        errorView = findViewById(R.id.ic_gold_ay_convert_network_error);
        progressDialog = new LoadingDialog2(this);
    }
    private boolean isValid() {

        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
