/*
 * Base fragment for an in-app purchase flow. It parses the purchase request and decides whether
 * the buy is for the player, a member gift or a nickname gift. It also holds the order state that
 * later steps read. initPurchase must run first, because getItemInfo reads the itemId it sets and
 * getOrderInfo reads its purchaseForm and rNo. Loaders report back only through the listeners that
 * callers pass in. Error paths notify the purchase listener through StoveNotifier with a
 * PurchaseModel carrying requestId, then finish the host activity.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.support.v4.app.Fragment;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.ConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.OrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveCoreIabFragment extends Fragment {
    private final String TAG = StoveCoreIabFragment.class.getSimpleName();
    /**
     * initPurchase tests nicknameNo, rMemberNo and rNicknameNo with > 0, so a value of 0 or below,
     * like the -1 default, counts as not given.
     */
    protected long nicknameNo = -1;
    protected long rMemberNo = -1;
    protected long sNicknameNo = -1;
    protected long rNicknameNo = -1;
    /**
     * Receiver number sent with the order: rMemberNo for a Gift, rNicknameNo for a GiftNick, and
     * left at -1 for a Self purchase.
     */
    protected long rNo = -1;


    /**
     * Nothing in this class assigns marketItemID or marketItemPrice, so they must hold values
     * before getOrderId and saveRestoreOrderInfo read them.
     */
    protected String marketItemID;
    protected String marketItemPrice;
    protected String itemId;
    protected String requestId;
    protected boolean isMultiCharacterGame;


    /**
     * orderId is read by confirmOrder, failToConfirmOrder and saveRestoreOrderInfo but never
     * assigned here, so it must be set before those run.
     */
    protected String orderId;
    protected String marketOrderId;
    protected String marketTokenId;

    /**
     * Stays Unknown when initPurchase exits before its branch choice, for example on a bad
     * payload.
     */
    protected PurchaseForm purchaseForm = PurchaseForm.Unknown;



    /**
     * Parses a payload such as {"item_id":"A1","r_member_no":123}, which yields itemId A1,
     * purchaseForm Gift and rNo 123 with isMultiCharacterGame false. Every failure finishes the
     * activity and returns at once, so later fields may be left at their defaults.
     */
    protected void initPurchase(String payload) {
        StoveLogger.e(TAG, "initPurchase() "+payload);

        JSONObject jsO = null;
        try {
            // A payload that does not parse as a JSON object ends the purchase here with code
            // 39002.
            jsO = new JSONObject(payload);
        } catch (JSONException e) {
            AnalysisWrapper.getInstance().send(
                    getActivity(),
                    AnalysisWrapper.FunnalCode.Main.code("07", "03"),
                    AnalysisWrapper.ResultCode.InvalidParams);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,39002, "Invalid Params."));
            getActivity().finish(); return;
        }

        try {
            // getString throws when item_id is absent, so a missing item id stops the purchase;
            // the keys after it use optLong and fall back to -1 instead.
            itemId = jsO.getString("item_id");
            StoveLogger.i(TAG, "itemId : "+itemId);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "itemId is null");
            AnalysisWrapper.getInstance().send(
                    getActivity(),
                    AnalysisWrapper.FunnalCode.Main.code("07", "03"),
                    AnalysisWrapper.ResultCode.InvalidParams);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,39002, "item_id is null."));
            getActivity().finish(); return;
        }

        nicknameNo = jsO.optLong("nickname_no", -1);
        rMemberNo = jsO.optLong("r_member_no", -1);
        sNicknameNo = jsO.optLong("s_nickname_no", -1);
        rNicknameNo = jsO.optLong("r_nickname_no", -1);

        // Multi Character Game
        if(nicknameNo > 0){
            if(nicknameNo==Stove.getAccountInfo().getNicknameNo()){
                isMultiCharacterGame = true;
            }else{
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Main.code("07", "03"),
                        AnalysisWrapper.ResultCode.InvalidParams);
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,39002, "Invalid Params _ nickname number is mismatch."));
                getActivity().finish(); return;
            }
        }else{
            isMultiCharacterGame = false;
        }
        // Order of checks matters: r_member_no wins over r_nickname_no, so a payload with both is
        // a Gift to the member. With r_member_no 0 and r_nickname_no 55 the code reaches GiftNick
        // with rNo 55.
        if(rMemberNo > 0){
            StoveLogger.i(TAG, "Purchase Gift");
            purchaseForm = PurchaseForm.Gift;
            rNo = rMemberNo;
        }else if(rNicknameNo > 0){
            StoveLogger.i(TAG, "Purchase GiftNick");
            purchaseForm = PurchaseForm.GiftNick;
            // For a nickname gift the sender nickname must be the current account's; a match also
            // sets isMultiCharacterGame true even when nickname_no was absent.
            if(sNicknameNo==Stove.getAccountInfo().getNicknameNo()) {
                isMultiCharacterGame = true;
            }else{
                AnalysisWrapper.getInstance().send(
                        getActivity(),
                        AnalysisWrapper.FunnalCode.Login.code("07", "03"),
                        AnalysisWrapper.ResultCode.InvalidParams);
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,39002, "Invalid Params _ nickname number is mismatch."));
                getActivity().finish(); return;
            }
            rNo = rNicknameNo;
        }else{
            StoveLogger.i(TAG, "Purchase Self");
            purchaseForm = PurchaseForm.Self;
        }
    }

    /**
     * Loads details for the itemId set by initPurchase; the result arrives through loadComplete.
     */
    protected void getItemInfo(LoadTask.OnLoadListener<ItemInfoResult> loadComplete){
        LoadManager.startLoad(
                new ItemInfoLoader(getActivity(), itemId, loadComplete));
    }

    /**
     * Requests a new order for the market item and price, passing along the isMultiCharacterGame
     * flag decided in initPurchase.
     */
    protected void getOrderId(LoadTask.OnLoadListener<OrderResult> loadComplete) {
        StoveLogger.d(TAG, "getOrderId()");
        LoadManager.startLoad(
                new OrderLoader(getActivity(), marketItemID, marketItemPrice, isMultiCharacterGame, loadComplete));
    }

    /**
     * Stores the market order and token on the fragment, then confirms through
     * ConfirmOrderLoader.execute rather than LoadManager. A member number of 0 or below skips the
     * server call and reports code -1 together with the orderId.
     */
    protected void confirmOrder(String marketOrderId, String marketTokenId, LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener) {
        StoveLogger.d(TAG, "confirmOrder()");
        this.marketOrderId = marketOrderId;
        this.marketTokenId = marketTokenId;

        if(Stove.getMemberNo()>0) {
            new ConfirmOrderLoader(getActivity(),
                    getOrderInfo(marketOrderId, marketTokenId, orderId),
                    isMultiCharacterGame,
                    confirmOrderListener)
                    .execute();
        }else {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,-1, "Confirm Order Fail. MemberNo is -1", orderId));
            getActivity().finish();
        }
    }

    /**
     * Bundles the market ids with the order id, the purchase form and the receiver number for the
     * confirm request.
     */
    private OrderInfoEntity getOrderInfo(String marketOrderId, String marketTokenId, String orderId) {
        OrderInfoEntity orderInfoEntity = new OrderInfoEntity();
        orderInfoEntity.setMarketOrderId(marketOrderId);
        orderInfoEntity.setMarketTokenId(marketTokenId);
        orderInfoEntity.setOrderID(orderId);
        orderInfoEntity.setPurchaseForm(purchaseForm);
        orderInfoEntity.setrNo(rNo);

        return orderInfoEntity;
    }

    /**
     * Drops the saved restore entry for this order before reporting, so a failed confirmation is
     * not kept for restoring.
     */
    protected void failToConfirmOrder(int errCode, String errMsg){
        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errCode, errMsg, orderId));
        getActivity().finish();
    }

    /**
     * Saves what is needed to rebuild this order later: the item, order and request ids plus all
     * four nickname and member numbers. The stored entry for orderId is removed first, then a
     * fresh one is added from the current field values.
     */
    protected void saveRestoreOrderInfo(){
        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
        OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
        orderRestoreInfoEntity.setMarketItemId(marketItemID);
        orderRestoreInfoEntity.setOrderId(orderId);
        orderRestoreInfoEntity.setNickNameNo(nicknameNo);
        orderRestoreInfoEntity.setSenderNickNameNo(sNicknameNo);
        orderRestoreInfoEntity.setReceiverMemberNo(rMemberNo);
        orderRestoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
        orderRestoreInfoEntity.setRequestId(requestId);
        StoveShare.addPurchaseRestoreInfo(getActivity(), orderRestoreInfoEntity);
    }

    /**
     * Does nothing when the fragment has no activity, because getActivity returns null once the
     * fragment is detached.
     */
    protected void finish(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }
}
