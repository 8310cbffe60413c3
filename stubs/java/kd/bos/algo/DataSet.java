/*
 * Stands in for the platform's data set: query rows read once, in order, as an iterator or in a
 * for loop, closed without a checked exception.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<DynamicObject> rows;

    private int next;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * @return true when the data set has no rows at all
     */
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * @return a data set over all the same rows, read from the first
     */
    public DataSet copy() {
        return new DataSet(rows);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
