package de.caltalin.smstalkvc_online;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Base64;

import de.caltalin.smstalkvc_online.device.VolumeControl;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers. In scaleValue, a music volume of 10 with a music maximum of 15 becomes round(7 ×
 * 10/15) = 5 on a stream whose maximum is 7.
 */
public class AppUtils {
	// Decode a Base64 encoded UTF-8 string
	public static String decodeBase64(String resId)  {
		String base64Encoded = resId;
		// Malformed Base64 throws IllegalArgumentException here, and it is not caught.
		byte[] bytes = Base64.decode(base64Encoded, Base64.DEFAULT);
		try {
			// Every Java platform must support UTF-8, so the empty-string fallback below is not
			// reached in practice.
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	// Check if another application is installed
	public static Boolean isPackageInstalled(Context context, String packagename) {
		try {
			// Flags 0 ask for no extra info, since only whether the lookup succeeds matters.
			context.getPackageManager().getApplicationInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	// Disable an activity / app by name
	public static void disableComponent(Context context,String activityName) {
		// activityName must be relative to the app package, as getLocalClassName() gives it, e.g.
		// "InfoActivity".
		ComponentName componentName = new ComponentName(context.getPackageName(),context.getPackageName()+"."+activityName);
		// DONT_KILL_APP keeps the running process alive, so the launcher may only reflect the
		// change after a restart.
		context.getPackageManager().setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
	}
	
	// Convert a volume on the music stream's scale to the scale of the given stream
	public static int scaleValue(int userStream, Context context, Integer desiredVolume) {
		//Fraction of the music stream's maximum
		float factor = desiredVolume / (float) VolumeControl.getMaxVolume(AudioManager.STREAM_MUSIC,context);

		//Apply it to the maximum of the given stream
		float volume = VolumeControl.getMaxVolume(userStream,context)*factor;

		//And give the volume back
		return Math.round(volume);
	}
}
