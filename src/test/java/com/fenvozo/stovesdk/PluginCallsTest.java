/*
 * Drives the plug-in's screenless API calls by their numeric api ids through the shared host,
 * reading each answer as JSON and checking effects in Stove, StoveShare, PlatformServer's static
 * records, the registered receivers and the heartbeat service. The helpers count answers per
 * request id, wait for logging records, and bring a session up to logged in without a character.
 * Calls have to come in order: init (0), then login (1), then set character (7), before calls that
 * need a character. The return code tells which state refused a call: 39005 before init, 39006
 * before login or character, 39007 for a second init, 39008 for a second login, 39002 for bad
 * arguments.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvozo.messenger.database.PersistentAnalyticsStore;
import com.fenvozo.messenger.sdk.MessengerSDK;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import platform.PlatformServer;

/** The plug-in calls that answer without a screen, as the game makes them. */
public class PluginCallsTest extends GameTest {


	/** How many answers the game got to this request. */
	int answers(String id) {
		// Zero means the request went unanswered; a count above one would mean it was answered
		// twice.
		int n = 0;
		// Iterating over an array copy means messages added while counting cannot break the loop.
		for (String m : host.messages.toArray(new String[0])) {
			n += m.startsWith("StoveSDKListenerObject ") && id.equals(GameHost.json(m).optString("request_id")) ? 1 : 0;
		}
		return n;
	}

