/*
 * Wraps one private SharedPreferences file behind a synchronized singleton, storing the set of
 * remembered login phone numbers and a first-run flag.
 */
package com.belrerix.KYDTechnician.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 键值存储类
 */
@SuppressLint("NewApi")
public class SharedPreferenceDb {

	private static SharedPreferenceDb sharedPreferenceDb = null;
	private static SharedPreferences preference;

	public static synchronized SharedPreferenceDb getInstance(Context cxt) {
		if (null == sharedPreferenceDb) {
			sharedPreferenceDb = new SharedPreferenceDb();
			// Only the first caller's Context opens the file; later calls reuse the same
			// preferences object.
			preference = cxt.getSharedPreferences("kuaiyidianName",
					cxt.MODE_PRIVATE);

		}
		return sharedPreferenceDb;
	}

	/**
	 * 用户经常登录的电话号码
	 * 
	 * @param accounts
	 */
	public void saveUserAccounts(Set<String> accounts) {

		// commit writes synchronously, and its boolean success result is ignored.
		preference.edit().putStringSet("accounts", accounts).commit();

	}

	public Set<String> getUserAccounts() {
		// Returns null when no accounts have been saved yet.
		return preference.getStringSet("accounts", null);
	}

	/**
	 * 保存用户是否第一次进入程序
	 * 
	 * @param isFirst
	 */
	public void saveComeIn(Boolean isFirst) {

		// Passing a null isFirst throws NullPointerException when it is unboxed.
		preference.edit().putBoolean("isFirst", isFirst).commit();

	}

}
