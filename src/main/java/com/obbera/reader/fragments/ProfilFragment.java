/*
 * Profile screen that shows either a login button or the stored profile, depending on whether a
 * user id is stored. With no id it inflates the login view and sets up the SDK login button, and
 * the SDK's UiLifecycleHelper is passed the fragment's lifecycle calls. A login result arrives as
 * a local broadcast carrying a User. SignInTask asks the server whether that account exists. Then
 * either an "account exists" dialog or a sign-up dialog that collects an email leads on, the
 * latter to SignUpTask. On success inflateMyProfilView swaps in the profile view and broadcasts
 * the title and connected events that the side menu listens for.
 */
package com.obbera.reader.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.MTReaderLoginButton;
import com.obbera.reader.R;
import com.obbera.reader.beans.User;
import com.obbera.reader.callbacks.OnFacebookUserInfosChanged;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyButton;
import com.obbera.reader.views.MyEditText;
import com.obbera.reader.views.MyTextView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfilFragment extends Fragment {

	private MyTextView mFullName;
	private ImageView mAvatar, mCover;
	/* Facebook Login Button */
	private MTReaderLoginButton mFacebookLoginButton;
	/**
	 * Built with no status callback; onCreate, onPause, onDestroy, onActivityResult and
	 * onSaveInstanceState are passed on to it.
	 */
	private UiLifecycleHelper mUiHelper;
	private LinearLayout mContentLayout;
	private LayoutInflater mInflater;
	/**
	 * mEmailAddress holds the email typed in the sign-up dialog; it is sent to the server
	 * alongside the User's own email.
	 */
	private String mOnLineUser, mEmailAddress;
	/**
	 * Set from the login broadcast and read by both dialogs and both tasks, so none of them may
	 * run before it is set.
	 */
	private User mGraphUser;
	/**
	 * Blocks repeated login broadcasts. It is set once a SignInTask starts and cleared on offline,
	 * failure or cancel, so the user can try again.
	 */
	private Boolean isLoggedIn = false;

	// Email Pattern
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Both are rebuilt on every checkEmAll call.
	 */
	private Pattern pattern;
	private Matcher matcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUiHelper = new UiLifecycleHelper(getActivity(), null);
		mUiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_profil, container, false);
		init(rootView);
		return rootView;
	}

	private void init(ViewGroup rootView) {
		mContentLayout = (LinearLayout) rootView
				.findViewById(R.id.content_layout);
		mOnLineUser = Utils.readFromSharedPreferences(getActivity(),
				"MTREADER_SETTINGS_facebook_id");
		mInflater = LayoutInflater.from(getActivity());
		// Cleared first so a second init does not stack views.
		mContentLayout.removeAllViews();
		if (mOnLineUser == null) {
			mContentLayout.addView(mInflater.inflate(R.layout.view_authenticate,
					null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			// Found through rootView because the login view was just added inside it.
			mFacebookLoginButton = (MTReaderLoginButton) rootView
					.findViewById(R.id.facebook);
			mFacebookLoginButton.setReadPermissions(Arrays.asList("email",
					"user_photos", "user_birthday"));
			mFacebookLoginButton.setDefaultAudience(SessionDefaultAudience.EVERYONE);
			mFacebookLoginButton
					.setUserInfoChangedCallback(new OnFacebookUserInfosChanged(
							getActivity()));
			// Tying the button to this fragment sends the login activity result to this fragment's
			// onActivityResult, which passes it to mUiHelper.
			mFacebookLoginButton.setFragment(this);
		} else {
			/* Load profil */
			inflateMyProfilView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so a login result broadcast while paused is missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mFacebookCallBack,
				new IntentFilter("facebook_authorization_callback"));
		// Sets the screen title. The menu's receiver on the same action finds no "position" extra
		// and clears its highlights.
		Intent mIntent1 = new Intent("fragment_argument_title");
		mIntent1.putExtra("title",
				getString(R.string.side_menu_profil));
		Utils.sendBroadcast(getActivity(), mIntent1);
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mFacebookCallBack);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
		// The active session is saved into the bundle as well as the helper's own state.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	private BroadcastReceiver mFacebookCallBack = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// One SignInTask at a time: isLoggedIn is reset when the sign-in or sign-up fails or
			// the existing account is cancelled, so the user can log in again.
			if (!isLoggedIn) {
				mGraphUser = (User) intent.getSerializableExtra("FacebookUser");
				new SignInTask().execute();
				// Execute and the flag update both run on the main thread, so a second broadcast
				// cannot slip in between them.
				isLoggedIn = true;
			}
		}
	};

	private void showSignUpDialog() {
		final Dialog mDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_sign_up, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, 20 on every side.
		params.setMargins(20, 20, 20, 20);
		dialogView.setLayoutParams(params);

		MyTextView mFullNameTextView = (MyTextView) dialogView
				.findViewById(R.id.fullname);
		ImageView mAvatarImageView = (ImageView) dialogView
				.findViewById(R.id.avatar);
		final MyEditText mEmailEditText = (MyEditText) dialogView
				.findViewById(R.id.email);
		MyButton mConfirmButton = (MyButton) dialogView
				.findViewById(R.id.confirm);

		mFullNameTextView.setText(mGraphUser.getFullName());
		// A missing email shows as empty text so the user can type one.
		mEmailEditText.setText(mGraphUser.getEmail() == null ? ""
				: mGraphUser.getEmail());
		Utils.displayImage(
				getActivity(),
				"http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace(
						"+_UserFacebookID_+", mGraphUser.getFacebookID()),
				mAvatarImageView);

		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An invalid email keeps the dialog open. The User's email is filled in only when
				// it had none, but mEmailAddress is always set from the field.
				if (checkEmAll(mEmailEditText)) {
					if (mGraphUser.getEmail() == null)
						mGraphUser.setEmail(mEmailEditText.getText().toString());
					mEmailAddress = mEmailEditText.getText().toString();
					new SignUpTask().execute();
					mDialog.dismiss();
				}
			}
		});
		mDialog.setContentView(dialogView);

		mDialog.show();
	}

	private void showExistingAccountDialog(String message,
			final String socialNetwork) {
		final Dialog mDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_account_exists, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		dialogView.setLayoutParams(params);

		MyButton mOkButton = (MyButton) dialogView.findViewById(R.id.ok);
		MyButton mCancelButton = (MyButton) dialogView.findViewById(R.id.cancel);
		ImageView mAvatarImageView = (ImageView) dialogView
				.findViewById(R.id.avatar);
		MyTextView mMessageText = (MyTextView) dialogView
				.findViewById(R.id.message);

		mMessageText.setText(message);
		Utils.displayImage(
				getActivity(),
				"http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace(
						"+_UserFacebookID_+", mGraphUser.getFacebookID()),
				mAvatarImageView);

		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// OK keeps isLoggedIn true and goes straight to the profile view.
				inflateMyProfilView();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null) {
					// Cancel closes the session and clears its token, then resets the flag. The
					// toast names the network by replacing "+_socialNetwork_+".
					session.closeAndClearTokenInformation();
				}
				mDialog.dismiss();
				isLoggedIn = false;
				Utils.showToastOnUiTread(
						getActivity(),
						getString(
								R.string.use_another_account_to_authenticate_text)
								.replace("+_socialNetwork_+",
										socialNetwork));
			}
		});
		mDialog.setContentView(dialogView);
		mDialog.show();
	}

	private boolean checkEmAll(MyEditText email) {
		boolean isValid = false;
		if (email.getText() != null && !email.getText().toString().equals("")) {
			pattern = Pattern.compile(EMAIL_PATTERN);
			matcher = pattern.matcher(email.getText().toString());
			if (matcher.matches()) {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * The result is true if the account already exists on the server, false if not, and null when
	 * offline.
	 */
	private class SignInTask extends AsyncTask<Void, Integer, Boolean> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = Utils.getProgressDialog(getActivity(),
					getString(R.string.loading_message_text));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (Utils.isOnline(getActivity())) {
				return Services.doesFacebookExist(getActivity(),
						mGraphUser.getFacebookID(),
						mGraphUser.getFacebookAccessToken());

			} else {
				Utils.showToastOnUiTread(getActivity(),
						getString(R.string.unavailable_internet_connectivity));
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. So the
				// offline path reaches onCancelled, which resets isLoggedIn.
				cancel(true);
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.err.println(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
			isLoggedIn = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result is handled like lost connectivity and frees the flag for a retry.
			if (result == null) {
				isLoggedIn = false;
				Utils.showToastOnUiTread(getActivity(),
						getString(R.string.unavailable_internet_connectivity));
			} else if (result) {
				/* Account exists : ask before loading profil */
				String message = getString(R.string.account_facebook_already_exists)
						.replace("+_username_+", mGraphUser.getFullName());
				// "Facebook" is passed as the network name that the Cancel toast shows.
				showExistingAccountDialog(message, "Facebook");
			} else {
				/* Account doesn't exists yet : sign up */
				showSignUpDialog();
			}
		}
	}

	private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = Utils.getProgressDialog(getActivity(),
					getString(R.string.loading_message_text));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (Utils.isOnline(getActivity())) {

				// Sends both the User's own email and the address typed in the dialog.
				return Services.signIn(getActivity(),
						mGraphUser.getFacebookID(),
						mGraphUser.getFacebookAccessToken(),
						mGraphUser.getUsername(), mGraphUser.getFirstname(),
						mGraphUser.getLastname(), mGraphUser.getEmail(),
						mEmailAddress, mGraphUser.getSexe(),
						mGraphUser.getLargeAvatar());

			} else {
				Utils.showToastOnUiTread(getActivity(),
						getString(R.string.unavailable_internet_connectivity));
				cancel(true);
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
			isLoggedIn = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null) {
				isLoggedIn = false;
				Utils.showToastOnUiTread(getActivity(),
						getString(R.string.unavailable_internet_connectivity));
			} else if (result) {
				// On success the flag stays set and the profile view replaces the content.
				inflateMyProfilView();
			} else {
				isLoggedIn = false;
				Utils.showToastOnUiTread(getActivity(),
						getString(R.string.unavailable_internet_connectivity));
			}
		}
	}

	/**
	 * Reads the id, cover and full name from shared preferences, not from mGraphUser. It therefore
	 * shows whatever was stored before it runs.
	 */
	public void inflateMyProfilView() {
		mContentLayout.removeAllViews();
		mContentLayout.addView(mInflater.inflate(R.layout.view_profil, null));
		mAvatar = (ImageView) mContentLayout.findViewById(R.id.avatar);
		mCover = (ImageView) mContentLayout.findViewById(R.id.cover);
		mFullName = (MyTextView) mContentLayout.findViewById(R.id.fullname);
		mOnLineUser = Utils.readFromSharedPreferences(getActivity(),
				"MTREADER_SETTINGS_facebook_id");

		Utils.displayImage(
				getActivity(),
				"http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace(
						"+_UserFacebookID_+", mOnLineUser), mAvatar);
		Utils.displayRegularImage(getActivity(),
				Utils.readFromSharedPreferences(getActivity(),
						"MTREADER_SETTINGS_facebook_cover"), mCover);
		mFullName.setText(Utils.readFromSharedPreferences(getActivity(),
				"MTREADER_SETTINGS_facebook_full_name"));
		Intent mIntent1 = new Intent("fragment_argument_title");
		Intent mIntent2 = new Intent("facebook_connected_callback");
		mIntent1.putExtra("title",
				getString(R.string.side_menu_profil));
		Utils.sendBroadcast(getActivity(), mIntent1);
		// This broadcast makes MenuFragment refresh its header and show the disconnect row.
		Utils.sendBroadcast(getActivity(), mIntent2);
	}
}
