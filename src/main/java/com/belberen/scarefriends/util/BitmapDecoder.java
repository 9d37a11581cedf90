package com.belberen.scarefriends.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images sampled down to the size they are shown at.
 */
public class BitmapDecoder {
	/**
	 * Decodes a resource sampled down to fit width x height; never sampled up.
	 */
	public static Bitmap decodeResourceFitted(Resources res, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		return decodeResourceSampled(res, resId, fittedSampleSize(options, width, height));
	}

	/**
	 * Decodes a file sampled down to fit width x height; never sampled up.
	 */
	public static Bitmap decodeFileFitted(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = fittedSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a resource keeping one pixel in sampleSize (rounded down to a power of two).
	 */
	public static Bitmap decodeResourceSampled(Resources res, int resId, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The largest power of two that keeps the image at least width x height; 1 when either is not
	 * known yet (0).
	 */
	private static int fittedSampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sampleSize = 1;
		while (width > 0 && height > 0 && bounds.outWidth / (sampleSize * 2) >= width
				&& bounds.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
