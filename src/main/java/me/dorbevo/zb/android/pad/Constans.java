/*
 * Holds app-wide state in static fields: request URLs built from one server base, the loaded
 * configuration, issue lists and current picture lists, a single reusable toast, and flag
 * accessors over the default SharedPreferences. The static fields are read by the activities, for
 * instance mCurPicList after a content request, so they last only as long as the process.
 */
package me.dorbevo.zb.android.pad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalretix.ConfigList;
import com.jalretix.VersionSubject;
import com.jalretix.WeeklyListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据、服务器地址与标识
 */
public class Constans {

	/** The content server's base address; the system property zb.server points it elsewhere. */
	private static final String SERVER = System.getProperty("zb.server", "http://localhost:8080/");
	/**
	 * All four endpoints share SERVER, so changing the base moves every request.
	 */
	public static final String INITURl = SERVER + "init";
	public static final String BOOKURL = SERVER + "book";
	public static final String LISTURl = SERVER + "list";
	public static final String CONTENTURl = SERVER + "content";

	public static ConfigList mConfigList = new ConfigList();
	public static List<WeeklyListInfo> mWeeklyList;
	public static WeeklyListInfo mMainWeeklyInfo;
	public static List<WeeklyListInfo> mMainDataWeeklyList = new ArrayList<WeeklyListInfo>();
	public static List<VersionSubject> mMainDefaultInfoList;
	public static ArrayList<String> mCurPicList;
	public static ArrayList<String> mCurThumbPicList;

	public static Toast toastStart;

	/** Shows text in the one shared toast, made on first use. */
	public static void initToast(Context context, String text) {
		// One toast is reused so a new message replaces the one showing instead of queuing; the
		// application context keeps it from holding an activity.
		if (toastStart == null) {
			toastStart = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toastStart.setText(text);
		}
		toastStart.show();
	}

	private static SharedPreferences getShare(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 首次运行，订阅确认后结束 */
	public static boolean getIsFirst(Context context) {
		// Defaults to true until PadDingYueCommitActivity clears it on a first-run commit.
		return getShare(context).getBoolean("isFirst", true);
	}

	public static void setIsFirst(Context context, boolean first) {
		// commit writes synchronously, so the flag is stored before the call returns.
		getShare(context).edit().putBoolean("isFirst", first).commit();
	}

	public static boolean getUserLogin(Context context) {
		return getShare(context).getBoolean("userLogin", false);
	}

	public static String getUserUid(Context context) {
		// Null when no uid was saved; callers use it in place of "public" as the key prefix for
		// per-user records once logged in.
		return getShare(context).getString("userUid", null);
	}

	public static boolean getWelcomeShowFlag(Context context) {
		return getShare(context).getBoolean("welcomeShow", false);
	}

	public static void setWelcomeShowFlag(Context context, boolean flag) {
		getShare(context).edit().putBoolean("welcomeShow", flag).commit();
	}

	/** 登录后需把 public 的阅读次数移到该用户名下 */
	public static boolean getQiCiReadState(Context context) {
		return getShare(context).getBoolean("qiciReadState", false);
	}

	public static void setQiCiReadState(Context context, boolean state) {
		getShare(context).edit().putBoolean("qiciReadState", state).commit();
	}

	/** 登录后需合并 public 与该用户的阅读记录 */
	public static boolean getClearDifferentUserData(Context context) {
		return getShare(context).getBoolean("clearDifferentUserData", false);
	}

	public static void setClearDifferentUserData(Context context, boolean clear) {
		getShare(context).edit().putBoolean("clearDifferentUserData", clear).commit();
	}
}
