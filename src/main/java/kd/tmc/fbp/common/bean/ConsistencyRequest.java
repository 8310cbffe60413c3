/*
 * Carries the parameters of one consistency-handling request: business type, service name, app id,
 * the business ids involved, an optional parameter map, an optional callback and an optional
 * runnable. The constructor is private, so instances come only from the static factories. Every
 * setter returns the same object, so further options can be chained after build or newInstance.
 * Route, cloud and async start at fixed defaults, and setters override them.
 */
package kd.tmc.fbp.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.ConsistencySceneEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * description: 一致性请求对象
 */
public class ConsistencyRequest implements Serializable {

    private String businessType;

    private String branchBusinessType;

    private String serviceName;

    /**
     * Starts as an empty list, but both build methods replace it with the caller's list, so the
     * request holds that list itself and later changes to it show through.
     */
    private List<Object> businessIds = new ArrayList<>();

    private CommonParam param;

    private DTXCallback callback;

    private String appId;

    /**
     * Defaults to DBRouteConst.TMC unless setDBRoute replaces it; cloud and async below likewise
     * start as "tmc" and false.
     */
    private DBRoute dbRoute = DBRouteConst.TMC;

    private String cloud = "tmc";

    private Boolean async = false;

    private Runnable bizRunnable;

    private ConsistencyRequest() {
    }

    /**
     * Sets only the four core fields and leaves callback null, so needCallback returns false for
     * requests made here.
     */
    public static ConsistencyRequest build(String businessType, String serviceName, String appId, List<Object> businessIds) {
        return new ConsistencyRequest().setBusinessType(businessType)
                .setServiceName(serviceName)
                .setAppId(appId)
                .setBusinessIds(businessIds);
    }

    /**
     * 若需要进行一致性处理，但是不需要一致性处理后再次回调的，则不需要传入callback
     */
    public static ConsistencyRequest build(String businessType, String serviceName, String appId, List<Object> businessIds, DTXCallback callback) {
        return new ConsistencyRequest().setBusinessType(businessType)
                .setServiceName(serviceName)
                .setAppId(appId)
                .setBusinessIds(businessIds)
                .setCallback(callback);
    }

    /**
     * Takes the business type, service name and app id from the scene enum and leaves callback
     * null, as the four-argument build does.
     */
    public static ConsistencyRequest newInstance(ConsistencySceneEnum sceneEnum, List<Object> businessIds) {
        return ConsistencyRequest.build(sceneEnum.getBusinessType(), sceneEnum.getServiceName(), sceneEnum.getAppId(), businessIds);
    }

    public String getBranchBusinessType() {
        return branchBusinessType;
    }

    public ConsistencyRequest setBranchBusinessType(String branchBusinessType) {
        this.branchBusinessType = branchBusinessType;
        return this;
    }

    public Boolean getAsync() {
        return async;
    }

    public ConsistencyRequest setAsync(Boolean async) {
        this.async = async;
        return this;
    }

    public String getBusinessType() {
        return businessType;
    }

    public DBRoute getDBRoute() {
        return dbRoute;
    }

    public ConsistencyRequest setDBRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
        return this;
    }

    public Runnable getBizRunnable() {
        return bizRunnable;
    }

    public ConsistencyRequest setBizRunnable(Runnable bizRunnable) {
        this.bizRunnable = bizRunnable;
        return this;
    }

    public ConsistencyRequest setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }

    public String getCloud() {
        return cloud;
    }

    public ConsistencyRequest setCloud(String cloud) {
        this.cloud = cloud;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ConsistencyRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ConsistencyRequest setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public List<Object> getBusinessIds() {
        return businessIds;
    }

    public ConsistencyRequest setBusinessIds(List<Object> businessIds) {
        this.businessIds = businessIds;
        return this;
    }

    public CommonParam getParam() {
        return param;
    }

    public ConsistencyRequest setParam(CommonParam param) {
        this.param = param;
        return this;
    }

    public ConsistencyRequest setCallback(DTXCallback callback) {
        this.callback = callback;
        return this;
    }

    public DTXCallback getCallback() {
        return callback;
    }

    /**
     * True exactly when a callback was set through setCallback or the five-argument build; setting
     * null turns it back to false.
     */
    public boolean needCallback() {
        return null != callback;
    }

    /**
     * Creates the parameter map on first use when EmptyUtil reports it empty, so calls can be
     * chained without a prior setParam; an existing map, including one passed to setParam, is
     * written into directly.
     */
    public ConsistencyRequest addParam(String key, Object value) {
        if (EmptyUtil.isEmpty(param)) {
            param = new CommonParam();
        }
        param.put(key, value);
        return this;
    }

    /**
     * Converts each id with toString, so a null element throws. When EmptyUtil reports the list
     * empty, it returns the shared immutable empty list, which callers must not add to.
     */
    public List<String> getBusinessIdStr() {
        if (EmptyUtil.isNoEmpty(businessIds)) {
            return businessIds.stream().map(Object::toString).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String toString() {
        // The label reads ConsistencyInfo, and branchBusinessType, cloud, async, callback and
        // bizRunnable are left out of the text.
        return "ConsistencyInfo{" +
                "businessType='" + businessType + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", businessIds=" + businessIds +
                ", param=" + param +
                ", appId='" + appId + '\'' +
                ", dbRoute=" + dbRoute +
                '}';
    }
}
