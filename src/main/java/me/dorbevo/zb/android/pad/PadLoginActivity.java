/*
 * Shows a dialog-sized login chooser whose two options both open PadQQLoginActivity, with "style"
 * set to "qq" or "zb" and the incoming "type" extra passed on, and then finish. With the "diss"
 * extra it shows the failure panel instead and closes itself after one second. A receiver lets a
 * CLOSE_LOGIN_ACTIVITY broadcast finish it. The static onClick flag decides whether onDestroy
 * broadcasts VISIBILE_CAN_SEE_VIEW: it does unless the screen closed because a login option was
 * chosen.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Pad登录界面
 * 
 */
public class PadLoginActivity extends Activity implements OnClickListener {

	private LinearLayout qqLogin, zbLogin;
	private ImageView loginDiss; // 失败界面发返回
	private TextView titleName;
	private RelativeLayout qqLog, qqDiss;
	/**
	 * Static, set by either login option and reset at the end of onDestroy.
	 */
	private static boolean onClick = false;

	public static String CLOSE_LOGIN_ACTIVITY = "close_activity";
	MyReceiver receiver;
	private Boolean type = false; // 标识跳转界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
		p.width = (int) (d.getWidth() * 0.65); // 宽度设置为屏幕的0.65
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setGravity(Gravity.CENTER);

		qqLogin = (LinearLayout) findViewById(R.id.layout_qq_login);
		zbLogin = (LinearLayout) findViewById(R.id.zb_welcome_login);
		loginDiss = (ImageView) findViewById(R.id.zb_login_commit);
		qqLog = (RelativeLayout) findViewById(R.id.qq_login_view);
		qqDiss = (RelativeLayout) findViewById(R.id.qq_loging_diss);

		// Not used here; it is only passed on to PadQQLoginActivity.
		type = getIntent().getBooleanExtra("type", false);
		qqLogin.setOnClickListener(this);
		zbLogin.setOnClickListener(this);
		loginDiss.setOnClickListener(this);

		// In failure mode the login options panel stays hidden, and the Handler finishes the
		// activity 1000 ms later on the main thread.
		if (getIntent().getBooleanExtra("diss", false)) {
			qqDiss.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000l);

		} else {
			qqLog.setVisibility(View.VISIBLE);
		}

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CLOSE_LOGIN_ACTIVITY);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closing by the back button, the return icon, the timeout or a broadcast sends
		// VISIBILE_CAN_SEE_VIEW; only the login options skip it.
		if (!onClick) {
			Intent closeIntent = new Intent();
			closeIntent.setAction(PadPhotoViewPagerActivity.VISIBILE_CAN_SEE_VIEW);
			sendBroadcast(closeIntent);
		}
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Reset so that the next instance broadcasts by default.
		onClick = false;
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CLOSE_LOGIN_ACTIVITY.equals(action)) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zb_login_commit:
			finish();
			break;
		case R.id.layout_qq_login:
			// Set before finish so that the onDestroy it triggers skips the broadcast.
			onClick = true;
			Intent intent = new Intent();
			intent.putExtra("style", "qq");
			intent.putExtra("type", type);
			intent.setClass(this, PadQQLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.zb_welcome_login:
			onClick = true;
			Intent intent2 = new Intent();
			intent2.putExtra("style", "zb");
			intent2.putExtra("type", type);
			intent2.setClass(this, PadQQLoginActivity.class);
			startActivity(intent2);
			finish();
			break;
		}
	}
}
