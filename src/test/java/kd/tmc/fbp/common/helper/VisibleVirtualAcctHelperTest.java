/*
 * Tests VisibleVirtualAcctHelper: its filters used in loads and queries over stored accounts,
 * balances and banks, the virtual bank name list and the bank-category check.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class VisibleVirtualAcctHelperTest {

    /**
     * Builds a new object of the entity from alternating name and value arguments, then saves it.
     * keyValues must hold an even count with a String at each even index; an odd count fails on
     * keyValues[i + 1].
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.set((String)keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        // Callers read the returned object's pk afterwards, both to compare results and to set it
        // as a reference on bills.
        return o;
    }

    /** pks of those of mine that meet the filter */
    private static Set<Object> load(String entity, List<DynamicObject> mine, QFilter filter) {
        // Only the ids this test saved are queried, so rows left by other tests or earlier runs
        // never enter the compared sets.
        List<Object> ids = mine.stream().map(DynamicObject::getPkValue).toList();
        QFilter q = new QFilter("id", "in", ids).and(filter);
        return Stream.of(BusinessDataServiceHelper.load(entity, "id", q.toArray())).map(DynamicObject::getPkValue)
            .collect(Collectors.toSet());
    }

    @Test
    void accountFiltersKeepOrDropVirtualAccounts() {
        // The two accounts differ only in isvirtual, so each of the filters below must keep
        // exactly one of them.
        DynamicObject virtual = save("bd_accountbanks", "number", "tbal-v1", "isvirtual", true);
        DynamicObject plain = save("bd_accountbanks", "number", "tbal-n1", "isvirtual", false);
        List<DynamicObject> mine = List.of(virtual, plain);
        Set<Object> v = Set.of(virtual.getPkValue());
        Set<Object> n = Set.of(plain.getPkValue());
        assertEquals(n, load("bd_accountbanks", mine, VisibleVirtualAcctHelper.notVirtualAcctQf()));
        assertEquals(v, load("bd_accountbanks", mine, VisibleVirtualAcctHelper.virtualAcctQf()));
        // virtualOrNotAcctQf(true) keeps what virtualAcctQf keeps, and null keeps what
        // notVirtualAcctQf keeps.
        assertEquals(v, load("bd_accountbanks", mine, VisibleVirtualAcctHelper.virtualOrNotAcctQf(true)));
        assertEquals(n, load("bd_accountbanks", mine, VisibleVirtualAcctHelper.virtualOrNotAcctQf(null)));
    }

    @Test
    void billFiltersDropBillsOfVirtualAccounts() {
        DynamicObject virtual = save("bd_accountbanks", "number", "tbal-v2", "isvirtual", true);
        // plain is not flagged virtual but has settlement type "14"; other has neither value set.
        DynamicObject plain = save("bd_accountbanks", "number", "tbal-n2", "settlementtype", "14");
        DynamicObject other = save("bd_accountbanks", "number", "tbal-n3");
        List<DynamicObject> bills = List.of(save("bei_bankbalance", "accountbank", virtual),
            save("bei_bankbalance", "accountbank", plain));
        Set<Object> plainBill = Set.of(bills.get(1).getPkValue());
        // All three bill filters keep only the balance row whose accountbank is the non-virtual
        // account, so they reach the account's flag through the reference.
        assertEquals(plainBill, load("bei_bankbalance", bills, VisibleVirtualAcctHelper.notVirtualAcctIdQf()));
        assertEquals(plainBill, load("bei_bankbalance", bills, VisibleVirtualAcctHelper.notVirtualAcctToBillQf()));
        assertEquals(plainBill, load("bei_bankbalance", bills, VisibleVirtualAcctHelper.notVirtualAcctQfTOBankJournal()));
        List<DynamicObject> accounts = List.of(virtual, plain, other);
        // notVirtualSettleQf drops only the account with settlement type "14" and keeps the
        // virtual one, so the isvirtual flag alone does not drop an account under this filter.
        assertEquals(Set.of(virtual.getPkValue(), other.getPkValue()),
            load("bd_accountbanks", accounts, VisibleVirtualAcctHelper.notVirtualSettleQf()));
    }

    @Test
    void virtualBanksComeFromTheirCategory() {
        // Virtualness of a bank comes from its category: the assertions below expect banks under
        // BC-9999 to count as virtual and those under BC-0001 not to.
        DynamicObject virtualCate = save("bd_bankcgsetting", "number", "BC-9999");
        DynamicObject otherCate = save("bd_bankcgsetting", "number", "BC-0001");
        DynamicObject vBank = save("bd_finorginfo", "name", "tbal-vbank", "bank_cate", virtualCate);
        DynamicObject bank = save("bd_finorginfo", "name", "tbal-bank", "bank_cate", otherCate);
        QFilter mine = new QFilter("id", "in", List.of(vBank.getPkValue(), bank.getPkValue()));
        List<Object> kept = QueryServiceHelper.query("bd_finorginfo", "id",
            mine.and(VisibleVirtualAcctHelper.notVirtualBankQf()).toArray()).stream().map(r -> r.get("id")).toList();
        assertEquals(List.of(bank.getPkValue()), kept);
        // getVirtualBank returns quoted names joined by commas, each virtual bank name followed by
        // the same name with 小计 appended. It must hold no non-virtual bank and end without a
        // trailing comma.
        String names = VisibleVirtualAcctHelper.getVirtualBank();
        assertTrue(names.contains("'tbal-vbank','tbal-vbank小计'"), names);
        assertFalse(names.contains("'tbal-bank'") || names.endsWith(","), names);
        // checkVirtualAcct takes a category id. It is true only for the virtual category, and
        // false for another category, for 0 and for null.
        assertTrue(VisibleVirtualAcctHelper.checkVirtualAcct(virtualCate.getLong("id")));
        assertFalse(VisibleVirtualAcctHelper.checkVirtualAcct(otherCate.getLong("id")));
        assertFalse(VisibleVirtualAcctHelper.checkVirtualAcct(0L));
        assertFalse(VisibleVirtualAcctHelper.checkVirtualAcct(null));
    }
}
