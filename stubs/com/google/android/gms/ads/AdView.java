// Stand-in for the ad SDK's banner view (the SDK is not served here): it serves no ads and uses
// no network; loading reports a loaded ad to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Never calls onAdFailedToLoad, which the SDK calls when loading fails.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}
}
