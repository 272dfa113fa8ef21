/*
 * Reads and writes int preferences; putInt uses commit, which writes synchronously before
 * returning.
 */
package cmm.storage;

import android.content.SharedPreferences;

public final class PrefUtil {
	private PrefUtil() {
	}

	public static int getInt(String key, int defaultValue, SharedPreferences prefs) {
		return prefs.getInt(key, defaultValue);
	}

	public static void putInt(String key, int value, SharedPreferences prefs) {
		prefs.edit().putInt(key, value).commit();
	}
}
