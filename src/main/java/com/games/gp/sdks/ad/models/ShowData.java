package com.games.gp.sdks.ad.models;

/**
 * What an ad request shows: its push type, sent to the result callbacks as an int value.
 */
public class ShowData {

	public enum PushType {
		/**
		 * The values reach callers as adType; changing them changes what callers receive.
		 */
		Null(0), AD(1), Video(2), Banner(3);

		public final int value;

		PushType(int value) {
			this.value = value;
		}

		/** The type with that value; Null for any other. */
		public static PushType Parse(int value) {
			for (PushType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return Null;
		}
	}
}
