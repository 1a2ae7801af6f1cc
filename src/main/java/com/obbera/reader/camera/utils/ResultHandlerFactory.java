/*
 * Static-only wrapper that runs a scanned ZXing Result through ResultParser; the private
 * constructor blocks instantiation.
 */
package com.obbera.reader.camera.utils;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.obbera.reader.fragments.CaptureFragment;

public final class ResultHandlerFactory {

	  private ResultHandlerFactory() {
	  }

	  public static ResultHandler makeResultHandler(CaptureFragment fragment, Result rawResult) {
	    parseResult(rawResult);
	    return null;
	  }

	  private static ParsedResult parseResult(Result rawResult) {
	      return ResultParser.parseResult(rawResult);
	  }
}
