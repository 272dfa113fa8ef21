/*
 * Loads the wallpaper's background bitmap and draws it through a matrix that scales it to a width
 * of screenWidth × widthRatio and to the full screen height. The image comes from the custom path
 * that TouchTracker reports, or from a bundled asset when custom mode is off, the path is "-" or
 * decoding returns null. refresh() compares the current TouchTracker settings with those seen at
 * the last load and reloads only when they differ, resetting the shared scroll state in AppState.
 * draw() moves AppState.scrollOffset toward AppState.scroller.position and shifts the matrix by
 * the same amount, so the image scrolls with the scroller.
 */
package cmm.liwenwen.star.fly;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cmm.common.AdManager;
import cmm.common.BitmapLoader;
import cmm.core.AppState;
import cmm.core.TouchTracker;

public final class ImageLayer {

	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	InputStream inputStream = null;
	/**
	 * bitmap is the most recently loaded image and is recycled before the next load; currentBitmap
	 * is the one drawn and returned by getBitmap.
	 */
	private Bitmap bitmap;
	private Bitmap currentBitmap;
	private Context context;
	private Matrix matrix = new Matrix();
	/**
	 * wasCustom and lastPath record the TouchTracker settings in force at the last load; refresh
	 * compares against them to decide whether to reload.
	 */
	private boolean wasCustom = false;
	private String lastPath = "-";
	private String assetPath = "";
	AssetManager assets;

	/**
	 * Last horizontal and vertical scale factors, written by loadImage and then overwritten by
	 * fitBitmap.
	 */
	public float scaleX;
	public float scaleY;

	public ImageLayer(Context context) {
		this.context = context;
		assets = context.getAssets();
		try {
			// The shared AdManager is created on first use and then initialised. Any exception
			// from here or from loadImage is only logged, so the layer keeps whatever bitmap was
			// set before the failure.
			if (AppState.adManager == null)
				AppState.adManager = new AdManager();
			if (AppState.adManager != null)
				AppState.adManager.init(10, context);
			wasCustom = TouchTracker.isCustomImage();
			lastPath = TouchTracker.getCustomImagePath();
			loadImage();

		} catch (Exception e) {

			Log.e("tag", e.getMessage());

		}
	}

	public final void draw(Canvas canvas) {
		if (currentBitmap != null) {
			// Steps one pixel per frame toward the scroller's position, so a 100 px gap takes 100 frames to
			// close.
			if (AppState.scrollOffset != AppState.scroller.position) {
				if (AppState.scrollOffset < (AppState.scroller.position + 1)) {
					AppState.scrollOffset++;
					this.matrix.postTranslate(1.0F, 0.0F);
				} else {
					if (AppState.scrollOffset > (AppState.scroller.position - 1)) {
						AppState.scrollOffset--;
						this.matrix.postTranslate(-1.0F, 0.0F);
					}
				}
			}
			canvas.drawBitmap(currentBitmap, matrix, null);
		}
	}

