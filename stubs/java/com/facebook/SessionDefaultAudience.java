package com.facebook;

/**
 * Plain stand-in for the Facebook SDK: who sees what the app publishes.
 */
public enum SessionDefaultAudience {
	FRIENDS, EVERYONE
}
