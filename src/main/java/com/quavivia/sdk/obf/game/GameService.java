/*
 * Backend calls for games: fetch one by package name, fetch several by a package list, and check
 * acceleration eligibility for a uid and token.
 */
package com.quavivia.sdk.obf.game;

import com.quavivia.base.game.Game;
import com.quavivia.base.network.LDApiResponse;
import com.quavivia.sdk.network.internal.AccEligibilityResult;

import java.util.ArrayList;
import java.util.List;

public interface GameService {

    LDApiResponse<Game> fetchGame(String gamePackage);

    LDApiResponse<AccEligibilityResult> checkEligibility(String uid, String token);

    LDApiResponse<ArrayList<Game>> fetchGames(List<String> gamePackages);
}
