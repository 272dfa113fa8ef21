/*
 * Abstract root holding a sprite's position, size and start point, plus two static random helpers
 * that subclasses use for their randomised motion.
 */
package cmm.liwenwen.star.fly;

import android.graphics.Canvas;

import java.util.Random;

public abstract class SpriteBase {
	private static final Random random = new Random();

	float posX;
	float posY;
	boolean active = true;
	int width;
	int height;
	public float rotation;
	private float startX;
	private float startY;

	public abstract void draw(Canvas canvas);

	public void setPosition(float x, float y) {
		posX = x;
		posY = y;
	}

	/**
	 * Takes the absolute value of a random int modulo range; for example, nextRandom(4) gives 0 to
	 * 3. A range of 0 throws ArithmeticException.
	 */
	public static int nextRandom(int range) {
		int r = random.nextInt();
		if (r < 0) {
			r = -r;
		}
		r %= range;
		return r;
	}

	/**
	 * Both ends are included, and rounding halves their odds: randomRange(0, 2) gives 0 a quarter
	 * of the time, 1 half the time and 2 a quarter of the time.
	 */
	public static int randomRange(int pFrom, int pTo) {
		return (int) Math.round(Math.random() * (pTo - pFrom) + pFrom);
	}

	public final float getStartX() {
		return startX;
	}

	public final void setStartX(float startX) {
		this.startX = startX;
	}

	public final float getStartY() {
		return startY;
	}

	public final void setStartY(float startY) {
		this.startY = startY;
	}

}
