/*
 * run() forwards the stored id and name to ProducerWebService.getHotSearchWords and sends the
 * handler one Message: obj holds the result and what is 1, or obj is null and what is 0 when the
 * call returned null.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class FetchByIdAndNameTask extends BackgroundTask {

	private int id;
	private String name;

	public FetchByIdAndNameTask(int id, String name, Handler handler) {
		this.id = id;
		this.name = name;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.obj = ProducerWebService.getHotSearchWords(id, name);
		if (msg.obj != null) {
			msg.what = 1;
			handler.sendMessage(msg);
		}else{
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
