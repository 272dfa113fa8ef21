/*
 * Home-screen widget whose image, when tapped, sends a broadcast with a custom action back to this
 * provider, which then opens the Seting screen. onUpdate builds the layout with that click
 * PendingIntent for each widget id. onReceive handles the click and pushes the stored views to
 * every instance of this provider.
 */
package cmm.liwenwen.star.fly;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class Widget_DemoActivity extends AppWidgetProvider {
	/**
	 * Holds the most recently built layout, shared by onUpdate and onReceive.
	 */
	private static RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			views = new RemoteViews(context.getPackageName(), R.layout.xwidget);
			Intent intent = new Intent("cmm.example.star.fly.action.widget.click");
			// The same request code and intent are used for every widget, so all instances share
			// one PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.imgView, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("kafei", "widget onReceive");
		// The superclass dispatches the standard widget broadcasts, such as update, to onUpdate.
		super.onReceive(context, intent);

		// The static views are null if onReceive runs in a fresh process before any onUpdate; they
		// get the same click intent, as they are pushed to every instance below.
		if (views == null) {
			views = new RemoteViews(context.getPackageName(), R.layout.xwidget);
			views.setOnClickPendingIntent(R.id.imgView,
					PendingIntent.getBroadcast(context, 0, new Intent("cmm.example.star.fly.action.widget.click"), 0));
		}
		String action = intent.getAction();
		// Any other action, including the standard widget broadcasts, skips the launch and only
		// reaches the refresh below.
		if (action.equals("cmm.example.star.fly.action.widget.click")) {
			Log.d("kafei", "widget LICK_NAME_ACTION");
			Intent it = new Intent(context, Seting.class);
			// NEW_TASK is needed to start an activity from a receiver's context, which is not an
			// activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(it);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, Widget_DemoActivity.class);
		appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
	}
}
