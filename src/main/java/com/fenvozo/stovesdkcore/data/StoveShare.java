/*
 * Stores the SDK's per-device settings in one private SharedPreferences file through static
 * getters and setters. Most values sit under a single fixed key. Purchase-restore and
 * order-confirm data sit under a key suffixed with Stove.getMemberNo(), so the member number must
 * be set before those calls, and a different member sees different data. Restore entries are held
 * as a JSON object with a "restore" array of Gson-serialized OrderRestoreInfoEntity objects.
 * Popup-notice history is a '/'-separated string of 'id_date' entries that is matched against
 * getCurrentDate(). Most writes use apply(), which returns before the disk write; removeTerms,
 * setLastMessageAlert and setKeyOrderConfirm use commit().
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.messenger.model.MessageAlert;
import com.fenvozo.messenger.state.MessageAlertType;
import com.fenvozo.messenger.state.RoomType;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveShare {
    private static final String TAG = "StoveShare";
    private static final String PREFERENCES_NAME = "StoveSDK";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_ACCESS_TOKEN_EXPIRE_TIME = "key_access_token_expire_time";
    private static final String KEY_LOGIN_REFRESH_TOKEN = "key_login_refresh_token";
    private static final String KEY_AUTO_LOGIN_YN = "key_auto_login_yn";
    private static final String KEY_GCM_REGISTRATION_ID = "key_gcm_registration_id";
    private static final String KEY_PUSH_YN = "key_push_yn";
    private static final String KEY_NIGHT_YN = "key_night_yn";
    private static final String KEY_SMS_YN = "key_sms_yn";
    private static final String KEY_QUICKMENU_POSITION_LANDSCAPE = "key_quick_menu_position_landscape";
    private static final String KEY_QUICKMENU_POSITION_PORTRAIT = "key_quick_menu_position_portrait";
    private static final String KEY_REFERRER_INFO = "key_referrer_info";
    private static final String KEY_ANALYSIS_RESEND_INFO = "key_analysis_resend_info";
    private static final String KEY_ORDER_CONFIRM = "key_order_confirm";
    private static final String KEY_INAPPBILLINGKEY = "key_inappbillingkey";
    private static final String KEY_UNCAUGHT_EXCEPTION = "key_uncaught_exception";
    private static final String KEY_MY_PHONE_NUMBER = "key_my_phone_number";
    private static final String KEY_LAST_MESSAGE_ALERT_TYPE = "key_last_message_alert_type";
    private static final String KEY_LAST_MESSAGE_ROOM_TYPE = "key_last_message_room_type";
    private static final String KEY_LAST_MESSAGE_ROOM_ID = "key_last_message_room_id";
    private static final String KEY_LAST_MESSAGE_COUNT = "key_last_message_count";
    private static final String KEY_LAST_MESSAGE_PROFILE = "key_last_message_profile";
    private static final String KEY_AUTOLOGIN_SMS = "key_autologin_sms";
    private static final String KEY_QUICKMENU_FIRST_INIT = "key_quick_menu_first_init";
    private static final String KEY_POPUP_NOTICELIST_INFO = "key_popup_noticelist_info";
    private static final String KEY_POPUP_NOTICELIST_USER_INFO = "key_popup_noticelist_user_info";
    private static final String KEY_POPUP_NOTICE_USER_INFO = "key_popup_notice_user_info";
    /**
     * Cached on the first getInstance call and reused from then on; every accessor below reads and
     * writes this one file.
     */
    private static SharedPreferences preferences;
    /**
     * Holds the first non-null context passed to setMainContext; it stays null until then.
     */
    private static Context mainContext = null;

    /**
     * Lazily opens the "StoveSDK" file in MODE_PRIVATE. Only the first caller's context is used,
     * and later calls ignore their argument and return the cached instance.
     */
    public static SharedPreferences getInstance(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static void setMainContext(Context context) {
        // First caller wins: once a context is stored, later calls are ignored, so it cannot be
        // replaced without a restart.
        if (mainContext == null)
            mainContext = context;
    }

    public static Context getMainContext() {
        return mainContext;
    }

    public static void setAutoLogin(Context context, boolean isAutoLogin) {
        getInstance(context).edit().putBoolean(KEY_AUTO_LOGIN_YN, isAutoLogin).apply();
    }

    public static boolean isAutoLogin(Context context) {
        return getInstance(context).getBoolean(KEY_AUTO_LOGIN_YN, false);
    }

    public static void setSmsYn(Context context, String gameCode) {
        getInstance(context).edit().putString(KEY_SMS_YN, gameCode).apply();
    }

    /**
     * Returns "N" when the value was never set or was cleared by removeTerms; the push and night
     * getters use the same default.
     */
    public static String getSmsYn(Context context) {
        return getInstance(context).getString(KEY_SMS_YN, "N");
    }

    public static void setPushYn(Context context, String gameCode) {
        getInstance(context).edit().putString(KEY_PUSH_YN, gameCode).apply();
    }

    public static String getPushYn(Context context) {
        return getInstance(context).getString(KEY_PUSH_YN, "N");
    }

    public static void setNightYn(Context context, String gameCode) {
        getInstance(context).edit().putString(KEY_NIGHT_YN, gameCode).apply();
    }

    public static String getNightYn(Context context) {
        return getInstance(context).getString(KEY_NIGHT_YN, "N");
    }

    /**
     * Clears the three consent flags together so each getter falls back to "N".
     */
    public static void removeTerms(Context context) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.remove(KEY_PUSH_YN);
        editor.remove(KEY_NIGHT_YN);
        editor.remove(KEY_SMS_YN);
        // commit() writes synchronously before returning, unlike the apply() calls used by the
        // single setters; its boolean result is discarded.
        editor.commit();
    }
    
    /**
     * Saves the fields of the latest alert so they can be rebuilt by getLastMessageAlert. Enum
     * fields are stored as their numeric values.
     */
    public static void setLastMessageAlert(Context context, MessageAlert messageAlert) {
        SharedPreferences preferences = getInstance(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_MESSAGE_ALERT_TYPE, messageAlert.getAlertType().getNumber());
        editor.putInt(KEY_LAST_MESSAGE_ROOM_TYPE, messageAlert.getRoomType().getNumber());
        editor.putString(KEY_LAST_MESSAGE_ROOM_ID, messageAlert.getRoomId());
        editor.putInt(KEY_LAST_MESSAGE_COUNT, messageAlert.getCurrentUnreadAllCount());
        // Any exception while reading the sender's profile URL, for example from a null roster
        // model, is swallowed. The other fields are still committed and the previous profile URL
        // stays stored.
        try {
            editor.putString(KEY_LAST_MESSAGE_PROFILE, messageAlert.getFromRosterModel().getProfileUrl());
        } catch(Exception e) {

        }

        editor.commit();
    }

    /**
     * Rebuilds an alert from stored values. Missing numbers default to -1 and go through the
     * enums' get lookups, the room id defaults to "", and the count defaults to 0. The profile URL
     * is not set here; read it with getLastMessageProfileUrl.
     */
    public static MessageAlert getLastMessageAlert(Context context) {
        MessageAlert messageAlert = new MessageAlert();
        SharedPreferences preferences = getInstance(context);
        messageAlert.setAlertType(MessageAlertType.get(preferences.getInt(KEY_LAST_MESSAGE_ALERT_TYPE, -1)));
        messageAlert.setRoomType(RoomType.get(preferences.getInt(KEY_LAST_MESSAGE_ROOM_TYPE, -1)));
        messageAlert.setRoomId(preferences.getString(KEY_LAST_MESSAGE_ROOM_ID, ""));
        messageAlert.setCurrentUnreadAllCount(preferences.getInt(KEY_LAST_MESSAGE_COUNT, 0));
        return messageAlert;
    }

    public static String getLastMessageProfileUrl(Context context) {
        return getInstance(context).getString(KEY_LAST_MESSAGE_PROFILE, "");
    }

    public static int getLastMessageCount(Context context) {
        return getInstance(context).getInt(KEY_LAST_MESSAGE_COUNT, 0);
    }

    /**
     * Shares its key with setLastMessageAlert, so either call overwrites the count the other
     * wrote.
     */
    public static void setLastMessageCount(Context context, int count) {
        getInstance(context).edit().putInt(KEY_LAST_MESSAGE_COUNT, count).apply();
    }

    public static void setMyPhoneNumber(Context context, String phoneNumber) {
        getInstance(context).edit().putString(KEY_MY_PHONE_NUMBER, phoneNumber).apply();
    }

    public static String getMyPhoneNumber(Context context) {
        // Returns null if no number was ever stored.
        return getInstance(context).getString(KEY_MY_PHONE_NUMBER, null);
    }
    
    public static void setAccessToken(Context context, String accessToken) {
        getInstance(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public static String getAccessToken(Context context) {
        return getInstance(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessTokenExpireTime(Context context, long expireTime) {
        getInstance(context).edit().putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, expireTime).apply();
    }

    public static long getAccessTokenExpireTime(Context context) {
        // Returns 0 when no expiry time has been stored.
        return getInstance(context).getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0);
    }

    public static void setAnalysisReSendInfo(Context context, String resendInfo) {
        getInstance(context).edit().putString(KEY_ANALYSIS_RESEND_INFO, resendInfo).apply();
    }

    public static String getAnalysisReSendInfo(Context context) {
        return getInstance(context).getString(KEY_ANALYSIS_RESEND_INFO, null);
    }

    public static void setSmsAutoLoginFlag(Context context, boolean flag) {
        getInstance(context).edit().putBoolean(KEY_AUTOLOGIN_SMS, flag).apply();
    }

    public static boolean getSmsAutoLoginFlag(Context context) {
        return getInstance(context).getBoolean(KEY_AUTOLOGIN_SMS, false);
    }

    public static void setQuickMenuFirstInit(Context context, boolean flag) {
        getInstance(context).edit().putBoolean(KEY_QUICKMENU_FIRST_INIT, flag).apply();
    }

    public static boolean getQuickMenuFirstInit(Context context) {
        // Defaults to true, so the quick menu counts as not yet initialized until
        // setQuickMenuFirstInit(false) is called.
        return getInstance(context).getBoolean(KEY_QUICKMENU_FIRST_INIT, true);
    }

    public static void setLoginRefreshToken(Context context, String loginRefreshToken) {
        getInstance(context).edit().putString(KEY_LOGIN_REFRESH_TOKEN, loginRefreshToken).apply();
    }

    public static String getLoginRefreshToken(Context context) {
        return getInstance(context).getString(KEY_LOGIN_REFRESH_TOKEN, null);
    }

    /**
     * Appends one entry to the current member's restore list. The entity is serialized with Gson
     * and reparsed into a JSONObject, so the stored shape is {"restore":[{...},{...}]}. Duplicate
     * entries are not checked and are simply appended.
     */
    public static void addPurchaseRestoreInfo(Context context, OrderRestoreInfoEntity orderRestoreInfoEntity) {
        StoveLogger.i(TAG, "addPurchaseRestoreInfo()");
        // The key is per member, e.g. member 42 gives "key_order_confirm42".
        String keyorder = KEY_ORDER_CONFIRM + Stove.getMemberNo();

        try {
            JSONObject orderRestoreListObject = getOrderRestoreJson(context);
            // With no stored data, or stored data that is not valid JSON, a fresh object is used,
            // so unreadable data is overwritten rather than kept.
            if (orderRestoreListObject == null) {
                orderRestoreListObject = new JSONObject();
            }

            // optJSONArray returns null when "restore" is missing or is not an array; in that case
            // a new array is created and attached.
            JSONArray orderRestoreArray = orderRestoreListObject.optJSONArray("restore");
            JSONObject restoreObject = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity));
            if (orderRestoreArray != null) {
                // The array is held by reference inside the object, so appending here changes the
                // object without putting it back.
                orderRestoreArray.put(restoreObject);
            } else {
                orderRestoreArray = new JSONArray();
                orderRestoreArray.put(restoreObject);
                orderRestoreListObject.put("restore", orderRestoreArray);
            }

            StoveLogger.i(TAG, "addPurchaseRestoreInfo : " + orderRestoreListObject.toString());
            getInstance(context).edit().putString(keyorder, orderRestoreListObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed restore object for the current member, or null when nothing is stored,
     * StoveUtils.isNull rejects the string, or the string is not valid JSON.
     */
    public static JSONObject getOrderRestoreJson(Context context) {
        StoveLogger.i(TAG, "getOrderRestoreJson()");
        JSONObject orderRestoreListObject = null;
        String keyorder = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        String orderReStore = getInstance(context).getString(keyorder, null);
        if (StoveUtils.isNull(orderReStore)) return orderRestoreListObject;

        try {
            orderRestoreListObject = new JSONObject(orderReStore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (orderRestoreListObject != null) {
            StoveLogger.i(TAG, "getOrderRestoreJson : " + orderRestoreListObject.toString());
        }
        return orderRestoreListObject;
    }

    /**
     * Converts the stored "restore" array into entities. It returns null rather than an empty list
     * for no data, a missing array or zero entries, so callers must null-check.
     */
    public static ArrayList<OrderRestoreInfoEntity> getPurchaseRestoreInfoList(Context context) {
        StoveLogger.i(TAG, "getPurchaseRestoreInfoList()");
        JSONObject orderRestoreListObject = getOrderRestoreJson(context);
        if (orderRestoreListObject == null) {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - orderRestoreList is null");
            return null;
        }

        JSONArray orderRestoreArray = orderRestoreListObject.optJSONArray("restore");
        if (orderRestoreArray == null) {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreList is null");
            return null;
        }

        int nOrderCount = orderRestoreArray.length();
        if (nOrderCount == 0) {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreCount is zero");
            return null;
        }

        ArrayList<OrderRestoreInfoEntity> orderList = new ArrayList<OrderRestoreInfoEntity>();

        try {
            // A JSON or Gson failure on any element discards the whole list and returns null, not
            // the entries parsed so far.
            for (int i = 0; i < nOrderCount; i++) {
                JSONObject jsonOrderInfo = null;
                jsonOrderInfo = orderRestoreArray.getJSONObject(i);
                OrderRestoreInfoEntity orderRestoreInfoEntity = StoveGson.gson.fromJson(jsonOrderInfo.toString(), OrderRestoreInfoEntity.class);

                orderList.add(orderRestoreInfoEntity);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            orderList = null;
        } catch (JSONException e) {
            e.printStackTrace();
            orderList = null;
        }

        return orderList;
    }

    /**
     * Synchronized on the class so that two removals do not interleave their read-modify-write of
     * the member's list. The list is rebuilt without the given order and written back.
     */
    public static synchronized void removePurchaseRestoreInfo(Context context, String orderId) {
        StoveLogger.i(TAG, "removePurchaseRestoreInfo()");
        String keyorder = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        // The literal "all" clears every restore entry for the current member in one step.
        if (orderId.equals("all")) {
            getInstance(context).edit().putString(keyorder, null).apply();
        } else {
            // If nothing is stored or the list cannot be parsed, the method returns without
            // writing.
            ArrayList<OrderRestoreInfoEntity> orderList = getPurchaseRestoreInfoList(context);
            if (orderList == null || orderList.size() == 0) {
                return;
            }

            JSONObject orderRestoreListObject = new JSONObject();
            JSONArray orderRestoreArray = new JSONArray();

            for (OrderRestoreInfoEntity orderInfo : orderList) {
                // Every entry whose order id equals the argument is dropped, so duplicates of one
                // id are all removed. Entries that fail to re-serialize are dropped as well.
                if (!orderInfo.getOrderId().equals(orderId)) {
                    JSONObject jsonOrderInfo = null;
                    try {
                        jsonOrderInfo = new JSONObject(StoveGson.gson.toJson(orderInfo));
                        orderRestoreArray.put(jsonOrderInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Writing null through putString removes the key, so an emptied list leaves no key
            // behind instead of an empty array.
            if (orderRestoreArray.length() == 0) {
                getInstance(context).edit().putString(keyorder, null).apply();
                return;
            }
            try {
                orderRestoreListObject.put("restore", orderRestoreArray);
                getInstance(context).edit().putString(keyorder, orderRestoreListObject.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
                // If the rebuilt object cannot be assembled, the member's key is removed.
                getInstance(context).edit().putString(keyorder, null).apply();
            }
        }
    }

    public static void removeLoginRefreshToken(Context context) {
        getInstance(context).edit().remove(KEY_LOGIN_REFRESH_TOKEN).apply();
    }

    public static void removeUncaughtInfo(Context context) {
        getInstance(context).edit().remove(KEY_UNCAUGHT_EXCEPTION).apply();
    }

    public static void setGCMRegID(Context context, String gcmRegID) {
        getInstance(context).edit().putString(KEY_GCM_REGISTRATION_ID, gcmRegID).apply();
    }

    public static String getGCMRegID(Context context) {
        return getInstance(context).getString(KEY_GCM_REGISTRATION_ID, null);
    }

    /**
     * Keeps separate positions per orientation, each as a caller-supplied JSON string, so rotating
     * does not overwrite the other layout.
     */
    public static void setQuickMenuPosition(Context context, String jsonPosition, boolean isLandscape) {
        if (isLandscape == true) {
            getInstance(context).edit().putString(KEY_QUICKMENU_POSITION_LANDSCAPE, jsonPosition).apply();
        } else {
            getInstance(context).edit().putString(KEY_QUICKMENU_POSITION_PORTRAIT, jsonPosition).apply();
        }
    }

    /**
     * Returns null when nothing has been saved for the requested orientation.
     */
    public static String getQuickMenuPosition(Context context, boolean isLandscape) {
        String quickMenuPosition = null;
        if (isLandscape == true) {
            quickMenuPosition = getInstance(context).getString(KEY_QUICKMENU_POSITION_LANDSCAPE, null);
        } else {
            quickMenuPosition = getInstance(context).getString(KEY_QUICKMENU_POSITION_PORTRAIT, null);
        }
        return quickMenuPosition;
    }

    public static void setReferrerInfo(Context context, String refferrerInfo) {
        getInstance(context).edit().putString(KEY_REFERRER_INFO, refferrerInfo).apply();
    }

    public static String getReferrerInfo(Context context) {
        return getInstance(context).getString(KEY_REFERRER_INFO, null);
    }

    public static void setUncaughtInfo(Context context, String uncaughtInfo) {
        getInstance(context).edit().putString(KEY_UNCAUGHT_EXCEPTION, uncaughtInfo).apply();
    }

    public static String getUncaughtInfo(Context context) {
        return getInstance(context).getString(KEY_UNCAUGHT_EXCEPTION, null);
    }

    public static void removeReferrerInfo(Context context) {
        getInstance(context).edit().remove(KEY_REFERRER_INFO).apply();
    }

    /**
     * Stores the order ids as a plain JSON array of strings under the same per-member key that the
     * restore methods use. It opens the preferences directly instead of through getInstance.
     */
    public static boolean setKeyOrderConfirm(Context context, ArrayList<String> orderList) {
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();

        String keyorder = KEY_ORDER_CONFIRM + Stove.getMemberNo();

        JSONArray orderJson = new JSONArray();

        // A null or empty list removes the key instead of storing "[]".
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                orderJson.put(orderList.get(i));
            }

            StoveLogger.i(TAG, "orderJson : " + orderJson.toString());

            edit.putString(keyorder, orderJson.toString());
        } else {
            edit.putString(keyorder, null);
        }

        // Returns commit()'s result, so the caller learns whether the synchronous write succeeded.
        return edit.commit();
    }

    /**
     * Parses the per-member value as a JSON array of strings. It returns null when nothing is
     * stored, and an empty or partly filled list if parsing fails, because the list is created
     * before the try block.
     */
    public static ArrayList<String> getKeyOrderConfirm(Context context) {
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        String keyorder = KEY_ORDER_CONFIRM + Stove.getMemberNo();

        String orderReStore = spf.getString(keyorder, null);
        ArrayList<String> orderList = null;
        if (StoveUtils.isNull(orderReStore)) return orderList;

        orderList = new ArrayList<String>();

        try {
            JSONArray orderReStoreArray = new JSONArray(orderReStore);
            int nOrderCount = orderReStoreArray.length();

            for (int i = 0; i < nOrderCount; i++) {
                // optString converts each element to a string, so non-string elements come back in
                // their string form.
                String order = orderReStoreArray.optString(i);

                orderList.add(order);

                StoveLogger.i(TAG, "order : " + order);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderList;
    }
    
    public static void setInAppBillingKey(Context context, String key) {
        getInstance(context).edit().putString(KEY_INAPPBILLINGKEY, key).apply();
    }

    public static String getInAppBillingKey(Context context) {
        return getInstance(context).getString(KEY_INAPPBILLINGKEY, null);
    }

    // Popup Notice(공지사항 관련.)
    public static boolean checkPopupNoticeList(Context context, String uid) {
        // Returns false only when the stored list already has an entry for this uid and member
        // that is dated today; otherwise the popup may be shown.
        boolean flag = true;
        // The login id is uid followed directly by the member number, e.g. uid "u1" and member 77
        // give "u177".
        String loginInfo = new StringBuilder(String.valueOf(uid)).append(String.valueOf(Stove.getMemberNo())).toString();
        String tableList = getPopupNoticeListTable(context);
        if (tableList != null) {
            String[] popupList = tableList.split("/");
            // "".split("/") yields one empty element, so an empty stored string is treated like no
            // list.
            if (popupList.length > 0 && !popupList[0].equals("")) {
                for (int i = 0; i < popupList.length; i++) {
                    // Each entry must contain an underscore; the part before it is the login id
                    // and the part after it is the date key. For example, table "u177_D/u299_E"
                    // with today's key D makes the first entry match for "u177".
                    String[] popupInfo = popupList[i].split("_");
                    String memberNo = popupInfo[0];
                    String showTime = popupInfo[1];
                    if (memberNo.equals(loginInfo) && getCurrentDate().equals(showTime)) {
                        flag = false;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Builds the date key used by every popup entry by zero-padding the YEAR, MONTH and
     * DAY_OF_MONTH fields of the default-timezone Calendar to 4, 2 and 2 digits.
     */
    private static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return String.format("%04d%02d%02d",c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
    }

    public static String getPopupNoticeListTable(Context context) {
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return spf.getString(KEY_POPUP_NOTICELIST_INFO, null);
    }

    /**
     * Copies the entries of the list table dated today into the user-info key, each followed by
     * "/". The list table itself is left as it is.
     */
    public static void initPopupNoticeListInfo(Context context) {
        String userInfo = "";
        String table = getPopupNoticeListTable(context);
        // A missing or empty table returns early, so the user-info key keeps whatever value it had
        // before.
        if (table == null || table.equals("")) {
            return;
        }
        String[] popupList = table.split("/");
        if (popupList.length > 0) {
            for (int i = 0; i < popupList.length; i++) {
                String[] popupInfo = popupList[i].split("_");
                String showTime = popupInfo[1];
                // Entries from any other day are left out, so only today's shown records are
                // carried into the user-info key.
                if (getCurrentDate().equals(showTime)) {
                    userInfo =  new StringBuilder(String.valueOf(userInfo))
                            .append(popupList[i]).append("/").toString();
                }
            }
            // Writes even when no entry matched, in which case the user-info key becomes "".
            SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = spf.edit();
            edit.putString(KEY_POPUP_NOTICELIST_USER_INFO, userInfo);
            edit.apply();
        }
    }

    /**
     * Prepends a "memberNo_today" entry to the string read from the user-info key and stores the
     * result under the list key. This form has no uid prefix.
     */
    public static void setPopupNoticeTime(Context context) {
        String today = getCurrentDate();
        String userInfo = "";
        String table = getPopupNoticeTable(context);
        if (table == null) {
            // Without earlier data the stored value is the single entry, with no trailing "/".
            userInfo = new StringBuilder(String.valueOf(Stove.getMemberNo())).append("_").append(today).toString();
        } else {
            userInfo = new StringBuilder(String.valueOf(Stove.getMemberNo())).append("_").append(today).append("/").append(table).toString();
        }
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString(KEY_POPUP_NOTICELIST_INFO, userInfo);
        edit.apply();
    }

    /**
     * Records that the popup was shown today for this uid and member by prepending
     * "uidmemberNo_today" to the existing list. The matching read is checkPopupNoticeList.
     */
    public static void setPopupNoticeTime(Context context, String uid) {
        String today = getCurrentDate();
        String userInfo = "";
        String table = getPopupNoticeListTable(context);
        
        // Earlier entries are kept behind the new one, so the list grows with each call and can
        // hold repeats for the same day.
        if (table == null) {
            userInfo = new StringBuilder(String.valueOf(uid)).append(Stove.getMemberNo()).append("_").append(today).toString();
        } else {
            userInfo = new StringBuilder(String.valueOf(uid)).append(Stove.getMemberNo()).append("_").append(today).append("/").append(table).toString();
        }
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString(KEY_POPUP_NOTICELIST_INFO, userInfo);
        edit.apply();
    }

    /**
     * Reads the today-only string written by initPopupNoticeListInfo, or null if that has never
     * run with a non-empty table.
     */
    public static String getPopupNoticeTable(Context context) {
        SharedPreferences spf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return spf.getString(KEY_POPUP_NOTICELIST_USER_INFO, null);
    }
}
