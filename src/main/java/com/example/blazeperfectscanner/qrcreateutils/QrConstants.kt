package com.example.blazeperfectscanner.qrcreateutils

import com.example.blazeperfectscanner.R

/**
 * Icon and title of every QR kind the app can create, indexed by category id (0 Facebook ...
 * 17 Wi-Fi). Both arrays must keep the same order.
 */
object QrConstants {
    /**
     * These arrays and SelectQrCreateTypeActivity's screens share one position; a new kind goes
     * into all three at the same index.
     */
    @JvmField
    val array_qr_icons = intArrayOf(
        R.drawable.fb,
        R.drawable.youtube,
        R.drawable.whatsapp,
        R.drawable.paypal,
        R.drawable.insta,
        R.drawable.viber,
        R.drawable.twitter,
        R.drawable.spotify,
        R.drawable.contacts,
        R.drawable.telephone,
        R.drawable.email,
        R.drawable.sms,
        R.drawable.mycard,
        R.drawable.calendar,
        R.drawable.clipboard,
        R.drawable.text_create,
        R.drawable.website,
        R.drawable.wifi
    )

    /**
     * Values are string resource ids, not text, and are passed to setText as ids.
     */
    @JvmField
    val array_qr_titles = intArrayOf(
        R.string.qr_type_facebook,
        R.string.qr_type_youtube,
        R.string.qr_type_whatsapp,
        R.string.qr_type_paypal,
        R.string.qr_type_instagram,
        R.string.qr_type_viber,
        R.string.qr_type_twitter,
        R.string.qr_type_spotify,
        R.string.qr_type_contacts,
        R.string.qr_type_telephone,
        R.string.qr_type_email,
        R.string.qr_type_sms,
        R.string.qr_type_my_card,
        R.string.qr_type_calendar,
        R.string.qr_type_clipboard,
        R.string.qr_type_text,
        R.string.qr_type_website,
        R.string.qr_type_wifi
    )

    /**
     * Puts a backslash before each \ ; , and : in a typed value, so the value cannot end its
     * MECARD, MATMSG or WIFI field early.
     */
    @JvmStatic
    fun escapeField(value: String): String = value.replace(Regex("([\\\\;,:])"), "\\\\$1")
}
