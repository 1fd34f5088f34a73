/*
 * Runs one whole session of the channel under Robolectric and prints what happens. The lifecycle
 * wraps a parent that prints each call, and a ChannelSdk backed by StandInSdk prints each event it
 * publishes. The order follows a game's session: init, login, enter game, pay, leave game, logout,
 * exit, then the rest of the lifecycle. The params helper is also used by ChannelSdkTest to build
 * its inputs.
 */
package cn.dallevan.channel.dingtuo;

import android.app.Activity;
import android.content.Intent;

import cn.dallevan.base.StandInSdk;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run under Robolectric: mvn -q test -Dtest=DingtuoExample
 */
@RunWith(RobolectricTestRunner.class)
public class DingtuoExample {

	@Test
	public void run() {
		// Sends Android log lines, USdk's calls among them, to standard output next to the printed
		// events.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IActivityLifeCycle parent = (IActivityLifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IActivityLifeCycle.class}, (proxy, method, args) -> {
					System.out.println("parent lifecycle: " + method.getName());
					return null;
				});
		ActivityLifeCycle lifeCycle = new ActivityLifeCycle(parent);
		lifeCycle.onCreate(activity);
		lifeCycle.onStart(activity);
		lifeCycle.onResume(activity);
		lifeCycle.onNewIntent(activity, new Intent("demo"));

		ChannelSdk sdk = new ChannelSdk(new StandInSdk(), (event, params) -> System.out.println("EVENT " + event + " " + params));
		sdk.init(activity, new SDKParams(), "onInit");
		sdk.login(activity);
		SDKParams role = params("serverID", "1", "serverName", "S1", "roleID", "r1", "roleName", "Hero", "roleLevel", "5",
				"roleCreateTime", "1700000000", "occasion", "enterGame");
		sdk.setRoleData(activity, role);
		sdk.pay(activity, params("orderID", "order-1", "productID", "p60", "productName", "60 gems",
				"productDescribe", "a bag of gems", "amount", 650, "productCount", 1));
		// The same map is sent again with only the occasion changed, so the role leaves the game.
		role.put("occasion", "exitGame");
		sdk.setRoleData(activity, role);
		sdk.logout(activity);
		sdk.exit(activity, new SDKParams());
		lifeCycle.onPause(activity);
		lifeCycle.onStop(activity);
		lifeCycle.onDestroy(activity);
	}

	/**
	 * Reads the arguments as key, value pairs. Keys must be Strings, an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
	 */
	static SDKParams params(Object... keyValues) {
		SDKParams params = new SDKParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}
}
