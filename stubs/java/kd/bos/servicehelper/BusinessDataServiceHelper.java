/*
 * Stands in for the platform's business-data service over the in-memory store. Loads return fresh
 * copies of whole records (every field and entry row, whatever the field list), references
 * resolving to objects of their entity; the cache variants read the same store.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return ORM.load(entityName, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return ORM.load(entityName, filters, orderBy);
    }

    /**
     * @return the record with that pk, or null
     */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.loadSingle(pk, entityName);
    }

    /**
     * @return the first record that meets the filters, or null
     */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] objects = ORM.load(entityName, filters, null);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return ORM.loadSingle(pk, entityName);
    }

    /**
     * @return pk -> record, in load order
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>(16);
        for (DynamicObject object : ORM.load(entityName, filters, orderBy)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    /**
     * @return a new object of the entity with its defaults and id 0
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
