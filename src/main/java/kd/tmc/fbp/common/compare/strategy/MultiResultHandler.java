/*
 * Splits overlapping many-to-many matches in a list of CompareResult objects into dense blocks,
 * where each block is a set of sources and a set of targets that all matched one another.
 * handleMultiResult maps every source to the union of targets it was matched with, and every
 * target to its sources. For each target shared by several sources, it runs
 * computeMaxMultiResultNew to find one block. Blocks are then chosen largest first, and each
 * choice removes its ids from the blocks not yet chosen. The chosen ids are removed from the
 * original results, and the blocks are added as new results.
 */
package kd.tmc.fbp.common.compare.strategy;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.extension.ConcurrentHashSet;
import kd.tmc.fbp.common.compare.result.CompareResult;

/**
 * 多重解优化
 *
 */
public class MultiResultHandler {

    private static final MultiResultHandler instance = new MultiResultHandler();

    private MultiResultHandler() {
    }

    public static MultiResultHandler getInstance() {
        return instance;
    }

    /**
     * Changes resultList in place. Ids claimed by a chosen block are removed from every existing
     * result, results left with no source or no target are dropped, and one new result is added
     * per block. Empty input leaves the list unchanged.
     */
    public void handleMultiResult(List<CompareResult> resultList) {
        Map<Object, Set<Object>> srcResultMap = new HashMap<>();
        Map<Object, Set<Object>> tarResultMap = new HashMap<>();
        for (CompareResult result : resultList) {
            Set<Object> srcIdSet = result.getSrcIdSet();
            Set<Object> tarIdSet = result.getTarIdSet();
            for (Object srcId : srcIdSet) {
                // The ids are unioned per key, so a source that appears in two results maps to the
                // targets of both.
                srcResultMap.computeIfAbsent(srcId, k -> new HashSet<>(tarIdSet.size())).addAll(tarIdSet);
            }
            for (Object tarId : tarIdSet) {
                tarResultMap.computeIfAbsent(tarId, k -> new HashSet<>(srcIdSet.size())).addAll(srcIdSet);
            }
        }

        // A concurrent set is used because the parallel stream adds to it from several threads.
        // Equal blocks found from different targets collapse into one through MultiResult.equals.
        Set<MultiResult> multiResultSet = new ConcurrentHashSet<>(8);
        // Only a target tied to two or more sources can produce a block. Each of those sources
        // brings its full target union from srcResultMap, not just this target.
        tarResultMap.entrySet()
                .parallelStream()
                .filter(entry -> entry.getValue().size() > 1)
                .forEach(entry -> {
                    Set<Object> srcIdSet = entry.getValue();
                    List<CalcModel> calcModelList = new ArrayList<>();
                    for (Object srcId : srcIdSet) {
                        Set<Object> tarIdSet = srcResultMap.get(srcId);
                        if (tarIdSet != null && tarIdSet.size() > 0) {
                            calcModelList.add(new CalcModel(srcId, tarIdSet));
                        }
                    }
                    // The block has empty sets when no two of these sources share targets. The
                    // size checks below drop such blocks.
                    MultiResult multiResult = computeMaxMultiResultNew(calcModelList);

                    multiResultSet.add(multiResult);
                });

        LinkedList<MultiResult> multiResQueue = new LinkedList<>(multiResultSet);
        List<MultiResult> multiResultList = new ArrayList<>(10);
        boolean hasMore = multiResQueue.stream().anyMatch(o -> o.getSize() > 1);
        // The queue is sorted only once. Its blocks shrink as ids are removed below but are not
        // re-sorted, so pops follow the initial size order.
        multiResQueue.sort(Comparator.comparingInt(MultiResult::getSize).reversed());
        while (hasMore) {
            MultiResult maxRes = multiResQueue.pop();

            multiResultList.add(maxRes);

            // Removing the popped block's ids from the remaining blocks keeps every id in at most
            // one chosen block. Blocks reduced to size 1 or less are discarded, and the loop ends
            // when none remain.
            for (MultiResult res : multiResQueue) {
                Set<Object> srcSet = res.getSrcIdSet();
                Set<Object> tarSet = res.getTarIdSet();
                srcSet.removeAll(maxRes.getSrcIdSet());
                tarSet.removeAll(maxRes.getTarIdSet());
            }
            multiResQueue.removeIf(o -> o.getSize() <= 1);
            hasMore = multiResQueue.size() > 0;
        }

        List<CompareResult> waitRemoveResultList = new ArrayList<>();
        Set<Object> srcIdSet = new HashSet<>();
        Set<Object> tarIdSet = new HashSet<>();
        for (MultiResult multiResult : multiResultList) {
            srcIdSet.addAll(multiResult.getSrcIdSet());
            tarIdSet.addAll(multiResult.getTarIdSet());
        }
        // A result covered only in part keeps its leftover ids. It is dropped only when one whole
        // side is used up.
        for (CompareResult compareResult : resultList) {
            compareResult.getSrcIdSet().removeAll(srcIdSet);
            compareResult.getTarIdSet().removeAll(tarIdSet);
            if (compareResult.getSrcIdSet().size() == 0 || compareResult.getTarIdSet().size() == 0) {
                waitRemoveResultList.add(compareResult);
            }
        }
        resultList.removeAll(waitRemoveResultList);

        // Each new result is built with the block's target set first, then its source set, then
        // true.
        resultList.addAll(multiResultList.stream()
                .map(o -> new CompareResult(o.getTarIdSet(), o.getSrcIdSet(), true))
                .collect(Collectors.toList()));
    }

