package com.symebex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Funcs {
    public static void gotoGooglePlay(String appPackageName, Activity act) {
        String url = "market://details?id=" + appPackageName;
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
