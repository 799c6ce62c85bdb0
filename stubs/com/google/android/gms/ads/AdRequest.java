/*
 * Stand-in for the ad service's ad request and its builder.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
	/**
	 * The device id that marks the emulator as a test device.
	 */
	public static final String DEVICE_ID_EMULATOR = "TEST_EMULATOR";
	final Set<String> testDevices;

	AdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static final class Builder {
		private final Set<String> testDevices = new HashSet<String>();

		/**
		 * Adds a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		/**
		 * Builds the request.
		 */
		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
