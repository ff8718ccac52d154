/*
 * Checks how the create forms turn typed input into the raw string to be encoded, and how the
 * result screen shares and saves the code image. rawOf runs a fill block on a form and reads
 * qrRawString from the intent create() returns; a null there means the form refused to build.
 * Forms are reached by kind number through openKind. The result screen is built directly from
 * qrTitle, qrRawString and category extras. Native graphics mode lets real bitmaps be drawn,
 * written as PNG and decoded back with png().
 */
package com.example.blazeperfectscanner.qrextraui

import android.Manifest
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.blazeperfectscanner.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The rules the create forms and the result screen rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateRulesTest {

    /**
     * Depth-first, so fields come back in layout order, including those in nested groups.
     */
    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * apply runs the fill block with the screen as receiver and returns that screen, so create()
     * sees the filled form.
     */
    private fun rawOf(screen: AppCompatActivity, fill: AppCompatActivity.() -> Unit) =
        screen.apply(fill).create()?.getStringExtra("qrRawString")

    private fun png(file: File) = file.readBytes().let { decodeQr(BitmapFactory.decodeByteArray(it, 0, it.size)) }

    /**
     * Title and category are fixed; only the raw text varies between these tests.
     */
    private fun result(raw: String) = Robolectric.buildActivity(CreateResultActivity::class.java,
        Intent().putExtra("qrTitle", "t").putExtra("qrRawString", raw).putExtra("category", 15)).setup().get()

    @Test
    fun emptyOrBlankFormsCreateNothing() {
        // Kinds 0 to 17 must each refuse both an untouched form and one where every field holds
        // only spaces.
        for (kind in 0 until 18) {
            val screen = openKind(kind)
            assertNull("kind $kind empty", screen.create())
            edits(screen.window.decorView).forEach { it.setText("   ") }
            assertNull("kind $kind blank", screen.create())
        }
    }

    @Test
    fun linkFormsKeepLinksAndBuildOnesFromIds() {
        // A full link typed into a link tab must come out unchanged.
        listOf(Triple(0, R.id.tv_category_url, "https://facebook.com/a"), Triple(3, R.id.tv_category_link, "https://paypal.me/a"),
            Triple(4, R.id.tv_category_id, "https://instagram.com/a"), Triple(6, R.id.tv_category_id, "https://twitter.com/a"),
            Triple(1, R.id.tv_category_url, "https://youtu.be/a")
        ).forEach { (kind, tab, link) -> assertEquals(link, rawOf(openKind(kind)) { tap(tab); type(R.id.et_input, link) }) }
        // The channel tab builds a channel URL from a bare id. Switching to the video tab
        // afterwards builds a watch URL from the same id.
        assertEquals("https://www.youtube.com/channel/UC1", rawOf(openKind(1)) {
            tap(R.id.tv_category_channel); type(R.id.et_input, "UC1") })
        assertEquals("https://www.youtube.com/watch?v=UC1", rawOf(openKind(1)) {
            tap(R.id.tv_category_channel); tap(R.id.tv_category_video); type(R.id.et_input, "UC1") })
    }

    @Test
    fun wifiSecurityModes() {
        val home: AppCompatActivity.() -> Unit = { type(R.id.et_network_name, "Home"); type(R.id.et_password, "pw") }
        assertEquals("WIFI:S:Home;T:WEP;P:pw;;", rawOf(openKind(17)) { home(); tap(R.id.tv_mode_wep) })
        val none = openKind(17)
        // No-password mode drops both the T and P fields and hides the password box, even though a
        // password was typed.
        assertEquals("WIFI:S:Home;;", rawOf(none) { home(); tap(R.id.tv_mode_none) })
        assertEquals(View.GONE, none.findViewById<View>(R.id.et_password).visibility)

        // Semicolon, colon, comma and backslash are escaped with a backslash, and the default mode
        // is WPA. For example, My;Net becomes My\;Net, and a:b,c\d becomes a\:b\,c\\d.
        val raw = rawOf(openKind(17)) { type(R.id.et_network_name, "My;Net"); type(R.id.et_password, "a:b,c\\d") }!!
        assertEquals("WIFI:S:My\\;Net;T:WPA;P:a\\:b\\,c\\\\d;;", raw)
        // zxing's own Wi-Fi parser must read the escaped string back to exactly what was typed.
        val read = ResultParser.parseResult(Result(raw, null, null, BarcodeFormat.QR_CODE)) as WifiParsedResult
        assertEquals("My;Net" to "a:b,c\\d", read.ssid to read.password)
        // A network name is required in every mode.
        assertNull("no network name", rawOf(openKind(17)) { type(R.id.et_password, "pw") })
        assertNull("no network name, no password mode", rawOf(openKind(17)) { type(R.id.et_password, "pw"); tap(R.id.tv_mode_none) })
    }

    @Test
    fun emailAndSmsForms() {
        // iv_more reveals the subject and body fields. The output uses MATMSG with TO, SUB and
        // BODY.
        assertEquals("MATMSG:TO:a@b.c;SUB:Hi;BODY:See you;;", rawOf(openKind(10)) {
            type(R.id.et_address, "a@b.c"); tap(R.id.iv_more); type(R.id.et_subject, "Hi"); type(R.id.et_compose, "See you") })
        // A blank number or message becomes an empty part rather than a refusal, as long as the
        // other part has content.
        assertEquals("smsto::Hello", rawOf(openKind(11)) { type(R.id.et_phonenum, " "); type(R.id.et_message, "Hello") })
        assertEquals("smsto:555:", rawOf(openKind(11)) { type(R.id.et_phonenum, "555"); type(R.id.et_message, "  ") })
    }

    @Test
    fun calendarTimedEndAndStartPushEachOther() {
        val cal = openKind(13).apply { type(R.id.et_title, "Party"); tap(R.id.end_time) }
        // The picker's year is reused so the expected labels hold whatever year the test runs in.
        val year = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.year
        // Month 0 is January. An end one hour past midnight on its first day falls before the
        // default start, so start moves back to one hour before it.
        pickDate(year, 0, 1); pickTime(1, 0)
        assertEquals("end before start moves start an hour back", "Jan 1 00:00", cal.label(R.id.start_time))
        cal.tap(R.id.start_time)
        // A start late on the last day of January falls after that end, so end moves to one hour
        // later, crossing into February.
        pickDate(year, 0, 31); pickTime(23, 30)
        assertEquals("start after end moves end an hour on", "Feb 1 00:30", cal.label(R.id.end_time))
        val raw = cal.create()!!.getStringExtra("qrRawString")!!
        // The seconds come from the clock, hence \d\d. Every line ends in \n, and empty location
        // and description lines are kept.
        assertTrue(raw, Regex("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:${year}0131T2330\\d\\d\nDTEND:${year}0201T0030\\d\\d\n" +
            "LOCATION:\nDESCRIPTION:\nEND:VEVENT\n").matches(raw))
    }

    @Test
    fun calendarAllDayDatesKeepOrderAndDropTimes() {
        val cal = openKind(13).apply { type(R.id.et_title, "Trip"); tap(R.id.switch_add_day) }
        // All-day mode drops the time from the labels.
        assertFalse(cal.label(R.id.start_time).contains(":"))
        cal.tap(R.id.start_time); pickDate(2030, 2, 5)
        // Picking an end before the start pulls the start to the same day.
        cal.tap(R.id.end_time); pickDate(2030, 2, 1)
        assertEquals("Mar 1" to "Mar 1", cal.label(R.id.start_time) to cal.label(R.id.end_time))
        cal.tap(R.id.end_time); pickDate(2030, 2, 9)
        // Both dates use VALUE=DATE with no time, and the end is written one day after the picked
        // end day.
        assertEquals("BEGIN:VEVENT\nSUMMARY:Trip\nDTSTART;VALUE=DATE:20300301\nDTEND;VALUE=DATE:20300310\n" +
            "LOCATION:\nDESCRIPTION:\nEND:VEVENT\n", cal.create()!!.getStringExtra("qrRawString"))
    }

    @Test
    fun shareHandsTheImageAsContentUri() {
        val shown = result("hello")
        // Share writes the image under a fixed name into my_images in the external cache. It hands
        // the image out through the app's FileProvider as a content URI.
        shown.tap(R.id.btu_share)
        val chooser = shadowOf(shown).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content" to "com.example.blazeperfectscanner.fileprovider", uri.scheme to uri.authority)
        assertEquals("hello", png(File(shown.externalCacheDir, "my_images/Image_123.png")))
    }

    @Test
    fun saveWritesPngAndRefusesNameThatExists() {
        val shown = result("hello")
        shown.tap(R.id.btu_save)
        // Without storage permission, save opens no name dialog.
        assertNull("no dialog before storage is granted", ShadowDialog.getLatestDialog())
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QR & Barcode Scanner")
        // Round 1 saves code.png. Round 2 types the same name, so the exists hint shows and
        // confirming keeps the dialog open.
        for (round in 1..2) {
            shown.tap(R.id.btu_save)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_input).setText("code")
            // Read after typing and before confirming, so the hint reflects the name check on the
            // typed text.
            val hint = dialog.findViewById<View>(R.id.tv_file_exit_hint).visibility
            dialog.findViewById<View>(R.id.tv_positive).performClick()
            assertEquals("round $round", if (round == 1) View.GONE else View.VISIBLE, hint)
            assertEquals("an existing name keeps the dialog open", round == 2, dialog.isShowing)
        }
        assertEquals("hello", png(File(dir, "code.png")))
        // Only one file exists, so the refused second save wrote nothing.
        assertEquals(listOf("code.png"), dir.list()!!.toList())
    }
}
