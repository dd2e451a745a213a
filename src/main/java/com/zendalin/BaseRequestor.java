/*
 * Implements request as a JSON call: params are gathered when request is called, WebRequestTask
 * delivers the text, and the result passes an empty check, JSON parsing and the subclass's
 * parseData before the listener hears of it. Every failure, from the task or from these checks,
 * goes through the inner onFailed, so the listener is always called on the main thread.
 */
package com.zendalin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts getRequestParams() to the url through a WebRequestTask, parses the answer on the pool
 * thread with parseData and reports to the listener on the main thread.
 */
public abstract class BaseRequestor extends AbstractRequestor {

	private Context mContext;
	private String mUrl;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BaseRequestor(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	protected abstract List<NameValuePair> getRequestParams();

	protected abstract void parseData(JSONObject resultJson) throws JSONException, Exception;

	@Override
	public void request(final OnRequestListener listener) {
		new WebRequestTask(mContext, mUrl, getRequestParams(), new WebRequestTask.OnWebRequestListener() {

			public void onSuccess(String content) {
				if (TextUtils.isEmpty(content)) {
					// Empty or null text fails with ERROR_CODE_DATA_VACANCY before parsing is
					// tried.
					onFailed(ERROR_CODE_DATA_VACANCY);
					return;
				}
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(content);
				} catch (JSONException e) {
					onFailed(ERROR_CODE_RESULT_IS_NOT_JSON_STYLE);
					return;
				}
				try {
					parseData(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					onFailed(ERROR_CODE_PARSE_DATA_ERROR);
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onSuccess(BaseRequestor.this);
					}
				});
			}

			public void onFailed(final int errorCode) {
				mHandler.post(new Runnable() {
					public void run() {
						listener.onFailed(BaseRequestor.this, errorCode);
					}
				});
			}
		}).execute();
	}
}
