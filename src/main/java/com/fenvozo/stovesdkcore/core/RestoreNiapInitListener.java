/*
 * Restores pending purchases through NIAPHelper once the helper has initialized. It lists the
 * purchases, asks the store to consume each one, and then asks the server to confirm orders built
 * from the stored restore entries. Each purchase is paired with every entry in restoreInfo. With 2
 * purchases and 3 entries, 6 confirm requests are made, each using the purchase's payment sequence
 * and the entry's order data. Server outcomes go to StoveNotifier.notifyPurchase and
 * AnalysisWrapper, and an entry is removed from StoveShare only when the server returns code 0.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @class NIAPHelper를 초기화 한 리스너 클래스
 * 초기화가 성공하면 recover 로직을 수행한다.
 *
 */
class RestoreNiapInitListener implements NIAPHelper.OnInitializeFinishedListener {

    /**
     * Helper this listener was registered on; it is also used to list and consume purchases after
     * initialization.
     */
    private final NIAPHelper niapHelper;
    private final Context context;
    /**
     * Raw list that must hold OrderRestoreInfoEntity elements; the cast is unchecked and happens
     * when the confirm loop iterates it.
     */
    private final ArrayList restoreInfo;
    /**
     * Passed to the confirm loader in the argument position that the Google restore flow fills
     * with the purchase token.
     */
    private final String BASE64_PUBLIC_KEY;

    //==============================================================================================
    // constructor
    //==============================================================================================
    RestoreNiapInitListener(final NIAPHelper niapHelper, final Context context, final ArrayList restoreInfo, final String BASE64_PUBLIC_KEY) {
        this.niapHelper = niapHelper;
        this.context = context;
        this.restoreInfo = restoreInfo;
        this.BASE64_PUBLIC_KEY = BASE64_PUBLIC_KEY;
    }

    //==============================================================================================
    // OnInitializeFinishedListener Implements
    //==============================================================================================
    @Override
    public void onSuccess() {
        StoveLogger.i("StoveCore", "NIAPHelper initialize finished");

        // Listing is asynchronous; consumption and confirmation happen only in the success
        // callback below.
        niapHelper.getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
            // A failed listing ends the restore with no log, analysis event or notification.
            @Override
            public void onFail(NIAPHelperErrorType errorType) {

            }

            @Override
            public void onSuccess(List<Purchase> purchases) {

                // An empty or null purchase list means nothing is consumed or confirmed, and
                // stored entries stay as they are.
                if (niapHelper == null || purchases == null || purchases.size() <= 0) {
                    return;
                }

                // Within each iteration, consumption is requested before the member check and
                // before confirmation, so a purchase is consumed even if its order is never
                // confirmed.
                for (Purchase purchase : purchases) {

                    // Client 소비처리
                    niapHelper.consumeAsync(purchase, new NIAPHelper.ConsumeListener() {
                        @Override
                        public void onSuccess(Purchase purchase) {
                            // Consumption results are only logged, both at error level, and do not
                            // affect confirmation.
                            StoveLogger.e("StoveCore", "Consume Success.");
                        }

                        @Override
                        public void onFail(NIAPHelperErrorType errorType) {
                            StoveLogger.e("StoveCore", "Consume Fail." + errorType.getErrorCode() + " " + errorType.getErrorDetails());
                        }
                    });

                    if (Stove.getMemberNo() <= 0) {

                        // analysis
                        AnalysisWrapper.getInstance().send(
                                context,
                                AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                AnalysisWrapper.ResultCode.InvalidParams);

                        // Returning here exits the whole callback. The first purchase has already
                        // been sent for consumption, but later purchases are neither consumed nor
                        // confirmed.
                        return;
                    }

                    // confirm order
                    for (final OrderRestoreInfoEntity orderRestoreInfoEntity : (ArrayList<OrderRestoreInfoEntity>)restoreInfo) {
                        // Every stored entry is confirmed against the current purchase's payment
                        // sequence, so one entry can be submitted once per purchase.
                        RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(context,
                                orderRestoreInfoEntity.getOrderId(),
                                purchase.getPaymentSeq(),
                                BASE64_PUBLIC_KEY,
                                orderRestoreInfoEntity.getNickNameNo(),
                                orderRestoreInfoEntity.getReceiverMemberNo(),
                                orderRestoreInfoEntity.getSenderNickNameNo(),
                                orderRestoreInfoEntity.getReceiverNickNameNo(),
                                new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                    @Override
                                    public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                        // A null result is reported as code -1, and the entry is
                                        // kept.
                                        if (confirmOrderResult != null) {
                                            final int code = confirmOrderResult.getReturn_code();
                                            final String message = confirmOrderResult.getReturn_message();

                                            // A non-zero server code is forwarded unchanged, and
                                            // the entry stays in StoveShare.
                                            if (code != 0) {

                                                // analysis
                                                AnalysisWrapper.getInstance().send(
                                                        context,
                                                        AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                                        AnalysisWrapper.ResultCode.ServerError);

                                                // server error
                                                StoveNotifier.notifyPurchase(new PurchaseModel(orderRestoreInfoEntity.getRequestId(),
                                                        code,
                                                        message, orderRestoreInfoEntity.getOrderId()));

                                                return;
                                            }

                                            // remove purchase restore info
                                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());

                                            // analysis
                                            AnalysisWrapper.getInstance().send(
                                                    context,
                                                    AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                                                    AnalysisWrapper.ResultCode.Success);

                                            // Only StoveShare is updated on success; the in-memory
                                            // restoreInfo list is unchanged, so later purchases
                                            // still iterate this entry.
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

                                    // Transport failures report the loader's status code and
                                    // message; the entry is kept.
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
                        loader.execute();

                    }
                }

            }
        });
    }

    /**
     * Initialization failure is recorded as ServerError in analysis and logged, but the app
     * receives no purchase notification.
     */
    @Override
    public void onFail(NIAPHelperErrorType errorType) {
        AnalysisWrapper.getInstance().send(
                context,
                AnalysisWrapper.FunnalCode.SetCharacter.code("03", "00"),
                AnalysisWrapper.ResultCode.ServerError);
        StoveLogger.e("StoveCore", errorType.getErrorCode() + " " + errorType.getErrorDetails());
    }
}
