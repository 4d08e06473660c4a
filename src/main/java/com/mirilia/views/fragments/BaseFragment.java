/*
 * Base class for support-library fragments. On each resume it cancels the notifications whose ids
 * NotificationService records, and on stop it clears the shared image loader's memory cache.
 */
package com.mirilia.views.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.service.NotificationService;

public abstract class BaseFragment extends Fragment {

    protected ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    public void onResume() {
        super.onResume();
        // 通知栏清除
        try {
            NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (NotificationService.notificationIds != null && NotificationService.notificationIds.size() > 0) {
                for (int i = 0; i < NotificationService.notificationIds.size(); ++i) {
                    nm.cancel(NotificationService.notificationIds.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Frees cached bitmaps whenever the fragment stops being visible. Images are loaded again
        // from disk or the network later.
        imageLoader.clearMemoryCache();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
