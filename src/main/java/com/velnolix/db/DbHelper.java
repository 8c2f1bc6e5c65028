/*
 * Creates the app's six local tables when the database file is first opened at version 1. The
 * favorites and stores tables share one column list, so a favorite row and a store row carry the
 * same fields, and only stores add a rating.
 */
package com.velnolix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite schema that Queries reads and writes.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "velnolix.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared by favorites and stores, so a column changed here changes both tables.
	 * SQLiteOpenHelper runs onCreate only for a new database file, so an existing database keeps
	 * its old layout while the version stays 1.
	 */
	private static final String STORE_COLUMNS = "name TEXT, category TEXT, address TEXT, description TEXT, telp TEXT, "
			+ "website TEXT, operation_time_start TEXT, operation_time_end TEXT, lattitude REAL, longitude REAL";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (user_id TEXT, name TEXT)");
		// a store can be a favorite once, so a second insert fails
		db.execSQL("CREATE TABLE favorites (store_id TEXT UNIQUE, " + STORE_COLUMNS + ")");
		db.execSQL("CREATE TABLE stores (store_id TEXT, " + STORE_COLUMNS + ", rating INTEGER)");
		db.execSQL("CREATE TABLE categories (category_id TEXT, category_name TEXT, category_icon TEXT)");
		db.execSQL("CREATE TABLE store_photos (store_id TEXT, photo TEXT)");
		db.execSQL("CREATE TABLE stores_rated (store_id TEXT, rating INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
