/*
 * Runs one in-app purchase through NIAPHelper, from helper start-up to server confirmation, and
 * reports the outcome through StoveNotifier.notifyPurchase tagged with requestId. The steps chain
 * through callbacks in a fixed order. onCreate builds the helper, then initialization fetches item
 * info, then leftover purchases are consumed and an order is created, then payment is requested,
 * and finally the order is confirmed with the server. The callbacks share state inherited from
 * StoveCoreIabFragment (requestId, orderId, marketItemID and others), and each step stores what
 * the next one reads. Most failure branches notify, send an analytics code and call finish().
 */
package com.fenvozo.stovesdkcore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class NStoreIabFragment extends StoveCoreIabFragment {
    private final String TAG = "NStoreIabFragment";

    /**
     * Read from StoveShare in onCreate. It is passed both to the NIAPHelper constructor and to
     * confirmOrder. A null or empty value stops the flow before any helper exists, and onDestroy
     * clears it.
     */
    private String BASE64_PUBLIC_KEY;

    /**
     * Created in onCreate, then terminated and set back to null in onDestroy. The callbacks check
     * it for null so that a late callback after onDestroy does not call into a released helper.
     */
    private NIAPHelper niapHelper = null;
    /**
     * Passed to requestPayment. onActivityResult forwards every result to the helper, which tells
     * whether the result belongs to it.
     */
    private static final int NIAP_REQUEST_CODE = 321;

    /**
     * First callback in the chain, fired once niapHelper.initialize completes.
     */
    private NIAPHelper.OnInitializeFinishedListener onInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onSuccess() {
            if (niapHelper != null) {
                StoveLogger.i(TAG, "NIAPHelper initialize finished");
                // Initialization succeeded, so the next step fetches item info into
                // itemInfoListener.
                getItemInfo(itemInfoListener);
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // A missing or outdated app store gets a dialog instead of a notification. The
            // dialog's buttons decide whether a cancel notification is sent.
            if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                updateOrInstall(getActivity());
            } else {
                // Any other init error is reported with the helper's own error code and details,
                // and the purchase ends.
                String message = "NIAPHelper initialize failed error has occurred \ncode : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();
                PurchaseModel purchaseModel = new PurchaseModel(requestId, errorType.getErrorCode(), message);
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.NIAPHelperInitializeFailed);
                finish();
            }
        }
    };

    /**
     * Handles the item info response. On success it records the market item and clears old
     * purchases before an order is created.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int return_code = itemInfoResult.getReturn_code();
                String return_message = itemInfoResult.getReturn_message();

                // A return code of 0 is the only branch that moves the purchase forward.
                if (return_code == 0) {
                    // Both values go into inherited fields. marketItemID is later written into the
                    // restore entity and passed to requestPayment.
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();
                    // marketItemID Null 체크를 한번 한다.
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        PurchaseModel purchaseModel = new PurchaseModel(requestId, 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(purchaseModel);
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.InvalidMarketItemID);
                        finish();
                    } else {
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.Success);
                        // Before a new order is made, purchases the store still reports as owned
                        // are fetched so they can be consumed.
                        niapHelper.getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
                            @Override
                            public void onFail(NIAPHelperErrorType errorType) {
                                StoveToast.showToast(getActivity(), errorType.getErrorDetails());
                                PurchaseModel purchaseModel = new PurchaseModel(requestId, errorType.getErrorCode(), errorType.getErrorDetails());
                                StoveNotifier.notifyPurchase(purchaseModel);
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.MarketServerError);
                                finish();
                            }

                            @Override
                            public void onSuccess(List<Purchase> purchases) {
                                // The helper may have been released by onDestroy while the query
                                // was running.
                                if (niapHelper == null) {
                                    StoveToast.showToast(getActivity(), "niapHelper Problem. niapHelper is null.");
                                    PurchaseModel purchaseModel = new PurchaseModel(requestId, 20000, "niapHelper Problem. niapHelper is null.");
                                    StoveNotifier.notifyPurchase(purchaseModel);
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.StartBillingError);
                                    finish();
                                } else {
                                    // Each leftover purchase is consumed with a listener that
                                    // ignores the outcome. getOrderId below is called right after
                                    // these requests are issued, without waiting for any of them
                                    // to finish.
                                    if (purchases != null && purchases.size() > 0) {
                                        for (Purchase purchase : purchases) {
                                            niapHelper.consumeAsync(purchase, new NIAPHelper.ConsumeListener() {
                                                @Override
                                                public void onFail(NIAPHelperErrorType arg0) {
                                                }

                                                @Override
                                                public void onSuccess(Purchase arg0) {
                                                }
                                            });
                                        }
                                    }
                                    getOrderId(onOrderLoadListener);
                                }
                            }
                        });
                    }
                } else if (return_code == 90001) {//Refresh Token 유효성 검사
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int code, String message, String accessToken) {
                            // The retry only happens when the refresh returns code 0 and a
                            // non-empty token. Anything else ends the purchase with the session
                            // error.
                            if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                PurchaseModel purchaseModel = new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId);
                                StoveNotifier.notifyPurchase(purchaseModel);
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                finish();
                            }
                        }
                    });
                } else {
                    // Any other code is forwarded unchanged to the caller, together with the
                    // server's message.
                    StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
                    PurchaseModel purchaseModel = new PurchaseModel(requestId, return_code, return_message);
                    StoveNotifier.notifyPurchase(purchaseModel);
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
                    finish();
                }
            } else {
                // A null result counts as a session error with code 40000, the same as a failed
                // token refresh.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
                finish();
            }
        }

        @Override
        public void onLoadFail(int code, String message) {
            // Transport failures pass on the loader's own code and message.
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.NetworkError);
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            PurchaseModel purchaseModel = new PurchaseModel(requestId, code, message);
            StoveNotifier.notifyPurchase(purchaseModel);
            finish();
        }
    };

    /**
     * Handles order creation. On success it saves restore info and starts the store payment.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int return_code = orderResult.getReturn_code();
                String return_message = orderResult.getReturn_message();

                if (return_code == 0) {
                    // orderId is shared by every later step: the restore entity key, the payment
                    // payload, payload verification and every notification that carries an order
                    // id.
                    orderId = orderResult.getContext().getOrderID();

                    // Snapshot of the buyer, receiver and item fields, written to storage before
                    // payment. Every terminal branch of requestPaymentListener except the
                    // confirmOrder failure paths removes it again by orderId.
                    OrderRestoreInfoEntity orderRestore = new OrderRestoreInfoEntity();
                    orderRestore.setMarketItemId(marketItemID);
                    orderRestore.setOrderId(orderId);
                    orderRestore.setNickNameNo(nicknameNo);
                    orderRestore.setSenderNickNameNo(sNicknameNo);
                    orderRestore.setReceiverMemberNo(rMemberNo);
                    orderRestore.setReceiverNickNameNo(rNicknameNo);
                    orderRestore.setRequestId(requestId);

                    // 수건 지급 confirmOrder 로 실패할 경우 storage 에 꼭 저장해야한다.
                    StoveShare.addPurchaseRestoreInfo(getActivity(), orderRestore);

                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.Success);
                    // orderId is sent as an argument of the payment request, and
                    // verifyDeveloperPayload later expects it back as the purchase's developer
                    // payload. The result arrives through onActivityResult and then
                    // requestPaymentListener.
                    niapHelper.requestPayment(getActivity(), marketItemID, orderId, NIAP_REQUEST_CODE, requestPaymentListener);
                } else if (return_code == 90001) {//Refresh Token 유효성 검사
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int code, String message, String accessToken) {
                            if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                PurchaseModel purchaseModel = new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId);
                                StoveNotifier.notifyPurchase(purchaseModel);
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                finish();
                            }
                        }
                    });
                } else {
                    // Server rejections are forwarded with the server's own code and message.
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
                    StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
                    PurchaseModel purchaseModel = new PurchaseModel(requestId, return_code, return_message);
                    StoveNotifier.notifyPurchase(purchaseModel);
                    finish();
                }
            } else {
                // A null order result is reported as a network error with code 40000.
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 40000, "Network Error.");
                StoveNotifier.notifyPurchase(purchaseModel);
                finish();
            }
        }

        @Override
        public void onLoadFail(int code, String message) {
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            PurchaseModel purchaseModel = new PurchaseModel(requestId, code, message);
            StoveNotifier.notifyPurchase(purchaseModel);
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.NetworkError);
            finish();
        }
    };

    /**
     * Receives the store payment outcome. Only a verified purchase reaches confirmOrder, and the
     * other branches remove the saved restore info.
     */
    private NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
        @Override
        public void onSuccess(final Purchase purchase) {
            // No helper means nothing can be consumed or confirmed, so the saved restore entry is
            // dropped before finishing.
            if (niapHelper == null) {
                StoveToast.showToast(getActivity(), "niapHelper Problem. niapHelper is null.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 20000, "niapHelper Problem. niapHelper is null.");
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.StartBillingError);
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                finish();
            } else if (!verifyDeveloperPayload(orderId, purchase)) {
                StoveLogger.e(TAG, "Error has occurred while purchasing. Payload verification failed.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 31113, "Error has occurred while purchasing. Payload verification failed.", orderId);
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.PayloadVerificationFail);
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                finish();
            } else {
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.Success);
                // The server confirms the purchase using the store's payment sequence together
                // with the billing key.
                confirmOrder(purchase.getPaymentSeq(), BASE64_PUBLIC_KEY, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                    @Override
                    public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                        // The consume request is sent as soon as any confirmOrder response
                        // arrives, before its return code is checked. Its outcome is handled
                        // separately by consumeListener.
                        niapHelper.consumeAsync(purchase, consumeListener);
                        if (confirmOrderResult != null) {
                            int return_code = confirmOrderResult.getReturn_code();
                            String return_message = confirmOrderResult.getReturn_message();

                            // Only on confirmed success is the restore entry removed and a success
                            // notification sent with orderId. The host activity is finished
                            // directly, not through finish().
                            if (return_code == 0) {
                                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                PurchaseModel purchaseModel = new PurchaseModel(requestId, return_code, return_message, orderId);
                                StoveNotifier.notifyPurchase(purchaseModel);
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else if (return_code == 90001) {//Refresh Token 유효성 검사
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int code, String message, String accessToken) {
                                        if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                            // The retry passes the inherited marketOrderId and
                                            // marketTokenId as its first two arguments.
                                            confirmOrder(marketOrderId, marketTokenId, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                @Override
                                                public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                                    if (confirmOrderResult != null) {
                                                        int return_code = confirmOrderResult.getReturn_code();
                                                        String return_message = confirmOrderResult.getReturn_message();

                                                        if (return_code == 0) {
                                                            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                            PurchaseModel purchaseModel = new PurchaseModel(requestId, return_code, return_message, orderId);
                                                            StoveNotifier.notifyPurchase(purchaseModel);
                                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
                                                            if (getActivity() != null) {
                                                                getActivity().finish();
                                                            }
                                                        } else {
                                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                                            failToConfirmOrder(return_code, return_message);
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
                                        } else {
                                            // A failed refresh is reported as a session error that
                                            // carries orderId.
                                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.RefreshTokenServerError);
                                            StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                            PurchaseModel purchaseModel = new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId);
                                            StoveNotifier.notifyPurchase(purchaseModel);
                                        }
                                    }
                                });
                            } else {
                                // Any other confirmation code goes to the inherited
                                // failToConfirmOrder with the server's code and message.
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                                failToConfirmOrder(return_code, return_message);
                            }
                        } else {
                            // A null confirmation is passed on with code -1.
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
                            failToConfirmOrder(-1, "confirmOrderResult is null");
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String message) {
                        // A transport failure during confirmation also goes to failToConfirmOrder,
                        // with the loader's code.
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.NetworkError);
                        failToConfirmOrder(code, message);
                    }
                });
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.MarketServerError);
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                complain("Purchase signature verification has been failed", errorType);
            } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                complain("There is some problem on NAVER APPSTORE.", errorType);
            } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
                complain("There is some network problem on purchasing. Please retry.", errorType);
            } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                complain("You already owned same product.", errorType);
            } else {
                complain("requestPayment fail", errorType);
            }
        }

        @Override
        public void onCancel() {
            StoveLogger.d(TAG, "Purchase has been canceled.");
            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UserCanceled);
            PurchaseModel purchaseModel = new PurchaseModel(requestId, 31105, "user canceled", orderId);
            StoveNotifier.notifyPurchase(purchaseModel);
            finish();
        }
    };

    /**
     * Used only after confirmOrder. A failure goes through complain, which notifies and finishes
     * on its own, separately from the confirmation outcome that was already reported.
     */
    NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {
        @Override
        public void onSuccess(Purchase purchase) {
            StoveLogger.d(TAG, "Consume Success : " + purchase.getProductCode());
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
                complain("You don't have product.", errorType);
            } else {
                complain("consumeAsync failed", errorType);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getIntent() != null) {
            // requestId is read before initPurchase, so any notification sent during setup can
            // already carry it.
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String message = getActivity().getIntent().getStringExtra("palmple_message");
            // initPurchase is inherited and may finish the host activity. The check after it
            // returns before any billing setup starts.
            initPurchase(message);
            if (getActivity().isFinishing()) return; // refused, already answered

            BASE64_PUBLIC_KEY = StoveShare.getInAppBillingKey(getActivity());

            // A missing billing key stops the flow with code 31109 before NIAPHelper is created.
            // Without the key, neither the helper nor confirmOrder could be given one.
            if (StoveUtils.isNull(BASE64_PUBLIC_KEY)) {
                StoveLogger.e(TAG, "InappBillingKey is null");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 31109, "InappBillingKey is null");
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.InvalidInappbillingkey);
                finish();
                return;
            }

            // The helper needs the host activity and the key. initialize is asynchronous, and its
            // result continues in onInitializeFinishedListener.
            niapHelper = new NIAPHelper(getActivity(), BASE64_PUBLIC_KEY);
            niapHelper.initialize(onInitializeFinishedListener);
        }
    }

    /**
     * Returns true only when the purchase's developer payload equals orderId exactly. For example,
     * order "A1" with payload "A1" passes, while payload "a1" or a null payload fails. orderId
     * itself must be non-null here.
     */
    boolean verifyDeveloperPayload(String orderId, Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (orderId.equals(payload)) {
            return true;
        }

        return false;
    }

    /**
     * The caller's text m appears only in the log line. The notification sends the helper's error
     * code and details with orderId, then the purchase is ended with finish().
     */
    private void complain(String m, NIAPHelperErrorType errorType) {
        String message = m + " error has occurred \ncode : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();
        StoveLogger.e(TAG, message);
        PurchaseModel purchaseModel = new PurchaseModel(requestId, errorType.getErrorCode(), errorType.getErrorDetails(), orderId);
        StoveNotifier.notifyPurchase(purchaseModel);
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.UnknownException);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (niapHelper != null) {
            if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
                StoveLogger.d(TAG, "NIAP Helper does not handle onActivityResult");
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "NIAP Helper handles onActivityResult");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Terminating the helper and nulling the field lets late callbacks see the release through
        // their null checks.
        if (niapHelper != null) {
            Log.d(TAG, "release helper");
            niapHelper.terminate();
            niapHelper = null;
        }
        BASE64_PUBLIC_KEY = null;
        super.onDestroy();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the app store package is absent. The catch
     * logs this and leaves the result false.
     */
    private boolean isAppStoreInstalled(final Context context) {
        boolean appInstalled = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.nhn.android.appstore", 0);
            if (pi != null)
                appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            StoveLogger.e(TAG, "패키지 정보를 찾을 수 없습니다. 앱스토어앱 설치가 필요합니다.");
        }
        return appInstalled;
    }

    /**
     * Used only when initialization asks for an app store install or update. If the app is
     * present, it must be outdated, so the update dialog is shown. Otherwise the install dialog is
     * shown.
     */
    private void updateOrInstall(Activity context) {
        if (isAppStoreInstalled(context)) {
            showAppstoreUpdate(context);
        } else {
            showAppstoreInstallDialog(context);
        }
    }

    /**
     * This dialog cannot be dismissed with back or an outside touch, so the user must pick a
     * button. Confirming opens the install page and ends this screen. Cancelling reports code
     * 31105 as a user cancel.
     */
    private void showAppstoreInstallDialog(Activity context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("네이버 앱스토어 설치 후 구매가 가능합니다.\n앱스토어 앱을 설치하시겠습니까?");

        alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets the page open in its own task, which is needed
                    // because finish() follows immediately.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("http://m.nstore.naver.com/appstore/downloadNaverAppStore.nhn");
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    StoveLogger.e(TAG, "앱스토어앱 설치 페이지 이동중 알 수 없는 오류가 발생하였습니다. " + e.toString());
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UnknownException);
                    finish();
                }
            }
        });

        alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StoveLogger.d(TAG, "업데이트를 취소하였습니다.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 31105, "user canceled", orderId);
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UserCanceled);
                finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Has only an update button. Outside touches are ignored, but the dialog stays cancelable by
     * the back key, and that cancel is reported through the OnCancelListener as a user cancel.
     */
    private void showAppstoreUpdate(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("유료 상품을 구매하기 위해\n앱스토어 앱 업데이트가\n필요합니다");
        builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The custom scheme URI is handed to ACTION_VIEW so the app store app itself
                    // handles it.
                    Uri uri = Uri.parse("appstore://default");
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    StoveLogger.e(TAG, "앱스토어앱 업데이트중 알 수 없는 오류가 발생하였습니다. " + e.toString());
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UnknownException);
                    finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StoveLogger.d(TAG, "업데이트를 취소하였습니다.");
                PurchaseModel purchaseModel = new PurchaseModel(requestId, 31105, "user canceled", orderId);
                StoveNotifier.notifyPurchase(purchaseModel);
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UserCanceled);
                finish();
            }
        });
        dialog.show();
    }
}
