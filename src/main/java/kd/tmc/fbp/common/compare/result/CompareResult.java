/*
 * One result of a rule group: target ids and the source ids matched with them. The constructors
 * take the target set first. multi marks a many-to-many block found by MultiResultHandler, where
 * every source matched every target. The sets are kept as given, and the strategies change them in
 * place.
 */
package kd.tmc.fbp.common.compare.result;

import java.util.Set;

/**
 * description: 比较结果
 */
public class CompareResult {

    private Set<Object> tarIdSet;

    private Set<Object> srcIdSet;

    private boolean multi;

    public CompareResult(Set<Object> tarIdSet, Set<Object> srcIdSet) {
        this(tarIdSet, srcIdSet, false);
    }

    public CompareResult(Set<Object> tarIdSet, Set<Object> srcIdSet, boolean multi) {
        this.tarIdSet = tarIdSet;
        this.srcIdSet = srcIdSet;
        this.multi = multi;
    }

    public Set<Object> getTarIdSet() {
        return tarIdSet;
    }

    public Set<Object> getSrcIdSet() {
        return srcIdSet;
    }

    public boolean isMulti() {
        return multi;
    }
}
