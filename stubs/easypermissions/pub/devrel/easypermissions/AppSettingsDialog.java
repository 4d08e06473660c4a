/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions.AppSettingsDialog), which no registry here
 * serves: a dialog that explains why permissions are needed and opens the app's system settings page
 * (for the host's onActivityResult with the request code) so the user can grant them there.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Builder settings;

    private AppSettingsDialog(Builder builder) {
        settings = builder;
    }

    public void show() {
        final Activity activity = EasyPermissions.activityOf(settings.host);
        if (activity == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(settings.rationale)
                .setCancelable(false)
                .setPositiveButton(settings.positiveButton != null ? settings.positiveButton
                        : activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        EasyPermissions.startForResult(settings.host, intent, settings.requestCode);
                    }
                })
                .setNegativeButton(settings.negativeButton != null ? settings.negativeButton
                        : activity.getString(android.R.string.cancel), settings.negativeListener);
        if (settings.title != null) {
            dialog.setTitle(settings.title);
        }
        dialog.show();
    }

    public static class Builder {

        final Object host;
        final String rationale;
        String title;
        String positiveButton;
        String negativeButton;
        DialogInterface.OnClickListener negativeListener;
        int requestCode = 16061;

        /** host: the Activity or Fragment that gets the settings page's result. */
        public Builder(Object host, String rationale) {
            this.host = host;
            this.rationale = rationale;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        /** The text of the button that opens the settings page. */
        public Builder setPositiveButton(String text) {
            positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeButton = text;
            negativeListener = listener;
            return this;
        }

        /** The request code the settings page is started with. */
        public Builder setRequestCode(int code) {
            requestCode = code;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
