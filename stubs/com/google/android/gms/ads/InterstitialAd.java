// Stand-in for the ad SDK's InterstitialAd (the SDK is not served here): it serves no ads and uses
// no network; loading reports a loaded ad at once, isLoaded() tells whether one is loaded, and
// show() "shows" it by reporting it closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the ID, unlike the SDK, whose loadAd throws if none was set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			if (adListener != null) {
				adListener.onAdClosed();
			}
		}
	}
}
