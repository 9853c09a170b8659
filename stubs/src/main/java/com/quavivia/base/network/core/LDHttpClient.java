/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.network.core;

import android.net.Uri;

import com.quavivia.base.network.LDApiError;
import com.quavivia.base.network.LDApiResponse;
import com.quavivia.base.network.LDApiResponseCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The host's HTTP client: blocking calls, so callers run them off the main thread. */
public class LDHttpClient {
    private static final int TIMEOUT_MILLIS = 15_000;

    /**
     * POSTs a JSON body with the given headers to the URI plus the query parameters, and parses a
     * 2xx body with the parser. Any other status is a SERVER_ERROR carrying the HTTP code; a
     * failed connection is a NETWORK_ERROR.
     */
    public <T> LDApiResponse<T> postWithJson(Uri uri, Map<String, String> headers, Map<String, String> queryParams,
                                             String jsonBody, ResponseDataParser<T> parser) {
        Uri.Builder target = uri.buildUpon();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            target.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return LDApiResponse.createAsError(LDApiResponseCode.SERVER_ERROR,
                        new LDApiError(status, connection.getResponseMessage()));
            }
            try (InputStream in = connection.getInputStream()) {
                return LDApiResponse.createAsSuccess(parser.getResponseData(in));
            } catch (IOException e) {
                return LDApiResponse.createAsError(LDApiResponseCode.SERVER_ERROR, new LDApiError(status, "bad response: " + e));
            }
        } catch (IOException e) {
            return LDApiResponse.createAsError(LDApiResponseCode.NETWORK_ERROR, new LDApiError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
