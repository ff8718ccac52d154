/*
 * Robolectric tests for the history screen. They store data the way the app does, by running the
 * scan result and create result screens, and then inspect the two tabs of HistoryActivity. scan
 * and create each store one row. history opens the screen, page switches a tab and returns its
 * fragment's view, rows reads the list's row views, and confirmDelete goes through the delete
 * dialog. stored reads a table straight from the database to check what the screens wrote.
 */
package com.example.blazeperfectscanner

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.blazeperfectscanner.databaseutils.ResultScan
import com.example.blazeperfectscanner.databaseutils.database
import com.example.blazeperfectscanner.qrextraui.CreateResultActivity
import com.example.blazeperfectscanner.qrscanutils.ScanResultModActivity
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The history screen: scanned and created codes on their own tabs, reopen, copy and delete. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks waiting on the main looper, so posted UI work such as tab changes and list
     * layout is done before any check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scan(text: String) {
        val intent = Intent(app, ScanResultModActivity::class.java)
            .putExtra("scanText", text).putExtra("scanFormat", "QR_CODE")
        // setup takes the screen through create, start and resume; the tests rely on this storing
        // the scan in table_result_scan.
        Robolectric.buildActivity(ScanResultModActivity::class.java, intent).setup()
    }

    private fun create(cat: Int, title: String, raw: String) {
        val intent = Intent(app, CreateResultActivity::class.java)
            .putExtra("category", cat).putExtra("qrTitle", title).putExtra("qrRawString", raw)
        Robolectric.buildActivity(CreateResultActivity::class.java, intent).setup()
    }

    private fun stored(table: String): List<ResultScan> =
        app.database.use { select(table).parseList(classParser<ResultScan>()) }

    private fun history(): HistoryActivity =
        Robolectric.buildActivity(HistoryActivity::class.java).setup().get().also { idle() }

    /** Shows tab [index] and returns its fragment's view. */
    private fun page(activity: HistoryActivity, index: Int): View {
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = index
        idle()
        // FragmentStateAdapter tags each fragment "f" plus its item id; this lookup takes the item
        // id to equal the tab index.
        return activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()
    }

    private fun rows(page: View): List<View> {
        val list = page.findViewById<RecyclerView>(R.id.rv_list_result)
        // childCount counts the row views laid out, not the adapter's items.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun confirmDelete(row: View) {
        row.findViewById<View>(R.id.iv_delete).performClick()
        // The delete dialog is the latest one shown, and tv_positive confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    @Test
    fun scannedAndCreatedCodesShowOnTheirOwnTabs() {
        scan("hello history")
        // Category 10 is the email kind, index 10 in QrConstants and typeScreens.
        create(10, "me@example.com", "mailto:me@example.com")
        val activity = history()

        val scanPage = page(activity, 0)
        val scanRows = rows(scanPage)
        assertEquals(1, scanRows.size)
        assertEquals("hello history", text(scanRows[0], R.id.tv_title))
        // tv_title carries the scanned text and tv_result the label of its kind.
        assertEquals(app.getString(R.string.qr_type_text), text(scanRows[0], R.id.tv_result))
        assertNotEquals(View.VISIBLE, scanPage.findViewById<View>(R.id.linear_empty).visibility)

        val createRows = rows(page(activity, 1))
        assertEquals(1, createRows.size)
        assertEquals("me@example.com", text(createRows[0], R.id.tv_title))
        assertEquals(app.getString(R.string.qr_type_email), text(createRows[0], R.id.tv_result))
    }

    @Test
    fun reopeningARowFromEitherTabStoresNothingNew() {
        scan("hello history")
        create(15, "note", "some note")
        val activity = history()

        // A tap starts the result screen; the test then runs that screen with the same intent to
        // check that it stores nothing.
        rows(page(activity, 0))[0].performClick()
        val scanIntent = shadowOf(activity).nextStartedActivity
        assertEquals(ScanResultModActivity::class.java.name, scanIntent.component!!.className)
        assertEquals("hello history", scanIntent.getStringExtra("scanText"))
        Robolectric.buildActivity(ScanResultModActivity::class.java, scanIntent).setup()
        // Still one row, since the intent from the history tab carries isHistory.
        assertEquals(1, stored("table_result_scan").size)

        rows(page(activity, 1))[0].performClick()
        val createIntent = shadowOf(activity).nextStartedActivity
        assertEquals(CreateResultActivity::class.java.name, createIntent.component!!.className)
        assertEquals("some note", createIntent.getStringExtra("qrRawString"))
        Robolectric.buildActivity(CreateResultActivity::class.java, createIntent).setup()
        // Likewise, reopening a created code adds no second row to table_result_create.
        assertEquals(1, stored("table_result_create").size)
    }

    @Test
    fun copyPutsTheResultOnTheClipboardAndDeleteRemovesRowsUntilTheListIsEmpty() {
        scan("copy me")
        create(15, "first", "first text")
        create(15, "second", "second text")
        val activity = history()

        // Copy on the first scan row must put its text on the clipboard.
        rows(page(activity, 0))[0].findViewById<View>(R.id.iv_copy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val createPage = page(activity, 1)
        // Deletes "first", the top row of the create tab.
        confirmDelete(rows(createPage)[0])
        assertEquals(listOf("second text"), stored("table_result_create").map { it.result })
        val left = rows(createPage)
        assertEquals(listOf("second"), left.map { text(it, R.id.tv_title) })
        // One row is left, so the empty view stays hidden.
        assertNotEquals(View.VISIBLE, createPage.findViewById<View>(R.id.linear_empty).visibility)

        // The row left after a delete still opens itself.
        left[0].performClick()
        assertEquals("second text", shadowOf(activity).nextStartedActivity.getStringExtra("qrRawString"))

        // Deleting the last row clears both the table and the list and brings the empty view back.
        confirmDelete(left[0])
        assertEquals(0, stored("table_result_create").size)
        assertEquals(0, rows(createPage).size)
        assertEquals(View.VISIBLE, createPage.findViewById<View>(R.id.linear_empty).visibility)
    }
}
