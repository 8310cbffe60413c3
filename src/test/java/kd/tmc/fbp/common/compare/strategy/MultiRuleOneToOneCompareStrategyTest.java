/* MultiRuleOneToOneCompareStrategy over date rules: groups run in turn on what
 * earlier groups left, sources with several targets dropped, and with enableMultiRes the
 * many-to-many blocks of MultiResultHandler. */
package kd.tmc.fbp.common.compare.strategy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.compare.comparator.DateDiffComparator;
import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.data.CompareRuleGroup;
import kd.tmc.fbp.common.compare.result.CompareResult;

class MultiRuleOneToOneCompareStrategyTest {

    /** id, then the day of May of "d" and the day of June of "e" */
    private static CompareData rec(String id, int d, int e) {
        return new CompareData(id, new HashMap<>(Map.of("d", String.format("2024-05-%02d", d),
                "e", String.format("2024-06-%02d", e))));
    }

    private static CompareRule rule(String prop, int window) {
        return new CompareRule(prop, prop, new DateDiffComparator(), window);
    }

    private static Map<Object, Object> pairs(List<CompareResult> res) {
        Map<Object, Object> m = new HashMap<>();
        for (CompareResult r : res) {
            assertEquals(1, r.getSrcIdSet().size());
            assertEquals(1, r.getTarIdSet().size());
            m.put(r.getSrcIdSet().iterator().next(), r.getTarIdSet().iterator().next());
        }
        return m;
    }

    @Test
    void laterGroupsMatchWhatEarlierGroupsLeft() {
        // s5 and s6 both claim t5 in the exact-day group: one gets it, the other goes on and
        // meets t6 in the wider group
        List<CompareData> src = new ArrayList<>(List.of(rec("s1", 1, 1), rec("s2", 10, 1),
                rec("s5", 25, 1), rec("s6", 25, 1)));
        List<CompareData> tar = new ArrayList<>(List.of(rec("t1", 1, 1), rec("t2", 12, 1),
                rec("t5", 25, 1), rec("t6", 28, 1)));
        List<CompareResult> res = new MultiRuleOneToOneCompareStrategy(
                List.of(List.of(rule("d", 0)), List.of(rule("d", 3)))).compare(src, tar);
        Map<Object, Object> m = pairs(res);
        assertEquals(4, m.size());
        assertEquals("t1", m.get("s1"));
        assertEquals("t2", m.get("s2"));
        assertEquals(Set.of("t5", "t6"), Set.of(m.get("s5"), m.get("s6")));
        assertTrue(src.isEmpty() && tar.isEmpty());
    }

    @Test
    void sourceWithSeveralTargetsIsDroppedForLaterGroups() {
        // s3 meets t3 and t4 in the first group; the second group would pair it with t3 alone
        List<CompareData> src = new ArrayList<>(List.of(rec("s3", 20, 1), rec("s4", 1, 9)));
        List<CompareData> tar = new ArrayList<>(List.of(rec("t3", 20, 1), rec("t4", 21, 5),
                rec("t7", 5, 9)));
        List<CompareResult> res = new MultiRuleOneToOneCompareStrategy(
                List.of(List.of(rule("d", 1)), List.of(rule("e", 0)))).compare(src, tar);
        assertEquals(Map.of("s4", "t7"), pairs(res));
        assertTrue(src.isEmpty());
        assertEquals(Set.of("t3", "t4"), Set.of(tar.get(0).getId(), tar.get(1).getId()));
    }

    @Test
    void manyToManyBlocksMatchOnlyWithEnableMultiRes() {
        List<CompareResult> plain = new MultiRuleOneToOneCompareStrategy(
                List.of(List.of(rule("d", 1)))).compare(blockSrc(), blockTar());
        assertEquals(Map.of("s3", "t3"), pairs(plain));

        List<CompareData> src = blockSrc();
        List<CompareData> tar = blockTar();
        List<CompareResult> res = new MultiRuleOneToOneCompareStrategy(
                List.of(new CompareRuleGroup(List.of(rule("d", 1)))), true).compare(src, tar);
        assertEquals(2, res.size());
        CompareResult block = res.stream().filter(CompareResult::isMulti).findFirst().orElseThrow();
        assertEquals(Set.of("s1", "s2"), block.getSrcIdSet());
        assertEquals(Set.of("t1", "t2"), block.getTarIdSet());
        assertEquals(Map.of("s3", "t3"), pairs(res.stream().filter(r -> !r.isMulti()).toList()));
        assertTrue(src.isEmpty() && tar.isEmpty());
    }

    private static List<CompareData> blockSrc() {
        return new ArrayList<>(List.of(rec("s1", 10, 1), rec("s2", 10, 1), rec("s3", 20, 1)));
    }

    private static List<CompareData> blockTar() {
        return new ArrayList<>(List.of(rec("t1", 10, 1), rec("t2", 11, 1), rec("t3", 20, 1)));
    }

    @Test
    void handlerTakesLargestBlockFirstAndKeepsLeftovers() {
        List<CompareResult> list = new ArrayList<>();
        list.add(new CompareResult(ids("t1", "t2", "t3"), ids("s1", "s2", "s3")));
        list.add(new CompareResult(ids("t3", "t4"), ids("s3", "s4")));
        MultiResultHandler.getInstance().handleMultiResult(list);
        // block {s3,s4}x{t3,t4} loses s3 and t3 to the larger block, so it is no block any more
        assertEquals(2, list.size());
        assertFalse(list.get(0).isMulti());
        assertEquals(Set.of("s4"), list.get(0).getSrcIdSet());
        assertEquals(Set.of("t4"), list.get(0).getTarIdSet());
        assertTrue(list.get(1).isMulti());
        assertEquals(Set.of("s1", "s2", "s3"), list.get(1).getSrcIdSet());
        assertEquals(Set.of("t1", "t2", "t3"), list.get(1).getTarIdSet());

        // two sources on one target are no block
        List<CompareResult> single = new ArrayList<>(List.of(new CompareResult(ids("t1"), ids("s1", "s2"))));
        MultiResultHandler.getInstance().handleMultiResult(single);
        assertEquals(1, single.size());
        assertFalse(single.get(0).isMulti());
        assertEquals(Set.of("s1", "s2"), single.get(0).getSrcIdSet());
    }

    private static Set<Object> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
