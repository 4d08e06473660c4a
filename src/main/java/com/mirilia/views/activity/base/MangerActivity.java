/*
 * Base activity that ties each subclass into a shared lifecycle. On create it registers a receiver
 * for the "android.intent.action.finish" broadcast and adds itself to ActivityStack, and on
 * destroy it undoes both. Each resume re-checks three permission groups; if any is missing, it
 * broadcasts that action so every activity with the receiver registered finishes. Each resume also
 * cancels the notifications whose ids NotificationService holds. On stop, a due payment flag for
 * the current user can trigger a server message. Touches outside a focused text field hide the
 * keyboard, and subclasses can show a confirmation dialog for a WebView SSL error.
 */
package com.mirilia.views.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.service.NotificationService;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class MangerActivity extends Activity {
    /**
     * Request code passed to requestPermissions; the grant result comes back to
     * onRequestPermissionsResult with this value, so a subclass matches on it there.
     */
    protected static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  register filter
        IntentFilter filter = new IntentFilter();
        // The same action string is sent by onNotAllPermissionsAllowed and matched in
        // mFinishReceiver, so all three must stay in step; MangerFragmentActivity listens for it
        // too.
        filter.addAction("android.intent.action.finish");
        // Registered for the whole life of the activity, not only while visible, so stopped
        // activities also finish on the broadcast; the matching unregister is in onDestroy.
        registerReceiver(mFinishReceiver, filter);

        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Sends the finish action instead of calling finish directly, so every activity that
     * registered the finish receiver closes, not just this one.
     */
    protected void onNotAllPermissionsAllowed() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.finish");
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the finish broadcast goes out even on the first resume
        // after onCreate.
        if (!isPermissionsAllowed()) {
            onNotAllPermissionsAllowed();
        }

        //clear Notification cache
        super.onResume();
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The null and size checks let an unfilled list pass. Each stored id is cancelled, and
            // any exception from the service or the list is caught and only printed, so it does
            // not escape onResume.
            if (NotificationService.notificationIds != null && NotificationService.notificationIds.size() > 0) {
                for (int i = 0; i < NotificationService.notificationIds.size(); i++) {
                    mNotificationManager.cancel(NotificationService.notificationIds.get(i));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected ArrayList<String> getNotAllowedPermissions() {
        ArrayList<String> neededPermissionsButNotAllowed = new ArrayList<>();

        // Each group counts as granted if either of its two permissions is granted; when neither
        // is, only the first permission of the pair is added to the list.
        boolean haveLocationPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!haveLocationPermission) {
            neededPermissionsButNotAllowed.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        boolean havePhotoPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!havePhotoPermission){
            neededPermissionsButNotAllowed.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        boolean haveDeviceIdPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED;
        if (!haveDeviceIdPermission) {
            neededPermissionsButNotAllowed.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        // Returns null, never an empty list, when all three groups are granted;
        // isPermissionsAllowed relies on that null. Example: with only coarse location and
        // READ_PHONE_STATE granted, the result is a one-item list holding WRITE_EXTERNAL_STORAGE.
        if (neededPermissionsButNotAllowed.size() <= 0) {
            return null;
        }

        return neededPermissionsButNotAllowed;
    }

    /**
     * Null, as returned when nothing is missing, is a no-op. Otherwise the list is copied in order
     * into an array, and the system prompt is shown with REQUEST_CODE_ASK_PERMISSIONS.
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
     * True exactly when getNotAllowedPermissions returns null; every permission is queried again
     * on each call.
     */
    protected boolean isPermissionsAllowed() {
        ArrayList<String> neededPermissionsButNotAllowed = getNotAllowedPermissions();
        if (neededPermissionsButNotAllowed == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The message is sent only when three conditions hold: AppUtils.isAppOnTop reports false
        // for this context, a user document exists, and SharedPrefs.isPayGiveUpDue is true for
        // that user's uid. It then calls loadPublicMessage with the "no_pay" tag.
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
        // Pairs with the register call in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two must stay one-to-one.
        unregisterReceiver(mFinishReceiver);
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // when broadcast to finish
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Comparing from the literal keeps an intent with a null action from throwing.
            if ("android.intent.action.finish".equals(intent.getAction())) {
                MangerActivity.this.finish();
            }
        }
    };

    /**
     * Hides the soft keyboard when a touch lands outside the focused input view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so moves and releases never hide the keyboard. The event is
        // always passed on to super afterwards, so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText or the view with id send_btn qualifies; any other focused view, or no
        // focus at all, leaves the keyboard alone.
        if (v != null && (v instanceof EditText || v.getId() == R.id.send_btn)) {
            int[] leftTop = {0, 0};
            //Get the view's location on the screen
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on the left or top edge counts as
            // outside. Example: a view at screen (100, 200) sized 300 by 50 spans x 100 to 400 and
            // y 200 to 250; a touch at (150, 230) keeps the keyboard, one at (450, 230) hides it.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // Touch is inside the view, keep the keyboard
                return false;
            } else {
                // Touch is outside the view, hide the keyboard
                return true;
            }
        }
        // Not an input view, nothing to hide
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has no token, so nothing is hidden then.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }


    /**
     * Continue calls handler.proceed and Cancel calls handler.cancel. The method returns once the
     * dialog is shown, and the handler is answered later from the chosen button.
     */
    protected void showOnReceivedSslErrorDialog(WebView view, final SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(R.string.str_common_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.str_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
