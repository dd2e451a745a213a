/*
 * Hosts the main fragment screen. If Constans.getWelcomeShowFlag is false, it opens
 * PadWelcomeGradeActivity instead, finishes and sets the flag, so later launches show the main
 * layout. On the main path it keeps the bottom page-counter views in static fields, gives the
 * settings button to PadMainFragment and registers a receiver. The static refreshBottomDataView
 * lets other code update the counter while an instance is alive, and onDestroy clears those
 * fields. Back must be pressed twice within four seconds to exit.
 */
package me.dorbevo.zb.android.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtatro.ui.PadMainFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * PAD 主界面
 *
 */
public class PadMainActivity extends FragmentActivity {

    private ImageView setInfo;

    /**
     * Static so that refreshBottomDataView can reach them without an instance; they are null
     * before the main layout is set up and after onDestroy.
     */
    private static RelativeLayout layoutBottomo;
    private static TextView numText, countText;

    MyReceiver receiver;
    public static final String REFERSH_BOTTOM_NUMBER = "refresh_bottom_view";
    public static final String CLOSE_MAIN_ACTIVITY = "close_main_activity";

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Still before setContentView, which is what the title-bar request requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean flag = Constans.getWelcomeShowFlag(this);

        if (!flag) {
            Intent welcome = new Intent();
            welcome.setClass(this, PadWelcomeGradeActivity.class);
            startActivity(welcome);
            finish();
            Constans.setWelcomeShowFlag(this, true);
        } else {

            setContentView(R.layout.pad_main_activity);
            numText = (TextView) findViewById(R.id.main_viewpager_current_num_main);
            countText = (TextView) findViewById(R.id.main_viewpager_num_main);
            layoutBottomo = (RelativeLayout) findViewById(R.id.main_viewpager_number_main);
            setInfo = (ImageView) findViewById(R.id.button_setting_main);
            PadMainFragment.setSetInfoImage(setInfo);

            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(REFERSH_BOTTOM_NUMBER);
            filter.addAction(CLOSE_MAIN_ACTIVITY);
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Time of the last back press that showed the exit prompt; 0 at the start, so the first press
     * always prompts.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // For example, a press at 10000 ms gives 10000 − 0 > 4000, so it prompts and stores
            // 10000; a press at 12500 gives 2500, so it finishes.
            if (secondTime - firstTime > 4000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        numText = null;
        countText = null;
        layoutBottomo = null;
        // receiver is null when the welcome branch ran, since nothing was registered then.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CLOSE_MAIN_ACTIVITY.equals(action)) {
                finish();
            }
            // Runs for either action, including after a close request.
            layoutBottomo.setVisibility(View.VISIBLE);
        }
    }


    /**
     * When flag is true, only the total changes and the current number is left as it was; nothing
     * happens unless the main layout has been set up and onDestroy has not run.
     */
    public static void refreshBottomDataView(String num, String count, boolean flag) {
        if (layoutBottomo != null) {
            layoutBottomo.setVisibility(View.VISIBLE);
            if (!flag) {
                numText.setText(num);
            }
            countText.setText(count);
        }
    }


}
