/*
 * Lets the user pick up to 10 images, shows them in a horizontal list, hands their file paths to
 * ConvertImagesActivity to build a PDF, then displays and shares the PDF that comes back. The
 * selection lives in the companion list selectedImagesBlaze, which the adapter is built from, and
 * blazeImagesPath is kept as a matching list of paths for the converter. Tapping create either
 * converts at once or, when an interstitial is ready, blocks touches for 2 seconds, shows the ad
 * and converts once the ad closes. The converter's result (request code 1) sets convertedFile,
 * which sharing then depends on. A native ad is loaded into a frame and destroyed when it is
 * replaced or the activity ends.
 */
package com.example.blazeperfectscanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.filviewer.FileViewerActivity
import com.example.blazeperfectscanner.imgtopdf.ImageToPdfAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker

import java.io.File

/**
 * Every tappable card routes to the single onClick below through View.OnClickListener.
 */
class ImgToPdfActivity : AppCompatActivity(), View.OnClickListener {

    //Views
    var savedPath: TextView? = null
    /**
     * Stays hidden until the native ad's onAdLoaded makes it visible.
     */
    var adMobNativeBanLayout: LinearLayout? = null
    /**
     * Overlay shown during the 2-second wait before the interstitial; while it is VISIBLE, further
     * create taps are ignored.
     */
    private var loadingAd: RelativeLayout? = null

    //Images
    var adapter: ImageToPdfAdapter? = null

    //Declare Ads
    var currentNativeAdOne: UnifiedNativeAd? = null
    private var adMobInterstitialAd: InterstitialAd? = null

    //Variables
    var convertedFilePath: String? = null
    /**
     * Paths in the same order as selectedImagesBlaze; this list is what the converter receives as
     * IMAGES_ARRAY.
     */
    var blazeImagesPath: ArrayList<String>? = null
    var check = 0
    /**
     * Stays null until the converter returns, and while null the share card only shows a toast.
     */
    var convertedFile: File? = null

    companion object{
        /**
         * Held in the companion, so it survives this activity instance and outlives rotation.
         */
        var selectedImagesBlaze: ArrayList<Image> = ArrayList()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_img_to_pdf)

        //AdMob Native Ad
        adMobNativeBanLayout = findViewById(R.id.adMob_na_banner)

