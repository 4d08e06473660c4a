/*
 * Background task that asks ContactWebService.blockFriend to act on a list of uids for one owner,
 * then tells the handler whether the call returned 1.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class ArrayCheckTask extends BackgroundTask {
	public static final int RESULT_OK = 1;
	public static final int RESULT_FAIL = 0;
	
	private int ownerUid;
	private int[] uidList;
	
	public ArrayCheckTask(int ownerUid, int[] uidList,Handler handler) {
		this.handler = handler;
		this.ownerUid = ownerUid;
		this.uidList = uidList;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		
	    // Any return other than 1 maps to RESULT_FAIL. The message carries no object in either
	    // case.
	    if(RESULT_OK!=ContactWebService.blockFriend(ownerUid, uidList)){
	    	msg.what = RESULT_FAIL;
			handler.sendMessage(msg);
	    }else{
	    	//successfully
	    	msg.what = RESULT_OK;
			handler.sendMessage(msg);
	    }
	    
	}

}
