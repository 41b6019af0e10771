package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.PlayPurchaseActivity;
import com.google.gson.JsonObject;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Purchases, restore, the item list and T store subscriptions (api 5, 15, 8881, 8882), as the game calls them. */
public class PurchaseTest extends GameTest {

	/** Kept here: SharedPreferences holds its listeners weakly. */
	SharedPreferences.OnSharedPreferenceChangeListener orderSaved;

	/** A Play purchase paid but never answered (its screen closed) is confirmed at the next set character, answered under its own request id. */
	@Test
	public void unfinishedGooglePurchaseIsRestoredAfterSetCharacter() throws Exception {
		login("GOOGLE_PLAY");
		BillingServiceStandIn.setPaid(true);
		restoredAtSetCharacter(item("RESTORE_TEST"));
	}

	/** An unanswered purchase of this item, kept for restore, is confirmed at the next set character. */
	void restoredAtSetCharacter(String item) throws Exception {
		// Installed before the purchase, so it sees the write that saves the order.
		endPurchaseScreenOnceOrderIsSaved();
		String id = host.invoke(5, item);
		// No answer yet, but the order is kept for restore.
		assertEquals(null, host.answer(id, 0));
		assertEquals(1, restoreCount());

		// Setting the character confirms the kept order and answers under the purchase's own
		// request id.
		assertEquals(0, host.call(7, "{\"character_no\":1}").getInt("return_code"));
		JSONObject restored = host.answer(id);
		assertEquals(0, restored.getInt("return_code"));
		assertEquals("CONFIRMED", order(restored).get("status").getAsString());
		// A confirmed restore leaves nothing kept.
		assertEquals(0, restoreCount());
	}

	/** The same on the N store: its payment, never answered, is confirmed at the next set character. */
	@Test
	public void unfinishedNStorePurchaseIsRestoredAfterSetCharacter() throws Exception {
		login("NHN_N_STORE");
		NIAPHelper.setPaid(true);
		restoredAtSetCharacter(GEM);
	}

	/** The heartbeat restores the same way. */
	@Test
	public void unfinishedGooglePurchaseIsRestoredOnHeartbeat() throws Exception {
		login("GOOGLE_PLAY");
		BillingServiceStandIn.setPaid(true);
		endPurchaseScreenOnceOrderIsSaved();
		String id = host.invoke(5, item("HEARTBEAT_TEST"));
		// At most two heartbeat periods, stopping as soon as the answer arrives.
		for (int tick = 0; tick < 2 && host.answer(id, 0) == null; tick++) {
			host.advance(HeartbeatService.HEART_BEAT_TIME);
		}
		JSONObject restored = host.answer(id);
		assertEquals(0, restored.getInt("return_code"));
		assertEquals("CONFIRMED", order(restored).get("status").getAsString());
	}

	/** Api 15: the game's cash items with their store ids. */
	@Test
	public void itemListAnswersTheMarketItems() throws Exception {
		login("SKT_T_STORE");
		JSONObject list = host.call(15, null);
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
		// Not bought yet, so the state query answers -1.
		assertEquals(-1, host.call(8882, vip).getInt("return_code"));
		IapPlugin.setPaid(true);
		JSONObject bought = host.call(5, vip);
		assertEquals(0, bought.getInt("return_code"));
		// The buy reports the subscription to the server with PUT; the cancel uses POST.
		assertEquals("PUT", PlatformServer.subscribeInfo.get(0).get("method").getAsString());
		assertEquals(0, host.call(8882, vip).getInt("return_code"));
		// Bought once, it cannot be bought again while it runs.
		IapPlugin.setPaid(true);
		assertEquals(31114, host.call(5, vip).getInt("return_code"));
		IapPlugin.setPaid(false);

		assertEquals(0, host.call(8881, vip).getInt("return_code"));
		JsonObject cancel = PlatformServer.subscribeInfo.get(PlatformServer.subscribeInfo.size() - 1);
		assertEquals("POST", cancel.get("method").getAsString());
		assertEquals("VIP_MONTH", cancel.get("item_id").getAsString());
		assertEquals(-1, host.call(8882, vip).getInt("return_code"));
	}

