package com.example.blazeperfectscanner.databaseutils

import android.content.Context

/**
 * Builds a new helper from the application context on each access rather than returning the shared
 * one from getInstance.
 */
val Context.database: DatabaseHelper
    get() {
        return DatabaseHelper(applicationContext)
    }
