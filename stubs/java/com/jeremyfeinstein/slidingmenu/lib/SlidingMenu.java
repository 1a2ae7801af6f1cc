package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu library: a content view with a menu view laid over
 * it, opened and closed by toggle. The touch mode is kept but there are no swipe gestures.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	private View mMenu;
	private int mTouchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mMenu = menu;
		mMenu.setVisibility(GONE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle(boolean animate) {
		mMenu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}
}
