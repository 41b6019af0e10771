/*
 * Looks up a single billing item by id with a GET on a URL formatted from the item id, and returns
 * ItemInfoResult. onTask catches any exception, reports loadFail(39001, "Network Error.") and
 * returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 아이템 정보를 얻기위한 Loader
 */
public class ItemInfoLoader extends LoadTask<ItemInfoResult> {
    private static final String TAG = "ItemInfoLoader";
    private Context context;
    private String itemId;


    /**
     * 아이템 정보 Loader 생성자
     * @param context
     * @param itemId
     * @param onLoadListener (ItemInfoResult)
     */
    public ItemInfoLoader(Context context, String itemId, OnLoadListener<ItemInfoResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.itemId = itemId;
    }


    @Override
    public ItemInfoResult onTask() {
        // Null when getItemInfo threw and loadFail was called.
        ItemInfoResult result = null;

        try {
            result = getItemInfo();

        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }


    private ItemInfoResult getItemInfo() {
        StoveLogger.d(TAG, "getItemInfo()");

        // itemId fills the template's format specifier. With %s, a null itemId becomes the text
        // "null" in the URL.
        String url = String.format(StoveURL.STOVE_SERVER_API_BILLING_ITEM, itemId);

        StoveUrlRequest request = new StoveUrlRequest();
        ItemInfoResult resultClass = request.requestGet(context, url, ItemInfoResult.class, true);

        return resultClass;
    }
}
