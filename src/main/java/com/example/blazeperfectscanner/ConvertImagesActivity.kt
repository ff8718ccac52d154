/*
 * Turns the selected images into one A4 PDF with one image per page, saved under the public
 * Pictures directory. onCreate reads the image paths from the launching intent and schedules
 * imagesToPdf two seconds later. imagesToPdf walks ImgToPdfActivity.selectedImagesBlaze and
 * imagesPath by the same index. On success the caller gets RESULT_OK with the file path in
 * "convertedFileAbsolutePath"; any exception gives RESULT_CANCELED. Either way the activity
 * finishes itself.
 */
package com.example.blazeperfectscanner

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream

class ConvertImagesActivity : AppCompatActivity() {
    /**
     * Filled from the "IMAGES_ARRAY" string-list extra. It is null if the launcher sent no such
     * extra, and then the !! in the page loop throws into the catch path.
     */
    var imagesPath: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_images)

        imagesPath = intent.getStringArrayListExtra("IMAGES_ARRAY")

        // After 2000 ms this runs imagesToPdf on the main thread, so the whole conversion runs on
        // that thread.
        Handler().postDelayed({ imagesToPdf() }, 2000)
    }


    private fun imagesToPdf() {
        val appName: String     = getString(R.string.app_name)
        val pdfTitle: String    = getString(R.string.image_to_pdf_title)

        val path    = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        val dir     = File(path ,"QR & Barcode Scanner/ImageToPDF Files")
        if (!dir.exists()) dir.mkdirs()

        // Pick the first file name that is not taken yet
        var file    = File(dir, "ScanImageToPDF.pdf")
        // If ScanImageToPDF.pdf and ScanImageToPDF1.pdf already exist, i reaches 2 and the output
        // is ScanImageToPDF2.pdf.
        var i       = 0
        while (file.exists()) {
            file    = File(dir, "ScanImageToPDF"+ (++i)+".pdf")
        }

        val pageRectangle      = Rectangle(PageSize.A4)
        pageRectangle.backgroundColor = getBaseColor(Color.WHITE)

        // Zero margins on every side let scaleToFit below use the full A4 width and height.
        val document    = Document(pageRectangle, 0f, 0f, 0f, 0f)
        document.setMargins(0f, 0f, 0f, 0f)
        val pageSize    = document.pageSize

        var output: FileOutputStream? = null
        try {
            val filePath            = file.absolutePath
            output                  = FileOutputStream(filePath)
            // Binds the writer to the stream; this has to happen before document.open() so that
            // added content is written to the file.
            PdfWriter.getInstance(document, output)
            document.open()

            // Pages come from ImgToPdfActivity.selectedImagesBlaze, while imagesPath is
            // indexed by the same position, so both lists must be at least as long and in the same
            // order.
            for (index in ImgToPdfActivity.selectedImagesBlaze.indices){

                val image                = Image.getInstance(ImgToPdfActivity.selectedImagesBlaze[index].path)
                // 30 * 0.09 is 2.7, which toInt truncates to 2, so every image gets compression
                // level 2.
                val compressionLevel         = (30 * 0.09).toInt()

                image.compressionLevel   = compressionLevel
                image.border             = Rectangle.BOX
                image.borderWidth        = 0F

                val options           = BitmapFactory.Options()
                val imagePath         = imagesPath!![index]
                BitmapFactory.decodeFile(imagePath, options)

                // Fit the image into the page and center it
                val margin            = 0.0f
                image.scaleToFit(document.pageSize.width - margin, document.pageSize.height - margin)
                // For example, A4 is 595 x 842 points, so a 1000 x 500 image is scaled by 0.595 to
                // 595 x 297.5 and placed at x = 0, y = (842 - 297.5) / 2 = 272.25.
                image.setAbsolutePosition((pageSize.width - image.scaledWidth) / 2f, (pageSize.height - image.scaledHeight) / 2f)
                document.add(image)
                document.newPage()

            }
            document.close()
            // Asks the media scanner to index the new PDF so the media store picks it up.
            MediaScannerConnection.scanFile(this, arrayOf<String>(file.absolutePath), null, null)

            val resultIntent = Intent()
            resultIntent.putExtra("convertedFileAbsolutePath", file.absolutePath)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()

        } catch (e: Exception) {
            // On any failure the file is let go and the caller gets RESULT_CANCELED.
            e.printStackTrace()
            // The safe call is needed because output is still null if opening the file itself
            // threw.
            output?.close()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }

    /**
     * Only red, green and blue are kept and alpha is dropped, so Color.WHITE becomes
     * BaseColor(255, 255, 255).
     */
    private fun getBaseColor(color: Int): BaseColor {
        return BaseColor(
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }
}
