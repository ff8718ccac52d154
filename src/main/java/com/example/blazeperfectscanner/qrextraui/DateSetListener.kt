/*
 * Handles the end date picked in a date picker. It copies the picked year, month and day into the
 * activity's end fields and end calendar, shows the end date in its text view, and stores the end
 * date as a digit string. It then compares that string with the start date as whole numbers. If
 * the start date falls after the new end date, it moves the start date to the end date and
 * refreshes the start fields, calendar, string and text view the same way.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.util.Calendar

internal class DateSetListener// set EndDate TextView
    (// Method is called when end date is selected
    private val outer: OnCreateClickListener
) :
    DatePickerDialog.OnDateSetListener {
    override fun onDateSet(
        view: DatePicker,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        outer.activity.mYearEnd = year
        // DatePicker months count from zero, so the stored month is shifted to 1 to 12, while the
        // Calendar calls below take the raw value; picking March gives monthOfYear 2, stored as 3.
        outer.activity.mMonthEnd= monthOfYear+1
        outer.activity.mDayEnd= dayOfMonth
        outer.activity.mCalEnd!!.set(Calendar.YEAR, year)
        outer.activity.mCalEnd!!.set(Calendar.MONTH, monthOfYear)
        outer.activity.mCalEnd!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // The year is shown only when start and end years differ; in the same year only the month
        // title and day appear.
        if (outer.activity.mYearStart!= outer.activity.mYearEnd) {
            outer.activity.endDateTimeText!!
                .setText(("" + outer.activity.mYearEnd).toString() + " " + outer.activity.getMonthTitle(
                    outer.activity.mMonthEnd!!
                ) + " " + outer.activity.mDayEnd)
        } else {
            outer.activity.endDateTimeText!!
                .setText(("" + outer.activity.getMonthTitle(outer.activity.mMonthEnd!!)).toString() + " " + outer.activity.mDayEnd)
        }

        outer.activity.endDateString =
            ""+outer.activity.mYearEnd+""+outer.activity.padToTwoDigits(outer.activity.mMonthEnd!!)+""+outer.activity.padToTwoDigits(outer.activity.mDayEnd!!)
        val startDateString =
            ""+outer.activity.mYearStart+""+outer.activity.padToTwoDigits(outer.activity.mMonthStart!!)+""+outer.activity.padToTwoDigits(outer.activity.mDayStart!!)
        val endDateString =
            ""+outer.activity.mYearEnd+""+outer.activity.padToTwoDigits(outer.activity.mMonthEnd!!)+""+outer.activity.padToTwoDigits(outer.activity.mDayEnd!!)

        // Year followed by a padded month and day sorts like the date itself, so 20240305 >
        // 20240228 means start is later than end.
        if (Integer.parseInt(startDateString) > Integer.parseInt(endDateString)) {
            // Check if start date is still higher than the end date
            // If true, set start date to the same as END date's
            outer.activity.mYearStart= year
            outer.activity.mMonthStart= monthOfYear+1
            outer.activity.mDayStart= dayOfMonth
            outer.activity.mCalStart!!.set(Calendar.YEAR, year)
            outer.activity.mCalStart!!.set(Calendar.MONTH, monthOfYear)
            outer.activity.mCalStart!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            outer.activity.startDateString =
                ""+outer.activity.mYearStart+""+outer.activity.padToTwoDigits(outer.activity.mMonthStart!!)+""+outer.activity.padToTwoDigits(outer.activity.mDayStart!!)

            // This repeats the year-display rule for the start text, now that the start date has
            // changed.
            if (outer.activity.mYearStart!= outer.activity.mYearEnd) {
                println(""+outer.activity.mYearStart+" "+outer.activity.getMonthTitle(outer.activity.mMonthStart!!)+" "+outer.activity.mDayStart)
                outer.activity.startDateTimeText!!
                    .setText(("" + outer.activity.mYearStart).toString() + " " + outer.activity.getMonthTitle(
                        outer.activity.mMonthStart!!) + " " + outer.activity.mDayStart)
            } else {
                outer.activity.startDateTimeText!!
                    .setText(("" + outer.activity.getMonthTitle(outer.activity.mMonthStart!!)).toString() + " " + outer.activity.mDayStart)
            }
        }
    }
}
