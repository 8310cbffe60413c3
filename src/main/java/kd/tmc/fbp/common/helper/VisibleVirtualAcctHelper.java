/*
 * Builds ORM query filters that keep virtual bank accounts and virtual banks out of a query, or
 * pick them out. Some methods first query bd_finorginfo or bd_accountbanks for matching ids. They
 * then return an "id"/"accountbank" "not in" filter, or the always-true "1=1" filter when nothing
 * matches. Others return a fixed field condition with no lookup. getVirtualBank builds a quoted
 * list of bank names, and checkVirtualAcct tests one bank-category record. The methods share no
 * state beyond the constant, and each call runs its own query.
 */
package kd.tmc.fbp.common.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @description  虚拟账号相关的公用方法
 */
public class VisibleVirtualAcctHelper {

    /**
     * Matched against bank_cate.number in notVirtualBankQf and getVirtualBank, and against a
     * setting's number in checkVirtualAcct.
     */
    private static final String BANK_CATE_NUMBER = "BC-9999";

    /**
     * 不可见了取银行账户设置也为虚拟的银行
     */
    public static QFilter notVirtualBankQf() {
        QFilter cateNumberQF = new QFilter("bank_cate.number", "=", BANK_CATE_NUMBER);
        // The lookup runs on every call, and the whole id list is put into the returned filter, so
        // the filter grows with the number of matching institutions.
        DynamicObjectCollection col = QueryServiceHelper.query("bd_finorginfo", "id", cateNumberQF.toArray());
        if (col.size() > 0) {
            List<Long> collect = col.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            // The condition is on the caller's own "id" field, so it only suits queries whose id
            // values are bd_finorginfo ids.
            return new QFilter("id", "not in", collect);
        }

        // "1=1" matches every row, so callers can always AND the result without checking for null
        // or an empty id list.
        return QFilter.of("1=1");
    }

    /**
     * 取账号字段不可见的虚拟账号
     */
    public static QFilter notVirtualAcctIdQf() {
        QFilter isVirtualQF = new QFilter("isvirtual", "=", "1");
        DynamicObjectCollection col = QueryServiceHelper.query("bd_accountbanks", "id", isVirtualQF.toArray());
        if (col.size() > 0) {
            List<Long> collect = col.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            // Unlike notVirtualAcctQf, this filters the caller's "accountbank" reference field,
            // not its id.
            return new QFilter("accountbank", "not in", collect);
        }

        return QFilter.of("1=1");
    }

    /**
     * 排除虚拟账号的账户过滤条件
     */
    @SdkDeprecated
    public static QFilter notVirtualAcctToBillQf() {
        QFilter isVirtualQF = new QFilter("isvirtual", "=", "1");
        DynamicObjectCollection col = QueryServiceHelper.query("bd_accountbanks", "id", isVirtualQF.toArray());
        if (col.size() > 0) {
            List<Long> collect = col.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            return new QFilter("accountbank", "not in", collect);
        }

        return QFilter.of("1=1");
    }

    /**
     * 可见虚拟账号
     */
    public static QFilter virtualAcctQf() {
        return new QFilter("isvirtual", "=", "1");
    }


    /**
     * 不可见内外部账户
     */
    public static QFilter notVirtualSettleQf() {
        // Keeps every row whose settlementtype is anything other than "14".
        return new QFilter("settlementtype", "!=", "14");
    }

    /**
     * 获取不可见的虚拟银行
     */
    public static String getVirtualBank() {
        QFilter cateNumberQF = new QFilter("bank_cate.number", "=", BANK_CATE_NUMBER);
        // Reads through the platform cache rather than querying directly, and only id and name are
        // loaded.
        Map<Object, DynamicObject> finOrgInfoMap = BusinessDataServiceHelper.loadFromCache("bd_finorginfo", "id,name", cateNumberQF.toArray());
        DynamicObject[] banks = finOrgInfoMap.values().toArray(new DynamicObject[0]);
        StringBuilder bankFilter = new StringBuilder();
        if (banks.length > 0) {
            for (int i = 0; i < banks.length; i++) {
                // Only the last bank skips the trailing comma. For banks A and B the result is
                // 'A','A小计','B','B小计', with 小计 replaced by its localized text.
                if (i == (banks.length - 1)) {
                    bankFilter.append('\'').append(banks[i].getString("name")).append('\'').append(',');
                    bankFilter.append('\'').append(banks[i].getString("name")).append(ResManager.loadKDString("小计", "VisibleVirtualAcctHelper_0", "tmc-fbp-common")).append('\'');
                } else {
                    bankFilter.append('\'').append(banks[i].getString("name")).append('\'').append(',');
                    bankFilter.append('\'').append(banks[i].getString("name")).append(ResManager.loadKDString("小计", "VisibleVirtualAcctHelper_0", "tmc-fbp-common")).append('\'').append(',');
                }
            }
            return bankFilter.toString();
        }

        // Returns null, not an empty string, when no bank matches, so callers must check before
        // splicing the result into a condition.
        return null;
    }

    /**
     * 取账号字段不可见的虚拟账号
     */
    @SdkDeprecated
    public static QFilter notVirtualAcctQf() {
        QFilter isVirtualQF = new QFilter("isvirtual", "=", "1");
        Set<Long> ids = new HashSet<>(16);
        // Try-with-resources closes the DataSet even if reading fails, and the Set drops duplicate
        // ids.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryVirtual", "bd_accountbanks", "id", isVirtualQF.toArray(), null)) {
            while (ds.hasNext()) {
                Row next = ds.next();
                ids.add(next.getLong("id"));
            }
        }

        if (ids.size() > 0) {
            // This filters on "id", so it suits queries over bd_accountbanks itself.
            return new QFilter("id", "not in", ids);
        }
        return QFilter.of("1=1");
    }

    /**
     * 取账号字段排除虚拟账号
     */
    public static QFilter notVirtualAcctQfTOBankJournal() {
        // A single join condition through the accountbank reference, so no pre-query is needed.
        return new QFilter("accountbank.isvirtual", "!=", "1");
    }

    /**
     * 传值为真的我要虚拟账号，空值、假的，我要非虚拟账号
     * @param virtual
     * @return
     */
    public static QFilter virtualOrNotAcctQf(Boolean virtual) {
        // The null check comes first so that unboxing a null Boolean cannot throw; null and false
        // both take the non-virtual path.
        if (virtual != null && virtual) {
            return VisibleVirtualAcctHelper.virtualAcctQf();
        }

        // Uses the "id"-based notVirtualAcctQf, so the non-virtual result filters the caller's id
        // field.
        return VisibleVirtualAcctHelper.notVirtualAcctQf();
    }

    /**
     * 判断是否是虚拟账号
     * @param id 银行类别id
     * @return
     */
    public static Boolean checkVirtualAcct(Long id) {
        // A null or 0 id returns false without loading anything.
        if (id != null && id.compareTo(0L) != 0) {
            DynamicObject data = BusinessDataServiceHelper.loadSingle(id, "bd_bankcgsetting");
            // A missing record or a different number both return false.
            if (data != null && BANK_CATE_NUMBER.equals(data.getString("number"))) {
                return true;
            }
        }

        return false;
    }

}
