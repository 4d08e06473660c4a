/*
 * Background task that calls ContactWebService.unblockFriend for an owner's uid list and reports
 * the outcome to the handler.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class ArrayResultTask extends BackgroundTask {

	private int ownerUid;
	private int[] uidList;
	private int payload;
	
	public ArrayResultTask(int ownerUid, int[] uidList, int payload, Handler handler) {
		this.handler = handler;
		this.ownerUid = ownerUid;
		this.uidList = uidList;
		this.payload = payload;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		
	    // A return of 1 gives what 1, with the caller's payload boxed as an Integer in obj. Any
	    // other return gives what 0 and no payload.
	    if(1!=ContactWebService.unblockFriend(ownerUid, uidList)){
	    	msg.what = 0;
			handler.sendMessage(msg);
	    }else{
	    	//successfully
	    	msg.what = 1;
	    	msg.obj = payload;
			handler.sendMessage(msg);
	    }
	    
	}

}
