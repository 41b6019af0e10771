/*
 * Downloads a catalog of games and their store listings with a Volley request, then answers
 * lookups from it and starts or installs games. initGameList fills three structures that the
 * lookups share: game id to game model, store game id to game id, and the ordered list of game
 * ids. Until a load has filled them, the lookups return null or an empty string. Most lookups
 * accept either a store game id or a game id, because marketIdToGameId passes unmapped ids through
 * unchanged. runOrInstallApp checks whether a listed package is installed, then either launches it
 * or opens a store page.
 */
package com.fenvozo.messenger.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.GameListInfoModel;
import com.fenvozo.messenger.model.MarketGameInfo;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gameid: 스토브 게임아이디,
 * gamename: 스토브 게임 이름
 * marketgameid: 마켓의 게임 아이디
 * packagename: 게임 패키지명
 * marketname: 마켓 이름 google, amazon ,tstoere, nstore
 * appid: 마켓에 등록되어 있는 게임 아이디
 */

public class GameListInfoManager {
    private static final String TAG = "GameListManager";
    private static GameListInfoManager gameListManager;
    /**
     * Static guard that is set while a load runs and stays set after a success. It is reset only
     * on a JSON or network failure, so a successful load is not repeated.
     */
    private static boolean isInitGameList = false;
    private HashMap<String, GameListInfoModel> gameListHash = new HashMap<String, GameListInfoModel>();
    private ArrayList<String> gameList  = new ArrayList<String>();
    /**
     * Maps a store game id to its game id; a store id listed under two games keeps the later game.
     */
    private HashMap<String, String> marketListHash = new HashMap<>();
    public static GameListInfoManager getInstance() {
        // Creates the shared instance on the first call; all loaded data lives on that instance.
        if (gameListManager == null) {
            gameListManager = new GameListInfoManager();
        }
        return gameListManager;
    }
    public String getGameIdToGameName(String gameId) {
        String GameName = null;
        // Returns null for a null id, an unknown id, or a game with a null name.
        if(gameId==null)return null;

        if(gameListHash.containsKey(gameId)) {
            GameName = gameListHash.get(gameId).getGameName();
            if(GameName != null)return GameName;
        }
        return  null;
    }

    public String getMarketIdToGameName(String marketGameId) {
        String game_name = null;
        if(marketGameId == null)return null;
        String gameId = marketIdToGameId(marketGameId);
        game_name = getGameIdToGameName(gameId);
        return game_name;
    }

    /**
     * Unlike the other lookups, returns an empty string rather than null when the game is unknown
     * or its id is empty.
     */
    public String getGameId(String marketGameId){
        String getGameId;
        String gameId = marketIdToGameId(marketGameId);
        if(gameListHash.containsKey(gameId)) {
            getGameId = gameListHash.get(gameId).getGameId();
            if(!TextUtils.isEmpty(getGameId))return getGameId;
        }
        return "";
    }
    /**
     * Takes a game id only, not a store id. Returns null for an unknown id or an empty icon URL.
     */
    public String getGameIcon(String gameId){
        String game_icon;
        if(gameListHash.containsKey(gameId)) {
            game_icon = gameListHash.get(gameId).getGameIconUrl();
            if(game_icon != null && game_icon.length()>0){
                return game_icon;
            }
        }
        return null;
    }
    /**
     * For example, if store id "m1" was loaded under game "g1", "m1" gives "g1". The unmapped "g1"
     * also gives "g1".
     */
    public String marketIdToGameId(String marketGameId) {
        if (marketListHash.containsKey(marketGameId)) {
            return marketListHash.get(marketGameId);
        } else {
            return marketGameId;
        }
    }

    public ArrayList<MarketGameInfo> getGameIdToMarketInfos(String gameId) {
        // Returns null for a null or unknown game id.
        if (gameId != null && gameListHash.containsKey(gameId)) {
            return gameListHash.get(gameId).getMarketGameInfos();
        } else {
            return null;
        }
    }

    public ArrayList<MarketGameInfo> getMarketIdToMarketInfos(String marketGameId) {
        ArrayList<MarketGameInfo> info;
        if(marketGameId == null)return null;
        String gameId = marketIdToGameId(marketGameId);
        info = getGameIdToMarketInfos(gameId);
        return info;
    }

