// Stand-in for the ad SDK's AdSize: no network, no ads.
package com.google.ads;

public class AdSize {
	/** 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
