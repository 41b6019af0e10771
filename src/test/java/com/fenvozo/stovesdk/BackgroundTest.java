/*
 * Exercises the SDK's background parts under Robolectric: the heartbeat service, the analytics
 * store and its periodic logger, GCM push notifications, install referrer broadcasts, the
 * uncaught-exception handler and the broadcast receiver that opens launch-UI screens. Server
 * effects are checked through PlatformServer's logs, tokens and accounts. Local effects are
 * checked through the analytics SQLite file, StoveShare getters and Robolectric shadows. loggedIn
 * starts a heartbeat session, beat moves the clock past one heartbeat, and flush forces API -14
 * until a step id reaches the server. The crash test replaces the process-wide default handler, so
 * the handler captured when the instance was created is put back after every test.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvozo.messenger.database.PersistentAnalyticsStore;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ExitPopupFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdk.receiver.StoveReceiver;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.service.LoggerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import platform.PlatformServer;

/** The SDK's background parts: heartbeat, analytics, GCM push, install referrer, crash capture, UI router. */
public class BackgroundTest extends GameTest {

	Context ctx;
	PlatformServer.Account account;

	@Before
	public void device() {
		// The application context is used for databases, the shared getters and broadcasts.
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	@Override
	public void quit() {
		super.quit();
		Thread.setDefaultUncaughtExceptionHandler(platformHandler);
	}

	/**
	 * This handler is captured when JUnit creates the test instance, before any test code or SDK
	 * init can install its own; quit restores it.
	 */
	final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** The logs the server got with this step id, as "stepResult/isFirst". */
	List<String> logged(String stepId) {
		List<String> found = new ArrayList<String>();
		// The logs are iterated under the PlatformServer class lock, so the scan does not
		// interleave with updates made under that same lock.
		synchronized (PlatformServer.class) {
			for (JsonObject log : PlatformServer.logs) {
				if (stepId.equals(log.get("stepID").getAsString())) {
					// For example, a step stored with return code 123 as its first occurrence is
					// reported as "123/1".
					found.add(log.get("stepResult").getAsString() + "/" + log.get("isFirst").getAsInt());
				}
			}
		}
		return found;
	}

	/** Flushes the analytics store now (api -14) and waits for the server to get stepId. */
	List<String> flush(String stepId) {
		// There are at most 20 flush attempts. If the step never arrives, the returned list is
		// empty and the caller's assertion fails on it.
		for (int i = 0; i < 20 && logged(stepId).isEmpty(); i++) {
			host.invoke(-14, null);
		}
		return logged(stepId);
	}

	/** A previous session's account, then init, auto login, set character: the heartbeat runs. */
	void loggedIn() {
		account = host.play(1);
		assertTrue(host.services.containsKey(HeartbeatService.class.getName()));
	}

	/** The analytics rows stored with this JSON (null: all). */
	int rows(String json) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("stove_analytics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// queryNumEntries counts the rows in table tran, with a selection only when a JSON value
		// is given.
		int n = (int) DatabaseUtils.queryNumEntries(db, "tran", json == null ? null : "tranJson = ?", json == null ? null : new String[] {json});
		db.close();
		return n;
	}

	void beat() {
		// The clock moves one millisecond past the interval so that a beat is due.
		host.advance(HeartbeatService.HEART_BEAT_TIME + 1);
	}

	@Test
	public void heartbeatTakesTheNewAccessTokenAndRefreshesAnExpiredOne() throws Exception {
		loggedIn();
		// The beat runs at half the token lifetime, so each beat happens while the current token
		// is still valid.
		assertEquals(PlatformServer.tokenLifetimeMs / 2, HeartbeatService.HEART_BEAT_TIME);
		String first = Stove.getAccessToken(ctx);
		beat();
		String second = Stove.getAccessToken(ctx);
		// Each beat hands out a new access token that the server knows.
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
		// This clicks the notice's confirm view by its id. The game then gets a HeartBeat answer
		// with code 0, and the session ends.
		host.clickId("36c3b7d2c6ef8cd9ffac8e54b49acf19");
		assertEquals(0, host.answer("HeartBeat").getInt("return_code"));
		assertTrue(!Stove.isLogin());
	}

	@Test
	public void heartbeatShowsAForcedUpdateAndBanForARestrictedAccountWhoseOkLogsOut() throws Exception {
		loggedIn();
		PlatformServer.setUpdate(1, "9.9.9");
		// With update setting 1 the beat opens no screen; with setting 2 it opens the update
		// screen.
		beat();
		assertTrue(host.screens.isEmpty());
		PlatformServer.setUpdate(2, "9.9.9");
		beat();
		assertTrue(host.fragment() instanceof UpdateFragment);
		// The update screen is closed first, so the ban screen found next comes from the following
		// beat.
		host.top().finish();
		host.settle();
		account.banned = true;
		beat();
		assertTrue(host.fragment() instanceof BanFragment);
		// its OK logs out
		String session = Stove.getAccessToken(ctx);
		host.clickId("958a13f2c9d112f24bbccb29103a9286");
		assertEquals(0, host.answer("HeartBeat").getInt("return_code"));
		assertFalse(Stove.isLogin());
		assertFalse(PlatformServer.tokens.containsKey(session));
	}

	@Test
	public void analyticsStoresStepsAndPostsAndDeletesThemOnFlush() throws Exception {
		host.call(0, GameHost.INIT);
		// Both steps share one funnel code. The first passes return code 123. The second passes
		// none and is logged as 000. Only the first has isFirst set to 1.
		host.invoke(14, "{\"funnel_code\":\"150900\",\"return_code\":\"123\"}");
		host.invoke(14, "{\"funnel_code\":\"150900\"}");
		assertEquals(Arrays.asList("123/1", "000/0"), flush("150900"));
		// Init itself logs step 110400.
		assertTrue(logged("110400").contains("000/1"));
		// Rows are deleted only after the post completes, so the count is polled.
		for (int i = 0; i < 20 && rows(null) > 0; i++) {
			host.settle();
		}
		assertEquals(0, rows(null));
		host.invoke(14, "{}");
		// A request with no funnel code is answered with -1.
		assertEquals(-1, host.answer().getInt("return_code"));
	}

	@Test
	public void gcmRegistersAtInitAndAPushShowsANotificationThatOpensTheGameWithPushId() throws Exception {
		host.call(0, GameHost.INIT);
		String regId = StoveShare.getGCMRegID(ctx);
		assertNotNull(regId);
		String marketGameId = PlatformServer.settings.getAsJsonObject("GAME_INFO").get("STOVE_MARKET_GAME_ID").getAsString();
		Bundle push = new Bundle();
		push.putString("P", "P");
		// MG carries this game's market id, taken from the server settings.
		push.putString("MG", marketGameId);
		// The title and message are sent URL-encoded and shown decoded.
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
		// The tap intent opens the plugin activity and carries the push id.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StoveSDKPluginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("77", tap.getStringExtra("push_id"));
	}

	@Test
	public void crashIsStoredChainedAndReportedByTheNextInitialize() throws Exception {
		final List<Throwable> chained = new ArrayList<Throwable>();
		// This handler is installed before init, so the handler that init installs wraps it and
		// passes the crash on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				chained.add(e);
			}
		});
		host.call(0, GameHost.INIT);
		RuntimeException crash = new RuntimeException("boom");
		// The current default handler is called directly instead of crashing the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList((Throwable) crash), chained);
		assertNotNull(StoveShare.getUncaughtInfo(ctx));
		host.quit();
		// A fresh host acts as the next launch. Its init reports the stored crash as step 110600
		// and clears it.
		host = new GameHost();
		host.call(0, GameHost.INIT);
		assertNull(StoveShare.getUncaughtInfo(ctx));
		assertEquals(Arrays.asList("998/1"), flush("110600"));
	}

	@Test
	public void installReferrerIsStoredDecodedAndSentWithTheNextJoinAndTheSecretOneTurnsOnHelpLogs() throws Exception {
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName());
		// The referrer arrives URL-encoded and is stored decoded.
		ctx.sendBroadcast(install.putExtra("referrer", "utm_source%3Dnews%26utm_campaign%3Dspring"));
		host.settle();
		assertEquals("utm_source=news&utm_campaign=spring", StoveShare.getReferrerInfo(ctx));
		Intent secret = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName());
		// A broadcast with stove_secret and stove_log turns on help logging and leaves the stored
		// referrer unchanged.
		ctx.sendBroadcast(secret.putExtra("stove_secret", true).putExtra("stove_log", true));
		host.settle();
		assertTrue(StoveConfig.STOVE_FLAG_HELP_LOG);
		assertEquals("utm_source=news&utm_campaign=spring", StoveShare.getReferrerInfo(ctx));
		// First launch: the person agrees to the terms and plays as a guest, which joins.
		host.call(0, GameHost.INIT);
		String login = host.invoke(1, null);
		host.screen(UserAgreeFragment.class);
		// This checks the first toggle on the terms screen before agreeing.
		host.click(host.views(ToggleButton.class, null).get(0));
		host.click("Agree and start");
		host.click(GameHost.<View>field(host.screen(StartFragment.class), "tvGuest"));
		// Confirming the guest dialog completes the join.
		host.press(host.dialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, host.answer(login).getInt("return_code"));
		// The joined account carries the stored referrer.
		assertEquals("utm_source=news&utm_campaign=spring", PlatformServer.accounts.values().iterator().next().referrer);
	}

	@Test
	public void analyticsStoreKeepsTheNewest2000RowsAndDropsThoseOlderThan30Days() {
		PersistentAnalyticsStore store = new PersistentAnalyticsStore(ctx);
		store.getLastHit(); // makes the table
		long now = System.currentTimeMillis(), day = 86400000L;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("stove_analytics.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// A single transaction keeps the 2000 inserts fast.
		db.beginTransaction();
		SQLiteStatement insert = db.compileStatement("INSERT INTO tran (tranID, tranJson, tranTime) VALUES ('t', ?, ?)");
		// These inserts fill the store to 2000 rows. Row 0, "stale", is 31 days old; row 1,
		// "oldest", and all the rest are 29 days old.
		for (int i = 0; i < 2000; i++) {
			insert.bindString(1, i == 0 ? "stale" : i == 1 ? "oldest" : "{}");
			insert.bindLong(2, now - (i == 0 ? 31 : 29) * day);
			insert.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		// The day's first store drops the rows older than 30 days.
		assertTrue(store.putLog("t", "first", String.valueOf(now)));
		assertEquals(0, rows("stale"));
		// One row dropped and one row added leave the count at 2000.
		assertEquals(2000, rows(null));
		// Full: the oldest row makes room.
		assertTrue(store.putLog("t", "second", String.valueOf(now)));
		// With the store full, the new row replaces the row named "oldest".
		assertEquals(0, rows("oldest"));
		assertEquals(2000, rows(null));
		// getLastHit returns the newest stored row.
		assertEquals("second", store.getLastHit().getTranJson());
	}

	@Test
	public void analyticsLoggerPostsWhatIsStoredEvery300Seconds() throws Exception {
		host.call(0, GameHost.INIT);
		host.invoke(14, "{\"funnel_code\":\"150700\"}");
		// Storing a step does not post it at once.
		assertTrue(logged("150700").isEmpty());
		ScheduledThreadPoolExecutor scheduler = GameHost.field(LoggerService.getInstance(ctx), "mScheduler");
		// The head of the scheduler's queue is the task due next.
		RunnableScheduledFuture<?> next = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
		assertTrue(next.isPeriodic());
		long wait = next.getDelay(TimeUnit.SECONDS);
		// Some seconds have passed since scheduling, so the remaining delay is below the 300 s
		// period but above 240.
		assertTrue("next run in " + wait + " s", wait > 240 && wait <= 300);
		// The time comes: the scheduler's run posts the stored step without api -14.
		scheduler.remove(next);
		next.run();
		// The post finishes on another thread, so the log is polled.
		host.until(() -> !logged("150700").isEmpty());
		assertEquals(Arrays.asList("000/1"), logged("150700"));
	}

	@Test
	public void uiRouterOpensTheLaunchUiScreenItIsSentAndIgnoresOtherBroadcasts() {
		host.play(1);
		// as StoveCore forwards a LaunchUI number
		StoveCore.displayPalmpleUI(host.game.get(), "R1", "com.palmple.action.LAUNCHUI", "{\"ui_num\":7}");
		host.screen(ExitPopupFragment.class);
		Intent opened = host.top().getIntent();
		// The screen is opened with UI number 13 for ui_num 7, and it keeps the request id and the
		// message.
		assertEquals(13, opened.getIntExtra("PalmpleUI_Number", 0));
		assertEquals("R1", opened.getStringExtra("palmple_requestid"));
		assertEquals("{\"ui_num\":7}", opened.getStringExtra("palmple_message"));
		// The screen is closed so the next checks start from the game activity.
		host.top().finish();
		host.settle();
		// A configuration change, which it also listens to, and an action it has no screen for open nothing.
		ctx.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		new StoveReceiver().onReceive(host.game.get(), new Intent("com.palmple.action.OTHER").putExtra("palmple_requestid", "R2"));
		host.settle();
		// Neither broadcast opened an SDK activity, and the unknown action got no answer for R2.
		assertFalse(host.top() instanceof StoveActivity);
		assertNull(host.answer("R2", 0));
	}
}
