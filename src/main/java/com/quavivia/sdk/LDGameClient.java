/*
 * Offers three asynchronous lookups: locally installed supported games, one game's areas, and
 * account eligibility. Each runs its request on LDThreadUtils.getIoPool() and answers through an
 * LDCallback. Every lookup takes the same path: call GameService, extract the payload with a parse
 * helper that turns a NoSuchElementException into an empty or null result, then hand either the
 * value or an LDException to a deliver helper. The deliver helpers return early on a null callback
 * and otherwise post the callback through LDThreadUtils.runOnUiThread. The only field is the
 * GameService, fixed at construction: AccApiClient by default, or any instance given to the
 * package-private constructor.
 */
package com.quavivia.sdk;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.game.Game;
import com.quavivia.base.internal.LDCallback;
import com.quavivia.base.internal.LDException;
import com.quavivia.base.network.LDApiResponse;
import com.quavivia.base.util.LDLog;
import com.quavivia.base.util.LDThreadUtils;
import com.quavivia.sdk.network.internal.AccApiClient;
import com.quavivia.sdk.network.internal.AccEligibilityResult;
import com.quavivia.sdk.obf.game.GameService;
import com.quavivia.sdk.obf.appscan.GameAppScanner;
import com.quavivia.sdk.obf.errortext.ErrorMessages;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class LDGameClient {

    private final GameService gameApi;

    public LDGameClient() {
        this(new AccApiClient());
    }

    LDGameClient(GameService gameApi) {
        this.gameApi = gameApi;
    }

    /**
     * Copies the payload so the returned list is never the response's own. A null payload or a
     * NoSuchElementException from getResponseData both yield an empty list, so a successful
     * response always produces a non-null list.
     */
    private ArrayList<Game> parseGameList(LDApiResponse<ArrayList<Game>> response) {
        try {
            ArrayList<Game> responseData = response.getResponseData();
            return responseData == null ? new ArrayList<>() : new ArrayList<>(responseData);
        } catch (NoSuchElementException e) {
            return new ArrayList<>();
        }
    }

    private void deliverGameList(LDCallback<ArrayList<Game>> callback, ArrayList<Game> games) {
        if (callback == null) {
            return;
        }
        // Copies once more when delivering, so the callback receives a list separate from the one
        // passed in.
        LDThreadUtils.runOnUiThread(() -> callback.done(new ArrayList<>(games), null));
    }

    private void deliverGameListError(LDCallback<ArrayList<Game>> callback, int code, String message) {
        if (callback == null) {
            return;
        }
        LDThreadUtils.runOnUiThread(() -> callback.done(null, new LDException(code, message)));
    }

    /**
     * Unlike the list parser, a missing payload gives null here, and getGameAllArea treats that
     * null as a failure; parseEligibility follows the same rule.
     */
    private Game parseGame(LDApiResponse<Game> response) {
        try {
            return response.getResponseData();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    private void deliverGame(LDCallback<Game> callback, Game game) {
        if (callback == null) {
            return;
        }
        LDThreadUtils.runOnUiThread(() -> callback.done(game, null));
    }

    private void deliverGameError(LDCallback<Game> callback, int code, String message) {
        if (callback == null) {
            return;
        }
        LDThreadUtils.runOnUiThread(() -> callback.done(null, new LDException(code, message)));
    }

    private AccEligibilityResult parseEligibility(LDApiResponse<AccEligibilityResult> response) {
        try {
            return response.getResponseData();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    private void deliverEligibility(LDCallback<AccEligibilityResult> callback, AccEligibilityResult result) {
        if (callback == null) {
            return;
        }
        LDThreadUtils.runOnUiThread(() -> callback.done(result, null));
    }

    private void deliverEligibilityError(LDCallback<AccEligibilityResult> callback, int code, String message) {
        if (callback == null) {
            return;
        }
        LDThreadUtils.runOnUiThread(() -> callback.done(null, new LDException(code, message)));
    }

    /**
     * Lists game packages found on the device with GameAppScanner, then asks the server which of
     * them are supported. When the scan finds none, it answers with an empty list and sends no
     * request.
     */
    public void getLocalSupportGameList(LDCallback<ArrayList<Game>> callback) {
        LDThreadUtils.getIoPool().execute(() -> {
            try {
                ArrayList<String> scanPackageIds = new ArrayList<>(GameAppScanner.listGamePackages(QuaviVia.getApp()));
                if (scanPackageIds.isEmpty()) {
                    deliverGameList(callback, new ArrayList<>());
                    return;
                }
                LDApiResponse<ArrayList<Game>> response = gameApi.fetchGames(scanPackageIds);
                if (response.isSuccess()) {
                    deliverGameList(callback, parseGameList(response));
                } else {
                    LDLog.e("LDGameClient -> getLocalSupportGameList request fail: " + response.getErrorData());
                    // The error code is the HTTP response code when error data exists and -1
                    // otherwise, and the message falls back to ErrorMessages.unknownError().
                    deliverGameListError(
                            callback,
                            response.getErrorData() != null ? response.getErrorData().getHttpResponseCode() : -1,
                            response.getErrorData() != null ? response.getErrorData().getMessage() : ErrorMessages.unknownError()
                    );
                }
            } catch (Exception e) {
                LDLog.e("LDGameClient -> getLocalSupportGameList exception: " + e);
                // Any exception, the scan's included, is reported with code -1 and the exception
                // message, which can be null.
                deliverGameListError(callback, -1, e.getMessage());
            }
        });
    }

    public void getGameAllArea(String gamePackageId, LDCallback<Game> callback) {
        // This check runs on the caller's thread before anything is queued, so an empty id is
        // reported without a request.
        if (gamePackageId == null || gamePackageId.isEmpty()) {
            deliverGameError(callback, -1, "gamePackageId is empty");
            return;
        }
        LDThreadUtils.getIoPool().execute(() -> {
            try {
                LDApiResponse<Game> response = gameApi.fetchGame(gamePackageId);
                if (response.isSuccess()) {
                    Game game = parseGame(response);
                    if (game != null) {
                        deliverGame(callback, game);
                        return;
                    }
                } else {
                    LDLog.e("LDGameClient -> getGameAllArea request fail: " + response.getErrorData());
                }
                // Reached on HTTP failure and also on success with no parsed game. In both cases
                // code and message come from getErrorData(), falling back to -1 and
                // ErrorMessages.unknownError() when it is null.
                deliverGameError(
                        callback,
                        response.getErrorData() != null ? response.getErrorData().getHttpResponseCode() : -1,
                        response.getErrorData() != null ? response.getErrorData().getMessage() : ErrorMessages.unknownError()
                );
            } catch (Exception e) {
                LDLog.e("LDGameClient -> getGameAllArea exception: " + e);
                deliverGameError(callback, -1, e.getMessage());
            }
        });
    }

    /**
     * userId and authToken are passed to GameService without any check, unlike the package id in
     * getGameAllArea.
     */
    public void checkEligibility(String userId, String authToken, LDCallback<AccEligibilityResult> callback) {
        LDThreadUtils.getIoPool().execute(() -> {
            try {
                LDApiResponse<AccEligibilityResult> response = gameApi.checkEligibility(userId, authToken);
                if (response.isSuccess()) {
                    AccEligibilityResult result = parseEligibility(response);
                    if (result != null) {
                        // HTTP 成功但业务 code 非成功：透传错误码和提示文案。
                        if (!result.isSuccessResponse()) {
                            deliverEligibilityError(callback, result.getResponseCode(), result.getMessage());
                            return;
                        }

                        deliverEligibility(callback, result);
                        return;
                    }
                } else {
                    LDLog.e("LDGameClient -> checkEligibility request fail: " + response.getErrorData());
                }
                // Reached on HTTP failure or when no result was parsed; the fallback message here
                // is the literal "network error" rather than ErrorMessages.unknownError().
                deliverEligibilityError(
                        callback,
                        response.getErrorData() != null ? response.getErrorData().getHttpResponseCode() : -1,
                        response.getErrorData() != null ? response.getErrorData().getMessage() : "network error"
                );
            } catch (Exception e) {
                LDLog.e("LDGameClient -> checkEligibility exception: " + e);
                deliverEligibilityError(callback, -1, e.getMessage());
            }
        });
    }
}
