/*
 * Hides and shows system bars on Honeycomb and later by setting system UI visibility flags on the
 * view. The constructor turns the caller's bit flags into three masks: showFlags, hideFlags and
 * fullscreenMask. hide and show only request a flag change. The listener registered by install
 * reads the reported visibility, updates uiVisible and notifies the VisibilityListener. Below
 * Jelly Bean it also hides or shows the action bar and the window's FLAG_FULLSCREEN. Until install
 * is called, uiVisible stays true, so toggle keeps calling hide.
 */
package com.belberen.scarefriends.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Implementation for Android 3.0+
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFullscreenController extends LegacyFullscreenController {
	/**
	 * Changed only by the system callback below, never by hide or show directly.
	 */
	private boolean uiVisible = true;
	private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// Any bit of fullscreenMask counts as hidden. With flag 4 the mask is LOW_PROFILE plus
			// HIDE_NAVIGATION, so a report carrying only HIDE_NAVIGATION is treated as hidden.
			if ((fullscreenMask & visibility) != 0) {
				// UI elements are now hidden
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().hide();
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(false);
				uiVisible = false;
			} else {
				// UI elements are now visible
				view.setSystemUiVisibility(showFlags);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().show();
					activity.getWindow().setFlags(0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(true);
				uiVisible = true;
			}
		}
	};
	/**
	 * With no flags set, hide only requests LOW_PROFILE and show clears every flag.
	 */
	private int showFlags = 0;
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private int fullscreenMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	protected HoneycombFullscreenController(Activity activity, View view,
			int flags) {
		super(activity, view, flags);

		// Flag 2: hide the status bar
		if ((this.flags & 2) != 0) {
			// The layout flag is kept in showFlags too, so the content stays laid out behind the
			// bars and does not jump when they come back.
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Flags 2 or 4: also hide the navigation bar
		if ((this.flags & 6) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			fullscreenMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	@Override
	public void install() {
		view.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}

	@Override
	public boolean isVisible() {
		return uiVisible;
	}

	@Override
	public void hide() {
		view.setSystemUiVisibility(hideFlags);
	}

	@Override
	public void show() {
		view.setSystemUiVisibility(showFlags);
	}
}
