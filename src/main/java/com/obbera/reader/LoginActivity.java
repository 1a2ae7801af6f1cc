/*
 * Decides at start-up whether to go straight to MainActivity or to show a Facebook login screen,
 * and then drives sign-in and sign-up. A Facebook id stored in shared preferences skips the login
 * screen. Otherwise the receiver registered for the local "facebook_authorization_callback"
 * broadcast takes the User it carries and starts SignInTask, which asks the server whether the
 * Facebook account exists. An existing account gets a dialog to continue or cancel. A new account
 * gets a sign-up dialog that collects an email address and runs SignUpTask, which opens
 * MainActivity on success. isLoggedIn stops repeated broadcasts from starting a second flow and is
 * reset whenever a step fails, is cancelled or is refused.
 */
package com.obbera.reader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.MTReaderLoginButton;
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

public class LoginActivity extends Activity implements OnClickListener {

	/* ******************************************************************** */
	/* ***************************** VARIABLES **************************** */
	/* ******************************************************************** */

	private Boolean isLoggedIn = false;

	private MTReaderLoginButton mFacebookLoginButton;
	private UiLifecycleHelper mUiHelper;

	private RelativeLayout mSkipAuthenticationButton;

	/**
	 * Filled by the broadcast receiver before SignInTask starts; both tasks and both dialogs read
	 * it, so it must be non-null before any of them runs.
	 */
	private User mGraphUser;

	/**
	 * The address typed in the sign-up dialog, sent to the server in addition to the Facebook
	 * email.
	 */
	private String mEmailAddress;

	/**
	 * Recompiled on every call to checkEmAll rather than kept between calls.
	 */
	private Pattern pattern;
	private Matcher matcher;
	/**
	 * The address needs at least one dot after the "@" and must end in a label of two or more
	 * letters: "x@my-site.org" matches, while "a@b" fails because the final dotted group is
	 * required.
	 */
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/* ******************************************************************** */
	/* *************************** CONSTRUCTORS *************************** */
	/* ******************************************************************** */

	/**
	 * Default Constructor
	 */
	public LoginActivity(){
	}

	/* ******************************************************************** */
	/* ************************** OVERRIDE METHODS ************************ */
	/* ******************************************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper is created with a null status callback and given the saved state so it can
		// restore the Facebook session.
		mUiHelper = new UiLifecycleHelper(this, null);
		mUiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// Runs after setContentView because init looks up views by id.
		init();
	}

	/**
	 * Function launching the app or initializing the login views
	 */
	private void init(){

		if (offLineAuthentication()){
			launchApp();
		} else {
			mFacebookLoginButton = (MTReaderLoginButton) findViewById(R.id.facebook);

			mSkipAuthenticationButton = (RelativeLayout) findViewById(R.id.skip_authentication);
			mSkipAuthenticationButton.setOnClickListener(this);

			mFacebookLoginButton.setReadPermissions(Arrays.asList("email", "user_photos", "user_birthday"));
			mFacebookLoginButton.setDefaultAudience(SessionDefaultAudience.EVERYONE);

			mFacebookLoginButton.setUserInfoChangedCallback(new OnFacebookUserInfosChanged(this));
			animateView();
		}
	}

	/**
	 * Function checking whether user is already authenticated or not
	 * @return
	 */
	private boolean offLineAuthentication(){

		// Only a null result means no stored id; any non-null value, including an empty string,
		// sends the user straight into the app.
		String mFacebookID = Utils.readFromSharedPreferences(this, "MTREADER_SETTINGS_facebook_id");

		return mFacebookID != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so a broadcast that arrives while the
		// activity is paused is not handled.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookCallBack, new IntentFilter("facebook_authorization_callback"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUiHelper.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookCallBack);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
		// Stores the active Facebook session in the bundle, next to the helper's own saved state.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * Function displaying the sign up dialog
	 */
	private void showSignUpDialog(){
		
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		final LayoutInflater mLayoutInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.dialog_sign_up, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not density-independent units.
		params.setMargins(20, 20, 20, 20);
		mView.setLayoutParams(params);

		final MyTextView mFullNameTextView = (MyTextView) mView.findViewById(R.id.fullname);
		final ImageView mAvatarImageView = (ImageView) mView.findViewById(R.id.avatar);
		final MyEditText mEmailEditText = (MyEditText) mView.findViewById(R.id.email);
		MyButton mConfirmButton = (MyButton) mView.findViewById(R.id.confirm);

		mFullNameTextView.setText(mGraphUser.getFullName());
		// Pre-fills the field with the Facebook email, or leaves it blank when Facebook gave none.
		mEmailEditText.setText(mGraphUser.getEmail() == null ? "" : mGraphUser.getEmail());

		// Builds the avatar URL by substituting the user's Facebook id for the marker in the
		// template.
		Utils.displayImage(this, "http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace("+_UserFacebookID_+", mGraphUser.getFacebookID()), mAvatarImageView);

		mConfirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An invalid address leaves the dialog open with no message shown.
				if (checkEmAll(mEmailEditText)){
					// A Facebook email is kept as it is; the typed address only fills it when it
					// is missing, but it is always stored in mEmailAddress.
					if (mGraphUser.getEmail() == null){
						mGraphUser.setEmail(mEmailEditText.getText().toString());
					}

					mEmailAddress = mEmailEditText.getText().toString();
					new SignUpTask().execute();

					mDialog.dismiss();
				}
			}
		});

