/*
 * Drives each request class against the local test server and checks what it leaves in Constans:
 * the configuration lists and maps, the default books, a page of an issue list, an issue's
 * pictures, and the error code for each kind of failure. Every request is awaited through one
 * helper, which also checks that both listener callbacks run on the main thread. setUp resets
 * TestApp and restarts the server before each test, because the requests write into static
 * Constans fields.
 */
package com.zendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalretix.RequestListInfo;
import com.jalretix.VersionSubject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dorbevo.zb.android.pad.Constans;
import me.dorbevo.zb.android.pad.TestApp;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		TestApp.startServer();
	}

	/** "ok" or the error code, as the listener got it on the main thread. */
	private Object request(AbstractRequestor requestor) throws Exception {
		// A one-element array lets the anonymous listener hand its result out. Null means nothing
		// has arrived yet, so waitFor polls until either callback has fired.
		final Object[] result = new Object[1];
		requestor.request(new AbstractRequestor.OnRequestListener() {
			public void onSuccess(AbstractRequestor r) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				result[0] = "ok";
			}

			public void onFailed(AbstractRequestor r, int errorCode) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				result[0] = errorCode;
			}
		});
		TestApp.waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void configFillsTheListsAndMapsAndIsStored() throws Exception {
		assertEquals("ok", request(new HomeInitDataRequest(mContext)));
		assertEquals(3, Constans.mConfigList.mGrades.length);
		assertEquals("二年级", Constans.mConfigList.mGradeHashMap.get("2").mName);
		assertEquals("数学", Constans.mConfigList.mSubjectHashMap.get("2").mName);
		assertEquals("北师大版", Constans.mConfigList.mVersionHashMap.get("2").mName);
		// mVersionSubjectHashMap is keyed by the grade as an Integer, not by a String like the
		// other maps, so get(1) finds grade 1's two subject entries.
		List<VersionSubject> firstGrade = Constans.mConfigList.mVersionSubjectHashMap.get(1);
		assertEquals(2, firstGrade.size());
		assertEquals("2", firstGrade.get(1).mSubject);
		SharedPreferences share = mContext.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// The config may reach the "base64" preferences only after the listener has run, so the
		// test waits for the key instead of asserting at once.
		TestApp.waitFor(() -> share.getString("mConfigList.Info", null) != null);
	}

	@Test
	public void defaultBooksFillTheMainList() throws Exception {
		assertEquals("ok", request(new HomeBookDataRequest(mContext)));
		assertEquals(2, Constans.mMainDefaultInfoList.size());
		VersionSubject book = Constans.mMainDefaultInfoList.get(1);
		assertEquals("1", book.mGrade);
		assertEquals("2", book.mSubject);
		assertEquals("1", book.mVersion);
	}

	private RequestListInfo book(String grade, String subject, String version, String page) {
		RequestListInfo info = new RequestListInfo();
		info.gradeId = grade;
		info.subjectId = subject;
		info.versionId = version;
		info.pagerId = page;
		// A page size of 12 makes the 14 issues of book 1-1-1 span two pages, and the second page
		// holds 第2期 and 第1期.
		info.pagerSize = "12";
		return info;
	}

	@Test
	public void issueListGivesTheAskedPageWithDatesAndNoIssuesGiveNone() throws Exception {
		assertEquals("ok", request(new ListDataRequest(mContext, book("1", "1", "1", "2"))));
		assertEquals(2, Constans.mWeeklyList.size());
		assertEquals("第2期", Constans.mWeeklyList.get(0).period);
		assertEquals("09月08日", Constans.mWeeklyList.get(0).updateTime);
		assertEquals("1", Constans.mWeeklyList.get(1).grade);
		assertEquals("102", Constans.mMainWeeklyInfo.id);
		assertEquals(1, Constans.mMainDataWeeklyList.size());

		assertEquals("ok", request(new ListDataRequest(mContext, book("2", "2", "2", "1"))));
		// A book with no issues still succeeds, but it leaves mWeeklyList null rather than empty.
		assertNull(Constans.mWeeklyList);

		// built from a list of books, it asks for the first
		List<RequestListInfo> books = Arrays.asList(book("1", "2", "1", "1"), book("2", "1", "2", "1"));
		assertEquals("ok", request(new ListDataRequest(mContext, books)));
		assertEquals("202", Constans.mWeeklyList.get(0).id);
	}

	@Test
	public void contentGivesThePagesAndThumbnails() throws Exception {
		assertEquals("ok", request(new ContentDataRequest(mContext, "102")));
		assertEquals(3, Constans.mCurPicList.size());
		assertEquals(3, Constans.mCurThumbPicList.size());
		assertTrue(Constans.mCurPicList.get(2).endsWith("/pic/102/3.png"));
	}

	/**
	 * Builds a bare BaseRequestor for any URL so each failure path can be reached directly;
	 * parseFails makes parseData throw after a successful download.
	 */
	private BaseRequestor requestor(String url, final boolean parseFails) {
		return new BaseRequestor(mContext, url) {
			protected List<NameValuePair> getRequestParams() {
				return new ArrayList<NameValuePair>();
			}

			protected void parseData(JSONObject resultJson) throws Exception {
				if (parseFails) {
					throw new Exception("parse");
				}
			}
		};
	}

	@Test
	public void failuresCarryTheirCodes() throws Exception {
		String server = System.getProperty("zb.server");
		// Binding port 0 and then closing the socket gives a local port with nothing listening, so
		// the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		assertEquals(IRequestErrorCode.ERROR_CODE_NET_FAILED, request(requestor("http://localhost:" + closedPort + "/init", false)));
		// A PNG body is not JSON, a parse exception maps to its own code, and a path the server
		// has no data for gives DATA_VACANCY.
		assertEquals(IRequestErrorCode.ERROR_CODE_RESULT_IS_NOT_JSON_STYLE, request(requestor(server + "cover/101.png", false)));
		assertEquals(IRequestErrorCode.ERROR_CODE_PARSE_DATA_ERROR, request(requestor(server + "init", true)));
		assertEquals(IRequestErrorCode.ERROR_CODE_DATA_VACANCY, request(requestor(server + "nothing", false)));
	}
}
