package com.belberen.scarefriends.util;

import android.graphics.Bitmap;

/**
 * Holds the decoded image of the scare being shown.
 */
public class ThumbnailLoader {
	private static Bitmap current;
	private static Integer sampleSize;

	public static boolean hasCurrent() {
		return current != null;
	}

	public static Bitmap getCurrent() {
		return current;
	}

	public static void setCurrent(Bitmap bitmap) {
		current = bitmap;
	}

	public static void setSampleSize(Integer size) {
		sampleSize = size;
	}
}
