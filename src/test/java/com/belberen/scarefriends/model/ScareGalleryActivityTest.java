package com.belberen.scarefriends.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.adapter.ScareImagePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScareGalleryActivityTest {
	private final File publicPictures = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ScarePictures");
	private final File privatePictures = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ScarePictures");

	/**
	 * Writes a 3 x 2 PNG, white but for its red top left corner.
	 */
	private File picture(File folder, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.RED);
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private ScareGalleryActivity open() {
		ScareGalleryActivity activity = Robolectric.setupActivity(ScareGalleryActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String[] pageNames(ViewPager pager) {
		String[] names = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((ScareImagePagerAdapter) pager.getAdapter()).getPicture(i).getFileName();
		}
		return names;
	}

	private void answerDelete(ScareGalleryActivity activity, int button) {
		activity.findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The bitmap of the page that the pager shows.
	 */
	private Bitmap shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void galleryListsNewestFirstAndDeletesAfterYes() throws Exception {
		File a = picture(publicPictures, "20260101_100000.png");
		picture(privatePictures, "20260301_100000.png");
		picture(publicPictures, "20260201_100000.png");
		ScareGalleryActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.vpGallery);
		assertArrayEquals(new String[] { "20260301_100000.png", "20260201_100000.png", "20260101_100000.png" },
				pageNames(pager));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		answerDelete(activity, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.exists());
		answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertArrayEquals(new String[] { "20260301_100000.png", "20260201_100000.png" }, pageNames(pager));
		assertEquals(1, pager.getCurrentItem());

		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotateRewritesTheFileAndRedrawsThePageShown() throws Exception {
		picture(privatePictures, "1.png");
		File second = picture(privatePictures, "2.png");
		File third = picture(privatePictures, "3.png");
		ScareGalleryActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.vpGallery);

		// Paging on and back instantiates pages again; a delete rebuilds them.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
		assertFalse(third.exists());

		activity.findViewById(R.id.btnRotateRight).performClick();
		Bitmap rotated = BitmapFactory.decodeFile(second.getPath());
		assertEquals(2, rotated.getWidth());
		assertEquals(3, rotated.getHeight());
		assertEquals(Color.RED, rotated.getPixel(1, 0));
		assertEquals(2, shownPage(pager).getWidth());

		activity.findViewById(R.id.btnRotateLeft).performClick();
		Bitmap back = BitmapFactory.decodeFile(second.getPath());
		assertEquals(3, back.getWidth());
		assertEquals(Color.RED, back.getPixel(0, 0));
		assertEquals(3, shownPage(pager).getWidth());
	}

	@Test
	public void tapHandsThePrivatePictureToAViewer() throws Exception {
		picture(privatePictures, "1.png");
		ScareGalleryActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.vpGallery);
		pager.getChildAt(0).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("content", viewer.getData().getScheme());
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(3, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(viewer.getData())).getWidth());
	}

	@Test
	public void emptyGalleryDisablesItsButtons() {
		ScareGalleryActivity activity = open();
		assertFalse(activity.findViewById(R.id.btnRotateLeft).isEnabled());
		assertFalse(activity.findViewById(R.id.btnRotateRight).isEnabled());
		assertFalse(activity.findViewById(R.id.btnDelete).isEnabled());
		assertEquals(activity.getString(R.string.message_empty_gallery), ShadowToast.getTextOfLatestToast());
	}
}
