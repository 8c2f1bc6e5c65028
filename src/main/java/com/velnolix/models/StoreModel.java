/*
 * Holds one store's details and its photo paths. The fields can be filled in three ways: the
 * JSONObject constructor reads whichever of its twelve keys are present, the setters set fields
 * one at a time, and the Jackson annotations map the same JSON keys for a mapper. Only the
 * annotations cover photos; the JSONObject constructor never reads them.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store record, filled from the server's JSON or from the local tables. Photos are added one by
 * one with setPhotos.
 */
public class StoreModel implements Serializable {

	/**
	 * Kept fixed so a serialized instance still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("_id")
	String _id;

	@JsonProperty("name")
	String name;

	@JsonProperty("category")
	String category;

	@JsonProperty("address")
	String address;

	@JsonProperty("description")
	String description;

	@JsonProperty("telp")
	String telp;

	@JsonProperty("website")
	String website;

	@JsonProperty("operation_time_start")
	String operationTimeStart;

	@JsonProperty("operation_time_end")
	String operationTimeEnd;

	/**
	 * The key keeps this spelling, which matches the lattitude column of the local tables.
	 */
	@JsonProperty("lattitude")
	double lattitude;

	@JsonProperty("longitude")
	double longitude;

	@JsonProperty("rating")
	int rating;

	/**
	 * Starts empty, so setPhotos can append to it right after construction.
	 */
	@JsonProperty("photos")
	ArrayList<String> photos = new ArrayList<String>();

	public StoreModel() {
	}

	/**
	 * Every key is optional and an absent key leaves its field unset.
	 */
	public StoreModel(JSONObject store) throws JSONException {

		// An absent key leaves the field's default: null for the strings, and 0 for lattitude,
		// longitude and rating. A present key whose value cannot be converted throws
		// JSONException, so the whole store fails rather than one field.
		if ( store.has("_id") ) {
			this.setId(store.getString("_id"));
		}

		if ( store.has("name") ) {
			this.setName(store.getString("name"));
		}

		if ( store.has("category") ) {
			this.setCategory(store.getString("category"));
		}

		if ( store.has("address") ) {
			this.setAddress(store.getString("address"));
		}

		if ( store.has("description") ) {
			this.setDescription(store.getString("description"));
		}

		if ( store.has("telp") ) {
			this.setTelp(store.getString("telp"));
		}

		if ( store.has("website") ) {
			this.setWebsite(store.getString("website"));
		}

		if ( store.has("operation_time_start") ) {
			this.setOperationTimeStart(store.getString("operation_time_start"));
		}

		if ( store.has("operation_time_end") ) {
			this.setOperationTimeEnd(store.getString("operation_time_end"));
		}

		// getDouble also accepts a numeric string, so "-7.8" reads as -7.8.
		if ( store.has("lattitude") ) {
			this.setLattitude(store.getDouble("lattitude"));
		}

		if ( store.has("longitude") ) {
			this.setLongitude(store.getDouble("longitude"));
		}

		// getInt truncates a fractional value, so a rating of 3.7 becomes 3.
		if ( store.has("rating") ) {
			this.setRating(store.getInt("rating"));
		}
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTelp(String telp) {
		this.telp = telp;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setOperationTimeStart(String operationTimeStart) {
		this.operationTimeStart = operationTimeStart;
	}

	public void setOperationTimeEnd(String operationTimeEnd) {
		this.operationTimeEnd = operationTimeEnd;
	}

	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * Adds one photo path to the list.
	 */
	public void setPhotos(String photo) {
		// Appends rather than replaces, so calling it once per stored photo builds the list.
		// Calling it twice with the same path adds a duplicate.
		this.photos.add(photo);
	}

	public String getId() {
		return this._id;
	}

	public String getName() {
		return this.name;
	}

	public String getCategory() {
		return this.category;
	}

	public String getAddress() {
		return this.address;
	}

	public String getDescription() {
		return this.description;
	}

	public String getTelp() {
		return this.telp;
	}

	public String getWebsite() {
		return this.website;
	}

	public String getOperationTimeStart() {
		return this.operationTimeStart;
	}

	public String getOperationTimeEnd() {
		return this.operationTimeEnd;
	}

	public double getLattitude() {
		return this.lattitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public int getRating() {
		return this.rating;
	}

	/**
	 * Returns the list itself, so a caller's changes alter this store's photos.
	 */
	public ArrayList<String> getPhotos() {
		return this.photos;
	}
}
