/*
 * Shows a splash screen for 5000 ms, then routes the user by the "first_run" preference, which
 * defaults to true when unset. On a first run it opens WelcomeActivity; otherwise it shows an
 * AdMob interstitial if one has loaded and opens MainKotlinActivity when the ad closes, or opens
 * it at once. The interstitial is requested during onCreate so it can load while the splash waits,
 * and every delayed step goes through one Handler so onDestroy can drop them.
 */
package com.example.blazeperfectscanner

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class SplashActivity : AppCompatActivity() {
    private var pref: SharedPreferences? = null
    private var appName: TextView? = null
    var adMobNativeLayout: LinearLayout? = null
    internal var loadingAd: RelativeLayout? = null
    internal var adMobInterstitialAd: InterstitialAd? = null
    private val handler = Handler()

    /* Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        MobileAds.initialize(this)

        //Preference for First Time
        pref = getSharedPreferences("myPref", MODE_PRIVATE)
        // This is a Boolean?, and the later == true test treats a null result like false.
        val firstTime = pref?.getBoolean("first_run", true)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        loadingAd = findViewById(R.id.gif_layout)
        adMobNativeLayout = findViewById(R.id.adMob_na)
        adMobInterstitialAd = InterstitialAd(this@SplashActivity)
        adMobInterstitialAd!!.adUnitId = getString(R.string.adMob_interstitial_splash_exit_permission)
        // Loading starts before the delayed check, so the splash delay gives the ad time to
        // arrive; isLoaded stays false if it has not.
        requestNewInterstitial()
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                finish()
            }
        }

        handler.postDelayed({
            if (firstTime == true) {
                val intent = Intent(this@SplashActivity, WelcomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {

                // When an ad is loaded, the loading layout shows for 2000 ms before the ad, so the
                // ad appears 5000 + 2000 = 7000 ms after onCreate.
                if (adMobInterstitialAd!!.isLoaded) {
                    loadingAd!!.visibility = View.VISIBLE
                    handler.postDelayed({
                        loadingAd!!.visibility = View.GONE
                        adMobInterstitialAd!!.show()
                    }, 2000)
                } else {
                    moveToMainActivity()
                }
                // This replaces the listener set in onCreate. It runs before the 2000 ms post
                // fires, so the ad shown there opens MainKotlinActivity when it is closed.
                adMobInterstitialAd!!.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        moveToMainActivity()
                    }
                }
            }
        }, SplashActivity.SPLASH_TIME_OUT)
    }

    // A splash left before its delay runs out opens nothing afterwards.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Finishing the splash keeps the back key from returning to it.
     */
    internal fun moveToMainActivity() {
        startActivity(Intent(this@SplashActivity, MainKotlinActivity::class.java))
        finish()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        adMobInterstitialAd!!.loadAd(adRequest)
    }

    companion object {
        private val SPLASH_TIME_OUT: Long = 5000
    }
}
