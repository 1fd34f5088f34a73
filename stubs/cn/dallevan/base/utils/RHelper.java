// Stand-in for the core's resource lookup: ids found by name in the app's resources.
package cn.dallevan.base.utils;

import android.content.Context;

public class RHelper {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static int getLayout(String name) {
		return sContext.getResources().getIdentifier(name, "layout", sContext.getPackageName());
	}

	public static int getId(String name) {
		return sContext.getResources().getIdentifier(name, "id", sContext.getPackageName());
	}
}
