/*
 * Hosts the cache-clearing layout and keeps its page-number views in static fields that
 * refreshBottomViewData updates from elsewhere.
 */
package me.dorbevo.zb.android.pad;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

/**
 * 清理缓存界面（PadClearCacheFragment），带页码
 */
public class PadClearCacheActivity extends FragmentActivity {

	/** Static so that refreshBottomViewData reaches them; nulled in onDestroy. */
	private static TextView numText, countText;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pad_clear_cache_activity);
		numText = (TextView) findViewById(R.id.main_viewpager_current_num_main);
		countText = (TextView) findViewById(R.id.main_viewpager_num_main);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing them lets a later call do nothing instead of touching a destroyed view.
		numText = null;
		countText = null;
	}

	/** flag 为 true 时设置页码与总页数，为 false 时只设置总页数 */
	public static void refreshBottomViewData(boolean flag, int num, int count) {
		// Only countText is checked, so numText is assumed set alongside it; e.g. (true, 2, 5)
		// shows "2" and "/5".
		if (countText != null) {
			if (flag) {
				numText.setText(num + "");
			}
			countText.setText("/" + count);
		}
	}
}
