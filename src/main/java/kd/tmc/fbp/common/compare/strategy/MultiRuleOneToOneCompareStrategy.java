/*
 * Reduces the results of one rule group to one-to-one pairs. A source linked to more than one
 * target in total is first removed from all results and from the source data. A target then linked
 * to exactly one source is accepted together with its whole result. Each target linked to several
 * sources is paired with a single source. Paired ids are removed from both data lists through
 * removeFromDataList.
 */
package kd.tmc.fbp.common.compare.strategy;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.data.CompareRuleGroup;
import kd.tmc.fbp.common.compare.result.CompareResult;

/**
 * 多规则组1:1比较策略
 * 多规则 - 多个比较规则组，使用一个比较规则组比较完成后再使用下一个比较规则组对未比较成功的数据比较
 * 1:1 - 源与目标为1:1包含关系，不允许源匹配多个目标，不允许目标匹配多个源
 *
 */
public class MultiRuleOneToOneCompareStrategy extends AbstractMultiRuleCompareStrategy {

    public MultiRuleOneToOneCompareStrategy(List<List<CompareRule>> ruleList) {
        super(ruleList);
    }

    public MultiRuleOneToOneCompareStrategy(List<CompareRuleGroup> ruleList, boolean enableMultiRes) {
        super(ruleList, enableMultiRes);
    }

    @Override
    protected void handleResult(List<CompareResult> successList, List<CompareResult> resultList,
                                List<CompareData> srcDataList, List<CompareData> tarDataList) {
        //源数据出现大于1次
        Map<Object, Integer> srcIdPresentCntMap = new HashMap<>();
        // Each occurrence adds its result's target count. A source in one result with targets
        // {t1,t2} therefore counts 2 and is discarded, the same as a source found in two results.
        for (CompareResult result : resultList) {
            Set<Object> srcIdSet = result.getSrcIdSet();
            for (Object srcId : srcIdSet) {
                Integer pCnt = srcIdPresentCntMap.computeIfAbsent(srcId, t -> 0);
                int tarSize = result.getTarIdSet().size();
                srcIdPresentCntMap.put(srcId, pCnt + tarSize);
            }
        }
        Set<Object> multiSrcIdSet = srcIdPresentCntMap.entrySet().stream()
                .filter(o -> o.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        //从比较结果中移除出现多次的源id
        for (CompareResult compareResult : resultList) {
            // Only the source side is cleared here. A result may be left with no sources, and the
            // loops below skip it.
            compareResult.getSrcIdSet().removeAll(multiSrcIdSet);
        }
        //从源列表中移除出现多次的源
        removeFromDataList(srcDataList, multiSrcIdSet);

        //过程中需要移除的id
        Set<Object> waitRemoveSrcIdSet = new HashSet<>();
        Set<Object> waitRemoveTarIdSet = new HashSet<>();

        //目标数据仅出现1次的
        Map<Object, Integer> tarIdPresentCntMap = new HashMap<>();
        // Counted after that removal, so discarded sources no longer raise a target's count. Each
        // remaining source counts at most 1, so any result that still has sources holds at most
        // one target.
        for (CompareResult result : resultList) {
            Set<Object> tarIdSet = result.getTarIdSet();
            for (Object tarId : tarIdSet) {
                Integer pCnt = tarIdPresentCntMap.computeIfAbsent(tarId, t -> 0);
                int srcSize = result.getSrcIdSet().size();
                tarIdPresentCntMap.put(tarId, pCnt + srcSize);
            }
        }
        //仅与一个源1:1匹配的目标
        Set<Object> singleMatchTarIdSet = tarIdPresentCntMap.entrySet().stream()
                .filter(o -> o.getValue() == 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        List<CompareResult> waitRemoveResultList = new ArrayList<>();
        // A count of 1 means the target appears in this result alone and the result has exactly
        // one source.
        for (CompareResult result : resultList) {
            if (result.getSrcIdSet().size() == 0) continue;
            Set<Object> intersection = Sets.intersection(singleMatchTarIdSet, result.getTarIdSet());
            if (intersection.size() > 0) {
                successList.add(result);
                waitRemoveSrcIdSet.addAll(result.getSrcIdSet());
                waitRemoveTarIdSet.addAll(result.getTarIdSet());
                waitRemoveResultList.add(result);
            }
        }
        resultList.removeAll(waitRemoveResultList);

        //一个目标与多个源匹配
        Set<Object> multiMatchTarIdSet = tarIdPresentCntMap.entrySet().stream()
                .filter(o -> o.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        //已匹配的目标id（防止与其他源匹配多次）
        Set<Object> matchedTarIdSet = new HashSet<>();
        // Such a target is paired with whichever source its result's set iterates to first.
        // matchedTarIdSet means only the first result in list order pairs it. These results stay
        // in resultList.
        for (CompareResult result : resultList) {
            Set<Object> tarIdSet = result.getTarIdSet();
            if (result.getSrcIdSet().size() == 0) continue;
            for (Object tarId : tarIdSet) {
                if (multiMatchTarIdSet.contains(tarId) && matchedTarIdSet.add(tarId)) {
                    Object srcId = result.getSrcIdSet().iterator().next();
                    waitRemoveSrcIdSet.add(srcId);
                    waitRemoveTarIdSet.add(tarId);
                    successList.add(new CompareResult(Stream.of(tarId).collect(Collectors.toSet()),
                            Stream.of(srcId).collect(Collectors.toSet())));
                }
            }
        }

        removeFromDataList(srcDataList, waitRemoveSrcIdSet);
        removeFromDataList(tarDataList, waitRemoveTarIdSet);
    }
}
