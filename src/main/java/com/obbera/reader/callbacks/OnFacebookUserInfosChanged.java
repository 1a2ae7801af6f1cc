/*
 * Turns a fetched Facebook user into an app User that is broadcast locally and saved once the
 * session holds the publish_actions permission. onUserInfoFetched records the id and names,
 * attaches a session status callback, and asks for that permission if the session is already open.
 * When a later opened state carries the permission, the callback reads the access token, builds
 * the User from the Graph JSON and calls sendBroadcast. sendBroadcast fills the stored fields into
 * that User, sends the intent, persists the id, token and full name in shared preferences, and
 * starts two background threads: one for the cover and one for the device token.
 */
package com.obbera.reader.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.MTReaderLoginButton;
import com.flurry.android.FlurryAgent;
import com.obbera.reader.beans.User;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import java.util.Arrays;

public class OnFacebookUserInfosChanged implements MTReaderLoginButton.UserInfoChangedCallback
{
	private Activity	mActivity;
	/**
	 * Written by onUserInfoFetched and the status callback, then read by sendBroadcast and by both
	 * worker threads.
	 */
	private String		mFacebookFirstName, mFacebookLastName, mFacebookFullName,
						mFacebookID, mFacebookToken;
	private User		mGraphUser;

	public OnFacebookUserInfosChanged(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public void onUserInfoFetched(final GraphUser user)
	{
		if (user != null)
		{
			mFacebookID = user.getId();
			mFacebookFirstName = user.getFirstName();
			mFacebookLastName = user.getLastName();
			// A missing part becomes the text "null" through concatenation; for example, first
			// name "Ann" with a null last name gives "Ann null".
			mFacebookFullName = mFacebookFirstName + " " + mFacebookLastName;

			Session session = Session.getActiveSession();

			// Added before the permission request, so the state change that request causes reaches
			// this callback. It is removed once the user is broadcast.
			session.addCallback(new Session.StatusCallback()
			{

				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					if (exception != null)
					{
						exception.printStackTrace();
					}
					else if (state.isOpened())
					{
						// An opened state without the permission, such as the state before the
						// grant, leaves the callback attached so it sees the next change.
						if (session.getPermissions().contains("publish_actions"))
						{
							mFacebookToken = session.getAccessToken();
							mGraphUser = User.parseFacebookUser(user.getInnerJSONObject());
							sendBroadcast();
							session.removeCallback(this);
						}
					}

				}
			});

			// In any other state no request is made here, so only a later state change can lead to
			// the broadcast.
			if (session.getState() == SessionState.OPENED)
			{
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity,
						Arrays.asList("publish_actions")).setDefaultAudience(SessionDefaultAudience.EVERYONE));
			}
		}
	}

	private void sendBroadcast()
	{
		Intent mIntent = new Intent("facebook_authorization_callback");
		mGraphUser.setFacebookID(mFacebookID);
		mGraphUser.setFullName(mFacebookFullName);
		mGraphUser.setFacebookAccessToken(mFacebookToken);
		mGraphUser.setLastname(mFacebookLastName);
		mGraphUser.setFirstname(mFacebookFirstName);
		mIntent.putExtra("FacebookUser", mGraphUser);
		// Local receivers registered for the facebook_authorization_callback action get the User
		// under the FacebookUser extra.
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(mIntent);
		Utils.saveToSharedPreferences(mActivity, "MTREADER_SETTINGS_facebook_id",
				mFacebookID);
		Utils.saveToSharedPreferences(mActivity, "MTREADER_SETTINGS_facebook_token",
				mFacebookToken);
		Utils.saveToSharedPreferences(mActivity, "MTREADER_SETTINGS_facebook_full_name",
				mFacebookFullName);
		getFacebookCover();
		sendDeviceToken();
	}

	private void getFacebookCover()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				FlurryAgent.logEvent("fb_connect");
				Services.getFacebookCover(mActivity, mFacebookID);
			}
		}).start();
	}

	private void sendDeviceToken()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The GCM token is read when the thread runs and is null if none was stored under
				// that key.
				Services.saveDeviceToken(mActivity, mFacebookID, mActivity
						.getSharedPreferences("slice_preferencesMT_READER",
								Context.MODE_PRIVATE).getString(
								"slice_preferencesgcm_token", null));
			}
		}).start();
	}
}
