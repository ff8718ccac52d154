/*
 * Opens a date picker for the event's end, starting on the date already held in activity.mCalEnd.
 * The all-day switch decides which listener receives the picked date, so the switch must be read
 * at click time rather than when this listener is built.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.DatePickerDialog
import android.view.View

import java.util.Calendar

class OnCreateClickListener(val activity: CalendarActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // All-day events hand the date to a DateSetListener. Timed events use
        // OnCreateDateSetListener instead, which goes on to ask for an end time.
        if (activity.allDaySwitch!!.isChecked) {
            DatePickerDialog(
                activity, DateSetListener(
                    this
                ),
                activity.mCalEnd!!.get(Calendar.YEAR),
                activity.mCalEnd!!.get(Calendar.MONTH),
                activity.mCalEnd!!.get(Calendar.DAY_OF_MONTH)
            )
                .show()
        } else {
            DatePickerDialog(
                activity, OnCreateDateSetListener(
                    this
                ),
                activity.mCalEnd!!.get(Calendar.YEAR),
                activity.mCalEnd!!.get(Calendar.MONTH),
                activity.mCalEnd!!.get(Calendar.DAY_OF_MONTH)
            )
                .show()
        }
    }
}
