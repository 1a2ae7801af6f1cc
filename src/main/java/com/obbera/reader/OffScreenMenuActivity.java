/*
 * Activities that extend this one get a sliding side menu. setContentView wraps the given layout
 * as the menu's content and puts MenuFragment into the menu frame.
 */
package com.obbera.reader;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbera.reader.fragments.MenuFragment;

/**
 * Activity whose content sits under a sliding side menu that holds MenuFragment.
 */
public class OffScreenMenuActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
		FrameLayout mMenuFrame = new FrameLayout(this);
		// The id must be set before the transaction below, because that transaction places the
		// fragment by looking up R.id.menu_frame.
		mMenuFrame.setId(R.id.menu_frame);
		mSlidingMenu.setMenu(mMenuFrame);
		super.setContentView(mSlidingMenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
	}

	/**
	 * Null until setContentView(int) has run.
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
