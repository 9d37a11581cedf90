package com.belberen.scarefriends.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.model2.SoundItem;

import java.util.ArrayList;

/**
 * Provides the scare sounds in res/raw to the sound spinner, by their labels.
 */
public class SoundAdapter extends ArrayAdapter<String> {
	private ArrayList<SoundItem> sounds = new ArrayList<SoundItem>();

	public SoundAdapter(Context context) {
		super(context, R.layout.spinner_select_modes, R.id.txtTitle);
		setDropDownViewResource(R.layout.spinner_select_modes_item);
		String[] names = context.getResources().getStringArray(R.array.scare_sound_names);
		String[] labels = context.getResources().getStringArray(R.array.scare_sound_labels);
		for (int i = 0; i < names.length; i++) {
			sounds.add(new SoundItem(names[i], names[i], 0, labels[i], 0));
			add(labels[i]);
		}
	}

	/**
	 * Returns the sound at the selected position.
	 */
	public SoundItem getSound(int position) {
		return sounds.get(position);
	}
}
