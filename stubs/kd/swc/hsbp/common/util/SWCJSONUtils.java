/*
 * Stand-in of the payroll base library's JSON helpers: Jackson reads beans and maps, whole
 * numbers as Long.
 */
package kd.swc.hsbp.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SWCJSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true);

    private SWCJSONUtils() {
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    /**
     * Reads JSON text, or a map (nested maps and lists included), into a map of plain values.
     */
    public static Map<String, Object> jsonToMap(Object object) {
        if (object == null) {
            return null;
        }
        try {
            String json = object instanceof String ? (String) object : MAPPER.writeValueAsString(object);
            return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read JSON as a map: " + e.getMessage(), e);
        }
    }
}
