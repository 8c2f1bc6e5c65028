/*
 * Holds one category's id, icon and name, which Jackson maps from the JSON keys category_id,
 * category_icon and category_name onto the private fields through the @JsonProperty annotations.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CategoryModel {

	@JsonProperty("category_id")
	private String category_id;

	@JsonProperty("category_icon")
	private String category_icon;

    @JsonProperty("category_name")
    private String category_name;

	public void setId(String id) {
		this.category_id = id;
	}

    public void setIcon(String icon) {
        this.category_icon = icon;
    }

    public String getIcon() {
        return this.category_icon;
    }

	public String getId() {
		return this.category_id;
	}

    public void setName(String name) {
        this.category_name = name;
    }

    public String getName() {
        return this.category_name;
    }
}
