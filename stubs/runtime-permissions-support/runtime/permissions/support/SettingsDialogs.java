/*
 * Stand-in for runtime.permissions.support (SettingsDialogs), an EasyPermissions look-alike that no
 * registry here serves: a dialog that explains why permissions are needed and opens the app's system
 * settings page (the EasyPermissions stand-in's AppSettingsDialog).
 */
package runtime.permissions.support;

import pub.devrel.easypermissions.AppSettingsDialog;

public class SettingsDialogs {

    /** Sets up the dialog (title, buttons, request code), then build().show(). */
    public static class SettingsRationaleDialog extends AppSettingsDialog.Builder {

        /** host: the Activity or Fragment that gets the settings page's result. */
        public SettingsRationaleDialog(Object host, String rationale) {
            super(host, rationale);
        }
    }
}
