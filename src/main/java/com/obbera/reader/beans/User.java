package com.obbera.reader.beans;

import com.obbera.reader.utils.Constants;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in Facebook user. It is Serializable so it can travel in the
 * "facebook_authorization_callback" broadcast.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String facebookID, facebookAccessToken, username, firstname, lastname, fullName, email, sexe;

	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getUsername() {
		return username;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSexe() {
		return sexe;
	}

	/**
	 * The big avatar URL is built by substituting the Facebook id for the placeholder token.
	 */
	public String getLargeAvatar() {
		return Constants.URL_FACEBOOK_BIG_AVATAR.replace("+_UserFacebookID_+", facebookID);
	}

	/**
	 * Reads a Graph user. Fields the Graph leaves out, such as an email that was not shared, stay
	 * null.
	 */
	public static User parseFacebookUser(JSONObject mGraphUser) {
		if (mGraphUser == null) {
			return null;
		}
		User mUser = new User();
		mUser.facebookID = mGraphUser.optString("id", null);
		mUser.firstname = mGraphUser.optString("first_name", null);
		mUser.lastname = mGraphUser.optString("last_name", null);
		mUser.fullName = mGraphUser.optString("name", null);
		mUser.email = mGraphUser.optString("email", null);
		mUser.sexe = mGraphUser.optString("gender", null);
		mUser.username = mGraphUser.optString("username", null);
		return mUser;
	}
}
