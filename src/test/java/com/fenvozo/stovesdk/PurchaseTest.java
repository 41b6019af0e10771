package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.PlayPurchaseActivity;
import com.google.gson.JsonObject;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import platform.PlatformServer;

/** Purchases, restore, the item list and T store subscriptions (api 5, 15, 8881, 8882), as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	PlatformServer.Account buyer;
	/** The last Play buy screen opened. */
	Activity buyScreen;

	@Before
	public void start() {
		PlatformServer.reset();
		// A fresh install: StoveShare keeps its preferences in a static field across tests.
		StoveShare.getInstance(RuntimeEnvironment.getApplication()).edit().clear().commit();
		host = new GameHost();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof PlayPurchaseActivity) {
					buyScreen = a;
				}
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	@After
	public void quit() {
		host.quit();
	}

	/** A Play purchase paid but never answered (its screen closed) is confirmed at the next set character, answered under its own request id. */
	@Test
	public void unfinishedGooglePurchaseIsRestoredAfterSetCharacter() throws Exception {
		login("GOOGLE_PLAY");
		BillingServiceStandIn.setPaid(true);
		String id = invoke(5, item("RESTORE_TEST"));
		host.top().finish();
		settle();
		assertEquals(null, answerTo(id, 0));
		assertEquals(1, restoreCount());

		assertEquals(0, call(7, "{\"character_no\":1}").getInt("return_code"));
		JSONObject restored = answerTo(id);
		assertEquals(0, restored.getInt("return_code"));
		assertEquals("CONFIRMED", order(restored).get("status").getAsString());
		assertEquals(0, restoreCount());
	}

	/** The heartbeat restores the same way. */
	@Test
	public void unfinishedGooglePurchaseIsRestoredOnHeartbeat() throws Exception {
		login("GOOGLE_PLAY");
		BillingServiceStandIn.setPaid(true);
		String id = invoke(5, item("HEARTBEAT_TEST"));
		host.top().finish();
		settle();
		for (int tick = 0; tick < 2 && answerTo(id, 0) == null; tick++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
			settle();
		}
		JSONObject restored = answerTo(id);
		assertEquals(0, restored.getInt("return_code"));
		assertEquals("CONFIRMED", order(restored).get("status").getAsString());
	}

	/** Api 15: the game's cash items with their store ids. */
	@Test
	public void itemListAnswersTheMarketItems() throws Exception {
		login("SKT_T_STORE");
		JSONObject list = call(15, null);
		assertEquals(0, list.getInt("return_code"));
		org.json.JSONArray items = list.getJSONObject("context").getJSONArray("item_info");
		assertEquals(PlatformServer.items.size(), items.length());
		assertEquals("gem_100", items.getJSONObject(0).getString("market_item_id"));
	}

	/** T store subscriptions: state (8882) is off before the buy, on after it; cancel (8881) turns it off and tells the server. */
	@Test
	public void tStoreSubscriptionStateAndCancel() throws Exception {
		String vip = "{\"item_id\":\"VIP_MONTH\"}";
		login("SKT_T_STORE");
		assertEquals(-1, call(8882, vip).getInt("return_code"));
		IapPlugin.setPaid(true);
		JSONObject bought = call(5, vip);
		assertEquals(0, bought.getInt("return_code"));
		assertEquals("PUT", PlatformServer.subscribeInfo.get(0).get("method").getAsString());
		assertEquals(0, call(8882, vip).getInt("return_code"));
		// Bought once, it cannot be bought again while it runs.
		IapPlugin.setPaid(true);
		assertEquals(31114, call(5, vip).getInt("return_code"));
		IapPlugin.setPaid(false);

		assertEquals(0, call(8881, vip).getInt("return_code"));
		JsonObject cancel = PlatformServer.subscribeInfo.get(PlatformServer.subscribeInfo.size() - 1);
		assertEquals("POST", cancel.get("method").getAsString());
		assertEquals("VIP_MONTH", cancel.get("item_id").getAsString());
		assertEquals(-1, call(8882, vip).getInt("return_code"));
	}

	/** Cancel subscription on another store: a toast and no answer. */
	@Test
	public void subscriptionCancelIsNotSupportedOnOtherStores() throws Exception {
		login("NHN_N_STORE");
		String id = invoke(8881, "{\"item_id\":\"VIP_MONTH\"}");
		assertEquals("Not support market.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, answerTo(id, 0));
	}

	/** A session left by an earlier login: init on the given store, auto login, set character 1. */
	void login(String market) throws Exception {
		PlatformServer.marketType = market;
		buyer = PlatformServer.addAccount(1, "buyer@example.com", "secret");
		StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), buyer.refreshToken);
		assertEquals(0, call(0, INIT).getInt("return_code"));
		assertEquals(0, call(1, null).getInt("return_code"));
		assertEquals(0, call(7, "{\"character_no\":1}").getInt("return_code"));
	}

	/** The game's call and the SDK's answer to it (the first message with its request id). */
	JSONObject call(int api, String json) throws Exception {
		return answerTo(invoke(api, json));
	}

	/** Settles until the answer with this request id has come (or 20 s pass). */
	JSONObject answerTo(String id) throws Exception {
		return answerTo(id, 20000);
	}

	JSONObject answerTo(String id, long waitMs) throws Exception {
		long end = System.currentTimeMillis() + waitMs;
		while (true) {
			for (String m : host.messages) {
				JSONObject o = new JSONObject(m.substring(m.indexOf(' ') + 1));
				if (id.equals(o.optString("request_id"))) {
					return o;
				}
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			settle();
		}
	}

	/**
	 * Robolectric sends the buy intent-sender, so GameHost opens the Play buy screen, which
	 * finishes at once; its result is not handed back. Hand it to the screen that asked for it.
	 */
	void returnBuyResult() {
		ShadowActivity.IntentSenderRequest req = shadowOf(host.top()).getLastIntentSenderRequest();
		shadowOf(host.top()).callOnActivityResult(req.requestCode, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
		settle();
	}

	/**
	 * An item of this test's own (the stand-in stores keep their purchases for the whole class),
	 * as api 5's parameter.
	 */
	String item(String id) {
		JsonObject i = PlatformServer.items.get(0).getAsJsonObject().deepCopy();
		i.addProperty("item_id", id);
		i.addProperty("market_item_id", id.toLowerCase(java.util.Locale.US));
		PlatformServer.items.add(i);
		return "{\"item_id\":\"" + id + "\"}";
	}

	/** How many unfinished purchases the SDK keeps for restore. */
	int restoreCount() {
		java.util.List<?> list = StoveShare.getPurchaseRestoreInfoList(host.game.get());
		return list == null ? 0 : list.size();
	}

	/** The server's record of the order the answer names. */
	JsonObject order(JSONObject answer) throws Exception {
		return PlatformServer.orders.get(answer.getString("order_id"));
	}

	/** The game's call; settles as GameHost.invoke does. */
	String invoke(int api, String json) {
		String id = StoveSDKPluginActivity.invoke(api, json);
		settle();
		return id;
	}

	/**
	 * GameHost.settle, going on past the billing bind: Robolectric records a bindService as a
	 * started service without a component, which GameHost cannot start.
	 */
	void settle() {
		while (true) {
			try {
				host.settle();
				return;
			} catch (NullPointerException e) {
				if (!e.getStackTrace()[0].getMethodName().equals("startService")) {
					throw e;
				}
			}
		}
	}

	static final String GEM = "{\"item_id\":\"GEM_100\"}";

	/** Api 5 on Play: unpaid it ends in 31105 and nothing is confirmed; paid, the order is confirmed and answered. */
	@Test
	public void googlePlayPurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("GOOGLE_PLAY");
		String id = invoke(5, GEM);
		returnBuyResult();
		JSONObject unpaid = answerTo(id);
		assertEquals(31105, unpaid.getInt("return_code"));
		assertEquals("ORDERED", order(unpaid).get("status").getAsString());

		BillingServiceStandIn.setPaid(true);
		id = invoke(5, GEM);
		returnBuyResult();
		JSONObject paid = answerTo(id);
		assertEquals(0, paid.getInt("return_code"));
		assertEquals("CONFIRMED", order(paid).get("status").getAsString());
		assertEquals("iap", order(paid).get("confirm").getAsString());
		assertEquals(0, restoreCount());
		assertTrue(host.screens.isEmpty());
	}

	/** Api 5 on the N store: unpaid is 31105, paid is confirmed with the payment number and the billing key. */
	@Test
	public void nStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("NHN_N_STORE");
		JSONObject unpaid = call(5, GEM);
		assertEquals(31105, unpaid.getInt("return_code"));
		assertEquals(1, PlatformServer.orders.size());
		assertEquals("ORDERED", PlatformServer.orders.values().iterator().next().get("status").getAsString());

		NIAPHelper.setPaid(true);
		JSONObject paid = call(5, GEM);
		assertEquals(0, paid.getInt("return_code"));
		assertEquals("CONFIRMED", order(paid).get("status").getAsString());
		assertEquals(StoveShare.getInAppBillingKey(host.game.get()), order(paid).get("market_token_id").getAsString());
		assertTrue(host.screens.isEmpty());
	}

	/** Api 5 on the T store: the store's cancel "9100" is 31105 and no order is confirmed; paid, confirmed with txid and receipt. */
	@Test
	public void tStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("SKT_T_STORE");
		JSONObject unpaid = call(5, GEM);
		assertEquals(31105, unpaid.getInt("return_code"));
		assertEquals("ORDERED", PlatformServer.orders.values().iterator().next().get("status").getAsString());

		IapPlugin.setPaid(true);
		JSONObject paid = call(5, GEM);
		assertEquals(0, paid.getInt("return_code"));
		assertEquals("CONFIRMED", order(paid).get("status").getAsString());
		assertTrue(order(paid).get("market_order_id").getAsString().startsWith("TX"));
		assertTrue(host.screens.isEmpty());
	}

	/** The gift forms: r_member_no is a gift to a member, r_nickname_no with the sender's s_nickname_no a gift to a character. */
	@Test
	public void giftsAreConfirmedAsGiftsToTheirReceiver() throws Exception {
		PlatformServer.Account friend = PlatformServer.addAccount(1, "friend@example.com", "secret");
		friend.characters.put(7L, "friend_7");
		login("NHN_N_STORE");
		NIAPHelper.setPaid(true);
		JSONObject toMember = call(5, "{\"item_id\":\"GEM_100\",\"r_member_no\":" + friend.memberNo + "}");
		assertEquals(0, toMember.getInt("return_code"));
		assertEquals("gift", order(toMember).get("confirm").getAsString());
		assertEquals(friend.memberNo, order(toMember).get("r_member_no").getAsLong());

		NIAPHelper.setPaid(true);
		JSONObject toCharacter = call(5, "{\"item_id\":\"GEM_100\",\"r_nickname_no\":7,\"s_nickname_no\":1}");
		assertEquals(0, toCharacter.getInt("return_code"));
		assertEquals("gift", order(toCharacter).get("confirm").getAsString());
		assertEquals(7, order(toCharacter).get("r_nickname_no").getAsLong());

		// A sender character that is not the one playing is refused before any order.
		int orders = PlatformServer.orders.size();
		assertEquals(39002, call(5, "{\"item_id\":\"GEM_100\",\"r_nickname_no\":7,\"s_nickname_no\":2}").getInt("return_code"));
		assertEquals(orders, PlatformServer.orders.size());
	}

	/** What the purchase checks before paying: item_id, the item's market id and the billing key. */
	@Test
	public void purchaseRefusesMissingItemIdMarketIdAndBillingKey() throws Exception {
		JsonObject noMarketId = new JsonObject();
		noMarketId.addProperty("item_id", "NO_SKU");
		noMarketId.addProperty("item_type", "CASH_ITEM");
		noMarketId.addProperty("price", "1.00");
		noMarketId.addProperty("subscribe_yn", "N");
		PlatformServer.items.add(noMarketId);
		PlatformServer.inAppBillingKey = "";
		login("GOOGLE_PLAY");
		assertEquals(39002, call(5, "{\"nickname_no\":1}").getInt("return_code"));
		assertEquals(31111, call(5, "{\"item_id\":\"NO_SKU\"}").getInt("return_code"));
		assertEquals(31109, call(5, GEM).getInt("return_code"));
		assertTrue(PlatformServer.orders.isEmpty());
		assertTrue(host.screens.isEmpty());
	}

	/** A Play purchase that comes back with another order's payload is refused (31113) and not confirmed. */
	@Test
	public void googlePurchaseWithAnotherPayloadIsNotConfirmed() throws Exception {
		login("GOOGLE_PLAY");
		String id = invoke(5, item("PAYLOAD_TEST"));
		// The store's answer to the buy: paid, but for another order.
		Intent buy = new Intent(buyScreen.getIntent()).putExtra("developerPayload", "ORD_OTHER");
		BillingServiceStandIn.setPaid(true);
		buyScreen = Robolectric.buildActivity(PlayPurchaseActivity.class, buy).setup().get();
		returnBuyResult();
		JSONObject answer = answerTo(id);
		assertEquals(31113, answer.getInt("return_code"));
		assertEquals("ORDERED", order(answer).get("status").getAsString());
	}

}
