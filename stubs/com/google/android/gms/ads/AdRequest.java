// Stand-in for the ad SDK's AdRequest (the SDK is not served here), written from its callers:
// Builder.addKeyword adds a keyword and Builder.addTestDevice a test device, which a stand-in
// that serves no ads has no use for.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/**
		 * Drops the keyword, unlike the SDK, which adds it to the request.
		 */
		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder addTestDevice(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
