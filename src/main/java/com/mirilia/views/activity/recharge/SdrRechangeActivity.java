/*
 * Lets the user redeem a refill code, typed in or scanned as a QR code, for the unit passed in by
 * the caller. As the user types, the code box is regrouped with a space after every four
 * characters. The redeem button slides open on focus, when the keyboard shows or when text
 * arrives, and slides shut when the keyboard hides on an empty box. On tap, the code is sent
 * without spaces to CheckPairTask, whose reply comes back through mHandler to open the transaction
 * details or show an error toast. A shared isShowButton flag keeps the slide animations from
 * replaying.
 */
package com.mirilia.views.activity.recharge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.activity.R;
import com.mirilia.model.paylater.CodePasswordRefillBean;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.paylater.HowWorksActivity;
import com.mirilia.views.activity.paylater.TransactionDetailsActivity;
import com.mirilia.views.common.dialog.CommonDialog3;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.SoftKeyBoardListener;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.CheckPairTask;

import org.json.JSONObject;

/**
 * Screen that holds the code box, the scan and guide entries and the animated redeem button.
 */
public class SdrRechangeActivity extends MangerActivity {

    private RelativeLayout directions_layout;
    private LinearLayout code_layout;
    private ImageView delete_iv;
    private Button exchange_button;
    private EditText exchange_exit;
    /**
     * True once the button has been animated open, so repeated focus, keyboard and text events
     * don't restart the opening animation.
     */
    private boolean isShowButton=false;
    private LoadingIndicator load;
    private LinearLayout loadingLayout;
    private AppToolbar toolbar_gold_ay_assets_detail;

    /**
     * Unit taken from the launching intent and sent unchanged with every redeem request.
     */
    private String unit="";

    /**
     * Request code that onActivityResult checks to know a result came from the scanner.
     */
    public static final int REQUEST_CAPTURE_CODE=1111;

    /**
     * Only entry point shown that fills the "unit" extra read in onCreate.
     */
    public static void startSdrRechangeActivity(Context context,String unit){
        Intent intent=new Intent(context,SdrRechangeActivity.class);
        intent.putExtra("unit",unit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdr_rechange);
        // Read before initListener runs, so the redeem click always sends the unit given at
        // launch.
        unit=getIntent().getStringExtra("unit");
        initView();
        initListener();

    }

