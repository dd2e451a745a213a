/*
 * Tests call reset in @Before, startServer before any screen that fetches content, then waitFor,
 * waitForStart and startNext to follow the app from one screen to the next.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evtatro.ui.PadQiCiFragment;
import com.jalretix.ConfigList;
import com.jalretix.WeeklyListInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

/**
 * Test plumbing: the stub content server at Constans' address, the app's statics set back between
 * tests (Robolectric keeps them), and waiting for work that threads hand to the main looper.
 */
public class TestApp {

	/**
	 * These statics are per sandbox class loader; the flag is set even when binding failed, so
	 * later calls here do nothing.
	 */
	private static boolean sServerStarted;
	private static HttpServer sServer;

	public static void startServer() throws Exception {
		if (!sServerStarted) {
			// zb.server must be set, since URI.create needs a string; the port is taken from that
			// address.
			int port = URI.create(serverUrl()).getPort();
			try {
				// stubs/server is resolved against the working directory, so tests must run from
				// the project root.
				sServer = new ContentServer(Path.of("stubs", "server")).start(port);
			} catch (BindException e) {
				// another Robolectric sandbox of this JVM serves it already
			}
			sServerStarted = true;
		}
	}

	public static String serverUrl() {
		return System.getProperty("zb.server");
	}

	/**
	 * Only valid after a start that bound the port in this sandbox; otherwise sServer is still
	 * null.
	 */
	public static void stopServer() {
		sServer.stop(0);
		sServerStarted = false;
	}

	/** Creates and shows the activity that the app asked to start last, as the host would. */
	public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue and gives null if none is waiting,
		// so call waitForStart first when a thread starts it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Waits until the app asks to start an activity. */
	public static void waitForStart() throws InterruptedException {
		// peek leaves the intent queued, so startNext can still take it afterwards.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	public static void reset() {
		// A fresh empty ConfigList, so tests that need grades must fill them in after this call.
		Constans.mConfigList = new ConfigList();
		Constans.mWeeklyList = null;
		Constans.mMainWeeklyInfo = null;
		Constans.mMainDataWeeklyList = new ArrayList<WeeklyListInfo>();
		Constans.mMainDefaultInfoList = null;
		Constans.mCurPicList = null;
		Constans.mCurThumbPicList = null;
		Constans.toastStart = null;
		PadDingYueActivity.mConfigList = new ConfigList();
		// The private statics are reached by name; if a field is renamed, setStaticField throws
		// and every test's setup fails.
		ReflectionHelpers.setStaticField(PadDingYueActivity.class, "mySharedPreferences", null);
		ReflectionHelpers.setStaticField(PadQiCiFragment.class, "mySharedPreferences", null);
		ReflectionHelpers.setStaticField(PadQiCiFragment.class, "flag", true);
	}

	/** Runs the main looper, its clock moving, until condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give 20 s of looper clock and about 20 s of real time; a condition
		// already true returns after the first step.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}
}
