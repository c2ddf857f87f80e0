/*
 * Keeps at most one loaded interstitial in a process-wide object. loadAd requests one and stores
 * it when loading succeeds, and showAd shows whatever is stored, then clears it. Loading is
 * asynchronous, so a showAd call made before the callback arrives shows nothing.
 */
package com.cyrimex

import android.app.Activity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object Ad {


    /**
     * Shared by every caller. It stays null until a load succeeds, and becomes null again after a
     * show or a failed load.
     */
    private var mInterstitialAd: InterstitialAd? = null

    @JvmStatic
    fun loadAd(context: Activity) {

        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load leaves nothing to show.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    @JvmStatic
    fun showAd(context: Activity ) {

        mInterstitialAd?.show(context)
        // An interstitial shows once; the next folder opened loads another.
        mInterstitialAd = null
    }
}
