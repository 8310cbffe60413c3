/*
 * Stands in for the platform's query condition: property, operator (=, !=, <, >, <=, >=, in,
 * not in) and value, with further conditions joined by and/or and taken from left to right. The
 * store tests it on the values of a record. Comparing: a data object by its pk; numbers by value
 * (Long, Integer, BigDecimal alike); a number against text by its text; a Boolean against "1"/"0"
 * as the database keeps check boxes; dates by time; null as an empty string against text.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Nest> nests = new ArrayList<>(4);

    private record Nest(boolean and, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * A condition written as an expression; "1=1" always holds. Only a comparison of two equal
     * literals holds.
     */
    public static QFilter of(String expression) {
        return new QFilter(null, expression, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Nest(true, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Nest(false, filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * @return the property paths that this condition and the joined ones name
     */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(4);
        if (property != null) {
            properties.add(property);
        }
        for (Nest nest : nests) {
            properties.addAll(nest.filter.getProperties());
        }
        return properties;
    }

    /**
     * @param values gives the values that a property path has on the record tested (several for a
     *        field of an entry with several rows); a condition holds when one of them meets it
     */
    public boolean test(Function<String, List<Object>> values) {
        boolean result;
        if (property == null) {
            String[] sides = cp.split("=");
            result = sides.length == 2 && sides[0].trim().equals(sides[1].trim());
        } else {
            result = values.apply(property).stream().anyMatch(this::matches);
        }
        for (Nest nest : nests) {
            result = nest.and ? result && nest.filter.test(values) : result || nest.filter.test(values);
        }
        return result;
    }

    private boolean matches(Object actual) {
        String op = cp.trim().toLowerCase(Locale.ROOT);
        if ("in".equals(op) || "not in".equals(op)) {
            boolean found = items(value).stream().anyMatch(item -> Integer.valueOf(0).equals(compare(actual, item)));
            return found == "in".equals(op);
        }
        Integer c = compare(actual, value);
        switch (op) {
            case "=":
                return c != null && c == 0;
            case "!=":
                return c == null || c != 0;
            case "<":
                return c != null && c < 0;
            case ">":
                return c != null && c > 0;
            case "<=":
                return c != null && c <= 0;
            case ">=":
                return c != null && c >= 0;
            default:
                throw new KDBizException("Unsupported operator " + cp + ".");
        }
    }

    /**
     * @return the order of a against b, or null when they cannot be compared
     */
    private static Integer compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject)a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject)b).getPkValue() : b;
        if (a == null || b == null) {
            if (a == b) {
                return 0;
            }
            if (!(a instanceof String) && !(b instanceof String)) {
                return null;
            }
            a = a == null ? "" : a;
            b = b == null ? "" : b;
        }
        if (a instanceof Boolean) {
            a = (Boolean)a ? "1" : "0";
        }
        if (b instanceof Boolean) {
            b = (Boolean)b ? "1" : "0";
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date)a).getTime(), ((Date)b).getTime());
        }
        return Integer.signum(text(a).compareTo(text(b)));
    }

    private static String text(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : value.toString();
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>(8);
        if (value instanceof Collection) {
            items.addAll((Collection<?>)value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property == null ? cp : property + " " + cp + " " + show(value));
        for (Nest nest : nests) {
            text.append(nest.and ? " AND " : " OR ");
            text.append(nest.filter.nests.isEmpty() ? nest.filter.toString() : "(" + nest.filter + ")");
        }
        return text.toString();
    }

    private static String show(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value instanceof Collection || value != null && value.getClass().isArray()) {
            return items(value).stream().map(QFilter::show).collect(Collectors.joining(", ", "(", ")"));
        }
        return String.valueOf(value);
    }
}
