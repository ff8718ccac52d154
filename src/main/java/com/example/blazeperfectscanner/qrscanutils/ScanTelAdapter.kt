package com.example.blazeperfectscanner.qrscanutils

import android.content.Context

/**
 * Shows a single value, a phone number, a product or an ISBN, as the only row.
 */
class ScanTelAdapter(context: Context, value: String?) : ScanTextAdapter(context, value)
