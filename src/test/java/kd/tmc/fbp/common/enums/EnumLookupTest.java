/* Look-ups of TmcAppEnum (value, id and name), GuaDebtBillTypeEnum (loan and finance bill
 * keys) and IntHTRuleEnum (head and tail rules). */
package kd.tmc.fbp.common.enums;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class EnumLookupTest {

    @Test
    void appsBillTypesAndRulesLookedUp() {
        assertEquals("d2bb1733000000ac", TmcAppEnum.getIdByByValue("cas"));
        assertEquals("cas", TmcAppEnum.getValue("cas"));
        assertEquals("出纳管理", TmcAppEnum.CAS.getName());
        assertEquals("担保管理", TmcAppEnum.getName("担保管理"));
        // The loan set must hold IFM_LOANBILL's own value, and the headnotail rule must count as
        // having no tail.
        assertTrue(GuaDebtBillTypeEnum.getLoanValues().contains(GuaDebtBillTypeEnum.IFM_LOANBILL.getValue()));
        assertTrue(IntHTRuleEnum.isNoTail(IntHTRuleEnum.headnotail.getValue()));
    }

    @Test
    void unknownAndSharedKeysAndSets() {
        // Each look-up returns null for an unknown key rather than throwing, so callers have to
        // check the result.
        assertNull(TmcAppEnum.getValue("xyz"));
        assertNull(TmcAppEnum.getIdByByValue("xyz"));
        assertNull(TmcAppEnum.getName("no such app"));
        // "tmc" is shared; the later constant wins
        assertEquals(TmcAppEnum.tc.getId(), TmcAppEnum.getIdByByValue("tmc"));

        // The loan set is pinned to exactly five keys. The finance set has nine, which are those
        // five plus the four listed below, so the assertions fix every member.
        Set<String> loan = GuaDebtBillTypeEnum.getLoanValues();
        assertEquals(Set.of("cfm_loanbill", "cim_invest_loanbill", "cfm_loanbill_b_l", "cfm_loanbill_e_l",
                "ifm_loanbill"), loan);
        Set<String> finance = GuaDebtBillTypeEnum.getFinanceValues();
        assertEquals(9, finance.size());
        assertTrue(finance.containsAll(loan));
        assertTrue(finance.containsAll(Set.of("cfm_loancontractbill", "cfm_loanbill_bond", "fl_receiptbill",
                "fl_leasecontractbill")));
        // Adding to the returned set does not reach the enum: the next call still returns five
        // keys, so each call hands out its own set.
        loan.add("x");
        assertEquals(5, GuaDebtBillTypeEnum.getLoanValues().size());

        // A rule's symbol is a comma-separated pair of operators. isNoHead must hold exactly when
        // the first is ">", and isNoTail exactly when the second is "<".
        for (IntHTRuleEnum r : IntHTRuleEnum.values()) {
            String[] ops = r.getSymbol().split(",");
            assertEquals(">".equals(ops[0]), IntHTRuleEnum.isNoHead(r.getValue()), r.getValue());
            assertEquals("<".equals(ops[1]), IntHTRuleEnum.isNoTail(r.getValue()), r.getValue());
        }
        assertFalse(IntHTRuleEnum.isNoHead(null) || IntHTRuleEnum.isNoTail(null));
    }
}
