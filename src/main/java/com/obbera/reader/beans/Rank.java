/*
 * Holds one leaderboard row and parses a list of them from a JSON response. parseRanks walks
 * response.Classement in order and hands each element with its 1-based position to parseRank,
 * which builds the picture URL from fb_id and joins first and last names.
 */
package com.obbera.reader.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rank {

	private String image;
	private String full_name;
	private long points;
	private String sexe;
	private int position;
	private String facebookId;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public String getSexe() {
		return sexe;
	}

	public void setSexe(String sexe) {
		this.sexe = sexe;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	
	

	/**
	 * A failure outside parseRank, such as a missing response or Classement key or non-JSON text,
	 * discards the whole list and returns null.
	 */
	public static ArrayList<Rank> parseRanks(String response) {
		ArrayList<Rank> mRanks = null;
		if (response == null) {
			return null;
		}
		mRanks = new ArrayList<Rank>();
		try {
			JSONObject mResponse = new JSONObject(response);

			JSONArray mRanksObject = mResponse.getJSONObject("response").getJSONArray("Classement");
			for (int i = 0; i < mRanksObject.length(); i++) {
				JSONObject mRankObject = mRanksObject.getJSONObject(i);
				// Position is the index plus one, so the first element ranks 1; parseRank returns
				// null for a bad element and that null is still added.
				Rank mRank = parseRank(mRankObject, i+1);
				mRanks.add(mRank);	
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			mRanks = null;
		}
		return mRanks;
	}

	public static Rank parseRank(JSONObject response, int position) {
		Rank mRank = null;
		if (response == null) {
			return null;
		}
		mRank = new Rank();
		try {
			// The fb_id value replaces a placeholder in a fixed picture URL template.
			mRank.setImage("http://graph.facebook.com/+_UserFacebookID_+/picture?type=square".replace("+_UserFacebookID_+", response.getString("fb_id")));
			mRank.setFacebookId(response.getString("fb_id"));
			mRank.setPosition(position);
			// Joined with one space, so first_name A and last_name B give A B.
			mRank.setFull_name(response.getString("first_name")+" "+ response.getString("last_name"));
			mRank.setPoints(response.getLong("score"));
			mRank.setSexe(response.getString("fb_sexe"));
		} catch (Exception ex) {
			ex.printStackTrace();
			mRank = null;
		}
		return mRank;

	}
	
}
