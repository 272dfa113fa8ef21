/*
 * Runs the whole wallpaper in one test and prints what happened instead of asserting: how many
 * stars are on screen after 60 frames, whether a star tapped 60 px beside it fled, where a
 * leftward fling puts the scroll target and offset. Finally writes the last frame as a PNG. The
 * engine comes from StarFlyWallpaperTest.start with fly mode 1 and touch on, and every frame is
 * drawn into one 720×1280 bitmap.
 */
package cmm.liwenwen.star.fly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cmm.core.AppState;

/**
 * Runs the wallpaper as a device would (mvn -B test -Dtest=StarFlyRun): the service and its engine
 * on a visible 720×1280 surface, frames, a tap beside a star, a fling to the left, more frames.
 * Writes the last frame to target/star-fly.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarFlyRun {
	private final Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(frame);

	private void frames(StarFlyWallpaper.StarEngine engine, int count) {
		for (int i = 0; i < count; i++) {
			// Draws directly, then advances the main looper by one frame delay so time-based
			// motion moves on and anything posted in that span runs.
			engine.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(StarFlyWallpaper.FRAME_DELAY, TimeUnit.MILLISECONDS);
		}
	}

	private static int onScreen(StarFlyWallpaper.StarEngine engine) {
		int count = 0;
		for (Sprite star : engine.stars) {
			// Counts only stars whose position lies inside the 720×1280 frame; stars in the margin
			// past an edge are still in the list but not counted.
			if (star.posX >= 0 && star.posX < 720 && star.posY >= 0 && star.posY < 1280) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void run() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE);
		StarFlyWallpaper.StarEngine engine = StarFlyWallpaperTest.start("1", true, prefs);
		frames(engine, 60);
		System.out.println("after 60 frames: " + engine.stars.size() + " stars, " + onScreen(engine) + " on screen");

		Sprite star = engine.stars.get(0);
		// Taps 60 px to the right of the first star on its row, to see whether a near tap makes it
		// flee.
		float tapX = star.posX + 60;
		float tapY = star.posY;
		long down = SystemClock.uptimeMillis();
		// Down and up share the down time so the detector sees one tap.
		engine.onTouchEvent(StarFlyWallpaperTest.event(down, MotionEvent.ACTION_DOWN, tapX, tapY));
		engine.onTouchEvent(StarFlyWallpaperTest.event(down, MotionEvent.ACTION_UP, tapX, tapY));
		frames(engine, 40);
		System.out.printf("tap at (%.0f, %.0f), 60 px beside a star: touched=%b, now %.0f px from the tap%s%n", tapX, tapY,
				star.isTouched(), Math.hypot(star.posX - tapX, star.posY - tapY),
				engine.stars.contains(star) ? "" : " (it left the screen and was replaced)");

		down = SystemClock.uptimeMillis();
		engine.onTouchEvent(StarFlyWallpaperTest.event(down, MotionEvent.ACTION_DOWN, 600, 640));
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		engine.onTouchEvent(StarFlyWallpaperTest.event(down, MotionEvent.ACTION_MOVE, 400, 640));
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		// A drag from x 600 to 200 over 40 ms, the same fling that StarFlyWallpaperTest expects to
		// set a target of -20.
		engine.onTouchEvent(StarFlyWallpaperTest.event(down, MotionEvent.ACTION_UP, 200, 640));
		// At one pixel a frame the background lags the new target, so the printed offset shows how
		// far it got.
		frames(engine, 10);
		System.out.println("fling to the left: target offset " + AppState.scroller.position + ", background at "
				+ AppState.scrollOffset + " after 10 frames");
		System.out.println("last frame: " + engine.stars.size() + " stars, " + onScreen(engine) + " on screen");

		// A relative path, so the file lands in the target folder under the working directory and
		// is overwritten on each run.
		File png = new File("target/star-fly.png");
		FileOutputStream out = new FileOutputStream(png);
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + png.getAbsolutePath());
	}
}
