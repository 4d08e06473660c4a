/*
 * Runs the resource sync once on its own thread. It sends the server the last stored change time,
 * the new one, and the ids already held locally. Then it applies the reply: deletions first, then
 * saves, with start pictures downloaded alongside. The new time goes to CSConstants and to
 * preferences only after the reply was applied, so a failed run is retried from the same old time.
 * Pictures are written to a ".part" file and renamed, so the splash never finds a half-written
 * one.
 */
package com.mirilia.views.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.jsonentity.ViewItemList;
import com.mirilia.provider.ResourceDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.views.custom_views.ResourceInfo;
import com.mirilia.webservice.ContactWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Brings the stored display resources (GETRESOURCE) up to date after the server's resource
 * change time moved: new and changed resources are saved, disabled ones removed, and start
 * pictures downloaded to start_pic_dir under their id, where the splash screen looks for them.
 * The change time is stored (preference "resource_change_time") only when the list was read.
 */
public class ResourceSyncThread extends Thread {

    private final Context context;
    /**
     * The server's new change time, stored once the reply is applied.
     */
    private final long resourceChangeTime;

    public ResourceSyncThread(int uid, Context context, long resourceChangeTime) {
        this.context = context;
        this.resourceChangeTime = resourceChangeTime;
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences("mirilia", Context.MODE_PRIVATE);
        // A negative stored value counts as 0, the same as never synced.
        long lastChange = Math.max(prefs.getLong("resource_change_time", 0), 0);
        ResourceDBService db = ResourceDBService.getInstance(context);
        ViewItemList result = ContactWebService.getResourceList((int) lastChange, (int) resourceChangeTime,
                db.getAllResourceIds());
        // Type 1 marks a reply that was read.
        if (result == null || result.getType() != 1) {
            // Returning here stores no time, so the next run asks again from lastChange.
            return;
        }
        // Deletions go before saves, so a resource both removed and sent again ends up saved.
        if (result.getIds() != null && !result.getIds().isEmpty()) {
            db.deleteResources(result.getIds());
        }
        List<ResourceInfo> resources = result.getItems();
        if (resources != null) {
            for (ResourceInfo resource : resources) {
                db.saveResource(resource);
                if (resource.getType() == CSConstants.RESOURCE_TYPE_START_PIC) {
                    downloadStartPicture(resource);
                }
            }
        }
        // The static copy is updated together with the stored preference.
        CSConstants.RESOURCE_CHANGE_TIME = resourceChangeTime;
        prefs.edit().putLong("resource_change_time", resourceChangeTime).commit();
    }

    private void downloadStartPicture(ResourceInfo resource) {
        File dir = AppUtils.getMiriliaDir(context, "start_pic_dir");
        // Without a directory or a URL, the resource stays saved but no picture is fetched.
        if (dir == null || TextUtils.isEmpty(resource.getUrl())) {
            return;
        }
        File target = new File(dir, String.valueOf(resource.getResId()));
        File part = new File(dir, resource.getResId() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(resource.getUrl()).openStream();
            out = new FileOutputStream(part);
            AppUtils.copyStream(in, out);
            // Closed and cleared before the rename, so the data is on disk and finally does not
            // close it twice.
            out.close();
            out = null;
            // If the rename fails, the partial file is deleted and whatever was already at target
            // is left.
            if (!part.renameTo(target)) {
                part.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or writing deletes the partial file.
            part.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
