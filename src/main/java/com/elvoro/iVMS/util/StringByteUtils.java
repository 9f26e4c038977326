package com.elvoro.iVMS.util;

import android.util.Base64;

public class StringByteUtils {

	/**
	 * Encodes the bytes (a device's ability XML, already UTF-8) as Base64 on one line, the form
	 * IGetVideoAbility hands to the stream config.
	 */
	public static String byteToString(byte[] bytes) {
		// Standard alphabet with '=' padding; NO_WRAP only drops the line breaks.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
