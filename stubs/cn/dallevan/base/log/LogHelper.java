// Stand-in for the core's logger, onto android.util.Log.
package cn.dallevan.base.log;

import android.util.Log;

public class LogHelper {
	private static final String TAG = "dallevan";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void ex(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}
}
