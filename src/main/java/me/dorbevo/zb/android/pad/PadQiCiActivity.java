/*
 * Shows a book's issue list screen with a page counter under it and keeps that counter current
 * from broadcasts. onCreate registers a receiver for the "refresh_qici_bottom_view" action and
 * onDestroy unregisters it, so counter updates are only applied while the activity exists.
 */
package me.dorbevo.zb.android.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

/**
 * 一本书的期次列表（PadQiCiFragment），带页码；启动参数 grade、subject、version
 */
public class PadQiCiActivity extends FragmentActivity {

	private TextView numText, countText;
	MyReceiver receiver;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pad_qici_activity);
		numText = (TextView) findViewById(R.id.main_viewpager_current_num_main);
		countText = (TextView) findViewById(R.id.main_viewpager_num_main);
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter("refresh_qici_bottom_view"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no "num" extra the current page shows 1. "count" is applied only when present,
			// so a broadcast can move the page without touching the total: num=2 alone leaves "/2"
			// as it was.
			numText.setText(intent.getIntExtra("num", 1) + "");
			if (intent.hasExtra("count")) {
				countText.setText("/" + intent.getIntExtra("count", 0));
			}
		}
	}
}
