/*
 * Stand-in for the analytics SDK's spool storage: one SQLite table through android.database, an
 * "id" primary key plus the template's columns (text for string values, integer otherwise).
 * SQLite errors of put, delete and clear go to the ErrorListener.
 */
package com.evriza.capptain.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

public final class CapptainStorage {

	public interface ErrorListener {
		void onError(String operation, SQLException e);
	}

	private final SQLiteOpenHelper helper;
	private final String table;
	private final ErrorListener errorListener;

	public CapptainStorage(final Context context, final String name, final int version, final String table, final ContentValues columns, final ErrorListener errorListener) {
		this.table = table;
		this.errorListener = errorListener;
		helper = new SQLiteOpenHelper(context, name, null, version) {

			@Override
			public void onCreate(final SQLiteDatabase db) {
				final StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (final String column : columns.keySet()) {
					sql.append(", ").append(column).append((columns.get(column) instanceof String) ? " TEXT" : " INTEGER");
				}
				db.execSQL(sql.append(')').toString());
			}

			@Override
			public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
				onCreate(db);
			}
		};
	}

	/**
	 * Returns the id of the new row, or null when it could not be stored.
	 */
	public Long put(final ContentValues values) {
		try {
			return helper.getWritableDatabase().insertOrThrow(table, null, values);
		} catch (final SQLException e) {
			errorListener.onError("put", e);
			return null;
		}
	}

	public void delete(final long id) {
		try {
			helper.getWritableDatabase().delete(table, "id = ?", new String[] { String.valueOf(id) });
		} catch (final SQLException e) {
			errorListener.onError("delete", e);
		}
	}

	public void clear() {
		try {
			helper.getWritableDatabase().delete(table, null, null);
		} catch (final SQLException e) {
			errorListener.onError("clear", e);
		}
	}

	public boolean isEmpty() {
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table) == 0L;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Rows in insertion order. The scanner must be closed after use.
	 */
	public Scanner getScanner() {
		return new Scanner(helper.getReadableDatabase().query(table, null, null, null, null, null, "id"));
	}

	public static final class Scanner implements Iterable<ContentValues> {
		private final Cursor cursor;

		Scanner(final Cursor cursor) {
			this.cursor = cursor;
		}

		@Override
		public Iterator<ContentValues> iterator() {
			return new Iterator<ContentValues>() {

				@Override
				public boolean hasNext() {
					return cursor.getPosition() + 1 < cursor.getCount();
				}

				@Override
				public ContentValues next() {
					cursor.moveToNext();
					final ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, values);
					return values;
				}
			};
		}

		public void close() {
			cursor.close();
		}
	}
}
