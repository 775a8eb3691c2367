/*
 * Maps the device locale to "zh" or "en". Once, at class initialisation, it sets
 * Config.languageIndex to 0 for zh and to 1 otherwise. App.instance must already be set when the
 * class loads.
 */
package app.web;

import android.content.res.Configuration;

import java.util.Locale;

import app.config.Config;

public abstract class LocaleHelper extends Config {

	public static final App app = App.instance;

	static {
		switch (currentLanguage()) {
		case "zh":
			languageIndex = 0;
			break;
		default:
			languageIndex = 1;
			break;
		}
	}

	public static String currentLanguage() {
		Configuration configuration = app.getResources().getConfiguration();
		Locale locale = configuration.locale;
		String language = locale.getLanguage().substring(0, 2).toLowerCase();
		// Any other language collapses to en, so fr gives en.
		return !"zh".equalsIgnoreCase(language) ? "en" : language;
	}
}
