package com.example.blazeperfectscanner.qrextraui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

class FacebookActivity : AppCompatActivity() {
    /**
     * Index into the QrConstants icon and title arrays, and also sent to the result screen as the
     * "category" extra, so both screens describe the same entry.
     */
    private var catItemNum: Int? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var backImage: ImageView? = null
    private var editInput: EditText? = null
    private var profileIdButton: TextView? = null
    private var urlButton: TextView? = null
    private var createView: View? = null
    private var openButton: TextView? = null
    /**
     * Written only by textWatcher, so the white recolour runs once per change from blank to
     * non-blank text rather than on every keystroke.
     */
    private var createEnabled = false
    /**
     * Filled only when create is tapped, holding the untrimmed field text that becomes the
     * "qrTitle" extra.
     */
    private var mTitle: String? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook)
        // getIntExtra returns 0 when the launcher sent no "category_id", so the first array entry
        // is shown and forwarded.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.iv_icon)
        catTitle = findViewById(R.id.tv_title)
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
        profileIdButton = findViewById(R.id.tv_category_id)
        urlButton = findViewById(R.id.tv_category_url)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // Registered after createImage and createText are found, because afterTextChanged
        // dereferences both with !! on the first edit.
        editInput!!.addTextChangedListener(textWatcher)
        // Focuses the field and asks for the keyboard as soon as the screen opens.
        showSoftKeyboard(editInput!!)
        if (profileIdButton != null) {
            // Selecting ID mode restyles the pair and changes only the hint; the create handler
            // decides from the typed text alone, so the chosen mode has no effect on the encoded
            // string.
            profileIdButton!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (urlButton != null) urlButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                    if (urlButton != null) urlButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                    if (profileIdButton != null) profileIdButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    if (profileIdButton != null) profileIdButton!!.setTextColor(ContextCompat.getColor(this@FacebookActivity, R.color.white))
                    if (editInput != null) editInput!!.setHint(getString(R.string.enter_facebook_id))
                }
            })
        }
        if (urlButton != null) {
            // Mirror of the ID handler with the roles swapped, leaving exactly one of the two
            // buttons in the selected style.
            urlButton!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (profileIdButton != null) profileIdButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                    if (profileIdButton != null) profileIdButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                    if (urlButton != null) urlButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    if (urlButton != null) urlButton!!.setTextColor(ContextCompat.getColor(this@FacebookActivity, R.color.white))
                    if (editInput != null) editInput!!.setHint(getString(R.string.facebook_page_url))
                }
            })
        }
        if (createView != null) {
            createView!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Trimming is used only for the blank check, so whitespace-only input does
                    // nothing, while leading or trailing spaces stay in both the title and the
                    // link.
                    mTitle = editInput?.text.toString()
                    if (!TextUtils.isEmpty(mTitle?.trim())) {
                        // A full page link is kept as typed; anything else is treated as a profile ID
                        if (mTitle!!.contains("facebook.com")) {
                            // The link branch sends the typed text twice, as title and as raw
                            // string, so "facebook.com/somepage" is encoded exactly as entered.
                            val intent = Intent(
                                this@FacebookActivity,
                                CreateResultActivity::class.java
                            )
                            intent.putExtra("qrTitle", mTitle)
                            intent.putExtra("category", catItemNum!!)
                            intent.putExtra("qrRawString", editInput?.text.toString())
                            startActivity(intent)
                            // Finishing here means going back from the result screen skips this
                            // form.
                            finish()
                        } else {
                            val url = "fb://profile/$mTitle"
                            val intent = Intent(
                                this@FacebookActivity,
                                CreateResultActivity::class.java
                            )
                            intent.putExtra("qrTitle", mTitle)
                            intent.putExtra("category", catItemNum!!)
                            intent.putExtra("qrRawString", url)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            })
        }

        if (openButton != null) {
            openButton!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    val pm = packageManager
                    try {
                        // Starts the installed Facebook app by package name; any exception raised
                        // while launching falls through to opening the website in a viewer.
                        startActivity(pm.getLaunchIntentForPackage("com.facebook.katana"))
                    } catch (e: Exception) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com")
                            )
                        )
                    }
                }
            })
        }
        if (backImage != null) {
            backImage!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Closes the form without creating anything.
                    finish()
                }
            })
        }
    }

    /**
     * createEnabled records whether the create control is drawn in its active white style. It is
     * recoloured white only on the change from empty to non-empty, while empty text recolours it
     * every time.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // Reads the field directly instead of the editable argument; both reflect the same
            // text at this point.
            val inputText = editInput?.text.toString()
            if (!TextUtils.isEmpty(inputText.trim())) {
                if (!createEnabled) {
                    createImage!!.setColorFilter(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.white
                        )
                    )
                    createText!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.white
                        )
                    )
                }
                // Set on every non-blank change, even when already true, so later edits skip the
                // repaint above.
                createEnabled = true
            } else {
                // Blank or whitespace-only text repaints the control in check_text on every
                // change, whatever its previous state.
                createImage!!.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.check_text
                    )
                )
                createText!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.check_text
                    )
                )
                createEnabled = false
            }
        }
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard request is made only if the view actually took focus; SHOW_IMPLICIT leaves
        // the system free to decline it.
        if (view.requestFocus()) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
