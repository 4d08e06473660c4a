package com.mirilia.views.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.webservice.ContactWebService;

/**
 * Loads a user's profile (GETUSERINFO_BETA with footprints and line info; the request carries the
 * device's location, so distances can be worked out) off the main thread, for the uid passed to
 * execute. The handler gets what 98 with the PushFeedDetail when the server found the user, what
 * 104 with the reply (possibly null) otherwise.
 */
public class LocationAwareFetchTask extends AsyncTask<Integer, Void, PushFeedDetail> {

    public static final int MSG_LOADED = 98;
    public static final int MSG_FAILED = 104;

    private final Handler handler;
    private final Context context;

    public LocationAwareFetchTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected PushFeedDetail doInBackground(Integer... uids) {
        // The feed time "0" asks for the profile from the start.
        return ContactWebService.getUserInfoBeta(uids[0], "0", context);
    }

    @Override
    protected void onPostExecute(PushFeedDetail detail) {
        Message msg = handler.obtainMessage();
        msg.what = detail != null && detail.getResultCode() == 1 && detail.getContact() != null ? MSG_LOADED : MSG_FAILED;
        msg.obj = detail;
        handler.sendMessage(msg);
    }
}
