/*
 * Stands in for the platform's data object: the values of one record or entry row by property
 * name, in any case. An object of a type from the metadata starts with 0 in long, int and decimal
 * fields, false in boolean fields, an empty collection in entries and null elsewhere, and takes
 * only its type's properties; an object built with no type takes any property and reads a dotted
 * name as a plain key. A reference may hold the referenced object or just its id; get resolves an
 * id through the store (and keeps the object), and a dotted name walks through references.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;

public class DynamicObject extends DataEntityBase {

    /** The type of objects without metadata: it declares nothing. */
    private static final DynamicObjectType FREE = new DynamicObjectType(null);

    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>(16);

    /**
     * @param type the type from the metadata, or null for an object that takes any property
     */
    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? FREE : type;
        if (type != null) {
            for (DynamicProperty property : type.getProperties().values()) {
                values.put(key(property.getName()), defaultValue(property));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return getLocalValue("id");
    }

    public boolean containsProperty(String name) {
        return type == FREE ? values.containsKey(key(name)) : type.getProperty(name) != null;
    }

    /**
     * @return the value, with a reference resolved to its object (null when it refers to nothing);
     *         null for a null name
     */
    public Object get(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.indexOf('.');
        if (type != FREE && dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject)head).get(name.substring(dot + 1)) : null;
        }
        Object value = getLocalValue(name);
        DynamicProperty property = type.getProperty(name);
        if (property != null && "ref".equals(property.getType()) && value != null
            && !(value instanceof DynamicObject)) {
            long id = toLong(value);
            DynamicObject ref = id == 0 ? null : ORM.loadSingle(id, property.getRefEntity());
            if (ref != null) {
                values.put(key(name), ref);
            }
            return ref;
        }
        return value;
    }

    /**
     * @return the value as held, a reference not resolved
     */
    public Object getLocalValue(String name) {
        check(name);
        return values.get(key(name));
    }

    public void set(String name, Object value) {
        check(name);
        values.put(key(name), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * @return the number, the id of a referenced object (resolved or not), or 0 for null
     */
    public long getLong(String name) {
        return toLong(name == null || name.indexOf('.') > 0 ? get(name) : getLocalValue(name));
    }

    public int getInt(String name) {
        return (int)toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value == null || value instanceof Boolean) {
            return Boolean.TRUE.equals(value);
        }
        if (value instanceof Number) {
            return ((Number)value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal)value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Date getDate(String name) {
        return (Date)get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject)value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection)get(name);
    }

    private void check(String name) {
        if (type != FREE && type.getProperty(name) == null) {
            throw new KDBizException(type.getName() + " has no property " + name + ".");
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static Object defaultValue(DynamicProperty property) {
        switch (property.getType()) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "entry":
                return new DynamicObjectCollection(property.getItemType());
            default:
                return null;
        }
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject)value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number)value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean)value ? 1 : 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0 : new BigDecimal(text).longValue();
    }
}
