/*
 * Collects a calendar event on one screen and turns it into VEVENT text for CreateResultActivity.
 * onCreate finds the views and sets the start to now and the end to one hour later. It fills the
 * labels through setDefaultDate and hooks a shared TextWatcher that tints the create control. The
 * date parts and the yyyyMMdd and HHmmss strings sit in internal fields, and
 * StartDateClickListener and OnCreateClickListener are each built with this activity. Pressing
 * create picks a title, builds the VEVENT from those strings and the typed fields, starts the
 * result screen with title, category and text, and finishes.
 */
package com.example.blazeperfectscanner.qrextraui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

import java.text.SimpleDateFormat
import java.util.Calendar

class CalendarActivity : AppCompatActivity() {
    private var descEdit: EditText? = null
    private var locEdit: EditText? = null
    private var locText: TextView? = null
    private var moreImage: ImageView? = null
    private var createView: View? = null
    private var createEnabled = false
    private var backImage: ImageView? = null
    private var titleEdit: EditText? = null
    internal var allDaySwitch: SwitchCompat? = null
    internal var startDateTimeText: TextView? = null
    internal var endDateTimeText: TextView? = null
    /**
     * Category index from the launching intent. It picks the header icon and title from
     * QrConstants and is passed on unchanged as the category extra.
     */
    private var catItemNum: Int? = null
    private var catIcon: ImageView? = null
    private var catTitle: TextView? = null
    private var createImage: ImageView? = null
    private var createText: TextView? = null

    /**
     * The yyyyMMdd date strings and HHmmss time strings are written straight into DTSTART and
     * DTEND. setDefaultDate fills them, and the all-day branch reparses endDateString with the
     * same pattern.
     */
    internal var startDateString: String? = null
    internal var endDateString: String? = null
    internal var startTimeString: String? = null
    internal var endTimeString: String? = null

    private var mTitle: String? = null
    /**
     * These hold months 1 to 12, not Calendar's zero-based MONTH. getMonthTitle and the label code
     * rely on that range.
     */
    internal var mYearStart: Int? = null
    internal var mMonthStart: Int? = null
    internal var mDayStart: Int? = null
    internal var mHourStart: Int? = null
    internal var mMinStart: Int? = null
    internal var mSecStart: Int? = null
    internal var mYearEnd: Int? = null
    internal var mMonthEnd: Int? = null
    internal var mDayEnd: Int? = null
    internal var mHourEnd: Int? = null
    internal var mMinEnd: Int? = null
    internal var mSecEnd: Int? = null

    internal var mCalStart: Calendar? = null
    internal var mCalEnd: Calendar? = null
    /**
     * Year of the start calendar when setDefaultDate ran. Timed labels add a year prefix only for
     * a start or end in another year, while allDayChecked compares start and end years with each
     * other instead.
     */
    internal var currentYear: Int? = null

