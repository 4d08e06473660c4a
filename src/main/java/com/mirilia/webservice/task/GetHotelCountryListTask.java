/*
 * run() fetches a GetHotelCountryListResult from ProducerWebService.getDestinationCityList with
 * the stored Context and sends it to the handler.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.GetHotelCountryListResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetHotelCountryListTask extends BackgroundTask {

	private Context ctx;

	public GetHotelCountryListTask(Context ctx, Handler handler) {
		this.handler = handler;
		this.ctx = ctx;
	}

	
	@Override
	public void run() {
		Message msg = new Message();
		GetHotelCountryListResult result = ProducerWebService.getDestinationCityList(ctx);
		// what takes the result's own result code rather than a fixed 1 or 0, so handlers switch
		// on that code.
		msg.what = result.getResultCode();
		msg.obj = result;
		handler.sendMessage(msg);
	}

}
