/*
 * Reads and writes the app's local SQLite tables for users, favorites, stores, categories, store
 * photos and submitted ratings, turning rows into model objects and back. Each method gets a
 * database handle from the DbHelper given to the constructor and keeps it in the shared db field.
 * It then runs one statement, or one loop of inserts, and closes the handle, so nothing but
 * construction has to happen first. Reads return an empty map, an empty list or a blank model
 * rather than null when no row matches.
 */
package com.velnolix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnolix.models.CategoryModel;
import com.velnolix.models.StoreModel;
import com.velnolix.models.StorePhotoModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access for the local SQLite tables: users, favorites, stores, categories, store photos and
 * ratings. Every method opens the database and closes it, with its cursor, before returning.
 */
public class Queries {
	
	/**
	 * Source of database handles; each method asks it for a fresh readable or writable one.
	 */
	private DbHelper dbHelper;
	/**
	 * Reassigned at the start of every method and closed at its end, so it carries nothing from
	 * one call to the next.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Keeps only the helper; no database is opened until a method runs.
	 */
	public Queries(DbHelper dbHelper) {
		// constructor
		this.dbHelper = dbHelper;
	}
	
	// EMPTY TABLE
	public void emptyTable(String table) {
		// Deletes every row in the named table; an exception while opening or deleting is printed
		// and swallowed, so the caller cannot tell whether rows were removed.
		try {
			db = this.dbHelper.getWritableDatabase();
			db.delete(table, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	
	// DELETE USER
	public void deleteUser(String id) {
		db = dbHelper.getWritableDatabase();
		// Removes the rows whose user_id equals the given id; an id with no row is not an error.
		db.delete("user", "user_id =?", new String[]{id});
		db.close();
	}
	// INSERT USER
	public void insertUser(String id, String name) {
		db = dbHelper.getWritableDatabase();
		// The keys given here include a trailing space, as in "user_id "; insert returns -1 on
		// failure, and that result is ignored.
		ContentValues value = new ContentValues();
		value.put("user_id ", id);
		value.put("name ", name);
		db.insert("user", null, value);
		db.close();
	}
	// GET USER
	public HashMap<String, String> getUser(String id) {
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM user WHERE user_id  =? LIMIT 1";
		Cursor mCursor = db.rawQuery(sql, new String[]{id});
		
		// Stays empty when no row matches, so callers test for a missing key rather than for null.
		HashMap<String,String> user = new HashMap<String,String>();
		
		mCursor.moveToFirst();
		
		if (!mCursor.isAfterLast()) {
			// The map keys keep a trailing space ("user_id ", "name "), unlike the column names
			// read here, so callers must look values up with those exact keys.
			user.put("user_id ", mCursor.getString(mCursor.getColumnIndex("user_id")));
			user.put("name ", mCursor.getString(mCursor.getColumnIndex("name")));
		}
		
		mCursor.close();
		db.close();
		
		return user;
	}
	
	// INSERT FAVORITE
	public void insertFavorite(StoreModel store) {
		db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		// Copies the same store fields as insertStore except rating.
		value.put("store_id ", store.getId());
		value.put("name ", store.getName());
		value.put("category ", store.getCategory());
		value.put("address ", store.getAddress());
		value.put("description ", store.getDescription());
		value.put("telp ", store.getTelp());
		value.put("website ", store.getWebsite());
		value.put("operation_time_start ", store.getOperationTimeStart());
		value.put("operation_time_end ", store.getOperationTimeEnd());
		value.put("lattitude ", store.getLattitude());
		value.put("longitude ", store.getLongitude());
		// insertOrThrow raises SQLException on failure instead of returning -1 like insert, so a
		// failed save reaches the caller.
		db.insertOrThrow("favorites", null, value);
		db.close();
	}
	
	// DELETE FAVORITE
	public void deleteFavorite(String id) {
		db = dbHelper.getWritableDatabase();
		db.delete("favorites", "store_id =?", new String[]{id});
		db.close();
	}
	
	// DELETE STORE (EMPTY STORE)
	public void emptyStore() {
		// Same effect as emptyTable("stores") but without its exception handling.
		db = dbHelper.getWritableDatabase();
		db.delete("stores", null, null);
		db.close();
	}
	
	// EMPTY CATEGORIES
	public void emptyCategories() {
		db = dbHelper.getWritableDatabase();
		db.delete("categories", null, null);
		db.close();
	}
	
	// INSERT STORE
	public void insertStore(ArrayList<StoreModel> stores) {
		db = dbHelper.getWritableDatabase();
		// One ContentValues is reused for every row and cleared first, so no field of the previous
		// store carries over.
		ContentValues value = new ContentValues();
		for (int i = 0; i < stores.size(); i++) {
			StoreModel store = stores.get(i);
			value.clear();
			value.put("store_id ", store.getId());
			value.put("name ", store.getName());
			value.put("category ", store.getCategory());
			value.put("address ", store.getAddress());
			value.put("description ", store.getDescription());
			value.put("telp ", store.getTelp());
			value.put("website ", store.getWebsite());
			value.put("operation_time_start ", store.getOperationTimeStart());
			value.put("operation_time_end ", store.getOperationTimeEnd());
			value.put("lattitude ", store.getLattitude());
			value.put("longitude ", store.getLongitude());
			value.put("rating ", store.getRating());
			// Each row is inserted on its own, without a transaction, so if insertOrThrow throws
			// partway, the stores before it stay in the table and the rest are not inserted.
			db.insertOrThrow("stores", null, value);
		}
		db.close();	
	}
	
	// INSERT CATEGORIES
	public void insertCategories(ArrayList<CategoryModel> categories) {
		db = dbHelper.getWritableDatabase();
		for (CategoryModel category : categories) {
			ContentValues value = new ContentValues();
			value.put("category_id ", category.getId());
			value.put("category_name ", category.getName());
			value.put("category_icon ", category.getIcon());
			// A failed insert returns -1 and is ignored, so the loop goes on with the next
			// category.
			db.insert("categories", null, value);
		}
		db.close();
	}
	
	// GET CATEGORIES
	public ArrayList<CategoryModel> getCategories() {
		ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM categories";
		Cursor mCursor = db.rawQuery(sql, null);		
		// On an empty result moveToFirst leaves the cursor past the end, so the isAfterLast test
		// skips the do-while and an empty list is returned.
		mCursor.moveToFirst();
			
		if (!mCursor.isAfterLast()) {
			do {
					CategoryModel category = new CategoryModel();
					category.setId(mCursor.getString(mCursor.getColumnIndex("category_id")));
					category.setName(mCursor.getString(mCursor.getColumnIndex("category_name")));
					category.setIcon(mCursor.getString(mCursor.getColumnIndex("category_icon")));
					categories.add(category);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();
		
		return categories;
	}
	
	// GET STORE (SIMPLEST FORM)
	public StoreModel getStore(String id) {
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM stores WHERE store_id = ?";
		Cursor mCursor = db.rawQuery(sql, new String[]{id});		
		
		// Returned even when no row matches, so callers get a blank model, never null; only id,
		// name, address and rating are filled.
		StoreModel store = new StoreModel();
		mCursor.moveToFirst();
		
		if (!mCursor.isAfterLast()) {
			store.setId(mCursor.getString(mCursor.getColumnIndex("store_id")));
			store.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			store.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
			store.setRating(mCursor.getInt(mCursor.getColumnIndex("rating")));
		}
		
		mCursor.close();
		db.close();
		return store;
	}

	
	// CHECK IF TABLE IS NOT EMPTY
	public boolean isNotEmpty(String table) {
		db = dbHelper.getReadableDatabase();
		// The table name is spliced into the SQL text, so it must be a known table name and not
		// outside input.
		String sql = "SELECT * FROM " + table + " LIMIT 1";
		Cursor mCursor = db.rawQuery(sql, null);		
		mCursor.moveToFirst();
		// With LIMIT 1 the count is 0 or 1, so this only tests whether any row exists.
		boolean notEmpty = mCursor.getCount() > 0;
		mCursor.close();
		db.close();
		return notEmpty;
	}
	
	// GET STORES
	public ArrayList<StoreModel> getStores() {
		ArrayList<StoreModel> stores = new ArrayList<StoreModel>();
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM stores";
		Cursor mCursor = db.rawQuery(sql, null);		
		mCursor.moveToFirst();
		
		if (!mCursor.isAfterLast()) {
				do {
					// Maps all twelve columns that insertStore writes; lattitude and longitude are
					// read as doubles and rating as an int.
					StoreModel store = new StoreModel();
					store.setId(mCursor.getString(mCursor.getColumnIndex("store_id")));
					store.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					store.setCategory(mCursor.getString(mCursor.getColumnIndex("category")));
					store.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
					store.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
					store.setWebsite(mCursor.getString(mCursor.getColumnIndex("website")));
					store.setTelp(mCursor.getString(mCursor.getColumnIndex("telp")));
					store.setOperationTimeStart(mCursor.getString(mCursor.getColumnIndex("operation_time_start")));
					store.setOperationTimeEnd(mCursor.getString(mCursor.getColumnIndex("operation_time_end")));
					store.setLattitude(mCursor.getDouble(mCursor.getColumnIndex("lattitude")));
					store.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
					store.setRating(mCursor.getInt(mCursor.getColumnIndex("rating")));
					stores.add(store);
				} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();
		
		return stores;
	}
	
	// UPDATE STORE DESCRIPTION
	public void updateDescription(String id, String desc) {
		db = dbHelper.getWritableDatabase();
		// Bound arguments keep the description text out of the SQL string; a store id with no row
		// updates nothing.
		db.execSQL("UPDATE stores SET description = ? WHERE store_id = ?", new Object[]{desc, id});
		db.close();
	}
	
	// GET FAVORITE STORES
	public ArrayList<StoreModel> getFavorites() {
		ArrayList<StoreModel> stores = new ArrayList<StoreModel>();
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM favorites";
		Cursor mCursor = db.rawQuery(sql, null);		
		mCursor.moveToFirst();
		
		if (!mCursor.isAfterLast()) {
				do {
					// Same mapping as getStores except rating, which insertFavorite never writes
					// for favorites rows.
					StoreModel store = new StoreModel();
					store.setId(mCursor.getString(mCursor.getColumnIndex("store_id")));
					store.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					store.setCategory(mCursor.getString(mCursor.getColumnIndex("category")));
					store.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
					store.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
					store.setWebsite(mCursor.getString(mCursor.getColumnIndex("website")));
					store.setTelp(mCursor.getString(mCursor.getColumnIndex("telp")));
					store.setOperationTimeStart(mCursor.getString(mCursor.getColumnIndex("operation_time_start")));
					store.setOperationTimeEnd(mCursor.getString(mCursor.getColumnIndex("operation_time_end")));
					store.setLattitude(mCursor.getDouble(mCursor.getColumnIndex("lattitude")));
					store.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("longitude")));
					stores.add(store);
				} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();
		
		return stores;
	}
	
	
	// DELETE STORE PHOTOS
	public void deletePhoto(String id) {
		db = dbHelper.getWritableDatabase();
		// Deletes every photo row of the given store at once.
		db.delete("store_photos", "store_id  = ?", new String[]{id});
		db.close();
	}
	
	// INSERT STORE PHOTOS
	public void insertPhoto(ArrayList<StorePhotoModel> photos) {
		db = dbHelper.getWritableDatabase();
		for(int i = 0; i < photos.size(); i++) {
			// Each photo gets a new ContentValues; a failed insert returns -1 and is skipped
			// without notice.
			ContentValues value = new ContentValues();
			value.put("store_id ", photos.get(i).getStoreId());
			value.put("photo ", photos.get(i).getPhoto());
			db.insert("store_photos", null, value);
		}
		db.close();
	}
	
	// GET STORE PHOTOS
	public ArrayList<StorePhotoModel> getPhoto(String id) {
		// Empty when the store has no photos; the query sets no ORDER BY, so row order is whatever
		// SQLite returns.
		ArrayList<StorePhotoModel> returned = new ArrayList<StorePhotoModel>();
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM store_photos WHERE store_id  = ?";
		Cursor mCursor = db.rawQuery(sql, new String[]{id});
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			do {
				StorePhotoModel model = new StorePhotoModel();
				model.setStoreId(mCursor.getString(mCursor.getColumnIndex("store_id")));
				model.setPhoto(mCursor.getString(mCursor.getColumnIndex("photo")));
				returned.add(model);
			} while (mCursor.moveToNext());
		}
		
		mCursor.close();
		db.close();
		
		return returned;
	}
	
	// GET FAVORITE STORE
	public StoreModel getFavorite(String id) {
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM favorites WHERE store_id  = ? LIMIT 1";
		Cursor mCursor = db.rawQuery(sql, new String[]{id});
		
		mCursor.moveToFirst();
		
		// Returned blank when no row matches; only id, name, category, address and description are
		// filled, so coordinates and hours stay at the model's defaults.
		StoreModel favorite = new StoreModel();
		mCursor.moveToFirst();
		
		if (!mCursor.isAfterLast()) {
				favorite.setId(mCursor.getString(mCursor.getColumnIndex("store_id")));
				favorite.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				favorite.setCategory(mCursor.getString(mCursor.getColumnIndex("category")));
				favorite.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				favorite.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
		}
		
		mCursor.close();
		db.close();
		return favorite;
	}
	
	// CHECK IF RATED !!!
	public boolean isRated(String id) {
		db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM stores_rated WHERE store_id  = ? LIMIT 1";
		Cursor mCursor = db.rawQuery(sql, new String[]{id});
		mCursor.moveToFirst();
		// The count is 0 or 1 because of LIMIT 1; it is read before the cursor and db are closed.
		boolean rated = mCursor.getCount() > 0;
		mCursor.close();
		db.close();
		return rated;
	}
	
	// INSERT RATE
	public void insertRate(String id, int rate) {
		db = dbHelper.getWritableDatabase();
		// No check is made for an earlier row, so rating a store twice adds a second row; isRated
		// only asks whether at least one exists.
		ContentValues value = new ContentValues();
		value.put("store_id ", id);
		value.put("rating ", rate);
		db.insert("stores_rated", null, value);	
		db.close();
	}
}
