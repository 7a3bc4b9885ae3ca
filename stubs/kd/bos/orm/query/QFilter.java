/*
 * Stand-in of the form platform's query filter: a property, a compare operator and a parameter
 * value, with further filters joined by and. It compares as a database compares a column with a
 * parameter: a text id matches a numeric id, a Date compares with date text, "0"/"1" match
 * false/true.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** Whether the row meets this filter and every filter joined to it. */
    public boolean matches(DynamicObject row) {
        Object column = row.get(property);
        boolean match;
        switch (cp) {
            case "=":
                match = compare(column, value) == 0;
                break;
            case ">":
                match = column != null && compare(column, value) > 0;
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                match = values.stream().anyMatch(v -> compare(column, v) == 0);
                break;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.matches(row));
    }

    /** Orders two column values; null sorts first. */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return value;
    }
}
