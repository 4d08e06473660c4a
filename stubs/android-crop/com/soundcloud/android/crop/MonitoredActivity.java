/*
 * Stand-in for the android-crop fork (com.soundcloud.android.crop.MonitoredActivity), which no registry here
 * serves: an Activity that tells listeners when it is destroyed, so work started for it (see
 * CropUtil.startBackgroundJob) can let go of it.
 */
package com.soundcloud.android.crop;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MonitoredActivity extends Activity {

    /** Told when the activity is destroyed. */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final List<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
