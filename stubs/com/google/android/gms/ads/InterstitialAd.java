// Stand-in for the ad service's InterstitialAd: it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Called on leaving, where the service would show the ad. */
    public void c() {
    }
}
