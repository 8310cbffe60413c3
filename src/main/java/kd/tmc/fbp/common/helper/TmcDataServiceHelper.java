/*
 * Data access used across the treasury helpers: loads through the platform's business data
 * service (whole records), a top-n load, an existence check, new objects and a clone whose save
 * inserts a new record.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据服务助手类
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters);
    }

    /**
     * Loads the records in orderBy order and keeps at most the first top of them.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
            int top) {
        DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy);
        return objs.length > top ? Arrays.copyOf(objs, top) : objs;
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, selectFields, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * True when at least one record of the entity meets the filters.
     */
    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, "id", filters) != null;
    }

    /**
     * Returns a new object of the same entity with the same values, entry rows included, but no
     * ids, so that a save inserts it as a new record.
     */
    public static DynamicObject clone(DynamicObject source) {
        DynamicObject target = newDynamicObject(source.getDataEntityType().getName());
        copyValues(source, target);
        return target;
    }

    private static void copyValues(DynamicObject source, DynamicObject target) {
        for (DynamicProperty property : source.getDataEntityType().getProperties().values()) {
            String name = property.getName();
            if ("id".equalsIgnoreCase(name)) {
                continue;
            }
            if (property.getItemType() != null) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copyValues(row, targetRows.addNew());
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
