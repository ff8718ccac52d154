/*
 * Opens the SQLite file result.db at schema version 1 through Anko's managed helper. It defines
 * two tables with identical columns, one for scanned results and one for created results. Callers
 * reach it through the synchronized getInstance singleton or the Context.database extension, and
 * the column names match the constants in ResultScan.
 */
package com.example.blazeperfectscanner.databaseutils

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class DatabaseHelper(context: Context) : ManagedSQLiteOpenHelper(context, "result.db", null, 1) {
    companion object {
        const val TABLE_RESULT_SCAN = "table_result_scan"
        const val TABLE_RESULT_CREATE = "table_result_create"
        const val ID = "id_"
        const val TITLE = "title"
        const val RESULT = "result"
        const val DATE = "date"
        const val CATEGORY = "cat"
        const val FORMAT = "format"

        private var instance: DatabaseHelper? = null
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = DatabaseHelper(context)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // Both tables pass the ifNotExists flag, so running creation again does not fail on a
        // table that already exists.
        db?.createTable(
            TABLE_RESULT_SCAN, true,
            ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            TITLE to TEXT,
            RESULT to TEXT,
            DATE to TEXT,
            CATEGORY to INTEGER,
            FORMAT to TEXT
        )
        db?.createTable(
            TABLE_RESULT_CREATE, true,
            ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            TITLE to TEXT,
            RESULT to TEXT,
            DATE to TEXT,
            CATEGORY to INTEGER,
            FORMAT to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.dropTable("TABLE_RESULT_SCAN", true)
        db?.dropTable("TABLE_RESULT_CREATE", true)
    }
}

/**
 * Builds a new helper from the application context on each access, separate from the getInstance
 * singleton.
 */
val Context.database: DatabaseHelper
    get() {
        return DatabaseHelper(applicationContext)
    }
