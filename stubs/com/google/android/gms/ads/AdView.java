package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner (the ads SDK is not served): a plain view whose ad loads
 * as an InterstitialAd's does, reported to its listener later, on the main thread.
 */
public class AdView extends View {

    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }
}
