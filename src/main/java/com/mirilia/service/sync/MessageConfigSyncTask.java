package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.jsonentity.MessageConfigList;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reloads the app configuration entries (GETCONFIG) after they changed on the server
 * (ConfigCTime) and stores them as at sign-in: each entry replaces the stored one with its id.
 */
public class MessageConfigSyncTask extends PushTimeSyncTask {

    public MessageConfigSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueN();
    }

    @Override
    int doneKey() {
        return 10;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return times.getConfigCTime();
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        times.setConfigCTime((int) time);
    }

    @Override
    boolean fetch() {
        MessageConfigList list = ContactWebService.getMessageConfig();
        // The version holds the reply's Result; 1 means the list was parsed.
        if (list == null || list.getVersion() != 1) {
            return false;
        }
        MessageConfigDao dao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), context);
        List<MessageConfig> configs = list.getConfigs();
        if (configs != null) {
            for (MessageConfig config : configs) {
                dao.deleteById(config.getId().intValue());
                dao.insert(new DBMessageConfig(config.getId(), config));
            }
        }
        return true;
    }
}
