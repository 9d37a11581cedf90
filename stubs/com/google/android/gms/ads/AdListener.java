// Stand-in for the ad SDK's AdListener (the SDK is not served here), written from its callers:
// onAdLoaded is called when an ad has loaded, onAdClosed when an ad was closed.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