    private void initListener(){
        exchange_exit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only a gain of focus opens the button; losing focus does nothing here.
                if(b==true){
                    if(!isShowButton){
                        showButton();
                    }
                }
            }
        });
        directions_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到使用指南

                Intent intent=new Intent(SdrRechangeActivity.this,HowWorksActivity.class);
                SdrRechangeActivity.this.startActivity(intent);

            }
        });
        exchange_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box is rejected before any network check or progress indicator.
                if(exchange_exit.getText().length()==0){
                    ToastUtils.showToast(SdrRechangeActivity.this,getResources().getString(R.string.str_code_empty));
                    return;
                }
                if(NetworkUtils.isNetworkConnected(SdrRechangeActivity.this)){
                    showProgress();
                    // All spaces are removed, so "ABCD EFGH" is sent as "ABCDEFGH"; the reply
                    // arrives as a message on mHandler.
                    CheckPairTask task=new CheckPairTask(SdrRechangeActivity.this,mHandler,unit,exchange_exit.getText().toString().trim().replaceAll(" ",""));
                    task.start();
                }else{
                    ToastUtils.showToast(SdrRechangeActivity.this,R.string.str_common_network_unconnected);
                }
            }
        });
        code_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开扫一扫
                CaptureActivity.start(SdrRechangeActivity.this,REQUEST_CAPTURE_CODE);

            }
        });
        toolbar_gold_ay_assets_detail.setToolbarListener(new AppToolbar.ToolbarListener() {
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

        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchange_exit.setText("");
                delete_iv.setVisibility(View.GONE);
            }
        });

        // The watcher both reformats the code and switches the button background and delete icon
        // with the text length.
        exchange_exit.addTextChangedListener(new SpaceFormattingWatcher());
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.KeyBoardStateListener() {
            @Override
            public void keyBoardShow(int keyBoardType) {
                //键盘弹出
                if(!isShowButton){
                    showButton();
                }
            }

            @Override
            public void keyBoardHide(int keyBoardType) {
                //键盘关闭
                if(exchange_exit.getText().length()==0){
                    // The button closes only if the box is empty, so a typed code keeps the button
                    // visible after the keyboard goes away.
                    hideButton();
                }
            }
        });
    }

    private void initView(){
        load=new LoadingIndicator(this);
        loadingLayout=findViewById(R.id.ll_loading);

        directions_layout=findViewById(R.id.directions_layout);
        code_layout=findViewById(R.id.code_layout);
        toolbar_gold_ay_assets_detail=findViewById(R.id.toolbar_gold_ay_assets_detail);

        delete_iv=findViewById(R.id.delete_iv);
        exchange_button=findViewById(R.id.exchange_button);
        exchange_exit=findViewById(R.id.exchange_exit);
    }

    /**
     * Rounds dp to pixels; for example, 80 dp at density 2.0 gives 80 * 2.0 + 0.5 = 160.5, cast to
     * 160.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns a code other than RESULT_OK and is ignored.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==REQUEST_CAPTURE_CODE){
                String codeStr=data.getStringExtra("code");
                final StringBuffer code=new StringBuffer();
                // Only a scan of exactly 15 ASCII letters and digits is taken; anything else shows
                // a toast and stops.
                if(codeStr.length()==15&& isLetterDigitOrChinese(codeStr)){
                    code.append(codeStr);

                    // Inserting a space when i % 5 == 4 gives groups of four: 15 characters grow
                    // to 18 with spaces at 4, 9 and 14, as in "ABCD EFGH IJKL MNO".
                    for(int i=0;i<code.length();i++){
                        if(i%5==4){
                            code.insert(i,' ');
                        }
                    }
                }else{
                    ToastUtils.showToast(this,"Invalid QR code.Please try a new one or try again.");
                    return;
                }
                // The dialog shows the spaced form only, so the user can check the scanned code
                // before it fills the box.
                final CommonDialog3 commonDialog3=new CommonDialog3(this,getResources().getString(R.string.str_do_you_want_to_copy),
                        code.toString(),true,true);
                if(!isFinishing()){
                    commonDialog3.show();
                    commonDialog3.getContentText().setTextSize(ScreenUtils.scaleTextSize(this,4.0F));
                    commonDialog3.setOkButton(getResources().getString(R.string.str_code_confirm),R.color.c_bg_ffffff,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The unspaced code is set, and the text watcher then adds the spaces.
                            exchange_exit.setText(codeStr);
                            if(!isShowButton){
                                showButton();
                            }

                            commonDialog3.dismiss();
                        }
                    });
                    commonDialog3.setCancelButton(getResources().getString(R.string.str_code_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog3.dismiss();
                        }
                    });
                }

            }
        }
    }

    /**
     * The pattern accepts only the ASCII letters a–z and A–Z and the digits 0–9, at least one
     * character long.
     */
    public static boolean isLetterDigitOrChinese(String str) {
        String regex = "^[a-z0-9A-Z]+$";
        return str.matches(regex);
    }

    /**
     * The plain Handler constructor ties this handler to the looper of the thread creating the
     * activity, so CheckPairTask's messages are handled there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Success: the "RefillInfo" object is copied field by field into a bean that opens
                // the transaction details screen.
                case 1:
                    hideProgress();
                    JSONObject jsonObject2=(JSONObject)msg.obj;
                    JSONObject jsonObject3=jsonObject2.optJSONObject("RefillInfo");
                    CodePasswordRefillBean codePasswordRefillBean=new CodePasswordRefillBean();
                    codePasswordRefillBean.setAmount(jsonObject3.optString("amount"));
                    codePasswordRefillBean.setBalance(jsonObject3.optString("balance"));
                    codePasswordRefillBean.setRefill_time(jsonObject3.optString("refill_time"));
                    codePasswordRefillBean.setTransaction_no(jsonObject3.optString("transaction_no"));
                    codePasswordRefillBean.setUnit(jsonObject3.optString("unit"));

                    TransactionDetailsActivity.start(SdrRechangeActivity.this,codePasswordRefillBean);
                    break;
                // Failure: the reply's "Message" text is shown as a toast.
                case 0:
                    hideProgress();
                    JSONObject jsonObject=(JSONObject)msg.obj;
                    ToastUtils.showToast(SdrRechangeActivity.this,jsonObject.optString("Message"));
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Animates the button's width from 0 to 80 dp and its left margin from 0 to 13 dp together
     * over 100 ms.
     */
    private void showButton(){
        isShowButton=true;
        ViewWrapper viewWrapper=new ViewWrapper(exchange_button);
        // ObjectAnimator calls setTrueWidth and setMaginLeft on the wrapper via the property
        // names, so these strings must match the method names.
        ObjectAnimator o1=ObjectAnimator.ofInt(viewWrapper,"trueWidth",0,dip2px(this,80));
        ObjectAnimator o2=ObjectAnimator.ofInt(viewWrapper,"maginLeft",0,dip2px(this,13));
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.play(o1).with(o2);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Reverse of showButton, shrinking width and margin back to 0 and clearing isShowButton.
     */
    private void hideButton(){
        isShowButton=false;
        ViewWrapper viewWrapper=new ViewWrapper(exchange_button);
        ObjectAnimator o1=ObjectAnimator.ofInt(viewWrapper,"trueWidth",dip2px(this,80),0);
        ObjectAnimator o2=ObjectAnimator.ofInt(viewWrapper,"maginLeft",dip2px(this,13),0);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.play(o1).with(o2);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Making the loading layout clickable lets it take taps while the request runs; hideProgress
     * undoes this on either reply.
     */
    public void showProgress(){
        onShow=true;
        load.show();
        loadingLayout.setClickable(true);
    }
    public void hideProgress(){
        onShow=false;
        load.hide();
        loadingLayout.setClickable(false);
    }



    boolean onShow=false;

    /**
     * Regroups the code with a space after every four characters and keeps the cursor in step with
     * the spaces it adds.
     */
    class SpaceFormattingWatcher implements TextWatcher {
        int oldLength = 0,newLength = 0;
        boolean formatPending = false;
        int cursorPos = 0; // Holds cursor position for later (after formatting of a string)
        int spaceCount = 0;
        /**
         * Holds a copy of the new text taken in onTextChanged; afterTextChanged strips and
         * regroups it.
         */
        private StringBuffer digitBuffer = new StringBuffer();
        private char[] digitChars;

        @Override
        public void afterTextChanged(Editable s) {
            // The enabled background and delete icon follow whether the box has any text, before
            // any reformatting.
            if(s.length()>0){
                if(!isShowButton){
                    showButton();
                }
                exchange_button.setBackground(getResources().getDrawable(R.drawable.exchange_button_bgc));
                delete_iv.setVisibility(View.VISIBLE);
            }else{

                exchange_button.setBackground(getResources().getDrawable(R.drawable.exchange_button_nor_bgc));
                delete_iv.setVisibility(View.GONE);
            }
            // setText below runs the watcher again while formatPending is still true, so the
            // nested onTextChanged clears it and the nested afterTextChanged skips formatting,
            // which stops endless recursion.
            if(formatPending){
                cursorPos = exchange_exit.getSelectionEnd();
                int i = 0;
                // Removing every space first makes grouping start from the raw characters wherever
                // the user edited.
                while(i < digitBuffer.length()){
                    if(digitBuffer.charAt(i) == ' ')
                        digitBuffer.deleteCharAt(i);
                    else
                        i++;
                }

                int spacesInserted = 0;

                // As in onActivityResult, each insert lengthens the buffer, so spaces land at 4,
                // 9, 14, and so on.
                for(i = 0; i < digitBuffer.length(); ++i)
                {
                    if(i%5 ==4)
                    {
                        digitBuffer.insert(i, ' ');
                        spacesInserted++;
                    }
                }

                // Moves the cursor past new spaces: typing the fifth character gives "ABCD E", one
                // space against none before, so the cursor moves from 5 to 6.
                if(spacesInserted > spaceCount){
                    cursorPos += (spacesInserted-spaceCount);
                }

                digitChars = new char[digitBuffer.length()];
                digitBuffer.getChars(0, digitBuffer.length(), digitChars, 0);
                String str = digitBuffer.toString();
                // Clamping keeps the cursor inside the new text, which can be shorter than the old
                // cursor allows.
                if(cursorPos > str.length())
                    cursorPos = str.length();
                else if(cursorPos < 0)
                    cursorPos = 0;
                exchange_exit.setText(str);
                Selection.setSelection(exchange_exit.getText(), cursorPos);

                formatPending = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The old length and space count are recorded here for onTextChanged and the cursor
            // shift in afterTextChanged.
            oldLength = s.length();
            if(digitBuffer.length() > 0)
                digitBuffer.delete(0, digitBuffer.length());
            spaceCount = 0;

            for(int i = 0; i < s.length(); ++i)
            {
                if(s.charAt(i) == ' ') spaceCount++;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newLength = s.length();

            // Text is cut at 18 characters, the length of a 15-character code with its three
            // spaces.
            if(s.length()>=18){
                digitBuffer.append(s.toString().substring(0, 18));
            }else{
                digitBuffer.append(s.toString());
            }
            // Formatting happens only when the length changed and is over 3; a plain replace of
            // equal length leaves the text as is.
            if(newLength != oldLength && newLength > 3 && !formatPending)
                formatPending = true;
            else
                formatPending = false;
        }
    }

    /**
     * Exposes the layout width and left margin as getter/setter pairs so ObjectAnimator can
     * animate them.
     */
    private static class ViewWrapper{
        private View mTarget;
        public ViewWrapper(View target) {
            mTarget = target;
        }

        /**
         * Writing the layout params width and requesting layout resizes the view on each animation
         * frame.
         */
        public void setTrueWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }

        public int getTrueWidth() {
            return mTarget.getLayoutParams().width;
        }

        /**
         * The cast needs the view to sit in a RelativeLayout; the right and bottom margins are set
         * to 0 on every call.
         */
        public void setMaginLeft(int left){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTarget.getLayoutParams(); //取控件当前的布局参数
            layoutParams.setMargins(left,layoutParams.topMargin,0,0);
            mTarget.setLayoutParams(layoutParams);
            mTarget.requestLayout();
        }
        public int getMaginLeft(){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTarget.getLayoutParams(); //取控件当前的布局参数
            return layoutParams.leftMargin;
        }
    }
}
