/*
 * Process-wide singleton wrapping one Jackson ObjectMapper, which OpenSignHelper uses to turn
 * non-scalar parameters into JSON; the mapper is shared, not built per call.
 */
package com.selterel.components.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    private static final JsonUtils INSTANCE = new JsonUtils();

    private final ObjectMapper om = new ObjectMapper();

    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public String objectToJson(Object object) throws JsonProcessingException {
        return om.writeValueAsString(object);
    }
}
