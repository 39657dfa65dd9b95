package org.dalvibex.json.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.dalvibex.json.JSONObject;
import org.junit.jupiter.api.Test;

public class JSONParserTest {

    @Test
    public void objectsArraysAndNumbersComeBackAsTheCallersCastThem() throws Exception {
        JSONObject o = (JSONObject) new JSONParser().parse(
            "{\"status\":\"success\",\"teams\":[{\"id\":12,\"score\":87.5,\"competitive\":true}]}");
        assertEquals("success", (String) o.get("status"));
        JSONObject team = (JSONObject) ((List<?>) o.get("teams")).get(0);
        assertEquals(Long.valueOf(12), (Long) team.get("id"));
        assertEquals(Double.valueOf(87.5), (Double) team.get("score"));
        assertEquals(Boolean.TRUE, (Boolean) team.get("competitive"));
    }

    @Test
    public void badTextThrowsParseException() {
        assertThrows(ParseException.class, () -> new JSONParser().parse("{\"status\":success}"));
    }
}
