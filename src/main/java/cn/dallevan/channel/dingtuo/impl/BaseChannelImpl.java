/*
 * Turns the host's calls into calls on the abstract channel* hooks, and turns the hooks' outcomes
 * back into named events for the game. init, login and pay wrap their hook in a try and turn any
 * exception into a failed event with code "-1"; the other entry points call straight through.
 * Subclasses report outcomes through the protected success and failure methods, which all end in
 * publish, sending a fresh SDKParams to the one IEventPublisher given at construction. A login
 * success first passes through the core's remoteLogin, and an exit success also runs the
 * subclass's mahatmaExitSuccess hook after the event.
 */
package cn.dallevan.channel.dingtuo.impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.channel.dingtuo.bean.Product;
import cn.dallevan.channel.dingtuo.bean.RoleData;

/**
 * The host's calls into a channel. Each job runs through its channel* method, and its result reaches
 * the game as an event through the IEventPublisher.
 */
public abstract class BaseChannelImpl {

	/**
	 * These are the event names the game receives through the publisher; the tests match events
	 * against these constants.
	 */
	public static final String INIT_SUCCESS = "initSuccess";
	public static final String INIT_FAILED = "initFailed";
	public static final String LOGIN_SUCCESS = "loginSuccess";
	public static final String LOGIN_FAILED = "loginFailed";
	public static final String PAY_SUCCESS = "paySuccess";
	public static final String PAY_FAILED = "payFailed";
	public static final String LOGOUT_SUCCESS = "logoutSuccess";
	public static final String EXIT_SUCCESS = "exitSuccess";
	public static final String EXIT_FAILED = "exitFailed";

	/**
	 * The core; it is used only to check a channel login remotely in channelLoginSuccess.
	 */
	private ISdk mMahatma;
	private IEventPublisher mEventPublisher;

	public BaseChannelImpl(ISdk mahatma, IEventPublisher eventPublisher) {
		this.mMahatma = mahatma;
		this.mEventPublisher = eventPublisher;
	}

	public void init(Activity activity, SDKParams params, String initCallback) {
		// Runs outside the try, so an exception from RHelper.init reaches the caller instead of
		// becoming INIT_FAILED.
		RHelper.init(activity);
		try {
			channelInit(activity, params, initCallback);
		} catch (Exception e) {
			// Any exception from the channel becomes INIT_FAILED with code "-1" and the
			// exception's message, which may be null.
			channelInitFailed("-1", e.getMessage());
		}
	}

	public void login(Activity activity) {
		try {
			channelLogin(activity);
		} catch (Exception e) {
			channelLoginFailed("-1", e.getMessage());
		}
	}

	public void setRoleData(Activity activity, SDKParams params) {
		channelSetRoleData(activity, new RoleData(params));
	}

	public void pay(Activity activity, SDKParams params) {
		// Built before the try so that the catch can still report the order's ID with the failure.
		Product product = new Product(params);
		try {
			channelPay(activity, product, params);
		} catch (Exception e) {
			// The failure event carries all of the game's pay params, with orderID, code and msg
			// added over them.
			channelPayFailed(params, product.getOrderID(), "-1", e.getMessage());
		}
	}

	public void logout(Activity activity) {
		channelLogout(activity);
	}

	public void exit(Activity activity, SDKParams params) {
		channelExit(activity, params);
	}

	public void extendCall(String api, Activity activity, SDKParams params) {
		channelExtendCall(api, activity, params);
	}

	protected abstract void channelInit(Activity activity, SDKParams params, String initCallback) throws Exception;

	protected abstract void channelLogin(Activity activity) throws Exception;

	protected abstract void channelPay(Activity activity, Product product, SDKParams params) throws Exception;

	protected abstract void channelLogout(Activity activity);

	protected abstract void channelExtendCall(String api, Activity activity, SDKParams sdkParams);

	protected abstract void channelSetRoleData(Activity activity, RoleData roleData);

	/**
	 * Hook for the subclass, called by channelExitSuccess after EXIT_SUCCESS has been published.
	 */
	protected abstract void mahatmaExitSuccess();

	protected abstract void channelExit(Activity activity, SDKParams sdkParams);

	protected void channelInitSuccess() {
		publish(INIT_SUCCESS, null);
	}

	protected void channelInitFailed(String code, String msg) {
		publish(INIT_FAILED, null, "code", code, "msg", msg);
	}

	/**
	 * Hands the channel's login details to the core's remote login check; a null answer fails the login.
	 */
	protected void channelLoginSuccess(Activity activity, Object loginEx) {
		SDKParams answer = mMahatma.remoteLogin(loginEx);
		if (answer == null) {
			channelLoginFailed("-1", "remote login check failed");
		} else {
			// On success the core's answer itself, not the channel's login details, becomes the
			// LOGIN_SUCCESS params.
			notifyChannelRemoteLoginSuccess(answer);
		}
	}

	protected void notifyChannelRemoteLoginSuccess(SDKParams sdkParams) {
		publish(LOGIN_SUCCESS, sdkParams);
	}

	protected void channelLoginFailed(String code, String msg) {
		publish(LOGIN_FAILED, null, "code", code, "msg", msg);
	}

	protected void channelPaySuccess(SDKParams params, String orderID) {
		publish(PAY_SUCCESS, params, "orderID", orderID);
	}

	protected void channelPayFailed(SDKParams params, String orderID, String code, String msg) {
		publish(PAY_FAILED, params, "orderID", orderID, "code", code, "msg", msg);
	}

	protected void channelLogoutSuccess(Activity activity) {
		publish(LOGOUT_SUCCESS, null);
	}

	protected void channelExitSuccess() {
		// The event goes out before the subclass hook runs, so the game hears of the exit even if
		// the hook throws.
		publish(EXIT_SUCCESS, null);
		mahatmaExitSuccess();
	}

	protected void channelExitFailed() {
		publish(EXIT_FAILED, null);
	}

	/**
	 * The application's meta-data value as text, or null when it is missing.
	 */
	protected String getMetaValue(Activity activity, String key) {
		try {
			// Reads the manifest's application meta-data. A missing bundle or key gives null, and
			// so does an unknown package name.
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The meta-data value as an int, 0 when it is missing or not a number.
	 */
	protected int getMetaInt(Activity activity, String key) {
		try {
			// A missing key gives null, and parseInt(null) throws NumberFormatException, so it
			// yields 0 just as "abc" does; "10" yields 10.
			return Integer.parseInt(getMetaValue(activity, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Builds a fresh SDKParams for each event. The base entries are copied first, then keyValues
	 * are read as key, value pairs that overwrite keys of the same name. For example, pay params
	 * with orderID "x" and the pair ("orderID", "o-1") publish orderID "o-1". keyValues must have
	 * an even length, or the last key throws ArrayIndexOutOfBoundsException.
	 */
	private void publish(String event, SDKParams base, String... keyValues) {
		SDKParams params = new SDKParams();
		if (base != null) {
			params.putAll(base);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		mEventPublisher.publish(event, params);
	}
}
