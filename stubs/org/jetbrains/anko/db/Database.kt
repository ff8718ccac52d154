// Small replacement for Anko SQLite (org.jetbrains.anko.db), which no registry serves: only what
// the app calls, on android.database.sqlite. See README.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(context, name, factory, version) {
    private var openCount = 0
    private var db: SQLiteDatabase? = null

    /** Runs f on the writable database, and closes it when no other use is running. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val database = synchronized(this) {
            openCount++
            db ?: writableDatabase.also { db = it }
        }
        try {
            return database.f()
        } finally {
            synchronized(this) {
                if (--openCount == 0) {
                    database.close()
                    db = null
                }
            }
        }
    }
}

open class SqlType(val sql: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$sql ${modifier.sql}")
}

class SqlTypeModifier(val sql: String)

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(${columns.joinToString { "`${it.first}` ${it.second.sql}" }});")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`;")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val content = ContentValues()
    for ((key, value) in values) {
        // Anko's own insert throws IllegalArgumentException for an unsupported value type. This
        // stub instead stores any other value as its toString().
        when (value) {
            null -> content.putNull(key)
            is Int -> content.put(key, value)
            is Long -> content.put(key, value)
            is Double -> content.put(key, value)
            is Float -> content.put(key, value)
            is Boolean -> content.put(key, value)
            is ByteArray -> content.put(key, value)
            else -> content.put(key, value.toString())
        }
    }
    return insert(tableName, null, content)
}

/** Each "{name}" in whereClause is bound as an SQL parameter to the value given for name. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val named = args.toMap()
    val bound = ArrayList<String>()
    val where = Regex("\\{([^}]+)\\}").replace(whereClause) {
        bound.add(named.getValue(it.groupValues[1]).toString())
        "?"
    }
    return delete(tableName, where.ifEmpty { null }, bound.toTypedArray())
}

interface RowParser<out T> {
    fun parseRow(cursor: Cursor): T
}

class SelectQueryBuilder(val db: SQLiteDatabase, val tableName: String)

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

/**
 * Anko's select builder can limit columns, add where clauses, order rows, and set limits. This
 * stub's builder only names a table, so parseList always reads every row with every column.
 */
fun <T : Any> SelectQueryBuilder.parseList(parser: RowParser<T>): List<T> =
    db.query(tableName, null, null, null, null, null, null).use { cursor ->
        val list = ArrayList<T>()
        while (cursor.moveToNext()) list.add(parser.parseRow(cursor))
        list
    }

/** Builds T through its constructor whose parameters match the columns in number and order. */
inline fun <reified T : Any> classParser(): RowParser<T> = object : RowParser<T> {
    override fun parseRow(cursor: Cursor): T {
        val constructor = T::class.java.constructors.first { it.parameterTypes.size == cursor.columnCount }
        val values = constructor.parameterTypes.mapIndexed { i, type ->
            when {
                cursor.isNull(i) -> null
                type == Int::class.java || type == Int::class.javaObjectType -> cursor.getInt(i)
                type == Long::class.java || type == Long::class.javaObjectType -> cursor.getLong(i)
                type == Double::class.java || type == Double::class.javaObjectType -> cursor.getDouble(i)
                else -> cursor.getString(i)
            }
        }
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*values.toTypedArray()) as T
    }
}
