/*
 * Runs one scan per screen. decodeSingle hands the first decoded code to the callback, which may
 * beep, passes the text and format name to ScanResultModActivity, and then closes this screen.
 */
package com.example.blazeperfectscanner

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.example.blazeperfectscanner.qrscanutils.ScanResultModActivity
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * Shows the camera preview and decodes one code. A hit beeps when "beep_switch" is on, opens the
 * result screen with the text and the format name, and closes this screen.
 */
class ScannerActivity : AppCompatActivity() {

    /**
     * Set in onCreate, which always runs before onResume uses it.
     */
    private lateinit var barcodeView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)

        barcodeView = findViewById(R.id.barcode_scanner)
        barcodeView.decodeSingle(BarcodeCallback { result ->
            if (getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("beep_switch", false)) {
                // 100 is the top of ToneGenerator's 0 to 100 volume range. The 150 ms tone is
                // released after 300 ms on the main thread, so the release does not cut the tone
                // short.
                val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
                Handler(Looper.getMainLooper()).postDelayed({ toneGenerator.release() }, 300)
            }
            val intent = Intent(this@ScannerActivity, ScanResultModActivity::class.java)
            intent.putExtra("scanText", result.text)
            intent.putExtra("scanFormat", result.barcodeFormat.name)
            startActivity(intent)
            // Finishing here means Back from the result screen does not return to the camera.
            finish()
        })
    }

    /**
     * The camera preview runs only between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }
}
