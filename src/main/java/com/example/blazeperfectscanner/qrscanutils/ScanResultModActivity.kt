/*
 * Shows the decoded content of one scanned barcode, saves it to scan history, and offers copy,
 * web-search and share actions, with Google Mobile Ads native and interstitial ads around it.
 * onCreate reads the text, format and history flag from the intent, and runs ZXing's ResultParser
 * on them. It then dispatches on the result type to a run*Function, which sets the header icon and
 * label, picks a history title and category code, fills arrayList with label/value rows and binds
 * an adapter. clipboardStringBuilder then flattens those rows into qrClipboardStringBuilder, which
 * every copy, search, share and auto-copy action reads; the URI and fallback branches append the
 * raw text instead. The history insert at the end of onCreate depends on the title and category
 * set by the dispatch, and back navigation can pause to show an interstitial before finishing.
 */
package com.example.blazeperfectscanner.qrscanutils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.WebViewActivity
import com.example.blazeperfectscanner.databaseutils.database
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.db.insert

/**
 * Single-screen activity: every field below is filled during onCreate, or by the helpers it calls,
 * and is later read by the click listeners and ad callbacks it installs.
 */
class ScanResultModActivity : AppCompatActivity() {

    /**
     * Flattened text of the result, appended to once per onCreate: by clipboardStringBuilder for
     * typed results, or with the raw scan text for URI and unrecognised results. Copy, web search,
     * share and auto-copy all read it.
     */
    private val qrClipboardStringBuilder = StringBuilder()
    /**
     * Raw text from the "scanText" extra; the URI branch derives its titles from this string
     * rather than from the parsed URI.
     */
    private var qrScannedTextCopy: String? = null
    private var copyButton: TextView? = null
    private var categoryIcon: ImageView? = null
    private var categoryText: TextView? = null
    private var singleTextExpand: LinearLayout? = null
    /**
     * "Copied" indicator, made visible by visibleButton and hidden again after three seconds.
     */
    private var copiedButtonAnimation: RelativeLayout? = null
    private var backImage: ImageView? = null
    /**
     * Loaded from the "auto_copy_switch" preference with a default of false, so it is already
     * non-null when onCreate tests it at the end.
     */
    private var mAutoCopyCheck: Boolean? = null
    private lateinit var pref: SharedPreferences
    private var qrSingleText: TextView? = null
    private var myrv: RecyclerView? = null
    /**
     * Label/value rows for the current result. Each typed run*Function replaces it with a new
     * list, and clipboardStringBuilder reads it afterwards, so it is null until one of those
     * functions runs.
     */
    private var arrayList: ArrayList<QrItemScanModel>? = null
    private var mExpandMore = false
    /**
     * History title. Each run*Function assigns it only while it is still null, so the first
     * present field in that function's order wins.
     */
    private var qrScannedTitle: String? = null
    /**
     * Integer category code written to the history row's "cat" column; each branch of the type
     * dispatch assigns its own value.
     */
    private var qrScannedCat: Int? = null
    /**
     * Format used both to parse the text and to fill the history row's "format" column.
     */
    private var qrScannedFormat: BarcodeFormat? = null

    /**
     * Interstitial shown on back navigation; its listener finishes the activity when the ad
     * closes.
     */
    private var adMobInterstitialAd: InterstitialAd? = null
    /**
     * Container of the native ad; it is made visible only from the loader's onAdLoaded callback.
     */
    var adMobNativeBanLayout: LinearLayout? = null
    /**
     * Loading overlay shown during the two-second pause before an interstitial. Its GONE state
     * also tells onBackPressed that no such pause is already running.
     */
    private var loadingAd: RelativeLayout? = null