    /**
     * One watcher is shared by title, location and description, so an edit in any of them rechecks
     * all three fields.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // The create control is grey while title, location and description are all blank after
        // trimming, and white once any one of them has text. createEnabled keeps the white colour
        // from being set again on every keystroke.
        override fun afterTextChanged(s: Editable) {
            if (TextUtils.isEmpty(titleEdit?.text.toString().trim())
                    && TextUtils.isEmpty(locEdit?.text.toString().trim())
                    && TextUtils.isEmpty(descEdit?.text.toString().trim())) {
                createImage!!.setColorFilter(ContextCompat.getColor(applicationContext,
                        R.color.check_text))
                createText!!.setTextColor(ContextCompat.getColor(applicationContext,
                        R.color.check_text))
                createEnabled = false
            } else {
                if (!createEnabled) {
                    createImage!!.setColorFilter(ContextCompat.getColor(applicationContext,
                            R.color.white))
                    createText!!.setTextColor(ContextCompat.getColor(applicationContext,
                            R.color.white))
                }
                createEnabled = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        // A missing extra gives 0, which selects the first entry of both QrConstants arrays.
        catItemNum = intent.getIntExtra("category_id", 0)
        catIcon = findViewById(R.id.qr_icon)
        catTitle = findViewById(R.id.qr_title)
        if (catIcon != null) {
            catIcon!!.setImageResource(QrConstants.array_qr_icons[catItemNum!!])
        }
        if (catTitle != null) {
            catTitle!!.setText(QrConstants.array_qr_titles[catItemNum!!])
        }

        backImage = findViewById(R.id.iv_back)
        createView = findViewById(R.id.view_create)
        titleEdit = findViewById(R.id.et_title)

        moreImage = findViewById(R.id.iv_more)

        locText = findViewById(R.id.tv_location)
        locEdit = findViewById(R.id.et_location)

        allDaySwitch = findViewById(R.id.switch_add_day)

        startDateTimeText = findViewById(R.id.start_time)
        endDateTimeText = findViewById(R.id.end_time)


        descEdit = findViewById(R.id.desc_edit)

        mCalStart = Calendar.getInstance()
        mCalEnd = Calendar.getInstance()

        // The default end is one hour after now, so it can fall on the next
        // day or year; setDefaultDate handles those cases when it formats the end label.
        mCalEnd!!.timeInMillis = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS
        // setDefaultDate writes into startDateTimeText and endDateTimeText with !!, so it must run
        // after both are found above.
        setDefaultDate()

        // createImage and createText must be assigned before the watchers are added below, because
        // afterTextChanged dereferences them with !!.
        createImage = findViewById(R.id.iv_create)
        createText = findViewById(R.id.tv_create)

        titleEdit!!.addTextChangedListener(textWatcher)
        locEdit!!.addTextChangedListener(textWatcher)
        descEdit!!.addTextChangedListener(textWatcher)

        // Focuses the title field and asks for the keyboard, so typing can start at once.
        showSoftKeyboard(titleEdit!!)

        if (allDaySwitch != null) {
            // This is a click listener, not a checked-change one, so only user taps reformat the
            // labels. It reads isChecked after the toggle to choose the date-only or timed format.
            allDaySwitch!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (allDaySwitch!!.isChecked) {
                        allDayChecked()
                    } else {
                        allDayNotChecked()
                    }
                }
            })
        }

        if (moreImage != null) {
            moreImage!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Shows the location label and field in place of the icon. The field already
                    // has the text watcher, so typing there also enables create.
                    moreImage!!.visibility = View.GONE
                    locText!!.visibility = View.VISIBLE
                    locEdit!!.visibility = View.VISIBLE
                }
            })
        }

        // Each label gets its own listener class built with this activity, which gives it access
        // to the internal date, time and label fields declared above.
        startDateTimeText!!.setOnClickListener(StartDateClickListener(this))

        endDateTimeText!!.setOnClickListener(OnCreateClickListener(this))

        if (createView != null) {
            createView!!.setOnClickListener {
                // The title falls back in order: trimmed title, then location, then description.
                // Every field is trimmed, so spaces alone never count as content.
                var mTitleNotNullFlag = false
                if (!TextUtils.isEmpty(titleEdit!!.text.toString().trim())) {
                    // mTitle keeps the untrimmed text; trimming only decides which field supplies
                    // it.
                    mTitle = titleEdit!!.text.toString()
                    mTitleNotNullFlag = true
                } else if (!TextUtils.isEmpty(locEdit!!.text.toString().trim())) {
                    mTitle = locEdit!!.text.toString()
                    mTitleNotNullFlag = true
                } else if (TextUtils.isEmpty(descEdit!!.text.toString().trim())) {
                    // With all three fields blank, only a toast appears and the flag stays false,
                    // so no intent is sent and the form stays open.
                    Toast.makeText(this@CalendarActivity, R.string.enter_content, Toast.LENGTH_SHORT).show()
                } else {
                    mTitle = descEdit!!.text.toString()
                    mTitleNotNullFlag = true
                }

                if (mTitleNotNullFlag) {
                    val data = StringBuilder()
                    // With all-day on, DTSTART/DTEND use VALUE=DATE and carry only yyyyMMdd, so
                    // the time strings are ignored and the event spans whole days. DTEND is the
                    // day after the last day, as a date end is exclusive.
                    if (allDaySwitch!!.isChecked) {
                        // The pattern has no separators, so parse reads endDateString as year,
                        // month and day. Calendar.add then rolls over the month and year, so an
                        // end on a year's last day gives the first day of the next year.
                        val dateFormat = SimpleDateFormat("yyyyMMdd")
                        val dayAfterEnd = Calendar.getInstance()
                        // In Kotlin, parse returns a nullable Date, hence the !!.
                        dayAfterEnd.time = dateFormat.parse(endDateString!!)!!
                        dayAfterEnd.add(Calendar.DATE, 1)
                        data.append("BEGIN:VEVENT\nSUMMARY:").append(escapeText(titleEdit!!.text.toString()))
                        data.append("\nDTSTART;VALUE=DATE:").append(startDateString)
                        data.append("\nDTEND;VALUE=DATE:").append(dateFormat.format(dayAfterEnd.time))
                        // LOCATION and DESCRIPTION are written even when their fields are empty,
                        // as properties with no value.
                        data.append("\nLOCATION:").append(escapeText(locEdit!!.text.toString()))
                        data.append("\nDESCRIPTION:").append(escapeText(descEdit!!.text.toString()))
                        data.append("\nEND:VEVENT\n")
                    } else {
                        // SUMMARY is always the title field's text, even when mTitle was taken
                        // from location or description, so SUMMARY can be empty while the intent's
                        // qrTitle is not.
                        data.append("BEGIN:VEVENT\nSUMMARY:").append(escapeText(titleEdit!!.text.toString()))
                        // DTSTART:yyyyMMddTHHmmss
                        data.append("\nDTSTART:").append(startDateString).append("T").append(startTimeString)
                        // With no Z suffix or TZID, these are floating local times in iCalendar.
                        // For example, a start at 9:07:04 gives DTSTART:<yyyyMMdd>T090704.
                        data.append("\nDTEND:").append(endDateString).append("T").append(endTimeString)
                        data.append("\nLOCATION:").append(escapeText(locEdit!!.text.toString()))
                        data.append("\nDESCRIPTION:").append(escapeText(descEdit!!.text.toString()))
                        data.append("\nEND:VEVENT\n")
                    }

                    // The result screen gets the chosen title, the category index and the full
                    // VEVENT text. finish removes this form, so going back from the result does
                    // not return to it.
                    val createIntent = Intent(this@CalendarActivity, CreateResultActivity::class.java)
                    createIntent.putExtra("qrTitle", mTitle)
                    createIntent.putExtra("category", catItemNum!!)
                    createIntent.putExtra("qrRawString", data.toString())
                    startActivity(createIntent)
                    finish()
                }
            }
        }
    }


    /**
     * Splits mCalStart and mCalEnd into the one-based fields, builds the four DTSTART/DTEND
     * strings and writes both labels with times. For example, a start in month 3, day 5 at 9:07:04
     * gives a startDateString ending in 0305 and a startTimeString of 090704.
     */
    private fun setDefaultDate() {
        currentYear = mCalStart!!.get(Calendar.YEAR)

        mYearStart = currentYear
        mMonthStart = mCalStart!!.get(Calendar.MONTH) + 1
        mDayStart = mCalStart!!.get(Calendar.DAY_OF_MONTH)
        mHourStart = mCalStart!!.get(Calendar.HOUR_OF_DAY)
        mMinStart = mCalStart!!.get(Calendar.MINUTE)
        mSecStart = mCalStart!!.get(Calendar.SECOND)

        mYearEnd = mCalEnd!!.get(Calendar.YEAR)
        mMonthEnd = mCalEnd!!.get(Calendar.MONTH) + 1
        mDayEnd = mCalEnd!!.get(Calendar.DAY_OF_MONTH)
        mHourEnd = mCalEnd!!.get(Calendar.HOUR_OF_DAY)
        mMinEnd = mCalEnd!!.get(Calendar.MINUTE)
        mSecEnd = mCalEnd!!.get(Calendar.SECOND)

        startDateString = "" + mYearStart + "" + padToTwoDigits(mMonthStart!!) + padToTwoDigits(mDayStart!!)
        startTimeString = "" + padToTwoDigits(mHourStart!!) + padToTwoDigits(mMinStart!!) + padToTwoDigits(mSecStart!!)

        // currentYear was just taken from mCalStart, so on this call the start label is shown
        // without a year.
        if (currentYear != mYearStart) {
            val startDateTime = "" + mYearStart + " " + getMonthTitle(mMonthStart!!) + " " + mDayStart + " " + padToTwoDigits(mHourStart!!) + ":" + padToTwoDigits(mMinStart!!)
            startDateTimeText!!.text = startDateTime
        } else {
            val startDateTime = "" + getMonthTitle(mMonthStart!!) + " " + mDayStart + " " + padToTwoDigits(mHourStart!!) + ":" + padToTwoDigits(mMinStart!!)
            startDateTimeText!!.text = startDateTime
        }

        endDateString = "" + mYearEnd + "" + padToTwoDigits(mMonthEnd!!) + padToTwoDigits(mDayEnd!!)
        endTimeString = "" + padToTwoDigits(mHourEnd!!) + padToTwoDigits(mMinEnd!!) + padToTwoDigits(mSecEnd!!)

        // The end label drops month and day when they match the start's. For example, a start at
        // 14:20 and an end at 15:20 on the same day show only 15:20. An end past midnight gets
        // month and day, and an end in the next year also gets the year.
        if (currentYear != mYearEnd) {
            val endDateTime = "" + mYearEnd + " " + getMonthTitle(mMonthEnd!!) + " " + mDayEnd + " " + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
            endDateTimeText!!.text = endDateTime
        } else if (mMonthStart == mMonthEnd && mDayStart == mDayEnd) {
            val endDateTime = "" + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
            endDateTimeText!!.text = endDateTime
        } else {
            val endDateTime = "" + getMonthTitle(mMonthEnd!!) + " " + mDayEnd + " " + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
            endDateTimeText!!.text = endDateTime
        }
    }

