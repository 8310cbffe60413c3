/*
 * Stands in for the platform's entity metadata: an entity type read from the metadata, with its
 * display name and its header fields.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private final LocaleString displayName;

    public MainEntityType(String name, LocaleString displayName) {
        super(name);
        this.displayName = displayName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /**
     * @return the header fields (not id, not entries) keyed by name, in declaration order
     */
    public Map<String, DynamicProperty> getFields() {
        Map<String, DynamicProperty> fields = new LinkedHashMap<>(16);
        for (DynamicProperty property : getProperties().values()) {
            if (!"id".equalsIgnoreCase(property.getName()) && !"entry".equals(property.getType())) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
