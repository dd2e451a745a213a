/*
 * Fetches the home configuration before the first run's grade choice. A full-screen text shows
 * loading; success opens PadDingYueActivity with first=true and closes this screen, and failure
 * shows an error text that can be tapped to try again.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendalin.AbstractRequestor;
import com.zendalin.HomeInitDataRequest;

/**
 * 首次启动：取得配置后打开年级选择（first=true）
 */
public class PadWelcomeGradeActivity extends Activity {

	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(22);
		setContentView(mText);
		mText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				request();
			}
		});
		request();
	}

	private void request() {
		mText.setText(R.string.loading);
		// Clicks are off while a request runs, so a tap cannot start a second one; onFailed turns
		// them back on.
		mText.setClickable(false);
		new HomeInitDataRequest(this).request(new AbstractRequestor.OnRequestListener() {
			public void onSuccess(AbstractRequestor requestor) {
				Intent intent = new Intent(PadWelcomeGradeActivity.this, PadDingYueActivity.class);
				intent.putExtra("first", true);
				startActivity(intent);
				finish();
			}

			public void onFailed(AbstractRequestor requestor, int errorCode) {
				mText.setText(R.string.load_error);
				mText.setClickable(true);
			}
		});
	}
}
