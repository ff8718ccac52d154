package com.example.blazeperfectscanner

import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

class WebViewActivity : AppCompatActivity() {
    private var myWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val url = intent.getStringExtra("urlLink")
        try {
            // Without a connection the activity closes at once instead of showing an empty page.
            if (isConnected()) {
                myWebView = findViewById(R.id.web_view)
                val webSettings = myWebView!!.settings
                webSettings.javaScriptEnabled = true
                // Shows the requested URL briefly before it loads.
                Toast.makeText(this, url, Toast.LENGTH_SHORT).show()
                myWebView!!.loadUrl(url)
            } else {
                finish()
            }
        } catch (e: Exception) {
            finish()
        }

    }

    fun isConnected(): Boolean {
        var connected = false
        try {
            // Treats a single ping reply as online; the waitFor exit code is 0 only if a reply
            // arrived. This blocks the calling thread until ping returns.
            val p1 = Runtime.getRuntime().exec("ping -c 1 google.com")
            val returnVal = p1.waitFor()
            connected = returnVal == 0
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return connected
    }
}
