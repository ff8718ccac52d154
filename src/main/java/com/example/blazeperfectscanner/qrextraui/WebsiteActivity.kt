/*
 * Collects a website address for a URL QR code and passes it unchanged, as both title and raw
 * content, to CreateResultActivity before closing. onCreate reads the category index from the
 * launching intent and uses it to choose the header icon and title from QrConstants. It then binds
 * the views and wires a text watcher, two shortcut buttons, the create button and the back button.
 * The shortcut buttons rewrite editInput, which in turn fires the watcher, so the create button's
 * colours follow every insertion. createEnabled only steers those colours; the create handler
 * checks the text on its own.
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

class WebsiteActivity : AppCompatActivity() {
    /**
     * True once the create button has been given the white style; only textWatcher reads or writes
     * it.
     */
    private var createEnabled = false
    private var catItemNum: Int? = null
    private var catTitle: TextView? = null
    private var catIcon: ImageView? = null
    private var backImage: ImageView? = null
    private var createImage: ImageView? = null
    private var createView: View? = null
    private var editInput: EditText? = null
    private var wwwAppend: TextView? = null
    private var comAppend: TextView? = null
    private var createText: TextView? = null
    private var mTitle: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_website)
        // A missing category_id extra yields 0, so the header then shows entry 0 of the
        // QrConstants icon and title arrays.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        if (catIcon != null) {
            catIcon!!.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }
        if (catTitle != null) {
            catTitle!!.setText(QrConstants.array_qr_titles[catItemNum!!])
        }
        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        wwwAppend = findViewById(R.id.tv_www)
        comAppend = findViewById(R.id.tv_com)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // The watcher fires on typing and on the setText calls made by the shortcut buttons.
        editInput!!.addTextChangedListener(textWatcher)
        // Puts focus in the address field and asks for the keyboard as soon as the screen opens.
        showSoftKeyboard(editInput!!)
        if (wwwAppend != null) {
            wwwAppend!!.setOnClickListener {
                val sb = StringBuilder()
                sb.append("www.")
                sb.append(editInput?.getText().toString())
                if (editInput != null) {
                    // setText replaces the whole content and fires the watcher, which updates the
                    // create colours.
                    editInput!!.setText(sb)
                }
                if (editInput != null) {
                    // Places the cursor after the last character so typing continues at the end of
                    // the rewritten text.
                    editInput!!.setSelection(editInput!!.text.length)
                }
            }
        }
        if (comAppend != null) {
            comAppend!!.setOnClickListener {
                val sb = StringBuilder()
                sb.append(editInput?.getText().toString())
                sb.append(".com")
                if (editInput != null) {
                    editInput!!.setText(sb)
                }
                if (editInput != null) {
                    // Moves the cursor to the end again, after the new suffix.
                    editInput!!.setSelection(editInput!!.text.length)
                }
            }
        }
        if (createView != null) {
            createView!!.setOnClickListener(View.OnClickListener {
                val s = editInput?.getText().toString()
                // The trim applies only to this emptiness test, so input made only of spaces is
                // ignored; the text is read again and sent as typed.
                if (!TextUtils.isEmpty(s.trim())) {
                    mTitle = editInput?.getText().toString()
                    val intent = Intent(this@WebsiteActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", editInput?.getText().toString())
                    startActivity(intent)
                    // Closing this screen means Back from the result screen does not return to
                    // this form.
                    finish()
                }
            })
        }
        if (backImage != null) {
            backImage!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        }
    }

    /**
     * createEnabled records whether the button shows the white style. White is applied only on the
     * switch from empty to non-empty, and grey check_text on every empty edit.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val input = editInput?.text.toString()
            if (!TextUtils.isEmpty(input.trim())) {
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            } else {
                createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            }
        }
    }

    /**
     * If requestFocus fails, for example on a view that cannot take focus, no keyboard is
     * requested; SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
