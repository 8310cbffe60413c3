/*
 * Maintains manually entered bank balance records of type bei_bankbalance. For each account and
 * currency, a record covers the period from its bizdate to its enddate, and the enddate is the
 * next record's bizdate or 9999-12-31 for the newest. For batch entry, rows are grouped by account
 * and currency and sorted by date, then each row goes through handDoSaveBalanceOperation. That
 * method calls dealEndDate to pick the row's end date and to shorten stored neighbouring records.
 * Deletion collapses deleted records into chained date ranges and relinks the nearest surviving
 * earlier record. Nothing is persisted here: new or changed records go into saveBalList and
 * updateBalList for the caller to save.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.tmc.fbp.common.bean.DateRange;
import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 余额工具类.
 */
public class BalanceHelper {
    private static final Log logger = LogFactory.getLog(BalanceHelper.class);
    /**
     * 是否要覆盖
     */
    private static final String KEY_OVERRIDE = "isoverride";

    /**
     * 处理手工录入，新增/覆盖
     */
    public static void handDoSaveBalanceOperation(int index, List<Date> bizDates, boolean isBatch, boolean isOverride, ModelAgent dataEntity, List<DynamicObject> saveBalList, List<DynamicObject> updateBalList) {
        DynamicObject accountBank = (DynamicObject)dataEntity.getValue("accountbank");
        // In batch mode the isOverride argument is ignored and replaced by the row's isoverride
        // value, where 1 means override; a null value would fail when unboxed.
        if (isBatch) {
            isOverride = (Integer)dataEntity.getValue("isoverride") == 1;
        }

        Date bizdate = (Date)dataEntity.getValue("bizdate");
        DynamicObject currency = (DynamicObject)dataEntity.getValue("currency");
        DynamicObject balance;
        if (isOverride) {
            // Override mode reuses the stored record with the same bank account number, currency
            // number and exact bizdate; if none exists, the method logs and throws KDBizException
            // before touching either list.
            balance = checkIfExist(dataEntity);
            if (EmptyUtil.isEmpty(balance)) {
                logger.error("覆盖余额异常，获取的余额信息【账户 {}，余额日期 {}】为空。", accountBank.getString("name"), dataEntity.getValue("bizdate"));
                throw new KDBizException(ResManager.loadKDString("余额覆盖异常，获取的余额信息为空。", "BalanceHelper_1", "tmc-fbp-common"));
            }

            balance.set("isupdate", "1");
        } else {
            // Otherwise a fresh record is built, taking company and bank from the account so they
            // stay consistent with it.
            balance = BusinessDataServiceHelper.newDynamicObject("bei_bankbalance");
            balance.set("accountbank", accountBank);
            balance.set("company", accountBank.getDynamicObject("company"));
            balance.set("bizdate", dataEntity.getValue("bizdate"));
            balance.set("currency", dataEntity.getValue("currency"));
            balance.set("bank", accountBank.getDynamicObject("bank"));
        }

        balance.set("billno", "HAND-".concat(String.valueOf(System.currentTimeMillis())));
        // The index must point into bizDates sorted ascending for this account and currency;
        // dealEndDate may also add neighbouring stored records to updateBalList.
        Date lastEndDate = dealEndDate(index, bizDates, bizdate, accountBank.getLong("id"), currency.getLong("id"), updateBalList);
        logger.info("余额计算结束日期===lastEndDate:{}", lastEndDate);
        balance.set("enddate", lastEndDate);
        balance.set("amount", dataEntity.getValue("amount"));
        balance.set("valibalance", dataEntity.getValue("valibalance"));
        balance.set("lstbalance", dataEntity.getValue("lstbalance"));
        balance.set("freezebalance", dataEntity.getValue("freezebalance"));
        balance.set("datasource", "hand");
        balance.set("creator", RequestContext.get().getCurrUserId());
        balance.set("modifier", RequestContext.get().getCurrUserId());
        balance.set("createtime", DateUtils.getCurrentTime());
        balance.set("modifytime", DateUtils.getCurrentTime());
        // Overridden existing records also go into saveBalList, not updateBalList, so the caller's
        // save covers both new and replaced balances.
        saveBalList.add(balance);
    }

