/*
 * One record taking part in a comparison: its id and its property values by property name. The map
 * is kept as given.
 */
package kd.tmc.fbp.common.compare.data;

import java.util.Map;

/**
 * description: 比较数据
 */
public class CompareData {

    private Object id;

    private Map<String, Object> propValMap;

    public CompareData(Object id, Map<String, Object> propValMap) {
        this.id = id;
        this.propValMap = propValMap;
    }

    public Object getId() {
        return id;
    }

    /**
     * Null when the record has no value under that name.
     */
    public Object getPropVal(String prop) {
        return propValMap.get(prop);
    }
}
