/*
 * Runs rule groups in turn over a source and a target data list. Each group compares only the
 * records that earlier groups left in the lists: one CompareUnit per rule; the results of a single
 * unit are taken as they are, and those of several units are combined with
 * CompareUnitResultCalcModel.calc into one result per target. With enableMultiRes the group's
 * results first go through MultiResultHandler, and its many-to-many blocks are matches at once.
 * handleResult, written by the subclass, decides the rest. The lists passed to compare are changed:
 * matched records, and any the subclass drops, leave them, so afterwards they hold what is left.
 */
package kd.tmc.fbp.common.compare.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fbp.common.compare.CompareUnit;
import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.data.CompareRuleGroup;
import kd.tmc.fbp.common.compare.result.CompareResult;
import kd.tmc.fbp.common.compare.result.CompareUnitResult;
import kd.tmc.fbp.common.compare.result.CompareUnitResultCalcModel;

/**
 * description: 多规则组比较策略
 */
public abstract class AbstractMultiRuleCompareStrategy {

    private List<CompareRuleGroup> ruleGroupList;

    private boolean enableMultiRes;

    /**
     * Each inner list is one rule group; enableMultiRes is off.
     */
    public AbstractMultiRuleCompareStrategy(List<List<CompareRule>> ruleList) {
        this(ruleList.stream().map(CompareRuleGroup::new).collect(Collectors.toList()), false);
    }

    public AbstractMultiRuleCompareStrategy(List<CompareRuleGroup> ruleGroupList, boolean enableMultiRes) {
        this.ruleGroupList = ruleGroupList;
        this.enableMultiRes = enableMultiRes;
    }

    /**
     * 比较源数据与目标数据，返回比较成功的结果
     */
    public List<CompareResult> compare(List<CompareData> srcDataList, List<CompareData> tarDataList) {
        List<CompareResult> successList = new ArrayList<>();
        for (CompareRuleGroup ruleGroup : ruleGroupList) {
            List<CompareUnit> unitList = new ArrayList<>();
            for (CompareRule rule : ruleGroup.getRuleList()) {
                CompareUnit unit = new CompareUnit(rule, srcDataList, tarDataList);
                unit.compare();
                unitList.add(unit);
            }
            List<CompareResult> resultList = new ArrayList<>();
            if (unitList.size() == 1) {
                for (CompareUnitResult unitResult : unitList.get(0).getResult()) {
                    resultList.add(new CompareResult(unitResult.getTarIdSet(), unitResult.getSrcIdSet()));
                }
            } else if (unitList.size() > 1) {
                Map<Object, Set<Object>> resultMap = CompareUnitResultCalcModel.calc(unitList);
                for (Map.Entry<Object, Set<Object>> entry : resultMap.entrySet()) {
                    resultList.add(new CompareResult(Stream.of(entry.getKey()).collect(Collectors.toSet()), entry.getValue()));
                }
            }
            if (enableMultiRes) {
                MultiResultHandler.getInstance().handleMultiResult(resultList);
                List<CompareResult> multiList = resultList.stream().filter(CompareResult::isMulti).collect(Collectors.toList());
                for (CompareResult multiResult : multiList) {
                    removeFromDataList(srcDataList, multiResult.getSrcIdSet());
                    removeFromDataList(tarDataList, multiResult.getTarIdSet());
                }
                successList.addAll(multiList);
                resultList.removeAll(multiList);
            }
            handleResult(successList, resultList, srcDataList, tarDataList);
        }
        return successList;
    }

    /**
     * 处理一个规则组的比较结果：比较成功的加入 successList，并从数据列表中移除
     */
    protected abstract void handleResult(List<CompareResult> successList, List<CompareResult> resultList,
                                         List<CompareData> srcDataList, List<CompareData> tarDataList);

    protected void removeFromDataList(List<CompareData> dataList, Set<Object> idSet) {
        dataList.removeIf(data -> idSet.contains(data.getId()));
    }
}
