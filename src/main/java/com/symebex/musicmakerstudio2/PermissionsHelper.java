/*
 * Asks the user for permission to write to external storage, but only when it is not already
 * granted. The answer is delivered to the activity's permission-result callback, tagged with
 * callbackCode.
 */
package com.symebex.musicmakerstudio2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsHelper {

	public static void enforceWriteExternalStoragePermissions(Activity thisActivity, int callbackCode) {
		if (ContextCompat.checkSelfPermission(thisActivity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(thisActivity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					callbackCode);
		}
	}
}
