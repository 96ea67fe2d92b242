/*
 * Wraps a LinkedHashMap of header names to values; putting a name again replaces its value but
 * keeps its first position.
 */
package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's headers, in the order they were put.
 */
public class HttpHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }
}
