/*
 * Drives the keyboard through KeyboardHarness as a user would, pressing keys by code on whichever
 * layout is shown and checking the field's text, cursor, layout object and enter label. Every
 * press is a touch on the view, so a key missing from the shown layout fails the test at once.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import in.cdac.gist.android.softkeyboard.gujarati.GistSoftKeyboard.keyboardMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
// The arrow keys move the cursor through the field's text layout, which needs real text measuring.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
	private static final int TEXT = InputType.TYPE_CLASS_TEXT;

	/**
	 * JUnit makes a new test instance for each test, so every test starts with a fresh service,
	 * view and empty field; the multi-line flag is there because one test expects enter to add a
	 * newline.
	 */
	private final KeyboardHarness kbd = new KeyboardHarness(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

	@Test
	public void typesGujaratiLettersAndClusters() {
		kbd.press('ક');
		kbd.press('ા');
		kbd.press(Keyboard.KEYCODE_SHIFT);
		// Shift has to swap in the shifted layout before this press, since key() searches only the
		// shown layout; the expected text is the two letters so far followed by a three-character
		// cluster.
		kbd.press(-21);
		assertEquals("કાક્ષ", kbd.text());
	}

	@Test
	public void spaceEnterDeleteAndArrows() {
		kbd.press('ક');
		kbd.press(GistMultiLingualSoftKeyboardService.KEYCODE_SPACE);
		kbd.press('ખ');
		assertEquals("ક ખ", kbd.text());
		// With the cursor at 3 after ક ખ, two -14 presses bring it to 1 and one -15 press to 2;
		// delete then removes the space at index 1 and enter puts a newline there.
		kbd.press(-14);
		kbd.press(-14);
		assertEquals(1, kbd.field.getSelectionStart());
		kbd.press(-15);
		assertEquals(2, kbd.field.getSelectionStart());
		kbd.press(Keyboard.KEYCODE_DELETE);
		kbd.press(GistMultiLingualSoftKeyboardService.KEYCODE_ENTER);
		assertEquals("ક\nખ", kbd.text());
	}

	@Test
	public void shiftIsOneShotAndCapsLockStays() {
		Keyboard plain = kbd.view.getKeyboard();
		kbd.press(Keyboard.KEYCODE_SHIFT);
		kbd.press('અ');
		// The same Keyboard object is back after one letter, so a single shift lasts for one key.
		assertSame(plain, kbd.view.getKeyboard());
		kbd.press(-23);
		kbd.press('આ');
		kbd.press('ઇ');
		// After -23, two more letters still leave a layout other than the plain one, unlike the
		// single shift above.
		assertNotSame(plain, kbd.view.getKeyboard());
		assertEquals("અઆઇ", kbd.text());
	}

	@Test
	public void symbolsKeyShowsSymbolsAndBack() {
		kbd.press(Keyboard.KEYCODE_MODE_CHANGE);
		kbd.press('૧');
		kbd.press(Keyboard.KEYCODE_MODE_CHANGE);
		kbd.press('ગ');
		assertEquals("૧ગ", kbd.text());
	}

	@Test
	public void languageKeySwitchesToEnglishAndBack() {
		kbd.press(-25);
		kbd.press('q');
		kbd.press(-25);
		kbd.press('ક');
		assertEquals("qક", kbd.text());
	}

	@Test
	public void editorTypePicksLayoutAndEnterLabel() {
		int[] symbolClasses = { InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
				InputType.TYPE_CLASS_DATETIME };
		for (int inputClass : symbolClasses) {
			kbd.startInput(inputClass, EditorInfo.IME_ACTION_NONE);
			// Each of these classes is expected to show the symbol layout once onStartInputView
			// has run.
			kbd.service.onStartInputView(kbd.info, false);
			assertEquals(keyboardMode.SYMBOL, ((GistSoftKeyboard) kbd.view.getKeyboard()).getKeyboardMode());
		}
		kbd.startInput(TEXT, EditorInfo.IME_ACTION_SEARCH);
		kbd.service.onStartInputView(kbd.info, false);
		assertEquals("Search", kbd.key(GistMultiLingualSoftKeyboardService.KEYCODE_ENTER).label);
		// No onStartInputView here: the label is expected to follow the new imeOptions on
		// startInput alone.
		kbd.startInput(TEXT, EditorInfo.IME_ACTION_NEXT);
		assertEquals("Next", kbd.key(GistMultiLingualSoftKeyboardService.KEYCODE_ENTER).label);
	}

	@Test
	public void settingsKeyOpensSettingsAndHideCloses() {
		kbd.press(-26);
		Intent started = shadowOf(kbd.service).getNextStartedActivity();
		assertEquals(GistSoftKeyboardSettings.class.getName(), started.getComponent().getClassName());
		// A service has no task of its own, so an activity started from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		kbd.press(Keyboard.KEYCODE_CANCEL);
		assertEquals("", kbd.text());
	}

	/** Records the volume of the last key click, which Robolectric's own shadow drops. */
	@Implements(AudioManager.class)
	public static class ClickShadow extends ShadowAudioManager {
		/**
		 * Stays NaN until a click plays, and a NaN fails the assertEquals below, so a silent press
		 * is caught.
		 */
		static float volume = Float.NaN;

		@Implementation
		protected void playSoundEffect(int effectType, float fxVolume) {
			volume = fxVolume;
		}
	}

	@Test
	@Config(shadows = ClickShadow.class)
	public void pressesTypeWithSoundAndVibrationOn() {
		PreferenceManager.getDefaultSharedPreferences(kbd.service).edit()
				.putBoolean("sound_on_keypress", true).putBoolean("vibrate_on_keypress", true).commit();
		AudioManager audio = (AudioManager) kbd.service.getSystemService(Context.AUDIO_SERVICE);
		// With the ring stream at step 3 of, say, 7, the click is expected at 3/7, about 0.43.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		kbd.press('ક');
		assertEquals("ક", kbd.text());
		// The click plays at the ring volume's share of its maximum, not at the raw step.
		assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_RING), ClickShadow.volume, 1e-6f);
	}
}
