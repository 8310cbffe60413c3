/*
 * GuaranteeUseHelper: available duty amount for a debtor org with split and paid-off drafts, duty
 * amounts per debtor org, use-record queries of credit limits (framework fallback, guaranteed org),
 * contract ids of related contracts, use records brought into a bill, set and copied, and deleted.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each test saves its own records through save and then asserts on what GuaranteeUseHelper reads
 * back from the store; the org ids are plain numbers used as debtor and guaranteed orgs, and no
 * org record is created for them.
 */
class GuaranteeUseQueryTest {

    /**
     * ORG and ORG2 are the two orgs whose amounts the tests tell apart; 918_009 is used further
     * down as an id that no contract lists.
     */
    private static final long ORG = 918_001L;
    private static final long ORG2 = 918_002L;
    private static final String USE = "gm_guaranteeuse";

    /**
     * Saves a new record: field/value pairs, a Double as a decimal, an Object[][] as entry rows of
     * field/value pairs.
     */
    private static DynamicObject save(String entity, Object... kv) {
        // Keys and values alternate, so kv needs an even length; an odd count would read past the
        // end at kv[i + 1].
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            // An Object[][] value adds one entry row per inner array to the collection named by
            // the key, each inner array again being field/value pairs, so guaranteed-org rows can
            // be written inline.
            if (kv[i + 1] instanceof Object[][] rows) {
                for (Object[] r : rows) {
                    DynamicObject row = o.getDynamicObjectCollection((String)kv[i]).addNew();
                    for (int j = 0; j < r.length; j += 2) {
                        // A Double becomes a BigDecimal through BigDecimal.valueOf, which goes via
                        // Double.toString, so 1000.0 is stored with the digits written in the
                        // test.
                        row.set((String)r[j], r[j + 1] instanceof Double d ? BigDecimal.valueOf(d) : r[j + 1]);
                    }
                }
            } else {
                o.set((String)kv[i], kv[i + 1] instanceof Double d ? BigDecimal.valueOf(d) : kv[i + 1]);
            }
        }
        // Saving before returning gives the object its id, which callers read with getLong("id")
        // or pass on as a reference field value.
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    private static void assertAmt(double expected, Object actual) {
        // compareTo ignores scale, so 650 and 650.00 count as equal where equals would not; actual
        // must be a BigDecimal for the cast.
        assertEquals(0, BigDecimal.valueOf(expected).compareTo((BigDecimal)actual), "got " + actual);
    }

    @Test
    void availableDutyAmountIsGuaranteedAmountLessAuditedBalances() {
        DynamicObject c = save("gm_guaranteecontract", "entry_guaranteedorg",
            new Object[][] {{"b_guaranteedorg", ORG, "b_gamount", 1000.0}});
        // The loan bill has no fields set; it is saved only so the use records point at a real
        // source bill id.
        long loan = save("ifm_loanbill").getLong("id");
        save(USE, "gcontract", c, "gdebtorg", ORG, "gsrcbillid", loan, "gsrcbilltype", "ifm_loanbill",
            "gdebtbalance", 200.0, "gexchrate", 1.0, "billstatus", "C");
        save(USE, "gcontract", c, "gdebtorg", ORG, "gsrcbillid", loan, "gsrcbilltype", "ifm_loanbill",
            "gdebtbalance", 100.0, "gexchrate", 1.5, "billstatus", "C");

        // Both records are audited ("C") for ORG, so each balance times its rate comes off the
        // guaranteed amount: 1000 − (200 × 1 + 100 × 1.5) = 1000 − 350 = 650.
        assertAmt(650, GuaranteeUseHelper.getGContractAvailableDutyAmt(c.getLong("id"), ORG));
    }

