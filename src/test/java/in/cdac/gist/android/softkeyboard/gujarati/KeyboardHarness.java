package in.cdac.gist.android.softkeyboard.gujarati;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.inputmethodservice.Keyboard.Key;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keyboard as Android drives it: the service started, an EditText's connection handed to it
 * through startInput, and its input view in the same focused window as the field.
 */
class KeyboardHarness {
	final GistMultiLingualSoftKeyboardService service = Robolectric
			.setupService(GistMultiLingualSoftKeyboardService.class);
	final EditText field;
	final GistSoftKeyboardView view;
	EditorInfo info;

	KeyboardHarness(int inputType) {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		field = new EditText(activity);
		// Input starts first because onStartInputView is handed the EditorInfo this fills.
		startInput(inputType, EditorInfo.IME_ACTION_UNSPECIFIED);
		view = (GistSoftKeyboardView) service.onCreateInputView();
		service.onStartInputView(info, false);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(field);
		root.addView(view);
		activity.setContentView(root);
		field.requestFocus();
		// Focus goes to the field and then to the window, as on a device, before the looper runs.
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
	}

	/** Starts input on the field as a new editor with these settings. */
	void startInput(int inputType, int imeOptions) {
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		// A fresh EditorInfo for each start; onCreateInputConnection fills it from the field's
		// input type and IME options.
		info = new EditorInfo();
		((InputMethod) service.onCreateInputMethodInterface())
				.startInput(field.onCreateInputConnection(info), info);
	}

	/** A finger's press and release at the centre of the key with this code. */
	void press(int code) {
		Key key = key(code);
		// Key positions are relative to the keyboard, so the view's padding is added: a key at x 0
		// and 100 wide, with 5 padding, is touched at 55.
		float x = key.x + key.width / 2f + view.getPaddingLeft();
		float y = key.y + key.height / 2f + view.getPaddingTop();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The release follows 100 ms after the press, then 300 ms of main-looper time runs the
		// work the press posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(300, MILLISECONDS);
	}

	Key key(int code) {
		// Only the layout now shown is searched.
		for (Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code + " on the shown layout");
	}

	String text() {
		return field.getText().toString();
	}
}
