package com.obbera.reader.camera.utils;

/**
 * What ResultHandlerFactory makes of a scanned result. The factory builds none yet, so the scanner
 * reads the raw text itself.
 */
public class ResultHandler {
}