    /**
     * Native ad currently on screen. A newer ad replaces it only after the old one is destroyed,
     * and onDestroy releases whatever is left.
     */
    var currentNativeAdOne: UnifiedNativeAd? = null

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result_mod)

        // A missing "scanFormat" falls back to QR_CODE below, and a missing "isHistory" reads as
        // 0, which means the scan gets saved to history.
        val qrTextScan = intent.getStringExtra("scanText")
        val qrFormatScan = intent.getStringExtra("scanFormat")
        val qrScannedHistory = intent.getIntExtra("isHistory", 0)
        // Private preferences file shared with the rest of the app; only the auto-copy switch is
        // read here.
        pref = this.getSharedPreferences("myPref", Context.MODE_PRIVATE)
        mAutoCopyCheck = pref.getBoolean("auto_copy_switch", false)
        qrScannedTextCopy = qrTextScan

        //Initializing The NativeAdLayout
        adMobNativeBanLayout = findViewById(R.id.adMob_na_banner)

        // Native ad request. The loaded callback can arrive after the activity is destroyed, so
        // such an ad is destroyed at once. Otherwise the previous ad is destroyed, the new one is
        // kept, and a freshly inflated view replaces the contents of ad_frame.
        val adLoader = AdLoader.Builder(this, getString(R.string.adMob_native_banner))
            .forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
                if (isDestroyed) { unifiedNativeAd.destroy(); return@OnUnifiedNativeAdLoadedListener }
                // Show the ad.
                if (currentNativeAdOne != null) {
                    currentNativeAdOne?.destroy()
                }
                // Kept so that onDestroy and the next load can release it.
                currentNativeAdOne = unifiedNativeAd
                val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)
                // Inflated without a parent; the view is added to the frame only after
                // populateUnifiedNativeAdView has filled it.
                val adView = layoutInflater
                    .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Clearing the frame first leaves only the latest ad view inside it.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            })
            .withAdListener(
                object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The banner container becomes visible only on a successful load, so a
                        // failed request shows no ad area from this code.
                        adMobNativeBanLayout!!.visibility = View.VISIBLE
                    }
                }
            )
            .build()
        adLoader.loadAd(AdRequest.Builder().build())

        //Initializing The InterstitialAd
        adMobInterstitialAd = InterstitialAd(this)
        // The unit id has to be set before the first loadAd call made in requestNewInterstitial.
        adMobInterstitialAd!!.adUnitId = getString(R.string.adMob_interstitial_all)
        requestNewInterstitial()

        // Initial close listener: it requests a fresh ad and then finishes. onBackPressed swaps in
        // a listener that only finishes.
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                finish()
            }
        }

        //initializing the variables
        categoryIcon = findViewById(R.id.iv_type)
        categoryText = findViewById(R.id.tv_name)
        singleTextExpand = findViewById(R.id.rl_expand_more)
        myrv = findViewById(R.id.rcv_content)
        copyButton = findViewById(R.id.tv_copy)
        copiedButtonAnimation = findViewById(R.id.rl_copied)
        backImage = findViewById(R.id.iv_close)
        loadingAd = findViewById(R.id.gif_layout)

        // A null name falls back to QR_CODE. BarcodeFormat.valueOf throws IllegalArgumentException
        // for a name that is not an enum constant, which would end onCreate at this point.
        qrScannedFormat = if (qrFormatScan == null) {
            BarcodeFormat.QR_CODE
        } else {
            BarcodeFormat.valueOf(qrFormatScan)
        }

        //Getting the scanned text result and passing to parsedResult
        val parsedResult = ResultParser.parseResult(Result(qrTextScan, null, null, qrScannedFormat))

        //showing the result according to its type, plain text otherwise
        when (parsedResult.type) {

            //ADDRESS BOOK
            ParsedResultType.ADDRESSBOOK -> {
                // Each typed branch builds its rows first and then flattens them.
                // clipboardStringBuilder dereferences arrayList, so calling it before the run
                // function would throw on the still-null list.
                runAddressFunction(parsedResult)
                clipboardStringBuilder()
            }

            //EMAIL ADDRESS
            ParsedResultType.EMAIL_ADDRESS -> {
                runEmailFunction(parsedResult)
                clipboardStringBuilder()
            }

            //PRODUCT
            ParsedResultType.PRODUCT -> {
                runProductFunction(parsedResult)
                clipboardStringBuilder()
            }

            //URI
            ParsedResultType.URI -> {
                // No clipboardStringBuilder call here, because runUriFunction appends the raw
                // scanned text itself and builds no rows.
                runUriFunction(parsedResult)
            }

            //TEL
            ParsedResultType.TEL -> {
                runTelFunction(parsedResult)
                clipboardStringBuilder()
            }

            //SMS
            ParsedResultType.SMS -> {
                runSMSFunction(parsedResult)
                clipboardStringBuilder()
            }

            //CALENDAR
            ParsedResultType.CALENDAR -> {
                runCalendarFunction(parsedResult)
                clipboardStringBuilder()
            }

            //ISBN
            ParsedResultType.ISBN -> {
                runISBNFunction(parsedResult)
                clipboardStringBuilder()
            }

            //WIFI
            ParsedResultType.WIFI -> {
                runWifiFunction(parsedResult)
                clipboardStringBuilder()
            }
            else -> {
                println(getString(R.string.result_geo))
                println("Vin")
                // Every other type, plain text included, lands here. The raw text becomes both the
                // clipboard content and the history title, and ScanTextAdapter displays it.
                qrClipboardStringBuilder.append(qrTextScan)
                categoryIcon!!.setImageResource(R.drawable.text_create)
                categoryText!!.text = getString(R.string.result_text)
                if (qrScannedTitle == null) {
                    qrScannedTitle = qrTextScan
                    // Category code for this fallback branch, stored in the history row.
                    qrScannedCat = 15
                }
                val adapter = ScanTextAdapter(applicationContext, qrTextScan)
                myrv!!.layoutManager = LinearLayoutManager(this)
                myrv!!.adapter = adapter
            }
        }

        //if the copyButton is clicked
        copyButton!!.setOnClickListener {

            //copy to clipboard
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("text", qrClipboardStringBuilder.toString())
            // setPrimaryClip replaces whatever the clipboard held before.
            clipboard!!.setPrimaryClip(clip)

            // Shows the "copied" indicator for three seconds.
            visibleButton(copiedButtonAnimation!!)
        }

        //if back image is clicked
        if (backImage != null) {
            // The close icon routes through onBackPressed, so it gets the same interstitial
            // handling as a back press.
            backImage!!.setOnClickListener { onBackPressed() }
        }

        //If the first option is clicked
        findViewById<View>(R.id.cv_result_option_1).setOnClickListener {

            //copy to clipboard
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(null, qrTextScan)
            // This option copies the raw scanned text, while the search below uses the flattened
            // result text; for typed results the two strings differ.
            clipboard!!.setPrimaryClip(clip)

            //search on the web, falling back to other browsers and finally the in-app web view
            try {
                // Each fallback runs only if the attempt before it throws, typically
                // ActivityNotFoundException when no app handles the intent. Uri.encode
                // percent-encodes the query, so "a b" is sent as "a%20b".
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(qrClipboardStringBuilder.toString()))))
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    // Second attempt: a main-selector intent targets an app in the browser
                    // category and carries the same search URL as its data.
                    val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
                    intent.setData(Uri.parse("https://www.google.com/search?q=" + Uri.encode(qrClipboardStringBuilder.toString())))
                    startActivity(intent)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    try {
                        // Third attempt: a system chooser over the same view intent.
                        startActivity(Intent.createChooser(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(qrClipboardStringBuilder.toString()))),
                            "Choose from below"))
                    } catch (e3: Exception) {
                        e3.printStackTrace()
                        try {
                            // Last resort is the in-app WebViewActivity, which receives the URL in
                            // its "urlLink" extra; when there is no connection, the click does
                            // nothing further.
                            if (isConnected()) {
                                val i = Intent(this@ScanResultModActivity, WebViewActivity::class.java)
                                i.putExtra("urlLink", "https://www.google.com/search?q=" + Uri.encode(qrClipboardStringBuilder.toString()))
                                startActivity(i)
                            }
                        } catch (e4: Exception) {
                            e4.printStackTrace()
                        }
                    }
                }
            }
        }

        //If the second option is clicked
        findViewById<View>(R.id.cv_result_option_2).setOnClickListener {

            //share
            val sendIntent = Intent(Intent.ACTION_SEND)
            // The text travels in EXTRA_TEXT as text/plain, and the chooser lets the user pick a
            // target each time instead of reusing a default.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sendIntent.putExtra(Intent.EXTRA_TEXT, qrClipboardStringBuilder.toString())
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, "Share with"))
        }

        //If the scan is not from the history page, save it
        if (qrScannedHistory == 0) {
            // This block must stay after the type dispatch, which sets qrScannedTitle and
            // qrScannedCat. Kotlin's toString on a null title or category stores the text "null"
            // rather than an SQL NULL.
            val title: String? = qrScannedTitle
            // Uri.parse followed by toString gives back the string it was given, so the result
            // column holds the scanned text unchanged.
            val result: String? = Uri.parse(qrTextScan).toString()
            // The format is a 24-hour clock, followed by the day, then the month without a
            // leading zero. For example, 3 PM on the 5th of March is stored as "15:00
            // 05/3/<year>".
            val dateFormat = SimpleDateFormat("HH:mm dd/M/yyyy")
            // Formatted in the device's default time zone at the moment of saving.
            val currentDate = dateFormat.format(Date()).toString()
            // database comes from the project's database helpers and is used with Anko's use
            // block. insert adds one row to table_result_scan, with each pair naming a column and
            // its value.
            database.use {
                insert("table_result_scan",
                    "title" to title.toString(),
                    "result" to result.toString(),
                    "date" to currentDate.toString(),
                    "cat" to qrScannedCat.toString(),
                    "format" to qrScannedFormat.toString())
            }
        }

        // If auto copy is on
        if (mAutoCopyCheck!!) {
            // Copy to the clipboard
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("text", qrClipboardStringBuilder.toString())
            // Auto-copy runs last, once the buffer is complete, so it copies exactly what the copy
            // button would.
            clipboard!!.setPrimaryClip(clip)

            visibleButton(copiedButtonAnimation!!)
        }
    }

    //ADDRESS BOOK
    private fun runAddressFunction(parsedResult: ParsedResult) {
        // Contact results. Each present list field becomes one row with its values joined by
        // newlines, and each present single field becomes one row. Rows follow this order: names,
        // phones, emails, addresses, note, organisation, job title, birthday, URLs, geo.
        categoryIcon!!.setImageResource(R.drawable.contacts)
        categoryText!!.text = getString(R.string.result_address_book)
        qrScannedCat = 8
        arrayList = ArrayList()
        val addressBook = parsedResult as AddressBookParsedResult
        if (addressBook.names != null) {
            // first turns true after the first value, so separators fall only between values:
            // names ["A", "B"] give "A\nB". A present but empty array still adds a row, with empty
            // text.
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_name) + " "
            for (name in addressBook.names) {
                if (first) {
                    builder.appendln()
                }
                builder.append(name)
                first = true
                // The title is the first name. Without names, it is the first phone, then email,
                // address, organisation, job title or URL, in that order; note, birthday and geo
                // never become the title.
                if (qrScannedTitle == null) {
                    qrScannedTitle = name
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        if (addressBook.phoneNumbers != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_tel) + " "
            for (phoneNumber in addressBook.phoneNumbers) {
                if (first) {
                    builder.appendln()
                }
                builder.append(phoneNumber)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = phoneNumber
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        if (addressBook.emails != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_email) + " "
            for (email in addressBook.emails) {
                if (first) {
                    builder.appendln()
                }
                builder.append(email)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = email
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        if (addressBook.addresses != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_address) + " "
            for (address in addressBook.addresses) {
                if (first) {
                    builder.appendln()
                }
                builder.append(address)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = address
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }

        // Birthday is read here, but its row is added after the job title, so it appears later in
        // the list.
        val birthday = addressBook.birthday
        val note = addressBook.note
        if (note != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_note) + " "
            item.scannedTitleText = note
            arrayList!!.add(item)
        }
        //org name
        val organizationName = addressBook.org
        if (organizationName != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_org) + " "
            item.scannedTitleText = organizationName
            if (qrScannedTitle == null) {
                qrScannedTitle = organizationName
            }
            arrayList!!.add(item)
        }
        //job title
        val jobTitle = addressBook.title
        if (jobTitle != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_title) + " "
            item.scannedTitleText = jobTitle
            if (qrScannedTitle == null) {
                qrScannedTitle = jobTitle
            }
            arrayList!!.add(item)
        }

        if (birthday != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_birthday) + " "
            item.scannedTitleText = birthday
            arrayList!!.add(item)
        }
        if (addressBook.urLs != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_url) + " "
            for (url in addressBook.urLs) {
                if (first) {
                    builder.appendln()
                }
                builder.append(url)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = url
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        // Geo values are listed like the other arrays but never become the title.
        if (addressBook.geo != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_geo) + " "
            for (geo in addressBook.geo) {
                if (first) {
                    builder.appendln()
                }
                builder.append(geo)
                first = true
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }

        if (myrv!!.visibility == View.GONE) {
            myrv!!.visibility = View.VISIBLE
            qrSingleText!!.visibility = View.GONE
        }
        // The adapter is built from this call's list, and arrayList stays set so that
        // clipboardStringBuilder can read it next.
        val adapter = ScanAdapter(applicationContext, arrayList!!)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter


        Log.d("BlazeTAG", "ADDRESS_BOOK: " + addressBook.displayResult)
    }

    //Email
    private fun runEmailFunction(parsedResult: ParsedResult) {
        // Email results: up to three rows, with recipients joined by newlines, then subject and
        // body. The title is the first recipient, otherwise the subject, otherwise the body.
        categoryIcon!!.setImageResource(R.drawable.email)
        categoryText!!.text = getString(R.string.result_email_address)
        qrScannedCat = 10
        arrayList = ArrayList()
        val emailAddress = parsedResult as EmailAddressParsedResult
        // tos is null when the link names no recipient; then, as with an empty list, there is no
        // "To" row.
        if ((emailAddress.tos?.size ?: 0) > 0) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_to) + " "
            for (email in emailAddress.tos) {
                if (first) {
                    builder.appendln()
                }
                builder.append(email)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = email
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        if (emailAddress.subject != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_subject) + " "
            item.scannedTitleText = emailAddress.subject
            if (qrScannedTitle == null) {
                qrScannedTitle = emailAddress.subject
            }
            arrayList!!.add(item)
        }
        if (emailAddress.body != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_body) + " "
            item.scannedTitleText = emailAddress.body
            if (qrScannedTitle == null) {
                qrScannedTitle = emailAddress.body
            }
            arrayList!!.add(item)
        }

        if (myrv!!.visibility == View.GONE) {
            myrv!!.visibility = View.VISIBLE
            qrSingleText!!.visibility = View.GONE
        }
        val adapter = ScanAdapter(applicationContext, arrayList!!)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "EMAIL_ADDRESS: " + emailAddress.displayResult)
    }

    //TEL
    private fun runTelFunction(parsedResult: ParsedResult) {
        // Phone results keep a one-row list only for the clipboard text. The screen itself comes
        // from ScanTelAdapter, which receives the number directly.
        categoryIcon!!.setImageResource(R.drawable.telephone)
        categoryText!!.text = getString(R.string.result_tel)
        qrScannedCat = 9
        arrayList = ArrayList()
        val telInfo = parsedResult as TelParsedResult
        if (telInfo.number != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_tel) + " "
            item.scannedTitleText = telInfo.number
            if (qrScannedTitle == null) {
                qrScannedTitle = telInfo.number
            }
            arrayList!!.add(item)
        }
        val adapter = ScanTelAdapter(applicationContext, telInfo.number)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "Tel: " + telInfo.displayResult)
    }

    //SMS
    private fun runSMSFunction(parsedResult: ParsedResult) {
        // SMS results: one row of numbers joined by newlines, then the body. The title is the
        // first number, otherwise the body.
        categoryIcon!!.setImageResource(R.drawable.sms)
        categoryText!!.text = getString(R.string.result_sms)
        qrScannedCat = 11
        arrayList = ArrayList()
        val smsInfo = parsedResult as SMSParsedResult
        if (smsInfo.numbers != null) {
            var first = false
            val item = QrItemScanModel()
            val builder = StringBuilder()
            item.scannedTitleBold = getString(R.string.content_tel) + " "
            for (number in smsInfo.numbers) {
                if (first) {
                    builder.appendln()
                }
                builder.append(number)
                first = true
                if (qrScannedTitle == null) {
                    qrScannedTitle = number
                }
            }
            item.scannedTitleText = builder.toString()
            arrayList!!.add(item)
        }
        if (smsInfo.body != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_body) + " "
            item.scannedTitleText = smsInfo.body
            if (qrScannedTitle == null) {
                qrScannedTitle = smsInfo.body
            }
            arrayList!!.add(item)
        }

        if (myrv!!.visibility == View.GONE) {
            myrv!!.visibility = View.VISIBLE
            qrSingleText!!.visibility = View.GONE
        }
        val adapter = ScanAdapter(applicationContext, arrayList!!)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "SMS: " + smsInfo.displayResult)
    }

    //CALENDAR
    @SuppressLint("SimpleDateFormat")
    private fun runCalendarFunction(parsedResult: ParsedResult) {
        // Calendar results: rows for summary, start, end, description and location. The title is
        // the first present value among summary, description and location.
        categoryIcon!!.setImageResource(R.drawable.calendar)
        categoryText!!.text = getString(R.string.result_calendar)
        qrScannedCat = 13
        arrayList = ArrayList()
        val calendarInfo = parsedResult as CalendarParsedResult
        if (calendarInfo.summary != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_subject) + " "
            item.scannedTitleText = calendarInfo.summary
            if (qrScannedTitle == null) {
                qrScannedTitle = calendarInfo.summary
            }
            arrayList!!.add(item)
        }

        val startAllDay = calendarInfo.isStartAllDay
        val endAllDay = calendarInfo.isEndAllDay
        // All-day bounds show only the date. Other bounds add a 12-hour time with an AM/PM marker,
        // so 15:05:09 appears as "03:05:09 PM" after the date. SimpleDateFormat uses the default
        // time zone and locale, so month abbreviations follow the device language.
        if (startAllDay) {
            val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy")
            // startTimestamp is in milliseconds since the epoch, which is what Date(Long) expects.
            val millis = calendarInfo.startTimestamp
            val calendarStart = simpleDateFormat.format(Date(millis)).toString()
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_start) + " "
            item.scannedTitleText = calendarStart
            arrayList!!.add(item)
        } else {
            var simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a")
            val millis = calendarInfo.startTimestamp
            val calendarStart = simpleDateFormat.format(Date(millis)).toString()
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_start) + " "
            item.scannedTitleText = calendarStart
            arrayList!!.add(item)
        }
        if (endAllDay) {
            val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val millis = calendarInfo.endTimestamp
            val calendarEnd = simpleDateFormat.format(Date(millis)).toString()
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_end) + " "
            item.scannedTitleText = calendarEnd
            arrayList!!.add(item)
        } else if (calendarInfo.endTimestamp >= 0) {
            // An event without an end has endTimestamp -1 and gets no End row.
            var simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a")
            val millis = calendarInfo.endTimestamp
            val calendarEnd = simpleDateFormat.format(Date(millis)).toString()
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_end) + " "
            item.scannedTitleText = calendarEnd
            arrayList!!.add(item)
        }

        if (calendarInfo.description != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_note) + " "
            item.scannedTitleText = calendarInfo.description
            if (qrScannedTitle == null) {
                qrScannedTitle = calendarInfo.description
            }
            arrayList!!.add(item)
        }
        //location
        val location = calendarInfo.location
        if (location != null) {
            val item = QrItemScanModel()
            // The location row reuses the note label, so description and location rows carry the
            // same label.
            item.scannedTitleBold = getString(R.string.content_note) + " "
            item.scannedTitleText = location
            if (qrScannedTitle == null) {
                qrScannedTitle = location
            }
            arrayList!!.add(item)
        }
        if (myrv!!.visibility == View.GONE) {
            myrv!!.visibility = View.VISIBLE
            qrSingleText!!.visibility = View.GONE
        }
        val adapter = ScanAdapter(applicationContext, arrayList!!)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "CALENDAR: " + calendarInfo.displayResult)
    }

    //WIFI
    private fun runWifiFunction(parsedResult: ParsedResult) {
        // Wi-Fi results: rows for SSID, encryption type and password. The title is the SSID,
        // otherwise the encryption, otherwise the password.
        categoryIcon!!.setImageResource(R.drawable.wifi)
        categoryText!!.text = getString(R.string.result_wifi)
        qrScannedCat = 17
        arrayList = ArrayList()
        val wifiInfo = parsedResult as WifiParsedResult
        if (wifiInfo.ssid != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_ssid) + " "
            item.scannedTitleText = wifiInfo.ssid
            if (qrScannedTitle == null) {
                qrScannedTitle = wifiInfo.ssid
            }
            arrayList!!.add(item)
        }
        val encryption = wifiInfo.networkEncryption
        if (encryption != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_type_1) + " "
            item.scannedTitleText = encryption
            if (qrScannedTitle == null) {
                qrScannedTitle = encryption
            }
            arrayList!!.add(item)
        }
        // The password row is skipped when the encryption is the literal "nopass" or when no
        // password was parsed.
        if (encryption != "nopass" && wifiInfo.password != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = getString(R.string.content_password) + " "
            item.scannedTitleText = wifiInfo.password
            if (qrScannedTitle == null) {
                qrScannedTitle = wifiInfo.password
            }
            arrayList!!.add(item)
        }

        if (myrv!!.visibility == View.GONE) {
            myrv!!.visibility = View.VISIBLE
            qrSingleText!!.visibility = View.GONE
        }
        val adapter = ScanAdapter(applicationContext, arrayList!!)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "Wi-fi: " + wifiInfo.displayResult)
    }

    //PRODUCT
    private fun runProductFunction(parsedResult: ParsedResult) {
        // Product codes: the only row is the display result. The normalized and raw product IDs
        // are only printed to standard output.
        categoryIcon!!.setImageResource(R.drawable.product)
        categoryText!!.text = getString(R.string.result_product)
        qrScannedCat = 19
        arrayList = ArrayList()
        val productInfo = parsedResult as ProductParsedResult

        val productName = productInfo.displayResult
        val normalizedBarcodeValue = productInfo.normalizedProductID
        println(normalizedBarcodeValue)
        val barcodeValue = productInfo.productID
        println(barcodeValue)

        if (productName != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = "Product: "
            item.scannedTitleText = productName
            if (qrScannedTitle == null) {
                qrScannedTitle = productName
            }
            arrayList!!.add(item)
        }
        // The single-value adapter receives the display result, while the row list only feeds the
        // clipboard text.
        val adapter = ScanTelAdapter(applicationContext, productName)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "Tel: " + productInfo.displayResult)
    }

    //ISBN
    private fun runISBNFunction(parsedResult: ParsedResult) {
        // ISBN results follow the product pattern: one row from the display result, shown through
        // the single-value adapter.
        categoryIcon!!.setImageResource(R.drawable.isbn)
        categoryText!!.text = getString(R.string.result_isbn)
        qrScannedCat = 20
        arrayList = ArrayList()
        val ISBNInfo = parsedResult as ISBNParsedResult

        // productISBN and displayResult read the same property; only the first one feeds the row
        // and the adapter.
        val productISBN = ISBNInfo.displayResult
        val isbn = ISBNInfo.isbn
        println(isbn)
        val displayResult = ISBNInfo.displayResult
        println(displayResult)

        if (productISBN != null) {
            val item = QrItemScanModel()
            item.scannedTitleBold = "ISBN: "
            item.scannedTitleText = productISBN
            if (qrScannedTitle == null) {
                qrScannedTitle = productISBN
            }
            arrayList!!.add(item)
        }
        val adapter = ScanTelAdapter(applicationContext, productISBN)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "ISBN: " + ISBNInfo.displayResult)
    }

    //URI
    private fun runUriFunction(parsedResult: ParsedResult) {
        // URI results. A chain of substring checks on the parsed URI picks the header, title and
        // category. The first matching branch wins, so a URI that contains two of the host names
        // gets the earlier branch.
        val uri = parsedResult as URIParsedResult
        // The raw text becomes the clipboard content; no rows are built for URIs.
        qrClipboardStringBuilder.append(qrScannedTextCopy)

        when {
            uri.uri!!.contains("facebook.com") ||
            uri.uri!!.contains("fb://") -> {
                categoryIcon!!.setImageResource(R.drawable.fb)
                categoryText!!.text = "Facebook"
                if (qrScannedTextCopy!!.contains("facebook.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "/")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 0
            }
            uri.uri!!.contains("instagram.com") ||
            uri.uri!!.contains("instagram://") -> {
                categoryIcon!!.setImageResource(R.drawable.insta)
                categoryText!!.text = "Instagram"
                if (qrScannedTextCopy!!.contains("instagram.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "=")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 4
            }
            uri.uri!!.contains("paypal.me") ||
            uri.uri!!.contains("paypal://") -> {
                categoryIcon!!.setImageResource(R.drawable.paypal)
                categoryText!!.text = "Paypal"
                if (qrScannedTextCopy!!.contains("paypal.me")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "=")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 3
            }
            uri.uri!!.contains("spotify.com") ||
            uri.uri!!.contains("spotify:") -> {
                categoryIcon!!.setImageResource(R.drawable.spotify)
                categoryText!!.text = "Spotify"
                if (qrScannedTextCopy!!.contains("spotify.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        // This branch cuts after the last "search:", so "x:search:abc" gives
                        // "abc".
                        StringUtils.substringAfterLast(qrScannedTextCopy, "search:")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 7
            }
            uri.uri!!.contains("twitter.com") ||
            uri.uri!!.contains("twitter://") -> {
                categoryIcon!!.setImageResource(R.drawable.twitter)
                categoryText!!.text = "Twitter"
                if (qrScannedTextCopy!!.contains("twitter.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "=")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 6
            }
            uri.uri!!.contains("viber.com") ||
            uri.uri!!.contains("viber://") -> {
                categoryIcon!!.setImageResource(R.drawable.viber)
                categoryText!!.text = "Viber"
                if (qrScannedTextCopy!!.contains("viber.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "=")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 5
            }
            uri.uri!!.contains("whatsapp.com") ||
            uri.uri!!.contains("whatsapp://") -> {
                categoryIcon!!.setImageResource(R.drawable.whatsapp)
                categoryText!!.text = "Whatsapp"
                if (qrScannedTextCopy!!.contains("whatsapp.com")) {
                    qrScannedTitle = qrScannedTextCopy
                } else {
                    qrScannedTitle = try {
                        StringUtils.substringAfterLast(qrScannedTextCopy, "=")
                    } catch (e: Exception) {
                        qrScannedTextCopy
                    }
                }
                qrScannedCat = 2
            }
            uri.uri!!.contains("youtube.com") ||
            uri.uri!!.contains("youtu.be") -> {
                categoryIcon!!.setImageResource(R.drawable.youtube)
                categoryText!!.text = "YouTube"
                qrScannedTitle = try {
                    StringUtils.substringAfterLast(qrScannedTextCopy, "/")
                } catch (e: Exception) {
                    qrScannedTextCopy
                }
                qrScannedCat = 1
            }
            else -> {
                // Any other URI is a generic website, with the full text as the title.
                categoryIcon!!.setImageResource(R.drawable.website)
                categoryText!!.text = getString(R.string.website)
                qrScannedTitle = qrScannedTextCopy
                qrScannedCat = 16
            }
        }

        // The adapter receives the parsed URI, which can differ from the raw text held in the
        // clipboard buffer.
        val adapter = ScanUrlAdapter(applicationContext, uri.uri)
        myrv!!.layoutManager = LinearLayoutManager(this)
        myrv!!.adapter = adapter
        Log.d("BlazeTAG", "URI: " + uri.displayResult)
    }

    private fun openURL(urlString: String) {
        var urlString = urlString
        if (urlString.startsWith("HTTP://")) {
            urlString = "http" + urlString.substring(4)
        } else if (urlString.startsWith("HTTPS://")) {
            urlString = "https" + urlString.substring(5)
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        try {
            launchIntent(intent)
        } catch (ignored: ActivityNotFoundException) {
            Log.w("Hell", "Nothing available to handle $intent")
        }
    }

    private fun launchIntent(intent: Intent?) {
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                Log.d("Hell 2", "Launching intent: $intent with extras: ${intent.extras}")
                startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {
                if (qrScannedTextCopy!!.contains("fb://")) {
                    val id = StringUtils.substringAfterLast(qrScannedTextCopy, "/")
                    println(id)
                    val url = "www.facebook.com/$id"
                    val parsedFBResult = ResultParser.parseResult(Result(url, null, null, BarcodeFormat.QR_CODE))
                    val uri = parsedFBResult as URIParsedResult
                    openURL(uri.uri)
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.app_name)
                    builder.setMessage(R.string.msg_intent_failed)
                    builder.setPositiveButton(R.string.button_ok, null)
                    builder.show()
                }
            }
        }
    }

    //create clipboard string
    private fun clipboardStringBuilder() {

        // Appends each row as label followed by text, with rows separated by newlines. A null
        // label is skipped, but a null text appends "null", as StringBuilder.append does. Rows "A
        // " with "x" and "B " with "y" yield "A x\nB y"; an empty list appends nothing.
        var first = false
        for (i in arrayList!!.indices) {
            if (first) {
                qrClipboardStringBuilder.appendln()
            }
            if (arrayList!![i].scannedTitleBold != null) {
                qrClipboardStringBuilder.append(arrayList!![i].scannedTitleBold)
            }
            qrClipboardStringBuilder.append(arrayList!![i].scannedTitleText)
            first = true
        }
    }

    //Copy Button Animation
    private fun visibleButton(copyAnimation: View) {

        //set the text visibility to visible and will go invisible after 3 seconds
        copyAnimation.visibility = View.VISIBLE
        // Handler() binds to the calling thread's looper, the main thread here. Each call posts
        // its own hide, so after two quick copies the first hide fires three seconds after the
        // first copy, shortening the second display.
        val handler = Handler()

        handler.postDelayed(Runnable { copyAnimation.visibility = View.INVISIBLE }, 3000)
    }

    //Load New Interstitial Ad
    private fun requestNewInterstitial() {
        // Create ad request.
        val adRequest = AdRequest.Builder().build()

        // Begin loading your interstitial.
        adMobInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * With an interstitial loaded, the first press shows the overlay and blocks touches for 2000
     * ms, then shows the ad and finishes. Further presses during that pause find the overlay
     * visible and start nothing new. Without a loaded ad, the screen finishes at once.
     */
    override fun onBackPressed() {
        if (adMobInterstitialAd!!.isLoaded) {
            if (loadingAd!!.visibility == View.GONE) {
                loadingAd!!.visibility = View.VISIBLE
                blockScreen()
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        unblockScreen()
                        loadingAd!!.visibility = View.GONE
                        // finish() runs right after show() rather than waiting for the close
                        // callback.
                        adMobInterstitialAd!!.show()
                        finish()
                    }
                }, 2000)
            }
        } else {
            finish()
        }
        // Every press installs a listener that only finishes, so after any back press, closing an
        // ad no longer calls requestNewInterstitial.
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                finish()
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until unblockScreen clears it; the
     * back-press delay pairs the two calls.
     */
    fun blockScreen() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Restores touch input once the delayed runnable in onBackPressed runs.
     */
    fun unblockScreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Asks the system for a connected network; this returns at once, so the click that calls it
     * never waits on the network.
     */
    fun isConnected(): Boolean {
        // activeNetworkInfo is null when there is no active network, and the safe call turns that
        // into false.
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Registers each asset view on the inflated layout, fills them from the ad, and hands the ad
     * over at the end. Registration has to come before setNativeAd.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Register the asset views.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        // The headline is guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.mediaView) = adView.findViewById<MediaView>(R.id.native_ad_media)

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // A missing body or call-to-action becomes INVISIBLE and keeps its space, while a
            // missing icon below becomes GONE and frees its space.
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

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Releases the native ad still held; ads replaced earlier were already destroyed in the load
     * callback.
     */
    override fun onDestroy() {
        if (currentNativeAdOne != null) {
            if (currentNativeAdOne != null) {
                currentNativeAdOne!!.destroy()
            }
        }
        super.onDestroy()
    }
}