    @Test
    void splitDraftsDropPaidOffCountZeroAndOnlyAuditedNonLimitRecordsOfTheOrgCount() {
        DynamicObject c = save("gm_guaranteecontract", "entry_guaranteedorg",
            new Object[][] {{"b_guaranteedorg", ORG, "b_gamount", 1000.0}, {"b_guaranteedorg", ORG2, "b_gamount", 500.0}});
        DynamicObject c2 = save("gm_guaranteecontract", "entry_guaranteedorg",
            new Object[][] {{"b_guaranteedorg", ORG2, "b_gamount", 300.0}});
        long split = save("cdm_payablebill", "draftbillstatus", "splited").getLong("id");
        long paid = save("cdm_payablebill", "draftbillstatus", "payoffed").getLong("id");
        long open = save("cdm_payablebill", "draftbillstatus", "registered").getLong("id");
        long loan = save("ifm_loanbill").getLong("id");
        // Columns are source bill id, source type, debtor org, balance and status; every record
        // belongs to contract c at rate 1.
        Object[][] uses = {{split, "cdm_payablebill", ORG, 300.0, "C"}, {paid, "cdm_payablebill", ORG, 400.0, "C"},
            {open, "cdm_payablebill", ORG, 100.0, "C"}, {loan, "ifm_loanbill", ORG, 50.0, "B"},
            {loan, "cfm_creditlimit", ORG, 70.0, "C"}, {loan, "ifm_loanbill", ORG2, 80.0, "C"}};
        for (Object[] u : uses) {
            save(USE, "gcontract", c, "gsrcbillid", u[0], "gsrcbilltype", u[1], "gdebtorg", u[2],
                "gdebtbalance", u[3], "gexchrate", 1.0, "billstatus", u[4]);
        }
        long cId = c.getLong("id");
        // For ORG only the registered draft's 100 is taken off: the split and paid-off drafts, the
        // unaudited "B" loan and the cfm_creditlimit record all drop out, giving 1000 − 100 = 900.
        assertAmt(900, GuaranteeUseHelper.getGContractAvailableDutyAmt(cId, ORG));
        Map<Long, BigDecimal> both = GuaranteeUseHelper.getGContractAvailableDutyAmt(
            Arrays.asList(cId, c2.getLong("id")), Collections.singletonList(ORG2));
        // For ORG2 on c the audited loan's 80 is taken off: 500 − 80 = 420; c2 has no use records,
        // so its full 300 is available.
        assertAmt(420, both.get(cId));
        assertAmt(300, both.get(c2.getLong("id")));
        // The result is null rather than zero because contract c has no guaranteed-org row for
        // 918_009.
        assertNull(GuaranteeUseHelper.getGContractAvailableDutyAmt(cId, 918_009L));
    }

    @Test
    void dutyAmountPerDebtorOrgCountsAuditedNonLimitRecordsAtTheirRate() {
        DynamicObject c = save("gm_guaranteecontract");
        Object[][] uses = {{"ifm_loanbill", ORG, 100.0, 1.0, "C"}, {"ifm_loanbill", ORG, 50.0, 2.0, "C"},
            {"cfm_creditlimit", ORG, 70.0, 1.0, "C"}, {"creditm_limit_framework", ORG, 30.0, 1.0, "C"},
            {"ifm_loanbill", ORG2, 40.0, 1.0, "B"}, {"cdm_payablebill", ORG2, 10.0, 1.0, "C"}};
        for (Object[] u : uses) {
            save(USE, "gcontract", c, "gsrcbilltype", u[0], "gdebtorg", u[1], "gdebtbalance", u[2], "gexchrate", u[3],
                "billstatus", u[4]);
        }
        // Only audited records count, cfm_creditlimit and creditm_limit_framework sources are
        // skipped, and each balance is multiplied by its rate: ORG gets 100 × 1 + 50 × 2 = 200,
        // ORG2 only the payable bill's 10 since its loan is still "B".
        Map<Long, BigDecimal> duty = GuaranteeUseHelper.getContractDutyAmtExcludeCreditLimit(c.getLong("id"));
        // Two entries show the records are summed into one amount per debtor org.
        assertEquals(2, duty.size());
        assertAmt(200, duty.get(ORG));
        assertAmt(10, duty.get(ORG2));
    }

