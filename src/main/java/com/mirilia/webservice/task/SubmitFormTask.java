/*
 * run() passes the four stored form strings and a fixed 30 to ProducerWebService.getBusinessInfo
 * and sends the handler one Message.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.ShopList;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class SubmitFormTask extends BackgroundTask {

	private String name;
	private String phone;
	private String email;
	private String remark;

	public SubmitFormTask(String name, String phone, String email, String remark, Handler handler) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.remark = remark;
		this.handler = handler;
	}

	
	@Override
	public void run(){
		Message msg = new Message();
		ShopList ret = ProducerWebService.getBusinessInfo(name, phone, email, remark, 30);
		// A non-null ShopList sets what to its code and obj to the list; null sets what to 0 with
		// obj left null, so a code of 0 and a failed call look alike in what.
		if (ret != null){
			msg.obj = ret;
			msg.what = ret.getCode();
			handler.sendMessage(msg);
		}else{
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
