package com.jalbeno.aigene.net;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were put; Http reads urlParams to build the query string
 * or the form body.
 */
public class RequestParams {

    /**
     * Insertion order is kept, so the query string follows the order of the put calls.
     */
    final LinkedHashMap<String, Object> urlParams = new LinkedHashMap<>();

    /**
     * Takes Strings, ints and any other value, sent as its String.valueOf form. A null value is
     * skipped, because Http would otherwise send it as the text "null".
     */
    public void put(String key, Object value) {
        if (value != null) {
            // Putting an existing key again replaces its value but keeps the key's first position.
            urlParams.put(key, value);
        }
    }
}
