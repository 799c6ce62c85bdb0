/*
 * Stand-in for the ad service's ad request builder, under the names the app's code calls.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class c_2 {
	private final Set<String> testDevices = new HashSet<String>();

	/**
	 * Adds a test device.
	 */
	public c_2 b(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}

	/**
	 * Builds the request.
	 */
	public b_2 a() {
		return new b_2(testDevices);
	}
}
