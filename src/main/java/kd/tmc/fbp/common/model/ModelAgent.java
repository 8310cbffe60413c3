/*
 * Gives a DynamicObject the getValue(key) access of a form model, so helpers written against a
 * model can read a plain data row.
 */
package kd.tmc.fbp.common.model;

import kd.bos.dataentity.entity.DynamicObject;

public class ModelAgent {

    private final DynamicObject dataEntity;

    public ModelAgent(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
