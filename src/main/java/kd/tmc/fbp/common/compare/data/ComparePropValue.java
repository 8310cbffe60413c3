/*
 * One property value of one record, as a comparator sees it: the record's id and the value. Equality
 * and hash use both, so the value can be kept in a set.
 */
package kd.tmc.fbp.common.compare.data;

import java.util.Objects;

/**
 * description: 比较属性值
 */
public class ComparePropValue {

    private Object id;

    private Object data;

    public ComparePropValue(Object id, Object data) {
        this.id = id;
        this.data = data;
    }

    public Object getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComparePropValue that = (ComparePropValue) o;
        return Objects.equals(id, that.id) && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
