/*
 * Collects an artist and a song name, joins them into a search URI and passes it to
 * CreateResultActivity to be shown as a QR code. onCreate reads the category index from the
 * "category_id" extra to set the header icon and title. It then attaches one shared watcher to
 * both fields and focuses the artist field with the keyboard raised. The watcher only recolours
 * the create control. The click handler runs its own emptiness check, so a tap while the control
 * is grey still shows the prompt. Both the create and back actions finish this activity.
 */
package com.example.blazeperfectscanner.qrextraui

import android.content.Context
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

class SpotifyActivity : AppCompatActivity() {

    /**
     * Index into QrConstants.array_qr_icons and array_qr_titles. The same index is forwarded to
     * CreateResultActivity as "category".
     */
    private var catItemNum: Int? = null
    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var artistEdit: EditText? = null
    private var songEdit: EditText? = null
    private var createView: View? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    /**
     * Label passed as "qrTitle". The click handler sets it to the raw artist text, or to the song
     * text when the artist is blank.
     */
    private var mTitle: String? = null
    /**
     * True while at least one field holds non-blank text. Only textWatcher reads or writes it, to
     * skip repainting white on every keystroke.
     */
    private var createEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spotify)

        // A missing extra yields 0, so the first entry of each QrConstants array is used.
        catItemNum = intent.getIntExtra("category_id", 0)

        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        if (catIcon != null) {
            catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }
        if (catTitle != null) {
            catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        }

        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        artistEdit = findViewById(R.id.et_artist)
        songEdit = findViewById(R.id.et_song)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        // The same watcher goes on both fields because its rule looks at both fields, whichever
        // one changed.
        artistEdit!!.addTextChangedListener(textWatcher)
        songEdit!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(artistEdit!!)

        if (createView != null) {
            createView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The artist field takes priority for the title. The song is used only when
                    // the artist is blank. When both are blank, only the toast appears and nothing
                    // is created.
                    var isInputFinished = false
                    if (!TextUtils.isEmpty(artistEdit?.text.toString().trim())){
                        isInputFinished = true
                        mTitle = artistEdit?.text.toString()
                    } else {
                        if (TextUtils.isEmpty(songEdit?.text.toString().trim())){
                            Toast.makeText(this@SpotifyActivity, R.string.enter_content, Toast.LENGTH_SHORT).show()
                        } else {
                            isInputFinished = true
                            mTitle = songEdit?.text.toString()
                        }
                    }
                    if (isInputFinished) {
                        // Example: artist "Queen" and song blank give the prefix followed by
                        // "Queen;". Artist blank and song "Yesterday" give the prefix followed by
                        // ";Yesterday".
                        val sb = StringBuilder()
                        sb.append("spotify:search:")
                        if (!TextUtils.isEmpty(artistEdit?.text.toString().trim())) {
                            sb.append(artistEdit?.text.toString())
                        }
                        // The separator is always written, even when one side is empty, so the
                        // artist always comes before it and the song after it.
                        sb.append(";")
                        if (!TextUtils.isEmpty(songEdit?.text.toString().trim())) {
                            sb.append(songEdit?.text.toString())
                        }
                        val intent = Intent(this@SpotifyActivity, CreateResultActivity::class.java)
                        intent.putExtra("qrTitle", mTitle)
                        intent.putExtra("category", catItemNum!!)
                        intent.putExtra("qrRawString", sb.toString())
                        startActivity(intent)
                        // Finishing here means that backing out of the result screen skips this
                        // form.
                        finish()
                    }
                }
            })
        }

        if (backImage != null) {
            backImage?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }
    }

    /**
     * Asks for the keyboard only if the view actually took focus. SHOW_IMPLICIT is a request that
     * the input method may decline.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Greys the create control while both fields are blank and turns it white once either has
     * text. createEnabled records the current state, so the white tint is applied only on the
     * change from blank.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Grey is reapplied on every edit that leaves both fields blank. Only the switch to
            // white is guarded by createEnabled.
            if (TextUtils.isEmpty(artistEdit?.text.toString().trim()) &&
                    TextUtils.isEmpty(songEdit?.text.toString().trim())) {
                createImage!!.setColorFilter(
                        ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(
                        ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            } else {
                if (createEnabled == false) {
                    createImage!!.setColorFilter(
                            ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(
                            ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            }
        }
    }
}