    @Test
    void creditLimitUseRecordsOwnBeforeFramework() {
        long fw = save("cfm_creditlimit").getLong("id");
        long limit = save("cfm_creditlimit", "framework", fw).getLong("id");
        DynamicObject c = save("gm_guaranteecontract");
        save(USE, "gcontract", c, "gsrcbillid", limit, "gsrcbilltype", "cfm_creditlimit", "gcomment", "own");
        save(USE, "gcontract", c, "gsrcbillid", fw, "gsrcbilltype", "creditm_limit_framework");

        // The limit has a record of its own, so only that record comes back and the framework's
        // record is not added; the "own" comment identifies it.
        DynamicObjectCollection rows = GuaranteeUseHelper.getGuaconBills(limit, null);
        assertEquals(1, rows.size());
        assertEquals("own", rows.get(0).getString("gcomment"));
        assertEquals(c.getLong("id"), rows.get(0).getLong("gcontract"));
    }

    @Test
    void frameworkFallbackLimitTypesAndGuaranteedOrgFilter() {
        long fw = save("cfm_creditlimit").getLong("id");
        long limit = save("cfm_creditlimit", "framework", fw).getLong("id");
        long bare = save("cfm_creditlimit").getLong("id");
        DynamicObject c1 = save("gm_guaranteecontract", "entry_guaranteedorg",
            new Object[][] {{"b_guaranteedorg", ORG2}, {"b_guaranteedorg", ORG}});
        DynamicObject c2 = save("gm_guaranteecontract", "entry_guaranteedorg", new Object[][] {{"b_guaranteedorg", ORG2}});
        save(USE, "gcontract", c1, "gsrcbillid", fw, "gsrcbilltype", "creditm_limit_framework");
        save(USE, "gcontract", c2, "gsrcbillid", fw, "gsrcbilltype", "creditm_limit_framework");
        save(USE, "gcontract", c1, "gsrcbillid", limit, "gsrcbilltype", "ifm_loanbill");
        save(USE, "gcontract", c1, "gsrcbillid", bare, "gsrcbilltype", "ifm_loanbill");

        // limit's only own record is of type ifm_loanbill, which this lookup passes over, so it
        // falls back to framework fw and returns both contracts' framework records.
        DynamicObjectCollection viaFw = GuaranteeUseHelper.getGuaranteeUseBills(limit);
        assertEquals(2, viaFw.size());
        assertEquals(fw, viaFw.get(0).getLong("gsrcbillid"));
        // bare has no framework to fall back to and its only record is of type ifm_loanbill, so
        // the result is empty.
        assertTrue(GuaranteeUseHelper.getGuaranteeUseBills(bare).isEmpty());

        // Asked as a set, the two framework rows come back with the asked limit id as their
        // gsrcbillid instead of fw; bare adds nothing.
        DynamicObjectCollection asked = GuaranteeUseHelper.getGuaranteeUseBills(new LinkedHashSet<>(Arrays.asList(limit, bare)));
        assertEquals(2, asked.size());
        assertTrue(asked.stream().allMatch(r -> r.getLong("gsrcbillid") == limit));

        // With a guaranteed org given, only rows whose contract lists that org in
        // entry_guaranteedorg remain: c1 lists ORG and c2 does not, while both list ORG2.
        DynamicObjectCollection ofOrg = GuaranteeUseHelper.getGuaconBills(limit, ORG);
        assertEquals(1, ofOrg.size());
        assertEquals(c1.getLong("id"), ofOrg.get(0).getLong("gcontract"));
        assertEquals(2, GuaranteeUseHelper.getGuaconBills(limit, ORG2).size());
        // No contract guarantees 918_009, so nothing is left; viaFw still holds two rows
        // afterwards, so the filter builds a new collection and does not shrink its input.
        DynamicObjectCollection none = GuaranteeUseHelper.getConBillsByGuaranteedorg(viaFw, 918_009L);
        assertTrue(none.isEmpty());
        assertEquals(2, viaFw.size());
    }

