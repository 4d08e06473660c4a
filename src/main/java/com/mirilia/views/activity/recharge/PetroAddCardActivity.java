/*
 * Lets the user add a card. On open it fetches the list of paper types from the server and offers
 * them in a picker; on submit it checks the form and posts an ADDGAMESCARD command. Both requests
 * build a BaseRequestBean with one command name in commandOrder and a matching command object,
 * turn it into JSON with Gson, and post it from a ThreadUtils worker through HttpClient2 to the
 * active domain's API URL. The network callbacks change no views: they store the parsed reply in a
 * field and send a message code to the handler, which runs on the main thread to dismiss the
 * dialog, fill the picker list or finish with RESULT_OK.
 */
package com.mirilia.views.activity.recharge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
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
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.recharge.AddGamescCardReqBean;
import com.mirilia.model.recharge.AddGamescCardResBean;
import com.mirilia.model.recharge.AllPaperTypesReqBean;
import com.mirilia.model.recharge.AllPaperTypesResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 石油-新增卡
 */

public class PetroAddCardActivity extends MangerActivity implements View.OnClickListener{
  private AppToolbar toolbar;
  private EditText cardNumberEdit;
  private EditText paperworkNumEdit;
  private TextView paperworkTypeView;
  private EditText cardUserEdit;
  private Button submitBtn;
  private View errorView;
  private ImageView networkErrorIcon;
  private LoadingDialog2 loadingDialog;
  //卡类型
  private int cardType;

  //用户ID
  private int userId;

