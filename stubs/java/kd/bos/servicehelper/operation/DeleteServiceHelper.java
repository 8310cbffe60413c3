/*
 * Stands in for the platform's delete service: removes the records that meet the filters from the
 * in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        ORM.delete(entityName, filters);
    }
}
