/*
 * Contract for collectors that return one MonitorMetrics result per gathering.
 */
package kd.tmc.fbp.common.monitor;

public interface IBizMonitorMetricsCollector {

    MonitorMetrics gatherData();


}
