/*
 * Base sprite for the falling and drifting images. The constructor randomises growth, direction,
 * spin, gravity and rotation speed, and setupStartMotion places the sprite on an edge chosen by
 * TouchTracker.getFlyMode() with an initial velocity. Each draw() resets the matrix and calls
 * update(), which checks for a recent nearby touch, applies either the touch fling or the plain
 * move, and advances the rotation angle. draw() then renders the bitmap translated and rotated
 * about its centre at alpha 200. Once the private touched flag is set, the sprite stays in fling
 * motion, because every setTouched call sets it to true.
 */
package cmm.liwenwen.star.fly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cmm.core.AppState;
import cmm.core.TouchTracker;

public class Sprite  extends
		SpriteBase {
	/**
	 * frame is the rotation counter, kept in 0..359 by update; angleDeg is the angle actually
	 * drawn.
	 */
	int frame = 1;
	int angleDeg = 360;
	int rotSpeed = 1;
	boolean forward = true;
	Paint paint = new Paint();
	float opacity = 0.0F;
	boolean visible = true;
	protected float scale = 2.0F;
	boolean enabled = true;
	private boolean fadeOut = false;

	private boolean touched = false;
	private Long startTime;

	Bitmap bitmap;
	Bitmap sourceBitmap;
	Matrix matrix;

	float velX = 1.0F;
	float velY = 1.0F;
	float spin = 1.0F;
	float dragY = 1.0F;
	float dragX = 1.0F;
	protected float growRate = 0.003F;
	private float gravity = 0.05F;

	private int touchX = 0;
	private int touchY = 0;
	private int maxDelay = 200;

	public Sprite(Bitmap bm) {
		bitmap = bm;

		// A landscape screen gets more horizontal drag, and a portrait screen more vertical drag.
		if (AppState.screenWidth > AppState.screenHeight) {
			dragX = 0.3F;
			dragY = 0.1F;
		} else {
			dragX = 0.1F;
			dragY = 0.3F;
		}
		width = bm.getWidth();
		height = bm.getHeight();
		matrix = new Matrix();
		// growRate is (3..12) × 0.03, so 0.09 to 0.36 per scaleUp call.
		this.growRate = ((float) ((3 + nextRandom(10)) * 0.03D));

		this.forward = (nextRandom(2) != 0);

		nextRandom(3);
		this.spin = ((10 + nextRandom(20)) * 3);

		// gravity, between 0.001 and 0.010, sets the strength of the push in applyFling.
		this.gravity = ((float) ((1 + nextRandom(10)) * 0.001D));

		this.scale = ((float) (randomRange(4, 7) * 0.0D));

		// Degrees added to frame on each update: 2 to 10.
		this.rotSpeed = (2 + nextRandom(9));
		this.matrix.postScale(this.scale, this.scale);
		this.opacity = 250.0F;

		sourceBitmap = bm;

	}

	public void draw(Canvas canvas) {
		if (canvas.getMatrix() != null) {
			matrix = canvas.getMatrix();
		}

		if (AppState.pauseState == 0) {
			matrix.reset();
			update();

			if (sourceBitmap != null) {
				matrix.postTranslate(posX, posY);
				matrix.preRotate(angleDeg, sourceBitmap.getWidth() / 2,
						sourceBitmap.getHeight() / 2);
				paint.setAlpha(200);
				canvas.drawBitmap(sourceBitmap, matrix, paint);
			}
		}
	}

	public void update() {
		checkTouch(TouchTracker.isTouchActive(), TouchTracker.getTouchTime(),
				TouchTracker.getTouchX(), TouchTracker.getTouchY());
		if (!applyTouchMotion()) {
			move();
		}
		// Example: frame 358 with rotSpeed 5 becomes 363 % 360 = 3; a reversed sprite then draws
		// at 357.
		frame = ((frame + rotSpeed) % 360);
		if (forward) {
			angleDeg = frame;
		} else {
			angleDeg = (360 - frame);
		}
	}

	public void move() {
		posX += velX;
		posY += velY;
		// The drag acts as a constant acceleration. With velY 3 and dragY 0.3, a falling sprite
		// stops after 10 steps and then moves upward.
		velX += dragX;
		velY -= dragY;
	}

	public final void scaleUp() {
		scale += growRate;
	}

	public void checkTouch(Boolean touchActive, Long touchTime, int tx, int ty) {
		if (touchActive.booleanValue() == true) {
			long elapsed = System.currentTimeMillis() - touchTime.longValue();
			// Only an untouched sprite reacts, and only to a touch no older than 300 ms whose
			// distance is at most 220 px and not exactly 0.
			if ((isTouched() == false) && (elapsed <= 300L)) {
				float deltaX = tx - posX;
				float deltaY = TouchTracker.getTouchY() - posY;
				if ((Math.sqrt(deltaX * deltaX + deltaY * deltaY) <= 220.0D)
						&& (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 0.0D)) {
					onTouched(touchTime, tx, ty);
				}
			}
		}
	}

	public void onTouched(Long touchTime, int tx, int ty) {
		setTouched(true);
		setStartTime(touchTime);
		setTouchX(tx);
		setTouchY(ty);
	}

	public boolean applyTouchMotion() {
		boolean touch = false;
		if (isTouched()) {
			applyFling(System.currentTimeMillis() - getStartTime().longValue(),
					getTouchX() - posX, getTouchY() - posY);
			touch = true;
		}

		return touch;
	}

	public final void applyFling(long elapsedTime, float deltaX, float deltaY) {
		// Integer division keeps the push at 0 until one full time-scale unit has passed; with a
		// scale of 1000, 2500 ms gives 2. The sprite is moved away from the touch side by
		// 0.5·gravity·t² on every frame.
		long seconds = (elapsedTime / TouchTracker.getTimeScale());
		if (deltaX < 0.0F) {
			posX += (float) (0.5D * gravity * seconds * seconds);
		} else {
			posX -= (float) (0.5D * gravity * seconds * seconds);
		}
		// Vertical push is weighted by |dy/dx|, so a touch more above or below the sprite pushes
		// harder vertically. A random factor of 0.1 to 1.0 is drawn each frame.
		float yGrav = (float) (Math.abs(deltaY * 1.0D / (deltaX * 1.0D)) * gravity);
		if (deltaY < 0.0F) {
			posY += (float) (seconds * (0.5D * yGrav * (1 + nextRandom(10))
					* 0.1D * seconds));
		} else {
			posY -= (float) (seconds * (0.5D * yGrav * (1 + nextRandom(10))
					* 0.1D * seconds));
		}
		// rotSpeed grows on every fling frame, so a touched sprite spins faster over time.
		rotSpeed += 1;
	}

	public void setupStartMotion(int screenWidth, int screenHeight) {
		if (TouchTracker.getFlyMode() == 4) {

			// Mode 4 starts in the left 90% of the width and between 66% and 90% of the height,
			// moving right and up. On 1080×1920 this gives x in 0..972 and y in 1267..1728.
			int sx = (int) Math.round(screenWidth * 0.9D);
			int sy = (int) Math.round(screenHeight * 0.66D);
			int dy = (int) Math.round(screenHeight * 0.9D);
			setPosition(randomRange(0, sx), randomRange(sy, dy));
			this.velX = (1 + nextRandom(6));
			this.velY = (-(1 + nextRandom(3)));
		} else if (TouchTracker.getFlyMode() == 0) {
			float pos = randomRange(0, screenWidth);

			setPosition(pos, 0.0F);
			if (pos <= screenWidth * 0.15D) {
				this.velX = (2 + nextRandom(2));
			} else {
				this.velX = 0.0F;
			}
			this.velY = (2 + nextRandom(4));
		} else if (TouchTracker.getFlyMode() == 1) {
			// Modes 1 to 3 start at the bottom, left or right edge and move inward at 2 to 5 px
			// per frame; any other mode leaves the position and velocity unchanged.
			setPosition(randomRange(0, screenWidth), screenHeight);
			this.velX = 0.0F;
			this.velY = (-(2 + nextRandom(4)));
		} else if (TouchTracker.getFlyMode() == 2) {
			setPosition(0.0F, randomRange(0, screenHeight));
			this.velX = (2 + nextRandom(4));
			this.velY = 0.0F;
		} else if (TouchTracker.getFlyMode() == 3) {
			setPosition(screenWidth, randomRange(0, screenHeight));
			this.velX = (-(2 + nextRandom(4)));
			this.velY = 0.0F;
		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	public final boolean isTouched() {
		return touched;
	}

	public final void setTouched(boolean b) {
		touched = true;
	}

	public final Long getStartTime() {
		return startTime;
	}

	public final void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public final int getTouchX() {
		return touchX;
	}

	public final void setTouchX(int touchX) {
		this.touchX = touchX;
	}

	public final int getTouchY() {
		return touchY;
	}

	public final void setTouchY(int touchY) {
		this.touchY = touchY;
	}

}
