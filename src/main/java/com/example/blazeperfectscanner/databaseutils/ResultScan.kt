/*
 * One record from either results table, as the adapter shows it; the companion repeats
 * DatabaseHelper's table and column names, so the two must change together.
 */
package com.example.blazeperfectscanner.databaseutils

data class ResultScan(
    val id: Long?,
    val title: String,
    val result: String,
    val date: String,
    val cat: Int,
    val format: String
) {
    companion object {
        const val TABLE_RESULT_SCAN = "table_result_scan"
        const val TABLE_RESULT_CREATE = "table_result_create"
        const val ID = "id_"
        const val TITLE = "title"
        const val RESULT = "result"
        const val DATE = "date"
        const val CATEGORY = "cat"
        const val FORMAT = "format"
    }
}
