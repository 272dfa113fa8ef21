package cmm.liwenwen.star.fly;

import android.app.Activity;
import android.os.Bundle;

import cmm.core.AppState;

public class RegisteredActivity extends Activity
{	
	@Override
	public void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);
		// Add this activity to the shared list only if it is not already there
		int contains = 0;
		for (int i = 0; i < AppState.activities.size(); i++)
		{
			// Null entries are skipped rather than compared, so they never count as a match for
			// this activity.
			if (AppState.activities.get(i) != null && AppState.activities.get(i).equals(this)) {contains = 1;}
		}	if (contains == 0) {AppState.activities.add(this);}
	}	
}
