/*
 * Reads the cashier side of a bank account: the journal balance of a company, account and currency,
 * and whether every journal and statement row of the account has been matched (ischeck).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 出纳业务助手类
 */
public class CasBusinessHelper {

    /**
     * Returns the journal balance: debit less credit over the cas_bankjournal rows of the company,
     * account and currency; zero when there are none.
     *
     * @param companyId 公司ID
     * @param bankAcctId 银行账户ID
     * @param currencyId 币种ID
     */
    public static BigDecimal getBalanceFormCas(Long companyId, Long bankAcctId, Long currencyId) {
        QFilter filter = new QFilter("company", "=", companyId)
                .and("accountbank", "=", bankAcctId)
                .and("currency", "=", currencyId);
        BigDecimal balance = BigDecimal.ZERO;
        for (DynamicObject journal : QueryServiceHelper.query("cas_bankjournal", "debitamount,creditamount",
                filter.toArray())) {
            balance = balance.add(journal.getBigDecimal("debitamount")).subtract(journal.getBigDecimal("creditamount"));
        }
        return balance;
    }

    /**
     * True when no cas_bankjournal or cas_bankstatement row of the account is left unmatched.
     *
     * @param bankAcct 银行账户
     */
    public static boolean journalIsCheck(DynamicObject bankAcct) {
        QFilter filter = new QFilter("accountbank", "=", bankAcct.getPkValue()).and("ischeck", "=", false);
        return QueryServiceHelper.queryOne("cas_bankjournal", "id", filter.toArray()) == null
                && QueryServiceHelper.queryOne("cas_bankstatement", "id", filter.toArray()) == null;
    }
}
