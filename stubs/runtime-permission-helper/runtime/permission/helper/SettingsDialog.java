/*
 * Stand-in for runtime.permission.helper (SettingsDialog), an EasyPermissions look-alike that no registry
 * here serves: a dialog that explains why permissions are needed and opens the app's system settings page
 * (the EasyPermissions stand-in's AppSettingsDialog).
 */
package runtime.permission.helper;

import pub.devrel.easypermissions.AppSettingsDialog;

public class SettingsDialog {

    /** Sets up the dialog (title, buttons, request code), then build().show(). */
    public static class SettingsRationaleDialog extends AppSettingsDialog.Builder {

        /** host: the Activity or Fragment that gets the settings page's result. */
        public SettingsRationaleDialog(Object host, String rationale) {
            super(host, rationale);
        }
    }
}
