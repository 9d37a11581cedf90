package com.belberen.scarefriends.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.model2.TimeItem;

import java.util.ArrayList;

/**
 * Provides the delays of the delay mode to the time spinner, by their texts.
 */
public class TimeAdapter extends ArrayAdapter<String> {
	private ArrayList<TimeItem> times = new ArrayList<TimeItem>();

	public TimeAdapter(Context context) {
		super(context, R.layout.spinner_select_modes, R.id.txtTitle);
		setDropDownViewResource(R.layout.spinner_select_modes_item);
		String[] texts = context.getResources().getStringArray(R.array.scare_delay_texts);
		int[] minutes = context.getResources().getIntArray(R.array.scare_delay_minutes);
		for (int i = 0; i < texts.length; i++) {
			times.add(new TimeItem(texts[i], minutes[i]));
			add(texts[i]);
		}
	}

	/**
	 * Returns the delay at the selected position.
	 */
	public TimeItem getTime(int position) {
		return times.get(position);
	}
}
