/*
 * Links one photo reference to a store id. Jackson fills it from the store_id and photo keys, and
 * it is Serializable so it can be passed on as a serialized value.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class StorePhotoModel implements Serializable {

	private static final long serialVersionUID = -3197539523641941350L;

	@JsonProperty("store_id")
	String store_id;

	@JsonProperty("photo")
	String photo;

	public void setStoreId(String store_id) {
		this.store_id = store_id;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getStoreId() {
		return this.store_id;
	}

	public String getPhoto() {
		return this.photo;
	}
}
