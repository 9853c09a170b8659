/*
 * Shared helpers for reading game-list replies: checking the code, getting the data array, and
 * building Game objects and their server lists, with defaults for absent fields.
 */
package com.quavivia.sdk.network.internal;

import com.quavivia.base.game.Game;
import com.quavivia.base.game.GameServer;
import com.quavivia.base.util.QuaviViaUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameJsonHelper {
    static ArrayList<GameServer> parseServers(JSONArray jsonArray) {
        ArrayList<GameServer> servers = new ArrayList<>();
        // A null array gives an empty, mutable list, never null.
        if (jsonArray == null) {
            return servers;
        } else {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = QuaviViaUtils.getJSONObject(jsonArray, i, null);
                // Elements that are not JSON objects are skipped; missing region fields become
                // empty strings and a missing partner becomes 1.
                if (jsonObject != null) {
                    servers.add(new GameServer(jsonObject.optString("regionId", ""), jsonObject.optString("regionName", ""), jsonObject.optString("regionCode", ""), jsonObject.optInt("partner", 1)));
                }
            }

            return servers;
        }
    }

    static boolean isValidGame(Game game) {
        return game != null;
    }

    static boolean isSuccess(JSONObject json) {
        return json != null && json.optInt("code", -1) == 200;
    }

    static JSONArray getDataArray(JSONObject json) {
        // Null when json is null, when data is absent or JSON null, or when data is not an array.
        return json != null && !json.isNull("data") ? json.optJSONArray("data") : null;
    }

    static Game parseGame(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            String packageId = jsonObject.optString("packageId", "");
            // A missing or non-array server field gives a Game with an empty server list.
            JSONArray serverArray = jsonObject.optJSONArray("accelerationServerVos");
            ArrayList<GameServer> servers = parseServers(serverArray);
            return new Game(packageId, servers);
        }
    }
}
