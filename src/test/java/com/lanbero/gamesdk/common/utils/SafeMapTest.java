/*
 * Checks SafeMap's typed reads on a map parsed by Gson, where numbers arrive as Double.
 */
package com.lanbero.gamesdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Map;

public class SafeMapTest {
    @Test
    public void readsTheDefaultsTypeConvertingNumbersAndFallsBackOtherwise() {
        Map<String, Object> map = new Gson().fromJson("{\"amount\":12,\"name\":\"a\",\"flag\":true}", Map.class);
        // 12 is parsed as Double 12.0, which the int overload converts to 12.
        assertEquals(12, SafeMap.transformTo(map, "amount", 0));
        assertEquals("a", SafeMap.transformTo(map, "name", "d"));
        assertTrue(SafeMap.transformTo(map, "flag", false));
        // A type mismatch falls back to the default in both directions.
        assertEquals(7, SafeMap.transformTo(map, "name", 7));
        assertEquals("d", SafeMap.transformTo(map, "amount", "d"));
        assertFalse(SafeMap.transformTo(map, "missing", false));
        // A null literal default picks the String overload, the only one taking a reference type,
        // and a null map returns that null.
        assertNull(SafeMap.transformTo(null, "name", null));
    }
}
