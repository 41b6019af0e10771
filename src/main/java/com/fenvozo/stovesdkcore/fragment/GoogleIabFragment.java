/*
 * Drives one in-app purchase through Google Play billing inside a host activity. It reads the
 * request from the activity's intent, fetches item info from the platform server, sets up an
 * IabHelper, confirms or clears any owned copy of the item, asks the server for an order id,
 * launches the purchase flow with that id as developer payload, and has the server confirm the
 * result. Each step runs in an asynchronous listener that starts the next one, in the order
 * onCreate, itemInfoListener, googleBilling, mGotInventoryListener, onOrderLoadListener,
 * mPurchaseFinishedListener, confirmOrderListener. Outcomes are reported through StoveNotifier
 * with requestId, and the listeners share mHelper, mPurchase, subscribeYn and the inherited
 * orderId and marketItemID.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class GoogleIabFragment extends StoveCoreIabFragment {

	private final String TAG = "GoogleIabFragment";
	/**
	 * Request code handed to launchPurchaseFlow for the purchase screen; its result comes back
	 * through onActivityResult, where mHelper decides whether the result belongs to it.
	 */
	private final static int RC_REQUEST = 10001;
	/**
	 * Billing helper, built anew by each googleBilling call and disposed and nulled in onDestroy
	 * and onDetach; listeners treat null as the fragment having been torn down.
	 */
	private IabHelper mHelper;
	/**
	 * Purchase being processed, taken either from the purchase result or from an owned item found
	 * in inventory; confirmation, retries and consumption all read it.
	 */
	private Purchase mPurchase;
	/**
	 * Set from the item info reply; Y selects the subscription flow, which launches as subs and is
	 * not consumed after confirmation, while N or empty means a consumable item.
	 */
	private String subscribeYn = "N";
	private static final int CONST_RETRY_COUNT = 3;
	/**
	 * Counts confirmation retries for this fragment instance; the code here does not reset it, so
	 * retries used by one failure reduce those left for any later one.
	 */
	private int retryCount = 0;

	/**
	 * Init sets up billing and then queries inventory for a new purchase; Restore rebuilds the
	 * helper only to hand it an activity result that arrived while mHelper was null.
	 */
	private enum GoogleBilingType {
		Init, Restore;
	}

	/**
	 * Resends confirmOrder for mPurchase while fewer than CONST_RETRY_COUNT retries have been
	 * used, and returns true; callers report the failure only when it returns false. With the
	 * limit of 3, counts 0, 1 and 2 each allow a retry, so after a first attempt and three retries
	 * the fourth failure returns false.
	 */
	private boolean retryOrderConfirm() {
		StoveLogger.i(TAG, "retryOrderConfirm()");
		if (retryCount < CONST_RETRY_COUNT) {
			retryCount++;
			if (mPurchase != null) {
				confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handles the server's item info reply. Code 0 stores the market item id, price and
	 * subscription flag and starts billing setup; 90001 refreshes the access token and asks again;
	 * any other code, a null reply or a load failure is reported and ends the purchase.
	 */
	private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {

		@Override
		public void onLoadSuccess(ItemInfoResult itemInfoResult) {
			if (itemInfoResult != null) {
				int iReturnCode = itemInfoResult.getReturn_code();
				String sReturnMessage = itemInfoResult.getReturn_message();

				if (iReturnCode == 0) {
					subscribeYn = itemInfoResult.getContext().getSubscribe_yn();
					marketItemID = itemInfoResult.getContext().getMarketItemID();
					marketItemPrice = itemInfoResult.getContext().getPrice();

					// Without a market item id there is nothing to query or buy, so the request is
					// answered with 31111 and closed before any billing setup.
					if (marketItemID == null) {
						StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111,
								"MarketItemId is null"));
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.NotExistMarketItemId);
						finish();
					} else {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.Success);
						googleBillingInIt();
					}
				} else if (iReturnCode == 90001) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"),
							AnalysisWrapper.ResultCode.AccessTokenInvalid);
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, String accessToken) {
							// Only a successful refresh with a non-empty token requests item info
							// again, using this same listener; otherwise the purchase is answered
							// with 40000 and closed.
							if (code == 0 && !StoveUtils.isNull(accessToken)) {
								getItemInfo(itemInfoListener);
							} else {
								AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(getActivity(), "Purchase", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,
										"Session Error. Check Platform Server.", orderId));
								finish();
							}
						}
					});
				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", iReturnCode, sReturnMessage);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, iReturnCode, sReturnMessage));
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
					finish();
				}
			} else {
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.ServerError);
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,
						"Session Error. Check Platform Server."));
				finish();
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			StoveToast.showDevToast(getActivity(), "Purchase", errorCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, errorMessage));
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "03"), AnalysisWrapper.ResultCode.NetworkError);
			finish();

		}
	};

	/**
	 * Moves from the item info step into billing setup; the -1 codes and null intent are only read
	 * by the Restore branch.
	 */
	private void googleBillingInIt() {
		this.googleBilling(GoogleBilingType.Init, -1, -1, null);
	}

	/**
	 * Creates an IabHelper from the stored in-app billing key and starts its asynchronous setup;
	 * once setup succeeds, Init queries inventory and Restore replays the given activity result. A
	 * missing key answers the request with 31109, while an absent or finishing activity returns
	 * here without any notification.
	 */
	private void googleBilling(final GoogleBilingType bilingType, final int requestCode, final int resultCode, final Intent data) {
		StoveLogger.d(TAG, "googleBilling() - " + bilingType);
		String mInAppBillingKey = StoveShare.getInAppBillingKey(getActivity());

		if (!StoveUtils.isNull(mInAppBillingKey)) {
			StoveLogger.d(TAG, "mInAppBillingKey != null");

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// A new helper replaces any earlier one, so each call runs its own setup from the
			// start.
			mHelper = new IabHelper(getActivity(), mInAppBillingKey);
			mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					StoveLogger.d(TAG, "IabHelper Setup finished.");

					if (result.isFailure()) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.IapHelperSetupFail);

						StoveToast.showToast(getActivity(), "IabHelper Problem setting up in-app billing(" + bilingType + "): " + result);
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));

						if (bilingType == GoogleBilingType.Restore) {
							StoveLogger.d(TAG, "Restore - initHelper is fail");
						}
						finish();
						return;
					}

					// onDestroy or onDetach may have disposed the helper while setup was running,
					// which leaves mHelper null when this callback fires.
					if (mHelper == null) {
						StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null."));

						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.StartBillingError);
						finish();

					} else {
						StoveLogger.d(TAG, "IabHelper Setup successful");

						switch (bilingType) {
							case Init:
								StoveLogger.d(TAG, "Querying inventory.");
								mHelper.queryInventoryAsync(mGotInventoryListener);
								break;
							case Restore:
								StoveLogger.d(TAG, "Restore Mode - call mPurchaseFinishedListener");

								// The rebuilt helper gets the first chance at the result; if it
								// does not claim it, onActivityResult runs again, and because
								// mHelper is now set it takes the non-null branch rather than
								// restoring a second time.
								if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
									onActivityResult(requestCode, resultCode, data);
								} else {
									StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
								}
								break;
						}
					}
				}
			});
		} else {
			StoveLogger.i(TAG, "mInAppBillingKey == null");
			StoveToast.showDevToast(getActivity(), "Purchase", 31109, "InappBillingKey is null");
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31109, "InappBillingKey is null"));
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.InvalidInappbillingkey);
			finish();
		}
	}

	/**
	 * Reads the request id and product id from the host activity's intent and primes the purchase
	 * with initPurchase; the item info request then starts the asynchronous chain. Nothing runs
	 * when the activity has no intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			String productId = getActivity().getIntent().getStringExtra("palmple_message");
			initPurchase(productId);
			if (getActivity().isFinishing()) return; // refused, already answered
			getItemInfo(itemInfoListener);
		}
	}

	/**
	 * Maps the purchase result. A failure is translated to a 311xx code, or 31002 for an unlisted
	 * response, reported with orderId, its restore record removed and the purchase ended. A
	 * success continues only for the requested SKU, checks the developer payload against orderId
	 * and sends the order to the server for confirmation.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			StoveLogger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			StoveLogger.d(TAG, "Purchase Response: " + result.getResponse() + "Purchase Message: " + result.getMessage());

			// Stored before the failure check, so a failed result can leave mPurchase null or
			// replace a purchase taken from inventory.
			mPurchase = purchase;

			if (result.isFailure()) {
				StoveLogger.e(TAG, "GooglePlayBilling Error: " + result.getMessage());
				StoveToast.showToast(getActivity(), result.getMessage());

				// Each listed response -100N maps to 3110N; for example -1005 becomes 31105 and is
				// also sent to analytics as a user cancel.
				switch (result.getResponse()) {
					case -1008:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, result.getMessage(), orderId));
						break;
					case -1007:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31107, result.getMessage(), orderId));
						break;
					case -1006:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31106, result.getMessage(), orderId));
						break;
					case -1005:
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "05"), AnalysisWrapper.ResultCode.UserCanceled);
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, result.getMessage(), orderId));
						break;
					case -1004:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31104, result.getMessage(), orderId));
						break;
					case -1003:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31103, result.getMessage(), orderId));
						break;
					case -1002:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31102, result.getMessage(), orderId));
						break;
					case -1001:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31101, result.getMessage(), orderId));
						break;
					default:
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31002, result.getMessage(), orderId));
						break;
				}
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.MarketServerError);
				// Drops the record saved by saveRestoreOrderInfo before launch, since this order
				// did not complete.
				StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
				finish();
				return;
			} else {
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"), AnalysisWrapper.ResultCode.Success);
			}

			if (purchase.getSku().equals(marketItemID)) {
				// Outside the live launching zone the purchase details are logged, and
				// subscription purchases go straight to confirmation, skipping the payload check
				// below.
				if (!OnlineSetting.getInstance().getLaunchingZone().equals("live")){
					StoveLogger.i(TAG, "developerPayLoad  : " + purchase.getDeveloperPayload());
					StoveLogger.i(TAG, "marketOrderId  : " + purchase.getOrderId());
					StoveLogger.i(TAG, "orderId  : " + orderId);
					StoveLogger.i(TAG, "originalJosn  : " + purchase.getOriginalJson());

					if (purchase.getItemType().equals("subs")) {
						confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
						return;
					}
				}

				// orderId was passed as developer payload at launch, so a purchase carrying any
				// other payload is not confirmed; it is reported as 31113 and the host activity is
				// closed directly.
				if (!purchase.getDeveloperPayload().equals(orderId)) {
					StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31113,
							"Payload verification fail. check hack.", orderId));
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "06"),
							AnalysisWrapper.ResultCode.PayloadVerificationFail);

					if (getActivity() != null) {
						getActivity().finish();
					}
					return;
				}
				confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
			}
		}
	};

	/**
	 * Runs after setup and decides whether an owned copy of the item must be handled before buying
	 * again. An owned inapp item takes its payload as orderId and is confirmed if it has an order
	 * id and token, otherwise consumed; an owned subscription or no owned item goes straight to
	 * requesting a new order id.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			StoveLogger.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null."));
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.StartBillingError);

				finish();
				return;
			} else if (result.isFailure()) {
				StoveToast.showToast(getActivity(), "Failed to query inventory: " + result);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));

				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.FailedQueryinventory);
				finish();
				return;
			}

			StoveLogger.d(TAG, "Query inventory was successful.");
			StoveLogger.d(TAG, "inventory = " + inventory.hasPurchase(marketItemID));
			if (inventory.hasPurchase(marketItemID)) {
				mPurchase = inventory.getPurchase(marketItemID);
				if(mPurchase.getItemType().equals("inapp")) {
					StoveLogger.d(TAG, "We have Item. Consuming it.");
					String developerPayload = inventory.getPurchase(marketItemID).getDeveloperPayload();
					StoveLogger.d(TAG, "developerPayload : " + developerPayload);
					// The leftover purchase was launched with its order id as payload, so that
					// value becomes orderId for the confirmation that follows.
					orderId = developerPayload;
					if(!StoveUtils.isNull(mPurchase.getOrderId()) && !StoveUtils.isNull(mPurchase.getToken())){
						confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
					}else {
						// Consuming clears the owned item so a new purchase can be launched;
						// mConsumeAvalableCheckListener then requests an order id.
						mHelper.consumeAsync(inventory.getPurchase(marketItemID), mConsumeAvalableCheckListener);
					}
					return;
				}else{
					StoveLogger.d(TAG, "We have Item(Subscribe)");
					getOrderId(onOrderLoadListener);
					return;
				}
			}

			getOrderId(onOrderLoadListener);
		}
	};

	/**
	 * Handles the server's order confirmation. Code 0 consumes a non-subscription item, reports
	 * success, removes the restore record and closes the activity; 90001 refreshes the token and
	 * confirms again; 20025 consumes the item and starts a new order; other codes, null replies
	 * and load failures retry through retryOrderConfirm and call failToConfirmOrder once retries
	 * are used up.
	 */
	LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {

		@Override
		public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
			if (confirmOrderResult != null) {
				int iReturnCode = confirmOrderResult.getReturn_code();
				String sReturnMessage = confirmOrderResult.getReturn_message();

				if (iReturnCode == 0) {

					// Only items with subscribeYn empty or N are consumed; an exception from
					// consuming is only printed, so success is still reported.
					if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
						try {
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.Success);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, iReturnCode, sReturnMessage, orderId));
					StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else if (iReturnCode == 90001) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"),
							AnalysisWrapper.ResultCode.AccessTokenInvalid);
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, String accessToken) {
							if (code == 0 && !StoveUtils.isNull(accessToken)) {
								// A successful refresh confirms again without using a retry; a
								// failed refresh falls back to retryOrderConfirm, which resends
								// the confirmation as long as retries remain.
								confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
							} else if (!retryOrderConfirm()) {
								AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								StoveToast.showDevToast(getActivity(), "Purchase", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,
										"Session Error. Check Platform Server.", orderId));
							}
						}
					});
				} else if (iReturnCode == 20025) {
					// For 20025 the held purchase is consumed unless it is a subscription, and a
					// fresh order id is requested, which leads into a new purchase flow for the
					// same item.
					if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
						try {
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					getOrderId(onOrderLoadListener);
				} else {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
					if (!retryOrderConfirm()) {
						failToConfirmOrder(iReturnCode, sReturnMessage);
					}
				}
			} else {
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.ServerError);
				if (!retryOrderConfirm()) {
					failToConfirmOrder(-1, "confirmOrderResult is null");
				}
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "07"), AnalysisWrapper.ResultCode.NetworkError);
			// Once retries are used up after a network failure, the item is consumed before the
			// failure is reported.
			if (!retryOrderConfirm()) {
				mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				failToConfirmOrder(errorCode, errorMessage);
			}
		}
	};

	/**
	 * Handles the server's new order reply. Code 0 stores the issued orderId and launches the
	 * purchase flow with it as developer payload; 90001 refreshes the token and asks again; other
	 * codes, a null reply or a load failure are reported and end the purchase.
	 */
	private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {

		@Override
		public void onLoadSuccess(OrderResult orderResult) {
			if (orderResult != null) {
				int iReturnCode = orderResult.getReturn_code();
				String sReturnMessage = orderResult.getReturn_message();

				if (iReturnCode == 0) {
					orderId = orderResult.getContext().getOrderID();
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.Success);

					// Subscriptions launch as subs without a restore record; consumable items
					// first call saveRestoreOrderInfo, whose record the purchase and confirm
					// listeners remove by orderId once the order fails or is confirmed.
					if (!StoveUtils.isNull(subscribeYn) && subscribeYn.equals("Y"))
						mHelper.launchPurchaseFlow(getActivity(), marketItemID, "subs", RC_REQUEST, mPurchaseFinishedListener, orderId);
					else {
						saveRestoreOrderInfo();
						mHelper.launchPurchaseFlow(getActivity(), marketItemID, RC_REQUEST, mPurchaseFinishedListener, orderId);
					}
					return;
				} else if (iReturnCode == 90001) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int code, String message, String accessToken) {
							if (code == 0 && !StoveUtils.isNull(accessToken)) {
								getOrderId(onOrderLoadListener);
							} else {
								StoveToast.showDevToast(getActivity(), "Purchase", 40000,
										"Session Error. Check Platform Server.");
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,
										"Session Error. Check Platform Server.", orderId));
								AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"),
										AnalysisWrapper.ResultCode.RefreshTokenServerError);
								finish();
							}
						}
					});
				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", iReturnCode, sReturnMessage);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, iReturnCode, sReturnMessage));
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
					finish();
				}
			} else {
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.ServerError);
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error."));
				finish();
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.NetworkError);
			StoveToast.showDevToast(getActivity(), "Purchase", errorCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, errorMessage));
			finish();
		}
	};

	/**
	 * Routes the purchase screen's result to the helper. When mHelper is null, googleBilling in
	 * Restore mode builds and sets up a new helper and replays the same result into it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (mHelper != null) {
			StoveLogger.e(TAG, "mHelper is not null");
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
				StoveLogger.d(TAG, "onActivityResult requestCode,  resultCode, data = " + requestCode + "," + resultCode + "," + data);
			} else {
				StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
			}
		} else {
			StoveLogger.e(TAG, "mHelper is null");
			googleBilling(GoogleBilingType.Restore, requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Completes consumption started by the confirm listener; the purchase outcome is reported
	 * there independently, so this only logs or shows a toast.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				StoveLogger.d(TAG, "Consumption successful. Provisioning.");
			} else {
				StoveToast.showToast(getActivity(), "Error while consuming: " + result);
			}

			StoveLogger.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Completes consumption of a leftover item found in inventory: on success the way is clear to
	 * request a new order id, and on failure the request is answered with the helper's response
	 * and closed.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeAvalableCheckListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				StoveLogger.d(TAG, "Consumption successful. Provisioning.");
				getOrderId(onOrderLoadListener);
			} else {
				StoveToast.showToast(getActivity(), "Error while consuming: " + result);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage()));

				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code("07", "04"), AnalysisWrapper.ResultCode.Errorwhileconsuming);
				finish();
			}

			StoveLogger.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Disposes the helper and nulls the field so late listener callbacks see null and stop;
	 * onDetach does the same, and the null check makes whichever runs second do nothing.
	 */
	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDetach();
	}
}
