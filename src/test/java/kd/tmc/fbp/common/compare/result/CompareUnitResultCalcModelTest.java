/* Several rules in one group, their units' results combined by
 * CompareUnitResultCalcModel.calc into the sources that meet a target under every rule. */
package kd.tmc.fbp.common.compare.result;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.compare.CompareUnit;
import kd.tmc.fbp.common.compare.comparator.DateDiffComparator;
import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.strategy.MultiRuleOneToOneCompareStrategy;

class CompareUnitResultCalcModelTest {

    /** id, then the day of May of "d" and the day of June of "e" */
    private static CompareData rec(String id, int d, int e) {
        return new CompareData(id, new HashMap<>(Map.of("d", String.format("2024-05-%02d", d),
                "e", String.format("2024-06-%02d", e))));
    }

    private static CompareUnit unit(String prop, int window, List<CompareData> src, List<CompareData> tar) {
        CompareUnit u = new CompareUnit(new CompareRule(prop, prop, new DateDiffComparator(), window), src, tar);
        u.compare();
        return u;
    }

    @Test
    void secondRuleOfAGroupPicksTheSourceForATarget() {
        // by "d" alone t1 has two sources; "e" within two days leaves s1
        List<CompareData> src = new ArrayList<>(List.of(rec("s1", 1, 1), rec("s2", 1, 10)));
        List<CompareData> tar = new ArrayList<>(List.of(rec("t1", 1, 2)));
        List<CompareRule> group = List.of(new CompareRule("d", "d", new DateDiffComparator(), 0),
                new CompareRule("e", "e", new DateDiffComparator(), 2));
        List<CompareResult> res = new MultiRuleOneToOneCompareStrategy(List.of(group)).compare(src, tar);
        assertEquals(1, res.size());
        assertEquals(Set.of("s1"), res.get(0).getSrcIdSet());
        assertEquals(Set.of("t1"), res.get(0).getTarIdSet());
        assertEquals(List.of("s2"), src.stream().map(CompareData::getId).toList());
        assertTrue(tar.isEmpty());
    }

    @Test
    void keepsOnlyTargetsMetUnderEveryRuleWithCommonSources() {
        // t2 has no source by "e"; t3 has sources under both rules, but no common one
        List<CompareData> src = List.of(rec("s1", 1, 1), rec("s2", 1, 2), rec("s3", 9, 5), rec("s4", 1, 1));
        List<CompareData> tar = List.of(rec("t1", 1, 1), rec("t2", 1, 20), rec("t3", 1, 5));
        CompareUnit byD = unit("d", 0, src, tar);
        CompareUnit byE = unit("e", 0, src, tar);
        Map<Object, Set<Object>> map = CompareUnitResultCalcModel.calc(List.of(byD, byE));
        assertEquals(Map.of("t1", Set.of("s1", "s4")), map);
        // the units' own results are not narrowed by the intersection
        assertTrue(byD.getResult().stream().anyMatch(r -> r.getSrcIdSet().equals(Set.of("s1", "s2", "s4"))));
        // one unit gives its own matches for each target; none gives an empty map
        assertEquals(Map.of("t1", Set.of("s1", "s2", "s4"), "t2", Set.of("s1", "s2", "s4"),
                "t3", Set.of("s1", "s2", "s4")), CompareUnitResultCalcModel.calc(List.of(byD)));
        assertTrue(CompareUnitResultCalcModel.calc(List.of()).isEmpty());
    }
}
