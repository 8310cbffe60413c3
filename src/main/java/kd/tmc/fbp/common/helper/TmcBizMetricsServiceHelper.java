/*
 * Records business metrics by calling a platform metrics helper through reflection, so this code
 * has no compile-time dependency on it. getBizMetricsClass picks one of two class names via
 * ProductLineHelper.isXK and caches the loaded Class in a static field that record and bizMetrics
 * share. If loading fails, KDBizException propagates to callers, because the two record methods
 * catch only reflective exceptions. Failures during lookup or invocation are logged and swallowed
 * instead.
 */
package kd.tmc.fbp.common.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.helper.productline.ProductLineHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 业务指标埋点，通过反射调用平台的业务指标服务
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TmcBizMetricsServiceHelper { 
    private final static Log logger = LogFactory.getLog(TmcBizMetricsServiceHelper.class);
    // Loaded class, kept for the life of the class loader once a load succeeds; a failed load
    // leaves it null so the next call retries.
    private static Class<?> clazz;
    public static final String XH_BIZ_METRICS_SERVICE_HELPER = "kd.bos.ext.bd.metrics.BizMetricsServiceHelper";
    public static final String XK_BIZ_METRICS_SERVICE_HELPER = "kd.sys.xkbase.servicehelper.BizMetricsServiceHelper";
    public static final String METHOD_RECORD = "record";
    public static final String METHOD_METRICS = "bizMetrics";

    public static Class<?> getBizMetricsClass() {
        // The check has no synchronization, so concurrent first calls may each load the class; all
        // of them assign the same Class.
        if (clazz == null) {
            try {
                String bizMetricsClassName = getClassName(ProductLineHelper.isXK());
                clazz = Class.forName(bizMetricsClassName);
            } catch (Throwable e) {
                clazz = null;
                String errorMsg = "TmcBizMetricsServiceHelper Fail to init BizMetricsClass";
                if (EmptyUtil.isNotEmpty(e.getMessage())) {
                    errorMsg = errorMsg + ":" + e.getMessage();
                }
                throw new KDBizException(errorMsg);
            }
        }
        return clazz;
    }
    
    // true selects the XK helper class name, false the XH one.
    public static String getClassName(boolean isXK) {
        return isXK ? XK_BIZ_METRICS_SERVICE_HELPER : XH_BIZ_METRICS_SERVICE_HELPER;
    }
    
    /**
     * 记录业务数据
     * @param app 应用
     * @param form 页面
     * @param number 指标ID
     * @param bizDate 业务时间
     * @param labels 自定义标签 key:labelId
     * @param value 值
     */
    public static void record(String app, String form, String number, Date bizDate, Map<String, String> labels, double value) {
    	try {
    		Class<?> clazz = getBizMetricsClass();
    		if (clazz != null) {
    			// The parameter list must match the target exactly, including primitive double, or
    			// NoSuchMethodException is logged.
    			Method method = clazz.getMethod(METHOD_RECORD, String.class, String.class, String.class, Date.class, Map.class, double.class);
    			// The class object is passed as the receiver; the metric is recorded by the
    			// target's record method.
    			method.invoke(clazz, app, form, number, bizDate, labels, value);
    		}
    	} catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
    		String errorMsg = "TmcBizMetricsServiceHelper Fail to invoke BizMetricsServiceHelper.record";
    		if (EmptyUtil.isNotEmpty(e.getMessage())) {
                errorMsg = errorMsg + ":" + e.getMessage();
            }
    		logger.error(errorMsg,e);
		} 
    }

    /**
     * 记录业务数据
     * @param number 指标ID
     * @param bizDate 业务时间
     * @param labels 自定义标签 key:labelId
     * @param value 值
     */
    public static void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
    	try {
	    	Class<?> clazz = getBizMetricsClass();
	    	if (clazz != null) {
	    		// Same pattern as record, with the shorter four-argument signature that has no app
	    		// or form.
	    		Method method = clazz.getMethod(METHOD_METRICS, String.class, Date.class, Map.class, double.class);
	    		method.invoke(clazz, number, bizDate, labels, value);
	    	}
    	} catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
    		String errorMsg = "TmcBizMetricsServiceHelper Fail to invoke BizMetricsServiceHelper.bizMetrics";
    		if (EmptyUtil.isNotEmpty(e.getMessage())) {
                errorMsg = errorMsg + ":" + e.getMessage();
            }
    		logger.error(errorMsg,e);
		} 
    }

}
