/*
 * Takes the end date picked in the dialog opened by OnCreateClickListener, then opens a 24-hour
 * time picker for the end time. The two callbacks write the chosen values into the activity's end
 * fields and into mCalEnd, relabel endDateTimeText, and rebuild the compact endDateString and
 * endTimeString. If the end now falls before mCalStart, the start is moved to one hour before the
 * end, and its fields, strings and label are refreshed to match.
 */
package com.example.blazeperfectscanner.qrextraui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateUtils
import android.widget.DatePicker
import android.widget.TimePicker

import java.util.Calendar

internal class OnCreateDateSetListener(private val outer: OnCreateClickListener) :
    DatePickerDialog.OnDateSetListener {

    /**
     * The date is applied to mCalEnd before the time picker opens, so the picker starts on
     * mCalEnd's current hour and minute, and true makes it a 24-hour picker.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        outer.activity.mYearEnd = year
        // DatePicker months are zero-based, while the m*End fields hold one-based months. March
        // arrives as 2 and is stored here as 3, but mCalEnd below still receives the raw 2.
        outer.activity.mMonthEnd = month + 1
        outer.activity.mDayEnd = dayOfMonth
        outer.activity.mCalEnd!!.set(Calendar.YEAR, year)
        outer.activity.mCalEnd!!.set(Calendar.MONTH, month)
        outer.activity.mCalEnd!!.set(Calendar.DATE, dayOfMonth)

        //end time
        TimePickerDialog(
            outer.activity,
            object : TimePickerDialog.OnTimeSetListener {
                @SuppressLint("SetTextI18n")
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    outer.activity.mHourEnd = hourOfDay
                    outer.activity.mMinEnd = minute
                    // The hour and minute go into mCalEnd as well, so the millisecond comparison
                    // with mCalStart further down sees the chosen time.
                    outer.activity.mCalEnd!!.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    outer.activity.mCalEnd!!.set(Calendar.MINUTE, minute)
                    // The picker offers no seconds, so mCalEnd's existing seconds value is carried
                    // into mSecEnd.
                    outer.activity.mSecEnd = outer.activity.mCalEnd!!.get(Calendar.SECOND)

                    // An end outside the current year is labelled with its year, month title, day
                    // and HH:mm.
                    if (outer.activity.currentYear != outer.activity.mYearEnd) {
                        val timeString = (""
                                + outer.activity.mYearEnd + " " + outer.activity.getMonthTitle(outer.activity.mMonthEnd!!)
                                + " "
                                + outer.activity.mDayEnd + " " + outer.activity.padToTwoDigits(outer.activity.mHourEnd!!)
                                + ":" + outer.activity.padToTwoDigits(outer.activity.mMinEnd!!))
                        outer.activity.endDateTimeText!!.text = timeString
                    } else {
                        // Within the current year, only the month and day are compared with the
                        // start. A match leaves just HH:mm on the label, and any other day gets
                        // the month title, day and time.
                        if (outer.activity.mMonthStart == outer.activity.mMonthEnd && outer.activity.mDayStart == outer.activity.mDayEnd) {
                            val timeString = (""
                                    + outer.activity.padToTwoDigits(outer.activity.mHourEnd!!) + ":" + outer.activity.padToTwoDigits(
                                outer.activity.mMinEnd!!
                            ))
                            outer.activity.endDateTimeText!!.text = timeString
                        } else {

                            val timeString = (""
                                    + outer.activity.getMonthTitle(outer.activity.mMonthEnd!!)
                                    + " "
                                    + outer.activity.mDayEnd + " " + outer.activity.padToTwoDigits(outer.activity.mHourEnd!!)
                                    + ":" + outer.activity.padToTwoDigits(outer.activity.mMinEnd!!))
                            outer.activity.endDateTimeText!!.text = timeString
                        }
                    }


                    //also update string iso
                    outer.activity.endDateString = (""
                            + outer.activity.mYearEnd + outer.activity.padToTwoDigits(
                        outer.activity.mMonthEnd!!
                    ) + outer.activity.padToTwoDigits(
                        outer.activity.mDayEnd!!
                    ))
                    // endDateString is the year followed by a two-digit month and day, and
                    // endTimeString is HHmmss. For example, 9:05 with zero seconds gives "090500".
                    outer.activity.endTimeString = (""
                            + outer.activity.padToTwoDigits(outer.activity.mHourEnd!!) + outer.activity.padToTwoDigits(
                        outer.activity.mMinEnd!!
                    ) + outer.activity.padToTwoDigits(outer.activity.mSecEnd!!))

                    //end date cannot be sooner than start date
                    if (outer.activity.mCalEnd!!.timeInMillis < outer.activity.mCalStart!!.timeInMillis) {

                        //move start to one hour before end
                        outer.activity.mCalStart!!
                            .setTimeInMillis(outer.activity.mCalEnd!!.timeInMillis - DateUtils.HOUR_IN_MILLIS)

                        // Moving the start back an hour can cross into the previous day, month or
                        // year. For example, an end at 00:30 puts the start at 23:30 the day
                        // before, so every start field is re-read from mCalStart, and the month
                        // gets +1 to stay one-based.
                        outer.activity.mYearStart = outer.activity.mCalStart!!.get(Calendar.YEAR)
                        outer.activity.mMonthStart = outer.activity.mCalStart!!.get(Calendar.MONTH) + 1
                        outer.activity.mDayStart =
                            outer.activity.mCalStart!!.get(Calendar.DAY_OF_MONTH)
                        outer.activity.mHourStart =
                            outer.activity.mCalStart!!.get(Calendar.HOUR_OF_DAY)
                        outer.activity.mMinStart = outer.activity.mCalStart!!.get(Calendar.MINUTE)
                        outer.activity.startDateString = (""
                                + outer.activity.mYearStart + outer.activity.padToTwoDigits(
                            outer.activity.mMonthStart!!
                        ) + outer.activity.padToTwoDigits(
                            outer.activity.mDayStart!!
                        ))
                        // The hour and minute come from the moved mCalStart. mSecStart is not
                        // re-read, so it keeps its earlier value.
                        outer.activity.startTimeString = (""
                                + outer.activity.padToTwoDigits(outer.activity.mHourStart!!)
                                + outer.activity.padToTwoDigits(
                            outer.activity.mMinStart!!
                        ) + outer.activity.padToTwoDigits(outer.activity.mSecStart!!))

                        // The start label shows the year only outside the current year. Unlike the
                        // end label, it never shrinks to a time alone.
                        if (outer.activity.currentYear == outer.activity.mYearStart) {
                            outer.activity.startDateTimeText!!.text =
                                outer.activity.getMonthTitle(outer.activity.mMonthStart!!) +
                                        " " +
                                        outer.activity.mDayStart +
                                        " " + outer.activity.padToTwoDigits(outer.activity.mHourStart!!) +
                                        ":" + outer.activity.padToTwoDigits(outer.activity.mMinStart!!)
                        } else {
                            outer.activity.startDateTimeText!!.text =
                                outer.activity.mYearStart.toString() + " " + outer.activity.getMonthTitle(
                                    outer.activity.mMonthStart!!
                                ) +
                                        " " +
                                        outer.activity.mDayStart +
                                        " " + outer.activity.padToTwoDigits(outer.activity.mHourStart!!) +
                                        ":" + (outer.activity.padToTwoDigits(outer.activity.mMinStart!!))
                        }
                    } else if (outer.activity.currentYear == outer.activity.mYearEnd && outer.activity.mMonthStart == outer.activity.mMonthEnd && outer.activity.mDayStart != outer.activity.mDayEnd) {
                        // This branch runs only when the end is not before the start. For an end
                        // in the current year, in the start's month but on another day, the end
                        // label is written in month-day-time form.
                        val timeString = (""
                                + outer.activity.getMonthTitle(outer.activity.mMonthEnd!!)
                                + " "
                                + outer.activity.mDayEnd + " " + outer.activity.padToTwoDigits(outer.activity.mHourEnd!!)
                                + ":" + outer.activity.padToTwoDigits(outer.activity.mMinEnd!!))
                        outer.activity.endDateTimeText!!.text = timeString
                    }
                }
            },
            outer.activity.mCalEnd!!.get(Calendar.HOUR_OF_DAY),
            outer.activity.mCalEnd!!.get(Calendar.MINUTE),
            true
        ).show()
    }
}
