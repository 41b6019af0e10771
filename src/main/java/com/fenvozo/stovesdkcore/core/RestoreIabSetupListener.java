/*
 * Restores Google in-app purchases left pending after an interrupted payment. Once the billing
 * helper finishes setup, it queries the store inventory. For each stored restore entry, it checks
 * that the store purchase carries the entry's order id as its developer payload, asks the server
 * to confirm the order, and then consumes the purchase. Every outcome that reaches the app goes
 * through StoveNotifier.notifyPurchase with the entry's request id, and is logged via
 * AnalysisWrapper under one funnel code. A stored entry is removed from StoveShare when it has no
 * matching purchase, fails payload verification, or is confirmed by the server with code 0.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

/**
 * @class 구글 상품 복원을 위해, 결제 모듈을 초기화한다.
 *
 */
class RestoreIabSetupListener implements IabHelper.OnIabSetupFinishedListener {

    /**
     * Helper whose setup this listener waits for; the same instance is reused for the inventory
     * query and for consumption, and is disposed when setup fails.
     */
    private final IabHelper mHelper;
    private final Context context;
    /**
     * Raw list that must hold OrderRestoreInfoEntity elements; it is read only after the inventory
     * query succeeds.
     */
    private final ArrayList restoreInfoEntities;

    //==============================================================================================
    // constructor
    //==============================================================================================
    RestoreIabSetupListener(final IabHelper mHelper, final Context context, final ArrayList restoreInfoEntities) {
        // References are stored as given, so the caller's list is the one iterated later.
        this.mHelper = mHelper;
        this.context = context;
        this.restoreInfoEntities = restoreInfoEntities;
    }

    //==============================================================================================
    // IabHelper.OnIabSetupFinishedListener Implements
    //==============================================================================================
    @Override
    public void onIabSetupFinished(IabResult result) {
        StoveLogger.d("StoveCore", "IabHelper Setup finished.");

        // A setup failure ends the restore without notifying the app, so every stored restore
        // entry stays in StoveShare.
        if (result.isFailure()) {
            mHelper.dispose();
            return;
        }

        StoveLogger.d("StoveCore", "IabHelper Setup successful");

        // Runs asynchronously; everything below happens in the callback, after this method has
        // already returned.
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
                StoveLogger.d("StoveCore", "Query inventory finished.");
                // A failed query also ends silently, leaving all stored entries untouched.
                if (result.isFailure()) return;

                // check valid user
                if (Stove.getMemberNo() <= 0) {

                    // analysis
                    AnalysisWrapper.getInstance().send(
                            context,
                            AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                            AnalysisWrapper.ResultCode.InvalidParams);

                    // A member number of zero or below stops before any entry is handled, so
                    // nothing is removed, confirmed or consumed.
                    return;
                }

                // The cast is unchecked, so an element of another type throws ClassCastException
                // when the loop reaches it.
                for (final OrderRestoreInfoEntity orderRestoreInfoEntity : (ArrayList<OrderRestoreInfoEntity>)restoreInfoEntities) {

                    // query 된 아이템 정보가 없을 경우, 현재 처리할 order id가 아니므로 복원하지 않는다.
                    if (null == inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId())
                            || null == inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload()) {
                        // No purchase, or a purchase without a payload, means this entry has
                        // nothing to restore; its record is dropped without any notification to
                        // the app.
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                        continue;
                    }

                    // The payload must equal the stored order id; for example, payload "A" with
                    // stored order "B" takes this branch and reports code 31113.
                    if (!inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload().equals(orderRestoreInfoEntity.getOrderId())) {

                        // remove purchase restore info
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());

                        // analysis
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                AnalysisWrapper.ResultCode.PayloadVerificationFail);

                        // Payload verification 과정에서 오류가 발생한 경우, 서버로 영수증 전달하지 않음.
                        StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                31113,
                                "Payload verification fail. check hack.", orderRestoreInfoEntity.getOrderId()));
                        // Skipping here also skips consumption, so a purchase that fails
                        // verification stays unconsumed in the inventory.
                        continue;
                    }

                    // confirm order
                    RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(context,
                            orderRestoreInfoEntity.getOrderId(),
                            inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
                            inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(),
                            orderRestoreInfoEntity.getNickNameNo(),
                            orderRestoreInfoEntity.getReceiverMemberNo(),
                            orderRestoreInfoEntity.getSenderNickNameNo(),
                            orderRestoreInfoEntity.getReceiverNickNameNo(),
                            new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                // Runs when the confirm request completes, independently of the
                                // consumption started below.
                                @Override
                                public void onLoadSuccess(final ConfirmOrderResult confirmOrderResult) {
                                    // A null result is reported as code -1, and the stored entry
                                    // is kept.
                                    if (confirmOrderResult != null) {
                                        final int code = confirmOrderResult.getReturn_code();
                                        final String message = confirmOrderResult.getReturn_message();

                                        // Any non-zero server code is passed to the app unchanged,
                                        // and the entry stays in StoveShare.
                                        if (code != 0) {

                                            // analysis
                                            AnalysisWrapper.getInstance().send(
                                                    context,
                                                    AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                                    AnalysisWrapper.ResultCode.ServerError);

                                            // server error
                                            StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                                    code,
                                                    message,
                                                    orderRestoreInfoEntity.getOrderId()));

                                            return;
                                        }

                                        // remove purchase restore info
                                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());

                                        // analysis
                                        AnalysisWrapper.getInstance().send(
                                                context,
                                                AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                                AnalysisWrapper.ResultCode.Success);

                                        // Success is reported with code 0 and the server's own
                                        // message, after the entry has been removed.
                                        StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                                code,
                                                message, orderRestoreInfoEntity.getOrderId()));
                                    } else {

                                        // analysis
                                        AnalysisWrapper.getInstance().send(
                                                context,
                                                AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                                AnalysisWrapper.ResultCode.ServerError);

                                        // server error
                                        StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                                -1,
                                                "confirmOrderResult is null", orderRestoreInfoEntity.getOrderId()));
                                    }
                                }

                                // Transport failures report the loader's status code and message;
                                // the stored entry is kept.
                                @Override
                                public void onLoadFail(int statusCode, String message) {

                                    // analysis
                                    AnalysisWrapper.getInstance().send(
                                            context,
                                            AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                            AnalysisWrapper.ResultCode.NetworkError);

                                    // server error
                                    StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                            statusCode,
                                            message, orderRestoreInfoEntity.getOrderId()));
                                }
                            });
                    // The confirm request is only started here; consumption below begins without
                    // waiting for the server's answer.
                    loader.execute();

                    StoveLogger.d("StoveCore", "Query inventory was successful.");
                    StoveLogger.d("StoveCore", "inventory = " + inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId()));

                    // Consumption is skipped when the inventory has no purchase for this item id.
                    if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
                        StoveLogger.d("StoveCore", "We have Item. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()),
                                new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        // Consumption results are only logged; neither success nor
                                        // failure changes stored entries or notifies the app.
                                        StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                        if (result.isSuccess()) {
                                            StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
                                        }

                                        StoveLogger.d("StoveCore", "End consumption flow.");
                                    }
                                });
                    }
                }
            }
        });
    }
}
