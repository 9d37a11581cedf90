// Stand-in for the ad SDK's AdListener (the SDK is not served here), written from its callers:
// a() is called when an ad has loaded, b() when an ad was closed.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
