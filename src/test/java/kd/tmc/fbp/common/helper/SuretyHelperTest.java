/*
 * SuretyHelper: surety look-ups on the debt and credit side and their filters, surety
 * info copied into a bill, unlinking bills from surety, append and release bills in one
 * transaction.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SuretyHelperTest {

    /**
     * Stores an empty bill of the entity so it receives a primary key; callers use the result for
     * its id or as a reference value.
     */
    private static DynamicObject saved(String entity) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** A bill of the entity with one debt entry row per id (or credit rows when credit). */
    private static DynamicObject linked(String entity, String status, boolean credit, Object... ids) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billstatus", status);
        for (Object id : ids) {
            // Each id passed becomes exactly one row, so two ids give a two-row bill; ids may be
            // raw longs or bill objects, which the credit tests pass as references.
            if (credit) {
                bill.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", id);
            } else {
                bill.getDynamicObjectCollection("entry").addNew().set("debtbillid", id);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    private static long id(DynamicObject obj) {
        // The cast holds for bills the store has keyed with a long sequence id.
        return (Long)obj.getPkValue();
    }

    /** An id of the store's sequence that no record holds. */
    private static long freshId() {
        // Drawn from the loan bill sequence, so it gives a debt row that points at no stored bill.
        return ORM.create().genLongIds("cfm_loanbill", 1)[0];
    }

    private static DynamicObject stored(DynamicObject obj) {
        // Reloads by key and entity name, so assertions see what was saved rather than the
        // in-memory object the helper may have changed.
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }

    private static int rows(DynamicObject obj, String entry) {
        return stored(obj).getDynamicObjectCollection(entry).size();
    }

    @Test
    void loanBillSuretyLookUpsByStatus() {
        // A loan linked by two surety bills: one with status C pointing only at it, and one with
        // status A pointing at it and at an id no bill holds.
        long loan = id(saved("cfm_loanbill"));
        DynamicObject audited = linked("fbd_suretybill", "C", false, loan);
        linked("fbd_suretybill", "A", false, loan, freshId());
        // The single and array debt look-ups return only the status C bill, a count of 1, while
        // the all-status look-up by business id finds both bills, a count of 2.
        assertEquals(audited.getPkValue(), SuretyHelper.loadSuretyBillByDebit(loan).getPkValue());
        assertEquals(1, SuretyHelper.loadSuretyBillsByDebit(loan).length);
        assertEquals(2, SuretyHelper.loadSuretysByBizIdAllStatus(loan, "cfm_loanbill").length);
        assertNotNull(SuretyHelper.loadSuretyBillByDebitAllStatus(loan));

        // A second loan linked only by a status A bill: both status-filtered look-ups give null,
        // and both all-status look-ups find that bill; an empty entity name still searches debt
        // entries.
        long other = id(saved("cfm_loanbill"));
        DynamicObject draft = linked("fbd_suretybill", "A", false, other);
        assertNull(SuretyHelper.loadSuretyBillByDebit(other));
        assertNull(SuretyHelper.loadSuretyBillsByDebit(other), "none audited gives null, not []");
        assertEquals(draft.getPkValue(), SuretyHelper.loadSuretyByBizIdAllStatus(other, "").getPkValue());
        assertEquals(draft.getPkValue(), SuretyHelper.loadSuretyBillByDebitAllStatus(other).getPkValue());
    }

    @Test
    void creditSideLookUpsAndFilters() {
        DynamicObject limit = saved("cfm_creditlimit");
        DynamicObject limit2 = saved("cfm_creditlimit");
        long c1 = id(limit), c2 = id(limit2);
        // Credit rows are given the limit bill object itself, while debt rows get a raw long id.
        DynamicObject creditAudited = linked("fbd_suretybill", "C", true, limit);
        DynamicObject creditDraft = linked("fbd_suretybill", "A", true, limit2);
        // the same id on a debt entry: found only by names other than cfm_creditlimit
        DynamicObject debtSide = linked("fbd_suretybill", "A", false, c1);

        // The credit look-up returns the status C bill for c1 and null for c2, whose only credit
        // link has status A; the all-status variant finds that bill.
        assertEquals(creditAudited.getPkValue(), SuretyHelper.loadSuretyBillByCredit(c1).getPkValue());
        assertNull(SuretyHelper.loadSuretyBillByCredit(c2));
        assertEquals(creditDraft.getPkValue(), SuretyHelper.loadSuretyBillByCreditAllStatus(c2).getPkValue());
        // With an entity name other than cfm_creditlimit, the business-id look-up searches debt
        // entries, so it finds debtSide rather than the credit-side bill.
        assertEquals(debtSide.getPkValue(),
            SuretyHelper.loadSuretyByBizIdAllStatus(c1, "creditm_limit_framework").getPkValue());

        // The entry filter with cfm_creditlimit matches only credit rows, and with an empty name
        // only debt rows; each gives one bill for c1.
        assertArrayEquals(new Object[] {creditAudited.getPkValue()},
            load(SuretyHelper.getSuretyEntryFilter(c1, "cfm_creditlimit")));
        assertArrayEquals(new Object[] {debtSide.getPkValue()}, load(SuretyHelper.getSuretyEntryFilter(c1, "")));
        // The batch filter on the credit side matches both credit bills whatever their status (2),
        // while on the debt side only debtSide matches (1).
        List<Object> both = Arrays.asList(load(SuretyHelper.getBatchSuretyEntryFilter(List.of(c1, c2),
            "cfm_creditlimit")));
        assertTrue(both.size() == 2 && both.contains(creditDraft.getPkValue()), both.toString());
        assertEquals(1, load(SuretyHelper.getBatchSuretyEntryFilter(List.of(c1, c2), "")).length);
        // The WithSave filter excludes the status C bill, giving nothing for c1, and includes the
        // status A bill for c2.
        assertEquals(0, load(SuretyHelper.getSuretyEntryFilterWithSave(c1, "cfm_creditlimit")).length);
        assertArrayEquals(new Object[] {creditDraft.getPkValue()},
            load(SuretyHelper.getSuretyEntryFilterWithSave(c2, "cfm_creditlimit")));
    }

    private static Object[] load(QFilter filter) {
        // Loads only the id field of matching surety bills and returns their primary keys in store
        // order.
        return Arrays.stream(BusinessDataServiceHelper.load("fbd_suretybill", "id", filter.toArray()))
            .map(DynamicObject::getPkValue).toArray();
    }

    @Test
    void repayAndMultipleSuretyRules() {
        long loan = id(saved("cfm_loanbill"));
        // A release bill keyed to the loan id, with the repayment bill type.
        DynamicObject release = BusinessDataServiceHelper.newDynamicObject("fbd_suretyreleasebill");
        release.set("repaybillid", loan);
        release.set("repaybilltype", "cfm_repaymentbill");
        SaveServiceHelper.save(new DynamicObject[] {release});
        // The repay check needs both id and type to match: the same id with another type, or an
        // unused id with the right type, gives false.
        assertTrue(SuretyHelper.alreadySuretyRepay(loan, "cfm_repaymentbill"));
        assertFalse(SuretyHelper.alreadySuretyRepay(loan, "cfm_loanbill"));
        assertFalse(SuretyHelper.alreadySuretyRepay(freshId(), "cfm_repaymentbill"));

        assertTrue(SuretyHelper.isAllowMultipleSurety("cfm_loanbill"));
        assertTrue(SuretyHelper.isAllowMultipleSurety("cfm_loancontract_bl_l"));
        assertTrue(SuretyHelper.isAllowMultipleSurety("cdm_payablebill"));
        assertFalse(SuretyHelper.isAllowMultipleSurety("fl_leasecontractbill"));
    }

    @Test
    void suretyInfoCopiedIntoLoanBill() {
        DynamicObject loan = saved("cfm_loanbill");
        // The first debt row points at an unrelated id with source other, the second at the loan
        // with source sync, so the copied source must come from the matching row.
        DynamicObject surety = BusinessDataServiceHelper.newDynamicObject("fbd_suretybill");
        surety.set("finorginfo", saved("bd_finorginfo"));
        surety.set("currency", saved("bd_currency"));
        surety.set("settleaccount", saved("bd_accountbanks"));
        surety.set("amount", new BigDecimal("300.50"));
        surety.set("term", "12m");
        surety.set("intdate", new Date(1_000_000L));
        surety.set("expiredate", new Date(2_000_000L));
        DynamicObjectCollection entry = surety.getDynamicObjectCollection("entry");
        entry.addNew().set("debtbillid", freshId());
        entry.get(0).set("suretysource", "other");
        entry.addNew().set("debtbillid", loan.getPkValue());
        entry.get(1).set("suretysource", "sync");
        SaveServiceHelper.save(new DynamicObject[] {surety});

        // The test saves the loan itself before reading the stored surety rows.
        SuretyHelper.setSuretyInfo(loan);
        SaveServiceHelper.save(new DynamicObject[] {loan});
        DynamicObjectCollection rows = stored(loan).getDynamicObjectCollection("entry_surety");
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(surety.getPkValue(), row.getDynamicObject("suretybill").getPkValue());
        assertEquals(surety.getLong("finorginfo"), row.getLong("suretyfinorg"));
        assertEquals(surety.getLong("currency"), row.getLong("suretycurrency"));
        assertEquals(surety.getLong("settleaccount"), row.getLong("suretyaccount"));
        // compareTo rather than equals, because BigDecimal.equals also compares scale and the
        // stored amount may come back with a different scale.
        assertEquals(0, new BigDecimal("300.50").compareTo(row.getBigDecimal("suretyamount")));
        assertEquals("12m", row.getString("suretyterm"));
        assertEquals(new Date(1_000_000L), row.getDate("suretyintdate"));
        assertEquals(new Date(2_000_000L), row.getDate("suretyexpiredate"));
        assertEquals("sync", row.getString("suretysource"), "source of the entry that points at the bill");
    }

    @Test
    void suretyInfoFallbacks() {
        DynamicObject loan = saved("cfm_loanbill");
        // A loan with no linked surety gets no entry_surety rows.
        SuretyHelper.setSuretyInfo(loan);
        assertTrue(loan.getDynamicObjectCollection("entry_surety").isEmpty());

        // The surety's only entry points elsewhere; setSuretyEntryInfo still adds a row, and with
        // no entry matching the loan the source falls back to hand.
        DynamicObject unrelated = linked("fbd_suretybill", "C", false, freshId());
        SuretyHelper.setSuretyEntryInfo(loan, new DynamicObject[] {unrelated});
        assertEquals("hand", loan.getDynamicObjectCollection("entry_surety").get(0).getString("suretysource"));
    }

    @Test
    void cancelLinksStripsSuretyAppendAndReleaseEntries() {
        DynamicObject loan = saved("cfm_loanbill");
        DynamicObject loan2 = saved("cfm_loanbill");
        long other = freshId();
        // Three debt rows: the loan, an unrelated id and 0; afterwards only the unrelated row
        // remains, so both the loan row and the 0 row are removed.
        DynamicObject surety = linked("fbd_suretybill", "C", false, loan.getPkValue(), other, 0L);
        DynamicObject surety2 = linked("fbd_suretybill", "A", false, loan2.getPkValue(), other);
        DynamicObject append = linked("fbd_surety_append", "A", false, loan.getPkValue(), other);
        DynamicObject release = linked("fbd_suretyreleasebill", "A", false, loan.getPkValue());

        // Cancelling for both loans leaves surety2 and the append bill one of their two rows each,
        // and strips the release bill's only row.
        SuretyHelper.cancelSuretiesLink(new DynamicObject[] {loan, loan2});
        DynamicObjectCollection left = stored(surety).getDynamicObjectCollection("entry");
        assertEquals(1, left.size());
        assertEquals(other, left.get(0).getLong("debtbillid"));
        assertEquals(1, rows(surety2, "entry"));
        assertEquals(1, rows(append, "entry"));
        assertEquals(0, rows(release, "entry"));
    }

    @Test
    void removeLinkOnCreditSideAndWithoutSurety() {
        DynamicObject limit = saved("cfm_creditlimit");
        DynamicObject limit2 = saved("cfm_creditlimit");
        DynamicObject surety = linked("fbd_suretybill", "A", true, limit, limit2);
        DynamicObject append = linked("fbd_surety_append", "A", true, limit);
        // The helper returns the surety bill it changed, drops the limit's credit row but keeps
        // the row for limit2, and empties the append bill's credit row.
        DynamicObject returned = SuretyHelper.removeSuretyLink(limit);
        assertEquals(surety.getPkValue(), returned.getPkValue());
        DynamicObjectCollection left = stored(surety).getDynamicObjectCollection("entry_credit");
        assertEquals(1, left.size());
        assertEquals(limit2.getPkValue(), left.get(0).getDynamicObject("creditbillid").getPkValue());
        assertEquals(0, rows(append, "entry_credit"));

        // A bill with no surety link and a null bill both give null, and cancelling a null array
        // must not throw.
        assertNull(SuretyHelper.removeSuretyLink(saved("cfm_loanbill")));
        assertNull(SuretyHelper.removeSuretyLink(null));
        SuretyHelper.cancelSuretiesLink(null);
    }

    @Test
    void failedReleaseSaveRollsBackTheSuretySave() {
        DynamicObject loan = saved("cfm_loanbill");
        DynamicObject surety = linked("fbd_suretybill", "A", false, loan.getPkValue(), freshId());
        // a release bill whose id turns unreadable after it is stored: the store refuses its next save
        long releaseId = ORM.create().genLongIds("fbd_suretyreleasebill", 1)[0];
        // The key lives in a detached row so its id can be altered after the save without touching
        // the release bill itself.
        DynamicObject key = new DynamicObjectCollection().addNew();
        key.set("id", releaseId);
        DynamicObject release = BusinessDataServiceHelper.newDynamicObject("fbd_suretyreleasebill");
        release.set("id", key);
        release.getDynamicObjectCollection("entry").addNew().set("debtbillid", loan.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {release});
        key.set("id", "unreadable");
        try {
            // The surety save and the release save run in one transaction: the release save fails,
            // the exception reaches the caller, and the surety keeps both rows.
            assertThrows(RuntimeException.class, () -> SuretyHelper.removeSuretyLink(loan), "failure reaches the caller");
            assertEquals(2, rows(surety, "entry"), "surety save rolled back");
        } finally {
            // Restoring the id lets the release bill be reloaded below, showing its row survived
            // the failed save.
            key.set("id", releaseId);
        }
        assertEquals(1, rows(release, "entry"));
    }
}
