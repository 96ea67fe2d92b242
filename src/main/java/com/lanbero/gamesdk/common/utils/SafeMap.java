/*
 * Typed reads from loosely typed maps such as parsed JSON. The overload is picked by the default's
 * static type, so the default decides both the result type and the fallback.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.Map;

/**
 * Reads a value of the default's type from a map; the default when the map, the key or the value
 * is missing or of another kind. Numbers are converted, since Gson reads them as doubles.
 */
public class SafeMap {
    private static Object get(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static String transformTo(Map<String, Object> map, String key, String def) {
        Object value = get(map, key);
        return value instanceof String ? (String) value : def;
    }

    public static int transformTo(Map<String, Object> map, String key, int def) {
        Object value = get(map, key);
        // Any Number is accepted and truncated by intValue, so a Gson Double of 12.0 gives 12 and
        // 12.7 also gives 12.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public static boolean transformTo(Map<String, Object> map, String key, boolean def) {
        Object value = get(map, key);
        // Only a real Boolean counts; the string "true" still returns def.
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
