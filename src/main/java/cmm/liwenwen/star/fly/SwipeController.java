/*
 * Keeps a horizontal page offset that fling gestures move, and flags whether the running package
 * matches an expected name. The GestureDetector built in the constructor sends touch-downs to
 * TouchTracker and flings to handleSwipe, which steps position by 20 either way.
 */
package cmm.liwenwen.star.fly;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cmm.codec.ByteDecoder;
import cmm.core.AppState;
import cmm.core.TouchTracker;

public final class SwipeController
{
	final int mode;
	/**
	 * The constructor resets this to 0, so -100 is never seen after construction.
	 */
	int position = -100;
	double pagesWidth;
	final int maxValue;
	
	GestureDetector gestureDetector;

	private boolean invalid;

	private GestureDetector.OnGestureListener gestureListener;

	public SwipeController(final int mode, final Context context)
	{
		this.mode = mode;
		this.maxValue = 1;
		this.invalid = false;
		this.gestureListener = new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
			{
				final float deltaX = e2.getX() - e1.getX();
				
				// A rightward fling maps to direction 0; a zero delta moves nothing but still
				// consumes the event.
				if (deltaX > 0)
				{
					handleSwipe(0);
				}
				else if (deltaX < 0)
				{
					handleSwipe(1);
				}
				
				return true;
			}

			@Override
			public final boolean onDown(final MotionEvent iEvent)
			{
				TouchTracker.setTouchX((int) iEvent.getX());
				TouchTracker.setTouchY((int) iEvent.getY());
				TouchTracker.setStartTime(System.currentTimeMillis());
				return true;
			}
		};
		this.position = 0;
		
		gestureDetector = new GestureDetector(context, gestureListener);
		// Mark as invalid when the running package differs from the expected (encoded) one
		String checkval = new String(ByteDecoder.decode(cmm.core.AppState.encodedPackageName.getBytes(), 0, cmm.core.AppState.encodedPackageName.length(), 0));
		if (!context.getPackageName().equals(checkval))
		{
			invalid = true;
		}
	}

	/**
	 * Handles a detected left or right swipe.
	 *
	 * @param direction the direction of the swipe: 0 moves back by 20, 1 moves forward via {@link #settle()}
	 */
	public final void handleSwipe(final int direction)
	{
		float newDelta;

		switch(direction)
		{
			case 0:
				newDelta = 20;
				// Keeps position at or below 0: from -30 it becomes -10, but from -10 the step is
				// skipped.
				if (this.position + newDelta <= 0) {this.position += newDelta;}
				break;
			case 1:
				settle();
				break;
		}
	}

	public final void settle()
	{
		pagesWidth = (float) Math.floor(AppState.screenWidth * AppState.pageCount);
		// Steps left only while the offset stays within all pages but one; with width 100 and 3
		// pages the limit is 200, so -180 becomes -200 and -200 stays.
		if (Math.abs(this.position - 20) <= Math.abs(AppState.screenWidth * -1 * (AppState.pageCount - 1.0F)))
		{
			this.position -= 20;
		}
	}

	public final boolean isInvalid() {return invalid;}
}
