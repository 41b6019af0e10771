/*
 * Runs one in-app purchase through the store's IapPlugin for a request passed in the hosting
 * activity's intent, and reports the outcome through StoveNotifier. Control moves as a chain of
 * callbacks: onCreate loads item info, the item listener asks the server for an order id, the
 * order listener calls requestPayment, and the payment callback confirms the order with the server
 * and, for subscriptions, reports the subscription period. The listeners share the fragment's
 * fields, so marketItemID, orderId and mSubscriptionYn must be set by the earlier steps before
 * makeRequest and the confirm step read them. Each step sends an analysis event under funnel code
 * 07 with a step number from 03 to 07.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.ParamsBuilder;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lives for one purchase attempt and ends through finish() or getActivity().finish() on most paths
 * that report a result.
 */
public class TStoreIabFragment extends StoveCoreIabFragment {

    private final String TAG = "TStoreIabFragment";

    /**
     * Created in onCreate and released in onDestroy; the history lookups and the payment request
     * all go through it, so it must exist before itemInfoListener runs.
     */
    private IapPlugin mPlugin;
    /**
     * Set from item info; only the exact string "Y" takes the subscription path, so this default
     * "N", null or any other value means a one-off purchase.
     */
    private String mSubscriptionYn = "N";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All purchase input comes from the activity's intent; without one, the purchase is
        // reported as failed with 31108 and the chain never starts.
        if (getActivity().getIntent() != null) {
            // requestId is echoed back in every PurchaseModel this class builds, so the caller can
            // match each result to its request.
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String productId = getActivity().getIntent().getStringExtra("palmple_message");
            // If initPurchase leaves the activity finishing, setup stops at the next line without
            // creating the plugin.
            initPurchase(productId);
            if (getActivity().isFinishing()) return; // refused, already answered

            String sdkMode = OnlineSetting.getInstance().getLaunchingZone();

            // Only the zone "live" selects the plugin's "release" mode; any other zone, e.g.
            // "sandbox", selects "development".
            if (sdkMode.equals("live")) {
                sdkMode = "release";
            } else {
                sdkMode = "development";
            }

            // The plugin is created before getItemInfo because the item listener may call
            // historyRequest with it.
            mPlugin = IapPlugin.getPlugin(getActivity(), sdkMode);
            // Starts the chain; everything after this happens in itemInfoListener and the
            // listeners it calls.
            getItemInfo(itemInfoListener);
        } else {
            // No order exists yet, so the failure is reported without an order id.
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, "TStore Intent is null."));
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.UnknownException);
            finish();
            return;
        }
    }


    /**
     * Handles the item-info answer: code 0 stores the market item id, price and subscription flag
     * and moves on to order creation; 90001 refreshes the access token and reloads item info; any
     * other code, or a null result, is reported and the activity finishes.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int retCode = itemInfoResult.getReturn_code();
                String retMessage = itemInfoResult.getReturn_message();

                if (retCode == 0) {
                    // These fields feed makeRequest, the restore record and the history lookups
                    // later, so they are set before any branch continues.
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();
                    mSubscriptionYn = itemInfoResult.getContext().getSubscribe_yn();

                    // A missing market id ends the flow here, since the payment request would have
                    // no product to name.
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null"));
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.NotExistMarketItemId);
                        finish();
                        return;
                    }

                    // For subscriptions the store history is checked first, so an item with an
                    // active period is not bought again.
                    if ("Y".equals(mSubscriptionYn)) {
                        OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                            @Override
                            public void onResponse(boolean success, Response.Product product) {
                                // Success with validity below 1, e.g. 0, means no active period
                                // and the purchase goes on; a failed lookup, or validity 1 or
                                // more, fails with 31114.
                                if (success && product.validity < 1) {
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.Success);
                                    getOrderId(onOrderLoadListener);
                                } else {
                                    // The unqualified onLoadFail resolves to this listener's own
                                    // onLoadFail, so the caller gets 31114, a NetworkError event
                                    // is sent and the activity finishes.
                                    onLoadFail(31114, "Exist subscribe item.");
                                }
                            }
                        });
                    } else {
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.Success);
                        getOrderId(onOrderLoadListener);
                    }
                } else if (retCode == 90001) {
                    // 90001 marks an invalid access token.
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    // After a refresh with code 0 and a non-empty token, getItemInfo runs again
                    // with this same listener, so each further 90001 answer triggers another
                    // refresh; a failed refresh reports 40000 and finishes.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                finish();
                            }
                        }
                    });
                } else {
                    // Server codes other than 0 and 90001 are passed to the caller unchanged.
                    StoveToast.showDevToast(getActivity(), "Purchase", retCode, retMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, retCode, retMessage));
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
                    finish();
                }
            } else {
                // A null result is reported as a session error with code 40000.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server."));
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
                finish();
            }
        }

        @Override
        public void onLoadFail(int code, String message) {
            // Transport failures keep the loader's own code and message.
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message));
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.NetworkError);
            finish();
        }
    };

    /**
     * Handles order creation: code 0 stores the server order id and starts the market payment;
     * 90001 refreshes the token and retries getOrderId with this listener; other codes or a null
     * result are reported and the activity finishes.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult result) {
            if (result != null) {
                int retCode = result.getReturn_code();
                String retMessage = result.getReturn_message();

                if (retCode == 0) {
                    // orderId must be set before requestPayment, since makeRequest sends it as the
                    // tid and the restore record and confirm step use it.
                    orderId = result.getContext().getOrderID();
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.Success);
                    // From here the purchase result arrives through the plugin callback registered
                    // inside requestPayment.
                    requestPayment();
                } else if (retCode == 90001) {
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", retCode, retMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, retCode, retMessage));
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
                    finish();
                    return;
                }
            } else {
                // Unlike the item step, a null order result is reported as "Network Error." with
                // 40000.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error."));
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
                finish();
            }
        }

        @Override
        public void onLoadFail(int code, String message) {
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message));
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.NetworkError);
            finish();
        }
    };

    /**
     * Sends the payment request and returns true only when the plugin's returned Bundle carries a
     * non-empty "req.id"; the purchase result comes later to the RequestCallback. On "0000" the
     * callback stores a restore record, confirms the order and returns without finishing, leaving
     * the confirm callbacks to end the activity; every other response is reported and then
     * followed by finish().
     */
    private boolean requestPayment() {
        boolean started = false;
        String params = makeRequest();
        StoveLogger.d(TAG, params);

        Bundle req = mPlugin.sendPaymentRequest(params, new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse res) {
                // A null response or one with zero content length counts as no data and is
                // reported with 20000.
                if (res != null && res.getContentLength() > 0) {
                    String resJson = res.getContentToString();
                    // The JSON body is parsed into Response; its result code, message, txid and
                    // receipt drive the branches below.
                    Response resObj = StoveGson.gson.fromJson(resJson, Response.class);
                    if (resObj != null) {
                        // Only "0000" counts as a completed market payment.
                        if (resObj.result.code.equals("0000")) {
                            StoveLogger.d(TAG, "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.Success);

                            //save purchase restore information
                            OrderRestoreInfoEntity purchaseRestoreInfoEntity = new OrderRestoreInfoEntity();
                            // The record holds what is needed to confirm the order again: market
                            // item, order id, nickname numbers, receiver and request id. It is
                            // written before confirmOrder and removed only after confirmation
                            // succeeds, so a payment the server has not yet confirmed stays on
                            // record in StoveShare.
                            purchaseRestoreInfoEntity.setMarketItemId(marketItemID);
                            purchaseRestoreInfoEntity.setOrderId(orderId);
                            purchaseRestoreInfoEntity.setNickNameNo(nicknameNo);
                            purchaseRestoreInfoEntity.setSenderNickNameNo(sNicknameNo);
                            purchaseRestoreInfoEntity.setReceiverMemberNo(rMemberNo);
                            purchaseRestoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
                            purchaseRestoreInfoEntity.setRequestId(requestId);
                            StoveShare.addPurchaseRestoreInfo(getActivity(), purchaseRestoreInfoEntity);

                            // Passes the market's txid and receipt to the server confirm call.
                            confirmOrder(resObj.result.txid, resObj.result.receipt, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                @Override
                                public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                    if (confirmOrderResult != null) {
                                        int retCode = confirmOrderResult.getReturn_code();
                                        String retMessage = confirmOrderResult.getReturn_message();

                                        if (retCode == 0) {
                                            // For subscriptions, success is reported only after
                                            // the subscription period has been sent to the server;
                                            // one-off items are reported right away.
                                            if ("Y".equals(mSubscriptionYn)) {
                                                OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                                                    @Override
                                                    public void onResponse(boolean success, Response.Product product) {
                                                        // The PUT is built only when the history lookup
                                                        // succeeds with validity above 0.
                                                        if (success && product.validity > 0) {
                                                            // The body carries the order id plus the product's
                                                            // status code and start and end dates as the history
                                                            // returned them.
                                                            JSONObject body = new JSONObject();
                                                            try {
                                                                body.put("order_id", orderId);
                                                                body.put("code", product.status.code);
                                                                body.put("startDate", product.startDate);
                                                                body.put("endDate", product.endDate);
                                                            } catch (Exception e) {
                                                            }

                                                            com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    try {
                                                                        // Only return_code 0 completes the purchase; any
                                                                        // other code, or a body without return_code, falls
                                                                        // through to the onLoadFail call below.
                                                                        if (response.getInt("return_code") == 0) {
                                                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
                                                                            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                                            // retCode and retMessage are the confirm result's
                                                                            // values, so the caller receives code 0 together
                                                                            // with the order id.
                                                                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, retCode, retMessage, orderId));
                                                                            // getActivity() can be null once the fragment is
                                                                            // detached, hence the check before finishing.
                                                                            if (getActivity() != null) {
                                                                                getActivity().finish();
                                                                            }
                                                                            return;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        StoveLogger.e(TAG, "", e);
                                                                    }
                                                                    // The unqualified onLoadFail resolves to the
                                                                    // enclosing confirm listener's onLoadFail, which
                                                                    // sends a NetworkError event and calls
                                                                    // failToConfirmOrder with 39001.
                                                                    onLoadFail(39001, "Network Error");
                                                                }
                                                            };

                                                            com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    // Volley errors take the same 39001 path.
                                                                    onLoadFail(39001, "Network Error");
                                                                }
                                                            };

                                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, body, responseListener, errorListener) {
                                                                @Override
                                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                                    HashMap<String, String> headers = new HashMap<String, String>();
                                                                    headers.put("Authorization", Stove.getAccessToken(getActivity()));

                                                                    return headers;
                                                                }
                                                            };

                                                            // Queues the PUT on the shared RequestManager queue;
                                                            // the listeners above run when it completes.
                                                            RequestManager.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // One-off items complete here: event, restore record
                                                // removed, caller notified with the order id,
                                                // activity finished.
                                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
                                                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, retCode, retMessage, orderId));
                                                if (getActivity() != null) {
                                                    getActivity().finish();
                                                }
                                            }
                                        } else if (retCode == 90001) {
                                            // 90001 on confirm refreshes the token and then runs
                                            // confirmOrder once more.
                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                                            StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                                @Override
                                                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                        // The retry's listener has no token handling of its
                                                        // own; it reports success like the one-off path,
                                                        // without the subscription history step, and sends
                                                        // any failure to failToConfirmOrder.
                                                        confirmOrder(marketOrderId, marketTokenId, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                            @Override
                                                            public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                                                if (confirmOrderResult != null) {
                                                                    int retCode = confirmOrderResult.getReturn_code();
                                                                    String retMessage = confirmOrderResult.getReturn_message();

                                                                    if (retCode == 0) {
                                                                        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, retCode, retMessage, orderId));
                                                                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
                                                                        if (getActivity() != null) {
                                                                            getActivity().finish();
                                                                        }
                                                                        return;
                                                                    } else {
                                                                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                                                    }

                                                                    // Non-zero codes reach here after their ServerError
                                                                    // event.
                                                                    failToConfirmOrder(retCode, retMessage);
                                                                } else {
                                                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                                                    failToConfirmOrder(-1, "confirmOrderResult is null");
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadFail(int code, String message) {
                                                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.NetworkError);
                                                                failToConfirmOrder(code, message);
                                                            }
                                                        });
                                                    } else {
                                                        // A failed refresh reports 40000 with the order id
                                                        // and leaves the restore record in place.
                                                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                                        StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId));
                                                    }
                                                }
                                            });
                                        } else {
                                            // Other confirm codes go to failToConfirmOrder with
                                            // the server's code and message.
                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                            failToConfirmOrder(retCode, retMessage);
                                        }
                                    } else {
                                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                        failToConfirmOrder(-1, "confirmOrderResult is null");
                                    }
                                }

                                @Override
                                public void onLoadFail(int code, String message) {
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.NetworkError);
                                    failToConfirmOrder(code, message);
                                }
                            });
                            // Returning here skips the finish() at the end of onResponse; the
                            // confirm callbacks end the activity instead.
                            return;
                        } else if (resObj.result.code.equals("9100")) {
                            // Code "9100" is reported to the caller as 31105 with the market's
                            // message and logged as a user cancel at step 05.
                            StoveLogger.d(TAG, "Failed to request to purchase a item #0");
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, resObj.result.message));
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UserCanceled);
                        } else {
                            StoveLogger.d(TAG, "Failed to request to purchase a item #1");
                            // Other market codes are parsed as a decimal int and passed on, e.g.
                            // "1234" becomes 1234.
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(resObj.result.code), resObj.result.message));
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.MarketServerError);
                        }
                    } else {
                        String errMsg = "onResponse() invalid response data";
                        StoveLogger.d(TAG, errMsg);
                        StoveToast.showToast(getActivity(), errMsg);
                        // Removes any restore record stored under this order id before reporting
                        // the bad response.
                        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, errMsg));
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.StartBillingError);
                    }
                } else {
                    String errMsg = "onResponse() response data is null";
                    StoveLogger.d(TAG, errMsg);
                    StoveToast.showToast(getActivity(), errMsg);
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, errMsg));
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.StartBillingError);
                }
                // Reached by every response other than "0000", including the parsed failures
                // above.
                finish();
            }

            // Plugin-level errors carry their code as a string, which is parsed as a decimal int
            // before it is reported.
            public void onError(String reqid, String errcode, String errmsg) {
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.MarketServerError);
                StoveLogger.d(TAG, "Failed to request to purchase a item #2");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(errcode), errmsg));
                finish();
            }
        });

        if (req != null) {
            // The plugin's Bundle key "req.id" holds its id for this request; an absent or empty
            // id means the request did not start.
            mRequestId = req.getString("req.id");
            if (mRequestId != null && mRequestId.length() != 0) {
                started = true;
            }
        }
        return started;
    }

    /**
     * Builds the plugin's payment parameters from the market game id, marketItemID and orderId, so
     * both fields must be set before requestPayment.
     */
    private String makeRequest() {

        ParamsBuilder pb = new ParamsBuilder();
        pb
                .put("appid", OnlineSetting.getInstance().getMarketGameId())
                .put("product_id", marketItemID)
                .put("tid", orderId);

        return pb.build(); // built params
    }

    /**
     * Id the plugin assigned to the last payment request; only requestPayment sets it.
     */
    private String mRequestId;

    @Override
    public void onDestroy() {
        // exit() releases the plugin, and nulling the field keeps a repeated onDestroy from
        // calling exit() again.
        if (mPlugin != null) {
            mPlugin.exit();
            mPlugin = null;
        }
        super.onDestroy();
    }
}
