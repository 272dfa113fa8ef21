/*
 * Runs a live wallpaper engine that, while visible, redraws the background layer and twenty stars
 * every 40 ms on the main looper. onCreate loads the star bitmap, reads settings and installs the
 * shared SwipeController and exit action. onSurfaceChanged records the screen size in AppState and
 * rebuilds the layer and stars, so draw does nothing until a surface size arrives. Touches go to
 * the scroller's gesture detector after each down is copied into AppState.origin. A star that
 * drifts a full sprite size past any edge is replaced in the same slot.
 */
package cmm.liwenwen.star.fly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import cmm.core.AppState;
import cmm.core.TouchTracker;

/**
 * The live wallpaper: the scrolling background (ImageLayer) with stars flying over it.
 */
public class StarFlyWallpaper extends WallpaperService {
	static final int STAR_COUNT = 20;
	/**
	 * Milliseconds between frames, about 25 frames a second while visible.
	 */
	static final int FRAME_DELAY = 40;

	@Override
	public Engine onCreateEngine() {
		return new StarEngine();
	}

	class StarEngine extends Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable frameLoop = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		final List<Sprite> stars = new ArrayList<Sprite>();
		ImageLayer imageLayer;
		private Bitmap starBitmap;
		private boolean visible = false;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
			readSettings();
			// Each new engine replaces the shared scroller, so the touch handler and the
			// background read the newest engine's controller.
			AppState.scroller = new SwipeController(0, StarFlyWallpaper.this);
			// The settings screen runs this when it closes, so that its changes take effect.
			AppState.exitAction = new Runnable() {
				public void run() {
					readSettings();
					// The layer exists only after the first onSurfaceChanged, so settings closed
					// before then are only read.
					if (imageLayer != null)
						imageLayer.refresh();
				}
			};
		}

		private void readSettings() {
			TouchTracker.readSettings(getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE));
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			AppState.screenWidth = width;
			AppState.screenHeight = height;
			// A new layer draws from offset 0.
			AppState.scrollOffset = 0;
			// The size fields above are set first so that the new layer and stars are built for
			// the new surface.
			imageLayer = new ImageLayer(StarFlyWallpaper.this);
			// Cleared and refilled so the list holds exactly STAR_COUNT stars after every size
			// change.
			stars.clear();
			for (int i = 0; i < STAR_COUNT; i++) {
				stars.add(newStar(i));
			}
		}

		/** In fly mode 4 every other star spreads from the touch point. */
		private Sprite newStar(int index) {
			Sprite star;
			// In mode 4 the odd slots 1, 3 … 19 spin, ten of the twenty; replacement keeps the
			// slot index, so the split holds over time.
			if (TouchTracker.getFlyMode() == 4 && index % 2 == 1) {
				star = new SpinningSprite(starBitmap);
			} else {
				star = new Sprite(starBitmap);
			}
			star.setupStartMotion(AppState.screenWidth, AppState.screenHeight);
			return star;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			AppState.pauseState = visible ? 0 : 1;
			// Removing before posting keeps at most one pending frame even if visibility is
			// reported true twice in a row.
			handler.removeCallbacks(frameLoop);
			if (visible) {
				handler.post(frameLoop);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// obtain keeps a copy, since the event passed in may be reused after this call
				// returns.
				AppState.origin = MotionEvent.obtain(event);
			}
			// Every event, the down included, reaches the detector so it can recognise a fling.
			AppState.scroller.gestureDetector.onTouchEvent(event);
			super.onTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible as well as removing callbacks means a frame already running will
			// not post another.
			visible = false;
			handler.removeCallbacks(frameLoop);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(frameLoop);
		}

		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			// lockCanvas can return null when the surface is not ready; the loop still reschedules
			// below so drawing resumes later.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					draw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Removing first keeps a single pending frame even if drawFrame was also posted from
			// onVisibilityChanged.
			handler.removeCallbacks(frameLoop);
			if (visible) {
				handler.postDelayed(frameLoop, FRAME_DELAY);
			}
		}

		/** One frame: the background, then each star; a star that has left is replaced. */
		void draw(Canvas canvas) {
			if (imageLayer == null) {
				return;
			}
			imageLayer.draw(canvas);
			for (int i = 0; i < stars.size(); i++) {
				Sprite star = stars.get(i);
				star.draw(canvas);
				// The one-sprite margin lets a star leave fully first: a star 40 px wide is kept
				// at posX -40 and replaced at -41.
				if (star.posX < -star.width || star.posX > AppState.screenWidth + star.width
						|| star.posY < -star.height || star.posY > AppState.screenHeight + star.height) {
					// Replacing by index keeps the list size and the odd/even spinner split; the
					// new star is first drawn in the next frame.
					stars.set(i, newStar(i));
				}
			}
		}
	}
}
