/*
 * The base of the comparators a CompareRule names. A comparator gets the rule's source values and
 * target values, each paired with its record's id, and returns which sources matched which
 * targets.
 */
package kd.tmc.fbp.common.compare.comparator;

import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.compare.data.ComparePropValue;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.result.CompareUnitResult;

/**
 * description: 比较器
 */
public abstract class AbstractComparator {

    public abstract List<CompareUnitResult> compare(Set<ComparePropValue> srcValList, Set<ComparePropValue> tarValList, CompareRule rule);
}
