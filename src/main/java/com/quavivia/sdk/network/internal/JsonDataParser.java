/*
 * Base for the JSON reply parsers: JsonResponseParser reads the stream into a JSONObject, and the
 * subclass's parseJson maps that object to the result type.
 */
package com.quavivia.sdk.network.internal;

import com.quavivia.base.network.core.JsonResponseParser;
import com.quavivia.base.network.core.ResponseDataParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonDataParser<T> implements ResponseDataParser<T> {
    private final JsonResponseParser jsonParser;

    JsonDataParser() {
        this(new JsonResponseParser());
    }

    JsonDataParser(JsonResponseParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    public T getResponseData(InputStream in) throws IOException {
        try {
            return this.parseJson(this.jsonParser.getResponseData(in));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    abstract T parseJson(JSONObject json) throws JSONException;
}
