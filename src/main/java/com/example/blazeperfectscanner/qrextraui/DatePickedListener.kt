/*
 * Handles a date picked in the start-date dialog by writing it into the CalendarActivity reached
 * through the StartDateClickListener. It updates the start year, month and day fields, the start
 * Calendar, the label and a digit string. It then compares start and end as numbers, and if the
 * end would come first, it copies the picked date into every end field and relabels both.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.util.Calendar

class DatePickedListener(private val outer: StartDateClickListener) : DatePickerDialog.OnDateSetListener {
    /**
     * This is read through outer on every access, so it always follows the activity that the
     * listener currently holds.
     */
    private val activity: CalendarActivity
        get() = outer.activity

    /**
     * The picker's month is zero-based. mMonthStart stores month + 1 for display and formatting,
     * while Calendar.MONTH gets the raw value; for example, month 2 is stored as 3.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day_of_month: Int) {
        activity.mYearStart = year
        activity.mMonthStart = month + 1
        activity.mDayStart = day_of_month
        activity.mCalStart!!.set(Calendar.YEAR, year)
        activity.mCalStart!!.set(Calendar.MONTH, month)
        activity.mCalStart!!.set(Calendar.DATE, day_of_month)
        // The year is shown only when it differs from the end date's year. This checks the end
        // year as it stands before any adjustment below; an end moved to the start's date drops it
        // again.
        if (activity.mYearEnd != activity.mYearStart) {
            activity.startDateTimeText!!.setText(
                "" + activity.mYearStart + " " + activity.getMonthTitle(
                    activity.mMonthStart!!
                ) + " " + activity.mDayStart
            )
        } else {
            activity.startDateTimeText!!.setText(
                "" + activity.getMonthTitle(
                    activity.mMonthStart!!
                ) + " " + activity.mDayStart
            )
        }
        // This concatenates the year, month and day with month and day padded, so month 3 and day
        // 7 become the year followed by 0307.
        activity.startDateString =
            "" + activity.mYearStart + activity.padToTwoDigits(activity.mMonthStart!!) + activity.padToTwoDigits(
                activity.mDayStart!!
            )
        // Comparing these integers follows calendar order while the parts keep a fixed width; for
        // example, 0307 < 1201 within the same year.
        val startDateNumber =
            ("" + activity.mYearStart + activity.padToTwoDigits(activity.mMonthStart!!) + activity.padToTwoDigits(
                activity.mDayStart!!
            )).toInt()
        // The end fields must already be set before a date is picked, or these !! calls throw.
        val endDateNumber =
            ("" + activity.mYearEnd + activity.padToTwoDigits(activity.mMonthEnd!!) + activity.padToTwoDigits(
                activity.mDayEnd!!
            )).toInt()
        // The end date may not precede the start date; move it along with the start.
        if (startDateNumber > endDateNumber) {
            activity.mYearEnd = year
            activity.mMonthEnd = month + 1
            activity.mDayEnd = day_of_month
            activity.mCalEnd!!.set(Calendar.YEAR, year)
            activity.mCalEnd!!.set(Calendar.MONTH, month)
            activity.mCalEnd!!.set(Calendar.DATE, day_of_month)
            activity.endDateString =
                "" + activity.mYearEnd + activity.padToTwoDigits(activity.mMonthEnd!!) + activity.padToTwoDigits(activity.mDayEnd!!)
            // The start label is rewritten without its year because start and end now share the
            // picked year.
            activity.startDateTimeText!!.setText("" + activity.getMonthTitle(activity.mMonthStart!!) + " " + activity.mDayStart)
            if (activity.mYearStart != activity.mYearEnd) {
                activity.endDateTimeText!!.setText(
                    "" + activity.mYearEnd + " " + activity.getMonthTitle(
                        activity.mMonthEnd!!
                    ) + " " + activity.mDayEnd
                )
            } else {
                activity.endDateTimeText!!.setText(
                    "" + activity.getMonthTitle(
                        activity.mMonthEnd!!
                    ) + " " + activity.mDayEnd
                )
            }
        }
    }
}
