/*
 * Collects a name, phone number and email for a contact QR code, which can be filled from a
 * contact the user picks, and hands a MECARD string to CreateResultActivity. onCreate binds the
 * views and shows the category icon and title from the incoming index. It also attaches one shared
 * text watcher that tints the create control by whether any field has text. The import path runs
 * from the click, through the READ_CONTACTS permission request, to the contact picker, whose
 * result comes back in onActivityResult under the same request code. The create click builds the
 * payload, starts the result screen and finishes this one.
 */
package com.example.blazeperfectscanner.qrextraui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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

/**
 * Views are nullable fields filled in onCreate; the listeners and result handlers read them later,
 * so they expect onCreate to have bound them first.
 */
class ContactsActivity : AppCompatActivity() {
    private var phoneEdit: EditText? = null
    private var nameEdit: EditText? = null
    private var emailEdit: EditText? = null
    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var importContact: TextView? = null
    /**
     * Set once from the launching intent and forwarded unchanged as the "category" extra, so the
     * result screen gets the same index used for the icon and title here.
     */
    private var catItemNum: Int? = null
    private var createView: View? = null
    private var mTitle: String? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    /**
     * Only the text watcher reads and writes this; the create click does its own emptiness check,
     * so the flag affects the tint and nothing else.
     */
    private var createEnabled = false
    /**
     * One code serves both the permission request and the contact pick, so
     * onRequestPermissionsResult and onActivityResult each filter on it.
     */
    private val PERMISSIONS_REQUEST_CONTACTS = 101


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)

        //receive intent data
        // A missing extra falls back to 0, and the value is used directly as an index into the
        // QrConstants icon and title arrays.
        catItemNum = intent.getIntExtra("category_id", 0)

        //set category name and icon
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
        nameEdit = findViewById(R.id.et_name)
        phoneEdit = findViewById(R.id.et_phonenum)
        emailEdit = findViewById(R.id.et_email)
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        // The same watcher goes on all three fields and rechecks every field on each change, so
        // which field fired does not matter. The watcher property is initialized when the activity
        // object is constructed, so it already exists here even though it is declared further
        // down.
        nameEdit!!.addTextChangedListener(textWatcher)
        phoneEdit!!.addTextChangedListener(textWatcher)
        emailEdit!!.addTextChangedListener(textWatcher)
        // Focuses the name field and asks for the keyboard; see showSoftKeyboard for when this has
        // no effect.
        showSoftKeyboard(nameEdit!!)

        importContact?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Runtime READ_CONTACTS permission is only requested from Android M on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When permission is missing, the picker is not opened on this click;
                    // onRequestPermissionsResult opens it once the user grants access.
                    if (applicationContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@ContactsActivity,
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            PERMISSIONS_REQUEST_CONTACTS
                        )
                    } else {
                        val intent = Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI
                        )
                        // The chosen contact comes back in onActivityResult under this request
                        // code.
                        startActivityForResult(intent, PERMISSIONS_REQUEST_CONTACTS)
                    }
                }
            }
        })

        createView?.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v:View){
                // Set only when some field has trimmed text, so the payload is built and the
                // screen left only in that case; otherwise the toast is the sole effect.
                var isEdit: Boolean = false
                // The title is picked in priority order: name, then phone, then email. Every field
                // is trimmed, so spaces alone never count as content.
                if (!TextUtils.isEmpty(nameEdit?.text.toString().trim())) {
                    // The title keeps the untrimmed text, the same as in the phone and email
                    // branches: " Ann " passes the trimmed check and becomes the title " Ann ".
                    mTitle = nameEdit?.text.toString()
                    isEdit = true

                } else if (!TextUtils.isEmpty(phoneEdit?.text.toString().trim())) {
                    mTitle = phoneEdit?.text.toString()
                    isEdit = true
                } else if (!TextUtils.isEmpty(emailEdit?.text.toString().trim())) {
                    mTitle = emailEdit?.text.toString()
                    isEdit = true
                } else {
                    Toast.makeText(this@ContactsActivity, R.string.enter_content, Toast.LENGTH_SHORT).show()
                }

                if (isEdit) {
                    val stringBuilder: StringBuilder = StringBuilder()
                    // Builds a MECARD payload with every field present even when empty. For
                    // example, name "Ann", phone "123" and no email give
                    // "MECARD:N:Ann;TEL:123;EMAIL:;;". Values are escaped to stay in their field.
                    stringBuilder.append("MECARD:N:")
                        .append(QrConstants.escapeField(nameEdit?.text.toString()))
                        .append(";TEL:")
                        .append(QrConstants.escapeField(phoneEdit?.text.toString()))
                        .append(";EMAIL:")
                        .append(QrConstants.escapeField(emailEdit?.text.toString()))
                        .append(";;")


                    val intent = Intent(this@ContactsActivity, CreateResultActivity::class.java)

                    intent.putExtra("qrTitle", mTitle)
                    intent.putExtra("category", catItemNum!!)
                    intent.putExtra("qrRawString", stringBuilder.toString())
                    startActivity(intent)
                    // Finishing removes this form from the back stack, so going back from the
                    // result screen does not return to it.
                    this@ContactsActivity.finish()

                }
            }

        })
        backImage?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View){
                finish()
            }
        })

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a refusal and shows the toast.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show()
            } else {
                // After a grant the picker opens straight away, so the user need not tap import
                // again.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val intent = Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI)
                    startActivityForResult(intent, PERMISSIONS_REQUEST_CONTACTS)
                }
            }
        }
    }

    /**
     * The annotation silences lint's check on passing getColumnIndex results, which can be -1, to
     * cursor getters.
     */
    @SuppressLint("Range")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS && resultCode == RESULT_OK) {
            if (requestCode == PERMISSIONS_REQUEST_CONTACTS && resultCode == RESULT_OK) {
                var phoneNo: String? = null
                val contactData = data!!.data!!
                // A cursor from managedQuery is tied to the activity's lifecycle, so it is left
                // open here while the phones cursor below is closed by hand.
                val contacts = managedQuery(contactData, null, null, null, null)
                if (contacts.moveToFirst()) {

                    // The contact _ID is read into contactId, which is then used as the CONTACT_ID
                    // filter for the phone query.
                    val contactId =
                        contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                    var hasPhone = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                    // HAS_PHONE_NUMBER is read as a string; "1" maps to "true" and anything else,
                    // including "0" or null, maps to "false", which parseBoolean then turns back
                    // into a Boolean.
                    if (hasPhone.equals("1", ignoreCase = true)) {
                        hasPhone = "true"
                    } else{
                        hasPhone = "false"
                    }

                    // Read Phone Number
                    if (java.lang.Boolean.parseBoolean(hasPhone)) {
                        // Asks for the phone rows of the picked contact; only the first row's
                        // number is used, so a contact with several numbers fills in whichever one
                        // the provider returns first.
                        val phones = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?", arrayOf(contactId), null
                        )
                        phones?.moveToFirst()
                        phoneNo =
                            phones!!.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        phones.close()

                        // Name and phone are set only inside the has-phone branch, so picking a
                        // contact without a number leaves all fields unchanged.
                        val name =
                            contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))

                        // setText fires the text watcher, so the create control turns white once
                        // these fields are filled.
                        nameEdit?.setText(name)
                        phoneEdit?.setText(phoneNo)
                    }
                }
            }
        }
    }

    /**
     * showSoftInput is called only if the view takes focus; SHOW_IMPLICIT marks the request as not
     * directly asked for by the user.
     */
    private fun showSoftKeyboard(view: View){
        if (view.requestFocus()){
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Uses the same trimmed emptiness test as the create click, so the gray look matches
            // exactly the case where tapping create only shows the toast.
            if (TextUtils.isEmpty(nameEdit?.text.toString().trim()) &&
                TextUtils.isEmpty(phoneEdit?.text.toString().trim()) &&
                TextUtils.isEmpty(emailEdit?.text.toString().trim())
            ) {
                // Gray is reapplied on every change while all fields are empty; only the white
                // tint is guarded by createEnabled.
                createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            } else {
                // createEnabled records the current look, so the white tint is applied only on the
                // switch from empty to non-empty and not on every keystroke.
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            }
        }
    }

}