    /**
     * 根据源枚举目标id，查询效率取决于list，时间复杂度较高
     *
     * @param currModelList  当前未处理的元素列表
     * @param intersectCache 交集缓存
     * @param path           当前源遍历的路径
     * @param maxResult      当前最大的交集结果
     */
    private MultiResult recursion(List<CalcModel> currModelList, Map<String, Set<Object>> intersectCache, Deque<Object> path, MultiResult maxResult) {
        // This is a depth-first search over subsets of sources. Each step moves a model onto path
        // and caches the intersection of the path's target sets under an order-independent key. It
        // descends only when min(intersection size, path length) beats the best so far.
        // Reinserting at index i and popping path restore the state before the next iteration.
        for (int i = 0; i < currModelList.size(); i++) {
            String currCacheKey = getCacheKey(path);
            Set<Object> currRes = intersectCache.get(currCacheKey);

            CalcModel calcModel = currModelList.remove(i);
            path.push(calcModel.getSrcId());
            String cacheKey = getCacheKey(path);
            Set<Object> intersectRes = intersectCache.get(cacheKey);
            if (intersectRes == null) {
                intersectRes = new HashSet<>();
                intersectCache.put(cacheKey, intersectRes);
                if (path.size() == 1) {
                    intersectRes.addAll(calcModel.getTarIdSet());
                } else {
                    // currRes is the cached intersection for the path before this push, so each
                    // step costs one intersection.
                    intersectRes.addAll(Sets.intersection(currRes, calcModel.getTarIdSet()));
                }
            }
            int currMaxSize = Math.min(intersectRes.size(), path.size());
            if (currMaxSize > maxResult.getSize()) {
                maxResult = recursion(currModelList, intersectCache, path, new MultiResult(new HashSet<>(path), new HashSet<>(intersectRes)));
            }
            currModelList.add(i, calcModel);
            path.pop();
        }
        return maxResult;
    }

    private MultiResult computeMaxMultiResult(List<CalcModel> calcModelList) {
        Map<String, Set<Object>> intersectCache = new HashMap<>();
        Deque<Object> path = new LinkedList<>();
        intersectCache.put(getCacheKey(path), new HashSet<>());
        return recursion(calcModelList, intersectCache, path, new MultiResult());
    }

