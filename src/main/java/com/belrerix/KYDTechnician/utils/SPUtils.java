/*
 * Thin wrapper over one private preferences file. put picks the typed setter from the value's
 * runtime class, get picks the typed getter from the default's class, and every write is committed
 * before returning. Saved accounts live in a separate store, SharedPreferenceDb, and copies pass
 * in both directions.
 */
package com.belrerix.KYDTechnician.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 键值存储工具类，所有值都存放在 "config" 文件中
 */
public class SPUtils {
	private static final String FILE_NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型保存 (String/Integer/Boolean/Float/Long，其它类型存 toString，null 即删除)
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Strings and every other type land here: a Double 1.5 is stored as the string 1.5, so
			// it has to be read back with a String default.
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default falls through to getString with null; any other default of an unmatched
		// type fails the String cast.
		return sp.getString(key, (String) defaultObject);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	public static Map<String, ?> getAll(Context context) {
		return sp(context).getAll();
	}

	/**
	 * 常用登录账号，存放在 SharedPreferenceDb 中；返回副本，修改后需再调用 saveUserAccounts
	 */
	public static Set<String> getUserAccounts(Context context) {
		Set<String> accounts = SharedPreferenceDb.getInstance(context).getUserAccounts();
		// A null set from the store stays null rather than becoming an empty set.
		return accounts == null ? null : new HashSet<String>(accounts);
	}

	public static void saveUserAccounts(Set<String> accounts, Context context) {
		SharedPreferenceDb.getInstance(context).saveUserAccounts(new HashSet<String>(accounts));
	}
}
