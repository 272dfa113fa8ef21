package cmm.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
	private BitmapLoader() {
	}

	/** Decodes an image from the app's assets; null when it can't be read. */
	public static Bitmap loadAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("BitmapLoader", "can't read asset " + path, e);
			return null;
		}
	}
}
