/*
 * Fetches the zone list for a zone id through ProducerWebService.getJlZoneList in the background
 * and posts it to the Handler, attaching the list only when it has entries.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.ota.Zone;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.webservice.ProducerWebService;

import java.util.ArrayList;

public class GetZoneListThread extends BackgroundTask {

    private int zoneId;

    public GetZoneListThread(int zoneId, Handler handler) {
        this.zoneId = zoneId;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        ArrayList<Zone> zones = ProducerWebService.getJlZoneList(zoneId);
        // When ValidationUtils.isEmpty reports the list empty, what is 0 and obj stays null, so
        // receivers get the list only together with what 1.
        if(ValidationUtils.isEmpty(zones)){
            msg.what = 0;
        }else {
            msg.what = 1;
            msg.obj = zones;
        }
        handler.sendMessage(msg);
    }
}
