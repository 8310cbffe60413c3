/*
 * Reads application parameters of an org. Each parameter is one tmc_appparameter record holding
 * the app id, the org, the parameter key and its value as text.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数助手类
 */
public class TmcParameterHelper {

    private static final String APP_PARAMETER = "tmc_appparameter";

    /**
     * Returns the value of the org's parameter of the app, or null when it is not set.
     *
     * @param appId 应用ID
     * @param orgId 组织ID
     * @param key 参数标识
     */
    public static String getAppStringParameter(String appId, Long orgId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("org", "=", orgId).and("paramkey", "=", key);
        DynamicObject param = QueryServiceHelper.queryOne(APP_PARAMETER, "paramvalue", filter.toArray());
        return param == null ? null : param.getString("paramvalue");
    }

    /**
     * True when the org's parameter of the app holds "true"; a missing parameter is false.
     */
    public static boolean getAppBoolParameter(String appId, Long orgId, String key) {
        return Boolean.parseBoolean(getAppStringParameter(appId, orgId, key));
    }
}
