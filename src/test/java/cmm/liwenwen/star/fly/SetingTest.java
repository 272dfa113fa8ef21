/*
 * Drives the Seting preference screen under Robolectric. open stores a visit count under "rateing"
 * before building the activity and idles the main looper so posted dialogs appear. The tests cover
 * the review prompt on the fifth visit, the ad popup on odd visits, the share, rate and publisher
 * links, and the custom-image picker, whose result is resolved through the local Gallery provider.
 * setUp clears AppState.adManager and exitAction since they are static and would carry over
 * between tests.
 */
package cmm.liwenwen.star.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cmm.common.AdManager;
import cmm.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class SetingTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE);
		AppState.adManager = null;
		AppState.exitAction = null;
	}

	private ActivityController<Seting> open(int visits) {
		// Committed synchronously so the activity sees the count when it is created.
		prefs.edit().putInt("rateing", visits).commit();
		ActivityController<Seting> controller = Robolectric.buildActivity(Seting.class).setup();
		// Runs whatever the activity posted during setup, such as the review dialog, before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String click(Seting seting, String key) {
		Preference preference = seting.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		Intent started = shadowOf(seting).getNextStartedActivity();
		// A share goes through a chooser, so the real intent is the one wrapped in EXTRA_INTENT;
		// the store links start directly.
		if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
			started = started.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// A SEND intent carries no data, so the share case yields "android.intent.action.SEND
		// null".
		return started.getAction() + " " + started.getDataString();
	}

	@Test
	public void fifthVisitAsksForAReviewAndOkOpensTheStoreAndRestartsTheCount() {
		Seting seting = open(5).get();
		// A stored 5 becomes 6, so the visit is counted on opening.
		assertEquals(6, prefs.getInt("rateing", 0));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("market://details?id=cmm.liwenwen.star.fly", shadowOf(seting).getNextStartedActivity().getDataString());
		// Accepting the review opens the app's store page and restarts the count at 1.
		assertEquals(1, prefs.getInt("rateing", 0));
	}

	@Test
	public void adPopupShowsOnOddVisitsOnly() {
		AppState.adManager = new AdManager();
		AppState.adManager.init(10, RuntimeEnvironment.getApplication());
		open(2);
		// A stored 2 logs nothing under the AdManager tag and shows no dialog.
		assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		open(3);
		// A stored 3 logs once, through the popup's show().
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
	}

	@Test
	public void shareRateAndMoreOpenTheirPages() {
		Seting seting = open(0).get();
		assertEquals("android.intent.action.SEND null", click(seting, "share_app"));
		assertEquals("android.intent.action.VIEW market://details?id=cmm.liwenwen.star.fly", click(seting, "starapp"));
		assertEquals("android.intent.action.VIEW market://search?q=pub:" + AppState.publisherName, click(seting, "app_wall"));

		// With no store app on the device, the store links do nothing instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, each click must absorb the failed start; nothing is recorded as
		// started.
		for (String key : new String[] { "starapp", "app_wall" }) {
			Preference preference = seting.findPreference(key);
			preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		}
		assertEquals(null, shadowOf(seting).getNextStartedActivity());
	}

	/**
	 * Answers the gallery's query for a picked image with its file path, or for the images "none",
	 * "empty" and "other" with no cursor, no row or no DATA column.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The last segment of the picked URI picks the case: "42" gives a row with a path,
			// "none" no cursor, "empty" no row, "other" no DATA column.
			String image = uri.getLastPathSegment();
			if (image.equals("none")) {
				return null;
			}
			// The single-value row fits only when the caller asks for one column; for "other" that
			// column is renamed so the requested one is absent.
			MatrixCursor cursor = new MatrixCursor(image.equals("other") ? new String[] { "other" } : columns);
			if (!image.equals("empty")) {
				cursor.addRow(new Object[] { "/sdcard/Pictures/" + image + ".jpg" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void customEnablesThePickerWhosePathIsStoredAndLeavingRunsExitAction() {
		// Routes the media authority to Gallery so the screen's query for the picked image reaches
		// it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		final int[] exits = { 0 };
		AppState.exitAction = new Runnable() {
			public void run() {
				exits[0]++;
			}
		};
		ActivityController<Seting> controller = open(0);
		Seting seting = controller.get();
		Preference loadCustom = seting.findPreference("load_custom");
		assertFalse(loadCustom.isEnabled());
		prefs.edit().putBoolean("custom", true).commit();
		// load_custom follows the custom flag as soon as it is committed, without reopening the
		// screen.
		assertTrue(loadCustom.isEnabled());

		loadCustom.getOnPreferenceClickListener().onPreferenceClick(loadCustom);
		Intent pick = shadowOf(seting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(seting).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
		assertEquals("/sdcard/Pictures/42.jpg", prefs.getString("custom_url", "-"));
		// A pick the gallery can't resolve to a path keeps the stored one.
		for (String image : new String[] { "none", "empty", "other" }) {
			shadowOf(seting).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image)));
		}
		assertEquals("/sdcard/Pictures/42.jpg", prefs.getString("custom_url", "-"));

		assertEquals(0, exits[0]);
		controller.pause().stop();
		// exitAction runs once the screen is paused and stopped, and not while it is shown.
		assertEquals(1, exits[0]);
	}
}
