/*
 * Builds a YouTube link from typed text and hands it to CreateResultActivity, which makes the QR
 * code from it. onCreate reads the category index from the launching intent to pick the header
 * icon and title. It then wires three mode buttons, which restyle themselves and set the shared
 * status field, and a text watcher that tints the create control as text appears or disappears.
 * The create click combines status with the text to form the link, sends it on with the raw text
 * and category, and closes this screen.
 */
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
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

/**
 * Every view is a nullable field filled in onCreate, and the click handlers and text watcher read
 * these fields later rather than locals.
 */
class YoutubeActivity : AppCompatActivity() {

    /**
     * Index into the QrConstants icon and title arrays; the create handler's !! relies on onCreate
     * having set it before any click can happen.
     */
    private var catItemNum: Int? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var openButton: TextView? = null

        private var createView: View? = null
        private var editInput: EditText? = null
        private var urlButton: TextView? = null
        private var channelIDButton: TextView? = null
        private var videoIDButton: TextView? = null
        private var mTitle: String? = null
        /**
         * Selected mode: 1 for URL, 2 for video ID, 3 for channel ID. It starts at 2, so video
         * mode applies until a button is tapped. Only 3 changes the link prefix; 1 and 2 both
         * produce a watch link for a bare ID.
         */
        var status = 2

        /**
         * Remembers whether the create control is already tinted as active, so the watcher does
         * not re-tint on every keystroke. The create click checks the text itself and does not
         * read this flag.
         */
        private var createEnabled = false

    private var backImage: ImageView? = null
        private var createImage: ImageView? = null
        private var createText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        // A missing extra falls back to 0, the first category.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.iv_icon)
        catTitle = findViewById(R.id.tv_title)
        openButton = findViewById(R.id.tv_open)

        if (catIcon != null) {
            // catItemNum must be a valid index into the constant arrays, or this lookup throws.
            catIcon!!.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }

        if (catTitle != null) {
            catTitle!!.setText(QrConstants.array_qr_titles[catItemNum!!])
        }

        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        urlButton = findViewById(R.id.tv_category_url)
        videoIDButton = findViewById(R.id.tv_category_video)
        channelIDButton = findViewById(R.id.tv_category_channel)
        // Focuses the input and asks for the keyboard as soon as the screen opens.
        showSoftKeyboard(editInput!!)

        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // The watcher dereferences createImage and createText with !!, so both must be looked up
        // before it is attached.
        editInput!!.addTextChangedListener(textWatcher)
        // Each mode handler follows the same pattern. It clears the other two buttons to a
        // transparent background and grey text. It highlights itself with the selected drawable
        // and white text, swaps the input hint and sets status.
        videoIDButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (urlButton != null) {
                    urlButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (urlButton != null) {
                    urlButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (videoIDButton != null) {
                    videoIDButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                }
                if (videoIDButton != null) {
                    videoIDButton!!.setTextColor(
                        ContextCompat.getColor(this@YoutubeActivity, R.color.white)
                    )
                }
                if (editInput != null) {
                    editInput!!.hint = getString(R.string.enter_youtube_video_id)
                }
                status = 2
            }
        })

        // URL mode sets status 1; a bare ID typed here still becomes a watch?v= link, exactly as
        // in video mode.
        urlButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (videoIDButton != null) {
                    videoIDButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (videoIDButton != null) {
                    videoIDButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (urlButton != null) {
                    urlButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                }
                if (urlButton != null) {
                    urlButton!!.setTextColor(
                        ContextCompat.getColor(this@YoutubeActivity, R.color.white)
                    )
                }
                if (editInput != null) {
                    editInput!!.hint = getString(R.string.enter_youtube_url)
                }
                status = 1
            }
        })

        // Channel mode sets status 3, the only value that switches the prefix to /channel/.
        channelIDButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (videoIDButton != null) {
                    videoIDButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (videoIDButton != null) {
                    videoIDButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (urlButton != null) {
                    urlButton!!.setBackgroundColor(Color.parseColor("#00000000"))
                }
                if (urlButton != null) {
                    urlButton!!.setTextColor(Color.parseColor("#9EA5B6"))
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                }
                if (channelIDButton != null) {
                    channelIDButton!!.setTextColor(
                        ContextCompat.getColor(this@YoutubeActivity, R.color.white)
                    )
                }
                if (editInput != null) {
                    editInput!!.hint = getString(R.string.enter_your_youtube_channel_id)
                }
                status = 3
            }
        })

        createView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mTitle = editInput?.text.toString()
                // Input that is empty or only whitespace makes the click do nothing, and the
                // screen stays open.
                if (!TextUtils.isEmpty(mTitle?.trim().toString())) {
                    // Input that already looks like a YouTube link is passed through, trimmed,
                    // whatever mode is selected, so a pasted URL works even in video or channel
                    // mode.
                    if (mTitle?.contains("youtube.com") == true ||
                        mTitle?.contains("youtu.be") == true
                    ) {
                        val intent =
                            Intent(this@YoutubeActivity, CreateResultActivity::class.java)
                        // qrTitle carries the text as typed, untrimmed, while qrRawString carries
                        // the trimmed link.
                        intent.putExtra("qrTitle", mTitle)
                        intent.putExtra("category", catItemNum!!)
                        intent.putExtra("qrRawString", editInput?.text.toString().trim())
                        startActivity(intent)
                        // Finishing means Back from the result screen skips this form.
                        finish()
                    } else {
                        // A bare ID is turned into a full link for the selected mode
                        val sbResult = StringBuilder()
                        if (status == 3) {
                            sbResult.append("https://www.youtube.com/channel/")
                        } else {
                            sbResult.append("https://www.youtube.com/watch?v=")
                        }
                        // The text is trimmed, so surrounding spaces stay out of the link.
                        sbResult.append(mTitle?.trim())
                        val intent =
                            Intent(this@YoutubeActivity, CreateResultActivity::class.java)
                        intent.putExtra("qrTitle", mTitle)
                        intent.putExtra("category", catItemNum!!)
                        intent.putExtra("qrRawString", sbResult.toString())
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })

        openButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tries to launch the installed YouTube app by its package name; if that call
                // throws, the catch opens the YouTube website in whatever app handles ACTION_VIEW.
                try {
                    startActivity(
                        packageManager.getLaunchIntentForPackage("com.google.android.youtube")
                    )
                } catch (e: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com")
                        )
                    )
                }
            }
        })

        // Back closes the screen without passing anything on.
        backImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * If the view refuses focus, no keyboard is requested; SHOW_IMPLICIT asks the input method to
     * show itself without forcing it.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface and left
     * empty.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Reads the field's current text rather than the callback argument s; both hold the
            // same content at this point.
            val title = editInput?.text.toString()
            if (!TextUtils.isEmpty(title.trim().toString())) {
                // Tints to white only on the change from empty to non-empty, so continued typing
                // does not repeat the colour calls.
                if (!createEnabled) {
                    createImage!!.setColorFilter(
                        ContextCompat.getColor(applicationContext, R.color.white)
                    )
                    createText!!.setTextColor(
                        ContextCompat.getColor(applicationContext, R.color.white)
                    )
                }
                createEnabled = true
            } else {
                // Empty or whitespace-only text greys the create control with check_text on every
                // change, whatever its previous state.
                createImage!!.setColorFilter(
                    ContextCompat.getColor(applicationContext, R.color.check_text)
                )
                createText!!.setTextColor(
                    ContextCompat.getColor(applicationContext, R.color.check_text)
                )
                createEnabled = false
            }
        }
    }
}
