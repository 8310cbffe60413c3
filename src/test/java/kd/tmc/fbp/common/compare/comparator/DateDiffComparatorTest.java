/* DateDiffComparator as the rule of a one-to-one strategy: the day window either side of
 * the target's date, and its configuration and date errors. */
package kd.tmc.fbp.common.compare.comparator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.compare.CompareException;
import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.result.CompareResult;
import kd.tmc.fbp.common.compare.strategy.MultiRuleOneToOneCompareStrategy;

class DateDiffComparatorTest {

    private static List<CompareData> recs(String... idDate) {
        List<CompareData> list = new ArrayList<>();
        for (int i = 0; i < idDate.length; i += 2) {
            list.add(new CompareData(idDate[i], new HashMap<>(Map.of("d", idDate[i + 1]))));
        }
        return list;
    }

    private static List<CompareResult> run(Object window, List<CompareData> src, List<CompareData> tar) {
        CompareRule rule = new CompareRule("d", "d", new DateDiffComparator(), window);
        return new MultiRuleOneToOneCompareStrategy(List.of(List.of(rule))).compare(src, tar);
    }

    @Test
    void pairsSourcesWithinTheWindowAcrossAMonthEnd() {
        List<CompareData> src = recs("s1", "2024-03-01", "s2", "2024-03-10");
        List<CompareData> tar = recs("t1", "2024-02-28", "t2", "2024-03-13");
        List<CompareResult> res = run(2, src, tar);
        assertEquals(1, res.size());
        assertEquals(Set.of("s1"), res.get(0).getSrcIdSet());
        assertEquals(Set.of("t1"), res.get(0).getTarIdSet());
        // matched records leave the lists, the rest stay
        assertEquals(List.of("s2", "t2"), List.of(src.get(0).getId(), tar.get(0).getId()));
        assertEquals(2, src.size() + tar.size());
    }

    @Test
    void windowEdgesAndTextWindow() {
        // exactly the window away matches, one day more does not; the window may be text
        assertEquals(1, run("3", recs("s", "2024-05-10"), recs("t", "2024-05-13")).size());
        assertEquals(0, run(3, recs("s", "2024-05-10"), recs("t", "2024-05-14")).size());
        assertEquals(0, run(3, recs("s", "2024-05-10"), recs("t", "2024-05-06")).size());
        assertEquals(1, run(0, recs("s", "2024-05-10"), recs("t", "2024-05-10")).size());
        // a negative window matches nothing, not even the same day
        assertEquals(0, run(-1, recs("s", "2024-05-10"), recs("t", "2024-05-10")).size());
    }

    @Test
    void badWindowIsAConfigurationErrorAndBadDateACompareException() {
        assertThrows(KDBizException.class, () -> run("two", recs("s", "2024-05-10"), recs("t", "2024-05-10")));
        assertThrows(KDBizException.class, () -> run(null, recs("s", "2024-05-10"), recs("t", "2024-05-10")));
        assertThrows(CompareException.class, () -> run(1, recs("s", "2024-05-10"), recs("t", "10/05/2024")));
    }
}
