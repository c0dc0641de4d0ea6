package in.cdac.gist.android.softkeyboard.gujarati;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard layout that knows whether it holds letters or symbols and labels its enter key after
 * the editor's IME action.
 */
public class GistSoftKeyboard extends Keyboard {

	/** QWERTY for the letter and shifted layouts, SYMBOL for the symbol ones; HW is a hardware keyboard. */
	public enum keyboardMode {
		QWERTY, SYMBOL, HW
	}

	private final keyboardMode mMode;
	private Key mEnterKey;

	public GistSoftKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		// Only the two symbol layouts are SYMBOL; every other layout, shifted ones included, is
		// QWERTY, and HW is never set here.
		mMode = (xmlLayoutResId == R.xml.eng_symbol || xmlLayoutResId == R.xml.guj_symbol)
				? keyboardMode.SYMBOL : keyboardMode.QWERTY;
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = super.createKeyFromXml(res, parent, x, y, parser);
		// The last key whose first code is KEYCODE_ENTER is kept; setImeOptions needs a layout
		// that holds one.
		if (key.codes[0] == GistMultiLingualSoftKeyboardService.KEYCODE_ENTER) {
			mEnterKey = key;
		}
		return key;
	}

	public keyboardMode getKeyboardMode() {
		return mMode;
	}

	/** Labels the enter key after the IME action in the editor's imeOptions. */
	public void setImeOptions(Resources res, int options) {
		int label;
		// IME_FLAG_NO_ENTER_ACTION stays in the mask, so a flagged action matches no case and gets
		// the plain enter label.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			label = R.string.label_go_key;
			break;
		case EditorInfo.IME_ACTION_NEXT:
			label = R.string.label_next_key;
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			label = R.string.label_search_key;
			break;
		case EditorInfo.IME_ACTION_SEND:
			label = R.string.label_send_key;
			break;
		case EditorInfo.IME_ACTION_DONE:
			label = R.string.label_done_key;
			break;
		default:
			label = R.string.label_enter_key;
			break;
		}
		mEnterKey.label = res.getText(label);
	}
}
