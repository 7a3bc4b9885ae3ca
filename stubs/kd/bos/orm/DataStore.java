/*
 * Stand-in of the platform's database: an in-memory store of entity rows, loaded from one JSON
 * data file whose keys are entity numbers and whose values are arrays of rows.
 */
package kd.bos.orm;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class DataStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new LinkedHashMap<>();

    private static long lastId;

    private DataStore() {
    }

    /** Replaces the store's rows with those of the JSON data file. */
    public static synchronized void load(Path file) throws IOException {
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS)
                .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        Map<?, ?> data = mapper.readValue(file.toFile(), Map.class);
        ENTITIES.clear();
        lastId = 0;
        data.forEach((entity, rows) -> {
            List<DynamicObject> list = rows(entity.toString());
            for (Object row : (List<?>) rows) {
                list.add(toRow(entity.toString(), (Map<?, ?>) row));
            }
        });
    }

    /** The live rows of an entity, empty when it has none. */
    public static synchronized List<DynamicObject> rows(String entity) {
        return ENTITIES.computeIfAbsent(entity, name -> new ArrayList<>());
    }

    /** A new id, above every id loaded. */
    public static synchronized long newId() {
        return ++lastId;
    }

    private static DynamicObject toRow(String entity, Map<?, ?> map) {
        DynamicObject row = new DynamicObject(entity);
        map.forEach((name, value) -> row.set(name.toString(), toValue(name.toString(), value)));
        return row;
    }

    private static Object toValue(String name, Object value) {
        if ("id".equals(name) && value instanceof Number) {
            lastId = Math.max(lastId, ((Number) value).longValue());
        }
        if (value instanceof Map) {
            return toRow(name, (Map<?, ?>) value);
        }
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<?>) value).forEach(entry -> rows.add(toRow(name, (Map<?, ?>) entry)));
            return rows;
        }
        return value;
    }
}
