/*
 * Gives static access to the bank-enterprise service configuration, reading the single cached
 * bei_serviceconfig record with only its timeout and secretlength fields and no filter.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 服务配置助手类. <br>
 *
 * <p> 该助手类主要提供获取服务超时时间、密钥长度等参数设置的相关方法
 *
 */
public class BeiServiceConfigHelper {

    private BeiServiceConfigHelper() {

    }

    /**
     * 获取银企互联服务配置对象.
     *
     * @return DynamicObject 返回银企互联服务配置对象
     */
    public static DynamicObject getServiceConfig() {
        return BusinessDataServiceHelper.loadSingleFromCache("bei_serviceconfig", "timeout,secretlength", new QFilter[0]);

    }
}
