/*
 * Tests AbstractTmcMonitorMetricsCollector through a collector subclass: the summary and detail
 * metrics pushed to the platform metrics helper, and nothing pushed on failure or no metrics.
 */
package kd.tmc.fbp.common.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

class AbstractTmcMonitorMetricsCollectorTest {

    /**
     * A fixed business date lets sent() pick out only the metrics this test pushed from helpers
     * that keep metrics across tests.
     */
    private static final Date DAY = new Date(1_800_000_000_000L);

    /** "number labels" of the metrics kept by either product line's helper for DAY */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        // The XH helper's metrics come first, then the XK helper's, so order within each helper is
        // kept but the two lists are concatenated rather than interleaved.
        kd.bos.ext.bd.metrics.BizMetricsServiceHelper.getMetrics().stream().filter(m -> DAY.equals(m.bizDate()))
            .forEach(m -> out.add(m.number() + " " + m.labels()));
        kd.sys.xkbase.servicehelper.BizMetricsServiceHelper.getMetrics().stream()
            .filter(m -> DAY.equals(m.bizDate())).forEach(m -> out.add(m.number() + " " + m.labels()));
        return out;
    }

    /**
     * The anonymous collector sets number tbal-sum and DAY before the filler runs, so every pushed
     * metric carries them unless a detail map names its own number.
     */
    private static MonitorMetrics gather(UnaryOperator<MonitorMetrics> filler) {
        return new AbstractTmcMonitorMetricsCollector() {
            @Override
            protected MonitorMetrics getMetrics(MonitorMetrics metrics) {
                metrics.setNumber("tbal-sum");
                metrics.setBizDate(DAY);
                return filler.apply(metrics);
            }
        }.gatherData();
    }

    @Test
    void summaryThenDetailsArePushed() {
        // The count taken before the call lets only this test's additions be compared.
        int before = sent().size();
        MonitorMetrics result = gather(m -> {
            m.setMetricsMap(Map.of("count", "3"));
            m.setDetailMetrics(List.of(Map.of("number", "tbal-det"), Map.of("k", "b")));
            m.setSuccess(true);
            return m;
        });
        assertTrue(result.isSuccess());
        assertEquals("tmc", result.getCloudId());
        List<String> now = sent();
        // The summary map is pushed first, then each detail map in order. A detail map with a
        // "number" entry is pushed under that number; the other falls back to the summary's
        // tbal-sum.
        assertEquals(List.of("tbal-sum {count=3}", "tbal-det {number=tbal-det}", "tbal-sum {k=b}"),
            now.subList(before, now.size()));
    }

    @Test
    void failedOrEmptyCollectionsPushNothing() {
        int before = sent().size();
        // The base collector, with no override, yields an unsuccessful result.
        assertFalse(new AbstractTmcMonitorMetricsCollector().gatherData().isSuccess());
        // Success without a metrics map pushes nothing, and neither does a metrics map without
        // success.
        gather(m -> {
            m.setSuccess(true);
            return m;
        });
        gather(m -> {
            m.setMetricsMap(Map.of("count", "1"));
            return m;
        });
        // A thrown exception is caught by gatherData: its message becomes the error message and
        // the cloud id is still set.
        MonitorMetrics thrown = gather(m -> {
            throw new IllegalStateException("tbal-boom");
        });
        assertFalse(thrown.isSuccess());
        assertEquals("tbal-boom", thrown.getErrorMsg());
        assertEquals("tmc", thrown.getCloudId());
        assertEquals(before, sent().size());
    }
}
