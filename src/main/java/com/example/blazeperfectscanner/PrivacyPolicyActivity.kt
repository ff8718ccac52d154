/*
 * Shows the privacy policy as the static content of activity_privacy_policy, with no further
 * logic.
 */
package com.example.blazeperfectscanner

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
