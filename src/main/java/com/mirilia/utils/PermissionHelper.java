package com.mirilia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

public class PermissionHelper {

	protected boolean hasAllPermissions(Context context) {
		return (this.getMissingPermissions(context) == null);
	}

	/**
	 * Returns three slots, or null when no slot holds a permission. A slot holds a permission only when both permissions of its pair are
	 * denied, otherwise it stays null; granting coarse location alone leaves slot 0 null.
	 */
	protected String[] getMissingPermissions(Context context) {
		String[] allPermissions = new String[3];

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			allPermissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
		}

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			allPermissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
			allPermissions[2] = Manifest.permission.READ_PHONE_STATE;
		}

		if (allPermissions[0] != null || allPermissions[1] != null || allPermissions[2] != null) {
			return allPermissions;
		}
		return null;
	}

	/**
	 * Does nothing for null. Null slots of the array are left out of the request.
	 */
	protected void requestMissingPermissions(Activity activity, String[] missingPermissions, int requestCode) {
		if (missingPermissions != null) {
			String[] perms = new String[missingPermissions.length];
			int len = missingPermissions.length;
			int count = 0;

			for (int i = 0; i < len; i++) {
				String perm = missingPermissions[i];
				if (perm == null) continue;
				perms[count] = perm;

				count++;
			}
			ActivityCompat.requestPermissions(activity, Arrays.copyOf(perms, count), requestCode);
		}
	}
}
