/*
 * Collects a Wi-Fi network name, password and security mode, builds a WIFI: text payload from them
 * and hands it to CreateResultActivity. onCreate binds the views, sets the header from the
 * category index in the launching intent, and wires the listeners. The three mode buttons write
 * status (1 WPA, 2 WEP, 3 none) and show or hide the password row. textWatcher recolours the
 * create button as either field changes, and the create tap reads status and both fields to build
 * the payload. The eye icon switches the password field between masked and plain text.
 */
package com.example.blazeperfectscanner.qrextraui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

class WifiActivity : AppCompatActivity() {
    /**
     * Set only on a valid create tap, just before it is sent as the result's "qrTitle" extra.
     */
    private var mTitle: String? = null
    private var backImage: ImageView? = null
    private var createView: View? = null
    private var netName: EditText? = null
    private var netPass: EditText? = null
    private var netPassText: TextView? = null
    private var wpaButton: TextView? = null
    private var wepButton: TextView? = null
    private var noneButton: TextView? = null
    private var netPassShow: ImageView? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    /**
     * Tracks whether the create button is painted in its active colours. It only lets textWatcher
     * skip repainting; the create tap does not read it.
     */
    private var createEnabled = false

    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    /**
     * Category index from the launching intent, 0 when the extra is absent. It picks the header
     * icon and title and is passed on as "category".
     */
    private var catItemNum: Int? = null