    @Test
    void contractIdsOfRelatedContracts() {
        DynamicObject k1 = save("ifm_loancontractbill");
        DynamicObject k2 = save("ifm_loancontractbill");
        long c1 = save("gm_guaranteecontract").getLong("id");
        long c2 = save("gm_guaranteecontract").getLong("id");
        long c3 = save("gm_guaranteecontract").getLong("id");
        save(USE, "gcontract", c1, "gsrcbillid", k1.getLong("id"), "billstatus", "A");
        save(USE, "gcontract", c2, "gsrcbillid", k1.getLong("id"), "billstatus", "C");
        save(USE, "gcontract", c3, "gsrcbillid", k2.getLong("id"), "billstatus", "C");
        DynamicObject withContract = save("ifm_loanbill", "loancontractbill", k1);
        DynamicObject without = save("ifm_loanbill");

        // Both of k1's records are collected although c1's is still "A", so status is not filtered
        // here; the bill with no loancontractbill adds nothing, and c3 hangs on k2, which no bill
        // refers to.
        assertEquals(Set.of(c1, c2), GuaranteeUseHelper.collectGuaranteeContractIds(
            new DynamicObject[] {withContract, without}, "loancontractbill"));
        assertTrue(GuaranteeUseHelper.collectGuaranteeContractIds(new DynamicObject[] {without}, "loancontractbill").isEmpty());
        // A null bill array gives an empty set rather than an exception.
        assertTrue(GuaranteeUseHelper.collectGuaranteeContractIds(null, "loancontractbill").isEmpty());
    }

    @Test
    void useRecordsBroughtIntoTheBill() {
        DynamicObject cur = save("bd_currency", "number", "CNY");
        DynamicObject variety = save("gm_guaranteevarieties", "creditguarantee", true);
        DynamicObject c = save("gm_guaranteecontract", "currency", cur, "amount", 5000.0, "guaranteevarieties", variety);
        DynamicObject bill = save("ifm_loanbill", "entry_gcontract", new Object[][] {{"gcomment", "kept"}});
        save(USE, "gcontract", c, "gsrcbillid", bill.getLong("id"), "gsrcbilltype", "ifm_loanbill", "gamount", 300.0,
            "gratio", 60.0, "gexchrate", 1.0, "gdebtbalance", 180.0, "gcomment", "a");

        // The bill's id selects the use records whose gsrcbillid matches, and each becomes a new
        // entry_gcontract row appended after the rows already there.
        GuaranteeUseHelper.genContractUseInfo(bill);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry_gcontract");
        assertEquals(2, rows.size());
        assertEquals("kept", rows.get(0).getString("gcomment"));
        DynamicObject r = rows.get(1);
        assertEquals(c.getLong("id"), r.getLong("gcontract"));
        // Currency and contract amount are taken from the contract, and gcreditguarantee from its
        // guarantee variety, which is true here.
        assertEquals(cur.getLong("id"), r.getLong("gcontractcurrency"));
        assertAmt(300, r.get("gamount"));
        assertAmt(60, r.get("gratio"));
        assertAmt(5000, r.get("gcontractamount"));
        assertAmt(1, r.get("gexchrate"));
        assertEquals("a", r.getString("gcomment"));
        assertEquals(bill.getLong("id"), r.getLong("gsrcbillid"));
        assertEquals("ifm_loanbill", r.getString("gsrcbilltype"));
        assertTrue(r.getBoolean("gcreditguarantee"));
        // The status is "guaranteeing" because the record still has a balance (180) and a nonzero
        // ratio.
        assertEquals("guaranteeing", r.getString("gstatus"));
    }

