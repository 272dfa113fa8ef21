/*
 * Checks single parts under Robolectric: SwipeController's fling bounds, ImageLayer's one-pixel
 * step, the package check and activity registration. setUp resets AppState's screen size, offset
 * and scroller before each test because they are static and shared between tests.
 */
package cmm.liwenwen.star.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cmm.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppState.screenWidth = 720;
		AppState.screenHeight = 1280;
		AppState.scrollOffset = 0;
		AppState.scroller = new SwipeController(0, app);
	}

	@Test
	public void flingsStayBetweenZeroAndTheLastPage() {
		SwipeController scroller = AppState.scroller;
		// A swipe of 0 from the start leaves the position at 0, the upper bound.
		scroller.handleSwipe(0);
		assertEquals(0, scroller.position);
		for (int i = 0; i < 40; i++) {
			scroller.handleSwipe(1);
		}
		// Forty swipes of 1 stop at -720, which is -(pageCount - 1) × screenWidth for the defaults
		// on a 720 px screen.
		assertEquals(-720, scroller.position);
		scroller.handleSwipe(0);
		// From the bound, a swipe of 0 steps back 20 to -700.
		assertEquals(-700, scroller.position);
	}

	@Test
	public void backgroundStepsOnePixelAFrameTowardTheTarget() {
		ImageLayer layer = new ImageLayer(app);
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		AppState.scroller.handleSwipe(1);
		layer.draw(canvas);
		// One swipe sets the target to -20; the offset moves one pixel per draw, so the first draw
		// gives -1.
		assertEquals(-1, AppState.scrollOffset);
		for (int i = 0; i < 30; i++) {
			layer.draw(canvas);
		}
		// Thirty more draws stop at -20 rather than overshooting the target.
		assertEquals(-20, AppState.scrollOffset);
		AppState.scroller.handleSwipe(0);
		layer.draw(canvas);
		// Swiping back sets the target toward 0, and the next draw steps the offset back by one.
		assertEquals(-19, AppState.scrollOffset);
	}

	@Test
	public void anotherPackageNameIsReportedInvalid() {
		// ByteDecoder is a stand-in that decodes no name, so no package matches it
		assertTrue(AppState.scroller.isInvalid());
	}

	@Test
	public void anActivityRegistersOnce() {
		// The list is static, so it is cleared to count only this activity.
		AppState.activities.clear();
		ActivityController<RegisteredActivity> controller = Robolectric.buildActivity(RegisteredActivity.class).create();
		// A second onCreate on the same activity must not add it again.
		controller.get().onCreate(null);
		assertEquals(1, AppState.activities.size());
		assertEquals(controller.get(), AppState.activities.get(0));
	}
}
