package in.cdac.gist.android.softkeyboard.gujarati;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen: the preferences that the keyboard service reads. */
public class GistSoftKeyboardSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences are stored in the default shared preferences, where the keyboard service
		// and the tests read them.
		addPreferencesFromResource(R.xml.settings);
	}
}
