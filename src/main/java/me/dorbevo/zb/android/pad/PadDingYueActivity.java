/*
 * Shows a dialog-sized list of grades, in the reverse of their stored order, with each row showing
 * a per-user count read from the default preferences; tapping a row opens PadDingYueCommitActivity
 * for that grade. onCreate sizes the window, registers a close receiver and hides the confirm
 * button when the "first" extra is set. onStart rebuilds the list through inintData and pushes it
 * into the adapter, which is created on first use. The grades come from Constans.mConfigList when
 * Constans.getIsFirst is true, and otherwise from a ConfigList deserialized from Base64 text in
 * the "base64" preferences. The static destroy flag, set by a row tap, stops onDestroy from
 * broadcasting the close action.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretix.ConfigList;
import com.jalretix.GradeInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class PadDingYueActivity extends Activity {

	private ListView viewList; // 显示订阅列表
	private ImageView btnCommit; // 确认按钮
	/**
	 * Both are static: getView reads sharedPreferences, so inintData must set it before the list
	 * draws, which onStart does ahead of updateData; the static getGradeDataFromShare fills
	 * mySharedPreferences itself if it is still null.
	 */
	private static SharedPreferences sharedPreferences, mySharedPreferences;
	/**
	 * Because this is static, a tap in one instance is seen by the next onDestroy of any instance;
	 * onDestroy resets it to false.
	 */
	private static boolean destroy = false; // 点击年级条目跳转时置为 true，销毁时不再发送关闭广播
	private boolean flag; // 首次进入标识
	MyReceiver receiver;
	public static final String CLOSE_PAD_BOOK_ACTIVITY = "close_book_pad_acitivity";

	/**
	 * A static cache that getGradeDataFromShare overwrites and returns; when decoding fails it
	 * keeps its previous value.
	 */
	public static ConfigList mConfigList = new ConfigList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the title-bar request has no effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingyue_item);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1280×800 display gives a window 400 px high and 896 px wide.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.2f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);

		// Lets other components finish this screen by broadcasting CLOSE_PAD_BOOK_ACTIVITY;
		// onDestroy unregisters it.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CLOSE_PAD_BOOK_ACTIVITY);
		registerReceiver(receiver, filter);

		mySharedPreferences = getSharedPreferences("base64", Activity.MODE_PRIVATE);

		inintView();
		// Read after inintView so that btnCommit already exists; in first mode there is no confirm
		// button and a touch outside does not dismiss, so picking a grade is the visible way
		// forward.
		flag = getIntent().getBooleanExtra("first", false);
		if (flag) {
			this.setFinishOnTouchOutside(false);
			btnCommit.setVisibility(View.GONE);
		} else {
			btnCommit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * 初始化年级数据，列表顺序与原数据相反
	 */
	private void inintData() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		GradeInfo[] grades;
		// The first-entry case takes the in-memory config; otherwise the saved, serialized copy is
		// decoded.
		if (Constans.getIsFirst(this)) { // 第一次进入
			grades = Constans.mConfigList.mGrades;
		} else {
			grades = getGradeDataFromShare(this).mGrades;
		}
		// Only mId and mName are copied, into new GradeInfo objects, so the list never holds the
		// config's own objects; if grades is null the list stays empty.
		data = new ArrayList<GradeInfo>();
		if (grades != null) {
			for (int i = 0; i < grades.length; i++) {
				GradeInfo grade = new GradeInfo();
				grade.mId = grades[i].mId;
				grade.mName = grades[i].mName;
				data.add(grade);
			}
		}

		// Builds the reversed copy, for example [A, B, C] becomes [C, B, A]; a new list is made on
		// each call.
		mData = new ArrayList<GradeInfo>();
		for (int i = data.size() - 1; i >= 0; i--) {
			mData.add(data.get(i));
		}
	}

	/**
	 * 从 SharedPreferences 中获取配置数据
	 */
	public static ConfigList getGradeDataFromShare(Activity mContext) {
		String key = "mConfigList.Info";
		if (mySharedPreferences == null) {
			mySharedPreferences = mContext.getSharedPreferences("base64", Activity.MODE_PRIVATE);
		}
		// If nothing is saved, falls back to Constans.mConfigList when it is non-null, and
		// otherwise returns the current static mConfigList unchanged.
		String productBase64 = mySharedPreferences.getString(key, null);
		if (productBase64 != null) {
			// 读取字节
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			// 封装到字节流
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			// Each failure is only printed, and mConfigList keeps whatever it held before.
			try {
				// 再次封装
				ObjectInputStream bis = new ObjectInputStream(bais);
				try {
					// 读取对象
					mConfigList = (ConfigList) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (Constans.mConfigList != null) {
			mConfigList = Constans.mConfigList;
		}
		return mConfigList;
	}

	private void inintView() {
		btnCommit = (ImageView) findViewById(R.id.dialog_dignyue_commit);
		viewList = (ListView) findViewById(R.id.book_list_view);
	}

	@Override
	protected void onDestroy() {
		// Unless we are leaving through a row tap, tells PadDingYueCommitActivity to close as
		// well.
		if (!destroy) {
			Intent intent = new Intent();
			intent.setAction(PadDingYueCommitActivity.CLOSE_ACTIVITY_COMMIT);
			sendBroadcast(intent);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Reset so that the next instance broadcasts by default.
		destroy = false;
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CLOSE_PAD_BOOK_ACTIVITY.equals(action)) {
				finish();
			}
		}
	}

	LayoutInflater mLayoutInflater;
	private List<GradeInfo> data, mData;

	@Override
	protected void onStart() {
		super.onStart();
		// Fetched before getBookAdapter and updateData, because getView inflates rows with it.
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inintData();
		getBookAdapter().updateData(mData);
	}

	private PadBookAdapter bookAdapter;

	PadBookAdapter getBookAdapter() {
		// Created once and attached to the ListView the first time; later calls reuse it.
		if (bookAdapter == null) {
			bookAdapter = new PadBookAdapter(this);
			viewList.setAdapter(bookAdapter);
		}
		return bookAdapter;
	}

	class PadBookAdapter extends BaseAdapter {
		private List<GradeInfo> mGradeData = new ArrayList<GradeInfo>();

		public PadBookAdapter(Context context) {

		}

		/**
		 * Keeps a reference to the given list rather than a copy; a null list is ignored and the
		 * old rows remain. onResume rebuilds mData without calling this, so the adapter shows the
		 * list from the last onStart.
		 */
		public void updateData(List<GradeInfo> data) {
			if (data != null) {
				mGradeData = data;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mGradeData != null ? mGradeData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mGradeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, since GradeInfo ids are not used here.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.dingyue_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.txtGrade = (TextView) view.findViewById(R.id.grade_text);
				viewHolder.txBookCount = (TextView) view.findViewById(R.id.grade_dingyue);
				viewHolder.itemView = (RelativeLayout) view.findViewById(R.id.book_item);
				viewHolder.layoutBookView = (LinearLayout) view.findViewById(R.id.layout_grade_book);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
				// A recycled row is cleared first, so a count left from another grade is not
				// shown.
				viewHolder.layoutBookView.setVisibility(View.GONE);
				viewHolder.txtGrade.setText("");
				viewHolder.txBookCount.setText("");
			}
			final GradeInfo grade = mGradeData.get(position);
			viewHolder.txtGrade.setText(grade.mName);
			// The key is the user id or "public", then "年级", then the grade id; for example, a
			// logged-out user and grade 3 give "public年级3". A positive count shows the badge with
			// that number.
			String userName = "public";
			if (Constans.getUserLogin(PadDingYueActivity.this)) {
				userName = Constans.getUserUid(PadDingYueActivity.this);
			}
			String publicKey = userName + "年级" + grade.mId;
			if (Constans.getUserLogin(PadDingYueActivity.this)) {
				String userNameRemember = Constans.getUserUid(PadDingYueActivity.this) + "年级" + grade.mId;
				if (sharedPreferences.getInt(userNameRemember, 0) > 0) {
					viewHolder.layoutBookView.setVisibility(View.VISIBLE);
					viewHolder.txBookCount.setText(sharedPreferences.getInt(userNameRemember, 0) + "");
				}
			} else {
				if (sharedPreferences.getInt(publicKey, 0) > 0) {
					viewHolder.layoutBookView.setVisibility(View.VISIBLE);
					viewHolder.txBookCount.setText(sharedPreferences.getInt(publicKey, 0) + "");
				}
			}

			// Setting destroy first keeps onDestroy from broadcasting the close to the screen
			// about to open; the first flag, grade name and grade id are passed along.
			viewHolder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					destroy = true;
					Intent intent = new Intent();
					intent.setClass(PadDingYueActivity.this, PadDingYueCommitActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("first", flag);
					intent.putExtra("nianji", grade.mName);
					intent.putExtra("gradeid", grade.mId);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		inintData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Caches one row's views in its tag so that findViewById runs only when a row is inflated.
	 */
	private static final class ViewHolder {
		public RelativeLayout itemView;
		public TextView txtGrade, txBookCount;
		public LinearLayout layoutBookView;
	}
}
