/*
 * Single-method listener through which a contact string is handed back to its caller.
 */
package com.obbera.reader.callbacks;

public interface ContactCallback
{
	public void setContact(String contact);
}
