/*
 * Wraps one SharedPreferences file behind a process-wide singleton. init must run before
 * getInstance is used, because until then getInstance returns null; calling init again replaces
 * the instance and the file it points to. Reads go straight to SharedPreferences with the caller's
 * default. Every write commits synchronously before returning this, so writes can be chained and
 * each one is on disk before the next starts.
 */
package com.ixrebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class PrefUtil {
	
	private static PrefUtil mPrefsUtil;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	/**
	 * Returns whatever the last init created, or null if init has not run.
	 */
	public static synchronized PrefUtil getInstance(){
		return mPrefsUtil;
	}

	public static void init(Context context, String prefsname, int mode){
		mPrefsUtil = new PrefUtil();
		// The file name and mode are fixed at init; one Editor is then shared by all later writes.
		PrefUtil.mPrefsUtil.mPrefs = context.getSharedPreferences(prefsname, mode);
		PrefUtil.mPrefsUtil.mEditor = PrefUtil.mPrefsUtil.mPrefs.edit();
	}
	private PrefUtil(){}
	
	
	public long getLong(String key, long defvalue) {
		return mPrefs.getLong(key, defvalue);
	}

	public String getString(String key, String defvalue) {
		return mPrefs.getString(key, defvalue);
	}

	public int getInt(String key, int defvalue) {
		return mPrefs.getInt(key, defvalue);
	}

	public HashSet<String> getStringSet(String key, HashSet<String> stringset) {
		return (HashSet<String>) mPrefs.getStringSet(key, stringset);
	}

	public boolean getBoolean(String key, boolean defvalue) {
		return mPrefs.getBoolean(key, defvalue);
	}

	public PrefUtil putLong(String key, long value) {
		mEditor.putLong(key, value);
		// commit blocks the calling thread until the value is written, so calling this on the UI
		// thread waits for disk.
		mEditor.commit();
		return this;
	}

	public PrefUtil putString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
		return this;
	}

	public PrefUtil putInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
		return this;
	}

	public PrefUtil putStringSet(String key, HashSet<String> stringset) {
		mEditor.putStringSet(key, stringset);
		mEditor.commit();
		return this;
	}

	public PrefUtil putBoolean(String key, boolean bValue) {
		mEditor.putBoolean(key, bValue);
		mEditor.commit();
		return this;
	}

	public PrefUtil remove(String key) {
		mEditor.remove(key);
		mEditor.commit();
		return this;
	}

	/**
	 * clear followed by commit removes every key in this preferences file, not just keys written
	 * through this class.
	 */
	public PrefUtil removeAll() {
		mEditor.clear();
		mEditor.commit();
		return this;
	}
}
