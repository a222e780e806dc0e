// Stand-in for the ad SDK's AdRequest: no network, no ads.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL
	}

	public void addTestDevice(String device) {
	}
}
