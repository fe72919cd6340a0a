/*
 * Checks whether the default locale's string form, such as en_US, starts with the given language
 * prefix, logging the current value.
 */
package com.bravimex.filemanager.util;

import com.bravimex.filemanager.AppLog;

import java.util.Locale;

public class LanguageUtils {
	private static final String TAG = "LanguageUtils";

	public static boolean isCurrentLanguage(String language) {
		String currentLanguage = Locale.getDefault().toString();
		AppLog.debug(TAG, "current system language:  " + currentLanguage);
		return currentLanguage.startsWith(language);
	}
}