    /**
     * 批量处理手工录入保存
     */
    public static void handDoBatchSaveBalanceOperation(DynamicObjectCollection entryEntities, List<DynamicObject> saveBalList, List<DynamicObject> updateBalList) {
        // The group key is "accountId#currencyId", for example "1001#7". Each group is sorted by
        // bizdate ascending so that row i and bizDates.get(i) refer to the same date, which
        // dealEndDate relies on.
        Map<String, List<DynamicObject>> groupedAndSorted = entryEntities.stream().collect(Collectors.groupingBy(
                balance -> balance.getDynamicObject("accountbank").getLong("id") + "#" + balance.getDynamicObject("currency").getLong("id"),
                Collectors.collectingAndThen(Collectors.toList(),
                        list -> list.stream().sorted(Comparator.comparing(t -> t.getDate("bizdate"))).collect(Collectors.toList()))));

        for (List<DynamicObject> balance : groupedAndSorted.values()) {
            List<Date> bizDates = balance.stream().map(s -> s.getDate("bizdate")).collect(Collectors.toList());

            for(int i = 0; i < balance.size(); ++i) {
                // The false override flag has no effect because isBatch is true, so each row's own
                // isoverride decides.
                handDoSaveBalanceOperation(i, bizDates, true, false, new ModelAgent(balance.get(i)), saveBalList, updateBalList);
            }
        }

    }

    /**
     * @deprecated
     * 处理余额结束日期
     */
    @SdkDeprecated
    public static Date dealEndDate(int index, List<Date> bizDates, Date bizdate, Object accountBankId, Object currencyId, List<DynamicObject> updateBalList) {
        // The result depends on the row's position. The first row truncates the stored record that
        // spans its date. The last row returns the bizdate of the first stored record after it, or
        // 9999-12-31 if there is none. A single row does both steps, because index 0 is also
        // size-1. Other rows relink stored records between their entered neighbours, the first
        // row on its later side only. Example: entered dates 1st, 5th and 9th with a stored
        // record on the 7th. For the 5th, the 7th's enddate becomes the 9th and the 5th ends on
        // the 7th.
        int size = bizDates.size();
        DynamicObject[] allBalance;
        Date maxDate;
        QFilter maxFilter;
        DynamicObject maxNextBalance;
        if (index == 0) {
            maxDate = bizdate;
            maxFilter = new QFilter("accountbank", "=", accountBankId);
            maxFilter.and("currency", "=", currencyId);
            maxFilter.and("bizdate", "<", maxDate);
            maxFilter.and("enddate", ">", maxDate);
            // Picks the latest stored record before bizdate whose enddate runs past it; its
            // enddate is cut back to bizdate so the periods do not overlap.
            allBalance = TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", maxFilter.toArray(), "bizdate desc", 1);
            maxNextBalance = EmptyUtil.isNoEmpty(allBalance) ? allBalance[0] : null;
            if (null != maxNextBalance) {
                maxNextBalance.set("enddate", maxDate);
                updateBalList.add(maxNextBalance);
            }

            logger.info("余额计算结束日期===i:{} minFilter:{}", index, maxFilter);
        }

        if (index == size - 1) {
            maxDate = bizdate;
            maxFilter = new QFilter("accountbank", "=", accountBankId);
            maxFilter.and("currency", "=", currencyId);
            maxFilter.and("bizdate", ">", maxDate);
            // Fetches at most one record, the earliest stored record after bizdate, whose date
            // becomes this row's end date.
            allBalance = TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", maxFilter.toArray(), "bizdate asc", 1);
            maxNextBalance = EmptyUtil.isNoEmpty(allBalance) ? allBalance[0] : null;
            if (null != maxNextBalance) {
                return maxNextBalance.getDate("bizdate");
            }

            logger.info("余额计算结束日期===i:{} maxFilter:{}", index, maxFilter);
        }

        // This branch handles every row but the last, and the first has no earlier entered date; a
        // last row with no later stored record falls to the else and ends at 9999-12-31.
        if (size > 1 && index != size - 1) {
            Date lastBizDate = index > 0 ? bizDates.get(index - 1) : null;
            logger.info("余额计算结束日期===lastBizDate:{} bizdate:{}", lastBizDate, bizdate);
            // 日期差不为2时，查询两个日期之间已有的余额
            if(lastBizDate != null && DateUtils.getDiffDays(lastBizDate, bizdate) != 2) {
                QFilter lastFilter = new QFilter("accountbank", "=", accountBankId);
                lastFilter.and("currency", "=", currencyId);
                lastFilter.and("bizdate", ">", lastBizDate);
                lastFilter.and("bizdate", "<", bizdate);
                DynamicObject[] lastBalance = TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", lastFilter.toArray(), "bizdate desc", 1);
                DynamicObject lastNextBalance = EmptyUtil.isNoEmpty(lastBalance) ? lastBalance[0] : null;
                if (null != lastNextBalance) {
                    // The latest stored record between the two entered dates now ends at this
                    // row's bizdate instead of spanning past it.
                    lastNextBalance.set("enddate", bizdate);
                    updateBalList.add(lastNextBalance);
                }

                logger.info("余额计算结束日期===i:{} lastFilter:{}", index, lastFilter);
            }

            Date nextBizDate = bizDates.get(index + 1);
            logger.info("余额计算结束日期===bizdate:{} nextBizDate:{}", bizdate, nextBizDate);
            // 日期差不为2时，查询两个日期之间已有的余额
            if(DateUtils.getDiffDays(bizdate, nextBizDate) != 2) {
                QFilter nextFilter = new QFilter("accountbank", "=", accountBankId);
                nextFilter.and("currency", "=", currencyId);
                nextFilter.and("bizdate", ">", bizdate);
                nextFilter.and("bizdate", "<", nextBizDate);
                DynamicObject[] nextBalance = TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", nextFilter.toArray(), "bizdate asc", 1);
                DynamicObject nextNextBalance = EmptyUtil.isNoEmpty(nextBalance) ? nextBalance[0] : null;
                if (null != nextNextBalance) {
                    // The stored record between this row and the next entered date now runs to
                    // that next date, and this row ends where that record begins.
                    nextNextBalance.set("enddate", nextBizDate);
                    updateBalList.add(nextNextBalance);
                    return nextNextBalance.getDate("bizdate");
                } else {
                    logger.info("余额计算结束日期===i:{} nextFilter:{}", index, nextFilter);
                }
            }

            return nextBizDate;
        } else {
            return DateUtils.stringToDate("9999-12-31", "yyyy-MM-dd");
        }
    }

