/*
 * Main menu screen that applies the saved language before inflating its layout, then starts three
 * native ad loads and one interstitial load, asks for camera and storage permissions, and sends
 * each menu tile to another screen. Two native ads fill inline frames, and the third fills a frame
 * inside an exit dialog built in onCreate. A back press shows the interstitial if it is ready, or
 * else the exit dialog if its ad has loaded, or else closes the task. After an interstitial
 * closes, the listener set in onBackPressed makes that same dialog-or-exit choice. Settings
 * returning RESULT_OK reapplies the language and recreates the screen, and onDestroy releases the
 * dialog and all three ads.
 */
package com.example.blazeperfectscanner

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.util.Locale

class MainKotlinActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays 0 until the exit dialog's native ad loads, then becomes 1; onBackPressed and the
     * interstitial close listener read it to choose between showing the dialog and closing at
     * once.
     */
    var adCheckNativeLoaded = 0
    private var adMobInterstitialAd: InterstitialAd? = null
    var adMobNativeBanLayout: LinearLayout? = null
    var adMobNativeBanLayoutTwo: LinearLayout? = null
    var adMobNativeLayoutExit: LinearLayout? = null
    /**
     * Each of these three holds the ad now shown in one slot, so it can be destroyed when a newer
     * ad replaces it and again in onDestroy.
     */
    var currentNativeAdOne: UnifiedNativeAd? = null
    var currentNativeAdThree: UnifiedNativeAd? = null
    var currentNativeAdTwo: UnifiedNativeAd? = null
    var dialog: Dialog? = null
    private lateinit var myAdsSharedPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView so the layout and the title string below resolve in the saved
        // language.
        loadLocale()

        setContentView(R.layout.activity_main_kotlin)

        supportActionBar!!.setTitle(getString(R.string.app_name))
        myAdsSharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE)

        // The dialog is built up front so the third loader can find and fill its ad frame long
        // before the user presses back.
        dialog = Dialog(this@MainKotlinActivity)
        dialog!!.setContentView(R.layout.activity_exit_dialogue)
        adMobNativeBanLayout = findViewById(R.id.adMob_na_banner)
        adMobNativeBanLayoutTwo = findViewById(R.id.adMob_na_banner_2)
        adMobNativeLayoutExit =
            dialog!!.findViewById(R.id.adMob_na)


        AdLoader.Builder(this@MainKotlinActivity, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd {
                // OnUnifiedNativeAdLoadedListener implementation.
                if (isDestroyed) { it.destroy(); return@forUnifiedNativeAd }
                // Destroys the previous ad in this slot before keeping the new one, so only one
                // live ad is held per slot.
                if (currentNativeAdOne != null) {
                    currentNativeAdOne!!.destroy()
                }
                currentNativeAdOne = it
                val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)

                val adView = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(it, adView)
                // Clearing the frame first keeps exactly one ad view in it when a later ad
                // replaces an earlier one.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
            .withAdListener(object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The banner container is made visible only after an ad has loaded.
                    adMobNativeBanLayout!!.visibility = View.VISIBLE
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())

        AdLoader.Builder(this@MainKotlinActivity, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd {
                // OnUnifiedNativeAdLoadedListener implementation.
                if (isDestroyed) { it.destroy(); return@forUnifiedNativeAd }
                if (currentNativeAdTwo != null) {
                    currentNativeAdTwo!!.destroy()
                }
                currentNativeAdTwo = it
                val frameLayout = findViewById<FrameLayout>(R.id.ad_frame_2)

                val adView = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(it, adView)
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
            .withAdListener(object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adMobNativeBanLayoutTwo!!.visibility = View.VISIBLE
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())

        // Same pattern as the two loaders above, but the frame is looked up in the dialog's view
        // tree, not the activity's.
        AdLoader.Builder(this@MainKotlinActivity, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd {
                // OnUnifiedNativeAdLoadedListener implementation.
                if (isDestroyed) { it.destroy(); return@forUnifiedNativeAd }
                if (currentNativeAdThree != null) {
                    currentNativeAdThree!!.destroy()
                }
                currentNativeAdThree = it
                val frameLayout =
                    dialog!!.findViewById<FrameLayout>(R.id.ad_frame_exit)

                val adView = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(it, adView)
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
            .withAdListener(object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Records that the exit dialog now has an ad, which makes back presses show
                    // the dialog instead of closing straight away.
                    adCheckNativeLoaded = 1
                    adMobNativeLayoutExit!!.visibility = View.VISIBLE
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())

        adMobInterstitialAd = InterstitialAd(this)
        adMobInterstitialAd!!.setAdUnitId(getString(R.string.adMob_interstitial_splash_exit_permission))
        // Preloads an interstitial so one may already be ready on the first back press.
        requestNewInterstitial()

        // Loads a fresh interstitial after each close; onBackPressed replaces this listener with
        // one that also shows the dialog or exits.
        adMobInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        })

        checkPermission()

        findViewById<View>(R.id.cv_scanner_btn).setOnClickListener(this)
        findViewById<View>(R.id.cv_create_btn).setOnClickListener(this)
        findViewById<View>(R.id.cv_history_btn).setOnClickListener(this)
        findViewById<View>(R.id.cv_img_to_pdf_btn).setOnClickListener(this)
        findViewById<View>(R.id.cv_setting_btn).setOnClickListener(this)
        findViewById<View>(R.id.cv_more_btn).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val intent: Intent
        when (view!!.id) {
            R.id.cv_create_btn -> {
                intent = Intent(this@MainKotlinActivity, SelectQrCreateTypeActivity::class.java)
                startActivity(intent)
            }
            R.id.cv_history_btn -> {
                intent = Intent(this@MainKotlinActivity, HistoryActivity::class.java)
                startActivity(intent)
            }
            R.id.cv_more_btn -> {
                Toast.makeText(applicationContext, "No other Apps available yet", Toast.LENGTH_SHORT).show()
            }
            R.id.cv_scanner_btn -> {
                intent = Intent(this@MainKotlinActivity, ScannerActivity::class.java)
                startActivity(intent)
            }
            R.id.cv_img_to_pdf_btn -> {
                intent = Intent(this@MainKotlinActivity, ImgToPdfActivity::class.java)
                startActivity(intent)
            }
            R.id.cv_setting_btn -> {
                intent = Intent(this@MainKotlinActivity, SettingActivity::class.java)
                // Request code 100 is the value onActivityResult checks to spot a return from
                // settings.
                startActivityForResult(intent, 100)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a return from settings with RESULT_OK reapplies the language; every other result
        // goes straight to super.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            val prefLanguage =
                getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val language = prefLanguage.getString("My_Lang", "")!!
            if (language != "") {
                val locale: Locale
                // A code with an underscore gives language and country, so "pt_BR" becomes
                // Locale("pt", "BR") and "fr" becomes Locale("fr"); with "a_b_c" only the first
                // two parts are used.
                if (language.contains("_")) {
                    val localeParts = language.split("_".toRegex()).toTypedArray()
                    locale = Locale(localeParts[0], localeParts[1])
                } else
                    locale = Locale(language)

                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                // Updates the base context's resources, so string lookups made after this use the
                // new locale.
                baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

                // Recreating re-runs onCreate, so the whole screen is rebuilt with text in the
                // chosen language.
                recreate()

            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkPermission() {
        // The order matters: CAMERA comes first, and it is the only entry the result handler
        // checks.
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!hasPermissions(this, *requiredPermissions)) {
            // Request code 1 is matched in onRequestPermissionsResult; nothing is requested when
            // all three are already granted.
            ActivityCompat.requestPermissions(this, requiredPermissions, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only grantResults[0], the camera result, is checked, so denying it closes the screen
            // while denying storage alone does not; an empty result array leaves the screen open.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Parses the same "My_Lang" setting as onActivityResult and sets the default and resource
     * locale, but does not recreate; onCreate calls it before inflation.
     */
    fun loadLocale() {
        val prefUpdate = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val language = prefUpdate.getString("My_Lang", "")!!
        if (language != "") {
            val locale: Locale
            if (language.contains("_")) {
                val localeParts = language.split("_".toRegex()).toTypedArray()
                locale = Locale(localeParts[0], localeParts[1])
            } else
                locale = Locale(language)

            Locale.setDefault(locale)
            val config = Configuration()
            config.locale = locale
            baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        }

    }

    /**
     * Requires adMobInterstitialAd to be set first, which onCreate does before its first call.
     */
    fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        adMobInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * Chooses one of three outcomes: a loaded interstitial, else the exit dialog if its ad has
     * loaded, else closing every activity in this task.
     */
    override fun onBackPressed() {
        if (adMobInterstitialAd!!.isLoaded) {
            adMobInterstitialAd!!.show()
        } else if (adCheckNativeLoaded == 1) {
            dialog!!.show()
            val window = dialog!!.window
            // The dialog spans the screen width.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val exit = dialog!!.findViewById<TextView>(R.id.exit)
            val noExit = dialog!!.findViewById<TextView>(R.id.noexit)
            // The buttons' click listeners are set again on every back press, each time replacing
            // the earlier ones on the same views.
            exit.setOnClickListener {
                finishAffinity()
            }
            noExit.setOnClickListener {
                dialog!!.dismiss()

            }
        } else {
            finishAffinity()
        }

        // This listener replaces the one from onCreate on every back press. When the interstitial
        // closes, it loads a new one and then shows the dialog or exits, so closing the ad
        // finishes the back action it interrupted.
        adMobInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                if (adCheckNativeLoaded == 1) {
                    dialog!!.show()
                    val window = dialog!!.window
                    window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val exit = dialog!!.findViewById<TextView>(R.id.exit)
                    val noExit = dialog!!.findViewById<TextView>(R.id.noexit)
                    exit.setOnClickListener {
                        finishAffinity()
                    }
                    noExit.setOnClickListener {
                        dialog!!.dismiss()

                    }
                } else {
                    finishAffinity()
                }
            }
        })
    }

    /**
     * Registers the headline, body, call-to-action, icon and media views with the ad view before
     * binding, so the SDK knows which views belong to the ad.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd,
                                            adView: UnifiedNativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        (adView.headlineView as TextView).text = nativeAd.headline

        adView.setMediaView(adView.findViewById<MediaView>(R.id.native_ad_media))

        // A missing body or call to action is hidden with INVISIBLE, so its space stays in the
        // layout; a missing icon below uses GONE and takes no space.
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
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        // The ad is bound last, after every view it uses has been registered and filled.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroy() {
        // A dialog still showing would leak its window with this activity.
        dialog?.dismiss()
        // Each loaded ad is destroyed here, and each slot is checked for null because its ad may
        // never have loaded.
        if (currentNativeAdOne != null) {
            currentNativeAdOne!!.destroy()
        }
        if (currentNativeAdTwo != null) {
            currentNativeAdTwo!!.destroy()
        }
        if (currentNativeAdThree != null) {
            currentNativeAdThree!!.destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Returns false at the first permission not granted. It returns true when all are granted,
         * when the list is empty, or when the context is null, since a null context skips the
         * loop.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
