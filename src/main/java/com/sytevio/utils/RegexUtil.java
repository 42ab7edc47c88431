package com.sytevio.utils;

import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * True when the whole text matches regex; a null text never matches.
	 */
	public static boolean matchString(String text, String regex) {
		return text != null && Pattern.compile(regex).matcher(text).matches();
	}
}
