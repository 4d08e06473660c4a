/*
 * Lets the user enter a password twice and hands the outcome to whoever registered the listeners.
 * After every edit of either field, one of two text watchers reruns the shared validator and
 * stores its verdict in passwordValid. The done button acts only when that flag is set and both
 * texts are equal, and then calls the confirm listener. Cancel calls the cancel listener and
 * closes the screen. On creation, the launching intent's extras are copied into accountData.
 */
package com.mirilia.views.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ViewFocus;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.ChoiceDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.webservice.AccountWebService;

/**
 * 设置密码界面，校验两次输入的密码
 */
public class SetPassWord extends MangerActivity{
	
	protected EditText passwordEdit  = null;
	protected EditText repeatEdit   = null;
	private TextView resultText = null; 
    private TextView doneButton = null;
    private TextView cancelButton = null;
    private ChoiceDialog listDialog;
    private MessageDialog messageDialog;
    
    /**
     * Filled from the intent extras in onCreate; with no extras its fields keep the AccountData
     * defaults.
     */
    protected AccountWebService.AccountData accountData = new AccountWebService.AccountData();
    
    /**
     * Written only by the two watchers, so it stays false until a field is edited and then
     * reflects the validator's verdict on the latest pair of texts.
     */
    boolean passwordValid = false;
    ConfirmListener confirmListener = null;
    CancelListener cancelListener = null;
    
    public interface ConfirmListener{
    	void onConfirm();
    }
    
    public interface CancelListener{
    	void onCancel();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView( R.layout.setpassword);
      
      Bundle bundle = getIntent().getExtras();
      
      // Each extra is read on its own, so a missing key leaves only the matching field null.
      if(bundle!=null){
    	  accountData.newUserId = bundle.getString("phoneNumber");
    	  accountData.deviceName = bundle.getString("telcode");
    	  accountData.deviceId = bundle.getString("DynamicCode");
    	  accountData.userName = bundle.getString("Imsi");
    	  accountData.displayName = bundle.getString("nickname");
      }

        initViews();
	}
	
	private void initViews(){
		  passwordEdit  = (EditText)findViewById(R.id.password_edit);   
		  repeatEdit = (EditText)findViewById(R.id.password_rep_edit); 
		  resultText =(TextView)findViewById(R.id.displayResultTextView);
		  doneButton  = (TextView)findViewById(R.id.setpassword_done);
		  doneButton.setOnClickListener( new View.OnClickListener(){
          @Override
          public void onClick(View v){
        	  if(passwordValid){
        		  // Exact string comparison: "abc1" against "abc1 " counts as a mismatch and
        		  // builds the password error dialog instead of confirming.
        		  if(passwordEdit.getText().toString().equals(repeatEdit.getText().toString())){
        			  // setConfirmListener must have been called before this tap, since the
        			  // listener is invoked without a null check.
        			  confirmListener.onConfirm();
        		  }else{
        			  messageDialog = new MessageDialog(SetPassWord.this, getResources().getString(R.string.password), getResources().getString(R.string.LogOnManagerpasswdErr));
        		  }
        	  }
          }
      	});
		  cancelButton  = (TextView)findViewById(R.id.cancle_btn);
		  cancelButton.setOnClickListener( new View.OnClickListener(){
	          @Override
	          public void onClick(View v){
	        	 // Needs setCancelListener first for the same reason; the listener runs before the
	        	 // screen finishes.
	        	 cancelListener.onCancel();
	        	 finish();
	    	     overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	          }
	      	});
		 
		  passwordEdit.addTextChangedListener(passwordWatcher);
		  repeatEdit.addTextChangedListener(repeatWatcher);
		  
		  ViewFocus.focusView(passwordEdit);
	}
	
	public void setConfirmListener(ConfirmListener listener){
		confirmListener = listener;
	}
	
	public void setCancelListener(CancelListener listener){
		cancelListener = listener;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasProcess = true;
		// The first back press closes the screen with the same slide as cancel but does not call
		// the cancel listener; repeats from a held key go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			    finish();
			    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 	
		}else{
			hasProcess = super.onKeyDown(keyCode, event);
		}
		return hasProcess;
	}
	
	TextWatcher passwordWatcher = new TextWatcher(){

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
        	// The edited text is passed first and the other field's text second; the validator
        	// also writes its feedback into resultText.
        	passwordValid = AppUtils.validatePasswordInput(s.toString(), repeatEdit.getText().toString(), resultText,SetPassWord.this);
            
        }
        
    };
    
    TextWatcher repeatWatcher = new TextWatcher(){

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
            // Mirrors the first watcher with the arguments swapped, so the edited field is always
            // passed first.
            passwordValid = AppUtils.validatePasswordInput(s.toString(), passwordEdit.getText().toString(), resultText,SetPassWord.this);
        }
    };
}
