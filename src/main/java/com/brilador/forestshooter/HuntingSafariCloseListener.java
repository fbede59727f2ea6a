/*
 * Tells the Unity scene when a full-screen ad closes by sending CloseScreen to the UICloseDialog
 * object with the fixed argument "empty".
 */
package com.brilador.forestshooter;

import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

class HuntingSafariCloseListener implements
		Resources.FullScreenCloseListener {

	final HuntingSafari activity;

	HuntingSafariCloseListener(HuntingSafari activity) {
		this.activity = activity;
	}

	@Override
	public void onFullSCreenClosed() {
		UnityPlayer.UnitySendMessage("UICloseDialog", "CloseScreen",
				"empty");
	}

}
