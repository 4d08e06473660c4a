/*
 * Stand-in for lib.permission.core (SettingsRationaleDialog), an EasyPermissions look-alike that no
 * registry here serves: a dialog that explains why permissions are needed and opens the app's system
 * settings page (the EasyPermissions stand-in's AppSettingsDialog).
 */
package lib.permission.core;

import pub.devrel.easypermissions.AppSettingsDialog;

public class SettingsRationaleDialog {

    /** Sets up the dialog (title, buttons, request code), then build().show(). */
    public static class Builder extends AppSettingsDialog.Builder {

        /** host: the Activity or Fragment that gets the settings page's result. */
        public Builder(Object host, String rationale) {
            super(host, rationale);
        }
    }
}
