/*
 * Collects free text for a QR code of the category whose index arrives in the "category_id" extra,
 * and shows that category's icon and title from the QrConstants arrays at the same index. A
 * watcher on the input updates the character counter and recolors the create button between white
 * and check_text as text appears or disappears. Tapping create with non-blank text starts
 * CreateResultActivity with the untrimmed text as both title and raw string, plus the category
 * index, and then finishes this screen.
 */
package com.example.blazeperfectscanner.qrextraui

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

class TextActivity : AppCompatActivity() {
    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var createImage: ImageView? = null
    private var charCount: TextView? = null
    private var mTitle: String? = null
    private var createView: View? = null
    private var catTitle: TextView? = null
    private var createText: TextView? = null
    private var editInput: EditText? = null
    private var catItemNum: Int? = null
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_text)
        // A missing extra falls back to index 0. The value indexes both QrConstants arrays, so
        // each array needs an entry at this index or the lookups below throw.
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
        editInput?.addTextChangedListener(object :
            ClipboardActivity.CharacterWatcher() {
            override fun afterCharacterChanged(
                character: Char?,
                count: Int?
            ) {
                // A null count is shown as the text "null", because Kotlin's toString on a null
                // Int returns that string.
                charCount?.text = count.toString()
                if (count != null) {
                    // Only the color changes and the create handler still runs on every tap. For
                    // example, typing "a" gives a count of 1 and turns the button white, and
                    // deleting it gives 0 and turns it check_text. Whitespace-only input such as "
                    // " still counts above zero and shows white, but the click guard ignores it.
                    if (count > 0) {
                        createImage!!.setColorFilter(
                            ContextCompat.getColor(
                                this@TextActivity.applicationContext,
                                R.color.white
                            )
                        )
                        createText!!.setTextColor(
                            ContextCompat.getColor(
                                this@TextActivity.applicationContext,
                                R.color.white
                            )
                        )
                    } else {
                        createImage!!.setColorFilter(
                            ContextCompat.getColor(
                                this@TextActivity.applicationContext,
                                R.color.check_text
                            )
                        )
                        createText!!.setTextColor(
                            ContextCompat.getColor(
                                this@TextActivity.applicationContext,
                                R.color.check_text
                            )
                        )
                    }
                }
            }
        })
        // This is called after the watcher is attached, so the counter and colors already react to
        // the first keystroke.
        showSoftKeyboard(editInput!!)
        createView?.setOnClickListener {
            val title = editInput?.text.toString()
            // Trimming only decides whether to proceed. The extras carry the text exactly as
            // typed, including any leading or trailing spaces.
            if (!TextUtils.isEmpty(title.trim())) {
                mTitle = editInput?.text.toString()
                val intent = Intent(this, CreateResultActivity::class.java)
                intent.putExtra("qrTitle", mTitle)
                intent.putExtra("category", catItemNum!!)
                intent.putExtra("qrRawString", editInput?.text.toString())
                startActivity(intent)
                // Finishing here means Back from the result screen skips this input screen.
                finish()
            }
        }
        backImage?.setOnClickListener { finish() }
    }

    /**
     * Reduces TextWatcher to one callback that runs after each edit with the text's last character
     * and its length. Empty text gives (null, 0), and a null Editable gives (null, null).
     */
    abstract class CharacterWatcher : TextWatcher {
        abstract fun afterCharacterChanged(c: Char?, count: Int?)
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            afterCharacterChanged(s?.lastOrNull(), s?.length)
        }
    }

    /**
     * The keyboard is requested only when the view actually takes focus. SHOW_IMPLICIT makes this
     * a non-forced request that the input method may decline.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
