/*
 * Tests the wallpaper engine under Robolectric with native graphics, starting it through start as
 * a device would and drawing into a 720×1280 canvas. Covers the painted background and stars, the
 * entry edge in fly mode 2, spinning stars and replacement in mode 4, a tap making a near star
 * flee only when touch is on, a leftward fling setting the scroll target, and an EXIF-rotated
 * custom image that replaces the background once the settings close. StarFlyRun reuses start and
 * event. setUp clears the static touch origin and time so that one test's tap cannot affect
 * another.
 */
package cmm.liwenwen.star.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cmm.core.AppState;
import cmm.core.TouchTracker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarFlyWallpaperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SharedPreferences prefs;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE);
		AppState.origin = null;
		TouchTracker.setStartTime(0L);
	}

	/** Starts the wallpaper as the device does: service, engine, a 720×1280 surface, visible. */
	static StarFlyWallpaper.StarEngine start(String flyMode, boolean touch, SharedPreferences prefs) {
		// Committed before the service starts because the engine reads settings in onCreate; later
		// changes need the exit action.
		prefs.edit().putString("fly_mode", flyMode).putBoolean("touch", touch).commit();
		StarFlyWallpaper service = Robolectric.setupService(StarFlyWallpaper.class);
		StarFlyWallpaper.StarEngine engine = (StarFlyWallpaper.StarEngine) service.onCreateEngine();
		// The calls keep the engine's order: onCreate installs the scroller and reads settings,
		// onSurfaceChanged builds the layer and stars, and visibility starts the frame loop.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static MotionEvent event(long downTime, int action, float x, float y) {
		// Callers pass one down time for all events of a gesture so the detector treats them as
		// one; the event time is the current clock.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void aFramePaintsTheBackgroundAndTheStars() {
		Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		start("0", true, prefs).draw(new Canvas(frame));

		// The default background is solid dark blue at the centre and at the bottom-right corner.
		assertEquals(Color.rgb(16, 24, 64), frame.getPixel(360, 640));
		assertEquals(Color.rgb(16, 24, 64), frame.getPixel(719, 1279));
		int starPixels = 0;
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 720; x++) {
				int pixel = frame.getPixel(x, y);
				if (Color.red(pixel) > 150 && Color.blue(pixel) < 100) {
					starPixels++;
				}
			}
		}
		// Only the top 80 rows are searched; more than 100 red-heavy, low-blue pixels there count
		// as stars drawn over the blue.
		assertTrue(starPixels > 100);
	}

	@Test
	public void starsEnterFromTheEdgeThatTheFlyModeNames() {
		for (Sprite star : start("2", true, prefs).stars) {
			// In mode 2 every star starts at x 0 moving right, so all enter from the left edge.
			assertEquals(0, star.posX, 0);
			assertTrue(star.velX > 0);
		}
	}

	@Test
	public void inModeFourStarsSpreadFromTheTouchAndAStarThatLeftIsReplaced() {
		StarFlyWallpaper.StarEngine engine = start("4", false, prefs);
		// Before any touch the spinner in slot 1 starts from the screen centre, 360 by 640.
		assertEquals(360, engine.stars.get(1).getStartX(), 0);
		assertEquals(640, engine.stars.get(1).getStartY(), 0);
		// The down is stored in AppState.origin even with touch off, and later spinners start from
		// it.
		engine.onTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200));

		Sprite rising = engine.stars.get(0);
		Sprite spreading = engine.stars.get(1);
		rising.setPosition(-1000, 0);
		// Pushing both stars past the left edge forces draw to replace them.
		spreading.setStartX(-1000);
		engine.draw(canvas);

		assertNotSame(rising, engine.stars.get(0));
		// The riser that replaces slot 0 starts between 66% and 90% of the height, 844.8 to 1152
		// px.
		assertTrue(engine.stars.get(0).posY >= 1280 * 0.66 && engine.stars.get(0).posY <= 1280 * 0.9);
		assertTrue(engine.stars.get(1) instanceof SpinningSprite);
		assertNotSame(spreading, engine.stars.get(1));
		// The new spinner starts from the last down, 100 by 200.
		assertEquals(100, engine.stars.get(1).getStartX(), 0);
		assertEquals(200, engine.stars.get(1).getStartY(), 0);
	}

	private Sprite tapNextTo(boolean touch) {
		StarFlyWallpaper.StarEngine engine = start("2", touch, prefs);
		Sprite star = engine.stars.get(0);
		star.setPosition(300, 600);
		engine.onTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 400, 600));
		engine.draw(canvas);
		// Two seconds of looper time between draws give a fleeing star time to move.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		engine.draw(canvas);
		return star;
	}

	@Test
	public void aTapMakesANearStarFleeOnlyWhileTouchIsOn() {
		Sprite star = tapNextTo(true);
		assertTrue(star.isTouched());
		// The touched star moves away from the tap at x 400, so to the left, and keeps its row
		// since the tap is level with it.
		assertTrue(star.posX < 300);
		assertEquals(600, star.posY, 0);

		// With touch off the same tap leaves the star untouched.
		assertFalse(tapNextTo(false).isTouched());
	}

	@Test
	public void aFlingToTheLeftMovesTheBackgroundTowardTheNextPage() {
		StarFlyWallpaper.StarEngine engine = start("0", true, prefs);
		long down = SystemClock.uptimeMillis();
		engine.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 600, 600));
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		engine.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 400, 600));
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		// A 400 px leftward drag over 40 ms counts as a fling and moves the target one step of 20,
		// not a whole page.
		engine.onTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 600));
		assertEquals(-20, AppState.scroller.position);

		engine.draw(canvas);
		// The background starts its one-pixel walk toward the target on the next draw.
		assertEquals(-1, AppState.scrollOffset);
	}

	@Test
	public void aCustomImageIsShownTurnedAndScaledOnceTheSettingsClose() throws Exception {
		File jpeg = folder.newFile("picked.jpg");
		Bitmap picked = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		new Canvas(picked).drawColor(Color.RED);
		// A 40×20 picture, red on the left half and blue on the right, saved as JPEG.
		for (int x = 20; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				picked.setPixel(x, y, Color.BLUE);
			}
		}
		FileOutputStream out = new FileOutputStream(jpeg);
		picked.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		// The EXIF tag asks for a quarter turn, so the shown image must be rotated for the red
		// half to end up on top.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		StarFlyWallpaper.StarEngine engine = start("0", true, prefs);
		// The built-in background is 72 px wide, which tells it apart from the custom image below.
		assertEquals(72, engine.imageLayer.getBitmap().getWidth());

		prefs.edit().putBoolean("custom", true).putString("custom_url", jpeg.getPath()).commit();
		// Building and then pausing and stopping Seting runs AppState.exitAction, which rereads
		// settings and refreshes the layer.
		Robolectric.buildActivity(Seting.class).setup().pause().stop();
		Bitmap shown = engine.imageLayer.getBitmap();
		// Scaled to widthRatio × screen width by screen height, 2 × 720 = 1440 by 1280, though the
		// turned picture is 20×40.
		assertEquals(1440, shown.getWidth());
		assertEquals(1280, shown.getHeight());
		// a quarter turn clockwise brings the red left half to the top
		assertTrue(Color.red(shown.getPixel(720, 100)) > 200 && Color.blue(shown.getPixel(720, 100)) < 60);
		assertTrue(Color.blue(shown.getPixel(720, 1180)) > 200 && Color.red(shown.getPixel(720, 1180)) < 60);

		prefs.edit().putBoolean("custom", false).commit();
		Robolectric.buildActivity(Seting.class).setup().pause().stop();
		// Turning custom off and closing the settings again brings back the 72 px built-in image.
		assertEquals(72, engine.imageLayer.getBitmap().getWidth());
	}
}
