/*
 * Builds a QR payload from a phone number, either typed in or taken from a picked contact, and
 * opens CreateResultActivity with it. Tapping the import link asks for READ_CONTACTS if it is
 * missing. Otherwise it opens the contact picker. A grant arriving in onRequestPermissionsResult
 * opens the same picker. onActivityResult then looks up the chosen contact's phone number and
 * writes it into the input field. That write fires textWatcher, so the create control turns white
 * just as it does when the user types. PERMISSIONS_REQUEST_CONTACTS serves as both the permission
 * request code and the picker request code, and each callback matches on it.
 */
package com.example.blazeperfectscanner.qrextraui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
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

class TelephoneActivity : AppCompatActivity() {

    /**
     * Category index from the "category_id" extra. It selects the header icon and title from
     * QrConstants and is forwarded as "category".
     */
    private var catItemNum: Int? = null
    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var editInput: EditText? = null
    private var importContact: TextView? = null
    private var createView: View? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    /**
     * Set only in the create handler, to the raw typed text, just before it is sent as "qrTitle".
     */
    private var mTitle: String? = null
    /**
     * True while the trimmed input is non-empty. Only textWatcher uses it.
     */
    private var createEnabled = false
    /**
     * Shared by requestPermissions and startActivityForResult. The two callbacks receive separate
     * request codes, so reusing one value does not mix them up.
     */
    private val PERMISSIONS_REQUEST_CONTACTS = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telephone)

        // A missing extra yields 0, which selects the first QrConstants entry.
        catItemNum = intent.getIntExtra("category_id", 0)

        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        importContact = findViewById(R.id.tv_import)
        if (catIcon != null) {
            catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }
        if (catTitle != null) {
            catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        }

        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        editInput = findViewById(R.id.et_input)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        editInput!!.addTextChangedListener(textWatcher)
        showSoftKeyboard(editInput!!)

        if (importContact != null) {
            importContact?.setOnClickListener {
                // The branch runs only on API 23 and above, where runtime permissions exist. On
                // older versions this click takes no action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (applicationContext.checkSelfPermission( Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The picker is not opened here. It is launched from
                        // onRequestPermissionsResult once the user grants access.
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_CONTACTS),
                                PERMISSIONS_REQUEST_CONTACTS)
                    } else {
                        // ACTION_PICK on the contacts URI returns the chosen contact's URI in the
                        // result intent's data, which onActivityResult reads.
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        startActivityForResult(intent, PERMISSIONS_REQUEST_CONTACTS)
                    }
                }
            }
        }

        if (createView != null) {
            createView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // When the trimmed input is empty the tap is ignored and no toast is shown.
                    // Example: typing "555 1234" gives the payload "tel:555 1234".
                    if (!TextUtils.isEmpty(editInput?.text.toString().trim())) {
                        mTitle = editInput?.text.toString()
                        val sb = StringBuilder()
                        sb.append("tel:")
                        sb.append(mTitle)
                        val intent = Intent(this@TelephoneActivity, CreateResultActivity::class.java)
                        intent.putExtra("qrTitle", mTitle)
                        intent.putExtra("category", catItemNum!!)
                        // The title is the typed text and the payload is it after "tel:", untrimmed.
                        intent.putExtra("qrRawString", sb.toString())
                        startActivity(intent)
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
     * A grant opens the contact picker. A denial shows a toast. The permission is checked again
     * through ContextCompat before the picker launches.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_CONTACTS -> {
                // grantResults can be empty when the permission dialog is interrupted. That case
                // falls through to the "Permission Not Granted" toast.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS)

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        startActivityForResult(intent, PERMISSIONS_REQUEST_CONTACTS)
                    }
                } else {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with this request code is handled. If the user cancels the
        // picker, the input field is left unchanged.
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS && resultCode == RESULT_OK) {
            when (requestCode) {
                PERMISSIONS_REQUEST_CONTACTS -> if (resultCode == RESULT_OK) {
                    val contactUri = data!!.data!!
                    // The cursor comes from managedQuery, so the activity manages its lifecycle.
                    // That is why it is not closed here, unlike phoneCursor below.
                    val cursor: Cursor = managedQuery(contactUri, null, null, null, null)
                    if (cursor.moveToFirst()) {
                        // The contact's _ID is needed because phone numbers are stored as separate
                        // data rows keyed by CONTACT_ID.
                        val id: String = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                        var phoneNo: String
                        val hasPhone: String = cursor
                                .getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        // HAS_PHONE_NUMBER is compared with "1". A contact without a number leaves
                        // the input untouched and shows nothing.
                        if (hasPhone.equals("1", ignoreCase = true)) {
                            // The selection argument binds the contact id into "CONTACT_ID = ?",
                            // so only that contact's phone rows come back.
                            val phoneCursor = contentResolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                            phoneCursor?.moveToFirst()
                            // Only the first phone row is read. If a contact has several numbers,
                            // the one the provider returns first is used.
                            phoneNo = phoneCursor!!.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            phoneCursor.close()
                            // Setting the text runs afterTextChanged, so a non-blank number turns
                            // the create control white without any typing.
                            editInput?.setText(phoneNo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the keyboard only if the view actually gained focus. SHOW_IMPLICIT lets the input
     * method decline the request.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Same rule as a single-field form: white when the trimmed input is non-empty, grey otherwise.
     * The tint is reapplied only when createEnabled flips from false.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (!TextUtils.isEmpty(editInput?.text.toString().trim())) {
                if (createEnabled == false) {
                    createImage!!.setColorFilter(
                            ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(
                            ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            } else {
                // Grey is applied on every edit that leaves the field blank, so clearing the input
                // always resets both the tint and createEnabled.
                createImage!!.setColorFilter(
                        ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(
                        ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            }
        }
    }
}
