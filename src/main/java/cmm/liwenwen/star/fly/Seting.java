/*
 * Settings screen backed by the shared preferences file named AppState.prefsName. Each creation
 * advances a "rateing" counter: at 5 it shows a review dialog that opens the app's store page, and
 * on odd values it shows the AdManager popup if there is one. The "load_custom" entry is enabled
 * only while the "custom" boolean is true and launches the gallery picker. onActivityResult turns
 * the picked content URI into a file path and stores it as "custom_url". Other entries share the
 * app, open its store page or list the publisher's apps, and onStop runs AppState.exitAction when
 * set.
 */
package cmm.liwenwen.star.fly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cmm.core.AppState;
import cmm.storage.PrefUtil;

public class Seting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Tags the gallery-picker request so onActivityResult can recognise its result.
	 */
	private static int requestCode = 1;
	SharedPreferences prefs;
	int rating = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName(AppState.prefsName);

		addPreferencesFromResource(R.xml.xsetting_preference);

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		prefs = this.getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE);
		// The launch counter, read under the key "rateing" as it is spelled in storage.
		rating = PrefUtil.getInt("rateing", 0, prefs);

		// Trace: the counter is 5 on the sixth creation, and 6 is saved right after the dialog is
		// built. Choosing OK then writes 1, so the dialog returns four creations later; skipping
		// leaves the counter past 5, so it does not appear again.
		if (rating == 5) {
			RelativeLayout mRL = new RelativeLayout(this);
			ImageView mImageView = new ImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setBackgroundResource(R.drawable.rating);
			mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			mRL.addView(mImageView);

			float scale = getResources().getDisplayMetrics().density;
			// 80 dp by 320 dp converted to pixels; at density 2.0 this is 160 by 640 px.
			mRL.setMinimumHeight((int) (80.0F * scale + 0.5F));
			mRL.setMinimumWidth((int) (320.0F * scale));

			new AlertDialog.Builder(Seting.this).setTitle(R.string.Plz_review)
					.setView(mRL).setPositiveButton(getResources().getString(R.string.ok_title_label),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									try {
										Uri uri = Uri.parse("market://details?id=" + getPackageName());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);

										startActivity(intent);
										// This runs when the button is tapped, after onCreate has
										// already saved the incremented value, so it overwrites
										// that value with 1.
										PrefUtil.putInt("rateing", 1, prefs);
									} catch (Exception localException) {
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.skip_title_label),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
								}
							})

					.create().show();
		} else if (AppState.adManager != null) {
			// Odd counts that are not 5 show the popup: 1, 3, 7, 9 and so on.
			if ((AppState.adManager.popup != null) && (rating % 2 == 1)) {
				AppState.adManager.popup.show();
			}
		}
		// Incremented and saved on every onCreate, whichever branch ran above.
		rating += 1;
		PrefUtil.putInt("rateing", rating, prefs);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen prefS = (PreferenceScreen) findPreference("share_app");
		prefS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				shareApp();
				// Returning false tells the framework the click was not fully handled, so its
				// default handling also runs.
				return false;
			}
		});
		prefS = (PreferenceScreen) findPreference("starapp");
		prefS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No store app on this device: the entry does nothing.
				}

				return false;
			}
		});
		prefS = (PreferenceScreen) findPreference("app_wall");
		prefS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse("market://search?q=pub:" + AppState.publisherName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No store app on this device: the entry does nothing.
				}

				return false;
			}
		});

		// Sets the initial enabled state of the custom-image entry from the stored "custom" flag.
		this.refreshCustomPreference();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (AppState.exitAction != null)
			AppState.exitAction.run();
	}

	/**
	 * Called on every preference change, including the "custom_url" write after picking. It
	 * re-reads prefs, reattaches the picker listener and syncs the entry's enabled state to
	 * "custom".
	 */
	private void refreshCustomPreference() {
		prefs = this.getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE);

		PreferenceScreen loadCustom = (PreferenceScreen) findPreference("load_custom");
		loadCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public final boolean onPreferenceClick(Preference preference) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, requestCode);
				return false;
			}
		});

		if (prefs.getBoolean("custom", false)) {
			loadCustom.setEnabled(true);
		} else {
			loadCustom.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {

		// Unregisters the listener so the preferences no longer call back into this destroyed
		// activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		this.refreshCustomPreference();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (reqCode == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri imageUri = data.getData();

					// Asks the content provider for the file-system path column of the picked
					// image.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// A provider with no cursor, no row or no DATA column leaves the stored path as
					// it was.
					Cursor c = getContentResolver().query(imageUri, filePathColumn, null, null, null);
					if (c == null) return;
					String imagePath;
					try {
						if (!c.moveToFirst()) return;
						// column int
						int columnIndex = c.getColumnIndex(filePathColumn[0]);
						if (columnIndex < 0) return;
						// actual path
						imagePath = c.getString(columnIndex);
					} finally {
						c.close();
					}

					// commit writes synchronously and fires onSharedPreferenceChanged, which
					// refreshes the custom entry.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("custom_url", imagePath);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Sends a plain-text share with the app name in the subject and its store link in the body.
	 * The chooser is titled with this activity's title.
	 */
	public final void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Check out " + getResources().getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT,
		"https://play.google.com/store/apps/details?id="+getPackageName());

		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(sendIntent, this.getTitle()));
	}
}
