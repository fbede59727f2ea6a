package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the DoodleMobile game platform (not rebuilt): the server time is this machine's
 * clock in seconds, answered later on the main looper; the small full screen, the feature view
 * and the more-games page are placeholders with a word on them that can be closed.
 */
public class Platform {
	private static Activity activity;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Dialog fullScreen;
	private static TextView featureView;

	public static void onCreate(Activity activity, boolean unused) {
		Platform.activity = activity;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	/** The reply goes to the listener set when it is answered. */
	public static void getServerTime() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (serverTimeListener != null) {
					serverTimeListener.onServerTimeRecived(new java.util.Date().getTime() / 1000);
				}
			}
		});
	}

	public static boolean isFullScreenSmallReady() {
		return activity != null;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreen != null && fullScreen.isShowing();
	}

	public static void showFullScreenSmall(Activity activity, Resources.FullScreenCloseListener listener) {
		showFullScreen(activity, "Full screen", listener);
	}

	public static void showFullScreenSmallExit(Activity activity, Resources.FullScreenCloseListener listener) {
		showFullScreen(activity, "Exit", listener);
	}

	private static void showFullScreen(Activity activity, String word,
			final Resources.FullScreenCloseListener listener) {
		fullScreen = placeholder(activity, word);
		fullScreen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onFullSCreenClosed();
			}
		});
	}

	public static void hideFullScreenSmall() {
		if (fullScreen != null) {
			fullScreen.dismiss();
		}
	}

	public static void showFeatureView(Activity activity, Rect rect) {
		hideFeatureView();
		featureView = new TextView(activity);
		featureView.setText("Featured game");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		activity.addContentView(featureView, params);
	}

	public static void hideFeatureView() {
		if (featureView != null) {
			((ViewGroup) featureView.getParent()).removeView(featureView);
			featureView = null;
		}
	}

	public static void showMoreGames(Activity activity) {
		placeholder(activity, "More games");
	}

	private static Dialog placeholder(Activity activity, String word) {
		return new AlertDialog.Builder(activity).setMessage(word)
				.setPositiveButton("Close", null).show();
	}
}
