/*
 * Collects an email address and, optionally, a subject and body, then turns them into a QR payload
 * string and hands it to CreateResultActivity. onCreate binds the views, shows the category icon
 * and title chosen by the index in the launching intent, attaches one shared text watcher to all
 * three fields and wires the more, create and back controls. The watcher only recolours the create
 * control, so the create click re-checks the fields itself before building anything. Pressing more
 * reveals the subject and body fields, and the hidden state of that button later decides between
 * the MATMSG and mailto formats.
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

class EmailActivity : AppCompatActivity() {
    private var backImage: ImageView? = null
    private var createView: View? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var moreImage: ImageView? = null
    private var emailEdit: EditText? = null
    private var subjectText: TextView? = null
    private var subjectEdit: EditText? = null
    private var composeText: TextView? = null
    private var composeEdit: EditText? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null

    /**
     * Read from the "category_id" extra with 0 when absent, then used to index both QrConstants
     * arrays and forwarded unchanged as the "category" extra.
     */
    private var catItemNum: Int? = null
    private var mTitle: String? = null
    /**
     * Records whether the create control currently wears the active colour; it only skips repeated
     * recolouring and never blocks the create click.
     */
    private var createEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email)
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        backImage = findViewById(R.id.iv_back)
        createView = findViewById<View>(R.id.view_create)
        moreImage = findViewById(R.id.iv_more)
        emailEdit = findViewById(R.id.et_address)
        subjectText = findViewById(R.id.tv_subject)
        subjectEdit = findViewById(R.id.et_subject)
        composeText = findViewById(R.id.tv_compose)
        composeEdit = findViewById(R.id.et_compose)
        // No path makes this button visible again, so after one press every later create uses the
        // MATMSG format.
        moreImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                moreImage!!.setVisibility(View.GONE)
                subjectText!!.setVisibility(View.VISIBLE)
                subjectEdit!!.setVisibility(View.VISIBLE)
                composeText!!.setVisibility(View.VISIBLE)
                composeEdit!!.setVisibility(View.VISIBLE)
            }
        })
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)
        // The same watcher instance serves all three fields and re-checks every field on each
        // change, not just the one that was edited.
        emailEdit!!.addTextChangedListener(textWatcher)
        subjectEdit!!.addTextChangedListener(textWatcher)
        composeEdit!!.addTextChangedListener(textWatcher)
        // Focuses the address field and asks for the keyboard as soon as the screen opens.
        showSoftKeyboard(emailEdit!!)
        createView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var hasContent = false
                // The title falls back from address to subject to body, taking the first non-empty
                // one. Every field is trimmed, so spaces alone never count as content.
                if (!TextUtils.isEmpty(emailEdit?.getText().toString().trim())) {
                    mTitle = emailEdit?.getText().toString()
                    hasContent = true
                } else {
                    if (!TextUtils.isEmpty(subjectEdit?.getText().toString().trim())) {
                        mTitle = subjectEdit?.getText().toString()
                        hasContent = true
                    } else {
                        // This is the only branch that leaves hasContent false, so nothing is built or
                        // launched when all three fields are empty.
                        if (TextUtils.isEmpty(composeEdit?.getText().toString().trim())) {
                            Toast.makeText(this@EmailActivity, R.string.enter_content, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            mTitle = composeEdit?.getText().toString()
                            hasContent = true
                        }
                    }
                }

                if (hasContent) {
                    val qrRawString = StringBuilder()
                    // With the extra fields shown, encode a full MATMSG; otherwise a plain mailto link
                    if (moreImage!!.getVisibility() == View.GONE) {
                        // Field values are escaped, so a ';' typed into the address, subject or
                        // body stays inside its MATMSG field.
                        qrRawString.append("MATMSG:TO:").append(QrConstants.escapeField(emailEdit?.getText().toString()))
                            .append(";SUB:").append(QrConstants.escapeField(subjectEdit?.getText().toString())).append(";BODY:")
                            .append(QrConstants.escapeField(composeEdit?.getText().toString())).append(";;")
                    } else {
                        // This form carries only the unescaped address; any subject or body text
                        // is not included.
                        qrRawString.append("mailto:").append(emailEdit?.getText().toString())
                    }
                    // The result screen receives the title, the category index and the raw
                    // payload, and finish() removes this form so back does not return to it.
                    val intent = Intent(
                        this@EmailActivity,
                        CreateResultActivity::class.java
                    )
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", qrRawString.toString())
                    startActivity(intent)
                    finish()
                }
            }
        })
        backImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Installed on the three fields in onCreate; only afterTextChanged does any work.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Content means at least one field is non-blank after trimming, the same test the
            // create click applies.
            if (!TextUtils.isEmpty(emailEdit?.getText().toString().trim())
                || !TextUtils.isEmpty(subjectEdit?.getText().toString().trim())
                || !TextUtils.isEmpty(composeEdit?.getText().toString().trim())
            ) {
                // Recolours only on the switch from inactive to active, so typing a second
                // character in an already filled field leaves the colours alone.
                if (!createEnabled) {
                    createImage!!.setColorFilter(
                        ContextCompat.getColor(
                            applicationContext, R.color.white
                        )
                    )
                    createText!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext, R.color.white
                        )
                    )
                }
                createEnabled = true
            } else {
                // The inactive colours are reapplied on every change that leaves all fields blank,
                // with no check of createEnabled.
                createImage!!.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext, R.color.check_text
                    )
                )
                createText!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext, R.color.check_text
                    )
                )
                createEnabled = false
            }
        }
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually takes focus; SHOW_IMPLICIT marks
        // the request as implicit rather than user-initiated.
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
