/*
 * Checks ChannelSdk under Robolectric by recording two kinds of output: every event it publishes,
 * and every line USdk writes to the log under the tag USdk. Each test starts from a channel
 * already initialised on a fresh activity. It then drives the channel through the host's calls or
 * feeds anti-addiction instructions straight into USdk. It asserts on event order, event params
 * and the logged USdk calls with their values. USdk is one shared instance, so its paid flag is
 * reset after every test.
 */
package cn.dallevan.channel.dingtuo;

import static cn.dallevan.channel.dingtuo.DingtuoExample.params;
import static cn.dallevan.channel.dingtuo.impl.BaseChannelImpl.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.StandInSdk;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.channel.dingtuo.login.CheckLoginEx;

import com.kj.usdk.USdk;
import com.kj.usdk.bean.GameAntiAddictResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
	/**
	 * Filled in step by publishing: index i of events and of results belongs to the same event.
	 */
	private final List<String> events = new ArrayList<>();
	private final List<SDKParams> results = new ArrayList<>();
	private Activity activity;
	private ChannelSdk sdk;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// channel() also runs init, so every test begins with an init event already recorded.
		sdk = channel(new StandInSdk());
	}

	@After
	public void tearDown() {
		USdk.getInstance().setPaid(false);
	}

	private ChannelSdk channel(ISdk mahatma) {
		ChannelSdk channel = new ChannelSdk(mahatma, (event, params) -> {
			events.add(event);
			results.add(params);
		});
		channel.init(activity, new SDKParams(), "onInit");
		return channel;
	}

	/**
	 * Finds the most recent event of that name and returns one of its params. If the event never
	 * came, the assert fails and shows the whole event list.
	 */
	private Object last(String event, String key) {
		int i = events.lastIndexOf(event);
		assertTrue(event + " in " + events, i >= 0);
		return results.get(i).get(key);
	}

	private static List<String> usdk() {
		return ShadowLog.getLogsForTag("USdk").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static String lastUsdk() {
		List<String> lines = usdk();
		// An empty log gives "", so contains and equals checks fail as assertions instead of
		// throwing.
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}

	private static long count(String call) {
		// Counts by prefix, so "pay " with its trailing space matches only the logged pay calls.
		return usdk().stream().filter(line -> line.startsWith(call)).count();
	}

	private Bundle meta() {
		// This is the live meta-data bundle of the Robolectric package, so tests can remove or set
		// keys that the channel reads from the manifest at its next call.
		return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
	}

	private void enterGame(String occasion) {
		sdk.setRoleData(activity, params("serverID", "3", "serverName", "S3", "roleID", "r1", "roleName", "Hero",
				"roleLevel", "7", "roleCreateTime", "100", "occasion", occasion));
	}

	/**
	 * The order ID is "o-" plus the amount, so 650 gives "o-650", and two items are bought.
	 */
	private void pay(int amount) {
		sdk.pay(activity, params("orderID", "o-" + amount, "productID", "p1", "productName", "gems", "amount", amount, "productCount", 2));
	}

	@Test
	public void initSendsManifestKeysAndRegistersListeners() {
		assertEquals(Arrays.asList(INIT_SUCCESS), events);
		assertEquals(Arrays.asList("init appId=100001 appKey=demo-app-key", "setAccountSwitchListener",
				"isFuncSupported ANTIADDICT_SUPPORT", "setAntiAddictListener"), usdk());
	}

	@Test
	public void failedInitFailsLoginAndExit() {
		// Without the app key, USdk.init answers code 11. Because it stays uninitialised, login
		// answers 21 and exit fails too.
		meta().remove("DINGTUO_APPKEY");
		sdk.init(activity, new SDKParams(), "onInit");
		assertEquals("11", last(INIT_FAILED, "code"));
		sdk.login(activity);
		assertEquals("21", last(LOGIN_FAILED, "code"));
		sdk.exit(activity, new SDKParams());
		assertEquals(EXIT_FAILED, events.get(events.size() - 1));
		// A null activity must end in INIT_FAILED with code "-1", the code the base class gives
		// when channelInit throws.
		sdk.init(null, new SDKParams(), "onInit");
		assertEquals("-1", last(INIT_FAILED, "code"));
	}

	@Test
	public void loginChecksRemotelyAndTakesUserIdFromEx() {
		List<Object> asked = new ArrayList<>();
		SDKParams answer = params("ex", "{\"userId\":\"game-7\"}");
		// The core records each login request. Since add always returns true, it answers with the
		// same map each time.
		sdk = channel(loginEx -> asked.add(loginEx) ? answer : null);
		sdk.login(activity);
		CheckLoginEx ex = (CheckLoginEx) asked.get(0);
		assertEquals("dingtuo", ex.mChannelInfo);
		// USdk numbers its uids "u1", "u2" and so on across the shared instance and adds a random
		// sid, which the login request carries.
		assertTrue(ex.mUserId.startsWith("u") && !ex.mSid.isEmpty());
		assertEquals(answer, results.get(events.indexOf(LOGIN_SUCCESS)));
		assertTrue(usdk().contains("showToolBar"));
		enterGame("enterGame");
		// The uid reported to submitGameInfo is the userId from the core's answer, game-7, not the
		// uid from USdk.
		assertTrue(lastUsdk().contains(" uid=game-7 "));

		// The core now answers with an ex that has no userId, and the channel fails this login
		// with code "-1".
		answer.put("ex", "{}");
		sdk.login(activity);
		assertEquals("-1", last(LOGIN_FAILED, "code"));
		sdk = channel(loginEx -> null);
		sdk.login(activity);
		// There are two failures: the empty ex above and the null answer here.
		assertEquals(2, events.stream().filter(LOGIN_FAILED::equals).count());
	}

	@Test
	public void roleDataMapsOccasionsAndGatesPay() {
		// Before any login, role data reaches no submitGameInfo call and pay fails with code "-1".
		enterGame("enterGame");
		pay(600);
		assertEquals(0, count("submitGameInfo"));
		assertEquals("-1", last(PAY_FAILED, "code"));

		sdk.login(activity);
		for (String occasion : Arrays.asList("enterGame", "createRole", "updates", "exitGame")) {
			enterGame(occasion);
		}
		List<String> submitted = usdk().stream().filter(line -> line.startsWith("submitGameInfo")).collect(Collectors.toList());
		// Seconds since the epoch. Only the first 8 of the 10 digits are compared, so a time of
		// 1700000123 only needs to match "17000001".
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		// enterGame gives dataType 1 and createRole gives 2, both with an empty roleLevelMtime.
		// updates gives 3 with the current time, and exitGame gives 4.
		assertTrue(submitted.get(0).contains("roleLevelMtime= zoneId=3 zoneName=S3 dataType=1"));
		assertTrue(submitted.get(1).contains("roleLevelMtime= zoneId=3 zoneName=S3 dataType=2"));
		assertTrue(submitted.get(2).contains("roleLevelMtime=" + now.substring(0, 8)));
		assertTrue(submitted.get(2).contains("dataType=3"));
		assertTrue(submitted.get(3).contains("dataType=4"));
		// Anti-addiction timing starts once, at the enterGame after login, and ends once, at
		// exitGame.
		assertEquals(1, count("setAntiAddictGameStart"));
		assertEquals(1, count("setAntiAddictGameEnd"));
		// After exitGame, pay fails again, and count shows that no pay call in this test reached
		// USdk.
		pay(600);
		assertEquals("-1", last(PAY_FAILED, "code"));
		assertEquals(0, count("pay "));
	}

	@Test
	public void payBuildsOrderAndMapsBilling() {
		sdk.login(activity);
		enterGame("enterGame");
		pay(650);
		// An amount of 650 with a ratio of 10 is expected to give coinNum 60, and productCount 2
		// gives buyNum 2; the uid is USdk's.
		assertTrue(lastUsdk().startsWith("pay gameName=钉托示例 productId=p1 productName=gems productDesc= "
				+ "price=650 ratio=10 buyNum=2 coinNum=60 serverId=3 serverName=S3 uid=u"));
		assertTrue(lastUsdk().endsWith(" roleId=r1 roleName=Hero roleLevel=7 privateField=o-650"));
		// USdk answers 31 while unpaid, and the channel passes that code on.
		assertEquals("31", last(PAY_FAILED, "code"));
		assertEquals("o-650", last(PAY_FAILED, "orderID"));

		USdk.getInstance().setPaid(true);
		pay(600);
		assertEquals("o-600", last(PAY_SUCCESS, "orderID"));

		// With a pay ratio of 0, the channel gives up with code "-1".
		meta().putString("PAY_RATIO", "0");
		pay(700);
		assertEquals("-1", last(PAY_FAILED, "code"));
	}

	@Test
	public void logoutHidesToolbarAndSwitchesAccount() {
		// The toolbar is hidden before the account switch, and LOGOUT_SUCCESS is the last event.
		sdk.logout(activity);
		assertEquals(Arrays.asList("hideToolBar", "accountSwitch"), usdk().subList(usdk().size() - 2, usdk().size()));
		assertEquals(LOGOUT_SUCCESS, events.get(events.size() - 1));
	}

	@Test
	public void exitEndsAntiAddictTiming() {
		// setAntiAddictGameEnd is the last USdk call, coming after the exit call, and EXIT_SUCCESS
		// is the last event.
		sdk.exit(activity, new SDKParams());
		assertEquals("setAntiAddictGameEnd", lastUsdk());
		assertEquals(EXIT_SUCCESS, events.get(events.size() - 1));
	}

	private static GameAntiAddictResult instruction(int type, int modal) {
		GameAntiAddictResult instruction = new GameAntiAddictResult();
		instruction.type = type;
		instruction.modal = modal;
		instruction.title = "提示";
		instruction.content = "休息一下";
		instruction.url = "http://localhost/";
		return instruction;
	}

	@Test
	public void antiAddictDialogs() {
		// Type 1 with modal 0 shows a dialog each time. Of two type 2 instructions with modal 1,
		// only the first shows one, giving 3 dialogs and 3 reports in all.
		USdk.getInstance().sendAntiAddict(instruction(1, 0));
		USdk.getInstance().sendAntiAddict(instruction(1, 0));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		USdk.getInstance().sendAntiAddict(instruction(2, 1));
		USdk.getInstance().sendAntiAddict(instruction(2, 1));
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertEquals(3, count("reportAntiAddictExecute"));
		// The blocking dialog cannot be cancelled; its button logs out and clears the shared
		// execute state.
		AlertDialog blocking = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(blocking).isCancelable());
		blocking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the click queued on the main looper before the events are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOGOUT_SUCCESS, events.get(events.size() - 1));
		assertFalse(ChannelSdk.mAntiAddictExecuteState);
		// A type 4 instruction gets no report.
		USdk.getInstance().sendAntiAddict(instruction(4, 1));
		assertEquals(3, count("reportAntiAddictExecute"));
	}

	@Test
	public void antiAddictPopupBlocksUntilClosed() {
		// Type 3 opens a 350 by 350 popup; while it shows, a type 2 instruction opens no dialog.
		USdk.getInstance().sendAntiAddict(instruction(3, 0));
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(350, popup.getWidth());
		assertEquals(350, popup.getHeight());
		USdk.getInstance().sendAntiAddict(instruction(2, 0));
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		// Closing the popup clears the execute state, with one report in all and no logout.
		popup.getContentView().findViewById(RHelper.getId("pop_window_close")).performClick();
		assertFalse(popup.isShowing());
		assertFalse(ChannelSdk.mAntiAddictExecuteState);
		assertEquals(1, count("reportAntiAddictExecute"));
		assertFalse(events.contains(LOGOUT_SUCCESS));
	}

	@Test
	public void lifecycleReachesUSdkBeforeParent() {
		List<String> calls = new ArrayList<>();
		// A proxy parent that notes each call together with the last USdk line seen at that
		// moment.
		IActivityLifeCycle parent = (IActivityLifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IActivityLifeCycle.class}, (proxy, method, args) -> {
					calls.add(method.getName() + " after " + lastUsdk());
					return null;
				});
		// Cleared so that lastUsdk stays empty until the lifecycle itself reaches USdk.
		ShadowLog.clear();
		ActivityLifeCycle lifeCycle = new ActivityLifeCycle(parent);
		lifeCycle.onCreate(activity);
		lifeCycle.onStart(activity);
		lifeCycle.onSaveInstanceState(activity, new Bundle());
		lifeCycle.onActivityResult(activity, 1, 2, null);
		// onCreate reaches the parent before any USdk line, and onStart reaches USdk first.
		// onSaveInstanceState has no USdk call of its own. onActivityResult passes its codes to
		// USdk first.
		assertEquals(Arrays.asList("onCreate after ", "onStart after onStart", "onSaveInstanceState after onStart",
				"onActivityResult after onActivityResult 1 2 null"), calls);
	}
}
