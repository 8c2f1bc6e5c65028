/*
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib), which no
 * registry serves. A small working replacement for running the app under Robolectric: it holds the
 * menu behind the content, opens and closes it, and keeps its touch mode and the offset that
 * leaves the content visible beside the open menu. It draws no shadow and no fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind, above;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		// The content covers the menu: it is drawn on the theme's window background.
		TypedArray window = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(window.getDrawable(0));
		window.recycle();
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu appears at once, without the library's slide animation.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only stored: no drag opens this menu, whereas the library's mode sets where a drag may
	 * start.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		// The menu leaves this much of the content visible at its right edge.
		behind.setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setFadeDegree(float degree) {
	}
}