        AdLoader.Builder(
            this@ImgToPdfActivity,
            getString(R.string.adMob_native_banner)
        )
            .forUnifiedNativeAd { unifiedNativeAd ->
                if (isDestroyed) { unifiedNativeAd.destroy(); return@forUnifiedNativeAd }
                // Releases the previous native ad before the new one takes its place, so only one
                // is held.
                currentNativeAdOne?.destroy()
                currentNativeAdOne = unifiedNativeAd

                val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)
                val adView = layoutInflater.inflate(
                    R.layout.native_ad_admob_layout_1,
                    null
                ) as UnifiedNativeAdView
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Clears the frame so repeated loads never stack ad views.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
        .withAdListener(object: AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
                adMobNativeBanLayout!!.visibility = View.VISIBLE
            }
        })
            .build().loadAd(AdRequest.Builder().build())

        //AdMob Interstitial Ad Preparation
        adMobInterstitialAd = InterstitialAd(this)
        adMobInterstitialAd!!.adUnitId = getString(R.string.adMob_interstitial_all)
        // The interstitial starts loading here; isLoaded stays false until that load completes.
        requestNewInterstitial()

        //Interstitial Showing Listener
        adMobInterstitialAd!!.adListener = object: AdListener(){
            override fun onAdClosed() {
               // Reloads and closes the screen; this listener only applies until the first create
               // tap, which replaces it.
               requestNewInterstitial()
                finish()
            }
        }

        //Click listeners for card views
        findViewById<View>(R.id.cv_upload_image).setOnClickListener(this)
        findViewById<View>(R.id.cv_create_pdf).setOnClickListener(this)
        findViewById<View>(R.id.cv_view_pdf).setOnClickListener(this)
        findViewById<View>(R.id.cv_clear_img).setOnClickListener(this)
        findViewById<View>(R.id.cv_share_pdf).setOnClickListener(this)

        //Views
        savedPath = findViewById(R.id.saved_path)
        loadingAd = findViewById(R.id.gif_layout)

        //Instantiate widgets; the shared selection outlives this instance, so its paths are taken over
        blazeImagesPath = ArrayList(selectedImagesBlaze.map { it.path })

        //Recyclerview for Selected Images
        val recyclerView =
            findViewById<RecyclerView>(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(
            this@ImgToPdfActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.HORIZONTAL
            )
        )

        // The adapter is given the shared selection list, and each change to that list below is
        // followed by notifyDataSetChanged.
        adapter = ImageToPdfAdapter(this, selectedImagesBlaze)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            // The picker needs write permission; request code 100 must match the code checked in
            // onActivityResult, and at most 10 images can be chosen.
            R.id.cv_upload_image -> if (checkStoragePermission()) {
                ImagePicker.with(this)
                    .setFolderMode(true)
                    .setFolderTitle("Album")
                    .setRootDirectoryName(Environment.DIRECTORY_DCIM)
                    .setDirectoryName("Image Picker")
                    .setMultipleMode(true)
                    .setShowNumberIndicator(true)
                    .setMaxSize(10)
                    .setLimitMessage("You can select up to 10 images")
                    .setShowCamera(false)
                    .setRequestCode(100)
                    .start()
            } else {
                requestStoragePermission()
            }

            R.id.cv_create_pdf -> {

                if(adMobInterstitialAd!!.isLoaded)
                {
                    // The GONE check ignores taps made during the 2-second wait, so the delay is
                    // never scheduled twice.
                    if (loadingAd!!.visibility == View.GONE) {
                        loadingAd!!.visibility = View.VISIBLE
                        try {
                            blockScreen()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // After 2000 ms touches are restored, the overlay is hidden and the ad is
                        // shown; unblockScreen is retried once if it throws.
                        Handler().postDelayed({
                            try {
                                unblockScreen()
                            } catch (e: Exception) {
                                try {
                                    unblockScreen()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            loadingAd!!.visibility = View.GONE
                            adMobInterstitialAd!!.show()

                        }, 2000)
                    }
                }
                else{
                    createPdfAndSave()
                }

                // Set on every create tap, after the delay is posted but before it runs, so the ad
                // shown 2 seconds later starts conversion when closed.
                adMobInterstitialAd!!.adListener = object : AdListener(){
                    override fun onAdClosed() {
                        createPdfAndSave()
                    }
                }
            }


            // Opening the viewer needs only read permission and passes the type "app_pdf".
            R.id.cv_view_pdf ->
                if (checkStorageReadPermission()) {

                    val intent = Intent(this, FileViewerActivity::class.java)
                    intent.putExtra(
                        "EXTRA_TYPE_ID",
                        "app_pdf"
                    )
                    startActivity(intent)

                } else {
                    requestStoragePermission()
                }

            R.id.cv_clear_img -> {
                // After this, createPdfAndSave shows the upload toast until new images are picked.
                selectedImagesBlaze.clear()
                adapter!!.notifyDataSetChanged()
                check = 0
            }


            //Shares the converted pdf via intents
            R.id.cv_share_pdf -> {

                // The authority is the package name plus ".fileprovider", which must match the
                // FileProvider declared for the app.
                if (convertedFile != null) {
                    val contentUri =
                        FileProvider.getUriForFile(applicationContext,
                            applicationContext?.getPackageName()
                                    + ".fileprovider", convertedFile!!)
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Grants the receiving app read access to the content URI, since the raw
                        // file path is not shared.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        type = "application/pdf"

                    }
                    startActivity(Intent.createChooser(intent, "Share with"))
                } else {
                    Toast.makeText(
                        this@ImgToPdfActivity,
                        getString(R.string.create_pdf_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    //check storage permission
    //request for user if not
    private fun requestStoragePermission() {
        // Both storage permissions are asked for together, whichever check failed, with request
        // code 1000.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1000
        )
    }

    /**
     * Used before picking and converting, where write access is required.
     */
    private fun checkStoragePermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkStorageReadPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        //handles the result from the image picker library
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            // A new pick replaces the whole selection rather than appending; for example, 3 old
            // images and 2 picked leave 2.
            selectedImagesBlaze.clear()
            if (!blazeImagesPath!!.isEmpty()) {
                blazeImagesPath!!.clear()
            }
            val images: List<Image> = ImagePicker.getImages(data)
            selectedImagesBlaze.addAll(images)
            for (image in images) {
                // Rebuilds the path list in the same order as the images just added.
                blazeImagesPath!!.add(image.path)
            }
            adapter!!.notifyDataSetChanged()
        }

        //get absolute path set the text to saved path
        // covertedFile used for sharing the pdf
        if (requestCode == 1 && resultCode == RESULT_OK) {
            convertedFilePath = data!!.getStringExtra("convertedFileAbsolutePath")
            convertedFile = File(convertedFilePath!!)
            savedPath!!.text = convertedFilePath

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    //Starts the conversion of the selected images into a pdf
    private fun createPdfAndSave() {
        // Write permission is checked before the selection, so without it nothing is converted and
        // permission is requested instead.
        if(checkStoragePermission()) {
            if (!selectedImagesBlaze.isEmpty()) {
                if(savedPath!=null){
                    savedPath!!.visibility= View.VISIBLE
                }

                val convert = Intent(
                    this,
                    ConvertImagesActivity::class.java
                )
                // Only paths are sent, since the Image objects themselves are not put in the
                // intent.
                convert.putStringArrayListExtra("IMAGES_ARRAY", blazeImagesPath)
                startActivityForResult(convert, 1)
            } else {
                Toast.makeText(
                    this,
                    this.getString(R.string.upload_image_toast_2),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }else{
            requestStoragePermission()
        }
    }

    private fun requestNewInterstitial() {

        val adRequest = AdRequest.Builder().build()
        adMobInterstitialAd!!.loadAd(adRequest)

    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until unblockScreen clears it.
     */
    private fun blockScreen() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun unblockScreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // Asset views must be registered on the ad view before setNativeAd so the SDK can track
        // them.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView = adView.findViewById<MediaView>(R.id.native_ad_media)
        // A missing body or call to action is made INVISIBLE, keeping its space, while a missing
        // icon is made GONE, collapsing it.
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
            (adView.callToActionView as Button).text =
                nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            val icon: NativeAd.Image = nativeAd.icon
            (adView.iconView as ImageView).setImageDrawable(
                icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        //Tells the Google Mobile Ads SDK that the native ad view has been populated
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroy() {
        // Releases the last native ad held, since the loader callback only destroys the previous
        // one when a new ad arrives.
        currentNativeAdOne?.destroy()
        super.onDestroy()

    }
}
