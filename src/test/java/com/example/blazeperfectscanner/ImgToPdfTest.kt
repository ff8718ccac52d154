/*
 * Robolectric tests for the image to PDF flow, driven the way a user would drive it. They grant
 * storage permissions, answer the picker with two generated images, run the converter screen and
 * feed its result back, then share and view the PDF. The picked images live in
 * ImgToPdfActivity.selectedImagesBlaze, which outlives a single screen, so setUp empties it before
 * each test. PdfReader checks the written file's page count against the number of picked images,
 * here two.
 */
package com.example.blazeperfectscanner

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.blazeperfectscanner.filviewer.FileViewerActivity
import com.itextpdf.text.pdf.PdfReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Images to PDF: pick images, convert them into a PDF, share it and see it in the viewer. */
@RunWith(RobolectricTestRunner::class)
class ImgToPdfTest {

    /**
     * Holds the generated image files, which JUnit deletes after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ImgToPdfActivity.selectedImagesBlaze.clear()
        // As on a device, the public Pictures folder lies under the external storage root that the
        // FileProvider's external-path serves (Robolectric keeps the two in different temp dirs).
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        ShadowEnvironment.setExternalStorageDirectory(pictures.parentFile!!.toPath())
    }

    /**
     * Grants both storage permissions, as a user accepting the system prompt would.
     */
    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun screen(): ImgToPdfActivity = Robolectric.buildActivity(ImgToPdfActivity::class.java).setup().get()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun image(name: String, format: Bitmap.CompressFormat, color: Int): Uri {
        val file = tmp.newFile(name)
        // A 60 by 40 bitmap of one color, written as a real decodable PNG or JPEG at quality 90.
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(format, 90, it) }
        // A file URI, as the picker's result would carry.
        return Uri.fromFile(file)
    }

    /** Taps upload and answers the picker with a PNG and a JPEG. */
    private fun pickTwo(activity: ImgToPdfActivity) {
        click(activity, R.id.cv_upload_image)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // A multi-select GET_CONTENT answers with a ClipData of URIs: the first item comes with
        // the clip and the second is added.
        val clip = ClipData.newRawUri("", image("a.png", Bitmap.CompressFormat.PNG, Color.RED))
        clip.addItem(ClipData.Item(image("b.jpg", Bitmap.CompressFormat.JPEG, Color.BLUE)))
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    private fun listed(activity: ImgToPdfActivity) =
        activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    /** Taps create, runs the converter it starts and hands its result back; returns the path shown. */
    private fun createPdf(activity: ImgToPdfActivity): String {
        click(activity, R.id.cv_create_pdf)
        val convert = shadowOf(activity).nextStartedActivity
        assertEquals(ConvertImagesActivity::class.java.name, convert.component!!.className)
        val converter = Robolectric.buildActivity(ConvertImagesActivity::class.java, convert).setup().get()
        // Moves the main looper clock on by two seconds, by which time the converter must have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(converter.isFinishing)
        // Hands the converter's result code and intent to the first screen, as Android would when
        // the converter returns.
        shadowOf(activity).receiveResult(convert, shadowOf(converter).resultCode, shadowOf(converter).resultIntent)
        return activity.findViewById<TextView>(R.id.saved_path).text.toString()
    }

    @Test
    fun pickedImagesBecomeATwoPagePdfThatCanBeSharedAndViewed() {
        grant()
        val activity = screen()
        pickTwo(activity)
        // One thumbnail per picked image.
        assertEquals(2, listed(activity))

        val path = createPdf(activity)
        // One page per image.
        assertEquals(2, PdfReader(path).numberOfPages)

        click(activity, R.id.cv_share_pdf)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The PDF is shared as a content URI, so the receiving app reads it through the provider.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        click(activity, R.id.cv_view_pdf)
        val viewerIntent = shadowOf(activity).nextStartedActivity
        assertEquals(FileViewerActivity::class.java.name, viewerIntent.component!!.className)
        val viewer = Robolectric.buildActivity(FileViewerActivity::class.java, viewerIntent).setup().get()
        val files = viewer.findViewById<ListView>(R.id.lv_files)
        // The viewer lists exactly the newly written file.
        assertEquals(listOf(File(path).name), (0 until files.adapter.count).map { files.adapter.getItem(it) })
        // Tapping the first name opens it with a view intent on a content URI.
        files.performItemClick(null, 0, 0)
        val open = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content", open.data!!.scheme)
    }

    @Test
    fun createNeedsPickedImagesAndPickingNeedsStoragePermission() {
        // With no permission granted, upload must not start the picker and must request both
        // storage permissions instead.
        val denied = screen()
        click(denied, R.id.cv_upload_image)
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(denied).nextStartedActivity?.action)
        val request = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions)

        grant()
        val activity = screen()
        // Create with no images only shows a toast and starts nothing.
        click(activity, R.id.cv_create_pdf)
        assertEquals(app.getString(R.string.upload_image_toast_2), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        pickTwo(activity)
        click(activity, R.id.cv_clear_img)
        assertEquals(0, listed(activity))
        // Clears the earlier toast, so the next check sees a toast raised after the clear.
        ShadowToast.reset()
        click(activity, R.id.cv_create_pdf)
        assertEquals(app.getString(R.string.upload_image_toast_2), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aReopenedScreenConvertsTheImagesItStillShows() {
        grant()
        // Picks on one screen, then opens a second one.
        pickTwo(screen())
        val reopened = screen()
        // The new screen shows the images picked on the first.
        assertEquals(2, listed(reopened))
        assertEquals(2, PdfReader(createPdf(reopened)).numberOfPages)
    }

    @Test
    fun aSecondPdfDoesNotOverwriteTheFirst() {
        grant()
        val activity = screen()
        pickTwo(activity)
        val first = createPdf(activity)
        val second = createPdf(activity)
        // The names differ and the first file still exists, so the second save used a new name.
        assertNotEquals(File(first).name, File(second).name)
        assertTrue(File(first).exists())
        assertEquals(2, PdfReader(second).numberOfPages)
    }
}
