/*
 * Builds a list of names of the PDF files in a fixed folder under the public Pictures directory. A
 * tapped file opens in another app through a FileProvider content URI and a view intent.
 */
package com.example.blazeperfectscanner.filviewer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.blazeperfectscanner.R

import java.io.File

/**
 * Lists the files of one type the app has written ("app_pdf": the PDFs made from images) and opens
 * a tapped one in another app.
 */
class FileViewerActivity : AppCompatActivity() {

    /**
     * Kept in the same order as the shown names, so a tapped position indexes straight into it.
     */
    private var files: List<File> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_viewer)

        val listView = findViewById<ListView>(R.id.lv_files)
        // The list shows tv_no_files whenever its adapter holds no names.
        listView.emptyView = findViewById<TextView>(R.id.tv_no_files)

        // Only PDFs are written by the app; any other type lists nothing.
        if (intent.getStringExtra("EXTRA_TYPE_ID") == "app_pdf") {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
            val dir = File(path, "QR & Barcode Scanner/ImageToPDF Files")
            // listFiles gives null when the folder is missing or unreadable, which ends as an
            // empty list. The .pdf check ignores case, and the names sort alphabetically.
            files = dir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".pdf", true) }
                ?.sortedBy { it.name }
                ?: ArrayList()
        }

        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ -> openPdf(files[position]) }
    }

    private fun openPdf(file: File) {
        // The authority, the package name plus ".fileprovider", must match a FileProvider declared
        // for the app, or getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(applicationContext,
            applicationContext.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, "application/pdf")
            // Lets the receiving app read this one URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.pdf_no_viewer), Toast.LENGTH_SHORT).show()
        }
    }
}
