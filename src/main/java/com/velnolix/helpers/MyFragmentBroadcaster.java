package com.velnolix.helpers;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host activity; the fragments report to it what they show and need.
 */
public interface MyFragmentBroadcaster {

	public void onFragmentChange(Fragment fragment);

	/**
	 * False for store lists other than the front page, such as a category's stores.
	 */
	public void onFrontpage(boolean frontpage);

	public void setMenuVisibility(int[] menus);

	public void showFooterMenu(boolean animate);

	public void hideFooterMenu(boolean animate);

	public void onAdPermissionChange(boolean isAllowed);

	public void onFacebookLoginRequest();
}
