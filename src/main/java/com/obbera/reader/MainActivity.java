/*
 * Runs the main screen. It starts with a CaptureFragment, swaps fragments when the footer buttons
 * or action-bar icons are tapped, and listens for local "fragment_argument_title" broadcasts that
 * carry the title of the fragment now shown. The broadcast receiver sets isShowingProfil and sets
 * isShowingScanner for most screens, and these two flags decide what the action-bar buttons and
 * the scan button do. An "id" extra in the current intent opens a MainFragment on the next
 * onResume, after onNewIntent has replaced the intent. Contact-pick results go to whatever
 * ContactCallback was last set, and Facebook session lifecycle calls go to a UiLifecycleHelper.
 */
package com.obbera.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbera.reader.callbacks.ContactCallback;
import com.obbera.reader.fragments.AboutFragment;
import com.obbera.reader.fragments.CaptureFragment;
import com.obbera.reader.fragments.HistoryFragment;
import com.obbera.reader.fragments.MainFragment;
import com.obbera.reader.fragments.ProfilFragment;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.ActionBarView;
import com.obbera.reader.views.MyTextView;

public class MainActivity extends OffScreenMenuActivity implements ActionBarView.OnBarClickListener, View.OnClickListener {
	/**
	 * Set only by the broadcast receiver, when the title equals the profile menu string. While it
	 * is true, the left button pops the back stack and the right button disconnects instead of
	 * toggling the menu and opening the profile.
	 */
	protected boolean isShowingProfil = false;
	private Fragment mContent;
	private String mOnlineUser;
	private ActionBarView mActionBar;
	private ImageView mHistoryButton, mHowToButton;
	private LinearLayout mFooterLayout;
	private UiLifecycleHelper mUiHelper;
	private MyTextView mScanButton;
	/**
	 * True while the capture screen is assumed to be on top. The scan button checks it so that it
	 * does not stack a second CaptureFragment over one already shown.
	 */
	private boolean isShowingScanner = true;
	/**
	 * Set by the popups and read in onActivityResult. While it is null, picked contacts are
	 * ignored.
	 */
	private ContactCallback contactCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper gets no status callback and receives the saved state, so a Facebook session
		// kept in onSaveInstanceState can be restored.
		mUiHelper = new UiLifecycleHelper(this, null);
		mUiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		// Registered here and unregistered in onDestroy, so title broadcasts are handled for the
		// whole life of the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("fragment_argument_title"));
	}

	private void init() {

		if (mContent == null) {
			mContent = new CaptureFragment();
			// The first screen is added under "fragment_tag_home" with both switchContent flags
			// false, while the profile and details screens pass true, true.
			Utils.switchContent(getSupportFragmentManager(), mContent, "fragment_tag_home", false, false);
			isShowingScanner = true;
		}
		// A null id means no Facebook user is stored. Both the right icon and the profile screen's
		// disconnect icon depend on it.
		mOnlineUser = Utils.readFromSharedPreferences(this, "MTREADER_SETTINGS_facebook_id");
		mActionBar = (ActionBarView) findViewById(R.id.actionBar);

		mFooterLayout = (LinearLayout) findViewById(R.id.footer);
		mScanButton = (MyTextView) findViewById(R.id.scan);
		mHistoryButton = (ImageView) findViewById(R.id.history);
		mHowToButton = (ImageView) findViewById(R.id.about);
		mScanButton.setOnClickListener(this);
		mHistoryButton.setOnClickListener(this);
		mHowToButton.setOnClickListener(this);
		mActionBar.setOnBarClickListener(this);
		displayProfilPictureOnTitleBarRightIcon();
	}

	/**
	 * ProfilFragment is added with switchContent(..., true, true), so on the profile screen
	 * popping the back stack returns to the previous fragment. Elsewhere the left icon opens or
	 * closes the sliding menu with animation.
	 */
	@Override
	public void onLeftButtonClicked(View v) {
		if (isShowingProfil) {
			getSupportFragmentManager().popBackStack();
		} else {
			getSlidingMenu().toggle(true);
		}
	}

	/**
	 * On the profile screen the right icon logs out through Utils.disconnect. Elsewhere it opens
	 * the profile under the same "fragment_tag_home" tag as the start screen.
	 */
	@Override
	public void onRightButtonClicked(View v) {
		if (isShowingProfil) {
			Utils.disconnect(this);
		} else {
			mContent = new ProfilFragment();
			Utils.switchContent(getSupportFragmentManager(), mContent, "fragment_tag_home", true, true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void displayProfilPictureOnTitleBarRightIcon() {
		if (mOnlineUser == null) {
			mActionBar.setRightIcon(R.drawable.profil);
		} else {
			String mImgUrlString = "http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200"
					.replace("+_UserFacebookID_+", mOnlineUser);
			mActionBar.setRightIcon(mImgUrlString);
		}
	}

	public ContactCallback getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(ContactCallback contactCallback) {
		this.contactCallback = contactCallback;
	}

	/*
	 * Life Cycle
	 */
	@Override
	public void onResume() {
		super.onResume();
		// PopupActivity puts the beacon minor here as "id", a widget notification its id. It is
		// shown once, then dropped from the intent.
		if (getIntent().hasExtra("id")) {
			String id = getIntent().getStringExtra("id");
			launchQrCodeDetailsFragmentWithID(id);
			// If the extra stayed, every later resume, for example after a contact pick, would
			// push another details fragment for the same id.
			getIntent().removeExtra("id");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A running activity reached again (CLEAR_TOP, SINGLE_TOP) reads the new intent's id.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		mUiHelper.onDestroy();
	}

	/**
	 * Senders must put a "title" extra, because the title is compared with equals right after
	 * being set. The stored user is read again on each broadcast because a login or logout may
	 * have changed it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mOnlineUser = Utils.readFromSharedPreferences(MainActivity.this, "MTREADER_SETTINGS_facebook_id");
			// Any open menu is closed first, so choosing a screen from the menu also hides the
			// menu.
			if (getSlidingMenu() != null && getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().toggle(true);
			}

			String mActivityTitle = intent.getStringExtra("title");
			mActionBar.setActivityTitle(mActivityTitle);

			if (mActivityTitle.equals(getString(R.string.side_menu_profil))) {
				mFooterLayout.setVisibility(View.GONE);
				isShowingProfil = true;
				// disable swiping the menu open
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mActionBar.setLeftIcon(R.drawable.retour);
				// A profile screen with no logged-in user gets no right icon (resource 0), so the
				// disconnect action is only offered when there is a user to disconnect.
				if (mOnlineUser == null) {
					mActionBar.setRightIcon(0);
				} else {
					mActionBar.setRightIcon(R.drawable.disconnect);
				}

			} else {
				// allow swiping the menu open from the margin
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				mActionBar.setLeftIcon(R.drawable.menu_icon);
				mFooterLayout.setVisibility(View.VISIBLE);
				isShowingProfil = false;
				displayProfilPictureOnTitleBarRightIcon();
			}

			// Every title except the home string clears the flag, so the next tap on scan creates
			// a fresh CaptureFragment.
			if (mActivityTitle.equals(getString(R.string.side_menu_home))) {
				isShowingScanner = true;
			} else {
				isShowingScanner = false;

			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiHelper.onActivityResult(requestCode, resultCode, data);
		// The popups' contact button picks a contact (request 0); its phone number goes to their callback.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && contactCallback != null) {
			// The picked contact's id is taken from the last path segment of the returned Uri.
			// Only the first phone-number row is passed on, and a contact with no number leaves
			// the callback uncalled.
			Cursor mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { data.getData().getLastPathSegment() }, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst())
					contactCallback.setContact(mCursor.getString(0));
				mCursor.close();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
		// The active Facebook session is stored next to the helper's state, so onCreate can hand
		// it back through mUiHelper.onCreate.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	@Override
	public void onClick(View v) {
		Fragment mFragment = null;
		String mFragmentTag = null;
		switch (v.getId()) {
		case R.id.history:
			mFragmentTag = "fragment_tag_history";
			mFragment = new HistoryFragment();
			break;
		case R.id.scan:
			// When the scanner is already shown, mFragment stays null and the tap does nothing.
			if (!isShowingScanner) {
				mFragment = new CaptureFragment();
				mFragmentTag = "fragment_tag_scanner";
				isShowingScanner = true;
			}
			break;
		case R.id.about:
			mFragmentTag = "fragment_tag_about";
			mFragment = new AboutFragment();
			break;
		default:
			break;
		}
		// Footer screens are switched with flags true, false, unlike the profile and details
		// screens, which use true, true.
		if (mFragment != null)
			Utils.switchContent(getSupportFragmentManager(), mFragment, mFragmentTag, true, false);
	}

	/**
	 * Shows the widget with that id in a new MainFragment, which gets it under
	 * "fragment_argument_id" as the "qrcode_scan_result" listeners do.
	 */
	public void launchQrCodeDetailsFragmentWithID(String id) {
		Fragment mFragment = new MainFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("fragment_argument_id", id);
		mFragment.setArguments(mBundle);
		Utils.switchContent(getSupportFragmentManager(), mFragment, "fragment_tag_home", true, true);
	}

	/*
	 * Handle Menu Option
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// The menu key toggles the sliding menu and consumes the event. It returns false only when
		// there is no menu. Every other key goes to the superclass.
		boolean consumed = true;
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			if (getSlidingMenu() != null)
				getSlidingMenu().toggle(true);
			else
				consumed = false;
			break;

		default:
			consumed = super.onKeyDown(keycode, e);
			break;
		}

		return consumed;
	}
}
