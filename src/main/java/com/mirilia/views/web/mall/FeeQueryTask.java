package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Asks for the extra fees of a mall order (EXTRAFEE): tips and service charge for the goods and
 * address given. what is 1 for Result 1 and 0 otherwise; a reply is attached as obj.
 */
public class FeeQueryTask extends BackgroundTask {

    private Context context;
    private String buyType;
    private String addressId;
    private String goodsNum;
    private String goodsId;
    private String businessId;
    private String cartIds;

    public FeeQueryTask(Context context, Handler handler, String buyType, String addressId, String goodsNum,
                        String goodsId, String businessId, String cartIds) {
        this.context = context;
        this.handler = handler;
        this.buyType = buyType;
        this.addressId = addressId;
        this.goodsNum = goodsNum;
        this.goodsId = goodsId;
        this.businessId = businessId;
        this.cartIds = cartIds;
    }

    @Override
    public void run() {
        Message message = new Message();
        JSONObject jsonObject = ProducerWebService.getExtraFee(context, buyType, addressId, goodsNum, businessId, goodsId, cartIds);
        if (jsonObject == null) {
            message.what = 0;
        } else {
            message.what = jsonObject.optInt("Result") == 1 ? 1 : 0;
            message.obj = jsonObject;
        }
        if (handler != null)
            handler.sendMessage(message);
    }
}
