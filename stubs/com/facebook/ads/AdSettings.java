package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Facebook Audience Network's settings: keeps the test devices (the stand-in ads ignore them). */
public class AdSettings {
	static final Set<String> testDevices = new HashSet<String>();

	public static void addTestDevices(Collection<String> deviceIds) {
		testDevices.addAll(deviceIds);
	}
}
