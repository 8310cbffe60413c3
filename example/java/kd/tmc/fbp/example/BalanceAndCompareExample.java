/*
 * The one example: plays the host's part with the platform stand-in. It stores a bank account, a
 * currency and one balance, enters two manual balances through BalanceHelper and saves what comes
 * back, then matches a few source and target records with a one-to-one compare strategy.
 */
package kd.tmc.fbp.example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.compare.comparator.DateDiffComparator;
import kd.tmc.fbp.common.compare.data.CompareData;
import kd.tmc.fbp.common.compare.data.CompareRule;
import kd.tmc.fbp.common.compare.result.CompareResult;
import kd.tmc.fbp.common.compare.strategy.MultiRuleOneToOneCompareStrategy;
import kd.tmc.fbp.common.helper.BalanceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * main acts as the host: it creates and saves master data, runs the batch balance entry, prints
 * the account's balances, then runs a date comparison and prints the matched ids.
 */
public class BalanceAndCompareExample {

    /**
     * The same pattern parses every input date and formats the printed ones, so printed dates read
     * like the entered ones.
     */
    private static final String DAY = "yyyy-MM-dd";

    public static void main(String[] args) {
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("number", "CNY");
        currency.set("name", "人民币");
        DynamicObject company = BusinessDataServiceHelper.newDynamicObject("bos_org");
        company.set("number", "ORG01");
        company.set("name", "总部");
        // Currency and company are saved before the account that refers to both of them.
        SaveServiceHelper.save(new DynamicObject[] {currency, company});

        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        account.set("number", "ACC01");
        account.set("name", "基本户");
        account.set("bankaccountnumber", "6222000011112222");
        account.set("company", company);
        // The account's currency field is a collection, and each added row points to a currency
        // through fbasedataid, so this account carries one currency.
        account.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        SaveServiceHelper.save(new DynamicObject[] {account});

        // A balance already stored from 2026-12-01 on, open-ended.
        DynamicObject stored = BusinessDataServiceHelper.newDynamicObject("bei_bankbalance");
        stored.set("accountbank", account);
        stored.set("currency", currency);
        stored.set("bizdate", DateUtils.stringToDate("2026-12-01", DAY));
        stored.set("enddate", DateUtils.stringToDate("9999-12-31", DAY));
        stored.set("amount", 1000);
        SaveServiceHelper.save(new DynamicObject[] {stored});

        // Two rows of a manual entry form, as the host hands them to the batch save.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Each pair is a date and an amount text. The rows come later date first, and both dates
        // lie after the stored balance's start date.
        String[][] entered = {{"2026-12-10", "1500"}, {"2026-12-05", "1200"}};
        for (String[] value : entered) {
            DynamicObject row = rows.addNew();
            row.set("accountbank", account);
            row.set("currency", currency);
            row.set("bizdate", DateUtils.stringToDate(value[0], DAY));
            row.set("amount", new java.math.BigDecimal(value[1]));
            row.set("isoverride", 0);
        }
        List<DynamicObject> saveBalList = new ArrayList<>();
        List<DynamicObject> updateBalList = new ArrayList<>();
        // The helper gets both lists empty; whatever it puts into saveBalList is then saved and
        // whatever it puts into updateBalList is then updated, in that order.
        BalanceHelper.handDoBatchSaveBalanceOperation(rows, saveBalList, updateBalList);
        SaveServiceHelper.save(saveBalList.toArray(new DynamicObject[0]));
        SaveServiceHelper.update(updateBalList.toArray(new DynamicObject[0]));

        SimpleDateFormat format = new SimpleDateFormat(DAY);
        System.out.println("Balances of " + account.getString("name"));
        // Filtering on the account's primary key and sorting by bizdate asc lists the stored
        // balances of this account from the earliest start date on.
        QFilter[] filters = new QFilter("accountbank", "=", account.getPkValue()).toArray();
        for (DynamicObject balance : BusinessDataServiceHelper.load("bei_bankbalance", "bizdate,enddate,amount", filters,
            "bizdate asc")) {
            System.out.println("  " + format.format(balance.getDate("bizdate")) + " to "
                + format.format(balance.getDate("enddate")) + "  " + balance.getBigDecimal("amount"));
        }

        // Bank statement lines (sources) matched to journal lines (targets) within one day.
        List<CompareData> sources = new ArrayList<>(Arrays.asList(record("S1", "2026-12-01"),
            record("S2", "2026-12-04"), record("S3", "2026-12-09")));
        // Both lists are copied into ArrayList because the strategy may take matched records out
        // of them with removeIf, which the fixed-size list from Arrays.asList refuses.
        List<CompareData> targets = new ArrayList<>(Arrays.asList(record("T1", "2026-12-02"),
            record("T2", "2026-12-03"), record("T3", "2026-12-20")));
        CompareRule rule = new CompareRule("date", "date", new DateDiffComparator(), 1);
        // One inner list gives one rule group with one rule, so the strategy takes that unit's
        // results as they are, and this constructor leaves multi results off.
        MultiRuleOneToOneCompareStrategy strategy =
            new MultiRuleOneToOneCompareStrategy(Collections.singletonList(Collections.singletonList(rule)));
        System.out.println("Matched pairs (source -> target)");
        // Each result prints its source ids, then its target ids, read through the getters.
        for (CompareResult result : strategy.compare(sources, targets)) {
            System.out.println("  " + result.getSrcIdSet() + " -> " + result.getTarIdSet());
        }
    }

    /**
     * The date stays a yyyy-MM-dd string under the key date, which is the property the rule reads
     * on both sides.
     */
    private static CompareData record(String id, String date) {
        Map<String, Object> values = new HashMap<>();
        values.put("date", date);
        return new CompareData(id, values);
    }
}
