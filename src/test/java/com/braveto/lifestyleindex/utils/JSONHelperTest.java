/*
 * Parses one small document and reads it through JSONHelper with missing keys, out-of-range
 * indexes, wrong types and text that is not JSON, expecting defaults and empty objects instead of
 * exceptions.
 */
package com.braveto.lifestyleindex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lenient readers that every job's parsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

    @Test
    public void missingOrMistypedValuesFallBackInsteadOfThrowing() throws Exception {
        JSONObject json = JSONHelper.json("{\"info\":[{\"a\":1}],\"n\":-5,\"s\":\"x\",\"o\":{}}");
        assertEquals(1, JSONHelper.getInt(JSONHelper.json(JSONHelper.json(json, "info"), 0), "a"));
        // Index 3 of a one-element array gives an empty object, not an error.
        assertEquals(0, JSONHelper.json(JSONHelper.json(json, "info"), 3).length());
        assertTrue(JSONHelper.isEmpty(json, "s"));
        assertEquals(1, JSONHelper.count(json, "info"));
        // "s" holds a string, so getInt returns the given default 7; for -5 getIntPstv gives 0.
        assertEquals(7, JSONHelper.getInt(json, "s", 7));
        assertEquals(0, JSONHelper.getIntPstv(json, "n", 0));
        assertEquals("", JSONHelper.getString(json, "missing"));
        assertEquals(0, JSONHelper.json("not json").length());
        assertEquals(0, JSONHelper.jsonObject(json, "s").length());
    }
}
