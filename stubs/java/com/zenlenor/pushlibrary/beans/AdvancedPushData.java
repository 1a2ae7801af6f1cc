package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;

/**
 * Replacement for the push library: an advanced push as the push server's XML describes it, with
 * the sending's details that the app adds.
 */
public class AdvancedPushData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title, content, positiveButton, negativeButton, url;
	private String idEnvoi, deviceToken, appID, latitude, longitude;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPositiveButton() {
		return positiveButton;
	}

	public void setPositiveButton(String positiveButton) {
		this.positiveButton = positiveButton;
	}

	public String getNegativeButton() {
		return negativeButton;
	}

	public void setNegativeButton(String negativeButton) {
		this.negativeButton = negativeButton;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setIdEnvoi(String idEnvoi) {
		this.idEnvoi = idEnvoi;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
