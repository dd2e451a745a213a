/*
 * Checks how PadMainActivity routes on the welcome flag. The first launch starts the welcome grade
 * screen, finishes, and sets the flag. A later launch stays and shows the pagers. The back key
 * exits only on a second press; the first only shows a toast.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PadMainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Statics are reset before the server starts; startServer acts only on its first call in a
		// sandbox, so any content requests from the main screen get an answer.
		TestApp.reset();
		TestApp.startServer();
	}

	@Test
	public void firstLaunchOpensWelcomeAndLaterLaunchShowsMainScreen() {
		PadMainActivity first = Robolectric.buildActivity(PadMainActivity.class).setup().get();
		Intent welcome = shadowOf(first).getNextStartedActivity();
		assertEquals(PadWelcomeGradeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(first.isFinishing());
		// The first launch sets the flag itself, so the second build in the same test takes the
		// main-screen path.
		assertTrue(Constans.getWelcomeShowFlag(RuntimeEnvironment.getApplication()));

		PadMainActivity second = Robolectric.buildActivity(PadMainActivity.class).setup().get();
		assertFalse(second.isFinishing());
		assertNotNull(second.findViewById(R.id.main_viewpager_number_main));
		assertNotNull(second.findViewById(R.id.pad_main_view_pager));
	}

	@Test
	public void backTwiceWithinFourSecondsExits() {
		// Setting the flag first keeps the activity from sending itself to the welcome screen and
		// finishing.
		Constans.setWelcomeShowFlag(RuntimeEnvironment.getApplication(), true);
		PadMainActivity activity = Robolectric.buildActivity(PadMainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// onKeyDown is called directly with one reused event; the second press comes at once,
		// inside the window the test name gives.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
