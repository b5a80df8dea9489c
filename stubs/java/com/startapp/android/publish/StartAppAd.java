/*
 * Stand-in for the StartApp ad SDK's StartAppAd: there is no ad network here, so no ad is ever
 * loaded or shown. Each request to show an ad or a splash is logged under the tag "StartAppAd".
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void showAd() {
        Log.i(TAG, "showAd");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "showSplash " + config.getTheme());
    }
}
