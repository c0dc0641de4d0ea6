/*
 * Changes preferences through the real settings screen or directly and checks that the running
 * keyboard from KeyboardHarness picks them up: the layout language on the next key press, the key
 * preview after input view start.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private final KeyboardHarness kbd = new KeyboardHarness(android.text.InputType.TYPE_CLASS_TEXT);

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenReachesTheRunningKeyboard() {
		GistSoftKeyboardSettings settings = Robolectric.setupActivity(GistSoftKeyboardSettings.class);
		ListPreference language = (ListPreference) settings.findPreference("input_method_language");
		assertEquals("66", language.getValue());
		language.setValue("0");
		// press() throws unless the shown layout has that key, so these presses prove that the
		// value "0" swapped in a layout with q and "66" brought back the one with ક.
		kbd.press('q');
		language.setValue("66");
		kbd.press('ક');
		assertEquals("qક", kbd.text());

		assertFalse(kbd.view.isPreviewEnabled());
		((CheckBoxPreference) settings.findPreference("sound_on_keypress")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("vibrate_on_keypress")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("key_preview")).setChecked(true);
		// The checkbox changes are expected to reach the view only once input view start runs
		// again.
		kbd.service.onStartInputView(kbd.info, false);
		assertTrue(kbd.view.isPreviewEnabled());
	}

	@Test
	public void emptyLanguageKeepsTheCurrentOne() {
		PreferenceManager.getDefaultSharedPreferences(kbd.service).edit()
				.putString("input_method_language", "").commit();
		kbd.press('ક');
		assertEquals("ક", kbd.text());
	}
}