    /**
     * 根据目标枚举源id,在尽可能高效的情况下找到交集总数最大的集合。
     * 1.线性时间复杂度进行交集计算；
     * 2.通过数学归纳法使用最大交集快速剪枝；
     * 3.通过交集计算过程中连续交集结果为0使用数学归纳法对循环提前剪枝。
     */
    private MultiResult computeMaxMultiResultNew(List<CalcModel> calcModelList) {
        // Sorting by target-set size, largest first, lets the outer loop stop early. No later
        // start can reach an intersection larger than its own target set.
        Comparator<CalcModel> tarIdSetSizeDesc = Comparator.comparingInt(model -> -model.getTarIdSet().size());
        calcModelList.sort(tarIdSetSizeDesc); // 按目标id数量降序

        Set<Object> bestSrcIds = new HashSet<>();
        Set<Object> bestTarIds = new HashSet<>();
        int maxSize = 0;
        int totalSize = calcModelList.size();

        // Example: A→{t1,t2,t3}, B→{t1,t2}, C→{t1,t2}, sorted A,B,C. Starting at A, adding B gives
        // {t1,t2} and min(2,2)=2, so the best becomes {A,B}/{t1,t2}. Adding C gives min(3,2)=2,
        // which is not larger, so C is left out. Starting at B, size 2 ≤ maxSize 2, so the loop
        // breaks.
        for (int startIndex = 0; startIndex < totalSize; startIndex++) {
            CalcModel startModel = calcModelList.get(startIndex);
            Set<Object> startTarIds = startModel.getTarIdSet();
            if (startTarIds.size() <= maxSize // 潜在交集数小于等于当前集合的潜在交集数(startModel return TarId set size <= max Size)
                    || (totalSize - startIndex) <= maxSize) { // 剩余交集不够（剩余个数小于等于最大值）
                break;
            }

            Set<Object> selectedSrcIds = new HashSet<>(16);
            Set<Object> commonTarIds = new HashSet<>(startTarIds);
            selectedSrcIds.add(startModel.getSrcId());

            // A start is extended only by the consecutive models after it, with none skipped. A
            // start on its own is never scored, so a single source yields empty sets.
            for (int i = startIndex + 1; i < totalSize; i++) {
                CalcModel currentModel = calcModelList.get(i);
                Set<Object> currentTarIds = currentModel.getTarIdSet();
                Object currentSrcId = currentModel.getSrcId();
                commonTarIds.retainAll(currentTarIds); // 取交集
                if (commonTarIds.isEmpty()) {
                    break; // 随着遍历公共元素的结果集为空时，循环终止（提前剪枝）
                }
                selectedSrcIds.add(currentSrcId); // 此操作不用判断是否存在重复元素（作为源取法不会产生重复，结果集中不允许存在重复元素）

                int currentCommonSize = commonTarIds.size();
                int currentSrcSize = selectedSrcIds.size();
                int currentMin = Math.min(currentSrcSize, currentCommonSize);
                if (currentMin > maxSize) {
                    maxSize = currentMin;
                    bestSrcIds = new HashSet<>(selectedSrcIds);
                    bestTarIds = new HashSet<>(commonTarIds);
                    // maxSize is bounded by the number of selected sources, which is at most
                    // totalSize, so reaching totalSize means no larger block exists.
                    if (maxSize == totalSize) { // 如果最终选出的个数和总数相等，则视为找到了最优解，不再往后遍历
                        return new MultiResult(bestSrcIds, bestTarIds);
                    }
                }
            }
        }

        return new MultiResult(bestSrcIds, bestTarIds);
    }

    private String getCacheKey(Deque<Object> path) {
        List<String> sortedList = path.stream().map(Object::toString).sorted().collect(Collectors.toList());
        return String.join(",", sortedList);
    }

    /**
     * tarIdSet holds the same set that is stored in srcResultMap. computeMaxMultiResultNew copies
     * it before intersecting, so the map is not changed.
     */
    private static class CalcModel {
        private Object srcId;
        private Set<Object> tarIdSet;

        public CalcModel(Object srcId, Set<Object> tarIdSet) {
            this.srcId = srcId;
            this.tarIdSet = tarIdSet;
        }

        public Object getSrcId() {
            return srcId;
        }

        public void setSrcId(Object srcId) {
            this.srcId = srcId;
        }

        public Set<Object> getTarIdSet() {
            return tarIdSet;
        }

        public void setTarIdSet(Set<Object> tarIdSet) {
            this.tarIdSet = tarIdSet;
        }
    }

    /**
     * Every source in srcIdSet has each id of tarIdSet in its target union. Equality and hash use
     * only the two sets, not path.
     */
    private static class MultiResult {
        private Set<Object> srcIdSet;
        private Set<Object> tarIdSet;
        private String path;

        public MultiResult() {
        }

        public MultiResult(Set<Object> srcIdSet, Set<Object> tarIdSet) {
            this.srcIdSet = srcIdSet;
            this.tarIdSet = tarIdSet;
        }

        public Set<Object> getSrcIdSet() {
            return srcIdSet;
        }

        public void setSrcIdSet(Set<Object> srcIdSet) {
            this.srcIdSet = srcIdSet;
        }

        public Set<Object> getTarIdSet() {
            return tarIdSet;
        }

        public void setTarIdSet(Set<Object> tarIdSet) {
            this.tarIdSet = tarIdSet;
        }

        /**
         * Null sets count as empty, so the no-argument instance has size 0.
         */
        public int getSize() {
            int srcSize = srcIdSet == null ? 0 : srcIdSet.size();
            int tarSize = tarIdSet == null ? 0 : tarIdSet.size();
            return Math.min(srcSize, tarSize);
        }

        public void savePath() {
            if (srcIdSet != null) {
                List<String> sortedList = srcIdSet.stream().map(Object::toString).sorted().collect(Collectors.toList());
                this.path = String.join(",", sortedList);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MultiResult that = (MultiResult) o;
            return srcIdSet.equals(that.srcIdSet) && tarIdSet.equals(that.tarIdSet);
        }

        @Override
        public int hashCode() {
            return Objects.hash(srcIdSet, tarIdSet);
        }
    }


}
