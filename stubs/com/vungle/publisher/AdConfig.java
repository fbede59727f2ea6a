package com.vungle.publisher;

/** Stand-in for Vungle's ad play settings. */
public class AdConfig {
	boolean soundEnabled;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}
}
