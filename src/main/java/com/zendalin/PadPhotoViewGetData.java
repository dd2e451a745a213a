/*
 * Stores and restores a list of picture strings for one weekly id in SharedPreferences supplied by
 * the caller. The list is Java-serialized and Base64-encoded under the key weeklyId plus "cache",
 * and getDataFromCache reverses both steps.
 */
package com.zendalin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class PadPhotoViewGetData {

	private Context context;
	private ArrayList<String> mCurPicList;
	private String weeklyId;
	private ContentDataRequest request;

	public PadPhotoViewGetData(final String weeklyId, final Activity context) {
		this.weeklyId = weeklyId;
		this.context = context;
	}

	public void putDataToCache(ArrayList<String> picList,
			SharedPreferences mySharedPreferences) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(picList);
			String base64Text = new String(Base64.encodeBase64(baos
					.toByteArray()));
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// For weeklyId "42" the key is "42cache". An IOException skips the write silently.
			String key = weeklyId + "cache";
			editor.putString(key, base64Text);
			editor.commit();
		} catch (IOException e) {
		}

	}

	/**
	 * Reads back the list that putDataToCache stored, or null when none is stored.
	 */
	public ArrayList<String> getDataFromCache(SharedPreferences mySharedPreferences) {
		// The result is also kept in mCurPicList. After one successful read, a later call that
		// finds no stored value or cannot decode it returns that earlier list, not null.
		String productBase64 = mySharedPreferences.getString(weeklyId + "cache", null);
		if (productBase64 != null) {
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			try {
				ObjectInputStream bis = new ObjectInputStream(new ByteArrayInputStream(base64));
				mCurPicList = (ArrayList<String>) bis.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mCurPicList;
	}

}
