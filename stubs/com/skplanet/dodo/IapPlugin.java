/*
 * Stand-in for the T store (ONE store) IAP plug-in. It answers UNPAID: a payment request ends in
 * the store's user-cancel answer, result.code "9100", unless a test has called setPaid(true),
 * which makes the next payment succeed ("0000") with a transaction id and receipt made on this
 * machine. Purchases are kept in memory, and the purchase-history and cancel-subscription commands
 * answer from them. Every product bought is on record for 30 days.
 *
 * Request formats: a payment request is "key=value&key=value" with appid, product_id and tid; a
 * command request is JSON {"method":..., "param":{"appid":..., "product_id":[...], "action":...}},
 * method "request_purchase_history", or "change_product_properties" with action
 * "cancel_subscription". Answers are JSON {"result":{"code","message","txid","receipt",
 * "product":[{"id","validity","startDate","endDate","status":{"code"}}]}}, "0000" meaning success;
 * validity is the days left, dates are yyyyMMddHHmmss, status "PH00" in force, "PH01" cancelled
 * (runs to its end date), "PH02" none. A command with nothing to act on answers "9200"; a request
 * the plug-in cannot read ends in onError with code "9001". Answers come on the main looper, each
 * request's Bundle holds its "req.id".
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqId, String errCode, String errMsg);
	}

	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final long RECORD_MS = 30 * DAY_MS;

	/** The latest purchase of each product id. */
	private static final Map<String, Record> purchases = new HashMap<String, Record>();
	private static boolean paid;
	private static int requestCount;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean exited;

	private static class Record {
		String txid;
		String receipt;
		long start;
		long end;
		boolean cancelled;
	}

	/** Test-facing: true makes the next payment succeed; after it the store is unpaid again. */
	public static synchronized void setPaid(boolean paidNext) {
		paid = paidNext;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String params, RequestCallback callback) {
		if (exited) {
			return null;
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String productId = values.get("product_id");
		String answer = null;
		if (productId != null && productId.length() > 0) {
			try {
				answer = pay(values.get("appid"), productId, values.get("tid"));
			} catch (JSONException e) {
				answer = null;
			}
		}
		return answer(answer, callback);
	}

	public Bundle sendCommandRequest(String command, RequestCallback callback) {
		if (exited) {
			return null;
		}
		String answer;
		try {
			JSONObject request = new JSONObject(command);
			JSONObject param = request.getJSONObject("param");
			JSONArray productIds = param.getJSONArray("product_id");
			String method = request.getString("method");
			if (method.equals("request_purchase_history")) {
				answer = history(productIds);
			} else if (method.equals("change_product_properties") && "cancel_subscription".equals(param.optString("action"))) {
				answer = cancelSubscription(productIds);
			} else {
				answer = null;
			}
		} catch (JSONException e) {
			answer = null;
		}
		return answer(answer, callback);
	}

	/** The plug-in takes no more requests, and answers not yet delivered are dropped. */
	public void exit() {
		exited = true;
	}

	private static synchronized String pay(String appId, String productId, String tid) throws JSONException {
		JSONObject result = new JSONObject();
		if (!paid) {
			result.put("code", "9100");
			result.put("message", "The user cancelled the payment.");
		} else {
			paid = false;
			requestCount++;
			Record record = new Record();
			record.start = System.currentTimeMillis();
			record.end = record.start + RECORD_MS;
			record.txid = "TX" + date(record.start) + String.format("%04d", requestCount);
			JSONObject receipt = new JSONObject();
			receipt.put("appid", appId);
			receipt.put("product_id", productId);
			receipt.put("tid", tid);
			receipt.put("txid", record.txid);
			receipt.put("date", date(record.start));
			record.receipt = Base64.encodeToString(receipt.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
			purchases.put(productId, record);
			result.put("code", "0000");
			result.put("message", "The payment is complete.");
			result.put("txid", record.txid);
			result.put("receipt", record.receipt);
		}
		return new JSONObject().put("result", result).toString();
	}

	private static synchronized String history(JSONArray productIds) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("code", "0000");
		result.put("message", "");
		JSONArray products = new JSONArray();
		for (int i = 0; i < productIds.length(); i++) {
			String productId = productIds.getString(i);
			Record record = purchases.get(productId);
			if (i == 0 && record != null) {
				result.put("txid", record.txid);
				result.put("receipt", record.receipt);
			}
			products.put(product(productId, record));
		}
		result.put("product", products);
		return new JSONObject().put("result", result).toString();
	}

	private static synchronized String cancelSubscription(JSONArray productIds) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray products = new JSONArray();
		for (int i = 0; i < productIds.length(); i++) {
			String productId = productIds.getString(i);
			Record record = purchases.get(productId);
			if (record == null || record.cancelled || record.end <= System.currentTimeMillis()) {
				result.put("code", "9200");
				result.put("message", "No subscription in force for " + productId + ".");
				return new JSONObject().put("result", result).toString();
			}
			record.cancelled = true;
			products.put(product(productId, record));
		}
		result.put("code", "0000");
		result.put("message", "");
		result.put("product", products);
		return new JSONObject().put("result", result).toString();
	}

	private static JSONObject product(String productId, Record record) throws JSONException {
		long now = System.currentTimeMillis();
		boolean running = record != null && record.end > now;
		JSONObject status = new JSONObject();
		status.put("code", !running ? "PH02" : record.cancelled ? "PH01" : "PH00");
		JSONObject product = new JSONObject();
		product.put("id", productId);
		product.put("validity", running ? (int) ((record.end - now + DAY_MS - 1) / DAY_MS) : 0);
		product.put("startDate", record != null ? date(record.start) : "");
		product.put("endDate", record != null ? date(record.end) : "");
		product.put("status", status);
		return product;
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}

	/** Hands out the request id and delivers the answer, or the unreadable-request error. */
	private Bundle answer(final String answer, final RequestCallback callback) {
		final String reqId;
		synchronized (IapPlugin.class) {
			requestCount++;
			reqId = "REQ" + requestCount;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (exited) {
					return;
				}
				if (answer != null) {
					callback.onResponse(new IapResponse(answer));
				} else {
					callback.onError(reqId, "9001", "The request could not be read.");
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", reqId);
		return bundle;
	}
}
