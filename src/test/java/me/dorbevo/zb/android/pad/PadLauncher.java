/*
 * Follows the chain of activities the app starts by itself. It builds each one from the intent the
 * previous one asked for and lets it run until it asks for none. The second pass runs in the same
 * sandbox, so it sees the preferences and statics the first launch left, which is what makes it a
 * later launch.
 */
package me.dorbevo.zb.android.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the system would, on a fresh install, against the stub content server: the
 * launcher activity and each activity it opens in turn, twice (first launch, then a later one).
 * Prints the texts each last screen shows and saves it as target/launch-N.png.
 * Run: mvn -q test -Dtest=PadLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadLauncher {

	@Test
	public void launch() throws Exception {
		// Starts the stub server once; a BindException is swallowed if another sandbox holds the
		// port.
		TestApp.startServer();
		for (int n = 1; n <= 2; n++) {
			// The same intent a home screen sends: MAIN with LAUNCHER, aimed at PadMainActivity.
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), PadMainActivity.class);
			Activity activity = null;
			while (intent != null) {
				// The class comes from the started intent's component; asSubclass throws
				// ClassCastException if it is not an Activity.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).setup().get();
				// 40 rounds of 50 ms move the looper clock 2 s and give background threads real
				// time to reach the server and post back.
				for (int i = 0; i < 40; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
					Thread.sleep(50);
				}
				// Null once the current activity started nothing, which ends the chain with
				// activity holding the last screen.
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			System.out.println("== launch " + n + ": " + activity.getClass().getSimpleName());
			View window = activity.getWindow().getDecorView();
			printTexts(window);
			// The bitmap takes the decor view's laid-out size, set by the @Config qualifiers: at
			// mdpi, 1280 by 800 dp is 1280 by 800 px.
			Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(screen));
			// The path is relative to the working directory, the project root under Maven, and
			// target must already exist.
			try (FileOutputStream out = new FileOutputStream("target/launch-" + n + ".png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * Depth-first walk printing each shown, non-empty TextView on one line; buttons are TextViews
	 * too, so their labels print.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
