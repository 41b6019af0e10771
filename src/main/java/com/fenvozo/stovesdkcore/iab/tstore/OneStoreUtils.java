/*
 * Sends store commands through an IapPlugin to read an item's purchase history or cancel its
 * subscription, and reports the outcome through small listener interfaces. To cancel, the code
 * first checks the market type. It then loads item info to map the caller's item id to the store's
 * item id and sends the cancel command. When the store answers with a product, it posts that
 * product's status code to the order-subscribe server endpoint with Volley. The history call sends
 * its command directly and hands back the first returned product. Both command strings are built
 * as JSON by the two builder methods.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneStoreUtils {

	public interface OnCancelListener {
		public void onResponse(boolean success);
	}

	public interface OnHistoryListener {
		public void onResponse(boolean success, Response.Product response);
	}

	public static void cancelRequest(IapPlugin plugin, final Context context, final String itemID, final OnCancelListener listener) {
		// Only this one market type continues. The toast for any other market is posted to the
		// main looper so it can be shown whichever thread the caller is on, and in that case the
		// listener is never called.
		if(!"SKT_T_STORE".equals(Stove.getMarketType())) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Not support market.", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			final IapPlugin fPlugin;
			if(plugin == null) {
				// When no plugin is passed in, one is created in "release" mode if the launching
				// zone is "live" and in "development" mode otherwise.
				fPlugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");
			} else {
				fPlugin = plugin;
			}

			// The loader runs only once LoadManager.startLoad is called below. Every outcome of
			// the cancel flow arrives through this listener.
			ItemInfoLoader loader = new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
				@Override
				public void onLoadSuccess(ItemInfoResult result) {
					if(result != null) {
						int returnCode = result.getReturn_code();
						// A nonzero return code falls through to report failure.
						if(returnCode == 0) {
							String marketItemID = result.getContext().getMarketItemID();

							// The command carries the market item ID from the loaded item info,
							// not the caller's itemID.
							String params = OneStoreUtils.makeCommandCancelSubscriptionRequest(marketItemID);
							Bundle response = fPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {

								@Override
								public void onResponse(IapResponse data) {
									// A response counts as success only if it has content, parses,
									// has result code "0000" and has at least one product. Only
									// the first product is used.
									if(data != null && data.getContentLength() > 0) {
										Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);
										if(response != null) {
											if(response.result.code.equals("0000") && response.result.product.size() > 0) {
												Response.Product product = response.result.product.get(0);
												if(product != null) {
													// Exceptions from put are swallowed, so the request
													// is still sent with whatever fields were added.
													// member_no is turned into a string by
													// concatenation.
													JSONObject jsonObject = new JSONObject();
													try {
														jsonObject.put("game_id", OnlineSetting.getInstance().getGameId());
														jsonObject.put("member_no", Stove.getAccountInfo().getMember_no() + "");
														jsonObject.put("item_id", itemID);
														jsonObject.put("market_id", Stove.getMarketType());
														jsonObject.put("code", product.status.code);
													} catch(Exception e) {
													}

													JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, jsonObject,
												    		new com.android.volley.Response.Listener<JSONObject>() {
												        @Override
												        public void onResponse(JSONObject response) {
												        	try {
												            	// A missing return_code throws, is caught, and leads
												            	// to the false report below. Any code other than 0
												            	// also reports false.
												            	int returnCode = response.getInt("return_code");
												            	if(returnCode == 0) {
												            		listener.onResponse(true);
												            		return;
												            	}
												            }catch(Exception e) {
												            }
												        	listener.onResponse(false);
												        }
												    }, new com.android.volley.Response.ErrorListener() {
												        @Override
												        public void onErrorResponse(VolleyError error) {
												        	StoveLogger.e("", "", error);
												        	listener.onResponse(false);
												        }
												    })
												    {
												        @Override
												        public Map<String, String> getHeaders() throws AuthFailureError {
												        	Map<String, String> header = new HashMap<String, String>();
												            // The access token is fetched anew each time Volley
												            // asks for the headers.
												            header.put("Authorization", Stove.getAccessToken(context));
												            return header;
												        }
												    };

												    RequestManager.getInstance(context).addToRequestQueue(postRequest);

													// Returning here skips the failure report below.
													// Every other path through this callback ends in
													// onResponse(false).
													return;
												}
											}
										}
									}
									listener.onResponse(false);
								}

								@Override
								public void onError(String arg0, String arg1, String arg2) {
									listener.onResponse(false);
								}
							});

							// A null Bundle, or one with no "req.id" key, means the command was
							// not accepted, so failure is reported at once.
							if(response == null || response.containsKey("req.id") == false) {
								listener.onResponse(false);
							}
							// After the command is sent, this return skips the trailing failure
							// report, and the result comes through the plugin callbacks.
							return;
						}
					}
					listener.onResponse(false);
				}

				@Override
				public void onLoadFail(int returnCode, String returnMessage) {
					listener.onResponse(false);
				}
			});

			LoadManager.startLoad(loader);
		}
	}

	/**
	 * Unlike the cancel flow, there is no market-type check and no item-info lookup: the caller's
	 * itemID goes straight into the command.
	 */
	public static void historyRequest(IapPlugin plugin, Context context, String itemID, final OnHistoryListener listener) {
		final IapPlugin fPlugin;
		if(plugin == null) {
			fPlugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");
		} else {
			fPlugin = plugin;
		}
		String params = OneStoreUtils.makeCommandHistoryRequest(itemID);
		Bundle response = fPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse data) {
				if(data != null && data.getContentLength() > 0) {
					Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);
					// Success needs a parsed response with code "0000" and a non-empty product
					// list. The first product is then handed to the listener.
					if(response != null && response.result.code.equals("0000") && response.result.product.size() > 0){
						Response.Product product = response.result.product.get(0);
						listener.onResponse(true, product);
						return;
					}
				}

				listener.onResponse(false, null);
			}

			@Override
			public void onError(String arg0, String arg1, String arg2) {
				listener.onResponse(false, null);
			}
		});

		// Handled the same way as in cancelRequest: without a "req.id" in the returned Bundle, the
		// listener gets (false, null).
		if(response == null || response.containsKey("req.id") == false) {
			listener.onResponse(false, null);
		}
	}

	/**
	 * Builds {"method":"request_purchase_history","param":{"appid":<market game
	 * id>,"product_id":[itemID]}}. If any step throws, the empty initial string is returned.
	 */
	public static String makeCommandHistoryRequest(String itemID) {
		String strRequest = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("method", "request_purchase_history");

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("appid", OnlineSetting.getInstance().getMarketGameId());
			JSONArray jsonPid = new JSONArray();
			jsonPid.put(itemID);
			jsonParam.put("product_id", jsonPid);

			jsonRequest.put("param", jsonParam);

			strRequest = jsonRequest.toString();
		} catch(Exception e) {
		}

		return strRequest;
	}

	/**
	 * Same shape as the history command, but with method "change_product_properties" and an added
	 * "action":"cancel_subscription" inside param.
	 */
	public static String makeCommandCancelSubscriptionRequest(String itemID) {
		String strRequest = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("method", "change_product_properties");

			JSONObject jsonParam = new JSONObject();
			jsonParam.put("appid", OnlineSetting.getInstance().getMarketGameId());
			JSONArray jsonPid = new JSONArray();
			jsonPid.put(itemID);
			jsonParam.put("product_id", jsonPid);
			jsonParam.put("action", "cancel_subscription");

			jsonRequest.put("param", jsonParam);

			strRequest = jsonRequest.toString();
		} catch(Exception e) {
		}

		return strRequest;
	}
}
