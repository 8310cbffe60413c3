/*
 * Stands in for the platform's type of a data object (an entity or an entry row): its name and its
 * properties in declaration order, found by name whatever the case.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DynamicObjectType {

    private final String name;

    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>(16);

    private final Map<String, DynamicProperty> byLowerName = new HashMap<>(16);

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the properties keyed by their declared names, in declaration order
     */
    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    /**
     * @return the property of that name in any case, or null
     */
    public DynamicProperty getProperty(String propName) {
        return byLowerName.get(propName.toLowerCase(Locale.ROOT));
    }

    /**
     * Adds the property unless one of that name is already there.
     */
    public void addProperty(DynamicProperty property) {
        if (getProperty(property.getName()) == null) {
            properties.put(property.getName(), property);
            byLowerName.put(property.getName().toLowerCase(Locale.ROOT), property);
        }
    }
}
