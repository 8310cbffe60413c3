/*
 * Combines the results of several comparison units into one map from target id to the source ids
 * that matched it in every unit. Each unit's result list is wrapped and indexed by target id. The
 * wrappers are sorted so the unit with the fewest target ids comes first, and that unit's target
 * ids drive the combination. For each target id, the source ids from each unit are unioned, and
 * then the per-unit unions are intersected.
 */
package kd.tmc.fbp.common.compare.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tmc.fbp.common.compare.CompareUnit;

/**
 * 单元结果集计算模型，用于多个单元对比时的结果集过滤
 */
public class CompareUnitResultCalcModel {

    /**
     * 单元对比结果集
     */
    private List<CompareUnitResult> resultList;

    /**
     * 对比结果索引，key：目标数据 Id，value：源数据索引
     */
    private Map<Object, List<Integer>> srcIndexMap;

    private CompareUnitResultCalcModel(List<CompareUnitResult> resultList) {
        this.resultList = resultList;
    }

    /**
     * 单个集合完成多个单元比对后，对每个单元的结果进行计算
     *
     * @param compareUnitList 对比单元集合
     */
    public static Map<Object, Set<Object>> calc(List<CompareUnit> compareUnitList) {
        //先转化为计算模型
        List<CompareUnitResultCalcModel> calcList = new ArrayList<>(compareUnitList.size());
        for (CompareUnit compareUnit : compareUnitList) {
            List<CompareUnitResult> unitResult = compareUnit.getResult();
            CompareUnitResultCalcModel calcModel = new CompareUnitResultCalcModel(unitResult);
            calcModel.buildSrcIndex();
            calcList.add(calcModel);
        }
        // Puts the unit with the fewest distinct target ids first; a target id must appear in
        // every unit to survive, so scanning the smallest unit's keys covers all candidates with
        // the fewest lookups.
        calcList.sort(Comparator.comparingInt(CompareUnitResultCalcModel::getWeight));
        Map<Object, Set<Object>> resultMap = null;

        // With no units, the result is the immutable empty map from Collections.
        if (calcList.size() > 0) {
            //循环后续结果进行组合
            CompareUnitResultCalcModel firstModel = calcList.get(0);
            Map<Object, List<Integer>> srcIndexMap = firstModel.getSrcIndexMap();
            List<Object> tarIdList = new ArrayList<>(srcIndexMap.keySet());
            resultMap = combine(tarIdList, calcList);
        }

        return resultMap != null ? resultMap : Collections.emptyMap();
    }

    /**
     * 按每个目标 id 进行组合
     *
     * @param keySet   查询依据集合
     * @param calcList 计算模型集合
     */
    private static Map<Object, Set<Object>> combine(List<Object> keySet, List<CompareUnitResultCalcModel> calcList) {
        Map<Object, Set<Object>> resultMap = new HashMap<>();
        // The label lets a target id missing from any unit abandon that id entirely, skipping the
        // work for the remaining units.
        keyLoop:
        for (Object key : keySet) {
            List<Set<Object>> waitIntersectSrcSetList = new LinkedList<>();
            for (CompareUnitResultCalcModel model : calcList) {
                List<Integer> srcIndexList = model.getSrcIndexMap().get(key);
                if (srcIndexList == null) {
                    // 任一模型缺少该目标 id 时，跳过该目标 id
                    continue keyLoop;
                }
                // Sizes the union up front from the summed sizes of the unit results that list
                // this target.
                int totalCnt = 0;
                for (Integer index : srcIndexList) {
                    Set<Object> currSrcSet = model.getResultList().get(index).getSrcIdSet();
                    totalCnt += currSrcSet.size();
                }
                // A fresh set is built here, so the retainAll below shrinks only this copy and
                // never the source id sets inside the unit results.
                Set<Object> srcSet = new HashSet<>(totalCnt);
                for (Integer index : srcIndexList) {
                    Set<Object> currSrcSet = model.getResultList().get(index).getSrcIdSet();
                    srcSet.addAll(currSrcSet);
                }
                waitIntersectSrcSetList.add(srcSet);
            }
            // Intersection starts from the smallest union. Example: unions {a,b,c} and {b} sort to
            // {b} first, and retaining against {a,b,c} leaves {b}.
            waitIntersectSrcSetList.sort(Comparator.comparingInt(Set::size));
            Iterator<Set<Object>> it = waitIntersectSrcSetList.iterator();
            if (it.hasNext()) {
                Set<Object> firstSet = it.next();
                // With one unit there is nothing to intersect, and its union is the result.
                while (it.hasNext()) {
                    firstSet.retainAll(it.next());
                }

                // A target whose intersection is empty is left out, so every value in the
                // returned map is non-empty.
                if (firstSet.size() > 0) {
                    resultMap.put(key, firstSet);
                }
            }
        }
        return resultMap;
    }

    /**
     * 获取结果索引，key：目标数据 Id，value：源数据索引
     */
    private Map<Object, List<Integer>> getSrcIndexMap() {
        return srcIndexMap;
    }

    /**
     * 获取该模型的权重，该属性用于计算排序，目标数据集越小，排序越靠前。
     */
    private int getWeight() {
        // Counts distinct target ids, so it is meaningful only after buildSrcIndex has run.
        return srcIndexMap.size();
    }

    /**
     * Records, for each target id, the positions in resultList of the results that contain it; a
     * target found in two results maps to both indexes. The capacity is the total count of target
     * entries, an upper bound on distinct target ids.
     */
    private void buildSrcIndex() {
        int cnt = 0;
        for (CompareUnitResult result : resultList) {
            cnt += result.getTarIdSet().size();
        }
        srcIndexMap = new HashMap<>(cnt);
        for (int i = 0; i < resultList.size(); i++) {
            CompareUnitResult result = resultList.get(i);
            Set<Object> tarIdSet = result.getTarIdSet();
            for (Object tarId : tarIdSet) {
                List<Integer> indexList = srcIndexMap.computeIfAbsent(tarId, t -> new ArrayList<>());
                if (tarIdSet.size() == 0) {
                    continue;
                }
                indexList.add(i);
            }
        }
    }

    public List<CompareUnitResult> getResultList() {
        return resultList;
    }

}
