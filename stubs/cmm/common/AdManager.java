// Stand-in for the ad service, which is not rebuilt here: init gives a popup whose show() only logs.
package cmm.common;

import android.content.Context;
import android.util.Log;

public class AdManager {
	public Popup popup;

	public void init(int id, Context context) {
		popup = new Popup();
	}

	public static class Popup {
		public void show() {
			Log.i("AdManager", "ad popup (stand-in: no ad is shown)");
		}
	}
}
