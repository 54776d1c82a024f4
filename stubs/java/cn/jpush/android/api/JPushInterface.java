// Stand-in for the JPush push service's JPushInterface (no push service here): the calls do
// nothing except setAliasAndTags, which keeps what it was given and answers its callback with
// success on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	private static Set<String> lastTags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
			final TagAliasCallback callback) {
		// a copy: the caller clears its set right after the call
		final Set<String> copy = new HashSet<String>(tags);
		lastTags = copy;
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, copy));
	}

	/** For tests: the tags of the last setAliasAndTags call, or null. */
	public static Set<String> getLastTags() {
		return lastTags;
	}
}
