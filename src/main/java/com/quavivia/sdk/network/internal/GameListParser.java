/*
 * Parses a game-list reply into Game objects through GameJsonHelper, on top of the stream-to-JSON
 * step in JsonDataParser.
 */
package com.quavivia.sdk.network.internal;

import com.quavivia.base.game.Game;
import com.quavivia.base.util.QuaviViaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListParser extends JsonDataParser<ArrayList<Game>> {
    public GameListParser() {
    }

    @Override
    public ArrayList<Game> getResponseData(InputStream in) throws IOException {
        return super.getResponseData(in);
    }

    public ArrayList<Game> parseGameList(JSONObject json) throws JSONException {
        // A null or non-200 reply gives null, while a 200 reply without a data array gives an
        // empty list, so the two cases differ for callers.
        if (!GameJsonHelper.isSuccess(json)) {
            return null;
        } else {
            ArrayList<Game> games = new ArrayList<>();
            JSONArray array = GameJsonHelper.getDataArray(json);
            if (array == null) {
                return games;
            } else {
                for (int i = 0; i < array.length(); ++i) {
                    // A non-object element makes parseGame return null, and isValidGame drops it,
                    // so the list holds only parsed games.
                    Game game = GameJsonHelper.parseGame(QuaviViaUtils.getJSONObject(array, i, null));
                    if (GameJsonHelper.isValidGame(game)) {
                        games.add(game);
                    }
                }

                return games;
            }
        }
    }

    @Override
    public ArrayList<Game> parseJson(JSONObject json) throws JSONException {
        return parseGameList(json);
    }
}
