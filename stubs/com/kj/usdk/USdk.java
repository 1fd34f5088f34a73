// Stand-in for the Dingtuo channel SDK (sign-in, billing, anti-addiction): it answers from its own state,
// and logs each call it gets, with the values that it got, under the tag USdk. Billing answers unpaid
// unless a test's own call setPaid(true) was made; sendAntiAddict hands the listener an instruction.
package com.kj.usdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.kj.usdk.bean.GameAntiAddictResult;
import com.kj.usdk.bean.NSAppInfo;
import com.kj.usdk.bean.NSLoginResult;
import com.kj.usdk.bean.NSPayInfo;
import com.kj.usdk.bean.NSRoleInfo;
import com.kj.usdk.exception.USdkException;

import java.lang.reflect.Field;
import java.util.UUID;

public class USdk {
	private static USdk sInstance;
	private boolean mInitialized;
	private boolean mPaid;
	private String mUid;
	private int mLogins;
	private USdkListener<String> mAccountSwitchListener;
	private USdkListener<GameAntiAddictResult> mAntiAddictListener;

	public static synchronized USdk getInstance() {
		if (sInstance == null) {
			sInstance = new USdk();
		}
		return sInstance;
	}

	private static void log(String call, Object... values) {
		StringBuilder line = new StringBuilder(call);
		try {
			for (Object value : values) {
				if (value == null || !value.getClass().getName().startsWith("com.kj.usdk.bean.")) {
					line.append(' ').append(value);
					continue;
				}
				for (Field field : value.getClass().getFields()) {
					line.append(' ').append(field.getName()).append('=').append(field.get(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		Log.i("USdk", line.toString());
	}

	public void init(Activity activity, NSAppInfo info, USdkListener<String> listener) {
		log("init", info);
		mInitialized = !TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.appKey);
		listener.callback(mInitialized ? 10 : 11, mInitialized ? "init ok" : "appId and appKey are needed");
	}

	public void login(Activity activity, USdkListener<NSLoginResult> listener) {
		log("login");
		NSLoginResult result = new NSLoginResult();
		if (!mInitialized) {
			result.msg = "not initialized";
			listener.callback(21, result);
			return;
		}
		result.uid = mUid = "u" + (++mLogins);
		result.sid = UUID.randomUUID().toString();
		result.msg = "login ok";
		listener.callback(20, result);
	}

	public void pay(Activity activity, NSPayInfo info, USdkListener<String> listener) {
		log("pay", info);
		boolean paid = mPaid && mUid != null;
		listener.callback(paid ? 30 : 31, paid ? "paid" : "unpaid");
	}

	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void exit(Activity activity, USdkListener<Void> listener) throws USdkException {
		log("exit");
		listener.callback(mInitialized ? 50 : 51, null);
	}

	public void accountSwitch(Activity activity) {
		log("accountSwitch");
		mUid = null;
		if (mAccountSwitchListener != null) {
			mAccountSwitchListener.callback(0, "account switched");
		}
	}

	public void setAccountSwitchListener(USdkListener<String> listener) {
		log("setAccountSwitchListener");
		mAccountSwitchListener = listener;
	}

	public boolean isFuncSupported(FuncSupportType type) {
		log("isFuncSupported", type);
		return true;
	}

	public void setAntiAddictListener(USdkListener<GameAntiAddictResult> listener) {
		log("setAntiAddictListener");
		mAntiAddictListener = listener;
	}

	public void sendAntiAddict(GameAntiAddictResult instruction) {
		mAntiAddictListener.callback(80, instruction);
	}

	public void reportAntiAddictExecute(GameAntiAddictResult instruction) {
		log("reportAntiAddictExecute", instruction);
	}

	public void setAntiAddictGameStart() throws USdkException {
		log("setAntiAddictGameStart");
	}

	public void setAntiAddictGameEnd() throws USdkException {
		log("setAntiAddictGameEnd");
	}

	public void submitGameInfo(Activity activity, NSRoleInfo info) {
		log("submitGameInfo", info);
	}

	public void showToolBar(Activity activity) {
		log("showToolBar");
	}

	public void hideToolBar(Activity activity) {
		log("hideToolBar");
	}

	public String getChannel() {
		return "dingtuo";
	}

	public String getSdkVersion() {
		return "1.0";
	}

	public String getExt(Activity activity) {
		return "{}";
	}

	public void onStart(Activity activity) {
		log("onStart");
	}

	public void onRestart(Activity activity) {
		log("onRestart");
	}

	public void onResume(Activity activity) {
		log("onResume");
	}

	public void onPause(Activity activity) {
		log("onPause");
	}

	public void onStop(Activity activity) {
		log("onStop");
	}

	public void onDestroy(Activity activity) {
		log("onDestroy");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		log("onNewIntent", intent);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		log("onConfigurationChanged", newConfig);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", requestCode, resultCode, data);
	}
}
