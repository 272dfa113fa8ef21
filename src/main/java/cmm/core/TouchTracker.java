package cmm.core;

import android.content.SharedPreferences;

/**
 * The last touch on the wallpaper and the settings that the stars and the background read.
 */
public final class TouchTracker {
	private static int touchX = 0;
	private static int touchY = 0;
	private static Long touchTime = Long.valueOf(0L);

	private static boolean customImage = false;
	private static String customImagePath = "-";
	private static boolean touchActive = true;
	private static int flyMode = 0;

	/** Milliseconds per time unit of a fleeing star's motion. */
	private static final long TIME_SCALE = 100L;

	private TouchTracker() {
	}

	/** Reads the settings that the settings screen writes. */
	public static void readSettings(SharedPreferences prefs) {
		customImage = prefs.getBoolean("custom", false);
		customImagePath = prefs.getString("custom_url", "-");
		touchActive = prefs.getBoolean("touch", true);
		flyMode = Integer.parseInt(prefs.getString("fly_mode", "0"));
	}

	public static int getTouchX() {
		return touchX;
	}

	public static void setTouchX(int x) {
		touchX = x;
	}

	public static int getTouchY() {
		return touchY;
	}

	public static void setTouchY(int y) {
		touchY = y;
	}

	public static Long getTouchTime() {
		return touchTime;
	}

	public static void setStartTime(Long time) {
		touchTime = time;
	}

	public static boolean isCustomImage() {
		return customImage;
	}

	public static String getCustomImagePath() {
		return customImagePath;
	}

	public static boolean isTouchActive() {
		return touchActive;
	}

	public static int getFlyMode() {
		return flyMode;
	}

	public static long getTimeScale() {
		return TIME_SCALE;
	}
}