    /**
     * 检查是否存在
     */
    public static DynamicObject checkIfExist(ModelAgent modelAgent) {
        // Matches by bank account number and currency number rather than by ids, plus the exact
        // bizdate; handDoSaveBalanceOperation treats an empty result as an error.
        DynamicObject accountBank = (DynamicObject)modelAgent.getValue("accountbank");
        DynamicObject currency = (DynamicObject)modelAgent.getValue("currency");
        String acctBankNum = accountBank.getString("bankaccountnumber");
        String currencyNum = currency.getString("number");
        QFilter qFilter = new QFilter("accountbank.bankaccountnumber", "=", acctBankNum);
        qFilter.and(new QFilter("currency.number", "=", currencyNum));
        qFilter.and(new QFilter("bizdate", "=", modelAgent.getValue("bizdate")));
        return BusinessDataServiceHelper.loadSingle("bei_bankbalance", qFilter.toArray());
    }

    /**
     * 删除余额时，更新被删除区间前一条余额的结束日期
     * @param balancesList 待删除的余额
     * @param updateBalList 需要更新的余额
     */
    public static void deleteBalance(List<DynamicObject> balancesList, List<DynamicObject> updateBalList) {

        // 1. 按关键字段分组，保证同一组内，日期是降序排序
        Map<String, List<DynamicObject>> groupedAndSorted = balancesList.stream().collect(Collectors.groupingBy(
                (balance) -> {
                    // Same "accountId#currencyId" key as batch save, but each group is sorted
                    // newest first, which buildDeletionRangesDesc requires.
                    return balance.getDynamicObject("accountbank").getLong("id") + "#" +
                            balance.getDynamicObject("currency").getLong("id");
                },
                Collectors.collectingAndThen(
                        Collectors.toList(), (list) -> list.stream()
                            .sorted((t1, t2) -> t2.getDate("bizdate").compareTo(t1.getDate("bizdate")))
                            .collect(Collectors.toList()))));

        final Date END_DATE_MAX = DateUtils.stringToDate("9999-12-31", "yyyy-MM-dd");

        // 2.  处理每个分组
        for (Map.Entry<String, List<DynamicObject>> entry : groupedAndSorted.entrySet()) {

            String entryKey = entry.getKey();
            // The key is split back into its two ids; this only works because ids contain no '#'.
            String[] split = entryKey.split("#");
            Long accountId = Long.parseLong(split[0]);
            Long currencyId = Long.parseLong(split[1]);

            List<DynamicObject> balances = entry.getValue();

            // 从大到小的日期区间，例如[5,3],[2,1]
            List<DateRange> dateRanges = buildDeletionRangesDesc(balances);

            // 获取到所有待删除余额的id
            List<Long> deletedIds = balances.stream().map((s) -> s.getLong("id")).collect(Collectors.toList());

            for (DateRange range : dateRanges) {

                // 2.1 查询所有余额之中的前一条余额（区间左侧，a）
                DynamicObject[] previousBalances = queryPreviousBalance(accountId, currencyId, range.getEndDate(), deletedIds);
                DynamicObject previousBalance = EmptyUtil.isNoEmpty(previousBalances) ? previousBalances[0] : null;
                // 2.2 查询所有余额之中的后一条余额（区间右侧，b）
                DynamicObject[] nextBalances = queryNextBalance(accountId, currencyId, range.getStartDate(), deletedIds);
                DynamicObject nextBalance = EmptyUtil.isNoEmpty(nextBalances) ? nextBalances[0] : null;

                // 处理前一条余额的更新
                if (previousBalance != null && nextBalance != null) {
                    // 存在 a -> b，更新 a.结束日期为 b.日期
                    previousBalance.set("enddate", nextBalance.getDate("bizdate"));
                    updateBalList.add(previousBalance);

                } else if (previousBalance != null) {
                    // 只有 a，更新 a.结束日期为 无限大日期
                    previousBalance.set("enddate", END_DATE_MAX);
                    updateBalList.add(previousBalance);
                }
            }
        }
    }