    @Test
    void statusCreditGuaranteeSetAndCopy() {
        DynamicObject cur = save("bd_currency", "number", "USD");
        DynamicObject plain = save("gm_guaranteevarieties", "creditguarantee", false);
        DynamicObject c = save("gm_guaranteecontract", "currency", cur, "amount", 800.0, "guaranteevarieties", plain);
        long src = save("ifm_loanbill").getLong("id");
        save(USE, "gcontract", c, "gsrcbillid", src, "gratio", 50.0, "gdebtbalance", 0.0, "gamount", 40.0,
            "gexchrate", 2.0, "gcomment", "s");
        save(USE, "gcontract", c, "gsrcbillid", src, "gratio", 0.0, "gdebtbalance", 0.0);

        // The bill is never saved; setting only its id is enough for genContractUseInfo to find
        // src's records.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ifm_loanbill");
        bill.set("id", src);
        GuaranteeUseHelper.genContractUseInfo(bill);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry_gcontract");
        // Ratio 50 with balance 0 gives "settled" and ratio 0 with balance 0 gives "relieved";
        // neither row is a credit guarantee because this variety's flag is false.
        assertEquals(Arrays.asList("settled", "relieved"), rows.stream().map(r -> r.getString("gstatus")).toList());
        assertTrue(rows.stream().noneMatch(r -> r.getBoolean("gcreditguarantee")));

        DynamicObject empty = save("ifm_loanbill");
        GuaranteeUseHelper.genContractUseInfo(empty);
        // A saved bill with no use records gets no rows at all.
        assertTrue(empty.getDynamicObjectCollection("entry_gcontract").isEmpty());

        // setGContractInfo: contract figures and credit flag, no status, no source
        DynamicObject set = BusinessDataServiceHelper.newDynamicObject("ifm_loanbill");
        // setGContractInfo finds the records by the id passed in, not by the bill's own id, which
        // stays unset.
        GuaranteeUseHelper.setGContractInfo(set, src);
        List<DynamicObject> setRows = set.getDynamicObjectCollection("entry_gcontract");
        assertEquals(2, setRows.size());
        DynamicObject s = setRows.get(0);
        assertEquals(c.getLong("id"), s.getLong("gcontract"));
        assertEquals(cur.getLong("id"), s.getLong("gcontractcurrency"));
        assertAmt(800, s.get("gcontractamount"));
        assertAmt(50, s.get("gratio"));
        assertAmt(40, s.get("gamount"));
        assertAmt(2, s.get("gexchrate"));
        assertEquals("s", s.getString("gcomment"));
        assertNull(s.get("gstatus"));
        // gsrcbillid reads 0 because setGContractInfo fills neither the source fields nor the
        // status.
        assertEquals(0, s.getLong("gsrcbillid"));

        // copyGContractInfo: contract, ratio, amount, rate and comment appended to the target's rows
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject("ifm_loanbill");
        target.getDynamicObjectCollection("entry_gcontract").addNew().set("gcomment", "own");
        // copyGContractInfo reads the two rows genContractUseInfo put on bill above and appends a
        // row per source row after target's own, giving three.
        GuaranteeUseHelper.copyGContractInfo(target, bill);
        DynamicObjectCollection copied = target.getDynamicObjectCollection("entry_gcontract");
        assertEquals(3, copied.size());
        assertEquals("own", copied.get(0).getString("gcomment"));
        DynamicObject t = copied.get(1);
        assertEquals(c.getLong("id"), t.getLong("gcontract"));
        assertAmt(50, t.get("gratio"));
        assertAmt(40, t.get("gamount"));
        assertAmt(2, t.get("gexchrate"));
        assertEquals("s", t.getString("gcomment"));
        assertNull(t.get("gstatus"));
        // The contract amount is not among the copied fields, so the copy reads 0.
        assertAmt(0, t.get("gcontractamount"));
    }

    @Test
    void useRecordsOfTheBillsAreDeletedWithoutTouchingTheContract() {
        DynamicObject c = save("gm_guaranteecontract", "dutyamount", 777.0);
        DynamicObject b1 = save("ifm_loanbill");
        long b2 = save("ifm_loanbill").getLong("id");
        save(USE, "gcontract", c, "gsrcbillid", b1.getLong("id"), "billstatus", "A");
        save(USE, "gcontract", c, "gsrcbillid", b1.getLong("id"), "billstatus", "C");
        save(USE, "gcontract", c, "gsrcbillid", b2, "billstatus", "C");
        QFilter[] ofContract = {new QFilter("gcontract", "=", c.getLong("id"))};

        // Both of b1's records are deleted, the draft "A" and the audited "C" alike, while b2's
        // record stays.
        GuaranteeUseHelper.deleteGuaranteeUse(new DynamicObject[] {b1});
        DynamicObjectCollection left = QueryServiceHelper.query(USE, "gsrcbillid", ofContract);
        assertEquals(1, left.size());
        assertEquals(b2, left.get(0).getLong("gsrcbillid"));
        // Deleting use records leaves the contract's stored dutyamount at 777.
        assertAmt(777, BusinessDataServiceHelper.loadSingle(c.getPkValue(), "gm_guaranteecontract").get("dutyamount"));

        // The list overload takes bill ids; after it, contract c has no use records left.
        GuaranteeUseHelper.deleteGuaranteeUse(Collections.singletonList(b2));
        assertTrue(QueryServiceHelper.query(USE, "id", ofContract).isEmpty());
    }
}