    /**
     * Rewrites both labels as dates without times, and adds a year prefix to both whenever start
     * and end years differ. The stored time strings are kept, and the create handler ignores them
     * while the switch is on.
     */
    private fun allDayChecked() {
        if (mYearEnd != mYearStart) {
            val startDateTime = "" + mYearStart + " " + getMonthTitle(mMonthStart!!) + " " + mDayStart
            startDateTimeText!!.text = startDateTime
        } else {
            val startDateTime = "" + getMonthTitle(mMonthStart!!) + " " + mDayStart
            startDateTimeText!!.text = startDateTime
        }
        if (mYearStart != mYearEnd) {
            val endDateTime = "" + mYearEnd + " " + getMonthTitle(mMonthEnd!!) + " " + mDayEnd
            endDateTimeText!!.text = endDateTime
        } else {
            val endDateTime = "" + getMonthTitle(mMonthEnd!!) + " " + mDayEnd
            endDateTimeText!!.text = endDateTime
        }
    }

    /**
     * Restores the timed labels from the stored fields with the same rules as setDefaultDate, so
     * switching all-day off shows times again without reading the calendars.
     */
    private fun allDayNotChecked() {
        if (currentYear != mYearStart) {
            val startDateTime = "" + mYearStart + " " + getMonthTitle(mMonthStart!!) + " " + mDayStart + " " + padToTwoDigits(mHourStart!!) + ":" + padToTwoDigits(mMinStart!!)
            startDateTimeText!!.text = startDateTime
        } else {
            val startDateTime = "" + getMonthTitle(mMonthStart!!) + " " + mDayStart + " " + padToTwoDigits(mHourStart!!) + ":" + padToTwoDigits(mMinStart!!)
            startDateTimeText!!.text = startDateTime
        }
        if (currentYear != mYearEnd) {
            val endDateTime = "" + mYearEnd + " " + getMonthTitle(mMonthEnd!!) + " " + mDayEnd + " " + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
            endDateTimeText!!.text = endDateTime
        } else {
            if (mMonthStart == mMonthEnd && mDayStart == mDayEnd) {
                val endDateTime = "" + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
                endDateTimeText!!.text = endDateTime
            } else {
                val endDateTime = "" + getMonthTitle(mMonthEnd!!) + " " + mDayEnd + " " + padToTwoDigits(mHourEnd!!) + ":" + padToTwoDigits(mMinEnd!!)
                endDateTimeText!!.text = endDateTime
            }
        }
    }

    fun getMonthTitle(month: Int): String {
        // Expects months 1 to 12, so 1 gives Jan and 12 gives Dec. The names are fixed English
        // abbreviations, whatever the device locale.
        val monthArray = "Jan_Feb_Mar_Apr_May_Jun_Jul_Aug_Sep_Oct_Nov_Dec".split("_".toRegex()).toTypedArray()
        return monthArray[month - 1]
    }

    /**
     * Zero-pads a single-digit value: 7 gives 07 and 12 stays 12. It is used for month, day, hour,
     * minute and second in both the VEVENT strings and the labels.
     */
    internal fun padToTwoDigits(value: Int): String {
        return if (value.toString().length < 2) {
            "0$value"
        } else {
            value.toString()
        }
    }

    /**
     * Escapes a typed value as iCalendar text, so a line break, ',' or ';' stays inside its
     * property.
     */
    private fun escapeText(value: String): String =
        value.replace(Regex("([\\\\;,])"), "\\\\$1").replace("\n", "\\n")

    /**
     * The keyboard is requested only if the view actually took focus. SHOW_IMPLICIT marks the
     * request as implicit rather than forced.
     */
    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
