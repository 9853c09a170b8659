/*
 * Wraps a list in a ListCursor that yields its elements in order.
 */
package com.quavivia.sdk.obf.cursor;

import java.util.List;

public class PlatformSelector {
    public static <T> AccStrategy<T> of(List<T> list) {
        return new ListCursor<>(list);
    }

}
