/*
 * Callback that ResultModAdapter fires on every row bind, with the row's item and position.
 */
package com.example.blazeperfectscanner.databaseutils

import android.view.View

interface BlazeRecyclerViewListener {
    fun onBlazeRecyclerViewListener(view: View, result: ResultScan, position: Int)
}
