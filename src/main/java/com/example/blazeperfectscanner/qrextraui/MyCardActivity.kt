/*
 * Collects personal contact details in a form, can fill name and phone from a picked contact, and
 * builds a MECARD string that it hands to CreateResultActivity with a title and the category
 * index. onCreate wires every listener and seeds mYear, mMonth and mDay from today. The date
 * listener overwrites those three, and the create handler reads them for BDAY. One shared
 * textWatcher recolors the create control as the five main fields fill or empty. Contact import
 * runs in two steps: READ_CONTACTS is requested if missing, then the picked contact arrives in
 * onActivityResult, and both steps match on PERMISSIONS_REQUEST_CONTACTS.
 */
package com.example.blazeperfectscanner.qrextraui

import android.Manifest
import android.app.DatePickerDialog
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
import java.util.Calendar

class MyCardActivity : AppCompatActivity() {

    /**
     * Serves both as the permission request code and as the contact picker's request code, so
     * onRequestPermissionsResult and onActivityResult both match on this one value.
     */
    private val PERMISSIONS_REQUEST_CONTACTS: Int = 101

    private var backImage: ImageView? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null

    /**
     * Index read from the "category_id" extra. It selects the icon and title from the QrConstants
     * arrays and is passed on unchanged as the "category" extra.
     */
    private var catItemNum: Int? = null


    private var nameEdit: EditText? = null
    private var phoneEdit: EditText? = null
    private var emailEdit: EditText? = null
    private var organizationEdit: EditText? = null
    private var addressEdit: EditText? = null
    private var birthdayText: TextView? = null
    private  var notesEdit: EditText? = null
    private  var importContact: TextView? = null
    private var createView: View? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null
    private var mTitle: String? = null
    /**
     * mYear, mMonth and mDay hold the birthday as strings, with month and day zero-padded to two
     * digits, so BDAY can append them directly and the picker can parse them back to ints.
     * onCreate sets all three before any click can read them.
     */
    private var mYear: String? = null
    private var mMonth: String? = null
    private var mDay: String? = null
    /**
     * Starts false to match the empty form, and only textWatcher changes it.
     */
    private var createEnabled: Boolean = false


    /**
     * The dialog reports a zero-based month, so each use adds one. Picking the seventh of March
     * gives month 2, so the label reads "Mar 7", mMonth is "03" and mDay is "07". The label omits
     * the year, but mYear keeps it.
     */
    private val myDateListener =
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            // set selected date into textview
            birthdayText?.text =
                "" + getMonthTitle(month + 1) + " " + dayOfMonth
            mYear = year.toString()
            if (month + 1 < 10) {
                mMonth = "0" + (month + 1)
            } else {
                mMonth = (month + 1).toString()
            }
            if (dayOfMonth < 10) {
                mDay = "0" + dayOfMonth
            } else {
                mDay = dayOfMonth.toString()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_card)
        nameEdit = findViewById(R.id.ed_first_name)
        phoneEdit = findViewById(R.id.ed_phonenum)
        emailEdit = findViewById(R.id.ed_email)
        addressEdit = findViewById(R.id.ed_address)
        birthdayText = findViewById(R.id.tv_birthday_date)
        organizationEdit = findViewById(R.id.ed_organization)
        notesEdit = findViewById(R.id.et_notes)
        importContact = findViewById(R.id.tv_import)
        createView = findViewById(R.id.view_create)
        backImage = findViewById(R.id.iv_back)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        // getIntExtra falls back to 0 when the extra is absent, so the first icon and title are
        // then used.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon?.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        catTitle?.setText(QrConstants.array_qr_titles[catItemNum!!])
        // Defaults the birthday to today, so BDAY and the picker's starting date are set even if
        // the picker is never opened. For example, Calendar.MONTH 8 with day 5 gives mMonth "09",
        // mDay "05" and the label "Sep 5".
        val cal = Calendar.getInstance()
        mYear = cal[Calendar.YEAR].toString() + ""
        if (cal[Calendar.MONTH] + 1 < 10) {
            mMonth = "0" + (cal[Calendar.MONTH] + 1)
        } else {
            mMonth = (cal[Calendar.MONTH] + 1).toString()
        }

