package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Saves a shipping address (GETADDR): a new one when addressId is empty, else the one with that
 * id. what is 1 for any non-zero Result and 0 otherwise; obj always holds the reply (an empty one
 * when none came), whose "Message" tells why a save failed.
 */
public class SaveAddressRequest extends BackgroundTask {

    private Context context;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String streetAddr;
    private String aptAddr;
    private String city;
    private String state;
    private String zipcode;
    private String lng;
    private String lat;
    private String addressId;

    public SaveAddressRequest(Context context, Handler handler, String firstName, String lastName, String phone,
                              String email, String streetAddr, String aptAddr, String city, String state,
                              String zipcode, String lng, String lat, String addressId) {
        this.context = context;
        this.handler = handler;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.streetAddr = streetAddr;
        this.aptAddr = aptAddr;
        this.city = city;
        this.state = state;
        this.zipcode = zipcode;
        this.lng = lng;
        this.lat = lat;
        this.addressId = addressId;
    }

    @Override
    public void execute() {
        Message msg = new Message();
        JSONObject json = ProducerWebService.getAddress(context, firstName, lastName, phone, email, streetAddr,
                aptAddr, city, state, zipcode, lng, lat, addressId);
        if (json == null) {
            json = new JSONObject();
        }
        msg.what = json.optInt("Result") != 0 ? 1 : 0;
        msg.obj = json;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
