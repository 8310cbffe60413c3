/*
 * The result of one metrics collection: cloud id, metric number and business date, the summary
 * metrics and the detail metrics as string maps, whether it succeeded, the error message and the
 * collection time in milliseconds. A collector fills it in and gatherData reads it to push.
 */
package kd.tmc.fbp.common.monitor;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MonitorMetrics {

    private String cloudId;

    private String number;

    private Date bizDate;

    private Map<String, String> metricsMap;

    // each map may carry its own "number", which then replaces the summary number
    private List<Map<String, String>> detailMetrics;

    private boolean success;

    private String errorMsg;

    private long collectCostTime;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Map<String, String> getMetricsMap() {
        return metricsMap;
    }

    public void setMetricsMap(Map<String, String> metricsMap) {
        this.metricsMap = metricsMap;
    }

    public List<Map<String, String>> getDetailMetrics() {
        return detailMetrics;
    }

    public void setDetailMetrics(List<Map<String, String>> detailMetrics) {
        this.detailMetrics = detailMetrics;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getCollectCostTime() {
        return collectCostTime;
    }

    public void setCollectCostTime(long collectCostTime) {
        this.collectCostTime = collectCostTime;
    }
}
