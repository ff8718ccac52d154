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

class InstagramActivity : AppCompatActivity() {
    /**
     * Category index taken from the "category_id" extra; it selects the header icon and title and
     * is passed on as the "category" extra.
     */
    private var catItemNum: Int? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var backImage: ImageView? = null
    private var editInput: EditText? = null
    private var userNameBtn: TextView? = null
    private var urlBtn: TextView? = null
    private var createView: View? = null
    private var openButton: TextView? = null
    /**
     * Toggled only inside textWatcher so the white styling is applied once on each change from
     * blank to non-blank text.
     */
    private var createEnabled = false
    /**
     * Holds the untrimmed field text captured when create is tapped, used as "qrTitle" and, for
     * usernames, inside the deep link.
     */
    private var mTitle: String? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instagram)
        // With no "category_id" extra the value is 0, so the first entry of each QrConstants array
        // is used.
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
        // userNameBtn is bound to tv_category_url and urlBtn to tv_category_id; the handlers below
        // act on these bindings as they stand.
        userNameBtn = findViewById(R.id.tv_category_url)
        urlBtn = findViewById(R.id.tv_category_id)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // Attached only after createImage and createText are assigned, since the watcher uses both
        // with !! as soon as text changes.
        editInput!!.addTextChangedListener(textWatcher)
        // Gives the input field focus and requests the keyboard when the screen opens.
        showSoftKeyboard(editInput!!)
        if (userNameBtn != null) {
            // Marks username mode by styling this button as selected, clearing the other and
            // setting the username hint; the encoded string does not depend on this choice.
            userNameBtn!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (urlBtn != null) urlBtn!!.setBackgroundColor(Color.parseColor("#00000000"))
                    if (urlBtn != null) urlBtn!!.setTextColor(Color.parseColor("#9EA5B6"))
                    if (userNameBtn != null) userNameBtn!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    if (userNameBtn != null) userNameBtn!!.setTextColor(
                        ContextCompat.getColor(
                            this@InstagramActivity,
                            R.color.white
                        )
                    )
                    if (editInput != null) editInput!!.setHint(getString(R.string.username))
                }
            })
        }
        if (urlBtn != null) {
            // Same restyling with the roles reversed, so only one of the pair appears selected at
            // a time.
            urlBtn!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (userNameBtn != null) userNameBtn!!.setBackgroundColor(Color.parseColor("#00000000"))
                    if (userNameBtn != null) userNameBtn!!.setTextColor(Color.parseColor("#9EA5B6"))
                    if (urlBtn != null) urlBtn!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                    if (urlBtn != null) urlBtn!!.setTextColor(
                        ContextCompat.getColor(
                            this@InstagramActivity,
                            R.color.white
                        )
                    )
                    if (editInput != null) editInput!!.setHint(getString(R.string.result_uri))
                }
            })
        }
        if (createView != null) {
            createView!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // The trimmed text is checked only for blankness; blank input is ignored, and
                    // the stored value keeps any surrounding spaces.
                    mTitle = editInput?.text.toString()
                    if (!TextUtils.isEmpty(mTitle?.trim())) {
                        // A full profile link is kept as typed; anything else is treated as a username
                        if (mTitle!!.contains("instagram.com")) {
                            // A link is sent unchanged as both title and raw string, so
                            // "instagram.com/someuser" is encoded exactly as typed.
                            val intent = Intent(
                                this@InstagramActivity,
                                CreateResultActivity::class.java
                            )
                            intent.putExtra("qrTitle", mTitle)
                            intent.putExtra("category", catItemNum!!)
                            intent.putExtra("qrRawString", editInput?.text.toString())
                            startActivity(intent)
                            // Finishing this activity makes going back from the result screen
                            // return past the form.
                            finish()
                        } else {
                            val url = "instagram://user?username=$mTitle"
                            val intent = Intent(
                                this@InstagramActivity,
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
                        // Launches the installed Instagram app by package name; if launching
                        // throws any exception, the catch opens the website instead.
                        startActivity(pm.getLaunchIntentForPackage("com.instagram.android"))
                    } catch (e: Exception) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.instagram.com")
                            )
                        )
                    }
                }
            })
        }
        if (backImage != null) {
            backImage!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Leaves the form without producing a result.
                    finish()
                }
            })
        }
    }

    /**
     * createEnabled tracks whether the create control currently shows its active white colour. The
     * white recolour runs only when the text goes from empty to non-empty, while empty text resets
     * it on every change.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // Takes the text from the field rather than the editable parameter; both hold the same
            // content here.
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
                // Assigned on each non-blank change so subsequent edits skip the white repaint
                // until the text is cleared again.
                createEnabled = true
            } else {
                // Any blank or whitespace-only text repaints the control in check_text on every
                // change, regardless of createEnabled.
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
        // Only when focus was actually gained is the keyboard requested, and SHOW_IMPLICIT lets
        // the system ignore that request.
        if (view.requestFocus()) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
