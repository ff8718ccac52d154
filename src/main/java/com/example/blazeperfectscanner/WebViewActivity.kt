/*
 * Opens the URL from the "urlLink" extra in a WebView with JavaScript enabled, but only when the
 * device reports a connected network.
 */
package com.example.blazeperfectscanner

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class WebViewActivity : AppCompatActivity() {
    private var myWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val url = intent.getStringExtra("urlLink")
        // Without a connection, or if any setup step throws, the activity finishes at once and
        // tells the user nothing.
        try {
            if (isConnected()) {
                myWebView = findViewById(R.id.web_view)
                val webSettings = myWebView!!.settings
                webSettings.javaScriptEnabled = true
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
        // Asks the system for a connected network; this returns at once and needs no ping reply.
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, meaning there is no default network, yields false through the
        // == true comparison.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