	/** Cancel subscription on another store: a toast and no answer. */
	@Test
	public void subscriptionCancelIsNotSupportedOnOtherStores() throws Exception {
		login("NHN_N_STORE");
		String id = host.invoke(8881, "{\"item_id\":\"VIP_MONTH\"}");
		assertEquals("Not support market.", ShadowToast.getTextOfLatestToast());
		// No answer arrives.
		assertEquals(null, host.answer(id, 0));
	}

	/** A session left by an earlier login: init on the given store, auto login, set character 1. */
	void login(String market) {
		PlatformServer.marketType = market;
		host.play(1);
	}

	/**
	 * The system ends the purchase screen once the SDK has saved the order for restore, before the
	 * store's answer reaches it: the store is paid, the game gets no answer.
	 */
	void endPurchaseScreenOnceOrderIsSaved() {
		orderSaved = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
				// Writes made before the order is kept for restore are ignored.
				if (restoreCount() == 0) {
					return;
				}
				// Runs only once.
				preferences.unregisterOnSharedPreferenceChangeListener(this);
				// Posted to the main looper, so the screen ends after this preference callback
				// returns rather than inside it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// The purchase screen is the last screen opened.
						ActivityController<? extends Activity> screen = host.screens.remove(host.screens.size() - 1);
						screen.get().finish();
						// Drives the finished screen through the rest of its lifecycle, then
						// resumes the game as after a closed screen.
						screen.pause().stop().destroy();
						host.game.resume();
					}
				});
			}
		};
		StoveShare.getInstance(host.game.get()).registerOnSharedPreferenceChangeListener(orderSaved);
	}

	/**
	 * An item of this test's own (the stand-in stores keep their purchases for the whole class),
	 * as api 5's parameter.
	 */
	String item(String id) {
		// A copy of the first item, so the new one has its price and type while the original stays
		// unchanged.
		JsonObject i = PlatformServer.items.get(0).getAsJsonObject().deepCopy();
		i.addProperty("item_id", id);
		// Locale.US keeps the lowercasing the same on every device locale.
		i.addProperty("market_item_id", id.toLowerCase(java.util.Locale.US));
		// Added to the server's list so both the item list and the purchase find it.
		PlatformServer.items.add(i);
		return "{\"item_id\":\"" + id + "\"}";
	}

	/** How many unfinished purchases the SDK keeps for restore. */
	int restoreCount() {
		java.util.List<?> list = StoveShare.getPurchaseRestoreInfoList(host.game.get());
		// No saved list counts as zero.
		return list == null ? 0 : list.size();
	}

	/** The server's record of the order the answer names. */
	JsonObject order(JSONObject answer) throws Exception {
		return PlatformServer.orders.get(answer.getString("order_id"));
	}

	static final String GEM = "{\"item_id\":\"GEM_100\"}";

	/** Api 5 on Play: unpaid it ends in 31105 and nothing is confirmed; paid, the order is confirmed and answered. */
	@Test
	public void googlePlayPurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("GOOGLE_PLAY");
		JSONObject unpaid = host.call(5, GEM);
		assertEquals(31105, unpaid.getInt("return_code"));
		// Unpaid, the order exists on the server but stays ORDERED.
		assertEquals("ORDERED", order(unpaid).get("status").getAsString());

		BillingServiceStandIn.setPaid(true);
		JSONObject paid = host.call(5, GEM);
		assertEquals(0, paid.getInt("return_code"));
		assertEquals("CONFIRMED", order(paid).get("status").getAsString());
		assertEquals("iap", order(paid).get("confirm").getAsString());
		assertEquals(0, restoreCount());
		// Nothing is kept for restore, and the purchase screen is closed.
		assertTrue(host.screens.isEmpty());
	}

	/** Api 5 on the N store: unpaid is 31105, paid is confirmed with the payment number and the billing key. */
	@Test
	public void nStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("NHN_N_STORE");
		JSONObject unpaid = host.call(5, GEM);
		assertEquals(31105, unpaid.getInt("return_code"));
		assertEquals(1, PlatformServer.orders.size());
		assertEquals("ORDERED", PlatformServer.orders.values().iterator().next().get("status").getAsString());

		NIAPHelper.setPaid(true);
		JSONObject paid = host.call(5, GEM);
		assertEquals(0, paid.getInt("return_code"));
		assertEquals("CONFIRMED", order(paid).get("status").getAsString());
		// The confirm carries the billing key the SDK stored.
		assertEquals(StoveShare.getInAppBillingKey(host.game.get()), order(paid).get("market_token_id").getAsString());
		assertTrue(host.screens.isEmpty());
	}

	/** Api 5 on the T store: the store's cancel "9100" is 31105 and no order is confirmed; paid, confirmed with txid and receipt. */
	@Test
	public void tStorePurchaseIsConfirmedOnlyWhenPaid() throws Exception {
		login("SKT_T_STORE");
		JSONObject unpaid = host.call(5, GEM);
		assertEquals(31105, unpaid.getInt("return_code"));
		assertEquals("ORDERED", PlatformServer.orders.values().iterator().next().get("status").getAsString());

		IapPlugin.setPaid(true);
		JSONObject paid = host.call(5, GEM);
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
		JSONObject toMember = host.call(5, "{\"item_id\":\"GEM_100\",\"r_member_no\":" + friend.memberNo + "}");
		assertEquals(0, toMember.getInt("return_code"));
		assertEquals("gift", order(toMember).get("confirm").getAsString());
		assertEquals(friend.memberNo, order(toMember).get("r_member_no").getAsLong());

		NIAPHelper.setPaid(true);
		JSONObject toCharacter = host.call(5, "{\"item_id\":\"GEM_100\",\"r_nickname_no\":7,\"s_nickname_no\":1}");
		assertEquals(0, toCharacter.getInt("return_code"));
		assertEquals("gift", order(toCharacter).get("confirm").getAsString());
		assertEquals(7, order(toCharacter).get("r_nickname_no").getAsLong());

		// A sender character that is not the one playing is refused before any order.
		int orders = PlatformServer.orders.size();
		assertEquals(39002, host.call(5, "{\"item_id\":\"GEM_100\",\"r_nickname_no\":7,\"s_nickname_no\":2}").getInt("return_code"));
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
		// With no billing key only items that have a market id get as far as 31109; the checks run
		// in this order: item_id (39002), market id (31111), billing key (31109).
		PlatformServer.inAppBillingKey = "";
		login("GOOGLE_PLAY");
		assertEquals(39002, host.call(5, "{\"nickname_no\":1}").getInt("return_code"));
		assertEquals(31111, host.call(5, "{\"item_id\":\"NO_SKU\"}").getInt("return_code"));
		assertEquals(31109, host.call(5, GEM).getInt("return_code"));
		// Every refusal comes before any order or screen.
		assertTrue(PlatformServer.orders.isEmpty());
		assertTrue(host.screens.isEmpty());
	}

	/** A Play purchase that comes back with another order's payload is refused (31113) and not confirmed. */
	@Test
	public void googlePurchaseWithAnotherPayloadIsNotConfirmed() throws Exception {
		login("GOOGLE_PLAY");
		// The store's answer to the buy: paid, but for another order.
		BillingServiceStandIn.setPaid(true);
		// Changes the intent before the purchase screen reads it, so the store answers with
		// another order's payload.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof PlayPurchaseActivity) {
					a.getIntent().putExtra("developerPayload", "ORD_OTHER");
				}
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		JSONObject answer = host.call(5, item("PAYLOAD_TEST"));
		assertEquals(31113, answer.getInt("return_code"));
		// The refused order stays ORDERED.
		assertEquals("ORDERED", order(answer).get("status").getAsString());
	}

}
