/*
 * Stand-in for the Appnext SDK's Interstitial: there is no ad network here, so no ad is ever
 * loaded (isAdLoaded() is false). Each request to show an ad is logged under the tag "Appnext".
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {
    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
        Log.i("Appnext", "showAd");
    }
}
