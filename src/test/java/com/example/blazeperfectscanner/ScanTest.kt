/*
 * Checks the scan path end to end: a synthetic camera preview frame carrying a QR code is fed to
 * ScannerActivity. That screen is expected to beep, finish and start ScanResultModActivity, which
 * shows the text and stores a row in table_result_scan. The other tests open the result screen
 * straight from an intent with scanText, scanFormat and an optional isHistory extra. They check
 * the title, category and format stored per kind of code, the clipboard text from copy and
 * auto-copy, and the fallback to the in-app web view. until() polls the main looper because camera
 * and decoding work happen off the main thread, and rows() reads the table back through
 * DatabaseHelper.
 */
package com.example.blazeperfectscanner

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.blazeperfectscanner.databaseutils.DatabaseHelper
import com.example.blazeperfectscanner.qrscanutils.ScanResultModActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToneGenerator

/** The scan job (issue 3): camera frame -> ScannerActivity -> ScanResultModActivity, and the rules of the result screen. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Makes up to 2000 rounds of idling the main looper and sleeping 10 ms, so a condition has
     * about 20 seconds before the test fails.
     */
    private fun until(what: String, cond: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * No ORDER BY is used, so the tests rely on rows coming back in insertion order.
     * generateSequence stops when moveToNext runs out, and use closes the cursor.
     */
    private fun rows(): List<List<String>> =
        DatabaseHelper(app).readableDatabase.rawQuery("select title, cat, format from table_result_scan", null).use { c ->
            generateSequence { if (c.moveToNext()) listOf(c.getString(0), c.getString(1), c.getString(2)) else null }.toList()
        }

    /** An NV21 frame of the camera's preview size with a QR code of [text] drawn in its middle. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        // An NV21 frame holds width*height luma bytes followed by half as many chroma bytes; a
        // 640x480 preview gives 307200 + 153600 = 460800 bytes. Here -1 is luma 255 (white) and
        // -128 is neutral chroma 128.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        // zxing's 240x240 matrix includes its default quiet zone, so the code has a white margin
        // around it.
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Centring assumes the preview is at least 240 pixels each way; a smaller preview would
        // make left or top negative.
        val left = (width - qr.width) / 2
        val top = (height - qr.height) / 2
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            // Only luma is written. Dark modules become 0, giving a black-on-white code for the
            // decoder.
            if (qr.get(x, y)) frame[(top + y) * width + left + x] = 0
        }
        return frame
    }

    /** Main screen -> scanner; a camera frame with a QR code beeps, opens the result screen, which shows and stores it. */
    @Test
    fun qrFrameFromCameraOpensResultThatShowsAndStoresIt() {
        // Registers camera 0 with default info so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With beep on, one decoded hit must play exactly one tone.
        app.getSharedPreferences("myPref", 0).edit().putBoolean("beep_switch", true).commit()
        val main = Robolectric.buildActivity(MainKotlinActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cv_scanner_btn).performClick()
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // The preview's TextureView gets no surface under Robolectric: hand it one as the system would.
        val preview = scanner.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).barcodeView
        val texture = preview.getChildAt(0) as TextureView
        // The camera opens off the main thread, and previewSize is set only once it has.
        until("the camera to open") { preview.previewSize != null }
        texture.setSurfaceTexture(SurfaceTexture(0))
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, texture.width, texture.height)
        until("the preview to start") { preview.isPreviewActive }
        // getCameraManager is reached through getDeclaredMethod and setAccessible. This yields the
        // underlying Camera, whose preview callback Robolectric can fire.
        val manager = preview.cameraInstance.javaClass.getDeclaredMethod("getCameraManager")
            .apply { isAccessible = true }.invoke(preview.cameraInstance)
        val camera = manager.javaClass.getMethod("getCamera").invoke(manager) as Camera
        // The frame must use the camera's preview size, since the decoder reads the bytes at that
        // width and height.
        val size = camera.parameters.previewSize
        val frame = qrFrame("Hello from the camera", size.width, size.height)
        // Frames are sent repeatedly until one is decoded. The scanner finishing is taken as the
        // sign of a hit.
        until("a decoded hit") {
            shadowOf(camera).invokePreviewCallback(frame)
            scanner.isFinishing
        }

        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        val intent = shadowOf(scanner).nextStartedActivity
        assertEquals(ScanResultModActivity::class.java.name, intent.component!!.className)
        val result = Robolectric.buildActivity(ScanResultModActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hello from the camera", result.findViewById<TextView>(R.id.tv_scan_item_single).text.toString())
        // One row holding the text as title, category 15 and the zxing format name.
        assertEquals(listOf(listOf("Hello from the camera", "15", "QR_CODE")), rows())
    }

    /**
     * When history is given, it is put as an Int extra named isHistory. The screen is set up at
     * once, so any storing happens during setup.
     */
    private fun openResult(text: String, format: String = "QR_CODE", history: Int? = null): ScanResultModActivity {
        val intent = Intent(app, ScanResultModActivity::class.java).putExtra("scanText", text).putExtra("scanFormat", format)
        if (history != null) intent.putExtra("isHistory", history)
        return Robolectric.buildActivity(ScanResultModActivity::class.java, intent).setup().get()
    }

    /**
     * Null while nothing has been copied; only the first clip item is read.
     */
    private fun clip(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /** Each kind of code gets its own title and category in table_result_scan; a screen opened from history stores nothing. */
    @Test
    fun eachKindOfCodeIsStoredWithItsTitleAndCategoryButNotWhenOpenedFromHistory() {
        // Each case gives the scanned text, its format, and the expected title and category. The
        // stored rows must match these plus the format, in this order.
        val cases = listOf(
            Triple("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;", "QR_CODE", listOf("John Doe", "8")),
            Triple("mailto:jane@example.com?subject=Hi", "QR_CODE", listOf("jane@example.com", "10")),
            Triple("tel:+15551234", "QR_CODE", listOf("+15551234", "9")),
            Triple("smsto:+15550000:Hello", "QR_CODE", listOf("+15550000", "11")),
            Triple("BEGIN:VEVENT\r\nSUMMARY:Team meeting\r\nDTSTART:20240105T100000Z\r\nDTEND:20240105T110000Z\r\nEND:VEVENT",
                "QR_CODE", listOf("Team meeting", "13")),
            Triple("WIFI:S:HomeNet;T:WPA;P:secret;;", "QR_CODE", listOf("HomeNet", "17")),
            Triple("5901234123457", "EAN_13", listOf("5901234123457", "19")),
            Triple("9780306406157", "EAN_13", listOf("9780306406157", "20")),
            Triple("fb://profile/jdoe", "QR_CODE", listOf("jdoe", "0")),
            Triple("https://www.youtube.com/watch?v=abc123", "QR_CODE", listOf("watch?v=abc123", "1")),
            Triple("whatsapp://send?phone=+15551234", "QR_CODE", listOf("+15551234", "2")),
            Triple("https://www.paypal.me/jdoe", "QR_CODE", listOf("https://www.paypal.me/jdoe", "3")),
            Triple("instagram://user?username=jdoe", "QR_CODE", listOf("jdoe", "4")),
            Triple("viber://add?number=+15551234", "QR_CODE", listOf("+15551234", "5")),
            Triple("twitter://user?screen_name=jdoe", "QR_CODE", listOf("jdoe", "6")),
            Triple("spotify:search:Queen;Hero", "QR_CODE", listOf("Queen;Hero", "7")),
            Triple("https://example.com/page", "QR_CODE", listOf("https://example.com/page", "16")),
            Triple("just some words", "QR_CODE", listOf("just some words", "15")),
        )
        // Opening each screen is enough to store its row.
        cases.forEach { (text, format, _) -> openResult(text, format) }
        assertEquals(cases.map { (_, format, row) -> row + format }, rows())

        // A screen opened with isHistory set must store nothing, so the count stays at the number
        // of cases.
        openResult("tel:+15559999", history = 1)
        assertEquals(cases.size, rows().size)
    }

    /** A mail link with no recipient shows its other rows, a scan with no format is stored as QR_CODE. */
    @Test
    fun mailWithoutRecipientAndScanWithoutFormatStillShowAndStore() {
        // A mail link with no address still copies its subject and body rows.
        openResult("mailto:?subject=Hi&body=Yo").findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("Subject: Hi\nBody: Yo", clip())
        // No scanFormat extra at all; the stored row must fall back to QR_CODE.
        Robolectric.buildActivity(ScanResultModActivity::class.java,
            Intent(app, ScanResultModActivity::class.java).putExtra("scanText", "no format")).setup()
        // With no address, the mail row takes its subject as title.
        assertEquals(listOf(listOf("Hi", "10", "QR_CODE"), listOf("no format", "15", "QR_CODE")), rows())

        val plain = Robolectric.buildActivity(ScanResultActivity::class.java,
            Intent().putExtra("scanText", "mailto:?subject=Hi").putExtra("scanFormat", "QR_CODE")).setup().get()
        // ScanResultActivity shows the scanned text as it came, unparsed.
        assertEquals("mailto:?subject=Hi", plain.findViewById<TextView>(R.id.result).text.toString())
    }

    /** With no browser to take it, a search opens the in-app web view, which loads it. */
    @Test
    fun searchWithNoBrowserOpensTheInAppWebView() {
        val result = openResult("just some words")
        // checkActivities(true) makes startActivity throw for intents nothing resolves. The
        // browser intent therefore fails, and the screen must fall back to WebViewActivity.
        shadowOf(app).checkActivities(true)
        result.findViewById<View>(R.id.cv_result_option_1).performClick()
        val intent = shadowOf(result).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertFalse(web.isFinishing)
        // The spaces in the query are percent-encoded as %20.
        assertEquals("https://www.google.com/search?q=just%20some%20words",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    /** Copy gives "Label: value" lines (no Wi-Fi password for nopass) or the raw text; auto-copy copies at open only when on. */
    @Test
    fun copyGivesLabelledRowsOrTheRawTextAndAutoCopyOnlyWhenSwitchedOn() {
        val wifi = openResult("WIFI:S:HomeNet;T:WPA;P:secret;;")
        // Auto-copy is off by default, so opening the screen copies nothing.
        assertNull(clip())
        wifi.findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("Network name: HomeNet\nSecurity: WPA\nPassword: secret", clip())

        // With auto_copy_switch on, every screen copies at open: raw text for links and plain
        // words, labelled rows for structured codes.
        app.getSharedPreferences("myPref", 0).edit().putBoolean("auto_copy_switch", true).commit()
        mapOf(
            "WIFI:S:Cafe;T:nopass;P:ignored;;" to "Network name: Cafe\nSecurity: nopass",
            "MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;" to "Name: John Doe\nPhone: 5551234\nEmail: john@example.com",
            "tel:+15551234" to "Phone: +15551234",
            "https://example.com/page" to "https://example.com/page",
            "just some words" to "just some words",
        ).forEach { (text, copied) ->
            openResult(text)
            // The scanned text doubles as the failure message.
            assertEquals(text, copied, clip())
        }
    }
}
