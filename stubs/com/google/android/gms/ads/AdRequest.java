/*
 * Stand-in for the ad service's AdRequest (the ad library is not served here): a plain request
 * with a builder, carrying nothing, as MainActivity builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/**
	 * The real Builder also takes keywords and test devices; this one only builds.
	 */
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
