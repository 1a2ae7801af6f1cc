package com.facebook;

/**
 * Plain stand-in for the Facebook SDK: the states of the stand-in Session.
 */
public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
