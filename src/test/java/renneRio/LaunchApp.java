/*
 * Runs the app as a launch would under Robolectric. It finds the manifest's launcher activity,
 * builds it, then polls every 50 ms for up to a minute and prints the visible text whenever it
 * changes. It stops at the first showing alert dialog, printing its title, message and positive
 * button, or at the first activity started, printing the str and str1 extras it was given.
 */
package renneRio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Not a test: starts the app in its host, Robolectric, as Android would start it (the manifest's
 * launcher activity, through its splash to the update screen and its check), and prints each
 * screen as it changes. Run it as the README says:
 * mvn test -Dtest=LaunchApp -Dupdate.server=http://127.0.0.1:8000
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs the activity's lifecycle up to resumed.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		System.out.println("[app] launcher " + type.getName() + " started");
		String shown = null;
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Reads the content view's visible text, so an unchanged screen prints nothing.
			String screen = describe(activity.findViewById(android.R.id.content)).trim();
			if (!screen.equals(shown)) {
				System.out.println("[app] screen: " + (screen.isEmpty() ? "splash, no text" : screen));
				shown = screen;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog may already be dismissed, so only a showing one ends the run.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("[app] dialog: " + shadowOf(dialog).getTitle() + " - "
						+ shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
				return;
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("[app] started " + next.getComponent().getClassName() + " with str="
						+ next.getStringExtra("str") + " str1=" + next.getStringExtra("str1"));
				return;
			}
			// Real sleep gives background threads time; advancing the looper clock by 50 ms fires
			// delayed posts such as the splash's.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		System.out.println("[app] no answer within a minute");
	}

	private static String describe(View view) {
		// A hidden view hides its children as well.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// TextView subclasses such as buttons end the walk here. A screen with text "a" and a
			// bar at 40 of 100 reads " a [bar 40/100]".
			return " " + ((TextView) view).getText();
		}
		if (view instanceof ProgressBar) {
			return " [bar " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "]";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(describe(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
