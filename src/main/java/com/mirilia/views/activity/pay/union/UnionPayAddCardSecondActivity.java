/*
 * Second step of adding a UnionPay card: it lays out the cardholder form, fetches the list of
 * identity document types from the API, and lets the user pick one from a wheel picker. The fetch
 * runs on a worker thread through ThreadUtils and HttpClient2. Its callback only posts message
 * codes to handler, which runs on the thread that created the activity and is the place that
 * updates views. The parsed response is handed over through the response field, and the current
 * choice is kept in selectedPaperType and selectedIndex. Continuing forwards the card number from
 * the first step to the code screen.
 */
package com.mirilia.views.activity.pay.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.recharge.AllPaperTypesReqBean;
import com.mirilia.model.recharge.AllPaperTypesResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class UnionPayAddCardSecondActivity extends MangerActivity{
    private LoadingIndicator loadingDialog;
    /**
     * Written by the network callback before it posts message 3; handler then reads it on the UI
     * thread to refill paperTypes.
     */
    private BaseResponseBean<AllPaperTypesResBean> response;
    private AppToolbar toolbar;
    private Button agreeButton;
    private EditText phoneEdit,paperworkNumberEdit,cardUserEdit;
    private TextView cardNumberText,paperTypeText;
    private View errorView;
    private LinearLayout paperTypeLayout;
    private CommonDataBean selectedPaperType;
    private List<CommonDataBean> paperTypes = new ArrayList<>();
    /**
     * Index of the last picked type, fed back to setSelectOptions so the picker reopens on the
     * previous choice. It starts at 0, matching the first type selected after a load.
     */
    private int selectedIndex = 0;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread, and posting to it is how the background callback reaches the
     * views. Codes: 0 hides the loader, 1 also reports RESULT_OK and closes, 3 applies a loaded
     * type list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.hide();
                    break;
                case 1:
                    loadingDialog.hide();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 3:
                    loadingDialog.hide();
                    // The list is replaced rather than appended to, so a repeated load does not
                    // duplicate entries. The first type becomes the default selection.
                    paperTypes.clear();
                    paperTypes.addAll(response.getCommand().getALLPAPERTYPES().getData());
                    selectedPaperType = paperTypes.get(0);
                    paperTypeText.setText(selectedPaperType.getName()+"");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_unionpay_add_second);
        // initViews must run first because loadPaperTypes shows loadingDialog, which is created
        // there. The listeners then attach to views that already exist.
        initViews();
        loadPaperTypes();
        initListeners();
    }

    private void initListeners() {
        paperTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerBuilder(
                        UnionPayAddCardSecondActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(
                            int options1, int option2, int option3, View v) {
                        //返回的分别是三个级别的选中位置
                        if (options1 < 0 || options1 >= paperTypes.size()) {
                            return;
                        }
                        selectedIndex = options1;
                        paperTypeText.setText(paperTypes.get(options1).getName()+"");
                        selectedPaperType = paperTypes.get(options1);
                    }
                }).setSubmitText(getString(R.string.str_common_confirm))//确定按钮文字
                        .setCancelText(getString(R.string.str_common_cancel))//取消按钮文字
                        .setTitleSize(13)//标题文字大小
                        .setSubmitColor(0xfff22c2c)//确定按钮文字颜色
                        .setCancelColor(0xff353d44)//取消按钮文字颜色
                        .setTitleBgColor(0xfff1f1f1)//标题背景颜色
                        .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                        .setContentTextSize(15)//滚轮文字大小
                        .setLinkage(false)//设置是否是选三级联动还是选两级联动
                        .setCyclic(false, false, false)//设置是否循环滚动
                        .setSelectOptions(selectedIndex)//设置默认选中项
                        .setLineSpacingMultiplier(2.5f)
                        .setSelectedTextBold(false)//设置选中项文字是否加粗
                        .setOutSideCancelable(false) //是否可点击外部关闭
                        .isDialog(true)
                        .build();
                // The picker is handed the same list object that message 3 refills, so it shows
                // whatever types are loaded at the moment of the tap.
                pvOptions.setPicker(paperTypes);//条件选择器
                pvOptions.show();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnionPayAddCardSecondActivity.this, UnionPayAddCardSendCodeActivity.class);
                // The card number comes from this activity's own launch intent, that is, the value
                // the first step stored under cardNumber.
                intent.putExtra("cardNumber",getIntent().getStringExtra("cardNumber"));
                startActivity(intent);
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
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
        toolbar = (AppToolbar)findViewById(R.id.toolbar_pay_unionpay);
        agreeButton = (Button)findViewById(R.id.btn_activity_pay_unionpay_agree);
        cardUserEdit = (EditText)findViewById(R.id.edit_pay_unionpay_card_user);
        paperworkNumberEdit = (EditText)findViewById(R.id.edit_pay_unionpay_paperwork_number);
        cardNumberText = (TextView)findViewById(R.id.tv_pay_unionpay_card_number);
        paperTypeText = (TextView)findViewById(R.id.tv_pay_unionpay_paperwork);
        paperTypeLayout = (LinearLayout)findViewById(R.id.ll_pay_unionpay_paperwork);
        phoneEdit = (EditText)findViewById(R.id.edit_pay_unionpay_phone_number);
        errorView = findViewById(R.id.ic_gold_ay_convert_network_error);
        loadingDialog = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
    }
    private boolean isValid() {

        return true;
    }
    private void loadPaperTypes() {
        loadingDialog.show();
        BaseRequestBean<AllPaperTypesReqBean> request = new BaseRequestBean<AllPaperTypesReqBean>();
        // The command envelope names each command it carries in commandOrder and states how many
        // in commandNum; here there is one, so commandNum is 1.
        String[] order = new String[1];
        order[0] = "ALLPAPERTYPES";
        request.setCommandOrder(order);
        request.setCommandNum(request.getCommandOrder().length);
        request.setCommand(new AllPaperTypesReqBean());
        // AllPaperTypes is an inner class, so it is created through the request's command
        // instance; it carries no parameters here.
        AllPaperTypesReqBean.AllPaperTypes query = request.getCommand().new AllPaperTypes();
        request.getCommand().setALLPAPERTYPES(query);
        // Serialized on the calling thread before the worker starts, so the runnable only captures
        // the finished JSON string.
        final String requestJson = new Gson().toJson(request);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(UnionPayAddCardSecondActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseJson) {
                        try {
                            Type responseType = new TypeToken<BaseResponseBean<AllPaperTypesResBean>>() {
                            }.getType();
                            response = new Gson().fromJson(responseJson, responseType);
                            // A positive server time updates TimestampHolder; zero or a negative
                            // value leaves the stored timestamp as it was.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // Only a result of 1 counts as success and triggers message 3. Any
                            // other result, an exception while reading the fields, or a parse
                            // error falls to message 0, which just hides the loader and keeps the
                            // old list.
                            if (response.getCommand().getALLPAPERTYPES().getResult() == 1) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        // A transport failure hides the loader without changing the type list or
                        // showing a message.
                        handler.sendEmptyMessage(0);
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
