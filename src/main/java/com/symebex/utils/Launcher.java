/*
 * Shows a fragment by replacing whatever occupies the given container view, through a committed
 * transaction on the parent activity's FragmentManager.
 */
package com.symebex.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public class Launcher {
	public static void launchFragment(Activity parentActivity, Fragment fragment, int resFragmentContainer) {
		FragmentManager fragmentManager = parentActivity.getFragmentManager();
		fragmentManager.beginTransaction().replace(resFragmentContainer, fragment).commit();
	}
}
