/*
 * Runs the settings screen, which holds two preference switches, a language picker, a feedback
 * mail form, and links to rate, share and open the privacy policy, with a native banner ad and an
 * interstitial ad. onCreate starts both ad loads, reads the saved switch states into the views,
 * and wires every click listener. The switch states live in the "myPref" preferences, while the
 * chosen language code goes to a separate "Settings" file, after which the screen returns
 * RESULT_OK and closes. Leaving by back press can first show the interstitial behind a two-second
 * loading overlay during which touches are blocked. onDestroy releases the native ad that is still
 * held.
 */
package com.example.blazeperfectscanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class SettingActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate before any listener can read it; it holds the switch booleans.
     */
    private lateinit var pref: SharedPreferences
    private val versionName:String="Version 1.0"
    private var mBeepSwitch: SwitchCompat? = null
    private var mAutoCopySwitch: SwitchCompat? = null
    private var mLangButton: TextView? = null
    private var mPrivacyPolicy: TextView? = null
    private var mRateBtn: TextView? = null
    private var mShareBtn: TextView? = null
    private var mFeedback: LinearLayout? = null

    /**
     * Loading overlay shown during the two-second wait before the interstitial appears;
     * onBackPressed also uses its visibility to tell whether that wait is already running.
     */
    private var loadingAd: RelativeLayout? = null
    var adMobNativeBanLayout: LinearLayout?=null
    private var adMobInterstitialAd: InterstitialAd? = null
    private var mVersionApp:TextView?=null
    /**
     * The native ad now on screen, kept so that it can be destroyed when a newer ad replaces it or
     * when the activity is destroyed.
     */
    var currentNativeAdOne: UnifiedNativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        adMobNativeBanLayout=findViewById(R.id.adMob_na_banner)
        // The loader's callback drops ads that arrive after the activity is destroyed. Otherwise
        // it destroys the ad held before, inflates a fresh ad view, fills it and puts it in the ad
        // frame.
        val adLoader = AdLoader.Builder(this, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd { unifiedNativeAd ->
                if (isDestroyed) { unifiedNativeAd.destroy(); return@forUnifiedNativeAd }
                // Destroying the old ad before overwriting the reference keeps at most one loaded
                // native ad alive.
                if (currentNativeAdOne != null) {
                    currentNativeAdOne!!.destroy()
                }
                currentNativeAdOne = unifiedNativeAd
                val frameLayout :FrameLayout= findViewById(R.id.ad_frame)
                val adView = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Clearing the frame first means a reload replaces the shown ad view instead of
                // stacking a second one.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The banner container becomes visible only once an ad has loaded.
                    adMobNativeBanLayout!!.visibility= View.VISIBLE
                }
            }).build()
        adLoader.loadAd(AdRequest.Builder().build())

        // The interstitial must exist before requestNewInterstitial runs, because that method
        // dereferences it with !!.
        adMobInterstitialAd = InterstitialAd(this)
        adMobInterstitialAd!!.setAdUnitId(getString(R.string.adMob_interstitial_all))
        requestNewInterstitial()
        // Closing the ad preloads the next one and then leaves the screen. onBackPressed later
        // swaps this listener for one that only finishes.
        adMobInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                finish()
            }
        })

        // Missing keys read as false, so both switches start unchecked on a first run.
        pref = getSharedPreferences("myPref", Context.MODE_PRIVATE)
        // One editor is shared by both switch listeners; each click stages one boolean and applies
        // it asynchronously.
        val editor = pref.edit()



        mBeepSwitch = findViewById(R.id.sc_beep)
        mAutoCopySwitch = findViewById(R.id.sc_clipboard)
        mLangButton = findViewById(R.id.lang_btn)
        mPrivacyPolicy = findViewById(R.id.privacy_policy)
        mRateBtn = findViewById(R.id.rate_btn)
        mShareBtn = findViewById(R.id.share_btn)
        mFeedback= findViewById(R.id.ll_feedback)
        mVersionApp=findViewById(R.id.app_version)
        mVersionApp!!.setText(versionName)

        val isBeepChecked = pref.getBoolean("beep_switch", false)
        val isCopyChecked = pref.getBoolean("auto_copy_switch", false)
        mBeepSwitch!!.isChecked = isBeepChecked
        mAutoCopySwitch!!.isChecked = isCopyChecked

        loadingAd=findViewById(R.id.gif_layout)




        mBeepSwitch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // CompoundButton toggles its state before calling the click listener, so isChecked
                // already holds the new value here.
                if(mBeepSwitch!!.isChecked){
                    editor.putBoolean("beep_switch", true)
                }else{
                    editor.putBoolean("beep_switch", false)
                }
                editor.apply()
            }
        })

        mAutoCopySwitch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(mAutoCopySwitch!!.isChecked){
                    editor.putBoolean("auto_copy_switch", true)
                }else{
                    editor.putBoolean("auto_copy_switch", false)
                }
                editor.apply()
            }
        })

        mLangButton?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showChangeLanguageDialogue()
            }
        })

        mFeedback?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                alertInputFeedback()
            }
        })

        mPrivacyPolicy?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(this@SettingActivity,PrivacyPolicyActivity::class.java)
                startActivity(intent)
            }
        })

        mRateBtn?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val appPackageName = packageName
                // The market scheme opens a store app if one is installed. If no activity can
                // handle it, startActivity throws, and the catch retries with a web address for
                // the same package.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
        })

        mShareBtn?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val sharingText: String = getString(R.string.sharing_text)
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                // The shared text is the string resource followed by a blank line and a link line.
                share.putExtra(Intent.EXTRA_TEXT, "${sharingText}\n\n Link: http://apps.samsung.com/appquery/appDetail.as?appId=YOUR_APP_ID")
                startActivity(Intent.createChooser(share, "Share link!"))
            }
        })
    }

    /**
     * Builds a single-choice dialog of 26 language names, with no item preselected (-1). The
     * chosen position maps to a language code, for example position 3 gives "zh_HK" and 11 gives
     * "iw". Picking any item saves the code and finishes the activity before the dialog is
     * dismissed.
     */
    private fun showChangeLanguageDialogue() {
        val listItems = arrayOf("English", "Arabic", "Chinese Simplified", "Chinese Traditional", "Croatian",
            "Czech", "Danish", "Dutch", "Finnish", "French", "German", "Hebrew", "Hindi", "Indonesian", "Italian",
            "Japanese", "Korean", "Malay", "Persian", "Polish", "Portuguese", "Romanian", "Russian", "Spanish",
            "Thai", "Turkish")
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Change Language")
        mBuilder.setSingleChoiceItems(listItems
            , -1
        ) { dialog, which ->
            if (which == 0) {
                setLocaleStart("en")
            }
            else if (which == 1) {
                setLocaleStart("ar")
            }
            else if (which == 2) {
                setLocaleStart("zh")
            }
            else if (which == 3) {
                setLocaleStart("zh_HK")
            }
            else if (which == 4) {
                setLocaleStart("hr")
            }
            else if (which == 5) {
                setLocaleStart("cs")
            }
            else if (which == 6) {
                setLocaleStart("da")
            }
            else if (which == 7) {
                setLocaleStart("nl")
            }
            else if (which == 8) {
                setLocaleStart("fi")
            }
            else if (which == 9) {
                setLocaleStart("fr")
            }
            else if (which == 10) {
                setLocaleStart("de")
            }
            else if (which == 11) {
                setLocaleStart("iw")
            }
            else if (which == 12) {
                setLocaleStart("hi")
            }
            else if (which == 13) {
                setLocaleStart("id")
            }
            else if (which == 14) {
                setLocaleStart("it")
            }
            else if (which == 15) {
                setLocaleStart("ja")
            }
            else if (which == 16) {
                setLocaleStart("ko")
            }
            else if (which == 17) {
                setLocaleStart("ms")
            }
            else if (which == 18) {
                setLocaleStart("fa")
            }
            else if (which == 19) {
                setLocaleStart("pl")
            }
            else if (which == 20) {
                setLocaleStart("pt")
            }
            else if (which == 21) {
                setLocaleStart("ro")
            }
            else if (which == 22) {
                setLocaleStart("ru")
            }
            else if (which == 23) {
                setLocaleStart("es")
            }
            else if (which == 24) {
                setLocaleStart("th")
            }
            else if (which == 25) {
                setLocaleStart("tr")
            }

            // Runs after setLocaleStart has already called finish, so the dialog is closed along
            // with the screen.
            dialog.dismiss()
        }
        val mDialog = mBuilder.create()
        mDialog.show()

    }
    /**
     * Writes to the "Settings" preferences rather than "myPref", under the key "My_Lang". It then
     * sets RESULT_OK with an empty Intent, so a caller that started this screen for a result
     * learns that a language was picked, and finishes.
     */
    private fun setLocaleStart(lang: String) {
        val editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
        editor.putString("My_Lang", lang)
        editor.apply()
        setResult(Activity.RESULT_OK, Intent())
        finish()

    }

    /**
     * Shows a feedback form that cannot be cancelled, so Cancel is the only way to close it. OK
     * sends the text to a mail client but leaves the dialog open.
     */
    private fun alertInputFeedback() {
        var alert: android.app.AlertDialog
        val feedbackView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_feedback, null)
        val builder = android.app.AlertDialog.Builder(this)
        alert = builder.create()
        alert.setCancelable(false)

        val eFeedback = feedbackView.findViewById<EditText>(R.id.et_feedback)
        val mOk = feedbackView.findViewById<TextView>(R.id.tv_positive)
        val mCancel = feedbackView.findViewById<TextView>(R.id.tv_negative)
        mOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val feedbackString: String
                // Appending an empty string leaves the text unchanged. Only fully empty input is
                // rejected, so whitespace-only feedback still passes.
                feedbackString = eFeedback.getText().toString() + ""
                if (feedbackString == "") {
                    Toast.makeText(this@SettingActivity, getString(R.string.enter_content), Toast.LENGTH_SHORT).show()
                }
                else {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    // The mailto: data with ACTION_SENDTO limits handlers to mail apps; the
                    // recipient, subject and body travel as extras.
                    intent.setData(Uri.parse("mailto:"))
                    val to = arrayOf<String>("feedback@mail.example")
                    intent.putExtra(Intent.EXTRA_EMAIL, to)
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Free QR code reader - Feedback")
                    intent.putExtra(Intent.EXTRA_TEXT, eFeedback.getText().toString())
                    val chooser = Intent.createChooser(intent, "Mail to ..")
                    // When a mail handler resolves, the chooser opens directly. Otherwise a second
                    // chooser is tried, and any exception is shown to the user as a long toast.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser)
                    }
                    else {
                        try {
                            startActivity(Intent.createChooser(intent, "Choose Email Client..."))
                        }
                        catch (e: Exception) {
                            Toast.makeText(this@SettingActivity, e.message, Toast.LENGTH_LONG).show()
                        }
                    }

                }
            }
        })
        mCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alert.dismiss()
            }
        })
        alert.setView(feedbackView)
        alert.show()
    }

    /**
     * Each call builds a fresh request, so the next interstitial is fetched after every close.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        adMobInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * With a loaded interstitial and the overlay hidden, the overlay appears and touches are
     * blocked, and after 2000 ms touches are restored, the ad is shown and the activity finishes.
     * If the overlay is already showing, a repeated back press starts no second timer. Without a
     * loaded ad the screen finishes at once.
     */
    override fun onBackPressed() {
        if (adMobInterstitialAd!!.isLoaded()) {
            if (loadingAd!!.getVisibility() == View.GONE) {
                loadingAd!!.setVisibility(View.VISIBLE)
                blockScreen()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        unblockScreen()
                        loadingAd!!.setVisibility(View.GONE)
                        adMobInterstitialAd!!.show()
                        finish()
                    }
                }, 2000)
            }
        }
        else {
            finish()
        }
        // Replaces the listener set in onCreate, so closing the ad now only finishes and no longer
        // requests another ad.
        adMobInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                finish()
            }
        })
    }
    //Block Screen
    private fun blockScreen() {
        // Passing FLAG_NOT_TOUCHABLE as both value and mask turns on only that flag, so the window
        // ignores touches until unblockScreen clears it.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }
    //Unblock Screen
    private fun unblockScreen() {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Registers each asset view with the ad view before filling it. The headline is always set. A
     * null body or call to action is hidden with INVISIBLE, which keeps its space, while a null
     * icon uses GONE and collapses. setNativeAd is called last, after all views are bound.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.headlineView=adView.findViewById(R.id.ad_headline)
        adView.bodyView=adView.findViewById(R.id.ad_body)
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
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Releases the held native ad before the normal teardown; an ad that arrives later is dropped
     * by the isDestroyed check in the loader.
     */
    override fun onDestroy() {
        if (currentNativeAdOne != null) {
            currentNativeAdOne!!.destroy()
        }
        super.onDestroy()
    }


}
