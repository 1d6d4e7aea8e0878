// Stand-in for the AppCoins wallet SDK (not available): no wallet is ever installed.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {

	public static void setContext(Context context) {
	}

	public static boolean hasWalletInstalled() {
		return false;
	}
}
