/*
 * Stands in for the platform's ORM and, behind it, the database: one in-memory store per JVM of
 * records by entity and id. A record is kept as a copy whose references hold ids; loads hand out
 * fresh copies of whole records (entry rows in seq order) whose references resolve when read;
 * queries give flat rows. Ids come from one sequence shared by all entities.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class ORM {

    /** Entity name in lower case -> id -> stored record. */
    private static Map<String, Map<Long, DynamicObject>> store = new HashMap<>(64);

    private static long lastId = 1_000_000L;

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId(records(entityName));
        }
        return ids;
    }

    /**
     * @return the next id of the sequence that records does not hold yet
     */
    private static synchronized long nextId(Map<Long, DynamicObject> records) {
        do {
            lastId++;
        } while (records.containsKey(lastId));
        return lastId;
    }

    /**
     * Inserts or updates each object by id. Id 0 takes a new id, and so does an entry row with id
     * 0; a row with seq 0 goes after the others. The ids and seqs are set on the objects handed in.
     * A null in a field keeps the field's default.
     */
    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (!(object.getDataEntityType() instanceof MainEntityType)) {
                throw new KDBizException("Only an object of an entity from the metadata can be saved.");
            }
            String entityName = object.getDataEntityType().getName();
            long id = toId(object.getPkValue());
            if (id == 0) {
                id = nextId(records(entityName));
                object.set("id", id);
            }
            records(entityName).put(id, copy(object, object.getDataEntityType(), true));
        }
    }

    public static synchronized DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject stored = records(entityName).get(toId(pk));
        return stored == null ? null : copy(stored, stored.getDataEntityType(), false);
    }

    /**
     * @return copies of the records that meet every filter, its header or one of its entry rows
     *         meeting each condition, ordered by orderBy ("f1 desc, f2"; "entry.seq desc" orders
     *         that entry's rows)
     */
    public static synchronized DynamicObject[] load(String entityName, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> records = records(entityName).values().stream()
            .filter(record -> test(record, filters, null, null)).collect(Collectors.toList());
        List<String[]> headerOrders = new ArrayList<>(2);
        List<String[]> entryOrders = new ArrayList<>(2);
        for (String[] order : orders(orderBy)) {
            (isEntry(type, order[0]) ? entryOrders : headerOrders).add(order);
        }
        records.sort(comparator(headerOrders, ORM::value));
        DynamicObject[] result = new DynamicObject[records.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = copy(records.get(i), type, false);
            for (String[] order : entryOrders) {
                String[] entryAndField = order[0].split("\\.", 2);
                List<String[]> rowOrder = Collections.singletonList(new String[] {entryAndField[1], order[1]});
                result[i].getDynamicObjectCollection(entryAndField[0]).sort(comparator(rowOrder, ORM::value));
            }
        }
        return result;
    }

    /**
     * @return flat rows holding exactly the selected keys: a bare reference gives the id,
     *         ref.field the referenced value. When a selected key or a condition names an entry,
     *         each record gives one row per row of that entry (one row when it has none), and
     *         conditions on the entry are tested on that row.
     */
    public static synchronized DynamicObjectCollection query(String entityName, String selectFields,
            QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> keys = split(selectFields);
        List<String> named = new ArrayList<>(keys);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            named.addAll(filter.getProperties());
        }
        String entryName = entryNamed(type, named);
        List<DynamicObject[]> pairs = new ArrayList<>(16);
        for (DynamicObject record : records(entityName).values()) {
            List<DynamicObject> rows = Collections.singletonList(null);
            if (entryName != null && !((DynamicObjectCollection)record.getLocalValue(entryName)).isEmpty()) {
                rows = (DynamicObjectCollection)record.getLocalValue(entryName);
            }
            for (DynamicObject row : rows) {
                if (test(record, filters, entryName, row)) {
                    pairs.add(new DynamicObject[] {record, row});
                }
            }
        }
        pairs.sort(comparator(orders(orderBy), (pair, path) -> first(values(pair[0], path, entryName, pair[1]))));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject[] pair : pairs) {
            DynamicObject row = result.addNew();
            for (String key : keys) {
                row.set(key, first(values(pair[0], key, entryName, pair[1])));
            }
        }
        return result;
    }

    public static synchronized void delete(String entityName, QFilter[] filters) {
        records(entityName).values().removeIf(record -> test(record, filters, null, null));
    }

    /**
     * @return the store as it is now, for restore
     */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>(store.size() * 2);
        store.forEach((entityName, records) -> copy.put(entityName, new LinkedHashMap<>(records)));
        return copy;
    }

    /**
     * Puts the store back as it was when the snapshot was taken (stored records are never changed
     * in place, so the snapshot may share them).
     */
    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        store = snapshot;
    }

    private static Map<Long, DynamicObject> records(String entityName) {
        String key = EntityMetadataCache.getDataEntityType(entityName).getName().toLowerCase(Locale.ROOT);
        return store.computeIfAbsent(key, k -> new LinkedHashMap<>(16));
    }

    /**
     * Copies the values of type's properties from source; for the store, references become ids,
     * entry rows get ids and seqs (on source too) and are kept in seq order.
     */
    private static DynamicObject copy(DynamicObject source, DynamicObjectType type, boolean forStore) {
        DynamicObject copy = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties().values()) {
            String name = property.getName();
            Object value = source.containsProperty(name) ? source.getLocalValue(name) : null;
            if ("entry".equals(property.getType())) {
                if (value != null) {
                    List<DynamicObject> rows = new ArrayList<>((DynamicObjectCollection)value);
                    if (forStore) {
                        numberRows(rows);
                        rows.sort(Comparator.comparingLong(row -> row.getLong("seq")));
                    }
                    for (DynamicObject row : rows) {
                        copy.getDynamicObjectCollection(name).add(copy(row, property.getItemType(), forStore));
                    }
                }
            } else if (value != null || !forStore) {
                copy.set(name, forStore && "ref".equals(property.getType()) ? (Object)toId(value) : value);
            }
        }
        return copy;
    }

    private static void numberRows(List<DynamicObject> rows) {
        long maxSeq = 0;
        for (DynamicObject row : rows) {
            maxSeq = Math.max(maxSeq, row.getLong("seq"));
        }
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", nextId(Collections.emptyMap()));
            }
            if (row.getLong("seq") == 0) {
                row.set("seq", (int)++maxSeq);
            }
        }
    }

    private static boolean test(DynamicObject record, QFilter[] filters, String entryName, DynamicObject row) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (!filter.test(path -> values(record, path, entryName, row))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the values of path on a stored record: one, or one per entry row when path names an
     *         entry other than entryName (whose current row is row)
     */
    private static List<Object> values(DynamicObject record, String path, String entryName, DynamicObject row) {
        String[] entryAndField = path.split("\\.", 2);
        DynamicProperty property = record.getDataEntityType().getProperty(entryAndField[0]);
        if (property == null || !"entry".equals(property.getType()) || entryAndField.length == 1) {
            return Collections.singletonList(value(record, path));
        }
        if (property.getName().equals(entryName)) {
            return Collections.singletonList(row == null ? null : value(row, entryAndField[1]));
        }
        List<Object> values = new ArrayList<>(8);
        for (DynamicObject entryRow : (DynamicObjectCollection)record.getLocalValue(property.getName())) {
            values.add(value(entryRow, entryAndField[1]));
        }
        return values;
    }

    /**
     * @return the value of a path of fields on a stored object, walking references through the
     *         store
     */
    private static Object value(DynamicObject object, String path) {
        String[] headAndRest = path.trim().split("\\.", 2);
        Object value = object.getLocalValue(headAndRest[0]);
        if (headAndRest.length == 1) {
            return value;
        }
        DynamicProperty property = object.getDataEntityType().getProperty(headAndRest[0]);
        if (!"ref".equals(property.getType())) {
            return null;
        }
        if (value == null || "id".equalsIgnoreCase(headAndRest[1])) {
            return value;
        }
        DynamicObject referenced = records(property.getRefEntity()).get(toId(value));
        return referenced == null ? null : value(referenced, headAndRest[1]);
    }

    /**
     * @return the declared name of the first entry that one of the paths names, or null
     */
    private static String entryNamed(DynamicObjectType type, List<String> paths) {
        for (String path : paths) {
            if (isEntry(type, path)) {
                return type.getProperty(path.trim().split("\\.")[0]).getName();
            }
        }
        return null;
    }

    private static boolean isEntry(DynamicObjectType type, String path) {
        DynamicProperty property = type.getProperty(path.trim().split("\\.")[0]);
        return property != null && "entry".equals(property.getType());
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>(8);
        for (String part : text == null ? new String[0] : text.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /**
     * @return {path, "desc" or "asc"} for each part of orderBy
     */
    private static List<String[]> orders(String orderBy) {
        List<String[]> orders = new ArrayList<>(2);
        for (String part : split(orderBy)) {
            String[] words = part.split("\\s+");
            orders.add(new String[] {words[0], words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "asc"});
        }
        return orders;
    }

    /**
     * Orders by each {path, direction} in turn, null first, reading a path's value through
     * reader.
     */
    @SuppressWarnings("unchecked")
    private static <T> Comparator<T> comparator(List<String[]> orders, BiFunction<T, String, Object> reader) {
        return (a, b) -> {
            for (String[] order : orders) {
                Object x = reader.apply(a, order[0]);
                Object y = reader.apply(b, order[0]);
                int c = x == null || y == null ? Boolean.compare(x != null, y != null)
                    : x instanceof Number && y instanceof Number
                        ? new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()))
                        : ((Comparable<Object>)x).compareTo(y);
                if (c != 0) {
                    return "desc".equals(order[1]) ? -c : c;
                }
            }
            return 0;
        };
    }

    private static long toId(Object value) {
        if (value instanceof DynamicObject) {
            return toId(((DynamicObject)value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number)value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }
}
