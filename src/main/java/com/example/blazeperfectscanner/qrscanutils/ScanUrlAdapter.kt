package com.example.blazeperfectscanner.qrscanutils

import android.content.Context

/**
 * Shows a single value, a link, as the only row.
 */
class ScanUrlAdapter(context: Context, value: String?) : ScanTextAdapter(context, value)
