package com.belberen.scarefriends.model2;

/**
 * A scare image or sound: its key, the name of its resource, its icon, its label and the factor
 * that orders it.
 */
public class SoundItem {
	private String key;
	private String resourceName;
	private Integer iconId;
	private String label;
	private Integer factor;

	public SoundItem(String key, String resourceName, Integer iconId, String label, Integer factor) {
		this.key = key;
		this.resourceName = resourceName;
		this.iconId = iconId;
		this.label = label;
		this.factor = factor;
	}

	public String getKey() {
		return key;
	}

	public String getResourceName() {
		return resourceName;
	}

	public Integer getIconId() {
		return iconId;
	}

	public String getLabel() {
		return label;
	}

	public Integer getFactor() {
		return factor;
	}

	/**
	 * Returns the id of the item's drawable, which for a scare image is the image itself.
	 */
	public int getResourceId() {
		return iconId;
	}
}
