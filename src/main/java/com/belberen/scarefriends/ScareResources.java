package com.belberen.scarefriends;

/**
 * Names the app's resources. ImageSpinnerAdapter lists every public field of ScareImageIds whose
 * name starts with "scare_image": each has a drawable and a string of that name and an integer
 * named "factor_" + name.
 */
public class ScareResources {
	public static class ScareImageIds {
		public static final int scare_image_ghost = R.drawable.scare_image_ghost;
		public static final int scare_image_zombie = R.drawable.scare_image_zombie;
		public static final int scare_image_skull = R.drawable.scare_image_skull;
	}
}
