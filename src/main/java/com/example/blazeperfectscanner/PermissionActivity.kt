/*
 * Runs a two-step onboarding screen: a policy step whose continue button is enabled only while the
 * checkbox is ticked, then a permission step whose continue button leads to the main activity. A
 * native ad is requested at creation and rendered into a frame, and an interstitial is preloaded.
 * Pressing the permission continue button shows the interstitial after a two-second loading
 * overlay when one is ready; otherwise it moves on at once. Both routes write first_run as false
 * to shared preferences before opening the main activity, and the held native ad is destroyed when
 * a newer one replaces it or when the activity is destroyed.
 */
package com.example.blazeperfectscanner

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class PermissionActivity : AppCompatActivity() {
    private var policyAccessLayout: LinearLayout? = null
    private var permissionAccessLayout: LinearLayout? = null
    private var policyAccessContinue: TextView? = null
    private var permissionAccessContinue: TextView? = null
    private var termsAndPolicyBtn: TextView? = null
    private var checkBox: CheckBox? = null
    var adMobNativeLayout: LinearLayout? = null
    /**
     * Holds the most recently received native ad so it can be destroyed when a newer one arrives
     * or in onDestroy.
     */
    var currentNativeAdOne: UnifiedNativeAd? = null
    private lateinit var pref: SharedPreferences
    private var adMobInterstitialAd: InterstitialAd? = null
    private var loadingAd: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        loadingAd = findViewById(R.id.gif_layout)

        pref = getSharedPreferences("myPref", MODE_PRIVATE)
        // This single editor is captured by the click and ad-close lambdas below, so both
        // navigation routes write through it.
        val editor = pref.edit()

        adMobNativeLayout = findViewById(R.id.adMob_na)
        val builder = AdLoader.Builder(this@PermissionActivity, getString(R.string.adMob_native_banner))
        // If the activity is already destroyed when an ad arrives, the ad is destroyed and not
        // shown. Otherwise the previous ad is destroyed before the new one replaces it, and the
        // frame's old views are cleared so only one ad view is ever attached.
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            if (isDestroyed) { unifiedNativeAd.destroy(); return@forUnifiedNativeAd }
            if (currentNativeAdOne != null)
                currentNativeAdOne!!.destroy()
            currentNativeAdOne = unifiedNativeAd
            val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)
            val adView = layoutInflater.inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
            populateUnifiedNativeAdView(unifiedNativeAd, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container keeps its layout visibility until a native ad loads, and only
                    // then becomes visible.
                    adMobNativeLayout!!.visibility = View.VISIBLE
                }
            })
            .build().loadAd(AdRequest.Builder().build())

        adMobInterstitialAd = InterstitialAd(this)
        adMobInterstitialAd!!.adUnitId = getString(R.string.adMob_interstitial_splash_exit_permission)
        requestNewInterstitial()
        // This listener is in effect only until the permission continue button is pressed; that
        // click replaces it with one that saves first_run and opens the main activity instead of
        // reloading and finishing.
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                finish()
            }
        }


        policyAccessLayout = findViewById(R.id.allow_policy_access)
        permissionAccessLayout = findViewById(R.id.allow_permission_access)
        policyAccessContinue = findViewById(R.id.continue_privacy)


        permissionAccessContinue = findViewById(R.id.continue_permission)
        termsAndPolicyBtn = findViewById(R.id.terms_and_policy_btn)
        checkBox = findViewById(R.id.checkBox)



        policyAccessContinue?.setOnClickListener {
            policyAccessLayout!!.visibility = View.GONE
            permissionAccessLayout!!.visibility = View.VISIBLE
        }

        // Toggles the policy continue button between enabled with the active style and disabled
        // with the other style; the text colour is set to white only when enabling.
        checkBox?.setOnClickListener {
            if (checkBox!!.isChecked) {
                policyAccessContinue!!.isClickable = true
                policyAccessContinue!!.isEnabled = true
                policyAccessContinue?.setBackgroundResource(R.drawable.shape_create_result_btn)
                policyAccessContinue?.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                policyAccessContinue!!.isClickable = false
                policyAccessContinue!!.isEnabled = false
                policyAccessContinue?.setBackgroundResource(R.drawable.shape_delete_bt_shadow)
            }
        }

        termsAndPolicyBtn?.setOnClickListener {
            val i = Intent(this@PermissionActivity, PrivacyPolicyActivity::class.java)
            startActivity(i)
        }

        permissionAccessContinue?.setOnClickListener {
            // With a loaded interstitial, the overlay shows for 2000 ms and then the ad, and the
            // preference is written only when the ad closes; without one, it is written and
            // navigation happens immediately.
            if (adMobInterstitialAd!!.isLoaded) {


                loadingAd!!.visibility = View.VISIBLE


                Handler().postDelayed({

                    loadingAd!!.visibility = View.GONE


                    adMobInterstitialAd!!.show()

                }, 2000)
            } else {
                editor.putBoolean("first_run", false)
                editor.apply()
                moveToMainActivity()
            }

            // Assigned on every click after the branch runs; because show is delayed by 2000 ms,
            // this listener is always in place before the ad can close.
            adMobInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    editor.putBoolean("first_run", false)
                    editor.apply()
                    moveToMainActivity()
                }
            }

        }

    }

    /**
     * Finishing after starting the main activity removes this screen, so back navigation does not
     * return to onboarding.
     */
    internal fun moveToMainActivity() {
        val intent = Intent(this, MainKotlinActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Loads a fresh request into the single interstitial instance; called at creation and again
     * after a close under the first listener.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        adMobInterstitialAd!!.loadAd(adRequest)

    }

    /**
     * Binds each asset view by id before filling it, and calls setNativeAd last so the ad is
     * registered with the populated view. A missing body or call to action hides its view but
     * keeps its space (INVISIBLE), while a missing icon collapses it (GONE).
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)


        (adView.headlineView as TextView).text = nativeAd.headline

        adView.mediaView = adView.findViewById(R.id.native_ad_media)

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        adView.setNativeAd(nativeAd)

    }

    /**
     * Releases the held native ad before the superclass teardown runs.
     */
    override fun onDestroy() {
        if (currentNativeAdOne != null)
            currentNativeAdOne?.destroy()
        super.onDestroy()
    }


}
