/*
 * Stand-in for runtime.permissions.support (PermissionHelper), an EasyPermissions look-alike that no
 * registry here serves: checks and requests runtime permissions through the framework and tells the host
 * which were granted and denied; the work is done by the EasyPermissions stand-in, with
 * PermissionRequestCode marking the methods to run once all are granted.
 */
package runtime.permissions.support;

import android.content.Context;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper {

    /** The host's callbacks: which permissions of a request were granted and which denied. */
    public interface PermissionCallbacks extends EasyPermissions.PermissionCallbacks {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /** Asks for perms (after showing the rationale when the system says one should be shown). */
    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        EasyPermissions.request(PermissionRequestCode.class, host, rationale, requestCode, perms);
    }

    /** Passes the result of a request to the receivers' callbacks and PermissionRequestCode methods. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            Object... receivers) {
        EasyPermissions.dispatchResult(PermissionRequestCode.class, requestCode, permissions, grantResults, receivers);
    }

    /** Whether the user denied any of perms for good ("don't ask again"). */
    public static boolean somePermanentlyDenied(Object host, List<String> deniedPermissions) {
        return EasyPermissions.somePermissionPermanentlyDenied(host, deniedPermissions);
    }
}
