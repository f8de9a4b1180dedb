package com.devtodev.analytics.internal.storage

import analytics.convert.fillContentValues
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.devtodev.analytics.internal.domain.DbModel
import storage.query.BooleanColumn
import storage.query.DbValue
import storage.query.IntColumn
import storage.query.LongColumn
import storage.query.NullableLongColumn
import storage.query.NullableStringColumn
import storage.query.ParamBinder
import storage.query.RemoverPattern
import storage.query.SelectParameter
import storage.query.StringColumn

/**
 * The SDK's rows on the app's SQLite: one table per row class (named after it), its columns taken
 * from the row's modelColumnsTypes, each column's ColumnType giving its SQL type.
 */
internal class Storage(context: Context) : SQLiteOpenHelper(context, "analytics.db", null, 1) {
    // Tables made (or found) since the file was opened.
    private val tables = mutableSetOf<String>()

    // Tables are made at their first use (table()); a new file holds none, so none stays remembered.
    override fun onCreate(db: SQLiteDatabase) = tables.clear()

    // The columns come from the row classes: a new version drops every table, first use makes them anew.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val query = "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' " +
            "AND name != 'android_metadata'"
        db.rawQuery(query, null).use { while (it.moveToNext()) db.execSQL("DROP TABLE ${it.getString(0)}") }
        tables.clear()
    }

    fun <T : DbModel> insert(model: T): T {
        val values = ContentValues().fillContentValues(model.toList())
        model.idKey = writableDatabase.insertOrThrow(table(model), null, values)
        return model
    }

    fun update(model: DbModel) {
        val values = ContentValues().fillContentValues(model.toList())
        writableDatabase.update(table(model), values, "_id = ?", arrayOf(model.idKey.toString()))
    }

    /** The rows that match every param, oldest first, each read into a model from [factory]. */
    fun <T : DbModel> select(factory: () -> T, params: List<EventParam> = emptyList()): List<T> {
        val (selection, args) = where(params)
        val rows = mutableListOf<T>()
        writableDatabase.query(table(factory()), null, selection, args, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) rows += factory().apply {
                idKey = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                updateData(modelColumnsTypes.filter { it.columnName != "_id" }.map { read(cursor, it) })
            }
        }
        return rows
    }

    /** Deletes the rows that match every param; no params delete every row of the table. */
    fun <T : DbModel> delete(factory: () -> T, params: List<EventParam> = emptyList()) {
        val (selection, args) = where(params)
        writableDatabase.delete(table(factory()), selection, args)
    }

    private fun table(model: DbModel): String {
        val name = model.javaClass.simpleName
        // Opened before the set is read: a new file clears it (onCreate).
        val db = writableDatabase
        if (name !in tables) {
            val columns = model.modelColumnsTypes.joinToString { "${it.columnName} ${columnSql(it)}" }
            db.execSQL("CREATE TABLE IF NOT EXISTS $name ($columns)")
            tables += name
        }
        return name
    }

    private fun columnSql(column: SelectParameter): String =
        if (column.columnName == "_id") "INTEGER PRIMARY KEY AUTOINCREMENT" else when (column.columnType) {
            LongColumn, BooleanColumn, IntColumn -> "INTEGER NOT NULL"
            StringColumn -> "TEXT NOT NULL"
            NullableStringColumn -> "TEXT"
            NullableLongColumn -> "INTEGER"
        }

    private fun read(cursor: Cursor, column: SelectParameter): EventParam {
        val i = cursor.getColumnIndexOrThrow(column.columnName)
        val value = when (column.columnType) {
            LongColumn -> DbValue.LongValue(cursor.getLong(i))
            StringColumn -> DbValue.StringValue(cursor.getString(i))
            NullableStringColumn -> DbValue.NullableStringValue(cursor.getString(i))
            BooleanColumn -> DbValue.BooleanValue(cursor.getInt(i) != 0)
            IntColumn -> DbValue.IntValue(cursor.getInt(i))
            NullableLongColumn -> DbValue.NullableLongValue(if (cursor.isNull(i)) null else cursor.getLong(i))
        }
        return EventParam(column.columnName, value)
    }

    // The WHERE clause and its arguments, every param compared for equality (null when none).
    private fun where(params: List<EventParam>): Pair<String?, Array<String?>?> {
        if (params.isEmpty()) return null to null
        val selection = StringBuilder()
        val args = mutableListOf<String?>()
        params.forEach { ParamBinder.ClauseBuilder.appendSelection(it, selection, args, RemoverPattern.Equal) }
        return selection.toString() to args.toTypedArray()
    }
}
