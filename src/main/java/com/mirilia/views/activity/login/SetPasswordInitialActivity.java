/*
 * Drives the new-user screen that replaces the password. The shared validator checks both fields
 * on every edit, and only when the last check passed does the done button submit the encoded
 * second entry through a VerifyPasswordThread. The thread replies through a ResultHandler, and the
 * message code picks the outcome. Code 1 closes the screen, broadcasts a finish action and logs
 * the user out; code 2 shows a toast and offers a retry dialog; code 3 clears both fields and asks
 * again. The progress dialog shown at submit is dismissed after every reply.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.ViewFocus;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.ChoiceDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.VerifyPasswordThread;

/**
 * 初始化界面，新用户有一个重新设置密码的界面。
 */
public class SetPasswordInitialActivity extends MangerActivity {
	
    private TextView backButton,doneButton;
    private EditText pwdEdit,pwdRepEdit;
    private TextView resultText;
    
    /**
     * Snapshot of the second field taken at submit; only this value is encoded and sent.
     */
    private String newPassword;
    /**
     * Snapshot of the first field taken at submit, used only in the empty checks.
     */
    private String oldPassword;
    
    private VerifyPasswordThread saveTask;
    private ResultHandler resultHandler;
    
    private MessageDialog messageDialog;
    private ChoiceDialog retryDialog;
    
    /**
     * Recomputed by both watchers after each edit; while it is false the done button does nothing.
     */
    private boolean valid = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.setContentView(R.layout.passwordinitial);
        initViews();
        
    }
    
    private void initViews(){
        backButton = (TextView)findViewById(R.id.back_btn);
        doneButton = (TextView)findViewById(R.id.done_btn);
        pwdEdit         = (EditText)findViewById(R.id.pwd_edit);
        pwdRepEdit  = (EditText)findViewById(R.id.pwd_rep_edit);
        resultText =(TextView)findViewById(R.id.displayresult_textView);
        
        pwdEdit.addTextChangedListener(pwdWatcher);
        pwdRepEdit.addTextChangedListener(repWatcher);
        
        ViewFocus.focusView(pwdEdit);
        
        doneButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(valid){
                    submitPassword();
                }
                
            }});
        
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Dismisses the progress dialog through AppUtils before the default back handling runs.
        AppUtils.dismissDialog();
        super.onBackPressed();
    }
    
    
    TextWatcher pwdWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The edited text is passed first and the other field second; the validator also
            // updates resultText.
            valid = AppUtils.validatePasswordInput(s.toString(), pwdRepEdit.getText().toString(), resultText,SetPasswordInitialActivity.this);
            
        }
    
        
    };
    
    TextWatcher repWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            valid = AppUtils.validatePasswordInput(s.toString(), pwdEdit.getText().toString(), resultText,SetPasswordInitialActivity.this);
        }
    
        
    };
    
    private void submitPassword(){
        oldPassword = pwdEdit.getText().toString();
        newPassword = pwdRepEdit.getText().toString();
        
        // Example: first field "" shows the oldpasswordempty notice and focuses the first field.
        // First "abc" with second "" fails only the second test, shows passwordempty and focuses
        // the second field.
        if("".equals(oldPassword)){
            messageDialog = new MessageDialog(this, getString(R.string.notice), getString(R.string.oldpasswordempty));
            pwdEdit.setFocusable(true);              
            pwdEdit.requestFocus();
            pwdEdit.requestFocusFromTouch();
        }else if("".equals(oldPassword)||"".equals(newPassword)){
            messageDialog = new MessageDialog(this, getString(R.string.notice), getString(R.string.passwordempty));
            pwdRepEdit.setFocusable(true);              
            pwdRepEdit.requestFocus();
            pwdRepEdit.requestFocusFromTouch();
        }else{
            // Each accepted submit shows a progress dialog and builds a new handler and thread.
            // The handler is created here on the UI thread, so its messages run on that thread and
            // may touch views.
            AppUtils.showProgressDialog("", getString(R.string.saveinfo), this);
            
            resultHandler = new ResultHandler();
            // Sends the current uid from the application's AddressBookDoc, an empty string and the
            // PasswordEncoder form of the second field; the thread is given resultHandler for its
            // reply.
            saveTask = new VerifyPasswordThread(AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid(), "", PasswordEncoder.encode(newPassword), this, resultHandler);
            saveTask.start();
        }
    }



    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Handles codes 1, 2 and 3; any other code only reaches the dismissal after the
            // switch.
            switch (msg.what) {
                case 1:                   
                	// The screen is finished first, then the finish action is broadcast and the
                	// logout runs with this activity as context.
                	finish();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.finish");
                    sendBroadcast(intent);
                    LogoutHelper.logout(SetPasswordInitialActivity.this);       
                    break;
                case 2:
                    // The dimension is truncated to whole pixels and used as the toast's vertical
                    // offset from the centre, with no horizontal offset.
                    int bottomGap = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(SetPasswordInitialActivity.this, getString(R.string.password_not_saved),Gravity.CENTER,0,bottomGap);
                    
                    
                    // The retry dialog is built once and reused. Picking its only item resubmits
                    // whatever text the fields hold at that moment. A screen already left asks
                    // nothing.
                    if (isFinishing()) break;
                    if (retryDialog == null) {
                        String[] items = {getResources().getString(R.string.tryAgain)};
                        
                        retryDialog = new ChoiceDialog(items, SetPasswordInitialActivity.this, 
                        		new RetryDismissListener());
                        retryDialog.setItemListener(new ChoiceDialog.ChoiceDialogItemListener() {
            
                            @Override
                            public void onItemClick(int selection) {
                            	submitPassword();
                            }
                        });                       
                    }
                    retryDialog.show();
                    
                    break;
                case 3:
                	// Clearing both fields fires both watchers, so valid is recomputed from empty
                	// text before the next tap.
                	pwdEdit.setText("");
                	pwdRepEdit.setText("");
                    pwdEdit.setFocusable(true);              
                    pwdEdit.requestFocus();
                    pwdEdit.requestFocusFromTouch();
                    // This break leaves only the switch, so the progress dialog is still dismissed
                    // below.
                    if (isFinishing()) break;
                    messageDialog = new MessageDialog(SetPasswordInitialActivity.this, getString(R.string.notice), getString(R.string.oldpasswordwrong));
                    break;
            }
            // Runs after every message, including unmatched codes and the early breaks taken while
            // the screen is finishing.
            AppUtils.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        messageDialog = null;
        retryDialog = null;
        super.onDestroy();
    }
    class RetryDismissListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dismisses only when the dialog exists and is visible, so a click after onDestroy
			// cleared the reference does nothing.
			if (retryDialog != null && retryDialog.isShowing())
				retryDialog.dismiss();
		}

	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasProcess = true;
        // The first back press finishes with the slide animation and reports the key as handled;
        // repeats from a held key go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
        }else{
            hasProcess = super.onKeyDown(keyCode, event);
        }
        return hasProcess;
    }

}
