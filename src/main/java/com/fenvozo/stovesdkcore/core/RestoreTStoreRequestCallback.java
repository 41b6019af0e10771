/*
 * Handles the TStore reply to a restore request for one stored order. It parses the JSON body, and
 * when the result code is "0000", it confirms the order on the server with the transaction id and
 * receipt. Outcomes are reported through StoveNotifier.notifyPurchase with the entry's request id.
 * Unlike the other restore listeners, this callback neither removes the StoveShare entry nor sends
 * analysis events.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * @class TStore 상품복원 요청의 결과를 처리한다.
 *
 */
class RestoreTStoreRequestCallback implements IapPlugin.RequestCallback {

    /**
     * The single stored order this callback answers for; its request id tags every notification.
     */
    private final OrderRestoreInfoEntity orderRestoreInfoEntity;
    private final Context context;

    //==============================================================================================
    // constructor
    //==============================================================================================
    RestoreTStoreRequestCallback(final OrderRestoreInfoEntity orderRestoreInfoEntity, final Context context) {
        this.orderRestoreInfoEntity = orderRestoreInfoEntity;
        this.context = context;
    }

    //==============================================================================================
    // IapPlugin.RequestCallback
    //==============================================================================================
    @Override
    public void onResponse(IapResponse data) {
        // A null reply or a body length of zero or below is reported as code 20000 before any
        // parsing is attempted.
        if (null == data || data.getContentLength() <= 0) {
            StoveLogger.d("StoveCore", "onResponse() response data is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() response data is null"));
            return;
        }

        // parsing
        final Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);

        // A null parse result is also reported as 20000. A result code other than "0000" falls
        // through both branches and ends with no notification.
        if (null == response) {
            StoveLogger.d("StoveCore", "onResponse() invalid response data");
            StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() invalid response data"));
        } else if (response.result.code.equals("0000")) {
            StoveLogger.d("StoveCore", "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");

            // OrderConfirm 수행
            RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(context,
                    orderRestoreInfoEntity.getOrderId(),
                    response.result.txid,
                    response.result.receipt,
                    orderRestoreInfoEntity.getNickNameNo(),
                    orderRestoreInfoEntity.getReceiverMemberNo(),
                    orderRestoreInfoEntity.getSenderNickNameNo(),
                    orderRestoreInfoEntity.getReceiverNickNameNo(),
                    new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                        // Server answers are reported without touching stored restore data,
                        // whatever the code.
                        @Override
                        public void onLoadSuccess(final ConfirmOrderResult confirmOrderResult) {
                            if (confirmOrderResult != null) {
                                final int code = confirmOrderResult.getReturn_code();
                                final String message = confirmOrderResult.getReturn_message();

                                // Non-zero codes are forwarded unchanged; success uses the same
                                // notification shape with code 0 and the server message.
                                if (code != 0) {

                                    // server error
                                    StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                            code,
                                            message, orderRestoreInfoEntity.getOrderId()));

                                    return;
                                }
                                StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                        code,
                                        message, orderRestoreInfoEntity.getOrderId()));
                            } else {

                                // server error
                                StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                        -1,
                                        "confirmOrderResult is null", orderRestoreInfoEntity.getOrderId()));
                            }
                        }

                        // Transport failures report the loader's status code and message.
                        @Override
                        public void onLoadFail(int statusCode, String message) {

                            // server error
                            StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                    statusCode,
                                    message, orderRestoreInfoEntity.getOrderId()));
                        }
                    });
            // Starts the confirm request; the response callback has already returned by the time
            // it completes.
            loader.execute();
        }
    }

    @Override
    public void onError(final String reqid, final String errcode, final String errmsg) {
        StoveLogger.d("StoveCore", "Failed to request to purchase a item");

        // The store's error code must be numeric; a non-numeric value throws
        // NumberFormatException, and then no notification is sent.
        StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                Integer.parseInt(errcode),
                errmsg));
    }
}