	/** Settles until the logging endpoint got a record with this value under this key. */
	JsonObject logged(String key, String value) {
		// A one-element array lets the lambda hand back the record it found, since a captured
		// local must stay effectively final.
		JsonObject[] found = new JsonObject[1];
		host.until(() -> {
			// The scan holds the PlatformServer class monitor, so no other holder of that monitor
			// can change the logs while they are read.
			synchronized (PlatformServer.class) {
				for (JsonObject log : PlatformServer.logs) {
					// The value is compared as a string, and records that lack the key are
					// skipped.
					if (log.has(key) && value.equals(log.get(key).getAsString())) {
						found[0] = log;
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	/** Initializes and logs in automatically with the refresh token a previous session left (no character yet). */
	PlatformServer.Account login() throws Exception {
		// Init runs only when needed, because a second init answers 39007 instead of 0.
		if (!Stove.isInitialize()) {
			assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		}
		PlatformServer.Account account = PlatformServer.addAccount(1, "player@example.com", "secret123");
		// The account's refresh token is stored as if a previous session had left it, so api 1
		// logs in automatically without opening a screen.
		StoveShare.setLoginRefreshToken(host.game.get(), account.refreshToken);
		assertEquals(0, host.call(1, null).getInt("return_code"));
		return account;
	}

	boolean receiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// This action identifies the SDK's launch-UI receiver, which the tests expect after
			// init and resume and not after stop or quit.
			if (w.getIntentFilter().hasAction("com.palmple.action.LAUNCHUI")) {
				return true;
			}
		}
		return false;
	}

	boolean heartbeatRunning() {
		// Reads the private isRunning field of the HeartbeatService instance the host tracks.
		return GameHost.<Boolean>field(host.services.get(HeartbeatService.class.getName()).get(), "isRunning");
	}

	@Test
	public void initializeAnswersTheSettingsConfigInfoAndRefusesASecondTime() throws Exception {
		// The market type is set before init, and Stove.getMarketType must then report it.
		PlatformServer.marketType = "NHN_N_STORE";
		String id = host.invoke(0, GameHost.INIT);
		JSONObject init = host.answer(id);
		assertEquals(0, init.getInt("return_code"));
		assertEquals(0, init.getInt("api_id"));
		// the settings' CONFIG_INFO as a plain object, as api 6 gives it
		JSONObject configInfo = init.getJSONObject("config_info");
		assertEquals(PlatformServer.settings.getAsJsonObject("CONFIG_INFO").get("max_level").getAsString(),
				configInfo.getString("max_level"));
		assertTrue(Stove.isInitialize());
		assertEquals("NHN_N_STORE", Stove.getMarketType());
		assertEquals(PlatformServer.company.get("company_name").getAsString(), Stove.getCompanyName());
		assertTrue(StoveShare.getGCMRegID(host.game.get()) != null);
		assertTrue(receiverRegistered());
		assertEquals("{\"position_x\":10,\"position_y\":10}", StoveShare.getQuickMenuPosition(host.game.get(), true));

		// A second init is refused with 39007 and changes nothing: api 6 still gives the same
		// config_info the first init answered.
		assertEquals(39007, host.call(0, GameHost.INIT).getInt("return_code"));
		JSONObject config = host.call(6, null);
		assertEquals(0, config.getInt("return_code"));
		assertEquals(configInfo.toString(), config.getJSONObject("config_info").toString());
	}

	@Test
	public void initializeRefusesABadSettingsFileAndFallsBackToTheVersionlessOne() throws Exception {
		// A screen orientation of 3 makes the settings file unacceptable, so init answers 39999
		// and Stove stays uninitialized.
		PlatformServer.settings.getAsJsonObject("GAME_INFO").addProperty("STOVE_SCREEN_ORIENTATION", 3);
		String id = host.invoke(0, GameHost.INIT);
		assertEquals(39999, host.answer(id).getInt("return_code"));
		host.settle();
		// Settling first makes sure no late second answer follows the 39999.
		assertEquals(1, answers(id));
		assertFalse(Stove.isInitialize());

		// The reset restores the default settings before the init is retried with a version that
		// has no settings file.
		PlatformServer.reset();
		PlatformServer.settingsVersion = "9.9.9"; // no file for the app's version: the 0.0.0 file
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		assertTrue(Stove.isInitialize());
	}

	/** Arguments that each call takes. */
	static final String ARGUMENTS = "{\"is_active\":true,\"character_no\":1,\"ui_num\":1,\"item_id\":\"GEM_100\"}";

	/**
	 * One JSON carries the fields of every call, so each refusal below comes from the SDK's state
	 * rather than from a missing argument.
	 */
	@Test
	public void callsBeforeInitializeAnswer39005() throws Exception {
		host.invoke(6, null);
		assertEquals(39005, host.answer().getInt("return_code"));
		assertTrue(host.last().startsWith("StoveSDKListenerObject "));
		// Api 6 was checked above; every other listed api also answers 39005 before init.
		for (int api : new int[] {1, 2, 3, 4, 5, 7, 8, 9, 10, 15, 16, 8881, 8882}) {
			assertEquals("api " + api, 39005, host.call(api, ARGUMENTS).getInt("return_code"));
		}
		// Api 14 is outside the 39005 rule: before init it answers -1 even with a funnel_code.
		assertEquals(-1, host.call(14, "{\"funnel_code\":\"150500\"}").getInt("return_code"));
	}

	@Test
	public void callsBeforeLoginAnswer39006() throws Exception {
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		for (int api : new int[] {2, 3, 4, 5, 8, 9, 10, 15, 8881, 8882}) {
			assertEquals("api " + api, 39006, host.call(api, ARGUMENTS).getInt("return_code"));
		}
		// After login, Stove.isLogin stays false until a character is set, which is why api 8 and
		// 9 still answer 39006.
		login();
		// logged in, but the character is not set yet: push calls still wait for it
		assertEquals(39006, host.call(8, null).getInt("return_code"));
		assertEquals(39006, host.call(9, "{\"is_active\":true}").getInt("return_code"));
		assertFalse(Stove.isLogin());
	}

	@Test
	public void setCharacterCompletesTheLogin() throws Exception {
		// The auto-login status is false until api 1 succeeds with the stored refresh token.
		assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());
		PlatformServer.Account account = login();
		assertTrue(StoveSDKPluginActivity.getAutoLoginStatus());
		JSONObject set = host.call(7, "{\"character_no\":7}");
		assertEquals(0, set.getInt("return_code"));
		assertEquals(7, set.getLong("character_no"));
		assertEquals(account.characters.get(7L), set.getString("character_name"));
		assertTrue(Stove.isLogin());
		// Setting the character starts the heartbeat service and passes the member number on to
		// the messenger.
		assertTrue(host.services.containsKey(HeartbeatService.class.getName()));
		assertEquals(String.valueOf(account.memberNo), MessengerSDK.getInstance().getAccountModel(host.game.get()).getMemberNo());
		// A negative character number is refused with 39002.
		assertEquals(39002, host.call(7, "{\"character_no\":-1}").getInt("return_code"));
	}

	@Test
	public void pushSettingIsReadAndSet() throws Exception {
		PlatformServer.Account account = host.play(1);
		assertTrue(host.call(8, null).getBoolean("is_active"));
		assertEquals(0, host.call(9, "{\"is_active\":false}").getInt("return_code"));
		assertFalse(account.pushActive);
		assertFalse(host.call(8, null).getBoolean("is_active"));
		assertEquals(0, host.call(9, "{\"is_active\":true}").getInt("return_code"));
		assertTrue(account.pushActive);
		// The flag must be named is_active; the key "active" is refused with 39002.
		assertEquals(39002, host.call(9, "{\"active\":true}").getInt("return_code"));
	}

	@Test
	public void gameAccessTokenAndItemListComeFromTheServer() throws Exception {
		PlatformServer.Account account = host.play(1);
		JSONObject token = host.call(10, null);
		assertEquals(0, token.getInt("return_code"));
		assertEquals(account.gameAccessToken, token.getString("game_access_token"));
		JSONObject items = host.call(15, null);
		assertEquals(0, items.getInt("return_code"));
		assertEquals(15, items.getInt("api_id"));
		assertEquals(PlatformServer.items.size(), items.getJSONObject("context").getJSONArray("item_info").length());
		assertEquals("GEM_100", items.getJSONObject("context").getJSONArray("item_info").getJSONObject(0).getString("item_id"));
	}

	/** A second login is refused; a session the server forgot, whose refresh it refuses too, ends in 40000. */
	@Test
	public void aSecondLoginIsRefusedAndARefusedRefreshAnswers40000() throws Exception {
		PlatformServer.Account account = host.play(1);
		assertEquals(39008, host.call(1, null).getInt("return_code"));
		// Emptying the tokens makes the server forget the session, and the revoked refresh token
		// makes the refresh fail too, so api 10 ends in 40000.
		PlatformServer.tokens.clear();
		account.refreshToken = "revoked";
		assertEquals(40000, host.call(10, null).getInt("return_code"));
	}

	@Test
	public void analysisRecordsAreStoredAndFlushedToTheLoggingEndpoint() throws Exception {
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		// Api 14 with a funnel_code is stored and never answered; without one it answers -1 at
		// once.
		String sent = host.invoke(14, "{\"funnel_code\":\"150500\",\"return_code\":\"321\"}");
		host.invoke(14, "{\"funnel_code\":\"150600\"}");
		host.settle();
		assertEquals(0, answers(sent));
		assertEquals(-1, host.call(14, "{\"return_code\":\"321\"}").getInt("return_code"));
		// Api -14 flushes the stored records; every sent record carries the tranID from its
		// answer.
		JSONObject flush = host.call(-14, null);
		assertEquals(0, flush.getInt("return_code"));
		JsonObject record = logged("stepResult", "321");
		assertEquals("150500", record.get("stepID").getAsString());
		assertEquals(flush.getString("tranID"), record.get("tranID").getAsString());
		assertEquals("ONCEHEROES_GP", record.get("mGameID").getAsString());
		// A record sent without return_code is logged with stepResult "000".
		assertEquals("000", logged("stepID", "150600").get("stepResult").getAsString());
	}

	@Test
	public void messengerCallReachesTheMessenger() throws Exception {
		host.play(1);
		// Api 13 forwards its data to the messenger and never answers the game.
		String id = host.invoke(13, "{\"type\":\"invite\",\"room\":\"r1\"}");
		List<JSONObject> sent = MessengerSDK.getInstance().getSentJson();
		JSONObject last = sent.get(sent.size() - 1);
		assertEquals("r1", last.getJSONObject("data").getString("room"));
		assertEquals(0, answers(id));
	}

	@Test
	public void quickMenuCallsOnlyToastDeprecated() throws Exception {
		String show = host.invoke(11, null);
		assertEquals("This API is deprecated.", ShadowToast.getTextOfLatestToast());
		// Resetting the toast ensures the second check sees api 12's own toast and not api 11's.
		ShadowToast.reset();
		String hide = host.invoke(12, null);
		assertEquals("This API is deprecated.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, answers(show) + answers(hide));
	}

	@Test
	public void lifecycleTogglesReceiverHeartbeatAndAnalytics() throws Exception {
		host.play(1);
		assertTrue(receiverRegistered());
		assertTrue(heartbeatRunning());
		// Pause and stop unregister the receiver and stop the heartbeat; start and resume restore
		// both.
		host.game.pause().stop();
		host.settle();
		assertFalse(receiverRegistered());
		assertFalse(heartbeatRunning());
		host.game.start().resume();
		host.settle();
		assertTrue(receiverRegistered());
		assertTrue(heartbeatRunning());
		// The flush sends a background record (997) and a foreground record (996); quitting then
		// stores a 999 record last.
		host.invoke(-14, null);
		logged("stepResult", "997"); // background
		logged("stepResult", "996"); // foreground
		host.quit();
		assertFalse(receiverRegistered());
		assertTrue(new PersistentAnalyticsStore(RuntimeEnvironment.getApplication()).getLastHit().getTranJson().contains("\"stepResult\":\"999\""));
	}

	@Test
	public void versionsAndPushOpenedLaunch() throws Exception {
		String versions = StoveSDKPluginActivity.getVersions();
		assertTrue(versions, versions.startsWith("StoveSDKPluginActivity Ver.1.6.6\r\nStoveSDKOrigin Ver.1.1.44\r\nStoveSDKCore Ver.1.1.36"));
		assertTrue(versions, versions.contains("Messenger Ver.") && versions.endsWith("Facebook Ver.4.6.0"));

		// Launching a new host with a push_id extra records funnel step 151100 as the latest
		// stored record.
		host = new GameHost(new Intent(Intent.ACTION_MAIN).putExtra("push_id", "7"));
		PersistentAnalyticsStore.Hit hit = new PersistentAnalyticsStore(RuntimeEnvironment.getApplication()).getLastHit();
		assertTrue(hit != null && hit.getTranJson().contains("\"stepID\":\"151100\""));
	}
}
