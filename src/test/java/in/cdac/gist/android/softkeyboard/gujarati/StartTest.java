/*
 * Resolves the app's entry points from the manifest by intent, as Android does, then starts each
 * one found: the launcher activity and the input-method service.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.inputmethod.InputMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Android finds the launcher screen and the keyboard through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity returns null when nothing in the package answers the launcher intent,
		// which fails here with a NullPointerException.
		String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		assertEquals(SoftKeyboardActivity.class.getName(), name);
		// Loads the class by the manifest's name rather than the literal, so the started screen is
		// the one Android would open.
		Activity main = Robolectric.setupActivity(Class.forName(name).asSubclass(Activity.class));
		assertTrue(main.findViewById(R.id.button_step_1).isShown());
	}

	@Test
	public void inputMethodIntentFindsTheKeyboardService() throws Exception {
		// get(0) throws IndexOutOfBoundsException when no service in the package answers the
		// input-method intent; GET_META_DATA is needed for metaData to be filled.
		ServiceInfo service = context.getPackageManager().queryIntentServices(
				new Intent(InputMethod.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA).get(0).serviceInfo;
		assertEquals(GistMultiLingualSoftKeyboardService.class.getName(), service.name);
		// Only the system holds BIND_INPUT_METHOD, so the service must require it to be bound as a
		// keyboard.
		assertEquals(Manifest.permission.BIND_INPUT_METHOD, service.permission);
		assertEquals(R.xml.method, service.metaData.getInt(InputMethod.SERVICE_META_DATA));
		GistMultiLingualSoftKeyboardService keyboard = Robolectric.setupService(
				Class.forName(service.name).asSubclass(GistMultiLingualSoftKeyboardService.class));
		assertNotNull((GistSoftKeyboardView) keyboard.onCreateInputView());
	}
}
