package in.cdac.gist.android.softkeyboard.gujarati;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/** The keyboard view; it remembers a long press on the shift key until the service clears it. */
public class GistSoftKeyboardView extends KeyboardView {

	/** KeyboardView's listener with a call for the release of a repeating key. */
	public interface OnKeyboardActionListener extends KeyboardView.OnKeyboardActionListener {
		/**
		 * Gives the code of the repeating key being released.
		 */
		void onRepeatKeyUp(int primaryCode);
	}

	private boolean mLongPressShift;

	public GistSoftKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean onLongPress(Key key) {
		// Only shift's long press is recorded, and the flag stays set until
		// setLongPressShift(false); the default long-press handling still runs.
		if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
			mLongPressShift = true;
		}
		return super.onLongPress(key);
	}

	public boolean isLongPressShift() {
		return mLongPressShift;
	}

	public void setLongPressShift(boolean longPressShift) {
		mLongPressShift = longPressShift;
	}
}