  /**
   * Created in onCreate before any request starts, cleared and refilled only in handler case 3,
   * and read by the picker and its select listener.
   */
  private List<CommonDataBean> paperTypes;
  /**
   * Last row picked, passed back through setSelectOptions so the picker reopens on that row; it
   * stays 0 after a reload, matching case 3's choice of the first entry.
   */
  private int selectedPaperTypeIndex = 0;
  /**
   * Null until the types load; validateInput refuses to submit while it is null, and onClick sends
   * its getType() as the paper type.
   */
  private CommonDataBean selectedPaperType;
  /**
   * Built during field setup on the main thread, so handleMessage runs on the main looper; the
   * codes are 0 for any failure, 1 for a card added and 3 for types loaded, and every case
   * dismisses the loading dialog.
   */
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what){
        case 0://请求数据失败
            loadingDialog.dismiss();
          break;
        case 1://新增卡成功,关闭当前页面
            loadingDialog.dismiss();
            PetroAddCardActivity.this.setResult(RESULT_OK); // RESULT_OK 是 Android 提供的常量，值为 -1
            PetroAddCardActivity.this.finish();
          break;
        case 3://证件类型加载成功，默认选中第一项
            loadingDialog.dismiss();
            paperTypes.clear();
            // Reads paperTypesResponse, which the worker callback sets before it sends message 3,
            // so that assignment has to stay ahead of sendEmptyMessage(3).
            paperTypes.addAll(paperTypesResponse.getCommand().getALLPAPERTYPES().getData());
            selectedPaperType = paperTypes.get(0);
            paperworkTypeView.setText(""+selectedPaperType.getName());
          break;
      }
    }
  };
  /**
   * Set on the HTTP callback thread and read on the main thread only after message 3;
   * addCardResponse is read only inside its own callback.
   */
  private BaseResponseBean<AllPaperTypesResBean> paperTypesResponse;
  private BaseResponseBean<AddGamescCardResBean> addCardResponse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_add_petrol_card);
    userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
    // When the caller passes no "type" extra this defaults to 1, and the value goes to the server
    // as chargeType.
    cardType = getIntent().getIntExtra("type", 1);
    initViews();
    paperTypes = new ArrayList<>();
    setListeners();
    loadPaperTypes();
  }

  private void initViews(){
    networkErrorIcon = findViewById(R.id.iv_public_network_error_icon);
    Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(networkErrorIcon);
    toolbar = (AppToolbar)findViewById(R.id.toolbar_activity_recharge_add);
    cardNumberEdit = (EditText)findViewById(R.id.edit_activity_recharge_add_petro_card_number);
    paperworkNumEdit = (EditText)findViewById(R.id.edit_activity_recharge_add_petro_paperwork_num);
    paperworkTypeView = (TextView) findViewById(R.id.edit_activity_recharge_add_petro_paperwork_type);
    cardUserEdit = (EditText)findViewById(R.id.edit_activity_recharge_add_petro_card_user);
    submitBtn = (Button)findViewById(R.id.btn_activity_recharge_add_petro_card);
    errorView = findViewById(R.id.ic_gold_ay_convert_network_error);
    loadingDialog = new LoadingDialog2(this);
  }

  private void setListeners(){
    submitBtn.setOnClickListener(this);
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
    paperworkTypeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new picker is built on every tap; with setLinkage(false) and a single list given to
        // setPicker, only options1 carries a choice, and it is used as an index into paperTypes.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(PetroAddCardActivity.this, new OnOptionsSelectListener() {
          @Override
          public void onOptionsSelect(int options1, int options2, int option3, View v) {
            // Index, shown name and selected bean change together, so the next opening of the
            // picker and the next submit agree.
            selectedPaperTypeIndex = options1;
            paperworkTypeView.setText(""+paperTypes.get(options1).getName());
            selectedPaperType = paperTypes.get(options1);
          }
        }).setSubmitText(getString(R.string.str_common_confirm))//确定按钮文字
                .setCancelText(getString(R.string.str_common_cancel))//取消按钮文字
                .setTitleSize(13)
                .setSubmitColor(0xfff22c2c)
                .setCancelColor(0xff353d44)
                .setTitleBgColor(0xfff1f1f1)
                .setBgColor(0xffffffff)
                .setContentTextSize(15)
                .setLinkage(false)
                .setCyclic(false, false, false)
                .setSelectOptions(selectedPaperTypeIndex)//当前选中项
                .setLineSpacingMultiplier(2.5f)
                .setSelectedTextBold(false)
                .setOutSideCancelable(false)
                .isDialog(true)
                .build();
        // setPicker takes paperTypes as it is at the moment of the tap.
        pvOptions.setPicker(paperTypes);
        pvOptions.show();
      }
    });
  }

  private void loadPaperTypes(){
    loadingDialog.show();
    BaseRequestBean requestBean = new BaseRequestBean();
    requestBean.setCommandOrder(new String[]{"ALLPAPERTYPES"});
    // commandNum comes from the length of commandOrder, 1 here, so the count always matches the
    // names listed.
    requestBean.setCommandNum(requestBean.getCommandOrder().length);
    requestBean.setCommand(new AllPaperTypesReqBean());
    // AllPaperTypes is an inner class, so it has to be created through the request's command
    // instance with .new.
    AllPaperTypesReqBean.AllPaperTypes allPaperTypes = ((AllPaperTypesReqBean)requestBean.getCommand()).new AllPaperTypes();
    ((AllPaperTypesReqBean) requestBean.getCommand()).setALLPAPERTYPES(allPaperTypes);
    // The JSON is built on the main thread, and only the finished string passes into the worker
    // Runnable, which is why it is final.
    final String jsonString = new Gson().toJson(requestBean);
    ThreadUtils.execute(new Runnable() {

      @Override
      public void run() {
        HttpClient2.post(PetroAddCardActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(),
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
                      Type type = new TypeToken<BaseResponseBean<AllPaperTypesResBean>>() {
                      }.getType();
                      paperTypesResponse = new Gson().fromJson(t, type);
                      // A positive server unixTime updates the shared TimestampHolder; zero or a
                      // negative value leaves it as it was.
                      if(paperTypesResponse.getUnixTime() > 0){
                        TimestampHolder.setTimestamp(paperTypesResponse.getUnixTime());
                      }
                      // Only a result of exactly 1 counts as success. Any other result goes to the
                      // else branch, and a parse error or a null anywhere in the getCommand chain
                      // goes to the catch; both send 0.
                      if(paperTypesResponse.getCommand().getALLPAPERTYPES().getResult() == 1){//操作成功
                        handler.sendEmptyMessage(3);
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

  private void addCard(final String uid, final String name, final String gamenum,
                       final int chargeType, final String papernum, final int papertype){
    loadingDialog.show();
    BaseRequestBean requestBean = new BaseRequestBean();
    requestBean.setCommandOrder(new String[]{"ADDGAMESCARD"});
    requestBean.setCommandNum(requestBean.getCommandOrder().length);
    requestBean.setCommand(new AddGamescCardReqBean());
    // AddGamescCard is an inner class, so it is created through the command instance, and every
    // field is set before the command object is attached to the request.
    AddGamescCardReqBean.AddGamescCard addGamescCard = ((AddGamescCardReqBean)requestBean.getCommand()).new AddGamescCard();
    addGamescCard.setUid(uid);
    addGamescCard.setName(name);
    addGamescCard.setGamenum(gamenum);
    addGamescCard.setChargeType(chargeType);
    addGamescCard.setPapernum(papernum);
    addGamescCard.setPapertype(papertype);
    ((AddGamescCardReqBean) requestBean.getCommand()).setADDGAMESCARD(addGamescCard);
    final String jsonString = new Gson().toJson(requestBean);
    ThreadUtils.execute(new Runnable() {

      @Override
      public void run() {
        HttpClient2.post(PetroAddCardActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(),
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
                      Type type = new TypeToken<BaseResponseBean<AddGamescCardResBean>>() {
                      }.getType();
                      addCardResponse = new Gson().fromJson(t, type);
                      if(addCardResponse.getUnixTime() > 0){
                        TimestampHolder.setTimestamp(addCardResponse.getUnixTime());
                      }
                      // Message 1 makes the handler set RESULT_OK and close the screen, so the
                      // caller learns that a card was added.
                      if(addCardResponse.getCommand().getADDGAMESCARD().getResult() == 1){//操作成功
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
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_activity_recharge_add_petro_card: {
        // The format check passes type 1 to StringUtils.isValidNumber.
        if(validateInput(1)) {//检验输入合法性
          // userId is turned into text by concatenation, so 42 becomes "42"; selectedPaperType is
          // non-null here because validateInput returned true.
          addCard("" + userId, cardUserEdit.getText().toString(), cardNumberEdit.getText().toString()
                  , cardType, paperworkNumEdit.getText().toString(), selectedPaperType.getType());
        }else{
          // The same toast appears whichever field failed.
          ToastUtils.showToast(this, "卡号输入有误");
        }
      }
      break;
      default:
        break;
    }
  }

  //卡号需符合 type 对应的格式，证件号与持卡人不能为空
  private boolean validateInput(int type) {
    // The flag starts true and each check can only clear it, so every check runs and a single
    // failure makes the result false.
    boolean isValidate = true;

    String cardNumber = cardNumberEdit.getText().toString();
    // An empty card number fails at once, and StringUtils.isValidNumber is only called for a
    // number that is not empty.
    if (cardNumber == null || cardNumber.length() < 1) {
      isValidate = false;
    } else {
      boolean isvalidNumber = StringUtils.isValidNumber(type, cardNumber);
      if (!isvalidNumber) {
        isValidate = false;
      }
    }

    String paperworkNum = paperworkNumEdit.getText().toString();
    if (paperworkNum == null || paperworkNum.length() < 1) {
      isValidate = false;
    }

    String cardUser = cardUserEdit.getText().toString();
    if (cardUser == null || cardUser.length() < 1) {
      isValidate = false;
    }

    // No paper type is chosen while the types have not loaded.
    if (selectedPaperType == null) {
      isValidate = false;
    }

    return isValidate;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
