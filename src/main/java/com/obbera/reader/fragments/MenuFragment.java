/*
 * Side menu that shows who is logged in and opens content fragments when a row is tapped, marking
 * the chosen row. init reads the stored user id from shared preferences. With no id it shows the
 * generic profile label and hides the disconnect row. With an id it shows the stored full name,
 * loads the avatar from a picture URL built from that id, and shows disconnect. Clicks clear every
 * highlight, pick a fragment and tag, and hand them to Utils.switchContent. Two local broadcast
 * receivers, registered in onCreate and removed in onDestroy, let other screens change the
 * highlight and refresh the login header.
 */
package com.obbera.reader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.reader.R;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Stored user id; null means nobody is logged in. It is read again on each connect broadcast.
	 */
	private String mOnlineUser;


	private LinearLayout mAccountButton,mHomeButton, mHistoryButton,mAboutButton,mDisconnectButton;
	private ImageView mAvatar;
	/**
	 * Indicators for the home, history, about and disconnect rows, which are positions 0 to 3 in
	 * setSelectedIndex; the account row has no indicator.
	 */
	private TextView mIndex1, mIndex2, mIndex3, mIndex4;
	private MyTextView mFullName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the layout_* attributes on the layout's root are not
		// applied.
		View mView = inflater.inflate(R.layout.fragment_menu, null);
		init(mView);
		return mView;
	}

	private void init(View mView) {
		mAccountButton = (LinearLayout) mView.findViewById(R.id.account);
		mAvatar = (ImageView) mView.findViewById(R.id.avatar);
		mHomeButton = (LinearLayout) mView.findViewById(R.id.home);
		mHistoryButton = (LinearLayout) mView.findViewById(R.id.history);
		mAboutButton = (LinearLayout) mView.findViewById(R.id.about);
		mDisconnectButton = (LinearLayout) mView.findViewById(R.id.disconnect);
		mIndex1 = (TextView) mView.findViewById(R.id.index1);
		mIndex2 = (TextView) mView.findViewById(R.id.index2);
		mIndex3 = (TextView) mView.findViewById(R.id.index3);
		mIndex4 = (TextView) mView.findViewById(R.id.index4);
		mFullName = (MyTextView) mView.findViewById(R.id.fullname);
		mOnlineUser = Utils.readFromSharedPreferences(getActivity(),
				"MTREADER_SETTINGS_facebook_id");

		// The same header logic runs again in mConnectReceiver, so changes here must be copied
		// there.
		if (mOnlineUser == null) {
			mFullName.setText(getString(R.string.side_menu_profil));
			mDisconnectButton.setVisibility(View.GONE);
		} else {
			mFullName.setText(Utils.readFromSharedPreferences(getActivity(),
					"MTREADER_SETTINGS_facebook_full_name"));
			// The avatar URL is made by replacing the placeholder token with the stored id.
			Utils.displayImage(getActivity(),
					"http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace(
							"+_UserFacebookID_+", mOnlineUser), mAvatar);
			mDisconnectButton.setVisibility(View.VISIBLE);
		}

		mAccountButton.setOnClickListener(this);
		mHomeButton.setOnClickListener(this);
		mHistoryButton.setOnClickListener(this);
		mAboutButton.setOnClickListener(this);
		mDisconnectButton.setOnClickListener(this);
		/* Focus on home item by default */
		mIndex1.setVisibility(View.VISIBLE);
		// Home is highlighted directly here, which gives the same result as setSelectedIndex(0).
		mHomeButton.setBackgroundColor(getActivity().getResources().getColor(
				R.color.menu_background_focused));
	}

	@Override
	public void onClick(View view) {
		
		// The fragment stays null for disconnect and for unknown ids, so the swap at the end is
		// skipped.
		Fragment mFragment = null;
		String mFragmentTag = null;
		Boolean addToBackStack = true;
		// Highlights are cleared before the switch, so tapping account leaves no row highlighted,
		// since that case never calls setSelectedIndex.
		resetBackgrounds();
		
		switch (view.getId()) {
		case R.id.account:
			mFragment = new ProfilFragment();
			mFragmentTag = "fragment_tag_account";
			break;
		
		case R.id.home:
			mFragment = new CaptureFragment();
			mFragmentTag = "fragment_tag_home";
			// Home is the only destination that is not added to the back stack.
			addToBackStack  = false;
			setSelectedIndex(0);
			break;
		case R.id.history:
			mFragment = new HistoryFragment();
			mFragmentTag = "fragment_tag_history";
			setSelectedIndex(1);
			break;
		case R.id.about:
			mFragment = new AboutFragment();
			mFragmentTag = "fragment_tag_about";
			setSelectedIndex(2);
			break;
		case R.id.disconnect:
			// Disconnect highlights its own row and then hands off to Utils.disconnect; no
			// fragment is shown.
			setSelectedIndex(3);
			Utils.disconnect(getActivity());
			break;
		default:
			break;
		}
		if (mFragment != null) {
			Utils.switchContent(getFragmentManager(), mFragment, mFragmentTag,
					addToBackStack, false);
		}
	}

	/**
	 * Indicators are always hidden. Backgrounds are reset only while the fragment is attached,
	 * because they need getActivity() for the colour resources. The account row's background is
	 * never changed.
	 */
	private void resetBackgrounds() {
		mIndex1.setVisibility(View.INVISIBLE);
		mIndex2.setVisibility(View.INVISIBLE);
		mIndex3.setVisibility(View.INVISIBLE);
		mIndex4.setVisibility(View.INVISIBLE);
		if(this.isAdded()){
			mHomeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background));
			mHistoryButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background));
			mAboutButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background));
			mDisconnectButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background));
		}
	}

	/**
	 * Positions 0 to 3 highlight home, history, about or disconnect. Any other value, such as -1,
	 * leaves every row cleared.
	 */
	public void setSelectedIndex(int position) {
		resetBackgrounds();
		if(this.isAdded()){
			switch (position) {
				case 0:
					mIndex1.setVisibility(View.VISIBLE);
					mHomeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background_focused));
					break;
				case 1:
					mIndex2.setVisibility(View.VISIBLE);
					mHistoryButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background_focused));
					break;
				case 2:
					mIndex3.setVisibility(View.VISIBLE);
					mAboutButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background_focused));
					break;
				case 3:
					mIndex4.setVisibility(View.VISIBLE);
					mDisconnectButton.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_background_focused));
					break;
	
				default:
					break;
			}
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no "position" extra gives -1, which clears all highlights.
			// ProfilFragment sends this action with only a "title" extra, so each time it resumes,
			// the menu ends up with no row highlighted.
			int mSelectedFragment = intent.getIntExtra(
					"position", -1);
			setSelectedIndex(mSelectedFragment);
		}
	};

	private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent after a profile loads, so the header switches to the stored name and avatar
			// without recreating the menu.
			mOnlineUser = Utils.readFromSharedPreferences(getActivity(),
					"MTREADER_SETTINGS_facebook_id");

			if (mOnlineUser == null) {
				mFullName.setText(getString(R.string.side_menu_profil));
				mDisconnectButton.setVisibility(View.GONE);
			} else {
				mFullName.setText(Utils.readFromSharedPreferences(
						getActivity(), "MTREADER_SETTINGS_facebook_full_name"));
				Utils.displayImage(
						getActivity(),
						"http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace(
								"+_UserFacebookID_+", mOnlineUser),
						mAvatar);
				mDisconnectButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers are on the app-local broadcast bus, registered once here and removed in
		// onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver,
				new IntentFilter("fragment_argument_title"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mConnectReceiver,
				new IntentFilter("facebook_connected_callback"));
		
	}

	@Override
	public void onDestroy() {

		// Both receivers must be removed here, because they hold this fragment and touch its
		// views.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mConnectReceiver);
		super.onDestroy();
	}
}
