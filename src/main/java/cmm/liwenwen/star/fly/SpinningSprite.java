/*
 * Sprite variant with its own motion. In fly mode 4 it starts at AppState.origin, or at the screen
 * centre, and travels along a straight line of random slope through that point, growing on every
 * step; other modes use the same edge starts as Sprite. draw() runs once per frame: it advances
 * state through update() and draws the bitmap scaled about its centre at the current position with
 * alpha 200, without rotation. checkTouch is empty here, so update runs move() unless onTouched
 * has been called.
 */
package cmm.liwenwen.star.fly;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cmm.core.AppState;
import cmm.core.TouchTracker;

public final class SpinningSprite extends Sprite {
	float originY;
	float angle;
	float tanSlope;
	float scale2 = 1.0F;
	float angleStep = 0.0F;
	int spinMode;



	public SpinningSprite(Bitmap bm) {
		super(bm);
		// rotSpeed starts between 3 and 12, and spinMode is 0 to 6. Mode 1 raises rotSpeed on
		// every unpaused frame.
		rotSpeed = (nextRandom(10) + 3);
		this.spinMode = nextRandom(7);
	}

	@Override
	public final void draw(Canvas canvas) {
		if (canvas.getMatrix() != null) {
			this.matrix = canvas.getMatrix();
		}
		if (AppState.pauseState == 0) {

			// The matrix is reset each frame so transforms from earlier frames do not accumulate.
			matrix.reset();
			update();
			if (this.spinMode == 1)
				rotSpeed += 1;
			angleStep = (float) (angleStep + 0.14D);
			if (this.forward) {
				angle = angleStep;
			} else {
				angle = (360.0F - angleStep);
			}
			if (sourceBitmap != null) {
				matrix.setTranslate(this.posX, this.posY);
				// The matrix translates to the position first, then pre-scales about the bitmap's
				// centre, so the sprite grows in place around that point.
				matrix.preScale(this.scale, this.scale, this.sourceBitmap.getWidth() / 2, this.sourceBitmap.getHeight() / 2);
				paint.setAlpha(200);

				canvas.drawBitmap(this.sourceBitmap, matrix, paint);
			}
		}
	}

	@Override
	public final void update() {
		this.checkTouch(TouchTracker.isTouchActive(), TouchTracker.getTouchTime(), TouchTracker.getTouchX(),
				TouchTracker.getTouchY());
		if (!this.applyTouchMotion()) {
			this.move();
		}
	}

	@Override
	public final void move() {
		// The start point advances by the velocity, and the velocity changes by the drag each
		// step: velX grows by dragX and velY shrinks by dragY.
		setStartX(getStartX() + velX);
		setStartY(getStartY() + velY);
		velX = (velX + dragX);
		velY = (velY - dragY);
		this.posX = (getStartX());
		// y comes from the line y = tanSlope·x + originY, so the sprite stays on the line chosen
		// in setupStartMotion whatever startY does. Example: slope 0.5 and originY 100 put x = 200
		// at y = 200.
		this.posY = (this.tanSlope * this.posX + this.originY);
		scaleUp();
	}

	@Override
	public final void checkTouch(Boolean touchActive, Long touchTime, int tx, int ty) {
	}

	@Override
	public final void onTouched(Long touchTime, int tx, int ty) {
		setTouched(true);
		setStartTime(touchTime);
		setTouchX(tx);
		setTouchY(ty);
	}

	@Override
	public final boolean applyTouchMotion() {
		boolean touch = false;
		if (isTouched()) {
			this.applyFling(System.currentTimeMillis() - getStartTime().longValue(), getTouchX() - this.posX,
					getTouchY() - this.posY);
			touch = true;
		}

		return touch;
	}

	@Override
	public final void setupStartMotion(int screenWidth, int screenHeight) {
		if (TouchTracker.getFlyMode() == 4) {
			if (AppState.origin != null) {
				setOrigin(AppState.origin.getX(), AppState.origin.getY());
			} else {
				setOrigin(AppState.screenWidth/2, AppState.screenHeight/2);
			}

			this.velX = 0.0F;
			this.velY = 0.0F;
			this.dragX = 0.0F;
			this.dragY = 0.0F;
			// This retries only when a velocity draw is 0, because each drag is a nonzero multiple
			// of its velocity. growRate comes out as 0.006 or 0.008, velX is a multiple of 0.2 in
			// −2..2, and velY is a multiple of 0.1 in −0.4..0.4.
			do {
				this.rotation = 0.0F;
				this.growRate = 0.002F * (1 + randomRange(2, 3));
				this.velX = randomRange(-10, 10) * 0.2F;
				this.velY = randomRange(-4, 4) * 0.1F;
				this.dragX = this.velX * 0.5F;
				this.dragY = this.velY * 0.01F;
				this.tanSlope = (float) Math.tan(randomRange(0, 360));
			} while ((this.velX == 0.0F) || (this.velY == 0.0F) || (this.dragX == 0.0F) || (this.dragY == 0.0F));
			// The intercept makes the line pass through the start point. Example: start (540, 960)
			// with slope 2 gives originY = 960 − 1080 = −120.
			this.originY = (getStartY() - this.tanSlope * getStartX());
		} else if (TouchTracker.getFlyMode() == 0) {
			float pos = randomRange(0, screenWidth);
			setPosition(pos, 0.0F);
			// Sprites starting in the leftmost 15% drift right at 2 or 3 px per frame; the rest
			// fall straight down.
			if (pos <= screenWidth * 0.15D) {
				this.velX = (2 + nextRandom(2));
			} else {
				this.velX = 0.0F;
			}
			this.velY = (2 + nextRandom(4));
		} else if (TouchTracker.getFlyMode() == 1) {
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
	public final void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	private void setOrigin(float x, float y) {
		setStartX(x);
		setStartY(y);
	}

}
