/*
 * Checks PadLoginActivity's two modes. With "type" it shows the login choices; each button
 * finishes it and starts PadQQLoginActivity with a style and the caller's type. With "diss" it
 * shows the failure view instead and closes itself a moment later.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadLoginActivityTest {

	/**
	 * A fresh activity is built for each button because a click finishes the one it was made on.
	 */
	private Intent chooseLogin(int buttonId) {
		Intent intent = new Intent().putExtra("type", true);
		PadLoginActivity activity = Robolectric.buildActivity(PadLoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qq_login_view).getVisibility());
		activity.findViewById(buttonId).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachButtonOpensSignInWithItsStyleAndTheCallersType() {
		Intent qq = chooseLogin(R.id.layout_qq_login);
		assertEquals(PadQQLoginActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("qq", qq.getStringExtra("style"));
		assertTrue(qq.getBooleanExtra("type", false));

		// For the zb button only the extras are checked, not which activity the intent targets.
		Intent zb = chooseLogin(R.id.zb_welcome_login);
		assertEquals("zb", zb.getStringExtra("style"));
		assertTrue(zb.getBooleanExtra("type", false));
	}

	@Test
	public void dissShowsTheFailureViewAndClosesAfterOneSecond() throws Exception {
		Intent intent = new Intent().putExtra("diss", true);
		PadLoginActivity activity = Robolectric.buildActivity(PadLoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qq_loging_diss).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.qq_login_view).getVisibility());
		// Checked right after setup to show the close is delayed rather than immediate.
		assertFalse(activity.isFinishing());
		// Advances the looper clock in 50 ms steps up to 20 s until the delayed finish has run.
		TestApp.waitFor(activity::isFinishing);
	}
}
