/*
 * Runs the main screen and the first-run flow against the test server: the default books grid and
 * where its buttons lead, booking books of a grade through the grade and commit screens, and
 * recovery on the main and welcome screens after a failed configuration request. launchMain sets
 * the welcome flag first, so PadMainActivity shows itself instead of sending the run to
 * PadWelcomeGradeActivity; firstRunBooksTwoBooksOfAGrade leaves the flag unset to take that path.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretix.ConfigList;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		TestApp.startServer();
	}

	private static GridView firstPage(PadMainActivity activity) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pad_main_view_pager);
		// A page is ready once the pager has a GridView child with at least one cell; an empty
		// grid means the books are not bound yet.
		TestApp.waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0);
		return (GridView) pager.getChildAt(0);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static PadMainActivity launchMain() {
		Constans.setWelcomeShowFlag(RuntimeEnvironment.getApplication(), true);
		return Robolectric.buildActivity(PadMainActivity.class).setup().get();
	}

	@Test
	public void showsTheDefaultBooksAndOpensOneOnTap() throws Exception {
		// a config kept from a reply that had no arrays is rewritten from the new one
		ByteArrayOutputStream kept = new ByteArrayOutputStream();
		// The kept config is written as Java serialization, Base64-encoded, under
		// "mConfigList.Info" in the base64 preferences, where getGradeDataFromShare reads it back.
		try (ObjectOutputStream out = new ObjectOutputStream(kept)) {
			out.writeObject(new ConfigList());
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("base64", Context.MODE_PRIVATE).edit()
				.putString("mConfigList.Info", new String(Base64.encodeBase64(kept.toByteArray()))).commit();
		PadMainActivity activity = launchMain();
		GridView grid = firstPage(activity);
		// After launch the stored config holds the server's 3 grades, so the empty kept one was
		// replaced.
		assertEquals(3, PadDingYueActivity.getGradeDataFromShare(activity).mGrades.length);
		assertEquals(2, grid.getChildCount());
		// Each cell shows the grade, subject and version names on three lines. Cell 1 is grade 1,
		// subject 2, version 1, the same ids the tap then sends.
		assertEquals("一年级\n数学\n人教版", text(grid.getChildAt(1)));
		assertEquals("/1", text(activity.findViewById(R.id.main_viewpager_num_main)));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent qici = shadowOf(activity).getNextStartedActivity();
		assertEquals(PadQiCiActivity.class.getName(), qici.getComponent().getClassName());
		assertEquals("1", qici.getStringExtra("grade"));
		assertEquals("2", qici.getStringExtra("subject"));
		assertEquals("1", qici.getStringExtra("version"));

		activity.findViewById(R.id.grade_button).performClick();
		assertEquals(PadDingYueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.button_setting_main).performClick();
		assertEquals(PadClearCacheActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunBooksTwoBooksOfAGrade() throws Exception {
		// Without the welcome flag the main screen sends a first run to PadWelcomeGradeActivity,
		// which fetches the config and opens the grade screen.
		Robolectric.buildActivity(PadMainActivity.class).setup();
		TestApp.startNext(PadWelcomeGradeActivity.class);
		TestApp.waitForStart();
		PadDingYueActivity grades = TestApp.startNext(PadDingYueActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView gradeList = (ListView) grades.findViewById(R.id.book_list_view);
		// Grades are listed highest first, with 三年级 at the top and 一年级 third, so row 1 is 二年级.
		assertEquals("三年级", text(gradeList.getChildAt(0).findViewById(R.id.grade_text)));
		assertEquals("一年级", text(gradeList.getChildAt(2).findViewById(R.id.grade_text)));
		gradeList.getChildAt(1).findViewById(R.id.book_item).performClick();

		PadDingYueCommitActivity commit = TestApp.startNext(PadDingYueCommitActivity.class).get();
		assertEquals("二年级", commit.getTitle().toString());
		shadowOf(Looper.getMainLooper()).idle();
		ListView books = (ListView) commit.findViewById(R.id.book_list_view);
		assertEquals("语文  北师大版", text(books.getChildAt(0)));
		books.performItemClick(books.getChildAt(0), 0, 0);
		// Tapping two rows selects both books before the commit button books them.
		books.performItemClick(books.getChildAt(1), 1, 1);
		commit.findViewById(R.id.dialog_dignyue_commit).performClick();
		assertTrue(commit.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// Committing finishes the commit screen and, once the looper idles, the grade screen
		// behind it; it also clears the first-run flag.
		assertTrue(grades.isFinishing());
		assertFalse(Constans.getIsFirst(commit));
		// The number of books booked for a grade is kept under "public年级" plus the grade id, here
		// 2 for grade 2.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(commit).getInt("public年级2", 0));

		// The main screen that follows shows only the two booked books, not the server's default
		// ones.
		GridView main = firstPage(TestApp.startNext(PadMainActivity.class).get());
		assertEquals(2, main.getChildCount());
		assertEquals("二年级\n语文\n北师大版", text(main.getChildAt(0)));
		assertEquals("二年级\n数学\n北师大版", text(main.getChildAt(1)));

		PadDingYueActivity again = Robolectric.buildActivity(PadDingYueActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View second = ((ListView) again.findViewById(R.id.book_list_view)).getChildAt(1);
		// When reopened, the grade screen shows the booked count, 2, on 二年级's row.
		assertEquals("2", text(second.findViewById(R.id.grade_dingyue)));
	}

	@Test
	public void aFailedConfigRequestShowsTheErrorViewAndRetryRecovers() throws Exception {
		TestApp.stopServer();
		PadMainActivity activity = launchMain();
		View error = activity.findViewById(R.id.main_load_error_view);
		TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.grade_layout).getVisibility());

		TestApp.startServer();
		activity.findViewById(R.id.retry_connect_button_id).performClick();
		// Retry shows the loading view straight away, before the reply arrives.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_loading_view).getVisibility());
		assertEquals(2, firstPage(activity).getChildCount());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void theWelcomeScreenSaysWhenTheConfigFailsAndRetries() throws Exception {
		TestApp.stopServer();
		PadWelcomeGradeActivity welcome = Robolectric.buildActivity(PadWelcomeGradeActivity.class).setup().get();
		ViewGroup content = (ViewGroup) welcome.findViewById(android.R.id.content);
		// The welcome screen has no layout file; its only view is the TextView under
		// android.R.id.content, which carries both the status text and the retry tap.
		TextView message = (TextView) content.getChildAt(0);
		TestApp.waitFor(() -> "网络异常，点击重试".equals(message.getText().toString()));

		TestApp.startServer();
		message.performClick();
		TestApp.waitForStart();
		// A successful retry opens the grade screen marked as the first run and finishes the
		// welcome screen.
		assertTrue(TestApp.startNext(PadDingYueActivity.class).get().getIntent().getBooleanExtra("first", false));
		assertTrue(welcome.isFinishing());
	}
}
