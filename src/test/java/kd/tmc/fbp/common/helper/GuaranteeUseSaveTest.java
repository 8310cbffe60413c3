/*
 * GuaranteeUseHelper: saving guarantee-use records from bills and beans, creditor amounts of a
 * bill and of a form model, confirm and cancel with contract status and duty amounts, return and
 * cancel return, lift and cancel lift.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormDataModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;

/**
 * Results the helper stores are reloaded through uses and load, so the checks see persisted values
 * rather than the objects the test built.
 */
class GuaranteeUseSaveTest {

    /**
     * Values are set as given with no conversion, so callers pass amounts as BigDecimal and
     * references as saved objects; saving gives the record its id.
     */
    private static DynamicObject rec(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String)kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /**
     * The row is only added in memory and reaches the store when the caller saves the parent.
     */
    private static DynamicObject row(DynamicObject parent, String entry, Object... kv) {
        DynamicObject r = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) {
            r.set((String)kv[i], kv[i + 1]);
        }
        return r;
    }

    /** A contract in a currency of the given precision, with guarantor org / ratio pairs. */
    private static DynamicObject contract(int precision, boolean cross, String status, Object... orgRatio) {
        DynamicObject c = BusinessDataServiceHelper.newDynamicObject("gm_guaranteecontract");
        // The currency's amtprecision decides how balances of records on this contract are
        // rounded; saveFromBeans uses 0 to get whole numbers.
        c.set("currency", rec("bd_currency", "amtprecision", precision));
        c.set("iscrossguarantee", cross);
        c.set("bizstatus", status);
        for (int i = 0; i < orgRatio.length; i += 2) {
            // orgRatio alternates guarantor org and ratio string; a_gratio is that org's
            // percentage share of the contract's duty amount.
            row(c, "entry_guaranteeorg", "a_guaranteeorg", orgRatio[i], "a_gratio", bd((String)orgRatio[i + 1]));
        }
        SaveServiceHelper.save(new DynamicObject[] {c});
        return c;
    }

    private static GuaranteeUseBean bean(long billId, Object contractId, String biz, String amount, String ratio) {
        GuaranteeUseBean b = new GuaranteeUseBean();
        b.setSrcBillId(billId);
        b.setSrcBillType("cfm_loanbill");
        // getPkValue returns Object, hence the cast; the id need not belong to a saved contract.
        b.setgContractId((Long)contractId);
        b.setBizAmount(new BigDecimal(biz));
        b.setgAmount(new BigDecimal(amount));
        b.setgRatio(new BigDecimal(ratio));
        // Rate 1 keeps duty sums equal to the plain amounts unless a test sets another rate
        // afterwards.
        b.setExchrate(BigDecimal.ONE);
        return b;
    }

    private static GuaranteeUseReturnBean ret(long billId, long returnId, String amount, String creditorId) {
        GuaranteeUseReturnBean r = new GuaranteeUseReturnBean();
        r.setBizBillId(billId);
        r.setReturnBillId(returnId);
        // Every return is typed cfm_repaymentbill; a creditorId such as "bank88" is creditor type
        // plus id and ties the return to that creditor's record.
        r.setReturnBillType("cfm_repaymentbill");
        r.setReturnAmount(new BigDecimal(amount));
        r.setCreditorId(creditorId);
        return r;
    }

    private static DynamicObject[] uses(long billId) {
        // Records are ordered by id so each test can address them by a repeatable index.
        return BusinessDataServiceHelper.load("gm_guaranteeuse", "id",
            new QFilter[] {new QFilter("gsrcbillid", "=", billId)}, "id");
    }

    private static DynamicObject load(DynamicObject o) {
        // Reloading by primary key and entity name shows what is stored now rather than the test's
        // earlier copy of the object.
        return BusinessDataServiceHelper.loadSingle(o.getPkValue(), o.getDataEntityType().getName());
    }

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    private static void eq(String expected, Object actual) {
        // compareTo ignores scale, so "247.50" matches 247.5; an actual that is not a BigDecimal
        // fails the cast.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal)actual), expected + " <> " + actual);
    }

    private static long newId() {
        // genLongIds draws a fresh id without saving a record, so beans can point at a bill or
        // contract that does not exist.
        return ORM.create().genLongIds("cfm_loanbill", 1)[0];
    }

    // A loan bill's guarantee rows become records, priced per creditor
    @Test
    void saveFromLoanBill() {
        DynamicObject c1 = contract(2, false, "registed");
        DynamicObject c2 = contract(2, false, "registed");
        DynamicObject org = rec("bos_org", "name", "Debtor A");
        DynamicObject bankA = rec("bd_finorginfo", "name", "Bank A");
        DynamicObject bill = rec("cfm_loanbill", "billno", "GUS-LB1", "org", org, "drawamount", bd("1000"),
            "textcreditor", "Lender", "creditortype", "bank", "creditor", 77L, "loantype", "sl");
        // The syndicate row puts bankA into the bill's creditor map under "bank" plus its id, with
        // its 400 share.
        row(bill, "banksyndicate_entry", "e_bankrole", "bank", "e_bank", bankA, "e_shareamount", bd("400"));
        row(bill, "entry_gcontract", "gcontract", c1, "gamount", bd("240"), "gratio", bd("60"), "gexchrate", bd("1"),
            "gcreditortype", "bank", "gcreditor", bankA.getPkValue());
        // A row with no contract produces no record, which is why three rows give two records.
        row(bill, "entry_gcontract", "gamount", bd("5"));
        row(bill, "entry_gcontract", "gcontract", c2, "gamount", bd("500"), "gratio", bd("50"), "gexchrate", bd("1"),
            "gcreditortype", "bank", "gcreditor", 88L);

        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});

        DynamicObject[] uses = uses(bill.getLong("id"));
        assertEquals(2, uses.length);
        assertEquals(c1.getPkValue(), uses[0].getLong("gcontract"));
        assertEquals(c1.getLong("currency"), uses[0].getLong("gcurrency"));
        assertEquals("cfm_loanbill", uses[0].getString("gsrcbilltype"));
        assertEquals("GUS-LB1", uses[0].getString("gsrcbillno"));
        assertEquals("Lender", uses[0].getString("gcparty"));
        assertEquals(org.getPkValue(), uses[0].getLong("gdebtorg"));
        assertEquals("Debtor A", uses[0].getString("gdebtorgtext"));
        assertEquals("bank", uses[0].getString("gcreditortype"));
        assertEquals(bankA.getPkValue(), uses[0].getLong("gcreditor"));
        // bankA is in the map, so its record takes the 400 share as source business amount, while
        // debt amount and balance start at the row's 240.
        eq("400", uses[0].get("gsrcbillbizamount"));
        eq("240", uses[0].get("gdebtamount"));
        eq("240", uses[0].get("gdebtbalance"));
        // a creditor that the bill's map lacks takes the header amount
        eq("1000", uses[1].get("gsrcbillbizamount"));
        eq("500", uses[1].get("gdebtbalance"));

        // a return to one creditor stays with that creditor's record when the bill is saved again
        GuaranteeUseHelper.returnGuaranteeUse(List.of(ret(bill.getLong("id"), 902L, "100", "bank88")));
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        uses = uses(bill.getLong("id"));
        // After the re-save, return 902 sits only on creditor 88's record and that balance stays
        // 500 − 50 = 450.
        assertTrue(uses[0].getDynamicObjectCollection("return_entry").isEmpty());
        assertEquals(902L, uses[1].getDynamicObjectCollection("return_entry").get(0).getLong("e_returnbillid"));
        eq("450", uses[1].get("gdebtbalance"));
    }

    // A bill of a single-creditor entity; re-save replaces and keeps returns; no rows deletes
    @Test
    void resaveFromBillKeepsReturnsAndReplaces() {
        DynamicObject c = contract(2, false, "registed");
        DynamicObject bank = rec("bd_finorginfo", "name", "Bank X");
        // textcreditor holds a bank record here, and the stored creditor party text is that bank's
        // name.
        DynamicObject bill = rec("fl_leasecontractbill_init", "amount", bd("800"), "textcreditor", bank);
        DynamicObject gc = row(bill, "entry_gcontract", "gcontract", c, "gamount", bd("480"), "gratio", bd("60"),
            "gexchrate", bd("1"), "gcreditortype", "bank", "gcreditor", 5L);
        long billId = bill.getLong("id");

        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        DynamicObject use = uses(billId)[0];
        // The stored source type drops the _init suffix of the bill's entity.
        assertEquals("fl_leasecontractbill", use.getString("gsrcbilltype"));
        assertEquals("Bank X", use.getString("gcparty"));
        // The row's creditor type "bank" is not stored for this entity, and the source business
        // amount is the bill's amount of 800.
        assertNull(use.getString("gcreditortype"));
        eq("800", use.get("gsrcbillbizamount"));

        // This overload records a single return of 200; at ratio 60% the balance drops by 120: 480
        // − 120 = 360.
        GuaranteeUseHelper.returnGuaranteeUse(billId, 901L, "cfm_repaymentbill", bd("200"));
        eq("360", uses(billId)[0].get("gdebtbalance"));

        gc.set("gamount", bd("300"));
        // The second argument replaces the stored source type; the bill still has one record,
        // which keeps return 901 and recomputes the balance from the new amount: 300 − 120 = 180.
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill}, "gm_other");
        DynamicObject[] again = uses(billId);
        assertEquals(1, again.length);
        assertEquals("gm_other", again[0].getString("gsrcbilltype"));
        assertEquals(1, again[0].getDynamicObjectCollection("return_entry").size());
        assertEquals(901L, again[0].getDynamicObjectCollection("return_entry").get(0).getLong("e_returnbillid"));
        eq("300", again[0].get("gdebtamount"));
        eq("180", again[0].get("gdebtbalance"));

        // With no guarantee rows left, saving the bill removes all its records.
        bill.getDynamicObjectCollection("entry_gcontract").clear();
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        assertEquals(0, uses(billId).length);
    }

    // Beans replace the bill's records; returns lower the balance, rounded to the currency
    @Test
    void saveFromBeans() {
        long billId = newId();
        DynamicObject c = contract(0, false, "registed");
        // This first record is replaced by the next save, since the bill ends with two records,
        // not three.
        GuaranteeUseHelper.saveGuaranteeUse(Collections.singletonList(bean(billId, c.getPkValue(), "1000", "100", "10")));
        // Each return list totals 150 + 100 = 250, which is then scaled by each record's 33%
        // ratio.
        List<GuaranteeUseReturnBean> returns = List.of(ret(billId, 1L, "150", null), ret(billId, 2L, "100", null));
        GuaranteeUseBean known = bean(billId, c.getPkValue(), "1000", "330", "33");
        known.setReturnList(returns);
        // newId gives a contract id with no stored contract, hence no currency precision to round
        // by.
        GuaranteeUseBean unknown = bean(billId, newId(), "1000", "330", "33");
        unknown.setReturnList(returns);

        GuaranteeUseHelper.saveGuaranteeUse(List.of(known, unknown));

        DynamicObject[] uses = uses(billId);
        assertEquals(2, uses.length);
        assertEquals(2, uses[0].getDynamicObjectCollection("return_entry").size());
        eq("330", uses[0].get("gdebtamount"));
        // 250 x 33% = 82.5: 83 in a currency of no decimals, 82.50 without a known currency
        eq("247", uses[0].get("gdebtbalance"));
        eq("247.50", uses[1].get("gdebtbalance"));
    }

    // Header creditor and syndicate rows, from a bill and from a form model
    @Test
    void bankSyncMapOfBillAndModel() {
        DynamicObject bank = rec("bd_finorginfo", "name", "Bank S");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loancontractbill");
        bill.set("creditortype", "bank");
        bill.set("creditor", 7L);
        bill.set("amount", bd("1000"));
        bill.set("textcreditor", "Lender");
        bill.set("loantype", "sl");
        // With the product committing loans, syndicate rows contribute e_shareamount (300), not
        // e_loanamount (250).
        bill.set("productfactory", rec("cfm_productfactory", "isloancommit", true));
        row(bill, "banksyndicate_entry", "e_bankrole", "bank", "e_bank", bank, "e_shareamount", bd("300"), "e_loanamount", bd("250"));
        // A row with no role is left out, so its 9 never appears in the map.
        row(bill, "banksyndicate_entry", "e_bank", bank, "e_shareamount", bd("9"));
        // Keys are creditor type or role followed by the creditor id; the header creditor takes
        // the bill's amount of 1000.
        Map<String, Object> expected = Map.of("bank7", bd("1000"), "bank" + bank.getPkValue(), bd("300"));

        assertEquals(expected, GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", bill));
        FormDataModel model = new FormDataModel(bill);
        // The form-model overload yields the same map as the bill overload.
        assertEquals(expected, GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", model));

        // The index form describes a single syndicate row: index 0 gives the first row's share
        // amount, its bank id and the bank's name.
        Map<String, Object> one = GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", model, 0);
        eq("300", one.get("gsrcbizamount"));
        assertEquals("bank", one.get("gcreditortype"));
        assertEquals(bank.getPkValue(), one.get("gcreditor"));
        assertEquals("Bank S", one.get("gcreditortext"));
    }

    // A contract that syncs draws without occupying the limit uses draw and loan amounts
    @Test
    void bankSyncMapSyncDrawWithoutOccupy() {
        DynamicObject bank = rec("bd_finorginfo", "name", "Bank T");
        DynamicObject product = rec("cfm_productfactory", "isloancommit", false);
        DynamicObject limit = rec("cfm_creditlimit");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loancontractbill");
        bill.set("creditortype", "bank");
        bill.set("creditor", 8L);
        bill.set("amount", bd("1000"));
        bill.set("syncdrawamount", bd("600"));
        bill.set("issyncdraw", true);
        // Draws are synced against a credit limit while the product does not commit loans, so the
        // header takes syncdrawamount 600 instead of the amount.
        bill.set("synccreditlimit", limit);
        bill.set("productfactory", product);
        bill.set("loantype", "sl");
        // The lead row drops out of this map, while the bank row, which has a credit limit,
        // contributes its loan amount 250 rather than its share.
        row(bill, "banksyndicate_entry", "e_bankrole", "lead", "e_bank", bank, "e_shareamount", bd("1"), "e_loanamount", bd("2"));
        row(bill, "banksyndicate_entry", "e_bankrole", "bank", "e_bank", bank, "e_creditlimit", limit,
            "e_shareamount", bd("300"), "e_loanamount", bd("250"));
        Map<String, Object> expected = Map.of("bank8", bd("600"), "bank" + bank.getPkValue(), bd("250"));

        assertEquals(expected, GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", bill));
        FormDataModel model = new FormDataModel(bill);
        assertEquals(expected, GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", model));
        // Row index 1 is the bank row, again at its loan amount.
        eq("250", GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", model, 1).get("gsrcbizamount"));
        // a stored investment contract gives what its form gives: share amounts, every role kept
        Map<String, Object> invest = Map.of("bank8", bd("600"), "lead" + bank.getPkValue(), bd("1"),
            "bank" + bank.getPkValue(), bd("300"));
        assertEquals(invest, GuaranteeUseHelper.getBankSyncMap("cim_invest_contract", bill));
        assertEquals(invest, GuaranteeUseHelper.getBankSyncMap("cim_invest_contract", model));

        // Once the product commits loans, the header is back at the full 1000 and the lead row
        // enters at its share of 1.
        product.set("isloancommit", true);
        SaveServiceHelper.save(new DynamicObject[] {product});
        Map<String, BigDecimal> occupying = GuaranteeUseHelper.getBankSyncMap("cfm_loancontractbill", bill);
        eq("1000", occupying.get("bank8"));
        eq("1", occupying.get("lead" + bank.getPkValue()));
    }

    // Bond investors with a credit limit only; other entities give nothing
    @Test
    void bankSyncMapOfBondAndOthers() {
        DynamicObject bond = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill_bond");
        row(bond, "investor_entry", "e_investortype", "inv", "e_investorid", 31L, "e_investorname", "Fund",
            "e_creditlimit", rec("cfm_creditlimit"), "e_investamount", bd("700"));
        row(bond, "investor_entry", "e_investortype", "inv", "e_investorid", 32L, "e_investamount", bd("50"));
        assertEquals(Map.of("inv31", bd("700")), GuaranteeUseHelper.getBankSyncMap("cfm_loanbill_bond", bond));
        FormDataModel model = new FormDataModel(bond);
        assertEquals(Map.of("inv31", bd("700")), GuaranteeUseHelper.getBankSyncMap("cfm_loanbill_bond", model));
        // The index form still describes investor 32 although it has no credit limit.
        Map<String, Object> second = GuaranteeUseHelper.getBankSyncMap("cfm_loanbill_bond", model, 1);
        assertEquals(32L, second.get("gcreditor"));
        eq("50", second.get("gsrcbizamount"));

        DynamicObject lease = BusinessDataServiceHelper.newDynamicObject("fl_leasecontractbill_init");
        // The lease entity yields an empty map from the bill overload and an empty row description
        // from the index form.
        assertTrue(GuaranteeUseHelper.getBankSyncMap("fl_leasecontractbill_init", lease).isEmpty());
        assertTrue(GuaranteeUseHelper.getBankSyncMap("fl_leasecontractbill_init", new FormDataModel(lease), 0).isEmpty());
    }

    // Confirm makes the contract doing with duty amounts; cancel takes them back
    @Test
    void confirmAndCancel() {
        DynamicObject g1 = rec("bos_org", "name", "G1");
        DynamicObject g2 = rec("bos_org", "name", "G2");
        DynamicObject c = contract(2, false, "registed", g1, "40", g2, "60");
        DynamicObject billA = rec("cfm_loanbill");
        DynamicObject billB = rec("cfm_loanbill");
        GuaranteeUseBean a = bean(billA.getLong("id"), c.getPkValue(), "1000", "300", "30");
        a.setDebtOrgId(g1.getLong("id"));
        // Bill A's record owes 300 and bill B's owes 200, both on contract c.
        GuaranteeUseHelper.saveGuaranteeUse(List.of(a, bean(billB.getLong("id"), c.getPkValue(), "500", "200", "40")));

        GuaranteeUseHelper.confirmGuaranteeUse(new DynamicObject[] {billA, billB});
        // Confirming audits the records (status "C") and moves the contract from registed to
        // doing.
        assertEquals("C", uses(billA.getLong("id"))[0].getString("billstatus"));
        DynamicObject loaded = load(c);
        assertEquals("doing", loaded.getString("bizstatus"));
        // The duty amount is the sum of audited debts, 300 + 200 = 500, split 40/60 between G1 and
        // G2.
        eq("500", loaded.get("dutyamount"));
        // no cross guarantee: a guarantor that is also a debtor still owes its share of the total
        eq("200", loaded.getDynamicObjectCollection("entry_guaranteeorg").get(0).get("a_gdutyamount"));
        eq("300", loaded.getDynamicObjectCollection("entry_guaranteeorg").get(1).get("a_gdutyamount"));

        // Cancelling bill A sets its record back to "B" and removes its 300: the duty is 200, and
        // G1's 40% of that is 80.
        GuaranteeUseHelper.cancelGuaranteeUse(new DynamicObject[] {billA});
        assertEquals("B", uses(billA.getLong("id"))[0].getString("billstatus"));
        loaded = load(c);
        assertEquals("doing", loaded.getString("bizstatus"));
        eq("200", loaded.get("dutyamount"));
        eq("80", loaded.getDynamicObjectCollection("entry_guaranteeorg").get(0).get("a_gdutyamount"));

        GuaranteeUseHelper.cancelGuaranteeUse(List.of(billB.getLong("id")));
        loaded = load(c);
        // With no audited record left, the contract returns to registed and its duty to 0.
        assertEquals("registed", loaded.getString("bizstatus"));
        eq("0", loaded.get("dutyamount"));
    }

    // Cross guarantee, exchange rates, credit-limit records left out, closed status kept
    @Test
    void crossGuaranteeDutyAmounts() {
        DynamicObject o1 = rec("bos_org", "name", "O1");
        DynamicObject o2 = rec("bos_org", "name", "O2");
        // The contract is a cross guarantee and is already closed.
        DynamicObject c = contract(2, true, "closed", o1, "40", o2, "60");
        long billA = newId(), billB = newId(), billC = newId();
        GuaranteeUseBean a = bean(billA, c.getPkValue(), "300", "300", "100");
        a.setDebtOrgId(o1.getLong("id"));
        GuaranteeUseBean b = bean(billB, c.getPkValue(), "350", "350", "100");
        b.setDebtOrgId(newId());
        // At rate 2, bill B's 350 counts as 700 toward the duty; its debtor is an id that no
        // guarantor row uses.
        b.setExchrate(bd("2"));
        GuaranteeUseBean limit = bean(billC, c.getPkValue(), "999", "999", "100");
        // The credit-limit source type keeps this record out of the duty sums although it is
        // confirmed.
        limit.setSrcBillType("cfm_creditlimit");
        GuaranteeUseHelper.saveGuaranteeUse(List.of(a, b, limit));

        GuaranteeUseHelper.confirmGuaranteeUse(List.of(billA, billB, billC));

        DynamicObject loaded = load(c);
        // Confirming leaves a closed contract closed rather than setting it to doing.
        assertEquals("closed", loaded.getString("bizstatus"));
        eq("1000", loaded.get("dutyamount"));
        // Under cross guarantee a guarantor owes nothing on its own debt: O1, debtor of bill A,
        // owes 40% of 1000 − 300 = 280, while O2 owes 60% of the full 1000 = 600.
        eq("280", loaded.getDynamicObjectCollection("entry_guaranteeorg").get(0).get("a_gdutyamount"));
        eq("600", loaded.getDynamicObjectCollection("entry_guaranteeorg").get(1).get("a_gdutyamount"));
    }

    // Returns lower the balance and the contract's duty; a repeat replaces; cancel restores
    @Test
    void returnAndCancelReturn() {
        DynamicObject c = contract(2, false, "registed");
        DynamicObject bill = rec("cfm_loanbill");
        long billId = bill.getLong("id");
        long r1 = newId(), r2 = newId();
        GuaranteeUseHelper.saveGuaranteeUse(List.of(bean(billId, c.getPkValue(), "1000", "600", "60")));
        GuaranteeUseHelper.confirmGuaranteeUse(new DynamicObject[] {bill});

        // A 300 repayment at ratio 60% lowers the record balance and the contract duty alike by
        // 180: 600 − 180 = 420.
        GuaranteeUseHelper.returnGuaranteeUse(billId, r1, "cfm_repaymentbill", bd("300"));
        eq("420", uses(billId)[0].get("gdebtbalance"));
        eq("420", load(c).get("dutyamount"));
        // r1 again replaces its earlier 300 with 400; with r2's 100 the returns total 500, and 500
        // × 60% = 300 off 600 leaves 300.
        GuaranteeUseHelper.returnGuaranteeUse(List.of(ret(billId, r1, "400", null), ret(billId, r2, "100", null)));
        DynamicObject use = uses(billId)[0];
        assertEquals(2, use.getDynamicObjectCollection("return_entry").size());
        eq("300", use.get("gdebtbalance"));

        // Cancelling r1 by id and type takes back its 400, leaving 100 × 60% = 60 returned, so
        // record and contract both read 600 − 60 = 540.
        GuaranteeUseHelper.cancelReturnGuaranteeUse(r1, "cfm_repaymentbill");
        eq("540", uses(billId)[0].get("gdebtbalance"));
        eq("540", load(c).get("dutyamount"));
        // This bean carries r2's id with bill id 0 and amount 0, and r2's entry is still found and
        // removed, restoring the full 600.
        GuaranteeUseHelper.cancelReturnGuaranteeUse(List.of(ret(0L, r2, "0", null)));
        use = uses(billId)[0];
        assertTrue(use.getDynamicObjectCollection("return_entry").isEmpty());
        eq("600", use.get("gdebtbalance"));
    }

    // Records with a creditor are matched per creditor; balances never go below zero
    @Test
    void returnPerCreditor() {
        DynamicObject c = contract(2, false, "registed");
        long billId = newId();
        GuaranteeUseBean b11 = bean(billId, c.getPkValue(), "1000", "500", "50");
        b11.setgCreditorType("bank");
        b11.setgCreditor(11L);
        GuaranteeUseBean b12 = bean(billId, c.getPkValue(), "1000", "500", "50");
        b12.setgCreditorType("bank");
        b12.setgCreditor(12L);
        GuaranteeUseHelper.saveGuaranteeUse(List.of(b11, b12));

        // 5000 × 50% = 2500 exceeds bank11's 500 balance, which stops at 0; the return with no
        // creditor reaches neither record, since both name a creditor.
        GuaranteeUseHelper.returnGuaranteeUse(List.of(ret(billId, newId(), "5000", "bank11"), ret(billId, newId(), "100", null)));

        DynamicObject[] uses = uses(billId);
        eq("0", uses[0].get("gdebtbalance"));
        assertEquals(1, uses[0].getDynamicObjectCollection("return_entry").size());
        eq("500", uses[1].get("gdebtbalance"));
        assertTrue(uses[1].getDynamicObjectCollection("return_entry").isEmpty());
    }

    // Lift zeroes audited records and the duty; cancel restores ratio and balance
    @Test
    void liftAndCancelLift() {
        DynamicObject c = contract(2, false, "registed");
        DynamicObject bill = rec("cfm_loanbill");
        long billId = bill.getLong("id");
        // draftId's record is never confirmed, so it stays unaudited.
        long draftId = newId();
        GuaranteeUseHelper.saveGuaranteeUse(List.of(bean(billId, c.getPkValue(), "800", "480", "60"),
            bean(draftId, c.getPkValue(), "100", "100", "100")));
        GuaranteeUseHelper.confirmGuaranteeUse(new DynamicObject[] {bill});
        // 200 × 60% = 120 is returned, leaving a balance of 360 before the lift.
        GuaranteeUseHelper.returnGuaranteeUse(billId, newId(), "cfm_repaymentbill", bd("200"));

        // With false the audited record's ratio and balance drop to 0 and the contract duty with
        // them, while the unaudited draft record keeps its ratio of 100 and the contract stays
        // doing.
        GuaranteeUseHelper.liftGuaranteeUse(List.of(billId, draftId), false);
        DynamicObject use = uses(billId)[0];
        eq("0", use.get("gratio"));
        eq("0", use.get("gdebtbalance"));
        eq("100", uses(draftId)[0].get("gratio"));
        DynamicObject loaded = load(c);
        assertEquals("doing", loaded.getString("bizstatus"));
        eq("0", loaded.get("dutyamount"));

        // With true the lift is cancelled, restoring ratio 60, the 360 balance from before the
        // lift and the contract duty of 360.
        GuaranteeUseHelper.liftGuaranteeUse(List.of(billId), true);
        use = uses(billId)[0];
        eq("60", use.get("gratio"));
        eq("360", use.get("gdebtbalance"));
        eq("360", load(c).get("dutyamount"));
    }
}
