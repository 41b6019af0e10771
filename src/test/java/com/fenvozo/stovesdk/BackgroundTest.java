package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

/** The SDK's background parts: heartbeat, analytics, GCM push, install referrer, crash capture. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	Context ctx;
	PlatformServer.Account account;

	@Before
	public void start() {
		PlatformServer.reset();
		ctx = RuntimeEnvironment.getApplication();
		host = new GameHost();
	}

	@After
	public void quit() {
		host.quit();
		Thread.setDefaultUncaughtExceptionHandler(platformHandler);
	}

	final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** The logs the server got with this step id, as "stepResult/isFirst". */
	List<String> logged(String stepId) {
		List<String> found = new ArrayList<String>();
		synchronized (PlatformServer.class) {
			for (JsonObject log : PlatformServer.logs) {
				if (stepId.equals(log.get("stepID").getAsString())) {
					found.add(log.get("stepResult").getAsString() + "/" + log.get("isFirst").getAsInt());
				}
			}
		}
		return found;
	}

	/** Flushes the analytics store now (api -14) and waits for the server to get stepId. */
	List<String> flush(String stepId) {
		for (int i = 0; i < 20 && logged(stepId).isEmpty(); i++) {
			host.invoke(-14, null);
		}
		return logged(stepId);
	}

	int storedHits() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("stove_analytics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM tran", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** Settles until the game has got count messages (the machine may be slow). */
	void await(int count) {
		for (int i = 0; i < 20 && host.messages.size() < count; i++) {
			host.settle();
		}
		assertTrue("waiting for message " + count + " of " + host.messages, host.messages.size() >= count);
	}

	JSONObject answer() throws Exception {
		String last = host.last();
		return new JSONObject(last.substring(last.indexOf(' ') + 1));
	}

	/** What a previous session leaves (an account and its stored refresh token), then init, auto login, set character. */
	void loggedIn() throws Exception {
		account = PlatformServer.addAccount(1, "beat@example.com", "secret123");
		StoveShare.setLoginRefreshToken(ctx, account.refreshToken);
		host.invoke(0, INIT);
		await(1);
		assertEquals(0, answer().getInt("return_code"));
		host.invoke(1, null);
		await(2);
		assertEquals(0, answer().getInt("return_code"));
		host.invoke(7, "{\"character_no\":1}");
		await(3);
		assertEquals(0, answer().getInt("return_code"));
		assertTrue(host.services.containsKey(HeartbeatService.class.getName()));
	}

	void beat() {
		host.advance(HeartbeatService.HEART_BEAT_TIME + 1);
	}

	@Test
	public void heartbeatTakesTheNewAccessTokenAndRefreshesAnExpiredOne() throws Exception {
		loggedIn();
		assertEquals(PlatformServer.tokenLifetimeMs / 2, HeartbeatService.HEART_BEAT_TIME);
		String first = Stove.getAccessToken(ctx);
		beat();
		String second = Stove.getAccessToken(ctx);
		assertNotEquals(first, second);
		assertTrue(PlatformServer.tokens.containsKey(second));
		// The server forgets every session: the beat gets 90001, refreshes and beats again.
		PlatformServer.tokens.clear();
		beat();
		String third = Stove.getAccessToken(ctx);
		assertNotEquals(second, third);
		assertTrue(PlatformServer.tokens.containsKey(third));
	}

	@Test
	public void heartbeatNoticeShowsTheNoticeAndItsOkLogsOut() throws Exception {
		loggedIn();
		PlatformServer.setNotice(1, "Maintenance", "Back soon");
		beat();
		assertTrue(host.fragment() instanceof NoticeFragment);
		int before = host.messages.size();
		View ok = host.top().findViewById(S.getIdsId(host.top(), "presto_36c3b7d2c6ef8cd9ffac8e54b49acf19"));
		ok.performClick();
		host.settle();
		await(before + 1);
		JSONObject logout = new JSONObject(host.messages.get(before).substring(host.messages.get(before).indexOf(' ') + 1));
		assertEquals("HeartBeat", logout.getString("request_id"));
		assertEquals(0, logout.getInt("return_code"));
		assertTrue(!Stove.isLogin());
	}

	@Test
	public void heartbeatShowsBanForARestrictedAccountAndAForcedUpdate() throws Exception {
		loggedIn();
		PlatformServer.setUpdate(1, "9.9.9");
		beat();
		assertTrue(host.screens.isEmpty());
		PlatformServer.setUpdate(2, "9.9.9");
		beat();
		assertTrue(host.fragment() instanceof UpdateFragment);
		host.top().finish();
		host.settle();
		account.banned = true;
		beat();
		assertTrue(host.fragment() instanceof BanFragment);
	}

	@Test
	public void analyticsStoresStepsAndPostsAndDeletesThemOnFlush() throws Exception {
		host.invoke(0, INIT);
		await(1);
		host.invoke(14, "{\"funnel_code\":\"150900\",\"return_code\":\"123\"}");
		host.invoke(14, "{\"funnel_code\":\"150900\"}");
		assertEquals(Arrays.asList("123/1", "000/0"), flush("150900"));
		assertTrue(logged("110400").contains("000/1"));
		for (int i = 0; i < 20 && storedHits() > 0; i++) {
			host.settle();
		}
		assertEquals(0, storedHits());
		host.invoke(14, "{}");
		assertEquals(-1, answer().getInt("return_code"));
	}

	@Test
	public void gcmRegistersAtInitAndAPushShowsANotificationThatOpensTheGameWithPushId() throws Exception {
		host.invoke(0, INIT);
		await(1);
		String regId = StoveShare.getGCMRegID(ctx);
		assertNotNull(regId);
		String marketGameId = PlatformServer.settings.getAsJsonObject("GAME_INFO").get("STOVE_MARKET_GAME_ID").getAsString();
		Bundle push = new Bundle();
		push.putString("P", "P");
		push.putString("MG", marketGameId);
		push.putString("T", "Event%20today");
		push.putString("M", "Double%20gold");
		push.putString("id", "77");
		assertTrue(GoogleCloudMessaging.deliver(ctx, regId, push));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 20 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			host.settle();
		}
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Event today", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StoveSDKPluginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("77", tap.getStringExtra("push_id"));
	}

	@Test
	public void crashIsStoredChainedAndReportedByTheNextInitialize() throws Exception {
		final List<Throwable> chained = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				chained.add(e);
			}
		});
		host.invoke(0, INIT);
		await(1);
		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList((Throwable) crash), chained);
		assertNotNull(StoveShare.getUncaughtInfo(ctx));
		host.quit();
		host = new GameHost();
		host.invoke(0, INIT);
		await(1);
		assertNull(StoveShare.getUncaughtInfo(ctx));
		assertEquals(Arrays.asList("998/1"), flush("110600"));
	}

	@Test
	public void installReferrerBroadcastStoresTheDecodedReferrerAndTheSecretOneTurnsOnHelpLogs() {
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName());
		ctx.sendBroadcast(install.putExtra("referrer", "utm_source%3Dnews%26utm_campaign%3Dspring"));
		host.settle();
		assertEquals("utm_source=news&utm_campaign=spring", StoveShare.getReferrerInfo(ctx));
		Intent secret = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName());
		ctx.sendBroadcast(secret.putExtra("stove_secret", true).putExtra("stove_log", true));
		host.settle();
		assertTrue(StoveConfig.STOVE_FLAG_HELP_LOG);
		assertEquals("utm_source=news&utm_campaign=spring", StoveShare.getReferrerInfo(ctx));
	}
}
