package com.belberen.scarefriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belberen.scarefriends.R;

import java.util.ArrayList;

/**
 * Provides the modes to the mode spinners.
 */
public class ModeSpinnerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> modes;

	public ModeSpinnerAdapter(Context context) {
		this.context = context;
		modes = new ArrayList<String>();
		// The order of adding fixes the positions: 0 interval, 1 hour, 2 random. getItemId returns
		// the position, so anything mapping a selected id to a mode relies on this order.
		modes.add(context.getString(R.string.scare_mode_interval));
		modes.add(context.getString(R.string.scare_mode_hour));
		modes.add(context.getString(R.string.scare_mode_random));
	}

	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public Object getItem(int position) {
		return getModeName(position);
	}

	/**
	 * Returns the mode name at the selected position.
	 */
	public String getModeName(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.spinner_select_modes);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.spinner_select_modes_item);
	}

	/**
	 * Inflates or reuses the item view with the given layout and binds the
	 * mode name at the selected position to it.
	 */
	private View inflateView(int position, View convertView, ViewGroup parent, Integer layout) {
		View view = convertView;
		ModeViewHolder holder = null;
		if (view == null) {
			// The context must be an Activity; any other Context makes this cast throw.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			view = vi.inflate(layout, null);
			holder = new ModeViewHolder();
			holder.title = view.findViewById(R.id.txtTitle);
			view.setTag(holder);
		} else {
			holder = (ModeViewHolder) view.getTag();
		}
		// The text is set on every call, because a reused view still shows the previous mode name.
		holder.title.setText(modes.get(position));
		return view;
	}

	/**
	 * Holder to avoid findViewById overhead.
	 */
	static class ModeViewHolder {
		TextView title;
	}

}
