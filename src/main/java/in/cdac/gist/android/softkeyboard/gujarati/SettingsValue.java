/*
 * Holds a snapshot of the keyboard's feedback and prediction settings, read once from
 * SharedPreferences when constructed and kept in final fields. Later preference changes show up
 * only in a newly built instance. Vibration counts as on only when the device reports a vibrator
 * through the VibratorUtils singleton and the user has enabled it. Volume, vibration duration,
 * language and prediction flag are set to constants and are not read from preferences.
 */
package in.cdac.gist.android.softkeyboard.gujarati;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class SettingsValue {

	private static final String TAG = SettingsValue.class.getSimpleName();

	public final int mKeypressVibrationDuration;
	public final float mFxVolume;
	public final boolean mIsSoundOn;
	public final boolean mVibrateOn;
	public final boolean mUserPredictionOn;
	public final boolean mFrequencyPredictionOn;
	public final int mPredictionFlag;
	public final int mLangauage;
	private final boolean mPredictionOn;

	public SettingsValue(SharedPreferences prefs, Context context) {
		// The vibrator check runs before any preference is read and binds the shared VibratorUtils
		// instance to this context's vibrator service.
		mVibrateOn = isVibratorOn(context, prefs);
		mIsSoundOn = prefs.getBoolean("sound_on_keypress", false);
		mFxVolume = 1.0f;
		mKeypressVibrationDuration = -1;
		mLangauage = 0;
		mUserPredictionOn=prefs.getBoolean("prediction_user", true);
		mFrequencyPredictionOn=prefs.getBoolean("prediction_freq",true);
		// The flag is 2 here no matter what prediction_user or prediction_freq hold.
		mPredictionFlag=getPredictionFlag(context,prefs);
		// Defaults to true when the key is absent; it is exposed only through isPredictionOn().
		mPredictionOn = prefs.getBoolean("prediction_on", true);
	}

	private static boolean isVibratorOn(Context context, SharedPreferences prefs) {
		final boolean hasVibrator = VibratorUtils.getInstance(context).hasVibrator();
		// The preference is consulted only when a vibrator exists.
		return hasVibrator && prefs.getBoolean("vibrate_on_keypress", false);
	}
	
	private int getPredictionFlag(Context context,SharedPreferences prefs)
	{
		// Fixed flag value; the preferences are not consulted.
		return 2;
	}

	public boolean isPredictionOn() {
		return mPredictionOn;
	}
	
	/**
	 * Read from resources on every call, so it follows the current configuration rather than this
	 * snapshot.
	 */
	public boolean isFullScreenModeAllowed(Resources resources) {
		return resources.getBoolean(R.bool.config_use_fullscreen_mode);
	}
	
	
}
