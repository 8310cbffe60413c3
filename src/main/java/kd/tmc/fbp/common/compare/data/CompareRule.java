/*
 * One comparison rule: the source property and the target property to compare, the comparator
 * that compares them, and an extra value the comparator reads (for DateDiffComparator, the number
 * of days either side of the target's date).
 */
package kd.tmc.fbp.common.compare.data;

import kd.tmc.fbp.common.compare.comparator.AbstractComparator;

/**
 * description: 比较规则
 */
public class CompareRule {

    private String srcProp;

    private String tarProp;

    private AbstractComparator comparator;

    private Object extraVal;

    public CompareRule(String srcProp, String tarProp, AbstractComparator comparator, Object extraVal) {
        this.srcProp = srcProp;
        this.tarProp = tarProp;
        this.comparator = comparator;
        this.extraVal = extraVal;
    }

    public String getSrcProp() {
        return srcProp;
    }

    public String getTarProp() {
        return tarProp;
    }

    public AbstractComparator getComparator() {
        return comparator;
    }

    public Object getExtraVal() {
        return extraVal;
    }
}
