/*
 * Opens the main screen and checks that step 2's text keeps its string and icon, and that each
 * button leads where it should: the system input-method settings, this app's settings screen, the
 * picker and the about dialog.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsStepsAndOpensEach() {
		SoftKeyboardActivity main = Robolectric.setupActivity(SoftKeyboardActivity.class);
		Spanned step2 = (Spanned) ((TextView) main.findViewById(R.id.text_step_2)).getText();
		assertEquals(main.getString(R.string.main_step_2), step2.toString());
		// The first ImageSpan in step 2's text is expected to cover exactly one character, from
		// 112 to 113.
		ImageSpan icon = step2.getSpans(0, step2.length(), ImageSpan.class)[0];
		assertEquals(112, step2.getSpanStart(icon));
		assertEquals(113, step2.getSpanEnd(icon));

		main.findViewById(R.id.button_step_1).performClick();
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each check
		// sees only the click just made.
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.button_step_2).performClick();
		assertEquals(GistSoftKeyboardSettings.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not record the input-method picker; the click must only reach it.
		main.findViewById(R.id.button_step_3).performClick();
		main.findViewById(R.id.main_about_button).performClick();
		// The about button has to show a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
