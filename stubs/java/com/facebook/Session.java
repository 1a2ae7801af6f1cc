package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Facebook SDK's Session, with no login dialog: opening signs in at once
 * with the access token that the system property facebook.token names (the stand-in Graph server
 * knows which account it belongs to), and publish permissions are granted when asked for.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}
	}

	public static final String DEFAULT_TOKEN = "token-amina";
	private static Session sActiveSession;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * Opens a new active session for reading, signed in as the facebook.token account.
	 */
	public static Session openActiveSession(List<String> readPermissions, SessionDefaultAudience defaultAudience) {
		Session session = new Session();
		session.mAccessToken = System.getProperty("facebook.token", DEFAULT_TOKEN);
		session.mPermissions.addAll(readPermissions);
		sActiveSession = session;
		session.setState(SessionState.OPENED);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		// The stand-in session lives in memory for as long as the process.
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public SessionState getState() {
		return mState;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.mPermissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mPermissions.clear();
		if (sActiveSession == this)
			sActiveSession = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, null);
	}
}
