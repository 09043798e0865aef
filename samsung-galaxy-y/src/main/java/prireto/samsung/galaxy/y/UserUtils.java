package prireto.samsung.galaxy.y;

import android.content.Context;

import java.util.Locale;

public class UserUtils {
	/* Stores the device's locale; true when it differs from the one stored before. */
	public static boolean saveLocale(Context context) {
		Settings localeSettings = new Settings("Locale");
		String locale = Locale.getDefault().toString();
		// The comparison is exact, so any change in the locale string counts as a new locale.
		if (locale.equals(localeSettings.ReadSettings(context)))
			return false;
		localeSettings.WriteSettings(context, locale);
		return true;
	}
}
