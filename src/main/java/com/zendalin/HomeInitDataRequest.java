/*
 * Requests the base configuration from Constans.INITURl with no parameters and builds a new shared
 * Constans.mConfigList from it. The grade, subject and version arrays are filled, each entry is
 * indexed by id, and the "list" object goes to parseListElement. Each of the three arrays is then
 * Java-serialized, Base64-encoded and stored under its own key in the private "base64"
 * preferences. Last, a background thread stores the whole ConfigList under "mConfigList.Info" when
 * no copy is stored yet or when the stored copy's array counts differ from the new ones.
 */
package com.zendalin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalretix.ConfigList;
import com.jalretix.GradeInfo;
import com.jalretix.SubjectInfo;
import com.jalretix.VersionInfo;
import com.jalretix.VersionSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.dorbevo.zb.android.pad.Constans;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInitDataRequest extends BaseRequestor {

	private static final String TAG = "HomeInitDataRequest";

	private SharedPreferences mySharedPreferences;

	private Context mContext;

	public HomeInitDataRequest(Context context) {
		super(context, Constans.INITURl);
		mySharedPreferences = context.getSharedPreferences("base64",
				Activity.MODE_PRIVATE);
		mContext = context;
	}

	@Override
	protected List<NameValuePair> getRequestParams() {
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		return params;
	}

	@Override
	protected void parseData(JSONObject resultJson) throws JSONException,
			Exception {

		// With a null resultJson no new ConfigList is made, and the storing code below works on
		// whatever Constans.mConfigList already holds.
		if (resultJson != null) {
			Constans.mConfigList = new ConfigList();
			JSONArray grades = resultJson.optJSONArray("grades");
			if (grades != null) {
				// Each array is sized to its JSON array, and each entry also goes into the
				// matching map by id. With duplicate ids the array keeps both entries and the map
				// keeps the later one.
				Constans.mConfigList.mGrades = new GradeInfo[grades.length()];
				for (int i = 0; i < grades.length(); i++) {
					GradeInfo info = new GradeInfo();
					JSONObject item = grades.optJSONObject(i);

					info.mId = item.optString("id");
					info.mName = item.optString("name");

					Constans.mConfigList.mGrades[i] = info;
					Constans.mConfigList.mGradeHashMap.put(info.mId, info);
				}
			}

			JSONArray subjects = resultJson.optJSONArray("subjects");
			if (subjects != null) {
				Constans.mConfigList.mSubjects = new SubjectInfo[subjects
						.length()];
				for (int i = 0; i < subjects.length(); i++) {
					SubjectInfo info = new SubjectInfo();
					JSONObject item = subjects.optJSONObject(i);

					info.mId = item.optString("id");
					info.mName = item.optString("name");

					Constans.mConfigList.mSubjects[i] = info;
					Constans.mConfigList.mSubjectHashMap.put(info.mId, info);
				}
			}

			JSONArray versions = resultJson.optJSONArray("versions");
			if (versions != null) {
				Constans.mConfigList.mVersions = new VersionInfo[versions
						.length()];
				for (int i = 0; i < versions.length(); i++) {
					VersionInfo info = new VersionInfo();
					JSONObject item = versions.optJSONObject(i);

					info.mId = item.optString("id");
					info.mName = item.optString("name");

					Constans.mConfigList.mVersions[i] = info;
					Constans.mConfigList.mVersionHashMap.put(info.mId, info);
				}
			}

			// "list" is an object keyed by grade number, parsed by parseListElement.
			JSONObject jsonObject = resultJson.optJSONObject("list");
			if (jsonObject != null) {
				parseListElement(jsonObject);
			}

		}

		// Serializing requires the element classes to be serializable. Any IOException skips this
		// key silently, and the value stored earlier stays in place.
		if (Constans.mConfigList.mGrades != null) {
			String key = "grades.Info";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(Constans.mConfigList.mGrades);
				String base64Text = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(key, base64Text);
				editor.commit();
			} catch (IOException e) {
			}
		}
		if (Constans.mConfigList.mSubjects != null) {
			String key = "subjects.Info";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(Constans.mConfigList.mSubjects);
				String base64Text = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(key, base64Text);
				editor.commit();
			} catch (IOException e) {
			}
		}

		if (Constans.mConfigList.mVersions != null) {
			String key = "versions.Info";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(Constans.mConfigList.mVersions);
				String base64Text = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(key, base64Text);
				editor.commit();
			} catch (IOException e) {
			}
		}

		// The thread reads Constans.mConfigList when it runs, not when it is started, so it stores
		// whatever the field holds at that moment.
		if (Constans.mConfigList != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String key = "mConfigList.Info";
					if (mySharedPreferences == null) {
						mySharedPreferences = mContext.getSharedPreferences(
								"base64", Activity.MODE_PRIVATE);
					}
					String productBase64 = mySharedPreferences.getString(
							key, null);
					// When a copy is stored, it is decoded and its counts are compared. When none
					// is stored, the else branch writes the current list.
					if (productBase64 != null) {
						byte[] productBuffer = Base64.decodeBase64(productBase64
								.getBytes());
						ByteArrayInputStream bais = new ByteArrayInputStream(
								productBuffer);
						ObjectInputStream bis;
						try {
							bis = new ObjectInputStream(bais);
							try {
								ConfigList mConfigList = (ConfigList) bis
										.readObject();
								// A missing array counts as a different count.
								if (mConfigList.mGrades == null || Constans.mConfigList.mGrades == null
										|| mConfigList.mSubjects == null || Constans.mConfigList.mSubjects == null
										|| mConfigList.mVersions == null || Constans.mConfigList.mVersions == null
										|| mConfigList.mGrades.length != Constans.mConfigList.mGrades.length
										|| mConfigList.mSubjects.length != Constans.mConfigList.mSubjects.length
										|| mConfigList.mVersions.length != Constans.mConfigList.mVersions.length) {
									// Only counts are compared. A stored copy with 6 grades
									// against 7 new ones is replaced, but the same counts with
									// renamed entries keep the old copy.
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									ObjectOutputStream oos;
									try {
										oos = new ObjectOutputStream(baos);
										oos.writeObject(Constans.mConfigList);
										String base64Text = new String(Base64
												.encodeBase64(baos
														.toByteArray()));
										SharedPreferences.Editor editor = mySharedPreferences
												.edit();
										editor.putString(key,
												base64Text);
										editor.commit();
									} catch (IOException e) {
									}
								}
							} catch (ClassNotFoundException e) {
								// A stored copy that cannot be read, because of an unknown class
								// or a corrupt stream, is left as it is, and nothing new is
								// written.
								e.printStackTrace();
							}
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						// No copy is stored yet, so the current ConfigList is written
						// unconditionally.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ObjectOutputStream oos;
						try {
							oos = new ObjectOutputStream(baos);
							oos.writeObject(Constans.mConfigList);
							String base64Text = new String(
									Base64.encodeBase64(baos.toByteArray()));
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString(key, base64Text);
							editor.commit();
						} catch (IOException e) {
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Each key of the object must be a decimal integer and each value an array of objects.
	 * Otherwise Integer.parseInt throws NumberFormatException or getJSONArray/getJSONObject throw
	 * JSONException, which propagate out of parseData. Example:
	 * {"7":[{"subjectid":"2","versionid":"5"}]} maps 7 to one VersionSubject with subject "2" and
	 * version "5"; mGrade is left unset. Results go into Constans.mConfigList and are also
	 * returned.
	 */
	private Map<Integer, List<VersionSubject>> parseListElement(
			JSONObject jsonObject) throws JSONException {
		Iterator<String> keys = jsonObject.keys();
		// LinkedHashMap keeps keys in the order the JSON iterator returns them.
		Map<Integer, List<VersionSubject>> listData = new LinkedHashMap<Integer, List<VersionSubject>>();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray array = jsonObject.getJSONArray(key);
			List<VersionSubject> verSubjects = new ArrayList<VersionSubject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonItem = array.getJSONObject(i);
				VersionSubject verSubject = new VersionSubject();

				verSubject.mSubject = jsonItem.optString("subjectid");
				verSubject.mVersion = jsonItem.optString("versionid");

				verSubjects.add(verSubject);
			}
			// Keys such as "7" and "07" both parse to 7, so the later list replaces the earlier
			// one.
			Constans.mConfigList.mVersionSubjectHashMap.put(
					Integer.parseInt(key), verSubjects);
			listData.put(Integer.parseInt(key), verSubjects);
		}
		return listData;
	}
}
