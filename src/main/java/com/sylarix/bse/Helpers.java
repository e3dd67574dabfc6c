package com.sylarix.bse;

import java.util.Locale;

public class Helpers {
	/** The device's language code, such as "en". */
	public static String getLangCode() {
		return Locale.getDefault().getLanguage();
	}
}
