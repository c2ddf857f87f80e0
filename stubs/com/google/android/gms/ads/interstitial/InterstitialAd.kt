// Stand-in for Google's mobile ads SDK, which is not rebuilt here: only the members that the app calls.
// A load hands the callback an ad at once; showing it writes one log line (tag "Ads"). No network, no key.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class InterstitialAd private constructor(private val adUnitId: String) {
    fun show(activity: Activity) {
        Log.i("Ads", "interstitial shown for $adUnitId on ${activity.javaClass.simpleName}")
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Loads at once and never fails, unlike the asynchronous SDK.
            callback.onAdLoaded(InterstitialAd(adUnitId))
        }
    }
}
