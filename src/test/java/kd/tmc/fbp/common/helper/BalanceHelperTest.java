/*
 * Tests BalanceHelper: manual balance entry (new and override), batch entry and deletion, with the
 * caller saving what the helper returns and the bizdate/enddate chains read back from the store.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.DateUtils;

class BalanceHelperTest {

    /**
     * These lists hold what the helper hands back, records to insert and records to update. The
     * helper only fills them and persist writes them. JUnit makes a new instance for each test, so
     * both start empty.
     */
    private final List<DynamicObject> save = new ArrayList<>();
    private final List<DynamicObject> upd = new ArrayList<>();

    /**
     * Dates are in 2026 and given as "MM-dd", so d("12-10") is 2026-12-10.
     */
    private static Date d(String day) {
        return DateUtils.stringToDate("2026-" + day, "yyyy-MM-dd");
    }

    /**
     * Saves a bare record numbered "tbal-" plus the name, so that it has a key other records can
     * reference.
     */
    private static DynamicObject newObj(String entity, String name) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("number", "tbal-" + name);
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /** {account, currency} */
    private static DynamicObject[] account(String key) {
        // The company and bank set here are what the helper copies onto a new balance, as the
        // first test checks.
        DynamicObject acct = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        acct.set("bankaccountnumber", "tbal-" + key);
        acct.set("company", newObj("bos_org", key));
        acct.set("bank", newObj("bd_finorginfo", key));
        SaveServiceHelper.save(new DynamicObject[] {acct});
        return new DynamicObject[] {acct, newObj("bd_currency", key)};
    }

    /** A stored balance; to "99" means 9999-12-31. */
    private static DynamicObject stored(DynamicObject[] ac, String from, String to) {
        DynamicObject b = BusinessDataServiceHelper.newDynamicObject("bei_bankbalance");
        b.set("accountbank", ac[0]);
        b.set("currency", ac[1]);
        b.set("bizdate", d(from));
        b.set("enddate", "99".equals(to) ? DateUtils.stringToDate("9999-12-31", "yyyy-MM-dd") : d(to));
        SaveServiceHelper.save(new DynamicObject[] {b});
        return b;
    }

    /**
     * Adds an entry row with amount 500. Override is the row's own isoverride flag, 0 or 1, which
     * only batch entry reads.
     */
    private static DynamicObject row(DynamicObjectCollection rows, DynamicObject[] ac, String day, int override) {
        DynamicObject r = rows.addNew();
        r.set("accountbank", ac[0]);
        r.set("currency", ac[1]);
        r.set("bizdate", d(day));
        r.set("amount", new BigDecimal("500"));
        r.set("isoverride", override);
        return r;
    }

    private void persist() {
        // New records are inserted first, then the stored ones the helper changed are updated. The
        // helper's changes reach the store only here.
        SaveServiceHelper.save(save.toArray(new DynamicObject[0]));
        SaveServiceHelper.update(upd.toArray(new DynamicObject[0]));
    }

    /** "bizdate>enddate" (yyMMdd) of the account's stored balances, oldest first. */
    private static List<String> chain(DynamicObject[] ac) {
        // The yyMMdd pattern prints the open end 9999-12-31 as 991231.
        SimpleDateFormat f = new SimpleDateFormat("yyMMdd");
        List<String> out = new ArrayList<>();
        QFilter q = new QFilter("accountbank", "=", ac[0].getPkValue()).and("currency", "=", ac[1].getPkValue());
        // Loading ordered by bizdate gives the chain oldest first, so each test can compare the
        // whole list at once.
        for (DynamicObject b : BusinessDataServiceHelper.load("bei_bankbalance", "bizdate,enddate", q.toArray(), "bizdate")) {
            out.add(f.format(b.getDate("bizdate")) + ">" + f.format(b.getDate("enddate")));
        }
        return out;
    }

    private void handSave(DynamicObject row, boolean override) {
        // Index 0 of a one-date list makes the row both the first and the last entered date.
        // Override comes from the argument, not from the row.
        BalanceHelper.handDoSaveBalanceOperation(0, List.of(row.getDate("bizdate")), false, override, new ModelAgent(row),
            save, upd);
    }

    @Test
    void newBalanceIsChainedBetweenStoredOnes() {
        DynamicObject[] ac = account("new");
        // Trace: the stored ranges are 12-01>12-20 and 12-20>open. Entering 12-10 cuts the first
        // range to end on 12-10, and the new balance runs 12-10>12-20, up to the next stored
        // start.
        stored(ac, "12-01", "12-20");
        stored(ac, "12-20", "99");
        handSave(row(new DynamicObjectCollection(), ac, "12-10", 0), false);
        persist();
        assertEquals(List.of("261201>261210", "261210>261220", "261220>991231"), chain(ac));
        // The new balance is the only record queued for insert. It takes company and bank from the
        // account, datasource "hand" and a billno starting with HAND-.
        DynamicObject b = save.get(0);
        assertEquals(ac[0].getDynamicObject("company").getPkValue(), b.getDynamicObject("company").getPkValue());
        assertEquals(ac[0].getDynamicObject("bank").getPkValue(), b.getDynamicObject("bank").getPkValue());
        assertEquals("hand", b.getString("datasource"));
        assertTrue(b.getString("billno").startsWith("HAND-"));
    }

    @Test
    void endDateDependsOnTheRowsPosition() {
        DynamicObject[] ac = account("end");
        // dealEndDate takes the account and the currency as plain ids.
        long acct = ac[0].getLong("id");
        long cur = ac[1].getLong("id");
        // The stored chain is 11-20>12-02, 12-02>12-04, 12-04>open, and each entered date 12-01,
        // 12-03 and 12-05 falls inside one of these ranges.
        DynamicObject s0 = stored(ac, "11-20", "12-02");
        DynamicObject s2 = stored(ac, "12-02", "12-04");
        DynamicObject s4 = stored(ac, "12-04", "99");
        List<Date> dates = List.of(d("12-01"), d("12-03"), d("12-05"));
        // middle row: the stored records one day before and after it are relinked
        assertEquals(d("12-04"), BalanceHelper.dealEndDate(1, dates, d("12-03"), acct, cur, upd));
        // Both records are queued in date order. s2 now ends at this row's date, s4 ends at the
        // next entered date, 12-05, and the row itself ends on 12-04, where s4 begins.
        assertEquals(List.of(s2.getPkValue(), s4.getPkValue()), upd.stream().map(DynamicObject::getPkValue).toList());
        assertEquals(d("12-03"), upd.get(0).getDate("enddate"));
        assertEquals(d("12-05"), upd.get(1).getDate("enddate"));
        // first of several: the spanning stored record is cut, the one after it runs to the next
        // entered date, and the row ends where that one begins
        upd.clear();
        // Trace: s0 spans 12-01 and is cut to end there. s2 now runs to 12-03, the next entered
        // date, and the row ends on 12-02, where s2 starts.
        assertEquals(d("12-02"), BalanceHelper.dealEndDate(0, dates, d("12-01"), acct, cur, upd));
        assertEquals(List.of(s0.getPkValue(), s2.getPkValue()), upd.stream().map(DynamicObject::getPkValue).toList());
        assertEquals(d("12-01"), upd.get(0).getDate("enddate"));
        assertEquals(d("12-03"), upd.get(1).getDate("enddate"));
        // last with nothing stored after it
        upd.clear();
        // For the last index the open end 9999-12-31 comes back and nothing is queued, even though
        // s4 spans 12-05. In a pass over all three dates, the middle row's call is the one that
        // ends s4 on 12-05.
        assertEquals(DateUtils.stringToDate("9999-12-31", "yyyy-MM-dd"),
            BalanceHelper.dealEndDate(2, dates, d("12-05"), acct, cur, upd));
        assertTrue(upd.isEmpty());
    }

    @Test
    void overrideReusesTheStoredBalance() {
        DynamicObject[] ac = account("ovr");
        DynamicObject s1 = stored(ac, "12-01", "12-10");
        stored(ac, "12-10", "99");
        // Overriding on 12-01 finds s1 stored on exactly that date. s1 goes to the save list under
        // its own key with isupdate "1", its amount becomes 500, and the chain keeps its dates.
        handSave(row(new DynamicObjectCollection(), ac, "12-01", 0), true);
        persist();
        assertEquals(s1.getPkValue(), save.get(0).getPkValue());
        assertEquals("1", save.get(0).getString("isupdate"));
        assertEquals(List.of("261201>261210", "261210>991231"), chain(ac));
        assertEquals(0, new BigDecimal("500").compareTo(
            BusinessDataServiceHelper.loadSingle(s1.getPkValue(), "bei_bankbalance").getBigDecimal("amount")));
    }

    @Test
    void overrideOfAMissingBalanceIsAnError() {
        DynamicObject[] ac = account("miss");
        stored(ac, "12-01", "99");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // This row uses a second currency for the same account, in which nothing is stored. It is
        // the first row of rows and carries isoverride 1.
        DynamicObject otherCurrency = row(rows, new DynamicObject[] {ac[0], newObj("bd_currency", "miss2")}, "12-01", 1);
        // 12-02 lies inside the stored 12-01>open range, but no balance starts on it, so override
        // has nothing to reuse and the helper throws. The same happens for the other currency,
        // which has no balance at all.
        assertThrows(KDBizException.class, () -> handSave(row(rows, ac, "12-02", 1), true));
        assertThrows(KDBizException.class, () -> handSave(otherCurrency, true));
        // A failed override queues nothing, so the lists can simply be dropped.
        assertTrue(save.isEmpty() && upd.isEmpty());
        // outside batch entry the argument decides, not the row's flag
        handSave(otherCurrency, false);
        // Without override the row becomes a new balance, whose key reads 0 until it is saved.
        assertEquals(0L, save.get(0).getPkValue());
    }

    @Test
    void batchRowsAreGroupedAndChainedPerAccount() {
        DynamicObject[] a = account("batA");
        DynamicObject[] b = account("batB");
        stored(a, "12-01", "12-07");
        stored(a, "12-07", "99");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // The rows arrive out of date order and mixed over two accounts: a's 12-10 and 12-05, and
        // b's 12-07.
        row(rows, a, "12-10", 0);
        row(rows, b, "12-07", 0);
        row(rows, a, "12-05", 0);
        BalanceHelper.handDoBatchSaveBalanceOperation(rows, save, upd);
        persist();
        // Account a's rows are placed by date, 12-05 and then 12-10, each cut into the stored
        // range that holds it. Account b has nothing stored, so its one row runs open.
        assertEquals(List.of("261201>261205", "261205>261207", "261207>261210", "261210>991231"), chain(a));
        assertEquals(List.of("261207>991231"), chain(b));
    }

    @Test
    void batchRowsOverrideByTheirOwnFlag() {
        DynamicObject[] a = account("batO");
        DynamicObject s1 = stored(a, "12-01", "12-08");
        stored(a, "12-08", "99");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        row(rows, a, "12-04", 0);
        // The 12-01 row reuses s1 by its own flag, while the 12-04 row, with flag 0, is inserted
        // after it.
        row(rows, a, "12-01", 1);
        BalanceHelper.handDoBatchSaveBalanceOperation(rows, save, upd);
        persist();
        // s1 keeps 12-01 but now ends on 12-04, and the new row runs to 12-08. s1 is still first
        // in the save list, although its row came second.
        assertEquals(List.of("261201>261204", "261204>261208", "261208>991231"), chain(a));
        assertEquals(s1.getPkValue(), save.get(0).getPkValue());
        DynamicObjectCollection missing = new DynamicObjectCollection();
        row(missing, a, "12-20", 1);
        // A flagged row with no balance stored on 12-20 makes the whole batch fail.
        assertThrows(KDBizException.class, () -> BalanceHelper.handDoBatchSaveBalanceOperation(missing, save, upd));
    }

    /**
     * Order matters here. deleteBalance gets the loaded records before they are deleted, since a
     * later load would find nothing, and it queues the survivors to relink in upd. The update runs
     * after the delete.
     */
    private void delete(DynamicObject... victims) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject v : victims) {
            ids.add(v.getPkValue());
        }
        QFilter[] byId = new QFilter("id", "in", ids).toArray();
        List<DynamicObject> loaded = List.of(BusinessDataServiceHelper.load("bei_bankbalance", "id", byId));
        BalanceHelper.deleteBalance(loaded, upd);
        DeleteServiceHelper.delete("bei_bankbalance", byId);
        SaveServiceHelper.update(upd.toArray(new DynamicObject[0]));
    }

    @Test
    void deletionRelinksTheEarlierSurvivor() {
        DynamicObject[] ac = account("del");
        stored(ac, "12-01", "12-03");
        DynamicObject d3 = stored(ac, "12-03", "12-05");
        DynamicObject d5 = stored(ac, "12-05", "12-08");
        stored(ac, "12-08", "99");
        // The chain is 12-01>12-03, 12-03>12-05, 12-05>12-08, 12-08>open. The two middle records
        // are one run, so 12-01 takes the run's end, 12-08.
        delete(d3, d5);
        assertEquals(List.of("261201>261208", "261208>991231"), chain(ac));
    }

    @Test
    void eachBrokenRangeIsRelinkedOnItsOwn() {
        DynamicObject[] e = account("delE");
        DynamicObject[] f = account("delF");
        stored(e, "12-01", "12-02");
        DynamicObject e2 = stored(e, "12-02", "12-04");
        stored(e, "12-04", "12-06");
        DynamicObject e6 = stored(e, "12-06", "99");
        DynamicObject f1 = stored(f, "12-01", "12-05");
        stored(f, "12-05", "99");
        // The victims come unordered and from two accounts. In e, 12-01 takes e2's end 12-04, and
        // 12-04>12-06 takes e6's open end. In f nothing precedes f1, so 12-05>open is left as it
        // is and only two records are updated.
        delete(e6, f1, e2);
        assertEquals(List.of("261201>261204", "261204>991231"), chain(e));
        assertEquals(List.of("261205>991231"), chain(f));
        assertEquals(2, upd.size());
    }
}
