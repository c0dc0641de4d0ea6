/*
 * Drives a setup screen for the keyboard. Three step buttons open the system input method
 * settings, then this keyboard's own settings activity, then the system input method picker. The
 * about button shows a managed dialog, id 2, which onCreateDialog builds from the info layout. In
 * onCreate the step-two instruction text has one character replaced by the settings icon.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

public class SoftKeyboardActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button bt1 = findViewById(R.id.button_step_1);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(
						android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivity(it);
			}
		});

		Button bt2 = findViewById(R.id.button_step_2);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent it = new Intent(SoftKeyboardActivity.this, GistSoftKeyboardSettings.class);
				startActivity(it);
			}
		});

		Button bt3 = findViewById(R.id.button_step_3);
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSystemService may return null, so the picker is shown only when the manager
				// is available.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showInputMethodPicker();
				}
			}
		});

		Button bt4 = findViewById(R.id.main_about_button);
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A managed dialog: the first call builds it through onCreateDialog(2), and the
				// activity reuses that dialog on later calls.
				showDialog(2);
			}
		});

			TextView tv = findViewById(R.id.text_step_2);

			// the icon of 'Settings'
			Drawable icon = getResources().getDrawable(R.drawable.sym_keyboard_settings_holo);
			// ImageSpan draws the drawable within its bounds, and a drawable with no bounds set
			// has zero size. Bounds equal to the intrinsic size make the icon visible at its
			// natural dimensions.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			ImageSpan imgspan = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
			StyleSpan style = new StyleSpan(Typeface.BOLD);

			// show the drawable in place of the character at offset 112
			SpannableString ss = new SpannableString(getResources().getString(R.string.main_step_2));
			// The span covers just index 112 and shows the icon in place of that character.
			// R.string.main_step_2 must be at least 113 characters long in every locale, or
			// setSpan throws IndexOutOfBoundsException.
			ss.setSpan(imgspan, 112, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.info_dialog);
			dialog.setTitle("Info");
			break;
		default:
			// Any id other than 2 falls back to the superclass handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
