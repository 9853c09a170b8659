/*
 * Returns the list's elements in order, one per next() call, then null once the list is null,
 * empty or used up.
 */
package com.quavivia.sdk.obf.cursor;

import java.util.List;

public class ListCursor<T> implements AccStrategy<T> {
    private final List<T> items;
    private int position = 0;

    public ListCursor(List<T> dataList) {
        items  = dataList;
    }

    @Override
    public T next() {
        if (items == null || items.isEmpty() || position >= items.size()) {
            return null;
        }
        return items.get(position++);
    }

}
