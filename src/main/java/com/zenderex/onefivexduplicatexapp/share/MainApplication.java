/*
 * Keeps the application object reachable statically and starts an interstitial load as the app
 * starts. requestNewInterstitial shows the loaded ad, or, when there is none, starts a new load
 * that a later call can use.
 */
package com.zenderex.onefivexduplicatexapp.share;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenderex.onefivexduplicatexapp.Constant;

public class MainApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    private static MainApplication instance;
    public InterstitialAd mInterstitialAd;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is set, so getInstance already works when the load answers.
        LoadAds();
    }

    public void LoadAds() {
        InterstitialAd.load(this, Constant.interstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The callbacks overwrite the field, so a failed load leaves it null and the next
                // request loads again.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded interstitial and returns true; with none loaded, asks for one and returns
     * false.
     */
    public boolean requestNewInterstitial(Activity activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            return true;
        }
        // The load answers later, so this call returns false even when the load will succeed.
        LoadAds();
        return false;
    }
}