	public final void refresh() {
		try {
			// The image reloads only when the custom flag or path changed since the last load. It
			// does not reload when custom mode is on but no path has been picked yet ("-"), so the
			// current image stays on screen in that case.
			if ((wasCustom != TouchTracker.isCustomImage() || lastPath != TouchTracker.getCustomImagePath())
					&& (!TouchTracker.isCustomImage() || !TouchTracker.getCustomImagePath().equals("-"))) {
				// The old pixels are freed before the next decode, which lowers peak memory while
				// both images would otherwise exist.
				if ((bitmap != null) && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				loadImage();
				// The scroll target and the eased offset both return to 0, so the new image starts
				// unshifted rather than easing in from the old position.
				AppState.scroller.position = ((int) (AppState.screenWidth * AppState.widthRatio)) * 0;
				AppState.scrollOffset = 0;
				AppState.scroller.settle();

				AppState.scroller.settle();

				// The settings are recorded only after loadImage returns. If it throws
				// IOException, they keep their old values and the next refresh tries the load
				// again.
				wasCustom = TouchTracker.isCustomImage();
				lastPath = TouchTracker.getCustomImagePath();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void loadImage() throws IOException {
		if (!TouchTracker.isCustomImage() || TouchTracker.getCustomImagePath().equals("-")) {
			loadDefault();
		} else {
			// The file is decoded downsampled to about screen width. Its EXIF orientation is then
			// applied, and the result is baked into a new bitmap.
			bitmap = decodeScaled(new File(TouchTracker.getCustomImagePath()), AppState.screenWidth, AppState.screenHeight);
			if (bitmap != null) {
				Bitmap b = bitmap;
				int rotate = 0;
				matrix.reset();
				rotate = readExifRotation(TouchTracker.getCustomImagePath());

				float scaleWidth;
				float scaleHeight;

				int width = b.getWidth();
				int height = b.getHeight();
				// At 90 or 270 degrees the source's width and height swap on screen, so the target
				// width is divided by the source height. Example: a 1000×2000 bitmap rotated 90 on
				// a 1080×1920 screen with widthRatio 1 gives scaleWidth 1080/2000 = 0.54 and
				// scaleHeight 1920/1000 = 1.92.
				if (rotate == 90 || rotate == 270) {
					scaleWidth = ((float) (Math.floor(AppState.screenWidth * AppState.widthRatio))) / height;
					scaleHeight = ((float) (AppState.screenHeight)) / width;
				} else {
					scaleWidth = ((float) (Math.floor(AppState.screenWidth * AppState.widthRatio))) / width;
					scaleHeight = ((float) (AppState.screenHeight)) / height;
				}
				scaleX = scaleWidth;
				scaleY = scaleHeight;
				// The rotation is about the bitmap's centre and is followed by the scale.
				// createBitmap applies both with filtering, producing a new bitmap.
				matrix.preRotate(rotate, b.getWidth() / 2, b.getHeight() / 2);
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				currentBitmap = bitmap;
			} else {
				loadDefault();
			}
		}
		// fitBitmap resets the draw matrix to a scale computed from the final bitmap's own size,
		// so draw fits whichever image was loaded.
		fitBitmap(bitmap);
	}

	private void loadDefault() {
		assetPath = "xml/main.xml";
		bitmap = BitmapLoader.loadAsset(context, assetPath);
		currentBitmap = bitmap;
	}

	public final void fitBitmap(Bitmap b) {
		// Example: screenWidth 1080, widthRatio 2.0, screenHeight 1920 and a 540×960 bitmap give
		// scaleWidth 2160/540 = 4 and scaleHeight 1920/960 = 2. Math.floor drops any fractional
		// target width first.
		float scaleWidth = ((float) (Math.floor(AppState.screenWidth * AppState.widthRatio))) / b.getWidth();
		float scaleHeight = ((float) (AppState.screenHeight)) / b.getHeight();

		matrix.reset();
		scaleX = scaleWidth;
		scaleY = scaleHeight;
		matrix.preScale(scaleWidth, scaleHeight);
	}

	/**
	 * tw and th only gate the two-pass decode; the sample size is computed from
	 * AppState.screenWidth. Returns null when the file is missing or decoding runs out of memory,
	 * and decodes at full size when either bound is not positive.
	 */
	private static Bitmap decodeScaled(File file, int tw, int th) {
		Bitmap bm = null;
		if ((file != null) && file.exists()) {
			BitmapFactory.Options opts = null;
			if ((tw > 0) && (th > 0)) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				// The first pass read only the dimensions. Example: a 3000 px wide photo on a 1080
				// px screen gives (int)2.77 + 1 = 3.
				opts.inSampleSize = (int) ((float) opts.outWidth / AppState.screenWidth) + 1;
				opts.inJustDecodeBounds = false;
			}
			try {
				bm = BitmapFactory.decodeFile(file.getPath(), opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Converts the EXIF orientation tag to degrees. Mirrored or transposed orientations, a missing
	 * tag and read errors all give 0.
	 */
	private static int readExifRotation(String filePath) {
		int angle = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ort) {
			case ExifInterface.ORIENTATION_NORMAL:
				angle = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return angle;
	}

	public final Bitmap getBitmap() {
		return currentBitmap;
	}
}
