/*
 * Collects a phone number and a country calling code for a Viber contact QR code, then hands the
 * built link to CreateResultActivity and closes. onCreate reads the category index from the
 * launching intent and uses it to pick the header icon and title from QrConstants. It then binds
 * the views and wires a text watcher, the country picker, the create button and the back button.
 * The text watcher and the create handler both read editInput but keep separate checks:
 * createEnabled only drives the button colours, while the create handler tests the text again on
 * its own.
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
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants
import com.hbb20.CountryCodePicker

class ViberActivity : AppCompatActivity() {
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
    private var createText: TextView? = null
    private var openButton: TextView? = null
    private var countryCode: String? = null
    private var mTitle: String? = null
    var ccp: CountryCodePicker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viber)
        // A missing category_id extra yields 0, so the header then shows entry 0 of the
        // QrConstants icon and title arrays.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        openButton = findViewById(R.id.tv_open)
        if (catIcon != null) {
            catIcon!!.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }
        if (catTitle != null) {
            catTitle!!.setText(QrConstants.array_qr_titles[catItemNum!!])
        }
        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        ccp = findViewById(R.id.tv_phone_code)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // The watcher fires only on edits, so the create colours change only from the first edit
        // onward.
        editInput!!.addTextChangedListener(textWatcher)
        // Puts focus in the number field and asks for the keyboard as soon as the screen opens.
        showSoftKeyboard(editInput!!)
        ccp!!.setOnCountryChangeListener {
            // The stored value is used only for the toast; the link reads the picker again when
            // create is tapped.
            countryCode = ccp!!.selectedCountryCodeWithPlus
            Toast.makeText(this@ViberActivity, "" + countryCode, Toast.LENGTH_SHORT).show()
        }
        if (createView != null) {
            createView!!.setOnClickListener(View.OnClickListener {
                mTitle = editInput?.getText().toString()
                // The trim applies only to this emptiness test, so input made only of spaces is
                // ignored, while the text goes into the link as typed.
                if (!TextUtils.isEmpty(mTitle!!.trim())) {
                    // Viber deep link: country code followed by the entered number
                    val qrRawString = StringBuilder("viber://add?number=").append(ccp!!.selectedCountryCodeWithPlus).append(mTitle)
                    // qrTitle carries the number as typed, qrRawString the full link, and category
                    // the same index used for the header.
                    val intent = Intent(this@ViberActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", qrRawString.toString())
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
