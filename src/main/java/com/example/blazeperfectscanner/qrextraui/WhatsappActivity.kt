/*
 * Builds a WhatsApp send link from a typed phone number and the country code chosen in a
 * CountryCodePicker, then passes it to CreateResultActivity. onCreate reads a category index from
 * the launching intent to pick the header icon and title, wires up the views and opens the
 * keyboard on the input. A TextWatcher recolors the create button as the input turns blank or
 * non-blank. The click handler checks for non-blank text again on its own before launching.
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

class WhatsappActivity : AppCompatActivity() {

    private var editInput: EditText? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView ?= null
    private var openButton: TextView ?= null
    private var catItemNum:Int? = null
    private var backImage: ImageView? = null
    private var mTitle: String ?= null
    private var createView: View? = null
    /**
     * True only while the create button has the white tint; only afterTextChanged changes it.
     */
    private var createEnabled = false
    private var createText: TextView ?= null
    private var createImage: ImageView? = null
    /**
     * Set only when the country changes, and used only for the toast; the link reads the picker
     * directly.
     */
    private var countryCode: String? = null
    var ccp: CountryCodePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatsapp)
        // Defaults to 0 when the extra is missing, and it indexes both QrConstants arrays, so it
        // must be within their bounds.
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
        ccp = findViewById<CountryCodePicker>(R.id.tv_phone_code)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // Attached after createImage and createText are found, because afterTextChanged
        // dereferences both with !!.
        editInput!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(editInput!!)

        ccp!!.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                countryCode = ccp!!.selectedCountryCodeWithPlus
                Toast.makeText(this@WhatsappActivity, "" + countryCode, Toast.LENGTH_SHORT).show()
            }
        })

        if (createView != null) {
            createView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    mTitle = editInput!!.text.toString()
                    // The trim drops every char up to and including space, so input made only of
                    // spaces launches nothing, but mTitle keeps the untrimmed text.
                    if (!TextUtils.isEmpty(editInput!!.text.toString().trim { it <= ' ' })) {
                        val qrRawString = "whatsapp://send?phone=" + ccp!!.selectedCountryCodeWithPlus + mTitle
                        var intent =
                            Intent(this@WhatsappActivity, CreateResultActivity::class.java)
                        intent.putExtra("qrTitle", mTitle)
                        intent.putExtra("category", catItemNum!!)
                        intent.putExtra("qrRawString", qrRawString)
                        startActivity(intent)
                        // Closing this screen after the launch means going back from the result
                        // does not return to it.
                        finish()
                    }
                }
            })
        }

        backImage?.setOnClickListener(View.OnClickListener { finish() })
    }

    // Highlights the create button only while the input holds non-blank text
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val input = editInput?.text.toString()
            if (!TextUtils.isEmpty(input.trim { it <= ' ' })) {
                // The white tint is applied only when the input goes from blank to non-blank.
                // createEnabled records the current state so later edits skip repainting.
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            } else {
                // Unlike the white branch, blank input repaints gray on every edit, with no check
                // of createEnabled.
                createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            }
        }
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only if the field actually took focus.
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
