package com.doodlemobile.gamecenter.fullscreen;

/** Stand-in for the DoodleMobile game platform's listener interfaces. */
public class Resources {
	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}
}
