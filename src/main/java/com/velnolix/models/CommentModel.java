/*
 * Carries one comment on a store. Jackson can fill it through the @JsonProperty keys, or the
 * JSONObject constructor can build it from a different key set. It is Serializable, so instances
 * can be passed on as serialized values.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel implements Serializable {

	private static final long serialVersionUID = 671362384513402514L;

	@JsonProperty("_id")
	String _id;

	@JsonProperty("storeId")
	String storeId;

	@JsonProperty("author")
	String author;

	@JsonProperty("authorId")
	String authorId;

	@JsonProperty("commentDate")
	String commentDate;

	@JsonProperty("message")
	String message;

	public CommentModel() {
	}

	/**
	 * Copies only the keys that are present, so an absent key leaves its field null. A present
	 * value that getString can't read as a string throws JSONException out of the constructor.
	 */
	public CommentModel(JSONObject comment) throws JSONException {

		if ( comment.has("_id") ) {
			this.setId(comment.getString("_id"));
		}

		// The input keys here are store and, below, date, not the storeId and commentDate keys of
		// the Jackson mapping, so the two ways of building accept different JSON.
		if ( comment.has("store") ) {
			this.setStoreId(comment.getString("store"));
		}

		if ( comment.has("author") ) {
			this.setAuthor(comment.getString("author"));
		}

		if ( comment.has("authorId") ) {
			this.setAuthorId(comment.getString("authorId"));
		}

		if ( comment.has("date") ) {
			this.setCommentDate(comment.getString("date"));
		}

		if ( comment.has("message") ) {
			this.setMessage(comment.getString("message"));
		}
		
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return this._id;
	}

	public String getStoreId() {
		return this.storeId;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getAuthorId() {
		return this.authorId;
	}

	public String getCommentDate() {
		return this.commentDate;
	}

	public String getMessage() {
		return this.message;
	}
}
