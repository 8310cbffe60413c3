/*
 * Stands in for the platform's save service: writes copies of the objects into the in-memory
 * store, giving new ids to objects and entry rows with id 0.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        ORM.save(dataEntities);
    }

    public static void update(DynamicObject[] dataEntities) {
        ORM.save(dataEntities);
    }
}
