/*
 * Stand-in of the payroll base library's data service: queries and saves the rows of one entity
 * in the platform stand-in's in-memory store. Queries hand out copies, as a database does.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectProperties, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        // selectProperties is ignored in this stub, so the row comes back with all of its
        // properties.
        return queryOne(pk);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters, String orderBy) {
        return queryOne(selectProperties, filters, orderBy);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    /** All rows meeting every filter, sorted by "path desc" / "path asc" items when given. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> rows = matching(filters).stream();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows = rows.sorted(comparator(orderBy));
        }
        // selectProperties is ignored in this stub: each row is copied with every property it
        // holds, whereas the platform loads only the listed properties.
        return rows.map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public int count(String entityName, QFilter[] filters) {
        return new SWCDataServiceHelper(entityName).matching(filters).size();
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject row = new DynamicObject(entityName);
        row.set("id", DataStore.newId());
        return row;
    }

    /** Inserts the row, or replaces the stored row of the same id. */
    public Object saveOne(DynamicObject row) {
        List<DynamicObject> rows = DataStore.rows(entityName);
        int index = indexOf(row);
        if (index < 0) {
            rows.add(row.copy());
        } else {
            rows.set(index, row.copy());
        }
        return row.get("id");
    }

    /** Replaces the stored row of the same id. */
    public void updateOne(DynamicObject row) {
        int index = indexOf(row);
        if (index < 0) {
            throw new IllegalStateException("no " + entityName + " row with id " + row.get("id"));
        }
        DataStore.rows(entityName).set(index, row.copy());
    }

    /** Deletes the rows meeting every filter. */
    public void deleteByFilter(QFilter[] filters) {
        DataStore.rows(entityName).removeAll(matching(filters));
    }

    private List<DynamicObject> matching(QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.rows(entityName)) {
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter.matches(row))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private int indexOf(DynamicObject row) {
        List<DynamicObject> rows = DataStore.rows(entityName);
        for (int i = 0; i < rows.size(); i++) {
            if (QFilter.compare(rows.get(i).get("id"), row.get("id")) == 0) {
                return i;
            }
        }
        return -1;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            String path = parts[0];
            Comparator<DynamicObject> next = (a, b) -> QFilter.compare(a.get(path), b.get(path));
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                next = next.reversed();
            }
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }
}
