package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request; the stand-in ads ignore its test devices. */
public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
