package cmm.core;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import cmm.common.AdManager;
import cmm.liwenwen.star.fly.SwipeController;

/**
 * State shared by the wallpaper, its settings screen and the widget.
 */
public final class AppState {
	public static AdManager adManager;
	/** Set by the wallpaper engine; ImageLayer scrolls toward its position. */
	public static SwipeController scroller;
	/** Horizontal offset of the background, moved one pixel a frame toward scroller's position. */
	public static int scrollOffset = 0;
	public static int screenWidth;
	public static int screenHeight;
	/** The background is widthRatio screens wide and the fling bound spans pageCount screens. */
	public static float widthRatio = 2.0F;
	public static int pageCount = 2;
	public static List<Activity> activities = new ArrayList<Activity>();
	public static String prefsName = "star_fly_settings";
	public static String publisherName = "liwenwen";
	/** Run when the settings screen leaves view. */
	public static Runnable exitAction;
	/** 0 while the wallpaper is drawing. */
	public static int pauseState = 0;
	/** A copy of the last ACTION_DOWN on the wallpaper, null before any touch. */
	public static MotionEvent origin;
	/** The expected package name, kept encoded (see cmm.codec.ByteDecoder). */
	public static String encodedPackageName = "";

	private AppState() {
	}
}
