/*
 * An activity that collects a phone number and a message, builds an "smsto:" QR payload from them
 * and hands it to CreateResultActivity. onCreate reads a category index from the launching intent
 * to choose the header icon and title. It attaches one shared TextWatcher to both fields to tint
 * the create button, and focuses the phone field. The import link asks for READ_CONTACTS if needed
 * and then opens the system contact picker. onRequestPermissionsResult resumes that launch after a
 * grant, and onActivityResult copies the chosen contact's first phone number into the phone field,
 * which in turn fires the watcher.
 */
package com.example.blazeperfectscanner.qrextraui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

class SmsActivity : AppCompatActivity() {
    private var backImage: ImageView? = null
    private var createImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var createText: TextView? = null
    private var catTitle: TextView? = null
    private var msgEdit: EditText? = null
    private var importContact: TextView? = null
    private var mTitle: String? = null
    /**
     * Holds the tint last applied by textWatcher; it starts false, so the first non-blank edit
     * applies the white tint.
     */
    private var createEnabled = false
    private var createView: View? = null
    private var phoneEdit: EditText? = null
    /**
     * One code serves both the permission request and the contact picker, and
     * onRequestPermissionsResult and onActivityResult each filter on it.
     */
    private val PERMISSIONS_REQUEST_CONTACTS = 101
    private var catItemNum: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)
        // A missing extra gives 0, so the first entries of the QrConstants arrays are used; the
        // same index is later forwarded as "category".
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById<ImageView?>(R.id.qr_icon)
        catTitle = findViewById<TextView?>(R.id.qr_title)
        importContact = findViewById<TextView?>(R.id.tv_import)
        if (catIcon != null) {
            catIcon!!.setImageResource(QrConstants.array_qr_icons.get(catItemNum!!))
        }
        if (catTitle != null) {
            catTitle!!.setText(QrConstants.array_qr_titles.get(catItemNum!!))
        }
        backImage = findViewById<ImageView?>(R.id.iv_back)
        createView = findViewById<View?>(R.id.view_create)
        phoneEdit = findViewById<EditText?>(R.id.et_phonenum)
        msgEdit = findViewById<EditText?>(R.id.et_message)
        createImage = findViewById<ImageView?>(R.id.iv_create)
        createText = findViewById<TextView?>(R.id.tv_create)
        // One watcher instance serves both fields, because it re-reads both fields whichever one
        // changed.
        phoneEdit!!.addTextChangedListener(textWatcher)
        msgEdit!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(phoneEdit!!)
        importContact?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Runtime permission checks start at API 23; the whole import path runs only
                // inside this branch.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (applicationContext
                            .checkSelfPermission(
                                Manifest.permission.READ_CONTACTS
                            )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // The picker is not opened here; onRequestPermissionsResult opens it once
                        // the user grants access.
                        ActivityCompat.requestPermissions(
                            this@SmsActivity, arrayOf<String?>(Manifest.permission.READ_CONTACTS),
                            PERMISSIONS_REQUEST_CONTACTS
                        )
                    } else {
                        val contactPickerIntent = Intent(
                            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI
                        )
                        startActivityForResult(contactPickerIntent, PERMISSIONS_REQUEST_CONTACTS)
                    }
                }
            }
        })

        createView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set only when at least one field has non-blank text, so blank input stops with a
                // toast and stays on this screen.
                var isCreate = false
                // The title prefers the phone number and falls back to the message. Both fields
                // are trimmed before testing, so spaces alone never count as content.
                if (TextUtils.isEmpty(phoneEdit?.getText().toString().trim { it <= ' ' })) {
                    if (TextUtils.isEmpty(msgEdit?.getText().toString().trim { it <= ' ' })) {
                        Toast.makeText(this@SmsActivity, R.string.enter_content, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        mTitle = msgEdit?.getText().toString()
                        isCreate = true
                    }
                } else {
                    // The title keeps the untrimmed text, while the emptiness test used the
                    // trimmed copy.
                    mTitle = phoneEdit?.getText().toString()
                    isCreate = true
                }
                if (isCreate) {
                    val qrData = StringBuilder()
                    // The colon separator is always written, so phone "12345" with message "Hi"
                    // gives "smsto:12345:Hi", message alone gives "smsto::Hi", and phone alone
                    // gives "smsto:12345:".
                    qrData.append("smsto:")
                    if (!TextUtils.isEmpty(phoneEdit?.getText().toString().trim { it <= ' ' })) {
                        qrData.append(phoneEdit?.getText().toString())
                    }
                    qrData.append(":")
                    // A message made only of whitespace is dropped from the payload.
                    if (!TextUtils.isEmpty(msgEdit?.getText().toString().trim { it <= ' ' })) {
                        qrData.append(msgEdit?.getText().toString())
                    }


                    // The result screen receives the title, the category index and the raw
                    // payload; finish() removes this screen from the back stack.
                    val intent = Intent(this@SmsActivity, CreateResultActivity::class.java)
                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", qrData.toString())
                    startActivity(intent)
                    finish()
                }
            }
        })

        backImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /*
     Set Text changes Listener
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // The Editable argument is ignored; both fields are re-read so the button state always
        // reflects their combined content.
        override fun afterTextChanged(s: Editable) {
            if (TextUtils.isEmpty(phoneEdit?.getText().toString().trim { it <= ' ' })
                && TextUtils.isEmpty(msgEdit?.getText().toString().trim { it <= ' ' })
            ) {
                // This grey tint is only visual; the create click handler runs its own blank check
                // and shows a toast.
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
            } else {
                // createEnabled records the last applied state, so the white tint is set only on
                // the change from empty to non-empty, not on every keystroke.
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
                createEnabled = true
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            // An empty grantResults array, as for an interrupted request, falls through to the
            // denial toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again before the picker is launched.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val contactPickerIntent = Intent(
                        Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI
                    )
                    startActivityForResult(contactPickerIntent, PERMISSIONS_REQUEST_CONTACTS)
                }
            } else {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a result code other than RESULT_OK and is ignored, leaving the
        // phone field unchanged.
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS && resultCode == RESULT_OK) {
            if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
                if (resultCode == RESULT_OK) {
                    val contactData = data!!.data!!
                    // managedQuery leaves the cursor's lifecycle to the activity, which is why it
                    // is not closed here; the picked URI points at a single contact row.
                    val c = managedQuery(contactData, null, null, null, null)
                    if (c.moveToFirst()) {
                        val id = c.getString(
                            c.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                        )
                        val hasPhone = c.getString(
                            c.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                            )
                        )
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
                        // otherwise nothing is imported.
                        if (hasPhone.equals("1", ignoreCase = true)) {
                            // This selects every phone row whose CONTACT_ID matches the picked
                            // contact, but only the first row's NUMBER is read.
                            val phones = this@SmsActivity.contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null
                            )
                            phones?.moveToFirst()
                            val phoneNumber = phones!!.getString(
                                phones.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                                )
                            )
                            phones.close()
                            // setText triggers textWatcher, so importing a number also updates the
                            // button tint.
                            phoneEdit?.setText(phoneNumber)
                        }
                    }
                }
            }
        }
    }
    /**
     * If the view cannot take focus, requestFocus returns false and no keyboard is requested;
     * SHOW_IMPLICIT lets the system decline to show it.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                view,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }
}
