/*
 * Tests TmcBizMetricsServiceHelper: record and bizMetrics reach the platform metrics helper of the
 * product line that the license mode picks.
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
            // the helper is cached once per JVM, so it is cleared for each mode: 2 and 4 are XK
            for (String m : new String[] {"1", "2", "4"}) {
                cached.set(null, null);
                System.setProperty("kd.license.modeType", m);
                TmcBizMetricsServiceHelper.record("tmc", "f" + m, "tbal-m" + m, day, Map.of("k", m), 1.5);
            }
            TmcBizMetricsServiceHelper.bizMetrics("tbal-mb", day, Map.of(), 2);
            assertEquals(List.of("tbal-m2 f2 {k=2} 1.5", "tbal-m4 f4 {k=4} 1.5", "tbal-mb null {} 2.0"), sent(true));
            assertEquals(List.of("tbal-m1 f1 {k=1} 1.5"), sent(false));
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
