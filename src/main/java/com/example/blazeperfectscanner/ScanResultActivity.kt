/*
 * Shows a scanned code's text and format, which arrive as intent extras, and saves the scan to a
 * history table. Everything runs inside onCreate in a fixed order. First ZXing's ResultParser
 * sorts the text into a type and the matching fields are logged. Then the two TextViews are
 * filled, the text is labelled LINK or TEXT, and one row is inserted. Last, three buttons are
 * wired. Their listeners capture scannedText from onCreate: one copies it and opens a web search,
 * one only copies it, and one closes the screen.
 */
package com.example.blazeperfectscanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.blazeperfectscanner.databaseutils.database
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult

import org.jetbrains.anko.db.insert

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The class keeps no fields; all state is local to onCreate and captured by the click listeners.
 */
class ScanResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)

        /**
         * extracting intent extras
         */
        val scannedText = intent.getStringExtra("scanText")
        val scanFormat = intent.getStringExtra("scanFormat")


        // The text is wrapped in a Result tagged QR_CODE whatever the scanFormat extra says, with
        // null raw bytes and result points, so the parsed type depends only on the text itself.
        val rawResult =
            ResultParser.parseResult(Result(scannedText, null, null, BarcodeFormat.QR_CODE))

        println(rawResult.type)
        // Each branch casts rawResult to the ParsedResult subclass that ResultParser pairs with
        // that type. Every run block ends in return@run null, so each branch's effect is its Log
        // output. CALENDAR logs directly, and any other type does nothing.
        when (rawResult.type) {
            ParsedResultType.ADDRESSBOOK -> {
                val result: AddressBookParsedResult? = run {
                    rawResult as AddressBookParsedResult
                    var content = StringBuilder()

                    val names = rawResult.names
                    val phoneNumbers = rawResult.phoneNumbers
                    val emails = rawResult.emails
                    val addresses = rawResult.addresses
                    val birthday = rawResult.birthday
                    val org = rawResult.org
                    val note = rawResult.note
                    val title = rawResult.title
                    val geo = rawResult.geo
                    val sites = rawResult.urLs

                    // displayResult is the parser's combined text of the contact fields, so this
                    // one log line carries the whole contact.
                    Log.d("GORIO", "ADDRESSBOOK: ${rawResult.displayResult}")

                    return@run null

                }
            }
            ParsedResultType.EMAIL_ADDRESS -> {
                Log.d("GORIO", "EMAIL_ADDRESS: ${rawResult.displayResult}")
                val result: EmailAddressParsedResult? = run {
                    rawResult as EmailAddressParsedResult
                    // The recipient list can be missing or empty, so the first entry is read only
                    // after the size check.
                    if ((rawResult.tos?.size ?: 0) > 0) {
                        Log.d(
                            "GORIO", "E-mail: ${rawResult.tos[0]} " +
                                    "Subject: ${rawResult.subject} " +
                                    "Body: ${rawResult.body}"
                        )

                    }
                    return@run null
                }
            }
            ParsedResultType.PRODUCT -> {
                val result: ProductParsedResult? = run {
                    rawResult as ProductParsedResult
                    // These branches log the raw scannedText rather than fields of the cast
                    // result.
                    Log.d("GORIO", "PRODUCT: $scannedText")
                    return@run null
                }

            }
            ParsedResultType.URI -> {
                val result: URIParsedResult? = run {
                    rawResult as URIParsedResult
                    Log.d("GORIO", "URI: $scannedText")
                    return@run null

                }
            }
            ParsedResultType.GEO -> {
                val result: GeoParsedResult? = run {
                    rawResult as GeoParsedResult
                    Log.d("GORIO", "GEO: $scannedText")
                    return@run null

                }
            }
            ParsedResultType.TEL -> {
                val result: TelParsedResult? = run {
                    rawResult as TelParsedResult
                    Log.d("GORIO", "TEL: $scannedText")


                    return@run null
                }

            }
            ParsedResultType.SMS -> {
                Log.d("GORIO", "SMS: $scannedText")
                val result: SMSParsedResult? = run {
                    rawResult as SMSParsedResult
                    Log.d("GORIO", "SMS: ${rawResult.numbers}")
                    return@run null

                }
            }
            ParsedResultType.CALENDAR -> {
                Log.d("GORIO", "CALENDAR: $scannedText")
            }
            ParsedResultType.ISBN -> {
                val result: ISBNParsedResult? = run {
                    rawResult as ISBNParsedResult
                    Log.d("GORIO", "ISBN: $scannedText")
                    return@run null

                }
            }
            else -> {
            }
        }

        /**
         * showing the scanned text and its format
         */
        findViewById<TextView>(R.id.result).text = scannedText
        // format shows the scanFormat extra as passed in, not the QR_CODE tag used for parsing.
        findViewById<TextView>(R.id.format).text = scanFormat
        var title = ""
        // Uri.parse does not validate, and toString returns the same string, so the stored result
        // equals the scanned text.
        val intentUriData = Uri.parse(scannedText)
        val date = Date()
        // "HH" is a 24-hour clock, and "M" leaves months below ten unpadded, so stored strings
        // vary in length.
        val formatter = SimpleDateFormat("HH:mm dd/M/yyyy")
        val dateStr = formatter.format(date)
        // matches() needs the whole string to fit WEB_URL, and that pattern does not require a
        // scheme. So "example.com" is labelled LINK, while "see example.com" or "hello world" is
        // labelled TEXT.
        if (Patterns.WEB_URL.matcher(intentUriData.toString()).matches()) {
            title = "LINK"
        } else {
            title = "TEXT"
        }
        /**
         * storing the scans to the database
         */
        database.use {
            insert("table_result_scan",
                "title" to title,
                "result" to intentUriData.toString(),
                "date" to dateStr.toString())
        }

        // The text is copied to the clipboard before the search opens, so it stays available after
        // leaving the app.
        findViewById<View>(R.id.browser_open).setOnClickListener {
            val clipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(null, scannedText)
            clipboard.setPrimaryClip(clip)
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=${Uri.encode(scannedText)}"))
            // If no installed app handles ACTION_VIEW for the URL, startActivity throws
            // ActivityNotFoundException, and nothing here catches it.
            startActivity(browserIntent)
        }
        findViewById<View>(R.id.copy).setOnClickListener {
            val clipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null label gives the clip no description. Each copy replaces whatever the primary
            // clip held before.
            val clip: ClipData = ClipData.newPlainText(null, scannedText)
            clipboard.setPrimaryClip(clip)
        }
        findViewById<View>(R.id.close).setOnClickListener {
            // finish only closes this screen; the row inserted above stays in the table.
            finish()
        }

    }




}
