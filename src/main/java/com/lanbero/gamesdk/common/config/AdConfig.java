/*
 * Fetches the game's ad placements from the SDK server and keeps them in a map by placementId.
 * requestAdConfig posts the game's id and type with a key, merges a successful answer into the map
 * and then passes the raw result to an optional listener. Placements from earlier requests stay
 * unless the same id comes back.
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.AdData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's ad placements (placementId to AdData), fetched from the SDK server.
 */
public class AdConfig {
    /**
     * A concurrent map, since getAdDataMap hands it out while answers are merged in.
     */
    private final Map<String, AdData> adDataMap = new ConcurrentHashMap<>();

    public static class AdConfigApi implements IRequestApi {
        @Override
        public String getApi() {
            return "/sdk/ad/config";
        }
    }

    public Map<String, AdData> getAdDataMap() {
        return adDataMap;
    }

    /**
     * Asks for the placements that have an id under key (e.g. "xiaomiAdId") and adds them to the
     * map; callback, when given, is answered afterwards.
     */
    public void requestAdConfig(String key, final OnHttpListener<HttpData<Map<String, AdData>>> callback) {
        // AppSDK.init must have run first: with no config this throws before any request is made.
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
        params.put("key", key);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new AdConfigApi()).json(Utils.mapToJson(params))
                .request(new OnHttpListener<HttpData<Map<String, AdData>>>() {
                    @Override
                    public void onSucceed(HttpData<Map<String, AdData>> result) {
                        // Only an answer with errCode 0 and data is merged, and putAll overwrites
                        // a placementId already present. The listener is told in every case, even
                        // when nothing was merged, so it must check the meta itself.
                        if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0
                                && result.getData() != null) {
                            adDataMap.putAll(result.getData());
                        }
                        if (callback != null) {
                            callback.onSucceed(result);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }
                });
    }
}
