/*
 * Drives PadDingYueActivity under Robolectric with three grades placed in Constans' config. It
 * checks that the list shows them last to first, shows a count only on the row whose preference
 * holds one, and reads the counts again on restart. Tapping a row must start
 * PadDingYueCommitActivity with that row's grade. The "first" extra decides whether the confirm
 * button shows, and it is handed on unchanged to the next activity.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretix.GradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PadDingYueActivityTest {

	@Before
	public void setUp() {
		// Reset comes first so the grades below go into a fresh ConfigList and nothing from an
		// earlier test leaks in, since Robolectric keeps statics.
		TestApp.reset();
		String[][] grades = {{"1", "一年级"}, {"2", "二年级"}, {"3", "三年级"}};
		// Ids 1 to 3 in order; the activity lists them last to first, so row 0 is expected to be
		// "三年级".
		Constans.mConfigList.mGrades = new GradeInfo[grades.length];
		for (int i = 0; i < grades.length; i++) {
			Constans.mConfigList.mGrades[i] = new GradeInfo();
			Constans.mConfigList.mGrades[i].mId = grades[i][0];
			Constans.mConfigList.mGrades[i].mName = grades[i][1];
		}
	}

	/**
	 * setup() runs create to resume, then idling the main looper runs work the activity posted, so
	 * the list rows exist before any assertion.
	 */
	private ActivityController<PadDingYueActivity> start(boolean first) {
		Intent intent = new Intent().putExtra("first", first);
		ActivityController<PadDingYueActivity> controller = Robolectric.buildActivity(PadDingYueActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void listsTheGradesInReverseWithTheirCountsAndOpensOneOnTap() {
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The test expects the key "public年级" plus the grade id, so only grade 2, row 1 after
		// reversal, gets a count.
		share.edit().putInt("public年级2", 3).commit();
		ActivityController<PadDingYueActivity> controller = start(false);
		PadDingYueActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.book_list_view);
		assertEquals(3, list.getChildCount());
		String[] names = {"三年级", "二年级", "一年级"};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.grade_text)).getText().toString());
			// Row 1 (二年级) is the only grade with a stored count, so only its count block is
			// VISIBLE and the others are GONE.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout_grade_book).getVisibility());
		}
		assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.grade_dingyue)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_dignyue_commit).getVisibility());

		// started again, the rows show the counts as they are now
		share.edit().putInt("public年级3", 1).commit();
		// The activity instance is kept through this cycle, so the ListView fetched earlier is
		// still the one on screen and must reflect the new value.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.grade_dingyue)).getText().toString());

		// Row 1 is 二年级 with id "2", which the commit intent must carry as nianji and gradeid, with
		// first still false.
		list.getChildAt(1).findViewById(R.id.book_item).performClick();
		Intent commit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PadDingYueCommitActivity.class.getName(), commit.getComponent().getClassName());
		assertEquals(false, commit.getBooleanExtra("first", true));
		assertEquals("二年级", commit.getStringExtra("nianji"));
		assertEquals("2", commit.getStringExtra("gradeid"));
	}

	@Test
	public void firstRunHidesTheConfirmButtonAndPassesTheFlagOn() {
		PadDingYueActivity activity = start(true).get();
		assertEquals(View.GONE, activity.findViewById(R.id.dialog_dignyue_commit).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.book_list_view);
		list.getChildAt(0).findViewById(R.id.book_item).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("first", false));
	}
}
