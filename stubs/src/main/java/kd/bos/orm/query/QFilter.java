/*
 * Stand-in for the host platform's query filter (kd.bos): "=" and "in" on a field or a dotted path
 * of references, joined by and(). A reference compares by its id, a boolean as the '1'/'0' the
 * platform stores, numbers by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** 数据是否满足本条件及其 and 的条件 */
    public boolean test(DynamicObject data) {
        Object actual = valueOf(data, property);
        boolean matched;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            matched = values.stream().anyMatch(v -> same(actual, v));
        } else {
            // Any operator other than "in" is tested here as equality, so ">", "<" or "like"
            // behave like "=" in this stub, unlike the platform's QFilter, which compares by each
            // of these operators.
            matched = same(actual, value);
        }
        return matched && nests.stream().allMatch(f -> f.test(data));
    }

    /** 按点分路径取值，途经的引用逐级取其字段 */
    public static Object valueOf(DynamicObject data, String path) {
        Object current = data;
        for (String key : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            current = ((DynamicObject) current).get(key);
        }
        return current;
    }

    private static boolean same(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            try {
                return new BigDecimal(String.valueOf(x)).compareTo(new BigDecimal(String.valueOf(y))) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return Objects.equals(x, y);
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v instanceof Character ? v.toString() : v;
    }
}
