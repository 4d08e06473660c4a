/*
 * Base FragmentActivity that follows the same lifecycle as MangerActivity: it registers the finish
 * receiver and joins ActivityStack on create, and undoes both on destroy. Each resume checks the
 * same three permission groups, and on stop it may send the same payment message. The finish
 * broadcast is routed through the overridable onFinishBroadcast. A missing permission finishes
 * only this activity instead of broadcasting, and there is no keyboard or SSL handling here.
 */
package com.mirilia.views.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.mirilia.application.AppApplication;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class MangerFragmentActivity extends FragmentActivity {
    /**
     * Request code for requestPermissions, matched in onRequestPermissionsResult; it has the same
     * value as MangerActivity's.
     */
    protected static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Called from mFinishReceiver on the finish action; because it is protected, a subclass can
     * override it to react to the broadcast differently.
     */
    protected void onFinishBroadcast() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window's background drawable to null before any content view is set.
        this.getWindow().setBackgroundDrawable(null);

        //  register filter
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.finish");
        // Registered until onDestroy, where it is unregistered; a broadcast sent by
        // MangerActivity.onNotAllPermissionsAllowed reaches this receiver too.
        registerReceiver(mFinishReceiver, filter);

        ActivityStack.getInstance().addActivity(this);
    }


    // when broadcast to finish
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.finish".equals(intent.getAction())) {
                onFinishBroadcast();
            }
        }
    };


    @Override
    protected void onResume() {
        // Checked before super.onResume; unlike MangerActivity, no notifications are cancelled
        // here.
        if (!this.isPermissionsAllowed()) {
            onNotAllPermissionsAllowed();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Sends loadPublicMessage with "no_pay" only when AppUtils.isAppOnTop is false, a user
        // document exists, and SharedPrefs.isPayGiveUpDue is true for that user's uid.
        if (!AppUtils.isAppOnTop(this)) {
            AppApplication application = AppApplication.getInstance(this);
            AddressBookDoc currUser = application.getAddressBookDoc();
            if (currUser != null && SharedPrefs.isPayGiveUpDue(this, currUser.getCurrentUid())) {
                CouponOrderApi couponOrderApi = new CouponOrderApi(null);
                couponOrderApi.loadPublicMessage(currUser.getCurrentUid(), "no_pay");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Must stay balanced with the register call in onCreate; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mFinishReceiver);

        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Finishes only this activity, whereas MangerActivity broadcasts and closes every activity
     * holding the finish receiver.
     */
    protected void onNotAllPermissionsAllowed() {
        finish();
    }

    /**
     * Checks the same three groups as MangerActivity: a group passes if either of its permissions
     * is granted, otherwise its first permission is listed. An all-granted result is null, not an
     * empty list.
     */
    protected ArrayList<String> getNotAllowedPermissions() {
        ArrayList<String> neededPermissionsButNotAllowed = new ArrayList<String>();

        boolean haveLocationPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!haveLocationPermission) {
            neededPermissionsButNotAllowed.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        boolean havePhotoPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!havePhotoPermission) {
            neededPermissionsButNotAllowed.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        boolean haveDeviceIdPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED;

        if (!haveDeviceIdPermission) {
            neededPermissionsButNotAllowed.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (neededPermissionsButNotAllowed.size() <= 0) {
            return null;
        }

        return neededPermissionsButNotAllowed;
    }

    /**
     * Null is a no-op; otherwise the names are copied in order into an array for the system
     * prompt.
     */
    protected void requestNeededButNotAllowedPermissions(ArrayList<String> neededPermissionsButNotAllowed) {
        if (neededPermissionsButNotAllowed != null) {
            String[] permissions = new String[neededPermissionsButNotAllowed.size()];
            int i = 0;

            for (String tmp : neededPermissionsButNotAllowed) {
                permissions[i] = tmp;
                i++;
            }

            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * True only when getNotAllowedPermissions returns null.
     */
    protected boolean isPermissionsAllowed() {
        ArrayList<String> neededPermissionsButNotAllowed = getNotAllowedPermissions();
        if (neededPermissionsButNotAllowed == null) {
            return true;
        } else {
            return false;
        }
    }

}
