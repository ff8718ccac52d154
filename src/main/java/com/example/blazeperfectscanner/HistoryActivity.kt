/*
 * Shows the scan and create history as two swipeable tabs, with a native ad above them that is
 * requested at start-up. onCreate starts the ad request first and then sets up the pager, its
 * adapter and the tab titles. When an ad arrives, the callback destroys any previous ad and keeps
 * the new one in currentNativeAdOne. It then fills a freshly inflated ad layout through
 * populateUnifiedNativeAdView and swaps that layout into the ad frame, and the listener shows the
 * banner container. onDestroy releases whichever ad is still held.
 */
package com.example.blazeperfectscanner

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.blazeperfectscanner.databaseutils.ViewPagerFragmentAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class HistoryActivity : AppCompatActivity(){

    // GUI Components //
    var toolbar :Toolbar?                                   = null
    private var tabLayout : TabLayout?                      = null
    private var viewPager : ViewPager2?                     = null
    /**
     * The ad listener makes this visible once an ad has loaded.
     */
    var adMobNativeBanLayout                            :LinearLayout?=null
    private val arrayList : ArrayList<Fragment>             = ArrayList()
    private var myAdapter : ViewPagerFragmentAdapter?       = null
    /**
     * Holds the ad on screen so it can be destroyed when a newer ad replaces it or when the
     * activity ends; at most one ad is held at a time.
     */
    var currentNativeAdOne: UnifiedNativeAd?                = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        toolbar                                             = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////// Implementing Native Ads /////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////

        adMobNativeBanLayout                    = findViewById(R.id.adMob_na_banner)
        // The ad unit id comes from the adMob_native_banner string resource. The request is sent
        // on every onCreate, so a re-created activity loads a new ad.
        AdLoader.Builder(this, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                // An ad that arrives after this screen is gone is released at once.
                if (isDestroyed) { unifiedNativeAd.destroy(); return@forUnifiedNativeAd }
                // The old ad is destroyed before the reference is overwritten; otherwise it would
                // never be released.
                if (currentNativeAdOne != null) {
                    currentNativeAdOne!!.destroy()
                }
                currentNativeAdOne = unifiedNativeAd

                val adView                          = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                // The view is filled and bound before it is attached, so it never appears empty.
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                val adFrame                         =  findViewById<FrameLayout>(R.id.ad_frame)
                // Clearing the frame first means it holds only the newest ad view, even when
                // several ads arrive.
                adFrame.removeAllViews()
                adFrame.addView(adView)
            }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // This depends on adMobNativeBanLayout having been assigned before loadAd was
                    // called.
                    adMobNativeBanLayout!!.visibility = View.VISIBLE
                }
            }).build().loadAd(AdRequest.Builder().build())

        ////////////////////////////////////////////////////////////////////////////////////////////

        viewPager           = findViewById(R.id.view_pager)
        tabLayout           = findViewById(R.id.tab_layout)

        // The order must match the tab positions: position 0 is the scan history and position 1 is
        // the create history.
        val tabTitles       = arrayOf(getString(R.string.scan),getString(R.string.create) )

        arrayList.add(HistoryScanFragment())
        arrayList.add(HistoryCreateFragment())

        // The adapter gets the support fragment manager and this activity's lifecycle, so the
        // pager's fragments follow this activity.
        myAdapter           = ViewPagerFragmentAdapter(supportFragmentManager, lifecycle)
        viewPager !!.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager !!.adapter = myAdapter

        // attach() is called after the adapter is set, because the mediator needs the adapter to
        // create one tab per page.
        TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position -> tab.text = tabTitles[position] }.attach()

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// Populating AdMob NativeAd /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {

        // Registering the asset views lets the ad SDK track clicks and impressions on them. The
        // headline is always filled in, while the other assets are hidden when the ad lacks them.
        adView.headlineView     = adView.findViewById(R.id.ad_headline)
        adView.bodyView         = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView         = adView.findViewById(R.id.ad_app_icon)

        (adView.headlineView as TextView).text  = nativeAd.headline

        adView.mediaView                        = adView.findViewById(R.id.native_ad_media)

        // INVISIBLE keeps the body's space in the layout, while a missing icon below uses GONE and
        // its space collapses.
        if (nativeAd.body == null) {
            adView.bodyView !!.visibility       = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility        = View.VISIBLE
            (adView.bodyView as TextView).text  = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView !!.visibility   = View.INVISIBLE
        } else {
            adView.callToActionView !!.visibility   = View.VISIBLE
            (adView.callToActionView as Button).text= nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView!!.visibility            = View.GONE
        } else {
            (adView.iconView as ImageView?)!!.setImageDrawable(nativeAd.icon.drawable)
            adView.iconView!!.visibility            = View.VISIBLE
        }

        // nativeAd is assigned last, so the ad is bound to a view whose assets are already filled
        // in.
        adView.nativeAd                             = nativeAd
    }

    override fun onDestroy() {
        if (currentNativeAdOne != null) {
            // Releases the last ad held before the activity goes away.
            currentNativeAdOne !!.destroy()
        }
        super.onDestroy()
    }
}
