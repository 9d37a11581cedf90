package com.belberen.scarefriends.model2;

/**
 * A delay offered for a scare: its text and its length in minutes.
 */
public class TimeItem {
	private String text;
	private int delay;

	public TimeItem(String text, int delay) {
		this.text = text;
		this.delay = delay;
	}

	public String getText() {
		return text;
	}

	public int getDelay() {
		return delay;
	}
}
