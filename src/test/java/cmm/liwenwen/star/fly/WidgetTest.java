/*
 * Checks that each of two widget instances opens the Seting screen when its image is tapped. The
 * widget's static views field is cleared by reflection, as a fresh process would have it, and then
 * an ENABLED broadcast is received before the clicks.
 */
package cmm.liwenwen.star.fly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Test
	public void tappingAnyInstanceOpensTheSettingsEvenAfterAFreshProcessGetsAnotherBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(Widget_DemoActivity.class, R.layout.xwidget, 2);
		Field views = Widget_DemoActivity.class.getDeclaredField("views");
		views.setAccessible(true);
		// The private static field is nulled so the broadcast must build the views from scratch.
		views.set(null, null);
		// Views are rebuilt on every update, so each click handler comes from what the broadcast
		// set up.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		new Widget_DemoActivity().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

		for (int id : ids) {
			widgets.getViewFor(id).findViewById(R.id.imgView).performClick();
			// Lets the click's pending intent start the activity before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(Seting.class.getName(), started.getComponent().getClassName());
		}
	}
}
