// Stand-in for the AppCoins Proof-of-Attention SDK (not available): starting it does nothing.
package com.appcoins;

import android.app.Activity;
import android.app.Application;

public class util {

	public static void startPOA(Application application, Activity activity) {
	}
}