    /**
     * Security mode read by the create tap: 1 WPA, 2 WEP, 3 none. It starts at 1, so if no mode is
     * tapped the payload takes the WPA form.
     */
    var status = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi)

        catItemNum = intent.getIntExtra("category_id", 0)

        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)

        // The same index selects from both QrConstants arrays, so the icon and title stay paired.
        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])

        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        netName = findViewById(R.id.et_network_name)
        netPassText = findViewById(R.id.tv_password)
        netPass = findViewById(R.id.et_password)
        wpaButton = findViewById(R.id.tv_mode_wpa)
        wepButton = findViewById(R.id.tv_mode_wep)
        noneButton = findViewById(R.id.tv_mode_none)
        netPassShow = findViewById(R.id.iv_isshow_pwd)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        // Both fields share one watcher because the create button's look depends on the two
        // together. textWatcher is a property initializer, so it already exists when onCreate
        // runs.
        netName!!.addTextChangedListener(textWatcher)
        netPass!!.addTextChangedListener(textWatcher)
        // The keyboard opens on the network name field as soon as the screen is created.
        showSoftKeyboard(netName!!)


        // Each mode button resets the other two to the unselected background and text colour,
        // highlights itself and records its mode in status.
        wpaButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                wepButton?.setBackgroundColor(Color.parseColor("#00000000"))
                wepButton?.setTextColor(Color.parseColor("#9EA5B6"))
                noneButton?.setBackgroundColor(Color.parseColor("#00000000"))
                noneButton?.setTextColor(Color.parseColor("#9EA5B6"))
                wpaButton?.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                wpaButton?.setTextColor(ContextCompat.getColor(this@WifiActivity, R.color.white))
                status = 1
                // Only the no-security button hides this row, so switching back from mode 3
                // restores the label, field and eye icon that it hid.
                if (netPassText!!.getVisibility() == View.GONE) {
                    netPassText!!.setVisibility(View.VISIBLE)
                    netPass!!.setVisibility(View.VISIBLE)
                    netPassShow!!.setVisibility(View.VISIBLE)
                }
            }
        })

        wepButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                wpaButton?.setBackgroundColor(Color.parseColor("#00000000"))
                wpaButton?.setTextColor(Color.parseColor("#9EA5B6"))
                noneButton?.setBackgroundColor(Color.parseColor("#00000000"))
                noneButton?.setTextColor(Color.parseColor("#9EA5B6"))
                wepButton?.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                wepButton?.setTextColor(ContextCompat.getColor(this@WifiActivity, R.color.white))
                status = 2
                if (netPassText!!.getVisibility() == View.GONE) {
                    netPassText!!.setVisibility(View.VISIBLE)
                    netPass!!.setVisibility(View.VISIBLE)
                    netPassShow!!.setVisibility(View.VISIBLE)
                }
            }
        })

        // Unlike the other two, this button hides the password row without checking its state, and
        // the row stays hidden until WPA or WEP is picked.
        noneButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                wepButton?.setBackgroundColor(Color.parseColor("#00000000"))
                wepButton?.setTextColor(Color.parseColor("#9EA5B6"))
                wpaButton?.setBackgroundColor(Color.parseColor("#00000000"))
                wpaButton?.setTextColor(Color.parseColor("#9EA5B6"))
                noneButton?.setBackgroundResource(R.drawable.shape_creat_wifi_mode_item_bg_select)
                noneButton?.setTextColor(ContextCompat.getColor(this@WifiActivity, R.color.white))
                status = 3
                // Hiding the password row does not clear its text. Mode 3's payload leaves the
                // password out.
                netPassText!!.setVisibility(View.GONE)
                netPass!!.setVisibility(View.GONE)
                netPassShow!!.setVisibility(View.GONE)
            }
        })

        netPassShow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The check compares against the shared PasswordTransformationMethod instance.
                // While masked, a tap tints the icon with show_pass and reveals the text;
                // otherwise it tints with check_text and masks again.
                if (netPass!!.transformationMethod.equals(PasswordTransformationMethod.getInstance())) {
                    ImageViewCompat.setImageTintList(
                        netPassShow!!, ColorStateList.valueOf(
                            ContextCompat.getColor(
                                this@WifiActivity, R.color.show_pass
                            )
                        )
                    )

                    // show password
                    netPass!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ImageViewCompat.setImageTintList(
                        netPassShow!!, ColorStateList.valueOf(
                            ContextCompat.getColor(
                                this@WifiActivity, R.color.check_text
                            )
                        )
                    )
                    // hide password
                    netPass!!.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    // After re-masking, the cursor is placed at the end of the current text.
                    val s: String = netPass!!.getText().toString()
                    netPass?.setSelection(s.length)
                }
            }
        })

        createView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var flag = false
                // The title is the untrimmed network name. A code needs a network to join, so a
                // blank or whitespace-only name shows the toast, whatever the password holds.
                if (!TextUtils.isEmpty(netName?.text.toString().trim())) {
                    mTitle = netName?.text.toString()
                    flag = true
                } else {
                    Toast.makeText(this@WifiActivity, R.string.enter_content, Toast.LENGTH_SHORT).show()
                }
                if (flag) {
                    val stringBuilder = StringBuilder()
                    // The payload follows the WIFI: scheme: S is the network name, T the security
                    // type, P the password, ending with ";;". Example: name "Home", password
                    // "abc", WPA gives "WIFI:S:Home;T:WPA;P:abc;;". Mode 3 leaves out T and P
                    // entirely. Each backslash, ';', ',' or ':' in the field text is escaped.
                    val name = QrConstants.escapeField(netName?.text.toString())
                    val password = QrConstants.escapeField(netPass?.text.toString())
                    // status is only ever set to 1, 2 or 3. For example, a WEP network named
                    // "Cafe" with password "x1" gives "WIFI:S:Cafe;T:WEP;P:x1;;".
                    when (status) {
                        1 -> {
                            stringBuilder.append("WIFI:S:").append(name)
                                .append(";T:WPA;P:").append(password).append(";;")
                        }
                        2 -> {
                            stringBuilder.append("WIFI:S:").append(name)
                                .append(";T:WEP;P:").append(password).append(";;")
                        }
                        3 -> {
                            stringBuilder.append("WIFI:S:").append(name).append(";;")
                        }
                    }
                    // The result screen gets the title, the category index and the raw payload.
                    // finish then drops this form, so going back from the result skips it.
                    val intent = Intent(this@WifiActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle",mTitle)
                    intent.putExtra("category",catItemNum!!)
                    intent.putExtra("qrRawString", stringBuilder.toString())
                    startActivity(intent)
                    finish()
                }
            }
        })

        backImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Only afterTextChanged does any work. It reads both fields again rather than relying on s,
     * because a change to either field can trigger it.
     */
    var textWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            val netNames = netName?.text.toString()
            val netPwds = netPass?.text.toString()
            // Non-whitespace text in either field makes the button look active. For example, a
            // blank name with password "abc" still turns it white, though the create tap will then
            // show the enter_content toast.
            if (!TextUtils.isEmpty(netNames.trim()) || !TextUtils.isEmpty(netPwds.trim())) {
                // The active colours are applied only on the change from inactive, so typing more
                // characters does not repaint them.
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext,
                        R.color.white
                    ))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            } else {
                createImage!!.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext, R.color.check_text
                    )
                )
                createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            }
        }
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view; if the view refuses
     * focus, no keyboard is requested. SHOW_IMPLICIT marks the request as not made explicitly by
     * the user.
     */
    private fun showSoftKeyboard(editText: View) {
        if (editText.requestFocus()) {
            val imm: InputMethodManager
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
