package com.belberen.scarefriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.ScareResources;
import com.belberen.scarefriends.model2.SoundItem;
import com.belberen.scarefriends.util.BitmapDecoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Provides the scare images to the image spinners.
 */
public class ImageSpinnerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SoundItem> images;
	private LruCache<String, Bitmap> cache;

	public ImageSpinnerAdapter(Context context) {
		this.context = context;
		/* Populate images from R values. */
		images = new ArrayList<SoundItem>();
		// Each public field name starting with "scare_image" needs a drawable and a string of the
		// same name, plus an integer named "factor_" + key. getIdentifier returns 0 for a missing
		// resource. Reading id 0 throws, and the catch then skips that one image.
		for (Field field : ScareResources.ScareImageIds.class.getFields()) {
			try {
				String key = field.getName();
				if (key.startsWith("scare_image")) {
					Integer iconId = context.getResources().getIdentifier(key, "drawable",
							context.getPackageName());
					Integer labelId = context.getResources().getIdentifier(key, "string",
							context.getPackageName());
					Integer factorId = context.getResources().getIdentifier("factor_" + key,
							"integer", context.getPackageName());
					images.add(new SoundItem(key, key, iconId, context.getResources().getString(
							labelId), context.getResources().getInteger(factorId)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/* Sort the images by factor (highest first), then by key. */
		Collections.sort(images, new Comparator<SoundItem>() {

			@Override
			public int compare(SoundItem lhs, SoundItem rhs) {
				// The factor comparison is negated so the highest factor comes first, and ties are
				// ordered by key ascending. For example, (b,5), (a,5), (c,2) sorts to a, b, c.
				Integer result = lhs.getFactor().compareTo(rhs.getFactor());
				if (result != 0) {
					return -result;
				}
				return lhs.getKey().compareTo(rhs.getKey());
			}
		});
		initCache();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return getImageInfo(position);
	}

	/**
	 * Returns the image info at the selected position.
	 */
	public SoundItem getImageInfo(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.spinner_select_images);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.spinner_select_images_item);
	}

	/**
	 * Inflates or reuses the item view with the given layout and binds the
	 * image at the selected position to it.
	 */
	private View inflateView(int position, View convertView, ViewGroup parent, Integer layout) {
		View view = convertView;
		ImageViewHolder holder = null;
		if (view == null) {
			// The context must be an Activity; any other Context makes this cast throw.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			view = vi.inflate(layout, null);
			holder = new ImageViewHolder();
			holder.thumb = view.findViewById(R.id.imgThumb);
			holder.title = view.findViewById(R.id.txtTitle);
			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) view.getTag();
		}
		/* Use in-memory cache to avoid decoding the icons again. */
		Bitmap bitmap = getCachedBitmap(images.get(position).getIconId().toString());
		if (bitmap != null) {
			holder.thumb.setImageBitmap(bitmap);
		} else {
			Bitmap temp = BitmapDecoder.decodeResourceSampled(context.getResources(), images.get(
					position).getIconId(), 6);
			putCachedBitmap(images.get(position).getIconId().toString(), temp);
			holder.thumb.setImageBitmap(temp);
		}
		holder.title.setText(images.get(position).getLabel());
		return view;
	}

	/**
	 * Holder to avoid findViewById overhead.
	 */
	static class ImageViewHolder {
		ImageView thumb;
		TextView title;
	}

	/**
	 * Initializes the in-memory icon cache.
	 */
	private void initCache() {
		/* Maximum heap size of this app in kilobytes. */
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		/* Use 1/8th of the available memory for this memory cache. */
		final int cacheSize = memClass / 8;

		// The capacity is in kilobytes, the same unit sizeOf returns. For example, a 64 MB heap
		// gives 65536 kB, so the cache holds 8192 kB. A bitmap under 1 kB counts as 0.
		cache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				/* The cache size will be measured in kilobytes rather than number of items. */
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

		};
	}

	/**
	 * Returns a cached bitmap by key.
	 */
	public Bitmap getCachedBitmap(String key) {
		return cache.get(key);
	}

	/**
	 * Puts a bitmap to the cache by key.
	 */
	public void putCachedBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

}
