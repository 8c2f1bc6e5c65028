/*
 * Holds the four views that show one store's image, name, description and address.
 */
package com.velnolix.models;

import android.widget.ImageView;
import android.widget.TextView;

public class LayoutModel {
	public ImageView store_image;
	public TextView store_name;
	public TextView store_description;
	public TextView store_address;
}
