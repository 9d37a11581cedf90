package com.belberen.scarefriends.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belberen.scarefriends.model2.FilePath;
import com.belberen.scarefriends.util.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Provides the pictures of the ScarePictures folders as view pager pages.
 */
public class ScareImagePagerAdapter extends PagerAdapter {
	/**
	 * The pictures in page order; views holds each page's view by its position.
	 */
	private ArrayList<FilePath> pictures;
	private SparseArray<View> views;
	private ViewGroup container;
	/**
	 * Context used to create the views and start the picture viewer.
	 */
	private Context context;

	public ScareImagePagerAdapter(Context context) {
		this.context = context;
		this.pictures = new ArrayList<FilePath>();
		this.views = new SparseArray<View>();

		/* Read pictures from public and private storage. */
		final File publicPicturesDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"ScarePictures");
		final File privatePicturesDir = new File(context.getFilesDir(), "ScarePictures");

		// Public files are added before private ones. Collections.sort is stable, so if both
		// folders hold the same file name the public copy stays first.
		if (publicPicturesDir != null && publicPicturesDir.isDirectory()) {
			for (File file : publicPicturesDir.listFiles()) {
				pictures.add(new FilePath(file.getAbsolutePath()));
			}
		}

		if (privatePicturesDir != null && privatePicturesDir.isDirectory()) {
			for (File file : privatePicturesDir.listFiles()) {
				pictures.add(new FilePath(file.getAbsolutePath()));
			}
		}

		/* Sort pictures by file name, descending. */
		Collections.sort(pictures, new Comparator<FilePath>() {
			@Override
			public int compare(FilePath lhs, FilePath rhs) {
				// The negated comparison puts names in descending order, e.g. "b.png" before
				// "a.png".
				return -lhs.getFileName().compareTo(rhs.getFileName());
			}

		});
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView pictureView = new ImageView(context);
		Bitmap picture = BitmapDecoder.decodeFileFitted(pictures.get(position).getPath(),
				container.getMeasuredWidth(), container.getMeasuredHeight());
		// The container is kept so that refreshView can fit pictures to the same size. Until a
		// page has been instantiated it stays null, and refreshView falls back to the screen size.
		this.container = container;
		pictureView.setImageBitmap(picture);
		pictureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer reads the picture through the app's FileProvider, which also reaches the
				// private folder.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName()
						+ ".fileprovider", new File(getPicture(position).getPath())), "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			}
		});
		views.put(position, pictureView);
		container.addView(pictureView);
		return pictureView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	/**
	 * Rotates the selected picture (angle in degrees) and stores it to disk.
	 * 
	 * @param angle
	 *            in degrees (-360 to 360 degrees, other values become 360)
	 */
	public void rotatePicture(int position, int angle) {
		// Values outside the range become 360, a full turn, so the picture keeps its orientation
		// but is still re-encoded. For example, 450 becomes 360, not 90.
		angle = angle < -360 || angle > 360 ? 360 : angle;
		/* Create a matrix for the manipulation */
		Matrix matrix = new Matrix();
		/* Rotate the Bitmap */
		matrix.setRotate(angle);
		/* Read the picture to apply the matrix on */
		Bitmap originalBitmap = BitmapFactory.decodeFile(getPicture(position).getPath());
		// A file that does not decode as a picture is left as it is.
		if (originalBitmap == null) {
			return;
		}
		/* Create the new Bitmap out of the original one using the matrix */
		Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
		/* The old file to be overwritten */
		File pictureFile = new File(getPicture(position).getPath());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pictureFile);
			// The file is always rewritten as PNG, whatever its extension. PNG is lossless, so the
			// quality value 100 has no effect.
			rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// The view is redrawn only after the file has been written, so the new decode reads
			// the rotated content.
			refreshView(position);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed also when compress or flush throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Redraws the picture at the selected position according to the current
	 * dimensions of the view container, or of the screen if there is none yet.
	 */
	public Object refreshView(int position) {
		ImageView pictureView = (ImageView) views.get(position);
		Bitmap picture = null;
		if (container != null) {
			picture = BitmapDecoder.decodeFileFitted(pictures.get(position).getPath(),
					container.getMeasuredWidth(), container.getMeasuredHeight());
		} else {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			int screenWidth = outMetrics.widthPixels;
			int screenHeight = outMetrics.heightPixels;
			picture = BitmapDecoder.decodeFileFitted(pictures.get(position).getPath(), screenWidth,
					screenHeight);
		}
		pictureView.setImageBitmap(picture);
		return pictureView;
	}

	/**
	 * Deletes the picture file at the selected position.
	 */
	public void deletePicture(int position) {
		try {
			File pictureFile = new File(getPicture(position).getPath());
			if (pictureFile.exists()) {
				// Both lists are trimmed only if the file exists. notifyDataSetChanged then lets
				// the pager pick up the smaller getCount.
				views.remove(position);
				pictures.remove(position);
				pictureFile.delete();
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the picture at the selected position.
	 */
	public FilePath getPicture(int position) {
		return pictures.get(position);
	}
}
