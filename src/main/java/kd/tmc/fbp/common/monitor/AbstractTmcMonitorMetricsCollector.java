/*
 * Template for business-monitoring collectors. gatherData times the subclass's getMetrics, logs
 * the outcome and pushes metrics to TmcBizMetricsServiceHelper.bizMetrics. On success with a
 * non-empty metrics map, it sends the summary map first, then each detail map under the same
 * business date and cost time. Subclasses override getMetrics to fill in and mark success.
 */
package kd.tmc.fbp.common.monitor;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.helper.TmcBizMetricsServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AbstractTmcMonitorMetricsCollector implements IBizMonitorMetricsCollector {
    private static final Log logger = LogFactory.getLog(AbstractTmcMonitorMetricsCollector.class);


    @Override
    public MonitorMetrics gatherData() {
        MonitorMetrics monitorMetrics = new MonitorMetrics();
        monitorMetrics.setCloudId("tmc");
        // The result starts as failed, so a subclass must set success to true for anything to be
        // sent.
        monitorMetrics.setSuccess(false);
        try {
            logger.info("SafetyInspectMetricsCollect_start");
            long startTime = System.currentTimeMillis();
            // The returned object replaces the pre-filled one, so the cloud id and defaults
            // survive only if the subclass returns the same instance or sets them again.
            monitorMetrics = getMetrics(monitorMetrics);
            long endTime = System.currentTimeMillis();
            monitorMetrics.setCollectCostTime(endTime - startTime);

            if (monitorMetrics.isSuccess() && EmptyUtil.isNoEmpty(monitorMetrics.getMetricsMap())) {
                logger.info("TmcMetricsCollect Success. metricsNumber: " + monitorMetrics.getNumber() + ", metricsMapSize: " + monitorMetrics.getMetricsMap().size() + ", costTime: " + monitorMetrics.getCollectCostTime());
                TmcBizMetricsServiceHelper.bizMetrics(monitorMetrics.getNumber(), monitorMetrics.getBizDate(),
                        monitorMetrics.getMetricsMap(), monitorMetrics.getCollectCostTime());
                if (EmptyUtil.isNoEmpty(monitorMetrics.getDetailMetrics())) {
                    List<Map<String, String>> detailList = monitorMetrics.getDetailMetrics();
                    logger.info("TmcMetricsCollect detailMetricsSize: " + detailList.size());
                    for (Map<String, String> detailMetrics : detailList) {
                        // A detail map's own "number" entry overrides the summary number when it
                        // is present.
                        String detailNumber = EmptyUtil.isNoEmpty(detailMetrics.get("number")) ? detailMetrics.get("number") : monitorMetrics.getNumber();
                        TmcBizMetricsServiceHelper.bizMetrics(detailNumber, monitorMetrics.getBizDate(),
                                detailMetrics, monitorMetrics.getCollectCostTime());
                    }
                }
            } else {
                logger.error("TmcMetricsCollect Failed. metricsNumber: " + monitorMetrics.getNumber() + ", errorMsg: " + monitorMetrics.getErrorMsg());
            }
        } catch (Exception e) {
            // An exception after the summary was sent leaves that push in place, but the result is
            // still returned as failed with the message.
            logger.error("gatherDataException: " + e.getMessage());
            monitorMetrics.setErrorMsg(e.getMessage());
            monitorMetrics.setSuccess(false);
            return monitorMetrics;
        } finally {
            // Runs on both returns, including the one in the catch block, so start and end log
            // lines always pair.
            logger.info("SafetyInspectMetricsCollect_end isSuccess: " + monitorMetrics.isSuccess());
        }
        return monitorMetrics;
    }

    protected MonitorMetrics getMetrics(MonitorMetrics monitorMetrics) {
        // By default the input is returned unchanged with success false, so gatherData logs a
        // failure.
        return monitorMetrics;
    }
}
