/*
 * Shows a newly created or history code as a QR image, and lets the user share it, save it to
 * public Pictures storage, or leave through an interstitial ad. onCreate reads the category, title
 * and raw text from the launching intent and renders the text into a bitmap held in
 * generatedBitmap. For new codes (isHistory 0) it also records a row in table_result_create. Share
 * and save both read that bitmap; save first checks storage permission, then opens a file-name
 * dialog that uses isNameExist to check for name clashes before saveImage writes the PNG. Back,
 * close and the system back key share one exit path that can show an interstitial after a
 * two-second locked wait, while a native ad is loaded into a frame and kept so it can be destroyed
 * later.
 */
package com.example.blazeperfectscanner.qrextraui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.example.blazeperfectscanner.MainKotlinActivity
import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.databaseutils.database
import com.example.blazeperfectscanner.qrcreateutils.QrConstants
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import org.jetbrains.anko.db.insert

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap

/**
 * Every view and ad field below is assigned in onCreate, and the other methods dereference them
 * with !! or ?., so they rely on onCreate having run.
 */
class CreateResultActivity : AppCompatActivity() {

    private var categoryIcon: ImageView? = null
    private var categoryTitle: TextView? = null
    private var categoryText: TextView? = null

    private var qrCodeImage: ImageView? = null
    private var shareButton: Button? = null
    private var saveButton: Button? = null

    /**
     * Set by generateQRcode during onCreate; shareImage and saveImage both read it.
     */
    private var generatedBitmap: Bitmap? = null


    private var backImage: ImageView? = null        //for loading ad
    private var closeImage: ImageView? = null       //for loading ad

    private var adMobInterstitialAd: InterstitialAd? = null
    /**
     * Latest native ad delivered by the loader, kept so the previous one can be destroyed when a
     * new one arrives and the last one destroyed in onDestroy.
     */
    var currentNativeAdOne: UnifiedNativeAd? = null
    var adMobNativeBanLayout: LinearLayout? = null
    /**
     * Overlay shown during the two-second wait before the interstitial. The exit paths only
     * schedule the ad while it is GONE, so repeated taps do not queue several delayed runs.
     */
    private var loadingAd: RelativeLayout? = null


