package com.belberen.scarefriends.immersive;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Implementation for Android &lt;= 2.3
 * 
 */
public class LegacyFullscreenController extends FullscreenController {
	/**
	 * Tracks the last hide or show call. It starts true, so the first toggle hides.
	 */
	private boolean visible = true;

	protected LegacyFullscreenController(Activity activity, View view,
			int flags) {
		super(activity, view, flags);
	}

	@Override
	public void install() {
		// Without flag 1 the window is laid out over the whole screen
		if ((flags & 1) == 0) {
			activity.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void hide() {
		// Flag 2 hides the status bar
		if ((flags & 2) != 0) {
			// Only the status bar can be hidden here. Without flag 2, hide just reports the
			// change.
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The listener runs before visible is updated, so calling isVisible inside the callback
		// still returns the old state.
		listener.onVisibilityChanged(false);
		visible = false;
	}

	@Override
	public void show() {
		if ((flags & 2) != 0) {
			// With the FLAG_FULLSCREEN mask and a value of 0, only that flag is cleared and other
			// window flags are kept.
			activity.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(true);
		visible = true;
	}
}
