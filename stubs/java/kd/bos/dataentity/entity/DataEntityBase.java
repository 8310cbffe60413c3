/*
 * Stands in for the platform's base class of data entities: an object with a primary key.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
