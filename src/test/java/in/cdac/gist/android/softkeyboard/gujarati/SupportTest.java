/*
 * Checks the helpers against Robolectric's shadows: SettingsValue turns the two key-press
 * preferences into flags, VibratorUtils drives the system vibrator, and StaticInnerHandlerWrapper
 * keeps a non-null owner.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingsValue, VibratorUtils and StaticInnerHandlerWrapper. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	@Test
	public void settingsValueNeedsVibratorAndPreference() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("vibrate_on_keypress", true).putBoolean("sound_on_keypress", true).commit();
		// With both preferences true and a vibrator present, both flags are on; full-screen mode
		// is expected off with the test resources.
		SettingsValue values = new SettingsValue(prefs, context);
		assertTrue(values.mVibrateOn);
		assertTrue(values.mIsSoundOn);
		assertFalse(values.isFullScreenModeAllowed(context.getResources()));

		// A device with no vibrator turns vibration off even while its preference is true.
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(new SettingsValue(prefs, context).mVibrateOn);
		shadowOf(vibrator).setHasVibrator(true);
		prefs.edit().putBoolean("vibrate_on_keypress", false).putBoolean("sound_on_keypress", false).commit();
		values = new SettingsValue(prefs, context);
		assertFalse(values.mVibrateOn);
		assertFalse(values.mIsSoundOn);
	}

	@Test
	public void vibratorUtilsReachesTheVibrator() {
		VibratorUtils.getInstance(context).vibrate(30);
		// vibrate(30) is expected to reach the shadowed vibrator as one 30 ms vibration.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void handlerWrapperRefusesNoOwnerAndHandsItBack() {
		Object owner = new Object();
		assertSame(owner, new StaticInnerHandlerWrapper<>(owner, Looper.getMainLooper()).getOuterInstance());
		try {
			// The AssertionError below is not a NullPointerException, so it escapes the catch and
			// fails the test if a null owner is accepted.
			new StaticInnerHandlerWrapper<Object>(null);
			throw new AssertionError("a null owner was taken");
		} catch (NullPointerException expected) {
		}
	}
}
