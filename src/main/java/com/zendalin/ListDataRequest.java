/*
 * Requests one page of weekly issues from Constans.LISTURl for a subject, grade and version.
 * parseData replaces the shared Constans.mWeeklyList with one WeeklyListInfo per item, tagged with
 * the request's ids. The first item is also copied into a new Constans.mMainWeeklyInfo, which is
 * appended to Constans.mMainDataWeeklyList. getUpdateTime turns each publish time into month/day
 * text.
 */
package com.zendalin;

import android.content.Context;

import com.jalretix.RequestListInfo;
import com.jalretix.WeeklyListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dorbevo.zb.android.pad.Constans;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataRequest extends BaseRequestor {

	private static final String TAG = "ListDataRequest";

	private RequestListInfo mInfo;

	private List<RequestListInfo> mListInfo;

	private static boolean flag = false;

	List<WeeklyListInfo> mMainWeeklyList = new ArrayList<WeeklyListInfo>();

	public ListDataRequest(Context context, RequestListInfo info) {
		super(context, Constans.LISTURl);
		mInfo = info;
	}

	/**
	 * The request is made for the first info of the list.
	 */
	public ListDataRequest(Context context, List<RequestListInfo> info) {
		super(context, Constans.LISTURl);
		mListInfo = info;
		// An empty list makes get(0) throw IndexOutOfBoundsException here.
		mInfo = info.get(0);
	}

	@Override
	protected List<NameValuePair> getRequestParams() {
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// All five values come from mInfo. Page and page size are sent as the strings held in
		// pagerId and pagerSize.
		params.add(new BasicNameValuePair("subjectId", mInfo.subjectId));
		params.add(new BasicNameValuePair("gradeId", mInfo.gradeId));
		params.add(new BasicNameValuePair("versionId", mInfo.versionId));
		params.add(new BasicNameValuePair("page", mInfo.pagerId));
		params.add(new BasicNameValuePair("pagesize", mInfo.pagerSize));
		return params;
	}

	/**
	 * synchronized locks only this instance, while the results are written to static Constans
	 * fields.
	 */
	@Override
	protected synchronized void parseData(JSONObject resultJson)
			throws JSONException, Exception {

		if (resultJson != null) {
			// A total of "0" sets the shared list to null. A missing "total" gives "", so the code
			// goes on to read "list".
			if (resultJson.optString("total").equals("0")) {
				Constans.mWeeklyList = null;
			} else {
				JSONArray list = resultJson.optJSONArray("list");
				if (list != null) {
					Constans.mWeeklyList = new ArrayList<WeeklyListInfo>();
					for (int i = 0; i < list.length(); i++) {
						WeeklyListInfo wlInfo = new WeeklyListInfo();
						JSONObject item = list.optJSONObject(i);
						wlInfo.id = item.optString("id");
						wlInfo.period = item.optString("issuename");
						wlInfo.updateTime = getUpdateTime(item
								.optString("publishtime"));
						wlInfo.thumb = item.optString("thumb");
						// Grade, subject and version come from the request, not from the item.
						wlInfo.grade = mInfo.gradeId;
						wlInfo.subject = mInfo.subjectId;
						wlInfo.version = mInfo.versionId;
						wlInfo.tiemMain = item.optString("publishtime");
						Constans.mWeeklyList.add(wlInfo);
						// mMainDataWeeklyList is never cleared here, so each parse that has items
						// adds one more entry.
						if (i == 0) {
							Constans.mMainWeeklyInfo = new WeeklyListInfo();
							Constans.mMainWeeklyInfo.grade = mInfo.gradeId;
							Constans.mMainWeeklyInfo.subject = mInfo.subjectId;
							Constans.mMainWeeklyInfo.version = mInfo.versionId;
							Constans.mMainWeeklyInfo.id = item.optString("id");
							Constans.mMainWeeklyInfo.period = item
									.optString("issuename");
							Constans.mMainWeeklyInfo.updateTime = getUpdateTime(item
									.optString("publishtime"));
							Constans.mMainWeeklyInfo.tiemMain = item
									.optString("publishtime");
							Constans.mMainWeeklyInfo.thumb = item
									.optString("thumb");
							Constans.mMainDataWeeklyList
									.add(Constans.mMainWeeklyInfo);
						}
					}
				} else {
					Constans.mWeeklyList = null;
				}
			}

		}
	}

	private static String getUpdateTime(String publishTime) {
		// publishtime is in seconds. new Long throws NumberFormatException for "" or non-numeric
		// text, and that propagates out of parseData. Example: "86400" becomes 86400000 ms,
		// formatted as "01月02日" in UTC; the real output follows the default time zone.
		long lt = new Long(publishTime);
		lt = lt * 1000;
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		return res;
	}
}