    /**
     * Returns at most one record: the latest surviving record for this account and currency dated
     * strictly before endDate.
     */
    private static DynamicObject[] queryPreviousBalance(Long accountId, Long currencyId, Date endDate, List<Long> deletedIds) {
        QFilter filter = new QFilter("accountbank", "=", accountId);
        filter.and("currency", "=", currencyId);
        filter.and("bizdate", "<", endDate);
        filter.and("id", "not in", deletedIds);
        return TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", filter.toArray(),
                "bizdate desc", 1);
    }

    /**
     * Returns at most one record: the earliest surviving record dated strictly after startDate.
     */
    private static DynamicObject[] queryNextBalance(Long accountId, Long currencyId, Date startDate, List<Long> deletedIds) {
        QFilter filter = new QFilter("accountbank", "=", accountId);
        filter.and("currency", "=", currencyId);
        filter.and("bizdate", ">", startDate);
        filter.and("id", "not in", deletedIds);
        return TmcDataServiceHelper.load("bei_bankbalance", "id,bizdate,enddate", filter.toArray(),
                "bizdate asc", 1);
    }

    /**
     * 余额已按日期降序排序，
     * 当余额的结束日期等于上一区间的开始日期时视为连续，构建连续的待删除区间，区间从大到小排列
     * 例如[5,3],[2,1]
     */
    private static List<DateRange> buildDeletionRangesDesc(List<DynamicObject> allBalances) {
        // Each range is built as (earliest bizdate of the chain, enddate of its newest record).
        // Example with bizdate→enddate pairs 5→6, 4→5 and 2→3, sorted newest first: the start
        // begins at 5 with end 6. Record 4 ends on 5, which equals the start, so the start moves
        // to 4. Record 2 ends on 3, not 4, so (4,6) is stored and a new range (2,3) begins, added
        // after the loop. An empty input gives an empty list.
        List<DateRange> ranges = new ArrayList<>(16);
        Date currentStart = null;
        Date currentEnd = null;

        for (DynamicObject balance : allBalances) {
            Date bizDate = balance.getDate("bizdate");
            Date endDate = balance.getDate("enddate");

            if (currentStart == null) {
                // 首次
                currentStart = bizDate;
                currentEnd = endDate;
                continue;
            }
            if (currentStart.equals(endDate)) {
                // 存在余额连续，保持end不变，更新start即可
                currentStart = bizDate;
            } else {
                //  区间断开，添加当前范围，开始新范围
                ranges.add(new DateRange(currentStart, currentEnd));
                currentStart = bizDate;
                currentEnd = endDate;
            }
        }
        // 添加最后一个区间，例如[2,1]
        if (currentStart != null) {
            ranges.add(new DateRange(currentStart, currentEnd));
        }
        return ranges;
    }


}
