/*
 * On each click, opens or reuses the active Facebook session with the stored read permissions and
 * audience. It then fetches the signed-in user from the Graph me endpoint on a worker thread and
 * hands the parsed user to the registered callback on the main thread. The setters only store
 * values in fields that onClick reads at click time, so they take effect from the next click. A
 * failed request or parse reaches no callback.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.model.GraphUser;
import com.obbera.reader.R;
import com.obbera.reader.utils.MyHttpClient;
import com.obbera.reader.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * This app's Facebook login button. A click opens a Facebook session for reading, fetches the
 * signed-in user from the Graph and hands it to the UserInfoChangedCallback.
 */
public class MTReaderLoginButton extends Button implements View.OnClickListener {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	/**
	 * The access token is URL-encoded and appended to this prefix, so the request is a plain GET
	 * with the token as its only parameter.
	 */
	private static final String URL_GRAPH_ME = "https://graph.facebook.com/me?access_token=";
	/**
	 * Starts empty. setReadPermissions stores the caller's list reference in place of this one.
	 */
	private List<String> mReadPermissions = new ArrayList<String>();
	private SessionDefaultAudience mDefaultAudience = SessionDefaultAudience.FRIENDS;
	private UserInfoChangedCallback mUserInfoChangedCallback;
	private Fragment mFragment;

	/**
	 * This is the only constructor, the XML-inflation one. The button registers itself as its own
	 * click listener, so setting another OnClickListener would replace the login behaviour.
	 */
	public MTReaderLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.com_facebook_loginview_log_in_button);
		setTextColor(Color.WHITE);
		setBackgroundColor(getResources().getColor(R.color.com_facebook_blue));
		setOnClickListener(this);
	}

	public void setReadPermissions(List<String> permissions) {
		mReadPermissions = permissions;
	}

	public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
		mDefaultAudience = defaultAudience;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		mUserInfoChangedCallback = callback;
	}

	/**
	 * The fragment that hosts the button, when it is not an activity.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The session is opened on the main thread. It is captured as final so that the background
		// task can read its token.
		final Session session = Session.openActiveSession(mReadPermissions, mDefaultAudience);
		new AsyncTask<Void, Void, GraphUser>() {
			@Override
			protected GraphUser doInBackground(Void... params) {
				try {
					// Runs on a worker thread. Any network, encoding or JSON failure falls into
					// the catch below and yields null.
					String response = Utils.convertStreamToString(new MyHttpClient(getContext())
							.execute(new HttpGet(URL_GRAPH_ME + URLEncoder.encode(session.getAccessToken(), "utf-8")))
							.getEntity().getContent());
					return new GraphUser(new JSONObject(response));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(GraphUser user) {
				// Runs on the main thread. If there is no user or no callback, the click ends with
				// nothing reported.
				if (user != null && mUserInfoChangedCallback != null)
					mUserInfoChangedCallback.onUserInfoFetched(user);
			}
		}.execute();
	}
}
