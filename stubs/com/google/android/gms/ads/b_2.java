/*
 * Stand-in for the ad service's ad request, under the names the app's code calls.
 */
package com.google.android.gms.ads;

import java.util.Set;

public final class b_2 {
	/**
	 * The device id that marks the emulator as a test device.
	 */
	public static final String a = "TEST_EMULATOR";
	final Set<String> testDevices;

	b_2(Set<String> testDevices) {
		this.testDevices = testDevices;
	}
}
