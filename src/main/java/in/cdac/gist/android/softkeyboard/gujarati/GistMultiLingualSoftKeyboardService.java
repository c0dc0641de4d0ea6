/*
 * Implements an Android input method that shows English or Gujarati key layouts and turns key
 * presses into text or synthetic key events for the focused editor. Stored preferences are copied
 * into the mKeyboardSettings bundle, and setKeyboardPrefernce reads that bundle to set the sound
 * and vibration flags and to rebuild the base, shift and symbol layouts through selectKeyboard.
 * The key view reports each touch through onPress, which gives feedback, then onKey, which commits
 * text, sends key events, swaps layouts or opens settings, then onRelease, which ends a one-shot
 * shift. A ringer broadcast keeps mSilentMode current so clicks are muted outside normal ringer
 * mode.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import in.cdac.gist.android.softkeyboard.gujarati.GistSoftKeyboard.keyboardMode;

public class GistMultiLingualSoftKeyboardService extends InputMethodService implements
		GistSoftKeyboardView.OnKeyboardActionListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Compared against primary codes; 10 and 32 are also the character codes of newline and space,
	 * so space reaches handleCharacter and is committed as a plain " ".
	 */
	static final int KEYCODE_ENTER = 10;
	static final int KEYCODE_SPACE = 32;
	/**
	 * These strings serve as both preference keys and bundle keys, so values copy between the two
	 * stores unchanged.
	 */
	private static String PREF_INPUT_METHOD_LANGUAGE = "input_method_language";
	private static String PREF_VIBRATE_ON_KEYPRESS = "vibrate_on_keypress";
	private static String PREF_SOUND_ON_KEYPRESS = "sound_on_keypress";
	private static String PREF_KEY_PREVIEW = "key_preview";

	/**
	 * Copies of the bundle settings, rewritten by setKeyboardPrefernce after every preference
	 * change.
	 */
	private boolean isSoundOn;
	private boolean isVibrateOn;

	private GistSoftKeyboardView mInputView;
	/**
	 * The three layouts are rebuilt as a set by each selectKeyboard call, so a reference kept from
	 * before that call points to a layout that is no longer shown.
	 */
	private GistSoftKeyboard mQwertyKeyboard;
	private GistSoftKeyboard mQwertyShiftKeyboard;
	private GistSoftKeyboard mSymbolKeyboard;
	/**
	 * Layout that onStartInputView will show, picked in onStartInput from the editor's input
	 * class.
	 */
	private GistSoftKeyboard mCurKeyboard;
	private boolean mSilentMode;
	private AudioManager mAudioManager;
	/**
	 * Read again from the shown keyboard at the start of onKey, onRelease, handleShift and
	 * onStartInput.
	 */
	private keyboardMode mKbdMode = keyboardMode.QWERTY;
	/**
	 * Zero means the English layouts are loaded; any other value is the language code
	 * selectKeyboard read from the bundle.
	 */
	private int mCurrentEditorLang;
	private Bundle mKeyboardSettings;
	/**
	 * Set when shift is pressed on the base layout so that onRelease of the next other key returns
	 * to it; the -23 key clears it, so the shifted layout then stays.
	 */
	private boolean shiftON = false;
	private float mFxVolume = -1.0f;
	/**
	 * Language code saved when the -25 key switches to English and restored on the next press; it
	 * starts at 0, so a first press while already in English keeps English.
	 */
	private int mOldLang;

	@Override
	public void onCreate() {
		super.onCreate();
		// mReceiver is a field initializer, so it already exists here, before onCreate runs.
		IntentFilter filter = new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
		mKeyboardSettings = new Bundle();
		// Reading fills the bundle, then applying it builds the layouts; the refresh inside
		// selectKeyboard does nothing yet because no input view exists.
		getKeyboardPrefernce(pref, mKeyboardSettings);
		setKeyboardPrefernce(mKeyboardSettings);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRingerMode();
		}
	};

	/**
	 * Fetches the AudioManager lazily; vibrate and silent ringer modes both count as silent.
	 */
	private void updateRingerMode() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mAudioManager != null) {
			mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		}
	}

	private void playKeyClick(int primaryCode) {
		// if mAudioManager is null, we don't have the ringer state yet
		// mAudioManager will be set by updateRingerMode
		if (mAudioManager == null && mInputView != null) {
			updateRingerMode();
		}
		if (isSoundOn && !mSilentMode) {
			int sound = AudioManager.FX_KEYPRESS_STANDARD;
			// Only delete, enter and space get their own effect; every other code, letters
			// included, plays the standard click.
			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				sound = AudioManager.FX_KEYPRESS_DELETE;
				break;
			case KEYCODE_ENTER:
				sound = AudioManager.FX_KEYPRESS_RETURN;
				break;
			case KEYCODE_SPACE:
				sound = AudioManager.FX_KEYPRESS_SPACEBAR;
				break;
			}
			// The keypress volume follows the current ring stream volume, as a 0..1 fraction of its
			// maximum, and is read fresh on every press.
			mFxVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING)
					/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			mAudioManager.playSoundEffect(sound, mFxVolume);
		}

	}

	private void vibrate() {
		// FLAG_IGNORE_GLOBAL_SETTING makes the tap happen even when system haptics are off, so
		// isVibrateOn alone decides it.
		if (isVibrateOn && mInputView != null)
			mInputView.performHapticFeedback(
					HapticFeedbackConstants.KEYBOARD_TAP,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}

	@Override
	public void onInitializeInterface() {
		super.onInitializeInterface();
		// Rebuilds the layouts from the current bundle, so layouts built in onCreate are replaced
		// before the view is used.
		selectKeyboard(mKeyboardSettings, true);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registrations in onCreate; skipping them would leak the receiver and the
		// preference listener.
		unregisterReceiver(mReceiver);
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		mInputView = (GistSoftKeyboardView) getLayoutInflater().inflate(
				R.layout.inputkeyboardview, null);
		// Routes the view's key callbacks (onPress, onKey, onRelease, onText) to this service.
		mInputView.setOnKeyboardActionListener(this);
		return mInputView;
	}

	@Override
	public void onFinishInput() {
		// Resets to the base layout so the next session starts there unless onStartInput picks
		// another.
		mCurKeyboard = mQwertyKeyboard;
		if (mInputView != null) {
			mInputView.closing();
		}
		super.onFinishInput();
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		if (mInputView != null) {
			GistSoftKeyboard kbd = (GistSoftKeyboard) mInputView.getKeyboard();
			// The default branch uses this mode: outside QWERTY mode it keeps whatever layout
			// mCurKeyboard held before.
			mKbdMode = kbd.getKeyboardMode();
		}
		// Example: a phone-number field has class TYPE_CLASS_PHONE and gets the symbol layout; a
		// text field gets the base layout.
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			mCurKeyboard = mSymbolKeyboard;
			break;
		case InputType.TYPE_CLASS_PHONE:
			mCurKeyboard = mSymbolKeyboard;
			break;
		case InputType.TYPE_CLASS_TEXT:
			mCurKeyboard = mQwertyKeyboard;
			break;
		default:
			if (mKbdMode == keyboardMode.QWERTY) {
				mCurKeyboard = mQwertyKeyboard;
			}
		}
		// Must follow the choice above, because each layout is a separate object and only the
		// chosen one receives the editor's options.
		mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		mInputView.setKeyboard(mCurKeyboard);
		// Key preview follows the bundle value and is off when the setting was never stored.
		mInputView.setPreviewEnabled(mKeyboardSettings.getBoolean(PREF_KEY_PREVIEW, false));
		mInputView.closing();
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {

		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
	}

	private void keyDownUp(int keyEventCode) {
		// A down event followed by an up event gives the editor one full key press.
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the four known keys are copied, but any change, even to another key, re-applies the
		// bundle and rebuilds the layouts.
		if (mKeyboardSettings == null) {
			mKeyboardSettings = new Bundle();
		}
		if (PREF_INPUT_METHOD_LANGUAGE.equals(key)) {
			String input_lang = sharedPreferences.getString(key, "");
			// An empty value keeps the previous language; a non-numeric one makes Integer.valueOf
			// throw NumberFormatException.
			if (input_lang.length() != 0) {
				mKeyboardSettings.putInt(PREF_INPUT_METHOD_LANGUAGE,
						Integer.valueOf(input_lang));
			}

		} else if (PREF_KEY_PREVIEW.equals(key)) {
			mKeyboardSettings.putBoolean(PREF_KEY_PREVIEW,
					sharedPreferences.getBoolean(key, false));
		} else if (PREF_SOUND_ON_KEYPRESS.equals(key)) {
			mKeyboardSettings.putBoolean(PREF_SOUND_ON_KEYPRESS,
					sharedPreferences.getBoolean(key, false));
		} else if (PREF_VIBRATE_ON_KEYPRESS.equals(key)) {
			mKeyboardSettings.putBoolean(PREF_VIBRATE_ON_KEYPRESS,
					sharedPreferences.getBoolean(key, false));
		}
		setKeyboardPrefernce(mKeyboardSettings);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Codes are tested in order; the fixed-string codes commit a constant text and never reach
		// handleCharacter.
		GistSoftKeyboard kbd = (GistSoftKeyboard) mInputView.getKeyboard();
		mKbdMode = kbd.getKeyboardMode();

		// -14 and -15 are the left and right arrow keys
		if (primaryCode == -14
				|| primaryCode == -15) {
			handleArrowMovement(primaryCode);
		} else if (primaryCode == 0) {
			// no action
		} else if (primaryCode == -19) {
			// A cursor position of 1 leaves the cursor just after the committed text.
			getCurrentInputConnection().commitText("જ્ઞ", 1);
		} else if (primaryCode == -21) {
			getCurrentInputConnection().commitText("ક્ષ", 1);
		} else if (primaryCode == -18) {
			getCurrentInputConnection().commitText("ર્", 1);
		} else if (primaryCode == -22) {
			getCurrentInputConnection().commitText("શ્ર", 1);
		} else if (primaryCode == -20) {
			getCurrentInputConnection().commitText("ત્ર", 1);
		} else if (primaryCode == -17) {
			getCurrentInputConnection().commitText("્ર", 1);
		} else if (primaryCode == -26) {
			// settings key
			Intent it = new Intent(this, GistSoftKeyboardSettings.class);
			// Starting an activity from a service context without FLAG_ACTIVITY_NEW_TASK makes
			// Android throw, so the flag is required.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} else {
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				handleBackspace();
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				// Shift acts only in QWERTY mode; shiftON is set only when pressed from the base
				// layout, which makes that shift last for one key.
				if (mKbdMode == keyboardMode.QWERTY) {
					Keyboard currentkbd = mInputView.getKeyboard();
					if (currentkbd == mQwertyKeyboard) {
						shiftON = true;
					}
					handleShift();
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				handleClose();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE
					&& mInputView != null) {
				if (mInputView.isLongPressShift()) {
					mInputView.setLongPressShift(false);
				}
				Keyboard current = mInputView.getKeyboard();
				// From either the base or the shift layout this goes to symbols; from symbols it
				// always returns to the base layout.
				if (current == mSymbolKeyboard) {
					current = mQwertyKeyboard;
				} else {
					current = mSymbolKeyboard;
				}

				mInputView.setKeyboard(current);
				if (current == mSymbolKeyboard) {
					current.setShifted(false);
				}
			} else if (primaryCode == -23) {
				// caps lock
				Keyboard current = mInputView.getKeyboard();
				shiftON = false;
				if (current == mQwertyKeyboard) {
					handleShift();
				}
			} else if (primaryCode == -24) {
				// no action
			} else if (primaryCode == -25) {
				// toggle between English and the selected language
				if (mInputView.isLongPressShift()) {
					mInputView.setLongPressShift(false);
				}
				// Example: with language 66 loaded, one press saves 66, stores 0 and loads
				// English; the next press stores 66 back and reloads Gujarati. Only the bundle
				// changes, so the stored preference keeps its value.
				if (mCurrentEditorLang != 0) {

					mOldLang = mCurrentEditorLang;
					mKeyboardSettings.putInt(
							GistMultiLingualSoftKeyboardService.PREF_INPUT_METHOD_LANGUAGE,
							0);
					this.selectKeyboard(mKeyboardSettings, true);
					mInputView.setKeyboard(mQwertyKeyboard);
					mCurKeyboard = (GistSoftKeyboard) mInputView.getKeyboard();

				} else if (mCurrentEditorLang == 0) {
					mKeyboardSettings.putInt(
							GistMultiLingualSoftKeyboardService.PREF_INPUT_METHOD_LANGUAGE,
							mOldLang);
					this.selectKeyboard(mKeyboardSettings, true);
					mInputView.setKeyboard(mQwertyKeyboard);
					mCurKeyboard = (GistSoftKeyboard) mInputView.getKeyboard();
				}

			} else if (primaryCode == -16) {
				// no action
			} else {
				// Every code not handled above is committed as one character.
				handleCharacter(primaryCode, keyCodes);
			}
		}
	}

	/**
	 * Shows the base layout of the newly built set and makes it current; before the view exists
	 * nothing happens.
	 */
	private void refereshKeyboard() {
		if (mInputView != null) {
			mInputView.setKeyboard(mQwertyKeyboard);
			mCurKeyboard = (GistSoftKeyboard) mInputView.getKeyboard();
		}
	}

	@Override
	public void onText(CharSequence text) {
		// Commits a key's multi-character output as a whole.
		getCurrentInputConnection().commitText(text, 1);
	}

	@Override
	public void onRelease(int primaryCode) {
		GistSoftKeyboard kbd = (GistSoftKeyboard) mInputView.getKeyboard();
		mKbdMode = kbd.getKeyboardMode();

		// One-shot shift ends on the release of any key except shift, -27, -28 and 786, and only
		// in QWERTY mode.
		if (shiftON && primaryCode != Keyboard.KEYCODE_SHIFT
				&& primaryCode != -27
				&& primaryCode != -28
				&& mKbdMode == keyboardMode.QWERTY
				&& primaryCode != 786
				&& !(mInputView == null && mKbdMode == keyboardMode.HW)) {
			Keyboard currentKeyboard = mInputView.getKeyboard();
			// If another layout is showing, for example symbols, only the flag is cleared.
			if (currentKeyboard == mQwertyShiftKeyboard) {
				mQwertyShiftKeyboard.setShifted(false);
				mInputView.setKeyboard(mQwertyKeyboard);
				mQwertyKeyboard.setShifted(false);
			}
			shiftON = false;
		}
	}

	private void handleShift() {
		GistSoftKeyboard kbd = (GistSoftKeyboard) mInputView.getKeyboard();
		mKbdMode = kbd.getKeyboardMode();
		if (mInputView == null && mKbdMode == keyboardMode.HW) {
			return;
		}

		if (mInputView.isLongPressShift()) {
			mInputView.setLongPressShift(false);
		}
		Keyboard currentKeyboard = mInputView.getKeyboard();
		// Swaps between base and shift layouts while keeping both unshifted, so the layout alone
		// sets the case; on the symbol layout nothing changes.
		if (mQwertyKeyboard == currentKeyboard) {
			mQwertyKeyboard.setShifted(false);
			mInputView.setKeyboard(mQwertyShiftKeyboard);
			mQwertyShiftKeyboard.setShifted(false);
		} else if (currentKeyboard == mQwertyShiftKeyboard) {
			mQwertyShiftKeyboard.setShifted(false);
			mInputView.setKeyboard(mQwertyKeyboard);
			mQwertyKeyboard.setShifted(false);
		}
	}

	@Override
	public void onPress(int primaryCode) {
		// Click and vibration start at press time, before onKey handles the code.
		if (mInputView != null) {
			playKeyClick(primaryCode);
			vibrate();
		}
	}

	@Override
	public void onRepeatKeyUp(int primarycode) {

	}

	private void selectKeyboard(Bundle kbdBundle, boolean refresh) {
		// A missing language key counts as 0; each call makes new layout objects and drops the old
		// ones.
		int iplang = kbdBundle.getInt(PREF_INPUT_METHOD_LANGUAGE, 0);
		switch (iplang) {
		// 0 loads the English layouts; every other value loads the Gujarati ones and is kept in
		// mCurrentEditorLang.
		case 0:
			mQwertyKeyboard = new GistSoftKeyboard(this, R.xml.eng_qwetry);
			mQwertyShiftKeyboard = new GistSoftKeyboard(this,
					R.xml.eng_qwerty_shift);
			mSymbolKeyboard = new GistSoftKeyboard(this, R.xml.eng_symbol);
			mCurrentEditorLang = 0;
			break;
		default:
			mQwertyKeyboard = new GistSoftKeyboard(this, R.xml.guj_qwerty);
			mQwertyShiftKeyboard = new GistSoftKeyboard(this,
					R.xml.guj_qwerty_shift);
			mSymbolKeyboard = new GistSoftKeyboard(this, R.xml.guj_symbol);
			mCurrentEditorLang = iplang;
			break;
		}
		if (refresh)
			refereshKeyboard();
	}

	private void getKeyboardPrefernce(SharedPreferences prefs, Bundle kbdBundle) {
		// With nothing stored, "66" becomes 66, which is non-zero, so Gujarati layouts load; a
		// stored empty string adds no key, so English loads.
		String deflt_lang = prefs.getString(PREF_INPUT_METHOD_LANGUAGE, "66");
		if (deflt_lang.length() != 0) {
			kbdBundle.putInt(PREF_INPUT_METHOD_LANGUAGE,
					Integer.valueOf(deflt_lang));
		}
		kbdBundle.putBoolean(PREF_KEY_PREVIEW,
				prefs.getBoolean(PREF_KEY_PREVIEW, false));

		kbdBundle.putBoolean(PREF_SOUND_ON_KEYPRESS,
				prefs.getBoolean(PREF_SOUND_ON_KEYPRESS, false));

		kbdBundle.putBoolean(PREF_VIBRATE_ON_KEYPRESS,
				prefs.getBoolean(PREF_VIBRATE_ON_KEYPRESS, false));
	}

	private void setKeyboardPrefernce(Bundle kbdBundle) {
		// A null bundle leaves both flags and the layouts unchanged.
		if (kbdBundle != null) {
			isSoundOn = kbdBundle.getBoolean(PREF_SOUND_ON_KEYPRESS, false);
			isVibrateOn = kbdBundle
					.getBoolean(PREF_VIBRATE_ON_KEYPRESS, false);
			selectKeyboard(kbdBundle, true);
		}
	}

	private void handleCharacter(int primaryCode, int[] keyCodes) {
		// Enter goes out as key events so the editor can act on it; any other code is cast to one
		// char, so 97 commits "a".
		if (primaryCode == KEYCODE_ENTER) {
			keyDownUp(KeyEvent.KEYCODE_ENTER);
		} else {
			getCurrentInputConnection().commitText(
					String.valueOf((char) primaryCode), 1);
		}
	}

	private void handleArrowMovement(int primarycode) {
		if (primarycode == -14) {
			// Codes other than -14 and -15 send nothing.
			keyDownUp(KeyEvent.KEYCODE_DPAD_LEFT);
		} else if (primarycode == -15) {
			keyDownUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	private void handleBackspace() {
		// The editor receives a delete key event and decides itself what text to remove.
		keyDownUp(KeyEvent.KEYCODE_DEL);
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	private void handleClose() {
		// Hides the keyboard window with no hide flags, then calls closing on the view.
		requestHideSelf(0);
		mInputView.closing();
	}
}
