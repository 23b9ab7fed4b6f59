// Stand-in for the ads SDK's AdRequest (the ad service is not rebuilt): only what ShowAds calls.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
