/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.network;

import java.util.NoSuchElementException;

/** A request's outcome: data on success, an error otherwise. */
public class LDApiResponse<T> {
    private final LDApiResponseCode responseCode;
    private final T responseData;
    private final LDApiError errorData;

    private LDApiResponse(LDApiResponseCode responseCode, T responseData, LDApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LDApiResponse<T> createAsSuccess(T data) {
        return new LDApiResponse<>(LDApiResponseCode.SUCCESS, data, null);
    }

    public static <T> LDApiResponse<T> createAsError(LDApiResponseCode code, LDApiError error) {
        return new LDApiResponse<>(code, null, error);
    }

    public boolean isSuccess() {
        return responseCode == LDApiResponseCode.SUCCESS;
    }

    public LDApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Throws NoSuchElementException on an error response, which has no data. */
    public T getResponseData() {
        if (!isSuccess()) {
            throw new NoSuchElementException("error response has no data: " + errorData);
        }
        return responseData;
    }

    public LDApiError getErrorData() {
        return errorData;
    }
}
