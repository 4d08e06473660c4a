/*
 * Shows the current user's receive key for one unit as text, a logo and a QR code. onCreate reads
 * the user id and the "unit" extra, builds the views, wires the button, then posts a single
 * GETUSERETHERKEY command as JSON on a background thread. The HTTP callback stores the parsed
 * reply in the shared response field and signals the main-thread handler with a message code.
 * Reply data reaches the views only through that handler: code 1 fills in key, name, logo and QR
 * image, and 0 shows a failure toast. The key panel stays behind a tips view until the
 * show-address button is pressed.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.EtherKeyReqBean;
import com.mirilia.model.gold.EtherKeyResBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.QrCodeUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

public class ReceiveActivity extends MangerActivity implements View.OnClickListener {

    private AppToolbar toolbar;
    private Button showAddressButton;
    private View tipsView;
    private View bodyView;
    private TextView titleText ;
    private TextView hashText;
    private ImageView iconImage;
    private ImageView qrCodeImage;

    private int uid;
    private String unit;
    /**
     * Written on the callback thread just before the handler message is sent, then read by the
     * handler in case 1, so the assignment must stay ahead of the send.
     */
    private  BaseResponseBean<EtherKeyResBean> response;

    /**
     * A null or empty unit falls back to "CNY", so onCreate always receives a non-empty unit; for
     * example start(a, "") puts "CNY" into the intent.
     */
    public static void start(Activity activity, String unit) {
        Intent intent = new Intent(activity, ReceiveActivity.class);
        intent.putExtra("unit" , TextUtils.isEmpty(unit) ? "CNY" : unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before requestEtherKey runs, which turns it into the string uid of the request.
        uid = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        unit = getIntent().getStringExtra("unit");
        initViews();
        bindListeners();
        requestEtherKey();

    }

    private void initViews() {
        setContentView(R.layout.activity_gold_receive);

        toolbar = findViewById(R.id.toolbar_gold_ay_receive);
        showAddressButton = findViewById(R.id.btn_gold_ay_receive_show_address);

        tipsView = findViewById(R.id.ic_gold_ay_receive_tips);
        bodyView = findViewById(R.id.ic_gold_ay_receive_body);

        titleText = findViewById(R.id.tv_gold_ay_receive_title);
        hashText = findViewById(R.id.tv_gold_ay_receive_hash);

        iconImage = findViewById(R.id.iv_gold_ay_receive_icon);
        qrCodeImage = findViewById(R.id.iv_gold_ay_receive_code);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    private void bindListeners() {
        showAddressButton.setOnClickListener(this);
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread. Message what 0 means failure and 1 success; any other result code
     * passed through from the server reaches default and changes nothing on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ReceiveActivity.this, "RESULT_FAIL", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Concatenating with "" turns whatever getKey returns into a String, so a null
                    // key shows as the text "null".
                    hashText.setText("" + response.getCommand().getGETUSERETHERKEY().getData().getKey());
                    titleText.setText("" + response.getCommand().getGETUSERETHERKEY().getData().getEname());
                    ImageDisplayUtils.displayWithOptions(response.getCommand().getGETUSERETHERKEY().getData().getLogo(),iconImage, ImageDisplayUtils.squareLoadingOptions);

                    // The QR bitmap is encoded only for a non-empty key, at size 300; with an
                    // empty key the image view keeps its previous content.
                    if(!TextUtils.isEmpty(response.getCommand().getGETUSERETHERKEY().getData().getKey())){
                        qrCodeImage.setImageBitmap(QrCodeUtils.encodeQrCodeCropped(response.getCommand().getGETUSERETHERKEY().getData().getKey(),300));
                    }
                    Toast.makeText(ReceiveActivity.this, "RESULT_SUCCESS", Toast.LENGTH_LONG).show();
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };

    /**
     * Builds the request envelope: commandOrder names one command, commandNum is derived from its
     * length (1 here), and the command object carries the payload. GetEtherKey is an inner class,
     * so it needs the enclosing EtherKeyReqBean instance through .new.
     */
    private void requestEtherKey(){
        BaseRequestBean<EtherKeyReqBean> baseRequestBean = new BaseRequestBean<EtherKeyReqBean>();
        baseRequestBean.setCommandOrder(new String[]{"GETUSERETHERKEY"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        baseRequestBean.setCommand(new EtherKeyReqBean());
        EtherKeyReqBean.GetEtherKey etherKey = baseRequestBean.getCommand().new GetEtherKey();
        etherKey.setUid(uid+"");
        etherKey.setUnit(unit);

        baseRequestBean.getCommand().setGETUSERETHERKEY(etherKey);
        // Serialized on the calling thread so the background runnable only captures the finished
        // JSON string.
        final String jsonBean = new Gson().toJson(baseRequestBean);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.sendPost(DomainCache.getActiveDomain().getUrl().toString(), jsonBean, new HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogHelper.logSafely("" + msg);
                        // The anonymous TypeToken keeps the generic argument, so Gson builds a
                        // BaseResponseBean<EtherKeyResBean> instead of untyped maps.
                        Type type = new TypeToken<BaseResponseBean<EtherKeyResBean>>() {
                        }.getType();
                        response = new Gson().fromJson(msg, type);
                        if (response == null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // Only a positive server time updates the shared TimestampHolder; zero or
                        // a negative value leaves it as it was.
                        if (response.getUnixTime() > 0) {
                            TimestampHolder.setTimestamp(response.getUnixTime());
                        }
                        if (response.getCommand() != null) {
                            if (response.getCommand().getGETUSERETHERKEY().getResult() == 1) {

                            }
                            // The server result code becomes the message what, so 1 selects the
                            // success branch and 0 the failure toast. When the reply has no
                            // command, no message is sent and the screen stays unchanged.
                            handler.sendEmptyMessage(response.getCommand().getGETUSERETHERKEY().getResult());
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request source, IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_gold_ay_receive_show_address:
                tipsView.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