    public synchronized void initGameList(final Context context, final WorkResultListener<Boolean> workResultListener) {
        // A second call, made while a load runs or after a success, reports code 860006 without
        // sending a request.
        if (isInitGameList) {
            workResultListener.onFail(860006,"Was already task");
            return;
        }
        // Set before the request is queued, so a later call, which waits on this method's lock,
        // sees it.
        isInitGameList = true;
        JsonObjectRequest req = new JsonObjectRequest(StoveURL.GAME_LIST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            boolean isSuccess = true;
                            try {
                                // A missing top-level array or per-game market array throws
                                // JSONException and ends the whole parse. Games parsed before that
                                // point stay in the maps, and the guard is cleared so a later call
                                // can retry.
                                JSONArray gameInfoMapArray = response.getJSONArray("game_all_info_map_list");
                                int size = gameInfoMapArray.length();
                                for (int i = 0; i < size; i++) {
                                    GameListInfoModel gameInfo = new GameListInfoModel();
                                    JSONObject gameObject = gameInfoMapArray.getJSONObject(i);
                                    // optString yields an empty string for a missing key, so an
                                    // absent id, name or icon URL becomes "" rather than null.
                                    gameInfo.setGameId(gameObject.optString("game_id"));
                                    gameInfo.setGameName(gameObject.optString("game_nm"));
                                    gameInfo.setGameIconUrl(gameObject.optString("icon_url"));
                                    ArrayList<String> marketGameList = new ArrayList<>();
                                    JSONArray marketGameInfoArray = gameObject.getJSONArray("market_game_list");
                                    int info_size = marketGameInfoArray.length();
                                    for (int j = 0; j < info_size; j++) {
                                        JSONObject infoObject = marketGameInfoArray.getJSONObject(j);
                                        String marketName = infoObject.optString("market_name");
                                        // Entries with this market name are skipped entirely, so
                                        // they never reach the game's infos or the store-id map.
                                        if(marketName.equals("APPLE_APP_STORE"))
                                            continue;

                                        MarketGameInfo marketGameInfo = new MarketGameInfo();

                                        marketGameInfo.setMarketGameId(infoObject.optString("market_game_id"));
                                        marketGameInfo.setPackageName(infoObject.optString("package_name"));
                                        marketGameInfo.setMarketName(marketName);
                                        marketGameInfo.setAppId(infoObject.optString("app_id"));
                                        gameInfo.addMarketGameInfo(marketGameInfo);
                                        marketGameList.add(marketGameInfo.getMarketGameId());

                                        // Maps each store id back to its game id, which lets
                                        // lookups by store id find this game.
                                        marketListHash.put(marketGameInfo.getMarketGameId(), gameInfo.getGameId());
                                    }
                                    gameInfo.setMarketGameIds(marketGameList);
                                    gameList.add(gameInfo.getGameId());
                                    gameListHash.put(gameInfo.getGameId(), gameInfo);
                                }
                            } catch (JSONException e) {
                                isInitGameList = false;
                                e.printStackTrace();
                                isSuccess = false;
                            }
                            // Reports true after a full parse and false after a JSON error;
                            // network errors go to onFail instead.
                            workResultListener.onResult(isSuccess);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // allow a later retry after a network failure
                isInitGameList = false;
                // Uses the error's own message when it has one, otherwise a fixed network message.
                workResultListener.onFail(860004, error!=null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
                            : "Can not connect to the network.");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers carry the access token and the configured locale's lowercased language
                // code, such as "ko".
                Locale locale = context.getResources().getConfiguration().locale;
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("authorization", Stove.getAccessToken(context));
                headers.put("Accept-Language", locale.getLanguage().toLowerCase());
                return headers;
            }
        };
        // A new request queue is created for each load.
        Volley.newRequestQueue(context).add(req);
    }

    public ArrayList<String> getGameList() {
        return gameList;
    }

    /**
     * Returns true as soon as any listed package has a launch intent. getLaunchIntentForPackage
     * returns null when a package is not installed or has no launcher activity. An unknown game id
     * returns false.
     */
    public boolean hasGameApp(Context context, String gameId) {
        ArrayList<MarketGameInfo> infos = getGameIdToMarketInfos(gameId);
        if (infos != null) {
            for (MarketGameInfo info : infos) {
                try {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
                    if (intent != null) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void runGame(Context context, String gameId) {
        ArrayList<MarketGameInfo> infos = getGameIdToMarketInfos(gameId);
        if (infos != null) {
            // Tries the store entries in order. An exception moves on to the next entry, and the
            // first start that does not throw ends the loop.
            for (MarketGameInfo info : infos) {
                try {
                    Intent runIntent = context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
                    context.startActivity(runIntent);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void installApp(Context context, String game_id) {
        ArrayList<MarketGameInfo> infos = getGameIdToMarketInfos(game_id);
        if (infos != null) {
            for (MarketGameInfo info : infos) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The new-task flag lets the activity start from a context that is not itself
                    // an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (info.getMarketName().equals("GOOGLE_PLAY")) {
                        StoveLogger.e("GameListManager", "google");
                        intent.setData(Uri.parse("market://details?id=" + info.getAppId()));
                    } else if (info.getMarketName().equals("AMAZON_APP_STORE")) {
                        StoveLogger.e("GameListManager", "amazon");
                        intent.setData(Uri.parse("amzn://apps/android?p=" + info.getAppId()));
                    } else if (info.getMarketName().equals("SKT_T_STORE")) {
                        StoveLogger.e("GameListManager", "tstore");
                        intent.setData(Uri.parse("tstore://PRODUCT_VIEW/" + info.getAppId() + "/0"));
                    } else if (info.getMarketName().equals("NHN_N_STORE")) {
                        StoveLogger.e("GameListManager", "nstroe");
                        intent.setData(Uri.parse("appstore://store?version=7&action=view&productNo=" + info.getAppId()));
                    }
                    context.startActivity(intent);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Each failed start shows a no-market alert, then the next entry is tried, so
                    // several alerts can appear.
                    S.showErrorAlert(context,-1,S.getString(context,"common_alert_notice_nomarket"));
                }
            }
        }
    }

    /**
     * Starts the game when it is installed, otherwise opens its store page.
     */
    public void runOrInstallApp(Context context, String gameId) {
        // Uses the same installed-package check as hasGameApp; runGame then launches the first
        // entry whose start does not throw.
        if (hasGameApp(context, gameId)) {
            runGame(context, gameId);
        } else {
            installApp(context, gameId);
        }
    }
}
