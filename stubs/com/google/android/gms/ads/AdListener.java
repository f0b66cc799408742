// Stand-in for AdMob's AdListener, an ad service that is not rebuilt here (see InterstitialAd).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
