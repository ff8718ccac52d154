/*
 * Prefills a text field with plain text from the clipboard, lets the user edit it and passes it to
 * CreateResultActivity. onCreate reads a category index from the launching intent to choose an
 * icon and a title. It then attaches a character watcher that shows the length and recolours the
 * create button. The field is filled last, so the watcher also runs for the pasted text. Tapping
 * create sends the text as both the title and the raw string, together with the category, then
 * closes this screen. Back just closes it.
 */
package com.example.blazeperfectscanner.qrextraui

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

class ClipboardActivity : AppCompatActivity() {
    private var catItemNum: Int? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var backImage: ImageView? = null
    private var createView: View? = null
    private var editInput: EditText? = null
    private var mTitle: String? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    private var charCount: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clipboard)

        // Defaults to 0 when the extra is absent. The value indexes array_qr_icons and
        // array_qr_titles, so it must lie within both arrays.
        catItemNum = intent.getIntExtra("category_id", 0)

        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)

        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])

        backImage = findViewById(R.id.iv_back)

        createView = findViewById(R.id.view_create)

        editInput = findViewById(R.id.et_input)
        charCount = findViewById(R.id.tv_input_count)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        // For "ab" the count is 2, so "2" is shown and the button turns white. An empty field
        // shows 0 and uses check_text instead.
        editInput?.addTextChangedListener(object : CharacterWatcher() {
            override fun afterCharacterChanged(character: Char?, count: Int?) {
                charCount?.text = count.toString()
                if (count != null) {
                    if (count > 0) {
                        createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.white))
                        createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                    } else {
                        createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                        createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                    }
                }
            }
        })
        // The keyboard is requested before the field is filled, while it is still empty.
        showSoftKeyboard(editInput!!)
        createView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Text made only of whitespace does nothing. Trimming is used only for this check,
                // so "  hi " is sent unchanged.
                if (!TextUtils.isEmpty(editInput?.text.toString().trim())) {
                    mTitle = editInput?.text.toString()
                    val intent = Intent(this@ClipboardActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", editInput?.text.toString())
                    this@ClipboardActivity.startActivity(intent)
                    finish()
                }
            }
        })

        backImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        // This fires the watcher, so the count and colours match the clipboard text. A null result
        // leaves the field empty.
        editInput!!.setText(readFromClipboard())
        // Places the cursor after the pasted text so typing appends to it.
        editInput!!.setSelection(editInput!!.text.length)
    }

    /**
     * Returns the first item's text only when the primary clip declares text/plain. It returns
     * null when there is no clip or the clip has another type.
     */
    private fun readFromClipboard(): String? {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboard.hasPrimaryClip()) {
            return null
        }
        val description = clipboard.primaryClipDescription!!
        val data = clipboard.primaryClip!!
        if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return data.getItemAt(0).text.toString()
        }
        return null
    }
    private fun showSoftKeyboard(view: View) {
        // The keyboard is shown only if the view actually takes focus.
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    // Reports the last character and the total length after each edit.
    abstract class CharacterWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // lastOrNull gives null for an empty text, and both values are null when the Editable
            // itself is null.
            afterCharacterChanged(s?.lastOrNull(), s?.length)
        }

        /**
         * Subclasses get the final length here instead of the raw TextWatcher positions.
         */
        abstract fun afterCharacterChanged(character: Char?, count: Int?)
    }
}
