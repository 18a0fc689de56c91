// Stand-in for the Google Mobile Ads InterstitialAd, no network: loadAd loads it at once; show() reports it opened, then closed, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class InterstitialAd {

    private final Handler mHandler;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Marks the ad loaded and reports onAdLoaded from the main thread. */
    public void loadAd(AdRequest adRequest) {
        // Loading never waits or fails here, and the ad unit id goes unchecked; the real loadAd
        // fetches an ad and may report onAdFailedToLoad.
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Marks the ad used, then reports onAdOpened and onAdClosed from the main thread to the listener set by then. */
    public void show() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
