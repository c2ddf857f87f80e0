/*
 * Shows every entry of the ZipExtractor folder at the root of external storage in a grid, with an
 * adaptive banner in the layout's ad container. The reused main layout's extended button is
 * hidden. Tapping an entry opens the folder browser at that entry's path.
 */
package com.cyrimex

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import java.io.File

class AllResultActivity : AppCompatActivity() {
    private var gridView: GridView? = null

    private var adContainerView: FrameLayout? = null

    private var adView: AdView? = null
    private fun loadBanner() {

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // The size must be set before loadAd is called, and it follows the current screen width.
        val adSize: AdSize = getAdSize()
        // Set the adSize for the AdView.
        adView!!.adSize = adSize
        // Start loading the ad in the background.

        adView!!.loadAd(adRequest)

    }

    /**
     * Converts the screen width from pixels to dp. For example, 1080 px at density 2.625 gives 411
     * dp after truncation, and the anchored adaptive banner is fitted to that width.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay

        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidth = (outMetrics.widthPixels / density).toInt()

        // Get adaptive banner for orientation and return it.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        // This screen reuses the main layout, so its extended button is hidden here.
        findViewById<ExtendedFloatingActionButton>(R.id.extFloatingActionButton).visibility = View.GONE
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = "Extracted Files"
        adContainerView = findViewById(R.id.adContainerView)

        // The AdView is created in code and added to the container before loadBanner runs, because
        // loadBanner relies on adView being set.
        adView = AdView(this)
        adView!!.adUnitId= "YOUR_BANNER_AD_UNIT_ID"
        adContainerView?.addView(adView)

        loadBanner()
        val list: ArrayList<String> = ArrayList()
        val rootPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "ZipExtractor"
        val root = File(rootPath)
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty. Entries appear in whatever order the file system returns them.
        val files = root.listFiles()
        if (files != null) {
            for (f in files) {
                list.add(f.absolutePath)
            }
        }

        gridView =  findViewById(R.id.grid_view)
        val adapter = GridAdapter(this, list, 1)
        gridView?.adapter = adapter
        // The position indexes list, the same list the adapter was built from. A plain file passed
        // as the path opens as an empty level in the browser, because listFiles returns null for
        // it.
        gridView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, ActivityShowData::class.java)
            intent.putExtra("path", list[position])
            startActivity(intent)
        }
    }

    override fun onStart() {
        // Shows the stored interstitial, once one has loaded, when this screen starts; each shows once.
        Ad.showAd(this)
        super.onStart()
    }

    override fun onSupportNavigateUp(): Boolean {

        // Up closes this screen directly.
        finish()
        return true
    }
}
