/*
 * Turns the stored account into the signed-in user's address book state. The account's fields are
 * copied into a Contact that becomes the shared CSConstants.contact. The application then gets the
 * account's schema as its rsid and a newly initialised AddressBookDoc, and the caller's flags
 * adjust that document afterwards. The inner task separately opens the account's comment database
 * and trims it.
 */
package com.mirilia.views.activity.login;

import android.app.Activity;
import android.content.Context;

import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.provider.CommentDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

/**
 * 登录初始化，主要进行通讯录数据的初始化。
 */
public class LoginInitializer {
	
	private static final String TAG = "LoginInit";
	private Context context = null;
    private AppApplication application;
    
    /**
     * The context must be an Activity, because the application is reached through an Activity
     * cast; any other Context throws ClassCastException here.
     */
    public LoginInitializer(Context context){
    	this.context = context;
    	 application = (AppApplication) ((Activity)context).getApplication();
    }
	
	/************************************* 初始化****************************************/
	
	/**加载账户并初始化本地AddressBook*/
	public boolean initAddressBook(boolean imContactFirst,boolean resetFTime) {
		// Returns false when no account is stored or when building the contact or document throws,
		// so only a successful build reaches the flag steps below.
		LogHelper.logDebug(TAG, "InitAddressBookApp()");
		try{
			Account account = AppUtils.loadAccount(application);
	        if(account==null){
	        	LogHelper.logDebug(TAG, "InitAddressBookApp account==null");
	        	return false;
	        }else{
	        	LogHelper.logDebug(TAG, "initAddressBookApp  getUid  "+account.getAccountId());
	        	Contact contact = new Contact();
	        	contact.setUid(account.getAccountId());
				contact.setUserId(account.getName());
				contact.setFinalName(account.getPhone());	
				contact.setHeadPic(account.getAvatar());
				contact.setMiriliaId(account.getTimestamp());
				CSConstants.contact = contact;
				application.setRsid(account.getSchema());
	            application.setAddressBookDoc(AddressBookDoc.init(contact, application));
	        }
		}catch(Exception e){
			LogHelper.logError(TAG, "Exception e "+e.toString());
			e.printStackTrace();
			return false;
		}

        LogHelper.logDebug(TAG, "InitAddressBookApp start service ");
        // With resetFTime true the friend timestamp's C time becomes -1L; imContactFirst is then
        // always written as the document's enabled flag.
        if(resetFTime){
        	AppApplication.getInstance(context).getAddressBookDoc().getFriendTimesTamp().setFriendCTime(-1L);
        }
        AppApplication.getInstance(context).getAddressBookDoc().setEnabled(imContactFirst);
        return true;
	}

	private class AddressBookInitTask implements Runnable{

		@Override
		public void run() {
			// Reloads the account through the Context and uses its id to choose which comment
			// database to trim.
			CommentDbService cimsDBService = CommentDbService.getInstance(AppUtils.loadAccount(context).getAccountId(),LoginInitializer.this.context);
			cimsDBService.trimComments();
		}
		
	}
}
