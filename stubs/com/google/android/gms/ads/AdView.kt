// Stand-in for Google's mobile ads SDK, which is not rebuilt here: only the members that the app calls.
// Nothing is fetched and no key is needed; loading a banner writes one log line (tag "Ads").
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

/** A grey placeholder of the banner's size. */
class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {
        Log.i("Ads", "banner loaded for $adUnitId, ${adSize?.width}x${adSize?.height} dp")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(((adSize?.width ?: 0) * density).toInt(), ((adSize?.height ?: 0) * density).toInt())
    }
}
