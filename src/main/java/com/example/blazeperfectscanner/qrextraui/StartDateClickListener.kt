/*
 * Opens a date picker on the activity's start date when the start field is clicked; the all-day
 * switch chooses what handles the picked date.
 */
package com.example.blazeperfectscanner.qrextraui

import android.app.DatePickerDialog
import android.view.View

import java.util.Calendar

class StartDateClickListener( val activity: CalendarActivity) : View.OnClickListener
{

    override fun onClick(v: View)
    {
        // With the switch on, the date goes to DatePickedListener. With it off, it goes to
        // StartDateSetListener, which then also asks for a time.
        if (activity.allDaySwitch!!.isChecked) {
            DatePickerDialog(activity, DatePickedListener(this@StartDateClickListener), activity.mCalStart!!.get(Calendar.YEAR), activity.mCalStart!!.get(Calendar.MONTH), activity.mCalStart!!.get(Calendar.DAY_OF_MONTH)).show()
        } else {
            DatePickerDialog(activity, StartDateSetListener(this@StartDateClickListener), activity.mCalStart!!.get(Calendar.YEAR), activity.mCalStart!!.get(Calendar.MONTH), activity.mCalStart!!.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
