/*
 * Walks every QR kind through the app as a user would: it picks the kind from the create list,
 * fills its form, and taps create. It then opens the result screen with the intent that create
 * started, decodes the QR image shown there with ZXing, and checks the newest row of the create
 * history table. Helpers carry each step. openKind returns the form screen, create() captures the
 * started intent, pickDate and pickTime answer the latest picker dialog, and decodeQr reads a
 * bitmap back into text. All kinds run in one test against one Robolectric application, so the
 * clipboard and the history table persist from one kind to the next.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.SelectQrCreateTypeActivity
import com.example.blazeperfectscanner.databaseutils.database
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Opens a kind from the create list as a user taps it, and returns its input screen. */
fun openKind(kind: Int): AppCompatActivity {
    val select = Robolectric.buildActivity(SelectQrCreateTypeActivity::class.java).setup().get()
    val list = select.findViewById<RecyclerView>(R.id.rv_qr_types)
    // The height spec 0 is UNSPECIFIED, so the list can grow to fit its content, and late rows
    // such as 17 get a bound holder to click.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
    list.layout(0, 0, 1080, list.measuredHeight)
    // The !! fails the test here when the row at that position has no view holder.
    list.findViewHolderForAdapterPosition(kind)!!.itemView.performClick()
    // This pops the intent the click started, or gives null when it started none, and the next
    // line then throws.
    val intent = shadowOf(select).nextStartedActivity
    // The list position doubles as the kind number sent as category_id, so the order of kinds must
    // match the list.
    assertEquals(kind, intent.getIntExtra("category_id", -1))
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
    // The form screen is built with the same intent, so it reads the same category_id the list
    // sent.
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun AppCompatActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun AppCompatActivity.tap(id: Int) = findViewById<View>(id).performClick()
fun AppCompatActivity.label(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps create and returns the intent it started, or null. */
fun AppCompatActivity.create(): Intent? {
    tap(R.id.view_create)
    // This is null when the tap started nothing, for example when the form refuses its input.
    return shadowOf(this).nextStartedActivity
}

/** Sets the latest date (or time) picker and taps its OK, as a user would. */
fun pickDate(year: Int, month: Int, day: Int) = ok((ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month, day) })
fun pickTime(hour: Int, minute: Int) = ok((ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, minute) })
/**
 * DatePicker months are zero-based, so pickDate(1990, 4, 7) means 7 May 1990.
 */
private fun ok(dialog: AlertDialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // The button click only posts the dialog's callback, so the main looper is drained to run
    // onDateSet or onTimeSet before the next step.
    shadowOf(Looper.getMainLooper()).idle()
}

fun decodeQr(bitmap: Bitmap): String {
    val pixels = IntArray(bitmap.width * bitmap.height)
    // Stride equals width, so the pixels are copied row after row as packed ARGB ints.
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    // PURE_BARCODE tells the reader the image holds only the code. It throws NotFoundException if
    // no code is found.
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
}

/**
 * The cast fails the test if iv_qr does not hold a BitmapDrawable.
 */
