// Stand-in for the Facebook Audience Network InterstitialAd, no network: loadAd loads it at once; show() reports it displayed, then dismissed, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd implements Ad {

    private final Handler mHandler;
    private final String mPlacementId;
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mHandler = new Handler(context.getMainLooper());
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    /** Marks the ad loaded and reports onAdLoaded from the main thread. */
    public void loadAd() {
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** Marks the ad used, then reports it displayed and dismissed from the main thread. */
    public void show() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onInterstitialDisplayed(InterstitialAd.this);
                    mAdListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
