/*
 * Single-method listener that is given a success flag when some work has finished.
 */
package com.obbera.reader.callbacks;

public interface ImageViewHelperCallback
{
	public void onFinished(boolean success);
}
