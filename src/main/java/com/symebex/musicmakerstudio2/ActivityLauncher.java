/*
 * Entry activity that gives the wallet SDK a context and calls util.startPOA when a wallet is
 * installed, activates Equalizer, then opens the splash or the main screen depending on the
 * "show_splash" preference and finishes.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.symebex.buttons.Equalizer;

public class ActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the SDK context before launchPOA calls WalletUtils.hasWalletInstalled.
        setApplicationContextSDK();
        launchPOA();
        super.onCreate(savedInstanceState);

        Equalizer.activate(this);



        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the splash shows until false is stored under this key.
        boolean showSplash = sharedPrefs.getBoolean("show_splash", true);

        if (showSplash == true) {
            launchSplash();
        } else {
            launchMain();
        }

        // Finishing keeps the launcher out of the back stack, so Back from the opened screen does
        // not return here.
        finish();
    }

    public void launchSplash() {

        Intent i = new Intent(this, ActivitySplash.class);
        startActivity(i);

    }

    public void launchMain() {

        Intent i = new Intent(this, ActivityMain.class);
        startActivity(i);

    }

    public void launchPOA() {
        if (WalletUtils.hasWalletInstalled()) {
            util.startPOA(getApplication(), this);

        }
    }

    public void setApplicationContextSDK(){
        WalletUtils.setContext(getApplicationContext());

    }

}
