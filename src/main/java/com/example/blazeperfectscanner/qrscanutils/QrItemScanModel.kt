package com.example.blazeperfectscanner.qrscanutils

/**
 * One row of a scan result: a bold label such as "Tel: " and its value.
 */
class QrItemScanModel {
    /**
     * Either field may stay null; ScanAdapter then shows that text empty.
     */
    var scannedTitleBold: String? = null
    var scannedTitleText: String? = null
}
