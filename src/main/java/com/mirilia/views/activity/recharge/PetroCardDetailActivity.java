/*
 * Shows one bound card, passed in as a RechargeBean under the "Card" extra, and lets the user
 * unbind it. onCreate reads the current user id and the card; initViews then wires the toolbar and
 * the unbind button, and bindCardInfo fills in the logo, the masked number and the bind time.
 * Tapping unbind posts a GAMECARDUNBIND command with the uid and card number from a worker thread.
 * The callback parses the reply and messages the main-thread handler, which dismisses the loading
 * dialog and, on success, finishes with RESULT_OK.
 */
package com.mirilia.views.activity.recharge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.recharge.GameCardUnbindReqBean;
import com.mirilia.model.recharge.GameCardUnbindResBean;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;

/**
 * 石油-卡详情
 */

public class PetroCardDetailActivity extends MangerActivity{
  private AppToolbar toolbar;
  private ImageView cardLogo;
  private TextView cardNumView;
  private TextView dateView;
  private Button unbindBtn;
  private LoadingDialog2 loadingDialog;
  private View errorView;
  private ImageView networkErrorIcon;
  /**
   * Set and read only inside the HTTP success callback, on the callback's thread.
   */
  private BaseResponseBean<GameCardUnbindResBean> unbindResponse;
  /**
   * Built on the main thread during field setup, so handleMessage runs there; code 0 marks any
   * failure and code 1 a successful unbind.
   */
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what){
        case 0://请求数据失败
          loadingDialog.dismiss();
          break;
        case 1://解绑成功,关闭当前页面
          loadingDialog.dismiss();
          PetroCardDetailActivity.this.setResult(RESULT_OK); // RESULT_OK 是 Android 提供的常量，值为 -1
          PetroCardDetailActivity.this.finish();
          break;
      }
    }
  };
  private int userId;
  private RechargeBean cardBean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_petrol_detail);
    userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
    // The card is read from the extras bundle under the "Card" key, so callers must put a
    // RechargeBean under that exact key.
    cardBean = (RechargeBean) getIntent().getExtras().getSerializable("Card");
    // initViews must run before bindCardInfo, which writes into the views it finds.
    initViews();
    bindCardInfo();
  }

  private void initViews(){
    networkErrorIcon = findViewById(R.id.iv_public_network_error_icon);
    Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(networkErrorIcon);
    toolbar = (AppToolbar)findViewById(R.id.toolbar_activity_recharge_petrol_detail);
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
    cardLogo = (ImageView)findViewById(R.id.iv_activity_recharge_petrol_detail_card_logo);
    cardNumView = (TextView)findViewById(R.id.tv_activity_recharge_petrol_detail_card);
    dateView = (TextView)findViewById(R.id.tv_activity_recharge_petrol_detail_date);
    unbindBtn = (Button)findViewById(R.id.btn_activity_recharge_petrol_detail);
    unbindBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no card the button does nothing, so no request is sent without a card number.
        if(cardBean != null) {
          unbindCard(""+userId, cardBean.getGamenum());
        }
      }
    });
    errorView = findViewById(R.id.ic_gold_ay_convert_network_error);
    loadingDialog = new LoadingDialog2(this);
  }

  private void bindCardInfo(){
    if(cardBean != null){
      ImageDisplayUtils.displayWithOptions(cardBean.getPic(), cardLogo, ImageDisplayUtils.squareLoadingOptions);
      // The number is shown through StringUtils.maskMiddle with arguments 0 and 4 rather than in
      // full.
      cardNumView.setText(""+StringUtils.maskMiddle(cardBean.getGamenum(),0,4));
      // The pattern is applied with the device's default locale and time zone.
      SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy,HH:mm");
      // create_time holds seconds as a string; times 1000 it gives the milliseconds Date expects,
      // so "90" becomes 90000 ms. The formatted text then fills the placeholder of the
      // biding_card_time string.
      dateView.setText(""+String.format(getResources().getString(R.string.biding_card_time),format.format(new Date(Long.parseLong(cardBean.getCreate_time()) * 1000))));
    }
  }

  private void unbindCard(String uid, String cardNum){
    loadingDialog.show();
    BaseRequestBean requestBean = new BaseRequestBean();
    requestBean.setCommandOrder(new String[]{"GAMECARDUNBIND"});
    // commandNum comes from the length of commandOrder, which is 1 here.
    requestBean.setCommandNum(requestBean.getCommandOrder().length);
    requestBean.setCommand(new GameCardUnbindReqBean());
    // GameiCardUnbind is an inner class, so it is created through the command instance before the
    // uid and card number are set on it.
    GameCardUnbindReqBean.GameiCardUnbind gameiCardUnbind = ((GameCardUnbindReqBean)requestBean.getCommand()).new GameiCardUnbind();
    gameiCardUnbind.setUid(uid);
    gameiCardUnbind.setCardNum(cardNum);
    ((GameCardUnbindReqBean) requestBean.getCommand()).setGAMECARDUNBIND(gameiCardUnbind);
    // The JSON is built on the main thread, and only the final string is handed to the worker
    // Runnable.
    final String jsonString = new Gson().toJson(requestBean);
    ThreadUtils.execute(new Runnable() {

      @Override
      public void run() {
        HttpClient2.post(PetroCardDetailActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(),
                jsonString, new HttpCallback() {

                  @Override
                  public void onFailure2(Request call, IOException e) {
                    handler.sendEmptyMessage(0);
                  }

                  @Override
                  public void onStart2() {
                    handler.sendEmptyMessage(0);
                  }

                  @Override
                  public void onSuccess(String t) {
                    try {
                      Type type = new TypeToken<BaseResponseBean<GameCardUnbindResBean>>() {
                      }.getType();
                      unbindResponse = new Gson().fromJson(t, type);
                      // Only a positive server unixTime updates TimestampHolder.
                      if(unbindResponse.getUnixTime() > 0){
                        TimestampHolder.setTimestamp(unbindResponse.getUnixTime());
                      }
                      // A result of exactly 1 means the card was unbound. Any other result goes to
                      // the else branch, and a parse error or a null in the getCommand chain goes
                      // to the catch; both send 0.
                      if(unbindResponse.getCommand().getGAMECARDUNBIND().getResult() == 1){//操作成功
                        handler.sendEmptyMessage(1);
                      }else{//操作失败
                        handler.sendEmptyMessage(0);
                      }
                    } catch (Exception e) {
                      handler.sendEmptyMessage(0);
                    }
                  }
                });
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
