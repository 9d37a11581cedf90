package com.belberen.scarefriends.immersive;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Base class for hiding and showing the system UI of an activity. Use
 * {@link #create(Activity, View, int)} to get the implementation for the
 * device.
 * 
 */
public abstract class FullscreenController {
	/**
	 * Interface to be notified of UI visibility changes
	 * 
	 */
	public interface VisibilityListener {
		/**
		 * @param visible
		 *            Whether the system UI components are visible
		 */
		public void onVisibilityChanged(boolean visible);
	}

	/**
	 * Shared with subclasses. flags is a bit set whose meaning each subclass reads for itself.
	 */
	protected Activity activity;
	protected View view;
	protected int flags;
	/**
	 * One shared no-op listener keeps listener non-null, so subclasses can call it without a
	 * check.
	 */
	private static VisibilityListener noOpListener = new VisibilityListener() {
		@Override
		public void onVisibilityChanged(boolean visible) {

		}
	};
	protected VisibilityListener listener = noOpListener;

	/**
	 * @param flags
	 *            Flags controlling which elements of the UI to hide
	 */
	protected FullscreenController(Activity activity, View view, int flags) {
		this.activity = activity;
		this.view = view;
		this.flags = flags;
	}

	/**
	 * @param flags
	 *            Flags controlling which elements of the UI to hide
	 * @return The controller instance for the device
	 */
	public static FullscreenController create(Activity activity, View view,
			int flags) {
		// Honeycomb and later use the view's system UI visibility flags. Older versions fall back
		// to window flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombFullscreenController(activity, view, flags);
		} else {
			return new LegacyFullscreenController(activity, view, flags);
		}
	}

	/**
	 * Sets up the window or view for this controller.
	 */
	public abstract void install();

	/**
	 * @param listener
	 *            The new {@link VisibilityListener} to be notified of UI
	 *            visibility changes
	 */
	public void setListener(VisibilityListener listener) {
		// Passing null restores the no-op listener instead of storing null.
		this.listener = listener == null ? noOpListener : listener;
	}

	public abstract boolean isVisible();

	public abstract void hide();

	public abstract void show();

	/**
	 * Toggle the visibility of all related system UI elements on or off.
	 */
	public void toggle() {
		// On Honeycomb and later, isVisible changes only once the system reports the change, not
		// when hide or show is called.
		if (isVisible()) {
			hide();
		} else {
			show();
		}
	}
}
