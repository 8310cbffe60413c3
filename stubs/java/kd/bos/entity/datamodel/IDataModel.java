/*
 * Stands in for the platform's data model of a form: the form's data entity, its entries and the
 * current row of each entry.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IDataModel {

    Object getValue(String key);

    /**
     * @return the value of an entry field at row of the entry that holds the field
     */
    Object getValue(String key, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getDataEntity();

    /**
     * @return the entity's property named key, or null when the entity has none
     */
    DynamicProperty getProperty(String key);

    void setDataChanged(boolean dataChanged);
}
