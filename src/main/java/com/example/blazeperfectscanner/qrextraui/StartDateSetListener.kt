/*
 * Handles the start date picked when the event is not all-day. It stores the year, month and day
 * in the activity's start fields and in mCalStart, then opens a 24-hour time picker that starts at
 * that calendar's time. When a time is set, it rebuilds the start fields, the shown start text and
 * the compact date and time strings. If the new start then lies after the end, it recomputes the
 * end calendar, fields, strings and text as start plus one hour. All of this state lives on the
 * CalendarActivity reached through the click listener, so the date step runs before the time step
 * reads mCalStart.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateUtils
import android.widget.DatePicker
import android.widget.TimePicker

import java.util.Calendar

class StartDateSetListener( private val clickListener: StartDateClickListener) : DatePickerDialog.OnDateSetListener
{
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int)
    {
        clickListener.activity.mYearStart = year
        // DatePicker months are zero-based while the stored start month is one-based. Picking
        // March gives month 2 and sets mMonthStart to 3, but the calendar below keeps the raw
        // value 2.
        clickListener.activity.mMonthStart = month + 1
        clickListener.activity.mDayStart = dayOfMonth

        // Hour and minute stay as they were until the time picker answers. If that dialog is
        // cancelled, mCalStart and the start fields keep the new date with the old time, and the
        // shown text is not rebuilt.
        clickListener.activity.mCalStart!!.set(Calendar.YEAR, year)
        clickListener.activity.mCalStart!!.set(Calendar.MONTH, month)
        clickListener.activity.mCalStart!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // The last argument sets the 24-hour format, and the initial hour and minute are read from
        // mCalStart, so the picker opens on the previous start time.
        val timePicker = TimePickerDialog(clickListener.activity, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int)
            {
                clickListener.activity.mHourStart = hourOfDay
                clickListener.activity.mMinStart = minute

                clickListener.activity.mCalStart!!.set(Calendar.HOUR_OF_DAY, hourOfDay)
                clickListener.activity.mCalStart!!.set(Calendar.MINUTE, minute)
                // The picker offers no seconds, so mSecStart takes whatever second mCalStart
                // already held.
                clickListener.activity.mSecStart = clickListener.activity.mCalStart!!.get(Calendar.SECOND)


                // The year is prefixed to the shown text only when the start falls outside the
                // current year; otherwise the text begins with the month title.
                if (clickListener.activity.currentYear == clickListener.activity.mYearStart) {
                    clickListener.activity.startDateTimeText!!.text = "" + clickListener.activity.getMonthTitle(clickListener.activity.mMonthStart!!) + " " + clickListener.activity.mDayStart + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourStart!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinStart!!)
                } else {
                    clickListener.activity.startDateTimeText!!.text = "" + clickListener.activity.mYearStart + " " + clickListener.activity.getMonthTitle(clickListener.activity.mMonthStart!!) + " " + clickListener.activity.mDayStart + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourStart!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinStart!!)
                }

                // Both compact strings join their parts with no separators. The date string is the
                // year followed by month and day; the time string is hour, minute and second, each
                // passed through padToTwoDigits.
                clickListener.activity.startDateString = "" + clickListener.activity.mYearStart + clickListener.activity.padToTwoDigits(clickListener.activity.mMonthStart!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mDayStart!!)
                clickListener.activity.startTimeString = "" + clickListener.activity.padToTwoDigits(clickListener.activity.mHourStart!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mMinStart!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mSecStart!!)

                // A start later than the end would leave an inverted range, so the end is moved
                // forward to one hour after the start, so a 23:30 start yields a 00:30 end the next
                // day.
                if (clickListener.activity.mCalStart!!.timeInMillis > clickListener.activity.mCalEnd!!.timeInMillis) {
                    // The end moved before the start: push it to one hour after the new start
                    clickListener.activity.mCalEnd!!.timeInMillis = clickListener.activity.mCalStart!!.timeInMillis + DateUtils.HOUR_IN_MILLIS
                    // The end fields are read back from the moved calendar, so a rollover into the
                    // next day, month or year shows up here. The month again gets +1 to match the
                    // one-based start month.
                    clickListener.activity.mYearEnd = clickListener.activity.mCalEnd!!.get(Calendar.YEAR)
                    clickListener.activity.mMonthEnd = clickListener.activity.mCalEnd!!.get(Calendar.MONTH) + 1
                    clickListener.activity.mDayEnd = clickListener.activity.mCalEnd!!.get(Calendar.DAY_OF_MONTH)
                    clickListener.activity.mHourEnd = clickListener.activity.mCalEnd!!.get(Calendar.HOUR_OF_DAY)
                    clickListener.activity.mMinEnd = clickListener.activity.mCalEnd!!.get(Calendar.MINUTE)
                    clickListener.activity.endDateString = "" + clickListener.activity.mYearEnd + clickListener.activity.padToTwoDigits(clickListener.activity.mMonthEnd!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mDayEnd!!)
                    // mSecEnd is not recomputed from the moved calendar, so the end time string
                    // keeps the end's earlier seconds value.
                    clickListener.activity.endTimeString = "" + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!) + clickListener.activity.padToTwoDigits(clickListener.activity.mSecEnd!!)
                    if (clickListener.activity.currentYear == clickListener.activity.mYearEnd) {
                        // Within the current year, the end shows only the time when it is on the
                        // start's day, and its month and day as well otherwise.
                        if (clickListener.activity.mMonthStart == clickListener.activity.mMonthEnd) {
                            // The same month does not mean the same day. A 23:30 start on the 10th
                            // moves the end to 00:30 on the 11th, so the end text gets its month
                            // and day.
                            if (clickListener.activity.mDayStart != clickListener.activity.mDayEnd) {
                                clickListener.activity.endDateTimeText!!.text = "" + clickListener.activity.getMonthTitle(clickListener.activity.mMonthEnd!!) + " " + clickListener.activity.mDayEnd + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!)
                            } else {
                                clickListener.activity.endDateTimeText!!.text = "" + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!)
                            }
                        } else {
                            // An end pushed into another month, such as from a late start on a
                            // month's last day, also shows its month and day.
                            clickListener.activity.endDateTimeText!!.text = "" + clickListener.activity.getMonthTitle(clickListener.activity.mMonthEnd!!) + " " + clickListener.activity.mDayEnd + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!)
                        }
                    } else {
                        // An end outside the current year, including one pushed across a year
                        // boundary, gets the year prefix, like the start text.
                        clickListener.activity.endDateTimeText!!.text = "" + clickListener.activity.mYearEnd + " " + clickListener.activity.getMonthTitle(clickListener.activity.mMonthEnd!!) + " " + clickListener.activity.mDayEnd + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!)
                    }
                } else {
                    // When the end is unchanged, its text is only rewritten for the same-month,
                    // different-day case in the current year; other end texts stay as they were.
                    if (clickListener.activity.currentYear == clickListener.activity.mYearEnd && clickListener.activity.mMonthStart == clickListener.activity.mMonthEnd) {
                        if (clickListener.activity.mDayStart != clickListener.activity.mDayEnd) {
                            clickListener.activity.endDateTimeText!!.text = "" + clickListener.activity.getMonthTitle(clickListener.activity.mMonthEnd!!) + " " + clickListener.activity.mDayEnd + " " + clickListener.activity.padToTwoDigits(clickListener.activity.mHourEnd!!) + ":" + clickListener.activity.padToTwoDigits(clickListener.activity.mMinEnd!!)
                        }
                    }
                }
            }
        }, clickListener.activity.mCalStart!!.get(Calendar.HOUR_OF_DAY), clickListener.activity.mCalStart!!.get(Calendar.MINUTE), true)
        // show() returns at once; the fields and texts above change only later, when the user
        // confirms a time.
        timePicker.show()
    }
}
