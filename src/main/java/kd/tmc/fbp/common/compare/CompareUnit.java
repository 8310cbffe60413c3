/*
 * One rule applied to a source and a target data list. compare takes the rule's source property
 * from every source record and its target property from every target record, each value paired
 * with its record's id, and hands the two sets to the rule's comparator. getResult gives what the
 * comparator returned, or null before compare has run.
 */
package kd.tmc.fbp.common.compare;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.ComparePropValue;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.result.CompareUnitResult;

/**
 * description: 比较单元，一个比较规则对应一个比较单元
 */
public class CompareUnit {

    private CompareRule rule;

    private List<CompareData> srcDataList;

    private List<CompareData> tarDataList;

    private List<CompareUnitResult> result;

    public CompareUnit(CompareRule rule, List<CompareData> srcDataList, List<CompareData> tarDataList) {
        this.rule = rule;
        this.srcDataList = srcDataList;
        this.tarDataList = tarDataList;
    }

    public void compare() {
        Set<ComparePropValue> srcValSet = buildValSet(srcDataList, rule.getSrcProp());
        Set<ComparePropValue> tarValSet = buildValSet(tarDataList, rule.getTarProp());
        result = rule.getComparator().compare(srcValSet, tarValSet, rule);
    }

    private Set<ComparePropValue> buildValSet(List<CompareData> dataList, String prop) {
        Set<ComparePropValue> valSet = new HashSet<>(dataList.size());
        for (CompareData data : dataList) {
            valSet.add(new ComparePropValue(data.getId(), data.getPropVal(prop)));
        }
        return valSet;
    }

    public List<CompareUnitResult> getResult() {
        return result;
    }
}
