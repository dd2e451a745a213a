/*
 * Runs the reading flow end to end against the test server: opening a book's issue list, reading
 * issues in the photo viewer, the read marks and history this leaves, and clearing them from the
 * cache screen. It also covers the offline and server-down paths of the list and the viewer, and
 * the sign-in path that ends on the failure view. Helpers open the list for book 1-1-1, tap a slot
 * to start the viewer and wait until its pages are drawn; setUp resets TestApp and restarts the
 * server before each test.
 */
package me.dorbevo.zb.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltarix.ImageCache;
import com.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IssueReadingTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences hold the per-issue read records, under keys such as "public114%".
	 */
	private final SharedPreferences mShare = PreferenceManager.getDefaultSharedPreferences(mContext);
	/**
	 * The thumbnail disk cache; its files are named by the MD5 hex of the picture URL, as the
	 * clearing step checks.
	 */
	private final File mThumbs = ImageCache.getDiskCacheDir(mContext, "thumbs");

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		TestApp.startServer();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ViewPager pager(View view, int id) {
		return (ViewPager) view.findViewById(id);
	}

	/** Opens the issue list of grade 1, subject 1, version 1 (14 issues) and waits for its pages. */
	private ActivityController<PadQiCiActivity> openBook() throws Exception {
		Intent intent = new Intent().putExtra("grade", "1").putExtra("subject", "1").putExtra("version", "1");
		ActivityController<PadQiCiActivity> controller = Robolectric.buildActivity(PadQiCiActivity.class, intent).setup();
		ViewPager pager = pager(controller.get().getWindow().getDecorView(), R.id.pad_main_view_pager);
		// 14 issues at 12 a page give two pager children, so waiting for both means the list
		// request and its layout are done.
		TestApp.waitFor(() -> pager.getChildCount() == 2);
		return controller;
	}

	/** Taps a slot of the list's first page and shows the viewer until its first page is drawn. */
	private PadPhotoViewPagerActivity read(PadQiCiActivity list, int photoId) throws Exception {
		// Only the first pager child is searched, so the slot must be on page one.
		pager(list.getWindow().getDecorView(), R.id.pad_main_view_pager).getChildAt(0).findViewById(photoId).performClick();
		PadPhotoViewPagerActivity viewer = TestApp.startNext(PadPhotoViewPagerActivity.class).get();
		waitForPages(viewer);
		return viewer;
	}

	private static void waitForPages(PadPhotoViewPagerActivity viewer) throws Exception {
		ViewPager pages = pager(viewer.getWindow().getDecorView(), R.id.photo_view_pager);
		// A page counts as drawn once the first pager child exists and its image view holds a
		// drawable, meaning the picture has loaded.
		TestApp.waitFor(() -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0).findViewById(R.id.photo_page_image)).getDrawable() != null);
	}

	private static PadPhotoViewPagerActivity view(String weeklyId) {
		Intent intent = new Intent().putExtra("weeklyId", weeklyId).putExtra("period", "第1期");
		return Robolectric.buildActivity(PadPhotoViewPagerActivity.class, intent).setup().get();
	}

	@Test
	public void issuesAreReadMarkedAndClearedFromTheCache() throws Exception {
		PadQiCiActivity list = openBook().get();
		View window = list.getWindow().getDecorView();
		assertEquals("1", text(window, R.id.main_viewpager_current_num_main));
		assertEquals("/2", text(window, R.id.main_viewpager_num_main));
		View first = pager(window, R.id.pad_main_view_pager).getChildAt(0);
		// Page one runs newest first, from 第14期 in slot left1 to 第3期 in right3, which is 12
		// issues; each unread slot hides its read mark and shows the release date instead.
		assertEquals("第14期", text(first, R.id.photo_view_left1_tip));
		assertEquals("12月01日发布", text(first, R.id.read_state_text_left1));
		assertEquals("第3期", text(first, R.id.photo_view_right3_tip));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.read_state_left1).getVisibility());
		View second = pager(window, R.id.pad_main_view_pager).getChildAt(1);
		assertEquals("第1期", text(second, R.id.photo_view_middle01_tip));
		// Page two holds only 第2期 and 第1期, so its unused slots, such as middle02, are hidden.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.layout_middle02).getVisibility());

		PadPhotoViewPagerActivity viewer = read(list, R.id.photo_view_left1);
		assertEquals("114", viewer.getIntent().getStringExtra("weeklyId"));
		assertEquals("第14期", text(viewer.getWindow().getDecorView(), R.id.photo_period_text));
		assertEquals(3, pager(viewer.getWindow().getDecorView(), R.id.photo_view_pager).getAdapter().getCount());
		// Opening 第14期 (id 114) records "1" under public114%. The list, still alive behind the
		// viewer, later shows that record as 已读1 in the slot.
		assertEquals("1", mShare.getString("public114%", null));
		TestApp.waitFor(() -> "已读1".equals(text(pager(window, R.id.pad_main_view_pager).getChildAt(0), R.id.read_state_left1)));
		File history = new File(mContext.getFilesDir(), "publicbook_data.txt");
		TestApp.waitFor(history::exists);
		// The reading history file begins with the read issue's id followed by ';'.
		assertTrue(new String(Files.readAllBytes(history.toPath()), "utf-8").startsWith("114;"));
		// middle01 on page one is 第13期, the second issue read.
		read(list, R.id.photo_view_middle01);

		ActivityController<PadClearCacheActivity> cache = Robolectric.buildActivity(PadClearCacheActivity.class).setup();
		View cacheWindow = cache.get().getWindow().getDecorView();
		ViewPager cached = pager(cacheWindow, R.id.pad_main_view_pager);
		TestApp.waitFor(() -> cached.getChildCount() == 1);
		PagerAdapter listed = cached.getAdapter();
		View noData = cacheWindow.findViewById(R.id.pad_clear_data);
		// Cycling the cache screen through restart rebuilds its list. The wait ends on a new
		// adapter or on the no-data view, and the no-data view must stay hidden.
		cache.pause().stop().restart().start().resume();
		TestApp.waitFor(() -> cached.getAdapter() != listed || noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noData.getVisibility());
		TestApp.waitFor(() -> cached.getChildCount() == 1);
		View page = cached.getChildAt(0);
		// The cache screen lists read issues with the latest read first: 第13期, then 第14期.
		assertEquals("第13期", text(page, R.id.photo_view_left1_tip));
		assertEquals("已读1", text(page, R.id.read_state_left1));
		assertEquals("第14期", text(page, R.id.photo_view_middle01_tip));
		assertTrue(text(cacheWindow, R.id.cache_count).matches("共 \\d+\\.\\d\\d MB缓存"));

		// The thumbnail of 第13期's first page is named by the MD5 hex of its URL.
		File picture = new File(mThumbs, DigestUtils.md5Hex(TestApp.serverUrl() + "pic/113/1.png"));
		assertTrue(picture.exists());
		// Clearing one issue deletes its thumbnails, its "113cache" entry in the base64
		// preferences and its read record, and the list closes up so that 第14期 moves into the
		// first slot.
		page.findViewById(R.id.clear_cahche_01).performClick();
		assertFalse(picture.exists());
		assertNull(mContext.getSharedPreferences("base64", Context.MODE_PRIVATE).getString("113cache", null));
		assertNull(mShare.getString("public113%", null));
		TestApp.waitFor(() -> "第14期".equals(text(cached.getChildAt(0), R.id.photo_view_left1_tip)));

		cacheWindow.findViewById(R.id.book_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's negative button is the one that clears everything; idling the main looper
		// lets that work finish before the checks.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Afterwards the thumbnail directory is gone or empty, the no-data view shows, the
		// remaining read record is removed and the history file is deleted.
		assertEquals(0, mThumbs.exists() ? mThumbs.list().length : 0);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertNull(mShare.getString("public114%", null));
		assertFalse(history.exists());
	}

	@Test
	public void theIssueListComesBackFromItsCacheWithoutTheServer() throws Exception {
		ActivityController<PadQiCiActivity> first = openBook();
		SharedPreferences base64 = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// Book 1-1-1's list is kept under "111qici" in the base64 preferences, with the grade,
		// subject and version ids in a row. The write may come after the display, so the test
		// waits for it.
		TestApp.waitFor(() -> base64.getString("111qici", null) != null);
		first.pause().stop().destroy();
		// Clearing the static list, stopping the server and deleting the thumbnails leaves the
		// kept string as the only source for the reopened list.
		Constans.mWeeklyList = null;
		TestApp.stopServer();
		Utils.deleteFile(mThumbs);

		ActivityController<PadQiCiActivity> kept = openBook();
		View window = kept.get().getWindow().getDecorView();
		assertEquals("第14期", text(pager(window, R.id.pad_main_view_pager).getChildAt(0), R.id.photo_view_left1_tip));
		assertEquals("/2", text(window, R.id.main_viewpager_num_main));

		// back from the viewer with the server up again, the rebuilt pages load their covers
		TestApp.startServer();
		// Restarting the activity rebuilds the pages, which fetch their covers from the server
		// again because the thumbnails were deleted.
		kept.pause().stop().restart().start().resume();
		TestApp.waitFor(() -> ((ImageView) pager(window, R.id.pad_main_view_pager).getChildAt(0)
				.findViewById(R.id.photo_view_left1)).getDrawable() != null);
	}

	@Test
	public void aKeptListOfAnotherLengthGivesWayToTheServersList() throws Exception {
		Intent intent = new Intent().putExtra("grade", "1").putExtra("subject", "2").putExtra("version", "1");
		ActivityController<PadQiCiActivity> other = Robolectric.buildActivity(PadQiCiActivity.class, intent).setup();
		SharedPreferences base64 = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
		TestApp.waitFor(() -> base64.getString("121qici", null) != null);
		other.pause().stop().destroy();
		// Book 1-2-1's kept list is copied under book 1-1-1's key, so the list that opens while
		// the server is down has a different length from the real one.
		base64.edit().putString("111qici", base64.getString("121qici", null)).commit();
		TestApp.stopServer();

		intent.putExtra("subject", "1");
		View window = Robolectric.buildActivity(PadQiCiActivity.class, intent).setup().get().getWindow().getDecorView();
		ViewPager pages = pager(window, R.id.pad_main_view_pager);
		// The copied list fills only one page and is shown first. Once the server is back, its
		// reply of 14 issues replaces it and the counter becomes /2.
		TestApp.waitFor(() -> pages.getChildCount() == 1);
		// the request's next try, a second later, reaches the server
		TestApp.startServer();
		TestApp.waitFor(() -> pages.getChildCount() == 2);
		assertEquals("/2", text(window, R.id.main_viewpager_num_main));
		assertEquals("第14期", text(pages.getChildAt(0), R.id.photo_view_left1_tip));
	}

	@Test
	public void theServerDownWithNoKeptListShowsTheErrorView() throws Exception {
		TestApp.stopServer();
		Intent intent = new Intent().putExtra("grade", "1").putExtra("subject", "1").putExtra("version", "1");
		View window = Robolectric.buildActivity(PadQiCiActivity.class, intent).setup().get().getWindow().getDecorView();
		TestApp.waitFor(() -> window.findViewById(R.id.main_load_error_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, window.findViewById(R.id.main_loading_view).getVisibility());
	}

	@Test
	public void theCacheScreenShowsItsSizeWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			View window = Robolectric.buildActivity(PadClearCacheActivity.class).setup().get().getWindow().getDecorView();
			// With nothing read yet the size is 0, formatted in the default locale, so
			// Locale.GERMANY gives 0,00; the finally block restores the locale for later tests.
			assertEquals("共 0,00 MB缓存", text(window, R.id.cache_count));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void offlineWithNoKeptListTheIssueListShowsItsErrorViewAndRetryLoadsIt() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		// A null active network makes the device look offline to the app's connectivity check.
		network.setActiveNetworkInfo(null);
		Intent intent = new Intent().putExtra("grade", "1").putExtra("subject", "1").putExtra("version", "1");
		View window = Robolectric.buildActivity(PadQiCiActivity.class, intent).setup().get().getWindow().getDecorView();
		View error = window.findViewById(R.id.main_load_error_view);
		TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, window.findViewById(R.id.main_loading_view).getVisibility());

		window.findViewById(R.id.retry_connect_button_id).performClick();
		// While the device is still offline, a retry tap is answered with a toast.
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		network.setActiveNetworkInfo(online);
		window.findViewById(R.id.retry_connect_button_id).performClick();
		TestApp.waitFor(() -> pager(window, R.id.pad_main_view_pager).getChildCount() == 2);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("/2", text(window, R.id.main_viewpager_num_main));
		TestApp.waitFor(() -> !text(window, R.id.book_button).isEmpty());
		// The book button's text is filled in after the pages appear: the grade, subject and
		// version names, each followed by two spaces.
		assertEquals("一年级  语文  人教版  ", text(window, R.id.book_button));
	}

	@Test
	public void offlineTheViewerShowsTheKeptPagesOrElseItsErrorView() throws Exception {
		// A first viewing with the server up loads 301's pages, so they are kept for the offline
		// viewing that follows.
		waitForPages(view("301"));
		TestApp.stopServer();

		PadPhotoViewPagerActivity kept = view("301");
		waitForPages(kept);
		assertEquals(2, pager(kept.getWindow().getDecorView(), R.id.photo_view_pager).getAdapter().getCount());
		// Two openings of 301 leave "2" in its record, where one reading of 114 left "1".
		assertEquals("2", mShare.getString("public301%", null));

		// 401 was never opened, so offline it has no kept pages and shows the error text.
		View error = view("401").findViewById(R.id.photo_load_error_text);
		TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
	}

	@Test
	public void signInFromTheViewerEndsOnTheFailureViewWithNobodySignedIn() throws Exception {
		PadPhotoViewPagerActivity viewer = view("301");
		View login = viewer.findViewById(R.id.photo_login_button);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		// Tapping sign-in hides the button until the sign-in flow returns.
		assertEquals(View.GONE, login.getVisibility());

		ActivityController<PadLoginActivity> choice = TestApp.startNext(PadLoginActivity.class);
		// Tapping layout_qq_login starts PadQQLoginActivity, which only starts PadLoginActivity
		// again with diss=true and then finishes.
		choice.get().findViewById(R.id.layout_qq_login).performClick();
		choice.destroy();
		TestApp.startNext(PadQQLoginActivity.class);
		ActivityController<PadLoginActivity> failure = TestApp.startNext(PadLoginActivity.class);
		assertEquals(View.VISIBLE, failure.get().findViewById(R.id.qq_loging_diss).getVisibility());
		assertFalse(Constans.getUserLogin(viewer));
		// The failure view finishes itself. Once it is destroyed and the looper idles, the viewer
		// shows its sign-in button again, still signed out.
		TestApp.waitFor(failure.get()::isFinishing);
		failure.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, login.getVisibility());
	}
}
