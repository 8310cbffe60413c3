/*
 * One result of a comparator within one comparison unit: source ids and the target ids they
 * matched. Both sets start empty and the comparator fills them.
 */
package kd.tmc.fbp.common.compare.result;

import java.util.HashSet;
import java.util.Set;

/**
 * description: 比较单元结果
 */
public class CompareUnitResult {

    private Set<Object> srcIdSet = new HashSet<>();

    private Set<Object> tarIdSet = new HashSet<>();

    public Set<Object> getSrcIdSet() {
        return srcIdSet;
    }

    public Set<Object> getTarIdSet() {
        return tarIdSet;
    }
}
