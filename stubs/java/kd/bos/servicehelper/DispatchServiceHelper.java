/*
 * Stands in for the platform's dispatch of calls to other applications' services. The one service
 * here is bei's bankService.queryBalanceBatch(List<Long> accountIds, Date date): a map
 * "accountId-currencyId" -> amount of the bei_bankbalance record in force on that date
 * (bizdate <= date < enddate), computed from the store.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if ("bei".equals(appId) && "bankService".equals(serviceName) && "queryBalanceBatch".equals(methodName)) {
            return queryBalanceBatch((List<?>)params[0], (Date)params[1]);
        }
        throw new KDBizException("No service " + cloudId + "." + appId + "." + serviceName + "." + methodName + ".");
    }

    private static Map<String, BigDecimal> queryBalanceBatch(List<?> accountIds, Date date) {
        QFilter filter = new QFilter("accountbank", "in", accountIds).and("bizdate", "<=", date)
            .and("enddate", ">", date);
        Map<String, BigDecimal> balances = new HashMap<>(8);
        for (DynamicObject row : ORM.query("bei_bankbalance", "accountbank,currency,amount", filter.toArray(),
                "bizdate")) {
            balances.put(row.getLong("accountbank") + "-" + row.getLong("currency"), row.getBigDecimal("amount"));
        }
        return balances;
    }
}
