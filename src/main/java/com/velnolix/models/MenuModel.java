/*
 * Pairs a menu icon, kept as an int, with the item's label text. It is built either empty, for
 * Jackson to fill from menu_icon and menu_item, or directly through the two-argument constructor.
 */
package com.velnolix.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MenuModel implements Serializable {

    private static final long serialVersionUID = 6674143964499495112L;

    @JsonProperty("menu_icon")
    private int menu_icon;

    @JsonProperty("menu_item")
    private String menu_item;

    public MenuModel() { }

    public MenuModel(int menu_icon, String menu_item) {
        this.menu_icon = menu_icon;
        this.menu_item = menu_item;
    }

    public void setMenuIcon(int menu_icon) {
        this.menu_icon = menu_icon;
    }

    public void setMenuItem(String menu_item) {
        this.menu_item = menu_item;
    }

    public int getMenuIcon() {
        return this.menu_icon;
    }

    public String getMenuItem() {
        return this.menu_item;
    }
}
