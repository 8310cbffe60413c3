/*
 * Stands in for the platform's business metrics helper that TmcBizMetricsServiceHelper loads by
 * name when ProductLineHelper.isXK() is false. It keeps each metric it is sent, so that a caller
 * can read them back.
 */
package kd.bos.ext.bd.metrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BizMetricsServiceHelper {

    /** One metric sent; app and form are null for one sent through bizMetrics. */
    public record Metric(String app, String form, String number, Date bizDate, Map<String, String> labels,
            double value) {
    }

    private static final List<Metric> METRICS = new ArrayList<>(8);

    public static synchronized void record(String app, String form, String number, Date bizDate,
            Map<String, String> labels, double value) {
        METRICS.add(new Metric(app, form, number, bizDate, labels, value));
    }

    public static synchronized void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
        METRICS.add(new Metric(null, null, number, bizDate, labels, value));
    }

    /**
     * @return the metrics sent so far, oldest first
     */
    public static synchronized List<Metric> getMetrics() {
        return new ArrayList<>(METRICS);
    }
}
