/*
 * Opens the local person.db SQLite database at version 1 and creates its single PersonTable.
 * SQLiteOpenHelper calls onCreate only when the file holds no database yet.
 */
package com.solbeno.freshfood.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates PersonTable; DBManager.add inserts by position, so the column order is fixed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "person.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(AppConstants.LOG_TAG, "DatabaseHelper --> onCreate");
		// _id fills itself, so an insert supplies the nine text columns in this order: name, info,
		// pro, city, area, xiaoqu, lenggui, receiver, address.
		db.execSQL("CREATE TABLE IF NOT EXISTS PersonTable"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, info TEXT, pro TEXT,"
				+ " city TEXT, area TEXT, xiaoqu TEXT, lenggui TEXT, receiver TEXT, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
