/*
 * Stands in for the platform's property metadata: one field or entry of an entity, with its name,
 * display name, value type, referenced entity (for a reference) and row type (for an entry).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty {

    private final String name;

    private final LocaleString displayName;

    private final String type;

    private final String refEntity;

    private final DynamicObjectType itemType;

    /**
     * @param type text, long, int, decimal, boolean, date, ref or entry
     * @param refEntity the referenced entity of a ref, else null
     * @param itemType the row type of an entry, else null
     */
    public DynamicProperty(String name, LocaleString displayName, String type, String refEntity,
            DynamicObjectType itemType) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
