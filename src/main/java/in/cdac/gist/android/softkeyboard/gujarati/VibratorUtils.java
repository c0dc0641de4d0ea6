/*
 * Process-wide singleton wrapping the system vibrator service, which it binds lazily from the
 * context passed to getInstance. hasVibrator returns false and vibrate does nothing while no
 * service is bound.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
	private final static VibratorUtils sInstance = new VibratorUtils();
	private Vibrator mVibrator;

	private VibratorUtils() {
		// Intentional empty constructor for singleton.
	}

	public static VibratorUtils getInstance(Context context) {
		// The lookup is retried on each call until a non-null service is obtained.
		if (sInstance.mVibrator == null) {
			sInstance.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return sInstance;
	}

	public boolean hasVibrator() {
		return mVibrator != null && mVibrator.hasVibrator();
	}

	public void vibrate(long milliseconds) {
		if (mVibrator != null) {
			mVibrator.vibrate(milliseconds);
		}
	}
}