		mDialog.setContentView(mView);
		mDialog.show();
	}

	/**
	 * Function displaying the account exists dialog
	 */
	private void showExistingAccountDialog(String message, final String socialNetwork){

		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		final LayoutInflater mLayoutInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.dialog_account_exists, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		mView.setLayoutParams(params);

		MyButton mOkButton = (MyButton) mView.findViewById(R.id.ok);
		MyButton mCancelButton = (MyButton) mView.findViewById(R.id.cancel);
		ImageView mAvatarImageView = (ImageView) mView.findViewById(R.id.avatar);
		MyTextView mMessageText = (MyTextView) mView.findViewById(R.id.message);

		mMessageText.setText(message);
		Utils.displayImage(this, "http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200".replace("+_UserFacebookID_+", mGraphUser.getFacebookID()), mAvatarImageView);

		mOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// An existing account needs no sign-up, so OK goes straight into the app.
				launchApp();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null) {
					// Clears the Facebook token, so the next login attempt asks for authorization
					// again.
					session.closeAndClearTokenInformation();
				}

				mDialog.dismiss();
				// Resetting the flag lets the next broadcast start a new SignInTask.
				isLoggedIn = false;

				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.use_another_account_to_authenticate_text).replace("+_socialNetwork_+", socialNetwork));
			}
		});

		mDialog.setContentView(mView);
		mDialog.show();
	}

	/**
	 * Function launching the app if
	 * 1. User is already authenticated
	 * 2. Account sign up is already validated
	 * 3. User clicks skip authetication button
	 */
	private void launchApp(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes this activity, so pressing back from MainActivity does not return to the
		// login screen.
		finish();
	}

	/**
	 * Function checking whether we entered a valid email address
	 * @param email
	 * @return
	 */
	private boolean checkEmAll(MyEditText email){

		boolean isValid = false;

		// Null or empty text returns false without running the regex.
		if (email.getText() != null && !email.getText().toString().equals("")){
			pattern = Pattern.compile(EMAIL_PATTERN);
			matcher = pattern.matcher(email.getText().toString());

			if (matcher.matches()){
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Function animating the facebook login button
	 */
	private void animateView(){

		mFacebookLoginButton.measure(mFacebookLoginButton.getWidth(), mFacebookLoginButton.getHeight());
		// TranslateAnimation values are offsets from the view's own position: x stays at getLeft()
		// and y moves from the display height to getTop().
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				mFacebookLoginButton.getLeft(),
				mFacebookLoginButton.getLeft(),
				getWindowManager().getDefaultDisplay().getHeight(),
				mFacebookLoginButton.getTop());

		mTranslateAnimation.setDuration(2000);
		mFacebookLoginButton.startAnimation(mTranslateAnimation);
	}

	/* ******************************************************************** */
	/* ************************** INTERFACE METHODS *********************** */
	/* ******************************************************************** */

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Skipping opens MainActivity with no Facebook user and no server call.
		case R.id.skip_authentication: //The authentication is skipped
			launchApp();
			break;
		default:
			break;
		}
	}

	/* ******************************************************************** */
	/* **************************** INNER CLASSES ************************* */
	/* ******************************************************************** */

	/**
	 * Receiver receiving the Facebook user once authorized
	 */
	private BroadcastReceiver mFacebookCallBack = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the first broadcast is taken until isLoggedIn is reset.
			if (!isLoggedIn) {
				mGraphUser = (User) intent.getSerializableExtra("FacebookUser");
				new SignInTask().execute();
				isLoggedIn = true;
			}
		}
	};

	/**
	 * Class to connect to sign in service
	 *
	 */
	private class SignInTask extends AsyncTask<Void, Integer, Boolean>{

		private ProgressDialog mProgressDialog;

		public SignInTask(){}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = Utils.getProgressDialog(LoginActivity.this, getString(R.string.loading_message_text));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// When offline, cancel(true) makes AsyncTask call onCancelled instead of
			// onPostExecute, which dismisses the progress dialog and resets isLoggedIn.
			if (Utils.isOnline(LoginActivity.this)){
				// true means the server already has this Facebook account, false means it does
				// not; onPostExecute picks the dialog from this value.
				return Services.doesFacebookExist(LoginActivity.this, mGraphUser.getFacebookID(), mGraphUser.getFacebookAccessToken());
			} else {
				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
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

			// A null result is treated the same as lost connectivity.
			if (result == null){
				isLoggedIn = false;
				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
			} else if (result){
				String message = getString(R.string.account_facebook_already_exists).replace("+_username_+", mGraphUser.getFullName());
				showExistingAccountDialog(message, "Facebook");
			} else {
				showSignUpDialog();
			}
		}
	}

	/**
	 * Class to connect to service sign up service
	 *
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog mProgressDialog;

		public SignUpTask(){}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = Utils.getProgressDialog(LoginActivity.this, getString(R.string.loading_message_text));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (Utils.isOnline(LoginActivity.this)){
				// Sends both the Facebook email and the typed address; a true result opens the
				// app.
				return Services.signIn(LoginActivity.this, 
						mGraphUser.getFacebookID(), 
						mGraphUser.getFacebookAccessToken(), 
						mGraphUser.getUsername(), 
						mGraphUser.getFirstname(), 
						mGraphUser.getLastname(), 
						mGraphUser.getEmail(), 
						mEmailAddress, 
						mGraphUser.getSexe(), 
						mGraphUser.getLargeAvatar());
			} else {
				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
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

			if (result == null){
				isLoggedIn = false;
				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
			} else if (result){
				launchApp();
			} else {
				// A refused sign-up resets the flag and shows the same connectivity message as the
				// offline case.
				isLoggedIn = false;
				Utils.showToastOnUiTread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
			}
		}
	}
}
