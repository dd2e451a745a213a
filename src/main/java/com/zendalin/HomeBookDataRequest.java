/*
 * Requests book defaults from Constans.BOOKURL with no parameters. parseData rebuilds the shared
 * Constans.mMainDefaultInfoList from the response's "list" array, one VersionSubject per entry
 * with its grade, subject and version ids.
 */
package com.zendalin;

import android.content.Context;

import com.jalretix.VersionSubject;

import java.util.ArrayList;
import java.util.List;

import me.dorbevo.zb.android.pad.Constans;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBookDataRequest extends BaseRequestor {

    private static final String TAG = "HomeBookDataRequest";

    public HomeBookDataRequest(Context context) {
        super(context, Constans.BOOKURL);
    }

    @Override
    protected List<NameValuePair> getRequestParams() {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        return params;
    }

    @Override
    protected void parseData(JSONObject resultJson) throws JSONException, Exception {

        JSONArray listDatas = resultJson.optJSONArray("list");
        VersionSubject verSubject;
        // Without a "list" array the previous shared list is kept. With one, even an empty one,
        // the list is replaced.
        if(listDatas != null) {
            Constans.mMainDefaultInfoList = new ArrayList<VersionSubject>();
            for(int i = 0; i < listDatas.length(); i++) {
                verSubject = new VersionSubject();
                JSONObject item = listDatas.optJSONObject(i);

                // optString returns "" for an absent key, so a missing id becomes an empty string.
                verSubject.mGrade = item.optString("gradeid");
                verSubject.mSubject = item.optString("subjectid");
                verSubject.mVersion = item.optString("versionid");

                Constans.mMainDefaultInfoList.add(verSubject);
            }
        }
    }

}
