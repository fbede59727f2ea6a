package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs one activity, named on the command line, under Robolectric with the local
 * server stand-in up (answering the files under src/test/resources/server), lets its looper run,
 * optionally plays Unity's part with a Consumer&lt;Activity&gt; class, then prints the logcat,
 * the texts of the views on screen, the dialogs and toasts, and the messages sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// args[0] names the activity class; args[1], optional, names a Consumer<Activity> class,
		// with "-" for none.
		System.setProperty("start.activity", args[0]);
		System.setProperty("start.play", args.length > 1 ? args[1] : "-");
		// The names travel as properties because the runner, not main, makes the test instance
		// inside Robolectric's environment.
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit code 0 only on success; exiting also ends any background threads still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void run() throws Exception {
		LocalServer.start().answerFiles(new File("src/test/resources/server"));
		// an installed app is signed: Robolectric gives its package no signature unless told
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(System.getProperty("start.activity"));
		// setup takes the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(type).setup().get();
		settle();
		String play = System.getProperty("start.play");
		if (!"-".equals(play)) {
			((Consumer<Activity>) Class.forName(play).getDeclaredConstructor().newInstance()).accept(activity);
			settle();
		}
		System.out.println("== logcat");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		System.out.println("== screen of " + type.getName());
		print(activity.getWindow().getDecorView(), "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs already dismissed are listed too, marked closed.
			System.out.println("== dialog" + (dialog.isShowing() ? "" : " (closed)"));
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("== messages to Unity");
		for (String[] m : UnityPlayer.messages) {
			System.out.println(m[0] + "." + m[1] + "(" + m[2] + ")");
		}
	}

	/** Lets the main looper and the background threads that post to it run for a while. */
	static void settle() throws InterruptedException {
		// 20 rounds of 100 ms: about 2 s of looper clock and of real time; work posted later than
		// that is not run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void print(View view, String indent) {
		// Views that are invisible or gone are skipped, with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses print their text too.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
