/*
 * Lets the user tick the books of one grade and save the choice. onCreate loads the saved
 * configuration, lists that grade's books with their current booked state as checks, and registers
 * a receiver that finishes the dialog on CLOSE_ACTIVITY_COMMIT; commit writes the checks back into
 * the same book objects, stores the whole configuration and a per-user count, then closes the
 * subscription and main screens and starts a fresh main screen.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretix.ConfigList;
import com.jalretix.VersionSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 一个年级的订阅对话框：勾选该年级的书，确认后保存
 */
public class PadDingYueCommitActivity extends Activity {

	public static final String CLOSE_ACTIVITY_COMMIT = "close_activity_commit";
	private ListView viewList;
	private ConfigList mConfigList;
	private List<VersionSubject> mBooks;
	private boolean flag; // 首次进入标识
	private String gradeId;
	MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingyue_item);
		flag = getIntent().getBooleanExtra("first", false);
		gradeId = getIntent().getStringExtra("gradeid");
		setTitle(getIntent().getStringExtra("nianji"));

		mConfigList = PadDingYueActivity.getGradeDataFromShare(this);
		// The gradeid extra must be a decimal number, since Integer.valueOf throws otherwise; a
		// grade with no entry gets an empty list.
		mBooks = mConfigList.mVersionSubjectHashMap.get(Integer.valueOf(gradeId));
		if (mBooks == null) {
			mBooks = new ArrayList<VersionSubject>();
		}
		List<String> names = new ArrayList<String>();
		for (VersionSubject book : mBooks) {
			names.add(mConfigList.mSubjectHashMap.get(book.mSubject).mName + "  "
					+ mConfigList.mVersionHashMap.get(book.mVersion).mName);
		}
		viewList = (ListView) findViewById(R.id.book_list_view);
		viewList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		viewList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < mBooks.size(); i++) {
			// List rows follow mBooks' order, so row i is mBooks.get(i).
			viewList.setItemChecked(i, "true".equals(mBooks.get(i).isBooked));
		}
		findViewById(R.id.dialog_dignyue_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});

		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(CLOSE_ACTIVITY_COMMIT));
	}

	/**
	 * 保存订阅：配置写回 "mConfigList.Info"，本年级订阅数写入默认设置，然后回到主界面
	 */
	private void commit() {
		int count = 0;
		for (int i = 0; i < mBooks.size(); i++) {
			boolean booked = viewList.isItemChecked(i);
			// Stored as the string "true" or "false", which the "true".equals checks in this
			// screen and the main screen compare against.
			mBooks.get(i).isBooked = booked + "";
			if (booked) {
				// Booked books are tagged with this grade, which the main screen uses to look up
				// the grade name.
				mBooks.get(i).mGrade = gradeId;
				count++;
			}
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// mBooks is the list held inside mConfigList, so the serialised configuration carries
			// the new booked states.
			oos.writeObject(mConfigList);
			String base64Text = new String(Base64.encodeBase64(baos.toByteArray()));
			getSharedPreferences("base64", Activity.MODE_PRIVATE).edit()
					.putString("mConfigList.Info", base64Text).commit();
		} catch (IOException e) {
			// A failed write is only logged; the count and the navigation below still go ahead.
			e.printStackTrace();
		}
		String userName = "public";
		if (Constans.getUserLogin(this)) {
			userName = Constans.getUserUid(this);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(userName + "年级" + gradeId, count).commit();
		if (flag) {
			Constans.setIsFirst(this, false);
		}
		sendBroadcast(new Intent(PadDingYueActivity.CLOSE_PAD_BOOK_ACTIVITY));
		sendBroadcast(new Intent(PadMainActivity.CLOSE_MAIN_ACTIVITY));
		startActivity(new Intent(this, PadMainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
