/*
 * Forwards messenger and friend-list calls from the SDK to a separate messenger module, reaching
 * that module only through reflection. Construction looks up two singletons by class name, a
 * messenger object and a roster manager, and stores them in static fields that every bridge
 * shares. It also sets StoveConfig.STOVE_FLAG_MESSENGER_USE to record whether the lookups worked.
 * Each public method then finds the target method by name and exact parameter classes, invokes it,
 * and logs any failure instead of throwing. Only searchMember has its own path when the flag is
 * off: it fetches the member's game list from the server with a Volley request.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessengerBridge {
    private static final String TAG                         = MessengerBridge.class.getSimpleName();

    /**
     * Messenger singleton found by reflection, or null when its lookup failed. When it is null,
     * any forwarding call that reaches getClass() throws a NullPointerException inside its try
     * block, which is caught and logged.
     */
    private static Object mMessengerInstance                = null;
    /**
     * Roster manager singleton used by the friend-list methods, or null when its own lookup
     * failed.
     */
    private static Object mRosterManagerInstance            = null;

    /**
     * Shared bridge returned by getInstance, created on the first call.
     */
    private static MessengerBridge mMessengerBridge         = null;

    /**
     * Returns the shared bridge and constructs it on first use, so the constructor's reflective
     * lookups run before the first forwarding call made through it.
     */
    public static MessengerBridge getInstance() {
        if (mMessengerBridge == null) {
            mMessengerBridge = new MessengerBridge();
        }

        return mMessengerBridge;
    }

    /**
     * Skips any lookup whose static field is already set, so a later construction retries only a
     * field that is still null. Either lookup failing sets the flag false. Only a successful
     * messenger lookup in this call sets it true.
     */
    public MessengerBridge() {
        if (mMessengerInstance == null) {
            try {
                // invoke(null) calls the static getInstance. An absent class, a missing method or
                // an exception thrown inside getInstance all land in the catch.
                mMessengerInstance = Class.forName("com.fenvozo.messenger.sdk.MessengerSDK").getMethod("getInstance").invoke(null);
                StoveConfig.STOVE_FLAG_MESSENGER_USE = true;
            } catch (Exception e) {
                StoveConfig.STOVE_FLAG_MESSENGER_USE = false;
            }
        }

        if (mRosterManagerInstance == null) {
            try {
                // A missing roster manager turns the flag off even when the messenger singleton
                // was found, so the flag-guarded calls are then skipped.
                mRosterManagerInstance = Class.forName("com.fenvozo.messenger.manager.RosterManager").getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                StoveConfig.STOVE_FLAG_MESSENGER_USE = false;
            }
        }
    }

    /**
     * getMethod needs the target to declare exactly (Context, String, String, String). Without
     * that match, a NoSuchMethodException is logged and the service is not started.
     */
    public void startMessengerService(Context context, String memberId, String accessToken, final String deviceInfo) {
        Method m;
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, String.class, String.class};
            m = mMessengerInstance.getClass().getMethod("startMessengerService", parameterTypes);
            Object[] args = new Object[]{context, memberId, accessToken, deviceInfo};
            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Not guarded by the flag. When the module is absent, the null field makes getClass throw, and
     * that exception is caught and logged.
     */
    public void resumeMessengerService(Context context) {
        Method m;
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class};
            m = mMessengerInstance.getClass().getMethod("resumeMessengerService", parameterTypes);
            Object[] args = new Object[]{context};
            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Forwarded the same way as resumeMessengerService and fails silently in the same way.
     */
    public void pauseMessengerService(Context context) {
        Method m;
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class};
            m = mMessengerInstance.getClass().getMethod("pauseMessengerService", parameterTypes);
            Object[] args = new Object[]{context};
            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Returns false on any failure, including a missing roster manager. The (boolean) cast unboxes
     * the returned Object, so a null result throws and also yields false.
     */
    public boolean isCurrentAccountFriend(String fromAccountId, String toAccountId) {
        boolean isCustomerServiceFriend = false;

        try {
            Class<?>[] parameterTypes = new Class<?>[]{String.class, String.class};
            Method m = mRosterManagerInstance.getClass().getMethod("isCurrentAccountFriend", parameterTypes);
            Object[] args = new Object[]{fromAccountId, toAccountId};
            isCustomerServiceFriend = (boolean) m.invoke(mRosterManagerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }

        return isCustomerServiceFriend;
    }

    /**
     * A failed lookup or invocation is only logged, and the caller gets no sign that the new token
     * was not applied.
     */
    public void renewAccessToken(Context context, String accessToken) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class};

            Method m = mMessengerInstance.getClass().getMethod("renewAccessToken", parameterTypes);

            Object[] args = new Object[]{context, accessToken};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Forwards the message type and JSON payload using the (Context, String, JSONObject)
     * signature. Failures are logged only.
     */
    public void sendJsonToMessage(Context context, String messageType, final JSONObject data) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, JSONObject.class};

            Method m = mMessengerInstance.getClass().getMethod("sendJsonToMessage", parameterTypes);

            Object[] args = new Object[]{context, messageType, data};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Unlike resumeMessengerService, this checks the flag first. When the messenger or the roster
     * manager is missing, nothing is looked up or logged.
     */
    public void resume(Context context) {
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            try {
                Class<?>[] parameterTypes = new Class<?>[]{Context.class};

                Method m = mMessengerInstance.getClass().getMethod("resume", parameterTypes);

                Object[] args = new Object[]{context};

                m.invoke(mMessengerInstance, args);
            } catch (Exception e) {
                StoveLogger.e(TAG, "",e);
            }
        }
    }

    /**
     * Guarded by the flag in the same way as resume. With the flag off the call does nothing.
     */
    public void pause(Context context) {
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            try {
                Class<?>[] parameterTypes = new Class<?>[]{Context.class};

                Method m = mMessengerInstance.getClass().getMethod("pause", parameterTypes);

                Object[] args = new Object[]{context};

                m.invoke(mMessengerInstance, args);
            } catch (Exception e) {
                StoveLogger.e(TAG, "",e);
            }
        }
    }

    /**
     * Not guarded by the flag, so with the module absent it logs a NullPointerException and
     * returns.
     */
    public void gameDestroy(Context context) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class};

            Method m = mMessengerInstance.getClass().getMethod("gameDestroy", parameterTypes);

            Object[] args = new Object[]{context};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Arguments go to the target's (Context, String, String) parameters by position. Swapping
     * nickname and number would still compile but send the wrong values.
     */
    public void setGameCharacterName(Context context, String characterNickname, String characterNo) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, String.class};

            Method m = mMessengerInstance.getClass().getMethod("setGameCharacterName", parameterTypes);

            Object[] args = new Object[]{context, characterNickname, characterNo};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * The listener type is imported from the messenger module at compile time. Only the call
     * itself is reflective; the types are not.
     */
    public void setOnMessengerListener(Context context, com.fenvozo.messenger.listener.MessengerListener listener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, com.fenvozo.messenger.listener.MessengerListener.class};

            Method m = mMessengerInstance.getClass().getMethod("setOnMessengerListener", parameterTypes);

            Object[] args = new Object[]{context, listener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * The lookup names Boolean.class, and getMethod compares classes exactly, so it only finds a
     * target whose second parameter is a boxed Boolean. isHome is autoboxed when it is placed in
     * args.
     */
    public void openMessengerMainWindow(Context context, boolean isHome, com.fenvozo.messenger.state.TabState tabState, com.fenvozo.messenger.listener.ViewCloseListener viewCloseListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, Boolean.class, com.fenvozo.messenger.state.TabState.class, com.fenvozo.messenger.listener.ViewCloseListener.class};

            Method m = mMessengerInstance.getClass().getMethod("openMessengerMainWindow", parameterTypes);

            Object[] args = new Object[]{context, isHome, tabState, viewCloseListener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * Returns null on any failure. The method is synchronized on this bridge, so concurrent
     * callers on the shared instance run one at a time.
     */
    public synchronized com.fenvozo.messenger.model.AccountModel getAccountModel(Context context) {
        com.fenvozo.messenger.model.AccountModel accountModel = null;

        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class};

            Method m = mMessengerInstance.getClass().getMethod("getAccountModel", parameterTypes);

            Object[] args = new Object[]{context};

            // A result of any other type throws ClassCastException here, which the catch turns
            // into a null return.
            accountModel = (com.fenvozo.messenger.model.AccountModel) m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }

        return accountModel;
    }

    /**
     * Failures are logged only, and nothing in this method calls viewCloseListener.
     */
    public void openQuickMessengerRoomWindow(Context context, com.fenvozo.messenger.model.MessageAlert messageAlert, com.fenvozo.messenger.listener.ViewCloseListener viewCloseListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[] {Context.class, com.fenvozo.messenger.model.MessageAlert.class, com.fenvozo.messenger.listener.ViewCloseListener.class};

            Method m = mMessengerInstance.getClass().getMethod("openQuickMessengerRoomWindow", parameterTypes);

            Object[] args = new Object[]{context, messageAlert, viewCloseListener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Not guarded by the flag. The static instances stay set afterwards, so later calls reuse the
     * same singletons.
     */
    public void logout(Context context) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class};

            Method m = mMessengerInstance.getClass().getMethod("logout", parameterTypes);

            Object[] args = new Object[]{context};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "",e);
        }
    }

    /**
     * The Intent is passed on as received, with no inspection here.
     */
    public void pushMessage(Context context, Intent intent) {
        try {
            Class<?>[] parameterTypes = new Class<?>[] {Context.class, Intent.class};

            Method m = mMessengerInstance.getClass().getMethod("pushMessage", parameterTypes);

            Object[] args = new Object[]{context, intent};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Returns null both when the lookup fails and when the roster manager itself returns null, so
     * callers cannot tell the two cases apart.
     */
    public com.fenvozo.messenger.model.BaseRosterModel getRosterModel(String memberId) {
        com.fenvozo.messenger.model.BaseRosterModel friendModel = null;

        try {
            Class<?>[] parameterTypes = new Class<?>[] {String.class};

            Method m = mRosterManagerInstance.getClass().getMethod("getRosterModel", parameterTypes);

            Object[] args = new Object[]{memberId};

            friendModel = (com.fenvozo.messenger.model.BaseRosterModel) m.invoke(mRosterManagerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }

        return friendModel;
    }

    /**
     * With the flag on, the search is delegated and the messenger drives listener. If that
     * reflective call fails, only a log line is written and listener is never called. With the
     * flag off, listener is called from a Volley callback.
     */
    public void searchMember(final Context context, final String searchMember, final com.fenvozo.messenger.listener.WorkResultListener<com.fenvozo.messenger.model.BaseRosterModel> listener) {
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            try {
                Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, com.fenvozo.messenger.listener.WorkResultListener.class};

                Method m = mMessengerInstance.getClass().getMethod("searchMember", parameterTypes);

                Object[] args = new Object[]{context, searchMember, listener};

                m.invoke(mMessengerInstance, args);
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }
        } else {
            // Without the messenger module, look the member's game list up on the server directly
            StoveProgress.createProgressBar(context, false);

            // The member id fills the placeholder of the server URL pattern exactly as given. The
            // progress bar shown just above is removed in both the response and the error
            // callback, so each path must keep its destroyProgressBar call.
            String requestUrl = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GAMELIST, searchMember);

            // Sends a GET with no body. Casting null to JSONObject selects the JsonObjectRequest
            // constructor overload that takes a JSONObject.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    requestUrl,
                    (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so the progress bar goes away even if the
                            // code below throws.
                            StoveProgress.destroyProgressBar();
                            try {
                                // getInt throws when return_code is missing or not numeric, and
                                // the catch then reports 39001.
                                int responseCode = response.getInt("return_code");

                                // A nonzero return code is passed to onFail with the
                                // server's return code.
                                if (responseCode == 0) {
                                    // The model holds searchMember and an empty string. Only its
                                    // game list and count are filled from the response.
                                    com.fenvozo.messenger.model.BaseRosterModel model = new com.fenvozo.messenger.model.BaseRosterModel(searchMember, "");

                                    JSONArray gameList = response.getJSONArray("user_game_list");

                                    ArrayList<com.fenvozo.messenger.model.GameListInfoModel> userGameList = new ArrayList<>();

                                    for (int ii=0; ii<gameList.length(); ii++) {
                                        JSONObject gameInfo = gameList.getJSONObject(ii);

                                        com.fenvozo.messenger.model.GameListInfoModel gm = new com.fenvozo.messenger.model.GameListInfoModel();

                                        gm.setGameId(gameInfo.getString("gameId"));

                                        String nicknames = gameInfo.getString("nicknames");

                                        // Splits only when a comma appears after the first
                                        // character. "A,B" becomes [A, B], while "A" and ",A" each
                                        // become a one-element list holding the whole string.
                                        if (nicknames.indexOf(",") > 0) {
                                            // Arrays.asList gives a fixed-size list, unlike the
                                            // ArrayList built in the other branch. split drops
                                            // trailing empty strings, so "A,B," also yields [A,
                                            // B].
                                            gm.setCharacterNames(Arrays.asList(nicknames.split(",")));
                                        } else {
                                            ArrayList<String> nicknameList = new ArrayList<>();
                                            nicknameList.add(nicknames);
                                            gm.setCharacterNames(nicknameList);
                                        }

                                        userGameList.add(gm);
                                    }

                                    model.setGameList(userGameList);
                                    // The count is the number of entries in user_game_list, not
                                    // the number of character names.
                                    model.setGameCount(gameList.length());

                                    listener.onResult(model);
                                    // Skips the onFail below. Because onResult runs inside the
                                    // try, an exception it throws is caught and reported as
                                    // onFail(39001) as well.
                                    return;
                                }
                                listener.onFail(responseCode, "Network Error");
                            } catch (Exception e) {
                                // Covers JSON errors such as a missing user_game_list, gameId or
                                // nicknames key. These are reported with the fixed code 39001, not
                                // a server code.
                                listener.onFail(39001, "Network Error");
                            }
                        }
                    },

                    // The final parameter overrides the method onErrorResponse() and passes VolleyError
                    // as a parameter
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures end here with the same fixed code that a
                            // parse failure uses.
                            StoveProgress.destroyProgressBar();
                            StoveLogger.e(TAG, "searchMember Error...", error);
                            listener.onFail(39001, "Network Error");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();

                    String accessToken = Stove.getAccessToken(context);

                    headers.put("Authorization", accessToken);
                    return headers;
                }
            };

            // Queues the request and returns at once. The result reaches the caller only through
            // listener.
            RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * limit and offset are autoboxed into args, and the lookup uses Integer.class, so the roster
     * manager must declare boxed Integer parameters for getMethod to match.
     */
    public void searchFriendList(Context context, String keyword, int limit, int offset, com.fenvozo.messenger.listener.WorkResultListener<java.util.List<com.fenvozo.messenger.model.BaseRosterModel>> workResultListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, Integer.class, Integer.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mRosterManagerInstance.getClass().getMethod("searchFriendList", parameterTypes);

            Object[] args = new Object[]{context, keyword, limit, offset, workResultListener};

            m.invoke(mRosterManagerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * The count arrives through workResultListener, never as a return value.
     */
    public void searchFriendCount(Context context, String keyword, com.fenvozo.messenger.listener.WorkResultListener<Integer> workResultListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mRosterManagerInstance.getClass().getMethod("searchFriendCount", parameterTypes);

            Object[] args = new Object[]{context, keyword, workResultListener};

            m.invoke(mRosterManagerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Wraps the single account id in a one-element ArrayList to fit the target's list parameter,
     * and supplies false and a null ViewGroup for its last two parameters.
     */
    public void removeSocialFriend(Context context, String toAccountId, com.fenvozo.messenger.listener.WorkResultListener<Boolean> listener) {
        ArrayList<String> accountIdList = new ArrayList<>();

        accountIdList.add(toAccountId);

        try {
            // ArrayList.class and Boolean.class must match the declared types exactly. A target
            // declared with List or a primitive boolean would not be found.
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, ArrayList.class, com.fenvozo.messenger.listener.WorkResultListener.class, Boolean.class, ViewGroup.class};

            Method m = mRosterManagerInstance.getClass().getMethod("removeSocialFriend", parameterTypes);

            Object[] args = new Object[]{context, accountIdList, listener, false, null};

            m.invoke(mRosterManagerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Sent to the messenger object, not the roster manager. The String result comes back through
     * listener.
     */
    public void addSocialFriend(Context context, SocialType socialType, String targetMemberId, com.fenvozo.messenger.listener.WorkResultListener<String> listener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, SocialType.class, String.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mMessengerInstance.getClass().getMethod("addSocialFriend", parameterTypes);

            Object[] args = new Object[]{context, socialType, targetMemberId, listener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * The room id, RoomType and OpenRoomType pass unchanged. What opens is decided inside the
     * messenger.
     */
    public void openMessengerRoomWindow(Context context, String openRoomId, com.fenvozo.messenger.state.RoomType roomType, com.fenvozo.messenger.state.OpenRoomType openRoomType, com.fenvozo.messenger.listener.ViewCloseListener viewCloseListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, com.fenvozo.messenger.state.RoomType.class, com.fenvozo.messenger.state.OpenRoomType.class, com.fenvozo.messenger.listener.ViewCloseListener.class};

            Method m = mMessengerInstance.getClass().getMethod("openMessengerRoomWindow", parameterTypes);

            Object[] args = new Object[]{context, openRoomId, roomType, openRoomType, viewCloseListener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * The Integer count for the given social type and account comes back through listener.
     */
    public void getSocialCount(Context context, SocialType socialType, String socialAccountId, com.fenvozo.messenger.listener.WorkResultListener<Integer> listener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, SocialType.class, String.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mMessengerInstance.getClass().getMethod("getSocialCount", parameterTypes);

            Object[] args = new Object[]{context, socialType, socialAccountId, listener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Generic types are erased at run time, so the lookup needs only WorkResultListener.class
     * whatever the listener's element type.
     */
    public void getRecommendFriendList(Context context, com.fenvozo.messenger.listener.WorkResultListener<java.util.ArrayList<com.fenvozo.messenger.model.BaseRosterModel>> listener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mMessengerInstance.getClass().getMethod("getRecommendFriendList", parameterTypes);

            Object[] args = new Object[]{context, listener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * Nickname and profile image URL are passed in that order, matching the target's two String
     * parameters.
     */
    public void updateUserPlatformInfo(Context context, String nickname, String profileImageUrl) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, String.class, String.class};

            Method m = mMessengerInstance.getClass().getMethod("updateUserPlatformInfo", parameterTypes);

            Object[] args = new Object[]{context, nickname, profileImageUrl};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }

    /**
     * socialKey is looked up with ArrayList.class, so the target must declare an ArrayList
     * parameter there. Results come back through workResultListener.
     */
    public void getSocialSyncList(Context context, SocialType socialType, ArrayList<String> socialKey, String socialToken, com.fenvozo.messenger.listener.WorkResultListener<java.util.List<com.fenvozo.messenger.model.SocialModel>> workResultListener) {
        try {
            Class<?>[] parameterTypes = new Class<?>[]{Context.class, SocialType.class, ArrayList.class, String.class, com.fenvozo.messenger.listener.WorkResultListener.class};

            Method m = mMessengerInstance.getClass().getMethod("getSocialSyncList", parameterTypes);

            Object[] args = new Object[]{context, socialType, socialKey, socialToken, workResultListener};

            m.invoke(mMessengerInstance, args);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
    }
}
