/*
 * Screen where the user enters a PayPal link or user name and is sent on to CreateResultActivity
 * with a QR payload built from that input. onCreate reads the category id from the launching
 * intent, fills the header icon and title from the QrConstants arrays, binds the views, attaches
 * textWatcher and opens the keyboard. The two mode buttons only restyle themselves and change the
 * input hint. The create button alone decides the payload, by whether the text contains
 * "paypal.me". The watcher shares createEnabled to track the create button's coloring.
 */
package com.example.blazeperfectscanner.qrextraui

import android.content.Intent
import android.graphics.Color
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

class PaypalActivity : AppCompatActivity() {

    /**
     * Index into QrConstants.array_qr_icons and array_qr_titles, also forwarded to the result
     * screen as the "category" extra.
     */
    private var catItemNum: Int? = null
    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var editInput: EditText? = null
    private var meLinkButton: TextView? = null
    private var userNameButton: TextView? = null
    private var createView: View? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    private var mTitle: String? = null
    /**
     * Written only by textWatcher: true once the white colors are on the create button, false
     * after the input becomes blank.
     */
    private var createEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal)
        // A missing "category_id" extra yields 0, so the header then shows the first icon and
        // title of each array.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        meLinkButton = findViewById(R.id.tv_category_link)
        userNameButton = findViewById(R.id.tv_category_username)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // afterTextChanged dereferences createImage and createText with !!, so they are bound on
        // the lines above before the watcher can fire.
        editInput!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(editInput!!)
        // Link mode: restyles the link button as selected and the user name button as unselected,
        // then changes the hint. Nothing here is read by the create handler.
        if (meLinkButton != null) {
            meLinkButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (userNameButton != null) {
                        userNameButton!!.setBackgroundColor(
                            Color.parseColor(
                                "#00000000"
                            )
                        )
                    }
                    if (userNameButton != null) {
                        userNameButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                    }
                    if (meLinkButton != null) {
                        meLinkButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    }
                    if (meLinkButton != null) {
                        meLinkButton!!.setTextColor(
                            ContextCompat.getColor(
                                this@PaypalActivity,
                                R.color.white
                            )
                        )
                    }
                    if (editInput != null) {
                        editInput!!.setHint(getString(R.string.me_link))
                    }
                }
            })
        }
        // Mirror of the link handler with the roles swapped; it changes only styling and the hint.
        if (userNameButton != null) {
            userNameButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (meLinkButton != null) {
                        meLinkButton!!.setBackgroundColor(
                            Color.parseColor(
                                "#00000000"
                            )
                        )
                    }
                    if (meLinkButton != null) {
                        meLinkButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                    }
                    if (userNameButton != null) {
                        userNameButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    }
                    if (userNameButton != null) {
                        userNameButton!!.setTextColor(
                            ContextCompat.getColor(
                                this@PaypalActivity,
                                R.color.white
                            )
                        )
                    }
                    if (editInput != null) {
                        editInput!!.hint = getString(R.string.me_username)
                    }
                }
            })
        }
        if (createView != null) {
            createView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The full text, spaces included, becomes the title and payload. Trimming is
                    // used only for the emptiness test, so input of only spaces does nothing.
                    mTitle = editInput?.text.toString()
                    if (!TextUtils.isEmpty(mTitle?.trim())) {
                        // Input already holds a paypal.me link; otherwise it is treated as a user name
                        if (mTitle!!.contains("paypal.me")) {
                            val intent = Intent(
                                this@PaypalActivity,
                                CreateResultActivity::class.java
                            )
                            // In this branch qrTitle and qrRawString both carry the input text
                            // unchanged.
                            intent.putExtra("qrTitle", mTitle)
                            intent.putExtra("category", catItemNum!!)
                            intent.putExtra("qrRawString", editInput?.text.toString())
                            startActivity(intent)
                            // finish() removes this screen, so going back from the result screen
                            // skips it.
                            finish()
                        } else {
                            val payPalUrl = "https://www.paypal.me/$mTitle"
                            val intent = Intent(
                                this@PaypalActivity,
                                CreateResultActivity::class.java
                            )
                            intent.putExtra("qrTitle", mTitle)
                            intent.putExtra("category", catItemNum!!)
                            intent.putExtra("qrRawString", payPalUrl)
                            startActivity(intent)
                            finish()
                        }
                    }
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
     * The keyboard is requested only if the view actually takes focus. SHOW_IMPLICIT asks for it
     * without marking the request as explicit.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(
                INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Property initializer, so the watcher exists before onCreate attaches it. Only
     * afterTextChanged has logic; the other two callbacks are required by the interface and left
     * empty.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            // Reads editInput instead of s; both hold the same text once the edit is applied.
            val inputText = editInput?.text.toString()
            if (!TextUtils.isEmpty(inputText.trim())) {
                // createEnabled records that the white "enabled" colors are already applied, so
                // further non-empty edits skip recoloring. The empty branch below recolors on
                // every edit.
                if (!createEnabled) {
                    createImage!!.setColorFilter(
                        ContextCompat.getColor(applicationContext, R.color.white)
                    )
                    createText!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.white
                        )
                    )
                }
                createEnabled = true
            } else {
                createImage!!.setColorFilter(
                    ContextCompat.getColor(applicationContext, R.color.check_text)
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
}
