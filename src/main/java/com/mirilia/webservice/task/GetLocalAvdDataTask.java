/*
 * run() calls ProducerWebService.getLocalBusinessShopData with the stored id and name and sends
 * the handler one Message whose what is the result's result code and whose obj is the result
 * itself.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.GetLocalAvdDataResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetLocalAvdDataTask extends BackgroundTask {

	private int id;
	private String name;

	public GetLocalAvdDataTask(int id, String name, Handler handler) {
		this.id = id;
		this.name = name;
		this.handler = handler;
	}

	@Override
	public void run(){
		GetLocalAvdDataResult result = ProducerWebService.getLocalBusinessShopData(this.id, this.name);
		Message msg = new Message();
		msg.what = result.getResultCode();
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
