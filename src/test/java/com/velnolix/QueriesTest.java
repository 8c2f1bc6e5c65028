/*
 * Tests Queries directly against a DbHelper on the application context, with a new Queries before
 * each test. It covers adding and removing users and categories, the store and photo cache, and
 * favorites and rates. Stores are built by a helper that derives every field from the id, and
 * row() flattens a store into one string so whole rows can be compared in a single assertion.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;

import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.models.CategoryModel;
import com.velnolix.models.StoreModel;
import com.velnolix.models.StorePhotoModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

	private Queries q;

	@Before
	public void open() {
		q = new Queries(new DbHelper(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Every text field is derived from the id, so two stores differ in every column.
	 */
	private static StoreModel store(String id, int rating) {
		StoreModel s = new StoreModel();
		s.setId(id);
		s.setName("name " + id);
		s.setCategory("cat-kuliner");
		s.setAddress("address " + id);
		s.setDescription("about " + id);
		s.setTelp("0274-" + id);
		s.setWebsite("http://" + id + ".example.id");
		s.setOperationTimeStart("10.00");
		s.setOperationTimeEnd("22.30");
		s.setLattitude(-7.7929);
		s.setLongitude(110.3658);
		s.setRating(rating);
		return s;
	}

	private static String row(StoreModel s) {
		// Joins the text fields with bars and appends latitude, longitude and rating without
		// separators.
		return String.join("|", s.getId(), s.getName(), s.getCategory(), s.getAddress(), s.getDescription(), s.getTelp(),
				s.getWebsite(), s.getOperationTimeStart(), s.getOperationTimeEnd()) + s.getLattitude() + s.getLongitude() + s.getRating();
	}

	private static StorePhotoModel photo(String storeId, String path) {
		StorePhotoModel p = new StorePhotoModel();
		p.setStoreId(storeId);
		p.setPhoto(path);
		return p;
	}

	@Test
	public void usersAndCategoriesAreKeptAndRemoved() {
		q.insertUser("1000", "Local User");
		// The map that getUser returns has keys with a trailing space; an unknown user gives an
		// empty map.
		assertEquals("1000", q.getUser("1000").get("user_id "));
		assertEquals("Local User", q.getUser("1000").get("name "));
		assertTrue(q.getUser("2000").isEmpty());
		q.deleteUser("1000");
		assertTrue(q.getUser("1000").isEmpty());

		CategoryModel c = new CategoryModel();
		c.setId("cat-kopi");
		c.setName("Kedai Kopi");
		c.setIcon("kopi.png");
		// An empty CategoryModel is inserted too, so two rows come back, with the filled one at
		// index 1.
		q.insertCategories(new ArrayList<>(Arrays.asList(new CategoryModel(), c)));
		ArrayList<CategoryModel> all = q.getCategories();
		assertEquals(2, all.size());
		assertEquals("cat-kopi Kedai Kopi kopi.png", all.get(1).getId() + " " + all.get(1).getName() + " " + all.get(1).getIcon());
		q.emptyCategories();
		assertTrue(q.getCategories().isEmpty());
	}

	@Test
	public void storeCacheKeepsStoresAndTheirPhotos() {
		// isNotEmpty takes a table name.
		assertFalse(q.isNotEmpty("stores"));
		q.insertStore(new ArrayList<>(Arrays.asList(store("store-01", 4), store("store-02", 5))));
		assertTrue(q.isNotEmpty("stores"));
		ArrayList<StoreModel> all = q.getStores();
		assertEquals(2, all.size());
		assertEquals(row(store("store-02", 5)), row(all.get(1)));
		StoreModel one = q.getStore("store-01");
		assertEquals("store-01 name store-01 address store-01 4", one.getId() + " " + one.getName() + " " + one.getAddress() + " " + one.getRating());
		// A missing store gives a model whose id is null.
		assertNull(q.getStore("store-09").getId());
		// The update changes only store-01; store-02 keeps its own description.
		q.updateDescription("store-01", "Sate kambing");
		assertEquals("Sate kambing", q.getStores().get(0).getDescription());
		assertEquals("about store-02", q.getStores().get(1).getDescription());
		q.emptyStore();
		assertFalse(q.isNotEmpty("stores"));

		q.insertPhoto(new ArrayList<>(Arrays.asList(photo("store-01", "/uploads/photo1.png"),
				photo("store-01", "/uploads/photo2.png"), photo("store-02", "/uploads/photo3.png"))));
		ArrayList<StorePhotoModel> photos = q.getPhoto("store-01");
		assertEquals(2, photos.size());
		assertEquals("store-01 /uploads/photo2.png", photos.get(1).getStoreId() + " " + photos.get(1).getPhoto());
		// Deleting by store id removes both photos of store-01 and leaves the one of store-02.
		q.deletePhoto("store-01");
		assertTrue(q.getPhoto("store-01").isEmpty());
		assertEquals(1, q.getPhoto("store-02").size());
		q.emptyTable("store_photos");
		assertFalse(q.isNotEmpty("store_photos"));
	}

	@Test
	public void aStoreIsAFavoriteOnceAndRatedAfterInsertRate() {
		StoreModel s = store("store-01", 0);
		assertNull(q.getFavorite("store-01").getId());
		q.insertFavorite(s);
		// A second insert of the same favorite throws SQLiteException and leaves a single row.
		assertThrows(SQLiteException.class, () -> q.insertFavorite(s));
		StoreModel f = q.getFavorite("store-01");
		assertEquals("store-01 name store-01 cat-kuliner address store-01 about store-01",
				String.join(" ", f.getId(), f.getName(), f.getCategory(), f.getAddress(), f.getDescription()));
		assertEquals(1, q.getFavorites().size());
		// Every field of the favorite survives the round trip.
		assertEquals(row(s), row(q.getFavorites().get(0)));
		q.deleteFavorite("store-01");
		assertNull(q.getFavorite("store-01").getId());
		assertTrue(q.getFavorites().isEmpty());

		assertFalse(q.isRated("store-01"));
		// A rate marks only its own store as rated.
		q.insertRate("store-01", 4);
		assertTrue(q.isRated("store-01"));
		assertFalse(q.isRated("store-02"));
	}
}