fun qrOf(result: CreateResultActivity) =
    decodeQr((result.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap)

/** Each kind, from the create list through its form to the result screen and its history row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateTypesTest {

    // title is the expected qrTitle extra, raw is the expected qrRawString extra, and fill
    // defaults to typing the title into et_input.
    private class Kind(val title: String, val raw: String, val fill: AppCompatActivity.() -> Unit = { type(R.id.et_input, title) })

    // The index i is the list position, the category_id, and the cat value expected in the history
    // row.
    private val kinds = listOf( // in the list's order, 0 Facebook .. 17 Wi-Fi
        Kind("zuck", "fb://profile/zuck"),
        Kind("vid1", "https://www.youtube.com/watch?v=vid1"),
        Kind("555", "whatsapp://send?phone=+91555"),
        Kind("anna", "https://www.paypal.me/anna") { tap(R.id.tv_category_username); type(R.id.et_input, "anna") },
        Kind("anna", "instagram://user?username=anna"),
        Kind("555", "viber://add?number=+91555"),
        Kind("anna", "twitter://user?screen_name=anna"),
        Kind("Queen", "spotify:search:Queen;Song") { type(R.id.et_artist, "Queen"); type(R.id.et_song, "Song") },
        Kind("Ann", "MECARD:N:Ann;TEL:555;EMAIL:a@b.c;;") {
            type(R.id.et_name, "Ann"); type(R.id.et_phonenum, "555"); type(R.id.et_email, "a@b.c") },
        Kind("555", "tel:555"),
        Kind("a@b.c", "mailto:a@b.c") { type(R.id.et_address, "a@b.c") },
        Kind("555", "smsto:555:Hello") { type(R.id.et_phonenum, "555"); type(R.id.et_message, "Hello") },
        Kind("Ann", "MECARD:N:Ann;ORG:Acme;TEL:555;EMAIL:a@b.c;BDAY:19900507;ADR:1 Main St;NOTE:Hi;;") {
            type(R.id.ed_first_name, "Ann"); type(R.id.ed_phonenum, "555"); type(R.id.ed_email, "a@b.c")
            type(R.id.ed_organization, "Acme"); type(R.id.ed_address, "1 Main St"); type(R.id.et_notes, "Hi")
            // Picking 1990, 4, 7 (zero-based month 4 is May) appears as BDAY:19900507 in the
            // expected string.
            tap(R.id.tv_birthday_date); pickDate(1990, 4, 7) },
        Kind("Party", "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART;VALUE=DATE:20300305\n" +
            "DTEND;VALUE=DATE:20300306\nLOCATION:\nDESCRIPTION:\nEND:VEVENT\n") {
            // The expected string has date-only DTSTART and DTEND, with DTEND one day after the
            // picked 5 March 2030.
            type(R.id.et_title, "Party"); tap(R.id.switch_add_day); tap(R.id.start_time); pickDate(2030, 2, 5) },
        Kind("copied", "copied") {},
        Kind("Hi QR", "Hi QR"),
        Kind("www.example.com", "www.example.com") {
            type(R.id.et_input, "example"); tap(R.id.tv_www); tap(R.id.tv_com) },
        Kind("Home", "WIFI:S:Home;T:WPA;P:pw;;") { type(R.id.et_network_name, "Home"); type(R.id.et_password, "pw") }
    )

    @Test
    fun everyKindBuildsItsCodeShowsItAndRecordsIt() {
        // The clip is set before the loop, so kind 13, which fills nothing, must take "copied" as
        // both title and content.
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("copied", "copied"))
        // The history table is never cleared, so the count check assumes it starts empty and each
        // kind adds exactly one row.
        kinds.forEachIndexed { i, kind ->
            val screen = openKind(i)
            val sent = screen.apply(kind.fill).create()!!
            // Create must also finish the form screen, not just start the result.
            assertTrue("kind $i finishes its form", screen.isFinishing)
            assertEquals("kind $i", kind.title, sent.getStringExtra("qrTitle"))
            val raw = sent.getStringExtra("qrRawString")!!
            assertEquals("kind $i", kind.raw, raw)
            val result = Robolectric.buildActivity(CreateResultActivity::class.java, sent).setup().get()
            // The code must decode back to exactly the raw string the form sent.
            assertEquals("kind $i", raw, qrOf(result))
            assertEquals(kind.title, result.label(R.id.tv_show_info))
            // use opens the database for the block and closes it when no other use is open.
            app.database.use {
                rawQuery("SELECT title, result, cat, (SELECT COUNT(*) FROM table_result_create) " +
                    "FROM table_result_create ORDER BY id_ DESC LIMIT 1", null).use { c ->
                    assertTrue(c.moveToFirst())
                    // Every column is read as a string, so cat is "$i" and the row count after
                    // kind i is i + 1.
                    assertEquals(listOf(kind.title, raw, "$i", "${i + 1}"), (0..3).map { c.getString(it) })
                }
            }
        }
        // Kind 12 with only the address filled in must still create, and it takes the address as
        // its title.
        val addressOnly = openKind(12).apply { type(R.id.ed_address, "1 Main St") }.create()!!
        assertEquals("a card with only an address", "1 Main St", addressOnly.getStringExtra("qrTitle"))
    }
}
