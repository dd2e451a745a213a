/*
 * Builds the form parameters for one content id and parses the JSON reply into the picture and
 * thumbnail lists held in static fields of Constans.
 */
package com.zendalin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.dorbevo.zb.android.pad.Constans;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDataRequest extends BaseRequestor {
	private static final String TAG = "ContentDataRequest";
	private String mId;

	public ContentDataRequest(Context context, String id) {
		super(context, Constans.CONTENTURl);
		mId = id;
	}

	@Override
	protected List<NameValuePair> getRequestParams() {
		// 初始化参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null id is still added, as a pair with a null value.
		params.add(new BasicNameValuePair("id", mId));
		params.add(new BasicNameValuePair("device", "AndroidPad"));
		return params;
	}

	@Override
	protected void parseData(JSONObject resultJson) throws JSONException,
			Exception {
		if (resultJson != null) {
			JSONArray list = resultJson.optJSONArray("list");
			// A non-null reply always replaces the picture list, even when "list" is missing, so
			// old pictures never remain.
			Constans.mCurPicList = new ArrayList<String>();
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					// getString throws JSONException for a null element, leaving the list partly
					// filled.
					Constans.mCurPicList.add(list.getString(i));
				}
			}
			JSONArray thumb = resultJson.optJSONArray("thumb");
			if (thumb != null) {
				// The thumbnail list is replaced only when "thumb" is an array, so a reply without
				// it keeps the previous thumbnails.
				Constans.mCurThumbPicList = new ArrayList<String>();
				for (int i = 0; i < thumb.length(); i++) {
					Constans.mCurThumbPicList.add(thumb.getString(i));
				}
			}
		}
	}

}
