/*
 * Stands in for the platform's transaction handle: opened on a snapshot of the store, closed
 * without a checked exception; when marked for rollback, closing restores the snapshot.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class TXHandle implements AutoCloseable {

    private final Map<String, Map<Long, DynamicObject>> snapshot = ORM.snapshot();

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            ORM.restore(snapshot);
        }
    }
}
