package com.example.blazeperfectscanner.qrextraui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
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

class TwitterActivity : AppCompatActivity() {
    private var editInput: EditText? = null
    private var userNameBt: TextView? = null
    private var urlBt: TextView? = null
    private var backImage: ImageView? = null
    private var mTitle: String? = null
    private var catIcon: ImageView? = null
    private var createView: View? = null
    private var catTitle: TextView? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    private var openButton: TextView? = null
    private var catItemNum: Int? = null
    /**
     * This is true while the create button is shown white, so the white recolor runs only when the
     * state changes from blank to non-blank.
     */
    private var createEnabled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitter)
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.iv_icon)
        catTitle = findViewById(R.id.tv_title)
        openButton = findViewById(R.id.tv_open)
        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        userNameBt = findViewById(R.id.tv_category_url)
        urlBt = findViewById(R.id.tv_category_id)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // textWatcher is a property set when the instance is constructed, so it already exists
        // here. Its callback uses createImage and createText, which are assigned just above.
        editInput!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(editInput!!)
        // Neither tab records a selection that the create handler reads. The hint is the only
        // input-related effect, and "#00000000" is fully transparent ARGB, which clears the other
        // tab's background.
        userNameBt?.setOnClickListener(View.OnClickListener {
            urlBt?.setBackgroundColor(Color.parseColor("#00000000"))
            urlBt?.setTextColor(Color.parseColor("#9EA5B6"))
            userNameBt?.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
            userNameBt?.setTextColor(ContextCompat.getColor(this@TwitterActivity, R.color.white))
            editInput?.hint = getString(R.string.username)
        })
        urlBt?.setOnClickListener(View.OnClickListener {
            userNameBt?.setBackgroundColor(Color.parseColor("#00000000"))
            userNameBt?.setTextColor(Color.parseColor("#9EA5B6"))
            urlBt?.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
            urlBt?.setTextColor(ContextCompat.getColor(this@TwitterActivity, R.color.white))
            editInput?.hint = getString(R.string.result_uri)
        })
        createView?.setOnClickListener {
            mTitle = editInput?.text.toString()
            // Blank or whitespace-only input is ignored, and nothing is started.
            if (!TextUtils.isEmpty(mTitle?.trim())) {
                if (mTitle!!.contains("twitter.com")) {
                    val intent = Intent(this@TwitterActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", editInput?.text.toString())
                    startActivity(intent)
                    finish()
                } else {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("twitter://user?screen_name=")
                    stringBuilder.append(mTitle)
                    val intent = Intent(this@TwitterActivity, CreateResultActivity::class.java)
                    // The title is always the raw input, even when the raw string is the built
                    // URI.
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", stringBuilder.toString())
                    startActivity(intent)
                    finish()
                }
            }
        }
        openButton?.setOnClickListener {
            // getLaunchIntentForPackage returns null when no launchable package by that name
            // exists. Any exception from this launch falls through to opening the website with a
            // VIEW intent, and that fallback call is not itself guarded.
            try {
                startActivity(packageManager.getLaunchIntentForPackage("com.twitter.android"))
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW", Uri.parse(
                            "https://www.twitter.com"
                        )
                    )
                )
            }
        }
        backImage?.setOnClickListener { finish() }
    }

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // The watcher reads editInput rather than s, and both hold the same content after an
            // edit.
            val title = editInput?.text.toString()
            if (!TextUtils.isEmpty(title.trim())) {
                // For example, typing "a", "b", "c" recolors white only on "a". Clearing the field
                // sets the flag false, so the next non-blank text recolors again.
                if (!createEnabled) {
                    createImage!!.setColorFilter(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.white
                        )
                    )
                    createText!!.setTextColor(
                        ContextCompat.getColor(
                            this@TwitterActivity.applicationContext,
                            R.color.white
                        )
                    )
                }
                createEnabled = true
            } else {
                createImage!!.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.check_text
                    )
                )
                createText!!.setTextColor(
                    ContextCompat.getColor(
                        this@TwitterActivity.applicationContext,
                        R.color.check_text
                    )
                )
                createEnabled = false
            }
        }
    }

    /**
     * The keyboard is requested only if the view gains focus, and the request is implicit rather
     * than forced.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
