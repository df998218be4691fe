// Stand-in for Google Mobile Ads' InterstitialAd: a service with an ad ready but nothing to
// display. Loading reports loaded and showing reports closed, each later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd {
    private final Handler handler;
    private AdListener listener;

    public InterstitialAd(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(listener::onAdLoaded);
    }

    public void show() {
        handler.post(listener::onAdClosed);
    }
}