        if (cal[Calendar.DAY_OF_MONTH] < 10) {
            mDay = "0" + cal[Calendar.DAY_OF_MONTH]
        } else {
            mDay = cal[Calendar.DAY_OF_MONTH].toString()
        }
        val birthDay = "" + getMonthTitle(cal[Calendar.MONTH] + 1) + " " + cal[Calendar.DAY_OF_MONTH]
        birthdayText?.text = birthDay

        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        // The notes field is not watched. Typing only notes leaves the control grey, which agrees
        // with the create check, because that check also ignores notes.
        nameEdit!!.addTextChangedListener(textWatcher)
        phoneEdit!!.addTextChangedListener(textWatcher)
        emailEdit!!.addTextChangedListener(textWatcher)
        organizationEdit!!.addTextChangedListener(textWatcher)
        addressEdit!!.addTextChangedListener(textWatcher)
        // Focuses the name field and asks for the keyboard as soon as the form opens.
        showSoftKeyboard(nameEdit!!)
        importContact?.setOnClickListener {
            // Below Android M this click does nothing at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (applicationContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@MyCardActivity,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        PERMISSIONS_REQUEST_CONTACTS
                    )
                } else {
                    // The permission is already held, so the picker opens directly and its result
                    // arrives in onActivityResult.
                    val contactPicker = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI
                    )
                    startActivityForResult(contactPicker, PERMISSIONS_REQUEST_CONTACTS)
                }
            }
        }

        birthdayText?.setOnClickListener {
            // Opens the picker at the stored date. mMonth is turned back into a zero-based month,
            // so "03" becomes 2.
            val dialog = DatePickerDialog(
                this@MyCardActivity, myDateListener, mYear!!.toInt(), mMonth!!.toInt() - 1,
                mDay!!.toInt()
            )
            dialog.show()
        }
        createView?.setOnClickListener {
            var haveContent = false
            // The first non-empty field in the order name, phone, email, organization, address
            // becomes the title passed on. Every field is trimmed, so spaces alone never count as
            // content. Notes never count.
            if (!TextUtils.isEmpty(nameEdit?.text.toString().trim())) {
                haveContent = true
                mTitle = nameEdit?.text.toString()
            } else if (!TextUtils.isEmpty(phoneEdit?.text.toString().trim())) {
                haveContent = true
                mTitle = phoneEdit?.text .toString()
            } else if (!TextUtils.isEmpty(emailEdit?.text.toString().trim())) {
                haveContent = true
                mTitle = emailEdit?.text.toString()
            } else if (!TextUtils.isEmpty(organizationEdit?.text.toString().trim())) {
                haveContent = true
                mTitle = organizationEdit?.text.toString()
            } else if (!TextUtils.isEmpty(addressEdit?.text.toString().trim())) {
                haveContent = true
                mTitle = addressEdit?.text.toString()
            } else {
                haveContent = false
                Toast.makeText(this@MyCardActivity, R.string.enter_content, Toast.LENGTH_SHORT)
                        .show()
            }

            if (haveContent) {
                // Fields are joined in MECARD form with ";" separators and a closing ";;"; each
                // value is escaped, so a ";" or ":" in it stays in its own field. BDAY is year,
                // month and day run together, e.g. 2024, "03", "07" gives "20240307".
                val vcard = StringBuilder()
                        .append("MECARD:")
                        .append("N:").append(QrConstants.escapeField(nameEdit?.text.toString()))
                        .append(";ORG:").append(QrConstants.escapeField(organizationEdit?.text.toString()))
                        .append(";TEL:").append(QrConstants.escapeField(phoneEdit?.text.toString()))
                        .append(";EMAIL:").append(QrConstants.escapeField(emailEdit?.text.toString()))
                        .append(";BDAY:").append(mYear)
                        .append(mMonth)
                        .append(mDay).append(";ADR:")
                        .append(QrConstants.escapeField(addressEdit?.text.toString()))
                        .append(";NOTE:").append(QrConstants.escapeField(notesEdit?.text.toString()))
                        .append(";;")
                // The title is the untrimmed text of the field chosen above, while the raw string
                // carries every field. Calling finish means that going back from the result screen
                // does not return to this form.
                val intent = Intent(this@MyCardActivity, CreateResultActivity::class.java)
                intent.putExtra("qrTitle", mTitle)
                intent.putExtra("category", catItemNum!!)
                intent.putExtra("qrRawString", vcard.toString())
                startActivity(intent)
                finish()
            }
        }

        // The back arrow closes the form without building anything.
        backImage?.setOnClickListener { finish() }

    }

    /**
     * Recolors the create control whenever any watched field changes: grey while all five trimmed
     * fields are empty, white once any has text. createEnabled tracks the current state so the
     * white color is set only on the switch from empty.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // Checks all five fields, not just the one that changed, because the same watcher is
            // attached to each of them.
            if (TextUtils.isEmpty(nameEdit?.text.toString().trim())
                    && TextUtils.isEmpty(phoneEdit?.text.toString().trim())
                    && TextUtils.isEmpty(emailEdit?.text.toString().trim())
                    && TextUtils.isEmpty(organizationEdit?.text.toString().trim())
                    && TextUtils.isEmpty(addressEdit?.text.toString().trim())) {
                // All five fields are blank after trimming, so the control turns grey and is
                // marked as not enabled.
                createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.check_text))
                createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.check_text))
                createEnabled = false
            } else {
                // Sets white only on the switch from grey, so typing into an already filled form
                // does not recolor the control again.
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.white))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                }
                createEnabled = true
            }
        }
    }

    /**
     * month is a one-based month from 1 to 12; 1 gives "Jan" and 12 gives "Dec". Any value outside
     * that range throws ArrayIndexOutOfBoundsException.
     */
    fun getMonthTitle(month: Int): String {
        // Splitting on "_" gives twelve entries, and month - 1 turns the one-based month into an
        // index.
        val months = "Jan_Feb_Mar_Apr_May_Jun_Jul_Aug_Sep_Oct_Nov_Dec"
        val strings = months.split("_").toTypedArray()
        return strings[month - 1]
    }

    private fun showSoftKeyboard(view: View) {
        // requestFocus returns false when the view cannot take focus, and in that case the
        // keyboard is not requested.
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            // An empty grantResults counts as a denial, so the toast is shown just as when the
            // user refuses.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the permission again before opening the same picker that the click
                // handler opens.
                if (ContextCompat.checkSelfPermission(
                        this@MyCardActivity,
                        Manifest.permission.READ_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val contactPicker = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI
                    )
                    startActivityForResult(contactPicker, PERMISSIONS_REQUEST_CONTACTS)
                }

            } else {
                Toast.makeText(this@MyCardActivity, "Permission Not Granted", Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick under this request code is handled. A cancelled pick leaves the
        // form unchanged.
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS && resultCode == RESULT_OK) {
            if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
                if (resultCode == RESULT_OK) {
                    val contactData = data!!.data!!
                    // Queries the picked contact URI and reads only its first row.
                    val cursor = managedQuery(contactData, null, null, null, null)
                    if (cursor!!.moveToFirst()) {

                        val contactId: String = cursor
                                .getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                        val hasNumber: String = cursor
                                .getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                        // HAS_PHONE_NUMBER is "1" when the contact has at least one phone. For any
                        // other value neither field is filled, not even the name.
                        if (hasNumber.equals("1", ignoreCase = true)) {
                            // Looks up the phone rows whose CONTACT_ID matches the picked contact.
                            // When there are several numbers, only the first row is used.
                            val numbers: Cursor? = contentResolver
                                    .query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            arrayOf(contactId),
                                            null
                                    )
                            numbers?.moveToFirst()

                            val num: String = numbers!!.getString(numbers.getColumnIndex(
                                   ContactsContract.CommonDataKinds.Phone.NUMBER))
                            // Closes the phone cursor here; the managed contact cursor is left to
                            // the activity.
                            numbers.close()
                            val name: String = cursor.getString(cursor
                                    .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))

                            // setText fires textWatcher, so importing a contact turns the create
                            // control white.
                            nameEdit?.setText(name)
                            phoneEdit?.setText(num)
                        }
                    }
                }
            }
        }
    }

}