    @SuppressLint("CheckResult", "SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_result)

        // This value indexes both QrConstants.array_qr_icons and array_qr_titles directly, so it
        // must be valid for each; a missing extra falls back to 0.
        val categoryState = intent.getIntExtra("category", 0)
        val title = intent.getStringExtra("qrTitle")
        val rawResult = intent.getStringExtra("qrRawString")
        // 0, which is also the default when the extra is absent, means the code was just created
        // and goes into history; any other value means it is only shown.
        val isFromHistory = intent.getIntExtra("isHistory", 0)




        adMobNativeBanLayout = findViewById(R.id.adMob_na_banner)

        /***
         *  banner native add call
         *
         */
        val adBanLoader = AdLoader.Builder(this, getString(R.string.adMob_native_banner))
                .forUnifiedNativeAd { unifiedNativeAd ->
                    if (isDestroyed) { unifiedNativeAd.destroy(); return@forUnifiedNativeAd }
                    // Only one native ad is kept alive: the one shown before is released before
                    // the new one replaces it.
                    currentNativeAdOne?.destroy()
                    currentNativeAdOne = unifiedNativeAd
                    var adFrame: FrameLayout = findViewById(R.id.ad_frame)
                    val adView: UnifiedNativeAdView = layoutInflater
                            .inflate(R.layout.native_ad_admob_layout_1, null) as UnifiedNativeAdView
                    // The template is filled from the ad's assets before it is attached to the
                    // frame.
                    populateUnifiedNativeAdView(unifiedNativeAd, adView)
                    // Clearing first keeps the frame holding a single ad view when the loader
                    // delivers more than once.
                    adFrame.removeAllViews()
                    adFrame.addView(adView)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The banner container is made visible only here, once an ad has loaded.
                        adMobNativeBanLayout!!.setVisibility(View.VISIBLE)
                    }
                })
                .build()
        // Loading is asynchronous; results arrive through the callbacks above.
        adBanLoader.loadAd(AdRequest.Builder().build())

        /***
         * banner native add  call end
         *
         */



        /***
         *  Interstitial add call
         *
         */
        adMobInterstitialAd = InterstitialAd(this)
        adMobInterstitialAd!!.adUnitId = getString(R.string.adMob_interstitial_all)
        // The first interstitial is requested at once so it has time to load before the user
        // leaves.
        requestNewInterstitial()

        // Initial listener: after the ad closes it preloads the next one and ends the screen. Each
        // exit path below replaces it with a listener that only finishes.
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {

                requestNewInterstitial()
                finish()
            }
        }




        categoryIcon = findViewById(R.id.iv_icon)
        categoryTitle = findViewById(R.id.tv_show_info)
        categoryText = findViewById(R.id.tv_category)
        qrCodeImage = findViewById(R.id.iv_qr)
        shareButton = findViewById(R.id.btu_share)
        saveButton = findViewById(R.id.btu_save)


        // An out-of-range category throws here, since both arrays are indexed without a bounds
        // check.
        categoryIcon?.setImageResource(QrConstants.array_qr_icons[categoryState])
        categoryTitle?.text = title
        categoryText?.setText(QrConstants.array_qr_titles[categoryState])


        // toString on a missing extra yields the text "null", which is then what gets encoded.
        generateQRcode(rawResult.toString())

        // Only new codes are written, so reopening a history entry does not add another row.
        if (isFromHistory == 0) {
            // The raw text is stored in its Uri.parse string form in the result column.
            val res = Uri.parse(rawResult)
            // Always the QR_CODE name, since this screen renders only QR codes.
            var format = BarcodeFormat.QR_CODE.toString()


            // This is a 24-hour clock, and the month has no leading zero. Rows are stored with
            // this text exactly as formatted.
            val sdf = SimpleDateFormat("HH:mm dd/M/yyyy")
            val currentDate = sdf.format(Date())

            // database.use runs the block against the helper's database; every column is stored as
            // text, with the category number turned into a string.
            database.use {
                insert("table_result_create",
                        "title" to title.toString(),
                        "result" to res.toString(),
                        "date" to currentDate.toString(),
                        "cat" to categoryState.toString(),
                        "format" to format
                )

            }
        }


        backImage = findViewById(R.id.iv_back)
        closeImage = findViewById(R.id.iv_close)
        loadingAd = findViewById(R.id.gif_layout)

        // With a loaded interstitial: show the overlay, ignore touches, then after 2000 ms restore
        // touch, hide the overlay, show the ad and finish. Without one, finish at once.
        backImage?.setOnClickListener {
            if (adMobInterstitialAd!!.isLoaded) {
                if (loadingAd!!.visibility == View.GONE) {
                    loadingAd!!.visibility = View.VISIBLE
                    blockScreen()

                    // The Handler binds to the current looper, which is the main one inside a
                    // click, so the delayed block runs on the UI thread.
                    Handler().postDelayed({

                        unblockScreen()
                        loadingAd!!.visibility = View.GONE

                        // finish follows show straight away, so the activity is finished whether
                        // or not the ad has been closed by then.
                        adMobInterstitialAd!!.show()
                        finish()

                        // Actions to do after 2 seconds
                    }, 2000)
                }
            } else {

                finish()
            }
            // Replaces the listener set in onCreate, so from now on closing the ad no longer
            // requests a new interstitial.
            adMobInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    finish()
                }
            }
        }





        // Same exit path as the back icon.
        closeImage?.setOnClickListener {
            if (adMobInterstitialAd!!.isLoaded) {
                if (loadingAd!!.visibility == View.GONE) {
                    loadingAd!!.visibility = View.VISIBLE
                    blockScreen()

                    Handler().postDelayed({

                        unblockScreen()
                        loadingAd!!.visibility = View.GONE

                        adMobInterstitialAd!!.show()
                        finish()

                        // Actions to do after 2 seconds
                    }, 2000)
                }
            } else {

                finish()
            }
            adMobInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    finish()
                }
            }
        }

        shareButton?.setOnClickListener {
            shareImage(generatedBitmap)
        }

        saveButton?.setOnClickListener {

            // The file-name dialog opens only when storage permissions are already held; otherwise
            // this only asks for them.
            checkPermission()

        }
    }


    /**
     * Encodes text as a 520 by 520 QR code with UTF-8, a one-module margin and error-correction
     * level L, then shows it. The matrix is copied row by row into an ARGB array: module (x, y)
     * goes to index y * width + x, so with width 520 the module at x 3, y 2 lands at 1043. Set
     * modules become black, the rest white. An encode failure propagates to onCreate, which does
     * not catch it.
     */
    @Throws(WriterException::class)
    private fun generateQRcode(text: String) {
        val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hintMap[EncodeHintType.MARGIN] = 1
        hintMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
        val qrCodeWriter = MultiFormatWriter()
        val byteMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, 520, 520, hintMap)
        // Width and height are taken from the result rather than assumed to be 520.
        val width = byteMatrix.width
        val height = byteMatrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (byteMatrix.get(x, y))
                    Color.BLACK
                else
                    Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
        // The stride equals width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        generatedBitmap = bitmap
        qrCodeImage?.setImageBitmap(bitmap)
    }


    /**
     * Writes the bitmap to the external cache and shares it through the FileProvider.
     */
    private fun shareImage(generatedBitmap: Bitmap?) {
        // The folder under the external cache must be covered by the FileProvider's configured
        // paths, or getUriForFile throws.
        val myDir = File(externalCacheDir, "my_images/")
        myDir.mkdirs()

        // The name is fixed, so each share overwrites the previous image.
        val file = File(myDir, "Image_123.png")

        try {
            val ostream: FileOutputStream = FileOutputStream(file)
            // With a null bitmap nothing is written and the shared file is empty.
            generatedBitmap?.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            ostream.flush()
            ostream.close()
        } catch (e: FileNotFoundException) {
            // On a write failure the method returns before any share intent is built.
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }


        // The authority is the package name plus ".fileprovider"; receivers get a content URI
        // instead of a raw file path.
        var uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext()?.getPackageName() + ".fileprovider", file);

        var share: Intent = Intent(Intent.ACTION_SEND)
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the receiving app read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.setType("image/png")
        startActivity(Intent.createChooser(share, "Share with"))
    }


    /**
     * Shows the save dialog. While the user types, the clear icon darkens, and a hint appears when
     * the name clashes with an existing PNG. The positive button saves and dismisses only when
     * there is no clash; if the clash check itself throws, it saves anyway.
     */
    fun alertInputFileName() {
        var inflater: LayoutInflater? = LayoutInflater.from(this)

        val v: View? = inflater!!.inflate(R.layout.dialog_create_save_alert, null)

        val builder = AlertDialog.Builder(this)
        var alert = builder.create()

        alert.setTitle(getString(R.string.file_name))
        // Not cancelable, so the dialog closes only through its two buttons.
        alert.setCancelable(false)
        val eFileName = v!!.findViewById<EditText>(R.id.et_input)
        val eClearName = v!!.findViewById<ImageView>(R.id.iv_clear)
        val fileExistText = v!!.findViewById<TextView>(R.id.tv_file_exit_hint)
        val positiveButton = v!!.findViewById<TextView>(R.id.tv_positive)
        val negativeButton = v!!.findViewById<TextView>(R.id.tv_negative)




        // Runs after every edit with the new length; the last character is not used here.
        eFileName.addTextChangedListener(object : CharacterWatcher() {


            override fun afterCharacterChanged(character: Char?, count: Int?) {

                if (count != null) {
                    // Each keystroke rescans the save folder through isNameExist.
                    if (count > 0) {
                        eClearName.setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorBlack))

                        try {
                            val isExist = isNameExist(name = eFileName.text.toString())

                            if (isExist) {
                                if (fileExistText.visibility == View.GONE) {
                                    fileExistText.visibility = View.VISIBLE
                                }

                            } else {
                                if (fileExistText.visibility == View.VISIBLE) {
                                    fileExistText.visibility = View.GONE
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {


                        // An empty field greys the clear icon and hides the hint, since no name
                        // can clash.
                        eClearName.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                        if (fileExistText.visibility == View.VISIBLE) {
                            fileExistText.visibility = View.GONE
                        }
                    }

                }



            }

        })

        eClearName.setOnClickListener {
            if (eFileName.text.toString() != "") {
                eFileName.text.clear()
            }
        }



        // An empty name is not rejected; saving it produces a file called ".png".
        positiveButton.setOnClickListener {
            try {

                val isExist = isNameExist(name = eFileName.text.toString())
                // When the name exists the dialog stays open, so the user has to pick another
                // name.
                if (!isExist) {
                    saveImage(fileName = eFileName.text.toString())
                    alert.dismiss()
                }


            } catch (e: Exception) {
                e.printStackTrace()
                // A failing existence check falls through to saving anyway.
                try {
                    saveImage(fileName = eFileName.text.toString())
                    alert.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


        }

        negativeButton.setOnClickListener {
            alert.dismiss()
        }

        // The custom layout is attached just before the dialog is shown.
        alert.setView(v)
        alert.show()


    }


    private fun checkPermission() {
        // Read and write storage permissions are requested together.
        val PERMISSIONS_STORAGE = arrayOf<String>(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        if (!MainKotlinActivity.hasPermissions(this, *PERMISSIONS_STORAGE)) {
            // Request code 2 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    2
            )
        } else {
            alertInputFileName()
        }
    }


    /**
     * For code 2 this only logs each outcome. A grant does not open the dialog, so the user has to
     * tap save again.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            2 -> {
                // permissions and grantResults are parallel arrays, read at the same index.
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i])
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i])
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Looks in the app's folder under public Pictures for a file named like saveImage would name
     * it, and returns true on the first match or false otherwise. The folder is created first when
     * absent, using mkdir, so this needs Pictures itself to exist.
     */
    private fun isNameExist(name: String): Boolean {
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        val myDir = File(root, "QR & Barcode Scanner")

        if (!myDir.exists()) {
            myDir.mkdir()
        }

        val files = myDir.listFiles()
        // Directories are skipped, and a null entry ends the scan.
        for (inFile in files) {
            if (inFile != null) {
                if (inFile.isFile) {

                    // saveImage writes a '/' as a backslash, so the name is compared the same way.
                    if (inFile.name == "${name.replace("/", "\\")}.png") {
                        return true
                    }

                }
            } else {
                break
            }

        }
        return false
    }


    /**
     * Writes generatedBitmap as a PNG into the same folder that isNameExist scans, asks the media
     * scanner to index it and shows the saved path. An existing file with the same name is
     * overwritten. For example, the name "a/b" is saved as "a\b.png".
     */
    private fun saveImage(fileName: String) {

        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        val myDir = File(root, "QR & Barcode Scanner")

        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        var name = fileName


        // a slash would be taken as a directory separator
        if (name.contains("/")) {
            name = name.replace("/", "\\")
        }


        val file = File(myDir.absolutePath + "/" + name + ".png")

        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(file)

            // PNG is lossless, so the quality value of 100 is ignored. A null bitmap throws here
            // and is caught below.
            generatedBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.close()

        } catch (e: Exception) {
            // Nothing was saved, so there is nothing to scan and no saved message.
            e.printStackTrace()
            fOut?.close()
            return
        }

        // The broadcast makes the new image visible to gallery apps.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)))

        Toast.makeText(this, getString(R.string.file_saved_at) + "\n" + file.absolutePath, Toast.LENGTH_SHORT).show()
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }


    /**
     * Starts an asynchronous load; isLoaded stays false until it completes.
     */
    private fun requestNewInterstitial() {
        adMobInterstitialAd!!.loadAd(AdRequest.Builder().build())
    }

    /**
     * Same exit path as the back and close icons, so the hardware back key also goes through the
     * interstitial; super is not called, and finishing is left to this method.
     */
    override fun onBackPressed() {

        if (adMobInterstitialAd!!.isLoaded) {
            if (loadingAd!!.visibility == View.GONE) {
                loadingAd!!.visibility = View.VISIBLE
                blockScreen()

                Handler().postDelayed({

                    unblockScreen()
                    loadingAd!!.visibility = View.GONE

                    adMobInterstitialAd!!.show()
                    finish()

                    // Actions to do after 2 seconds
                }, 2000)
            }
        } else {

            finish()
        }
        adMobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                finish()
            }
        }


    }


    /**
     * Makes the window ignore all touches during the two-second wait, so no button can act
     * meanwhile; the delayed block calls unblockScreen to undo it.
     */
    fun blockScreen() {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun unblockScreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    /**
     * Binds the template's asset views, always fills the headline, and sets the optional assets
     * from whatever the ad provides before registering the view.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        (adView.headlineView as TextView).setText(nativeAd.headline)
        adView.mediaView = adView.findViewById(R.id.native_ad_media)

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the space of a missing body or call to action, while a missing icon
            // is removed with GONE.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(nativeAd.callToAction)
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        // Registers the populated view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroy() {


        // Only the native ad is released here; the reference is checked because no ad may have
        // arrived.
        if (currentNativeAdOne != null) {
            currentNativeAdOne!!.destroy()
        }

        super.onDestroy()
    }


    /**
     * Reduces TextWatcher to one callback after each change, passing the last character and the
     * current length. An empty text gives null and 0; a null Editable gives null for both.
     * Subclasses implement only afterCharacterChanged.
     */
    abstract class CharacterWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterCharacterChanged(s?.lastOrNull(), s?.length)
        }

        abstract fun afterCharacterChanged(character: Char?, count: Int?)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

}
