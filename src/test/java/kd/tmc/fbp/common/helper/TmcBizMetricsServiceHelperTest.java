/*
 * Tests TmcBizMetricsServiceHelper: record and bizMetrics reach the platform metrics helper of the
 * product line that the license mode picks, and a helper lacking the method is only logged.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;

class TmcBizMetricsServiceHelperTest {

    /** "number form labels value" of the metrics the XH (false) or XK (true) helper kept */
    private static List<String> sent(boolean xk) {
        List<String> out = new ArrayList<>();
        if (xk) {
            kd.sys.xkbase.servicehelper.BizMetricsServiceHelper.getMetrics().forEach(
                m -> out.add(m.number() + " " + m.form() + " " + m.labels() + " " + m.value()));
        } else {
            BizMetricsServiceHelper.getMetrics().forEach(
                m -> out.add(m.number() + " " + m.form() + " " + m.labels() + " " + m.value()));
        }
        out.removeIf(line -> !line.startsWith("tbal-m"));
        return out;
    }

    @Test
    void metricsGoToTheProductLinesHelper() throws Exception {
        Field cached = TmcBizMetricsServiceHelper.class.getDeclaredField("clazz");
        cached.setAccessible(true);
        String mode = System.getProperty("kd.license.modeType");
        Date day = new Date();
        try {
            for (String m : new String[] {"1", "2", "3", "4", "5"}) {
                cached.set(null, null);
                System.setProperty("kd.license.modeType", m);
                TmcBizMetricsServiceHelper.record("tmc", "f" + m, "tbal-m" + m, day, Map.of("k", m), 1.5);
            }
            TmcBizMetricsServiceHelper.bizMetrics("tbal-mb", day, Map.of(), 2);
            assertEquals(List.of("tbal-m2 f2 {k=2} 1.5", "tbal-m4 f4 {k=4} 1.5"), sent(true));
            assertEquals(List.of("tbal-m1 f1 {k=1} 1.5", "tbal-m3 f3 {k=3} 1.5", "tbal-m5 f5 {k=5} 1.5",
                "tbal-mb null {} 2.0"), sent(false));
            cached.set(null, String.class);
            TmcBizMetricsServiceHelper.record("tmc", "f", "tbal-mx", day, Map.of(), 1);
            TmcBizMetricsServiceHelper.bizMetrics("tbal-mx", day, Map.of(), 1);
            assertEquals(6, sent(true).size() + sent(false).size());
        } finally {
            if (mode == null) {
                System.clearProperty("kd.license.modeType");
            } else {
                System.setProperty("kd.license.modeType", mode);
            }
            cached.set(null, null);
        }
    }
}
