/*
 * Lets the user pick the notification level from a list. The chosen index is saved in the default
 * SharedPreferences and turned into splash.C2DMLevel, and the C2DM retry flag is set.
 */
package prireto.samsung.galaxy.y;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

/* The notification level; stored as an int under "notificationLevel", which splash reads. */
public class SettingsMenu extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, and PreferenceActivity's
		// onCreate sets it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_menu);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		ListPreference level = (ListPreference) findPreference("notificationLevelList");
		// -1 means no level was ever chosen, and the list keeps its XML default.
		int stored = sp.getInt("notificationLevel", -1);
		if (stored >= 0)
			level.setValueIndex(stored);
		level.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Entry values must be their own indexes as strings, such as "2", because the
				// stored number is later passed to setValueIndex.
				int index = Integer.parseInt((String) newValue);
				sp.edit().putInt("notificationLevel", index).commit();
				splash.C2DMLevel = splash.getNotificationLevel(index);
				// the next launch registers with the new level
				new Settings("C2DMRetry").WriteSettings(SettingsMenu.this, "1");
				return true;
			}
		});
	}
}
