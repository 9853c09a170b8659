/*
 * Calls the SDK backend for game lookups and acceleration eligibility, posting JSON to paths built
 * on the default base URL. Each request carries a freshly built parameter map of app, channel, SDK
 * and device fields, and the eligibility check adds the user id and token. Responses go through
 * shared stateless parsers: GameListParser for both game calls and EligibilityParser for the
 * eligibility check.
 */
package com.quavivia.sdk.network.internal;

import android.net.Uri;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.game.Game;
import com.quavivia.base.i18n.LDSdkText;
import com.quavivia.base.network.LDApiError;
import com.quavivia.base.network.LDApiResponse;
import com.quavivia.base.network.LDApiResponseCode;
import com.quavivia.base.network.core.LDHttpClient;
import com.quavivia.base.network.core.ResponseDataParser;
import com.quavivia.base.util.LDDeviceUtils;
import com.quavivia.base.util.LDSdkUtils;
import com.quavivia.base.util.LDUtil;
import com.quavivia.base.util.UriUtils;
import com.quavivia.sdk.obf.game.GameService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccApiClient implements GameService {
    /**
     * Parser instances hold no per-request state and are shared by every client and request.
     */
    private static final ResponseDataParser<ArrayList<Game>> gameListParser = new GameListParser();
    private static final ResponseDataParser<AccEligibilityResult> eligibilityParser = new EligibilityParser();
    /**
     * Parsed once at construction, so a later change to the default base URL does not affect this
     * instance.
     */
    private final Uri baseUri;
    private final LDHttpClient httpClient;

    public static String getBaseUrl() {
        return QuaviVia.getDefaultBaseUrl();
    }

    /**
     * Built per request: RequestId is a new UUID on each call, so the map must not be cached and
     * reused.
     */
    public static Map<String, String> buildCommonParams() {
        // Entries alternate key, value; adding or removing a single item would shift every later
        // pair.
        return UriUtils.buildParams(new String[]{
                "AppId", QuaviVia.getAppId(),
                "SubAppId", QuaviVia.getSubAppId(),
                "X-Tenant-Id", QuaviVia.getXTenantId(),
                "Accept-Language", LDSdkText.currentLanguage().getCode(),
                "Channel", QuaviVia.getChannelId(),
                "SubChannel", QuaviVia.getSunChannelId(),
                "SdkVersion", QuaviVia.getAccVersionCode(),
                "SdkBaseVersion", String.valueOf(getSdkBaseVersion()),
                "SdkBuildVersion", QuaviVia.getSdkVersionCode(),
                "SystemVersion", String.valueOf(LDDeviceUtils.getSDKVersionCode()),
                "Model", LDDeviceUtils.getModel(),
                "Brand", LDDeviceUtils.getBrand(),
                "IsLdPlayer", String.valueOf(LDSdkUtils.isLdPlayer()),
                "MnqVersion", LDSdkUtils.getMnqVersion(),
                "OpenId", LDSdkUtils.getOpenId(),
                "Platform", "1",
                "AppVersionCode", LDDeviceUtils.getAppVersionCode(),
                "AppVersion", LDDeviceUtils.getAppVersionName(),
                "RequestId", LDUtil.genUUID()});
    }

    /**
     * A null uid or token becomes an empty string, so these two keys never carry null values.
     */
    static Map<String, String> buildAuthParams(String uid, String token) {
        Map<String, String> params = buildCommonParams();
        params.put("Uid", uid == null ? "" : uid);
        params.put("Authorization", token == null ? "" : token);
        return params;
    }

    // SDK version code rounded down to a multiple of 1000; 0 if it cannot be parsed
    private static int getSdkBaseVersion() {
        try {
            int sdkVersionCode = Integer.parseInt(QuaviVia.getSdkVersionCode());
            // Integer division truncates before multiplying back; for example 3456 / 1000 = 3,
            // then 3 * 1000 = 3000.
            return sdkVersionCode / 1000 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public AccApiClient() {
        this.baseUri = Uri.parse(getBaseUrl());
        this.httpClient = new LDHttpClient();
    }

    @Override
    public LDApiResponse<Game> fetchGame(String gamePackage) {
        // Same endpoint as fetchGames, asked for a single package, with retServiceInfo set to
        // true.
        Uri uri = UriUtils.buildUri(this.baseUri, new String[]{"api/aggsdk/game/", "scanGameByPackage"});
        try {
            JSONObject body = new JSONObject();
            JSONArray packageIds = new JSONArray();
            packageIds.put(gamePackage);
            body.put("packageIds", packageIds);
            body.put("retServiceInfo", true);

            LDApiResponse<ArrayList<Game>> response = this.httpClient.postWithJson(
                    uri, buildCommonParams(), new LinkedHashMap<>(), body.toString(), gameListParser);
            // On failure, the list response's code and error data are wrapped again as an error of
            // the single-game type.
            if (!response.isSuccess()) {
                return LDApiResponse.createAsError(response.getResponseCode(), response.getErrorData());
            }

            ArrayList<Game> games = response.getResponseData();
            // A successful reply with no games becomes a SERVER_ERROR that names the package, so
            // callers never get a success with null data.
            if (games == null || games.isEmpty()) {
                return LDApiResponse.createAsError(
                        LDApiResponseCode.SERVER_ERROR,
                        new LDApiError("game not found for package: " + gamePackage));
            }

            // Only the first game is returned; any others in the reply are ignored.
            return LDApiResponse.createAsSuccess(games.get(0));
        } catch (JSONException e) {
            return LDApiResponse.createAsError(LDApiResponseCode.INTERNAL_ERROR, new LDApiError(e));
        }
    }

    @Override
    public LDApiResponse<AccEligibilityResult> checkEligibility(String uid, String token) {
        Uri uri = UriUtils.buildUri(this.baseUri, new String[]{"api/aggsdk/acc/", "checkEligibility"});
        // The body is empty; the user's identity travels only in the Uid and Authorization params.
        // The response is returned as is, so a non-200 code arrives as a parsed result.
        return this.httpClient.postWithJson(
                uri, buildAuthParams(uid, token), new LinkedHashMap<>(), "", eligibilityParser);
    }

    @Override
    public LDApiResponse<ArrayList<Game>> fetchGames(List<String> gamePackages) {
        Uri uri = UriUtils.buildUri(this.baseUri, new String[]{"api/aggsdk/game/", "scanGameByPackage"});
        try {
            JSONObject body = new JSONObject();
            JSONArray packageIds = new JSONArray();
            if (gamePackages != null) {
                // Removes duplicates while keeping first-seen order, then drops null and empty
                // names. For example [a, b, a, "", null] sends [a, b], and a null list sends an
                // empty packageIds array.
                LinkedHashSet<String> uniquePackages = new LinkedHashSet<>(gamePackages);
                for (String gamePackage : uniquePackages) {
                    if (gamePackage != null && !gamePackage.isEmpty()) {
                        packageIds.put(gamePackage);
                    }
                }
            }
            body.put("packageIds", packageIds);
            body.put("retServiceInfo", true);

            return this.httpClient.postWithJson(
                    uri, buildCommonParams(), new LinkedHashMap<>(), body.toString(), gameListParser);
        } catch (JSONException e) {
            return LDApiResponse.createAsError(LDApiResponseCode.INTERNAL_ERROR, new LDApiError(e));
        }
    }
}
