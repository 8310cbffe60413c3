/*
 * Stands in for the platform host's own form data model. It holds the form's data entity, a
 * DynamicObject of an entity from the metadata, answers from it, and knows a current row per entry
 * (the first row until the host sets another).
 */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    private final Map<String, Integer> currentRows = new HashMap<>(8);

    private boolean dataChanged;

    /**
     * A model over a new object of the entity.
     */
    public FormDataModel(String entityName) {
        this(BusinessDataServiceHelper.newDynamicObject(entityName));
    }

    /**
     * A model over an object already built or loaded.
     */
    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        // The entry whose row type declares the field holds it; null when no entry does.
        for (DynamicProperty property : dataEntity.getDataEntityType().getProperties().values()) {
            DynamicObjectType rowType = property.getItemType();
            if (rowType != null && rowType.getProperty(key) != null) {
                return getEntryRowEntity(property.getName(), row).get(key);
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /**
     * Called by the host when the user focuses a row of the entry.
     */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperty(key);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
