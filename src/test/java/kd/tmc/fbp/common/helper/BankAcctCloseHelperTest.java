/*
 * Tests BankAcctCloseHelper: the account-close checks (force messages, warning dialog) from in-transit
 * bills, account balance, journal balance and unmatched items; the close-check cards, refresh
 * buttons, flags, colours and mobile rules; the in-transit drill-down; the
 * condition editor and field picker of the control-item setup.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

class BankAcctCloseHelperTest {

    private static final String PAY = "tclose_paybill";
    private static final String REC = "tclose_recbill";
    /**
     * Comma-separated control-item numbers stored as the company's selection. Every item set up
     * below is in it except pay_handle.
     */
    private static final String ALL = "tc_pay,tc_rec,tc_bal,tc_cas,tc_unreach";
    /**
     * Condition of the tc_pay item. Bills with billstatus C do not count, which is why P3 never
     * shows for it.
     */
    private static final String COND = "[{\"field\":\"billstatus\",\"op\":\"!=\",\"value\":\"C\"}]";
    /**
     * Foreground colours the helper puts on a result cell. Rows with a non-zero flag are red and
     * rows with flag 0 are blue, as the colour tests check.
     */
    private static final String RED = "#fb2323";
    private static final String BLUE = "#701df0";
    /**
     * One day in milliseconds, 24*60*60*1000, used to build a balance range that covers now.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Set once by setUpItems and shared by every test. A non-null cny marks the setup as done.
     */
    private static DynamicObject cny;
    private static DynamicObject payEntity;

    /** The control items: only the first am_acctclose_ctrlitem record counts, so ours join it. */
    private static synchronized void setUpItems() {
        // Together with the synchronized method, this check makes the items get added only once.
        // Without it, each call would append another set of rows.
        if (cny != null) {
            return;
        }
        cny = rec("bd_currency", "number", "tclose-cny", "sign", "¥", "amtprecision", 2);
        payEntity = rec("bos_entityobject", "number", PAY);
        DynamicObject recEntity = rec("bos_entityobject", "number", REC);
        DynamicObject[] found = BusinessDataServiceHelper.load("am_acctclose_ctrlitem", "id",
            new QFilter[] {new QFilter("entryentity.ctrlitemnumber", "!=", "")});
        // Rows go into the first record found, or into a new record when none has items.
        DynamicObject ctrl = found.length > 0 ? found[0]
            : BusinessDataServiceHelper.newDynamicObject("am_acctclose_ctrlitem");
        DynamicObjectCollection rows = ctrl.getDynamicObjectCollection("entryentity");
        // a preset handle item of the same bill, shown only while "pay" is not selected
        item(rows, "pay_handle", "inbusinessbill", payEntity, "payeracct", null, null, null).set("syspreset", true);
        // tc_pay forces on close and reads payer and payee fields. tc_rec warns on close, tc_bal
        // warns on audit or close, and tc_cas warns on close. tc_unreach forces on submit or
        // close, and its list is padded with separators.
        item(rows, "tc_pay", "inbusinessbill", payEntity, "payeracct,payeeacct", COND, null, "close");
        item(rows, "tc_rec", "inbusinessbill", recEntity, "accountbank", null, "close", null);
        item(rows, "tc_bal", "acctamount", null, null, null, "audit,close", null);
        item(rows, "tc_cas", "casmount", null, null, null, "close", null);
        item(rows, "tc_unreach", "unreachmount", null, null, null, null, ",submit,close,");
        SaveServiceHelper.save(new DynamicObject[] {ctrl});
    }

    private static DynamicObject item(DynamicObjectCollection rows, String number, String type, DynamicObject bill,
        String acctFields, String cond, String warnOp, String forceOp) {
        // Fields are set from name-value pairs. A null leaves the field null, so the item has no
        // condition, no fields or no op of that kind.
        DynamicObject row = rows.addNew();
        Object[] kv = {"ctrlitemnumber", number, "ctrlitemtype", type, "billentity", bill, "acctfieldkey", acctFields,
            "savecondition_tag", cond, "warnop", warnOp, "forceop", forceOp};
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String)kv[i], kv[i + 1]);
        }
        return row;
    }

    /**
     * Creates and saves a record from name-value pairs, so tests can reference it by key.
     */
    private static DynamicObject rec(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String)kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /** A new company with its close parameters (null: not set) and an account in one currency. */
    private static DynamicObject account(String ctrl, String items, boolean cashInit) {
        // The items are set up first, so the checks on every account see them.
        setUpItems();
        // Each call makes a new company. Companies differ by key, since they all share one number.
        DynamicObject org = rec("bos_org", "number", "tclose-org");
        String[][] params = {{"bankacctclosectrl", ctrl}, {"bankacctclosectrlitem", items}};
        for (String[] p : params) {
            if (p[1] != null) {
                // Parameters are stored under the AM app id for this company. A null value stores
                // nothing, which models a company without that parameter.
                rec("tmc_appparameter", "appid", TmcAppEnum.AM.getId(), "org", org, "paramkey", p[0], "paramvalue", p[1]);
            }
        }
        // Cash management is initialised with cny as the standard currency. The third test builds
        // an account without it.
        if (cashInit) {
            rec("cas_cashmgtinit", "org", org, "standardcurrency", cny);
        }
        DynamicObject acct = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        acct.set("company", org);
        acct.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cny);
        SaveServiceHelper.save(new DynamicObject[] {acct});
        // The account is reloaded so that it carries its saved company and currency entry.
        return BusinessDataServiceHelper.loadSingle(acct.getPkValue(), "bd_accountbanks");
    }

    /** Control on, all items selected; open bills P1, P2 (P3 done), R1; balance 100; journal 50, unmatched. */
    private static DynamicObject fullAccount() {
        DynamicObject acct = account("true", ALL, true);
        rec(PAY, "billno", "P1", "billstatus", "A", "payeracct", acct);
        rec(PAY, "billno", "P2", "billstatus", "B", "payeeacct", acct);
        rec(PAY, "billno", "P3", "billstatus", "C", "payeracct", acct);
        rec(REC, "billno", "R1", "accountbank", acct);
        // The balance spans yesterday to tomorrow, so it is the one in force now.
        long now = System.currentTimeMillis();
        rec("bei_bankbalance", "accountbank", acct, "currency", cny, "bizdate", new Date(now - DAY), "enddate",
            new Date(now + DAY), "amount", new BigDecimal("100"));
        // The journal balance is 80-30=50, and ischeck is not set, so the journal counts both as a
        // balance and as unmatched.
        rec("cas_bankjournal", "company", acct.get("company"), "accountbank", acct, "currency", cny, "debitamount",
            new BigDecimal("80"), "creditamount", new BigDecimal("30"));
        return acct;
    }

    private static FormView form(String formId) {
        FormShowParameter sp = new FormShowParameter();
        sp.setFormId(formId);
        FormView view = new FormView(sp);
        // Each of the three keys gets a card entry and an image: the controls the helper fills and
        // styles.
        for (String key : new String[] {"inbusiness", "balance", "casfi"}) {
            view.addControl(new CardEntry(key + "entry"));
            view.addControl(new Image(key + "img"));
        }
        return view;
    }

    private static FormDataModel model(DynamicObject acct) {
        FormDataModel model = new FormDataModel("am_acctclosebill");
        model.getDataEntity().set("accountbank", acct);
        return model;
    }

    private static String rows(FormDataModel model, String entry, String p) {
        // Each row is written as type|name|result|flag, with field names taken under the entry's
        // prefix and rows joined by commas.
        return model.getEntryEntity(entry).stream().map(r -> r.getString(p + "checktype") + "|"
            + r.getString(p + "checkname") + "|" + r.getString(p + "checkresult") + "|" + r.getString(p + "checkflag"))
            .collect(Collectors.joining(","));
    }

    private static Object fc(FormView view, String entry, String field, int row) {
        // The colour the helper set on a cell is kept under "fc" in that cell's custom properties.
        return ((Map<?, ?>)view.getCustomProperties(entry, row).get(field)).get("fc");
    }

    private static List<String> billNos(ListShowParameter sp) {
        // Runs the list's filters against its bill entity to see which bills the list would show.
        return QueryServiceHelper.query(sp.getBillFormId(), "billno", sp.getListFilterParameter().getQFilters()
            .toArray(new QFilter[0])).stream().map(b -> b.getString("billno")).collect(Collectors.toList());
    }

    @Test
    void closeCheckGivesForceMessagesOfOpenBillsAndUnmatchedItems() {
        // Only force items whose op includes close appear. These are P1, paid from the account,
        // and P2, paid to it, with P3 left out by its status, followed by the unmatched journal.
        // The warn items stay out.
        assertEquals(List.of("当前银行账户存在在途付款处理单: P1、P2，请跟进处理。", "当前银行账户日记账和对账单存在未勾对数据，请跟进处理。"),
            BankAcctCloseHelper.bankAcctCloseCheck(fullAccount(), "close"));
    }

    @Test
    void warningDialogListsWarnItemsAndOpMatchesAnyListedOp() {
        DynamicObject acct = fullAccount();
        FormView view = form("am_acctclosebill");
        ConfirmCallBackListener listener = new ConfirmCallBackListener("tclose", null);
        // Warn items make the helper show a confirm and return true. The message joins them with
        // CRLF, and the listener is passed through as given.
        assertTrue(BankAcctCloseHelper.bankAcctCloseConfirm(view, listener, acct, "close"));
        FormView.Confirm confirm = view.getConfirms().get(0);
        assertEquals("请确认是否继续？", confirm.title());
        assertEquals("当前银行账户存在在途收款单: R1。\r\n当前银行账户的账户余额不为零。\r\n当前银行账户的出纳日记账余额不为零。",
            confirm.message());
        assertSame(listener, confirm.listener());
        // each operation of a list counts, first or last, and a trailing separator is no bar
        assertEquals(List.of("当前银行账户日记账和对账单存在未勾对数据，请跟进处理。"),
            BankAcctCloseHelper.bankAcctCloseCheck(acct, "submit"));
        // With mode "1" the warn items are read too, and audit matches only tc_bal.
        assertEquals(List.of("当前银行账户的账户余额不为零。"), BankAcctCloseHelper.bankAcctCloseCheckMsg(acct, "audit", "1"));
        // a blank op keeps the forced items in warning mode too
        List<String> all = BankAcctCloseHelper.bankAcctCloseCheckMsg(acct, "", "1");
        // All five items come back, and in this mode the pay message drops the follow-up phrase of
        // its force form.
        assertEquals(5, all.size());
        assertEquals("当前银行账户存在在途付款处理单: P1、P2。", all.get(0));
        // nothing found: no dialog
        FormView clean = form("am_acctclosebill");
        // A fresh account has no open bills and no balances, so no dialog is shown and the call
        // returns false.
        assertFalse(BankAcctCloseHelper.bankAcctCloseConfirm(clean, listener, account("true", ALL, true), "close"));
        assertTrue(clean.getConfirms().isEmpty());
    }

    @Test
    void closeCheckNeedsSwitchItemsCashInitAndNonZeroBalances() {
        // With the control switched off, or with no items selected, even an open payment bill
        // gives no message.
        for (DynamicObject acct : new DynamicObject[] {account("false", ALL, true), account("true", null, true)}) {
            rec(PAY, "billno", "P1", "billstatus", "A", "payeracct", acct);
            assertTrue(BankAcctCloseHelper.bankAcctCloseCheck(acct, "close").isEmpty());
        }
        DynamicObject acct = account("true", ALL, false);
        long now = System.currentTimeMillis();
        rec("bei_bankbalance", "accountbank", acct, "currency", cny, "bizdate", new Date(now - DAY), "enddate",
            new Date(now + DAY), "amount", new BigDecimal("0.00"));
        rec("cas_bankjournal", "company", acct.get("company"), "accountbank", acct, "currency", cny, "debitamount",
            new BigDecimal("80"), "ischeck", true);
        // The balance is zero, the journal is checked and cash management is not set up, so
        // nothing is reported even in mode "1", although the journal's debit is 80.
        assertTrue(BankAcctCloseHelper.bankAcctCloseCheckMsg(acct, "close", "1").isEmpty());
    }

    @Test
    void snapshotFillsTheThreeCards() {
        DynamicObject acct = fullAccount();
        FormView view = form("am_acctclosebill");
        FormDataModel model = model(acct);
        // The model is marked changed before loading, to show that loading the snapshot resets the
        // flag.
        model.setDataChanged(true);
        BankAcctCloseHelper.loadAcctCheckInfo(view, model);
        // Flag 2 means a forced item with a finding and flag 1 a warned one. Counts carry the unit
        // 张, and amounts carry the currency sign and two decimals.
        assertEquals("tclose_paybill|付款处理单|2张|2,tclose_recbill|收款单|1张|1", rows(model, "inbusinessentry", "ib_"));
        assertEquals("acctamount|账户余额|¥100.00|1,casmount|日记账余额|¥50.00|1", rows(model, "balanceentry", "be_"));
        assertEquals("unreachmount|未达账项|有|2", rows(model, "casfientry", "cf_"));
        // Row 1, the warned receipt row, is red too, because any non-zero flag colours the result
        // red.
        assertEquals(RED, fc(view, "inbusinessentry", "ib_checkresult", 1));
        // A finding in the unmatched card swaps its image to the risk icon.
        assertEquals("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png", ((Image)view.getControl("casfiimg")).getUrl());
        assertFalse(model.isDataChanged());
    }

    @Test
    void refreshButtonsReloadTheirCardInPlace() {
        DynamicObject acct = fullAccount();
        FormView view = form("am_acctclosebill");
        FormDataModel model = model(acct);
        AbstractFormPlugin plugin = new AbstractFormPlugin() {};
        plugin.setView(view);
        HyperLinkClickListener listener = e -> { };
        // Registers click listeners for the three refresh buttons on the plugin, and the given
        // hyperlink listener on the in-transit card.
        BankAcctCloseHelper.registerListener(plugin, listener);
        assertEquals(List.of("btn_inbusiness_refresh", "btn_balance_refresh", "btn_casfi_refresh"),
            plugin.getClickListenerKeys());
        assertEquals(List.of(listener), ((CardEntry)view.getControl("inbusinessentry")).getHyperClickListeners());
        BankAcctCloseHelper.loadAcctCheckInfo(view, model);

        // Changes made after the first load: another open payment bill is added and the journal is
        // removed.
        rec(PAY, "billno", "P5", "billstatus", "A", "payeracct", acct);
        DeleteServiceHelper.delete("cas_bankjournal", new QFilter("accountbank", "=", acct.getPkValue()).toArray());
        for (String key : new String[] {"btn_inbusiness_refresh", "btn_balance_refresh", "btn_casfi_refresh"}) {
            // Each click reloads only its own card, replacing its old rows.
            BankAcctCloseHelper.click(new EventObject(new Control(key)), view, model);
        }
        assertEquals("tclose_paybill|付款处理单|3张|2,tclose_recbill|收款单|1张|1", rows(model, "inbusinessentry", "ib_"));
        // With no journal the result is a bare 0 with flag 0, shown in blue.
        assertEquals("acctamount|账户余额|¥100.00|1,casmount|日记账余额|0|0", rows(model, "balanceentry", "be_"));
        assertEquals("unreachmount|未达账项|无|0", rows(model, "casfientry", "cf_"));
        assertEquals(RED, fc(view, "balanceentry", "be_checkresult", 0));
        assertEquals(BLUE, fc(view, "balanceentry", "be_checkresult", 1));
        assertEquals(BLUE, fc(view, "casfientry", "cf_checkresult", 0));
    }

    @Test
    void flagsFollowSelectionAndColoursFollowStoredFlags() {
        FormView view = form("am_acctclosebill");
        FormDataModel model = model(account("true", ALL, true));
        // The fourth argument says whether the check found something. With a finding the given
        // flag is kept, and without one the flag is 0.
        assertEquals("2", BankAcctCloseHelper.getCheckFlag(view, model, PAY, true, "2"));
        assertEquals("1", BankAcctCloseHelper.getCheckFlag(view, model, PAY, true, "1"));
        assertEquals("0", BankAcctCloseHelper.getCheckFlag(view, model, PAY, false, "2"));
        // an item the company has not selected only warns
        assertEquals("1", BankAcctCloseHelper.getCheckFlag(view, model, "tclose_none", true, "2"));

        // The last argument marks a passing row: when the row is added, true gives blue and false
        // gives red.
        BankAcctCloseHelper.addCardEntry(view, model, "balanceentry", "a", "n", "r", true);
        BankAcctCloseHelper.addCardEntry(view, model, "balanceentry", "b", "n", "r", false);
        assertEquals(BLUE, fc(view, "balanceentry", "be_checkresult", 0));
        assertEquals(RED, fc(view, "balanceentry", "be_checkresult", 1));
        model.getEntryEntity("balanceentry").get(0).set("be_checkflag", "2");
        model.getEntryEntity("balanceentry").get(1).set("be_checkflag", "0");
        // Restyling reads the stored flags instead: flag 2 turns row 0 red and flag 0 turns row 1
        // blue.
        BankAcctCloseHelper.processControlCssStyle(view, model);
        assertEquals(RED, fc(view, "balanceentry", "be_checkresult", 0));
        assertEquals(BLUE, fc(view, "balanceentry", "be_checkresult", 1));
    }

    @Test
    void mobileFormShowsOnlyFailingRowsWithoutUnit() {
        DynamicObject acct = account("true", ALL, true);
        rec(PAY, "billno", "P1", "billstatus", "A", "payeracct", acct);
        // A form id ending in _mob takes the mobile rules.
        FormView view = form("am_acctclosebill_mob");
        FormDataModel model = model(acct);
        BankAcctCloseHelper.loadAcctCheckInfo(view, model);
        // The result is the bare count, 1 rather than 1张. The balance and unmatched cards stay
        // empty because this account has nothing there.
        assertEquals("tclose_paybill|付款处理单|1|2", rows(model, "inbusinessentry", "ib_"));
        assertEquals(RED, fc(view, "inbusinessentry", "ib_checkresult", 0));
        assertTrue(model.getEntryEntity("balanceentry").isEmpty());
        assertTrue(model.getEntryEntity("casfientry").isEmpty());
    }

    @Test
    void presetHandleItemsShowWhileTheirBaseItemIsUnselected() {
        List<String> none = List.of();
        // Worked cases: with the first flag set, pay_handle shows while its base item pay is
        // absent from the list and hides once pay is in it, and pay itself shows. With the first
        // flag clear, tc_pay shows here only when the list holds it.
        assertTrue(BankAcctCloseHelper.getOnlyShowCtrlItem(true, true, none, "pay_handle"));
        assertTrue(BankAcctCloseHelper.getOnlyShowCtrlItem(true, false, none, "pay_handle"));
        assertFalse(BankAcctCloseHelper.getOnlyShowCtrlItem(true, false, List.of("pay"), "pay_handle"));
        assertTrue(BankAcctCloseHelper.getOnlyShowCtrlItem(true, false, List.of("pay"), "pay"));
        assertFalse(BankAcctCloseHelper.getOnlyShowCtrlItem(false, true, none, "tc_pay"));
        assertTrue(BankAcctCloseHelper.getOnlyShowCtrlItem(false, false, List.of("tc_pay"), "tc_pay"));
        // snapshot items: the unselected handle item of a selected bill's item is dropped
        Long org = account("true", ALL, false).getDynamicObject("company").getLong("id");
        // Mode "0" for a company that selected ALL gives the five items in setup order.
        assertEquals(List.of("tc_pay", "tc_rec", "tc_bal", "tc_cas", "tc_unreach"), BankAcctCloseHelper
            .getAcctCloseCtrlItemByCompanyId(org, "0").stream().map(i -> i.getString("ctrlitemnumber")).toList());
    }

    @Test
    void inTransitLinkOpensTheBillListWithTheFilter() {
        FormView view = form("am_acctclosebill");
        FormDataModel model = model(fullAccount());
        BankAcctCloseHelper.loadAcctCheckInfo(view, model);
        AbstractFormPlugin plugin = new AbstractFormPlugin() {};
        plugin.setView(view);
        CardEntry card = view.getControl("inbusinessentry");
        // A click on a result cell of the card opens the list of that row's bill entity.
        BankAcctCloseHelper.hyperLinkClick(new HyperLinkClickEvent(card, "ib_checkresult", 0), plugin, model);
        ListShowParameter sp = (ListShowParameter)view.getShownForms().get(0);
        assertEquals(PAY, sp.getBillFormId());
        assertEquals("bos_list", sp.getFormId());
        assertEquals(ShowType.MainNewTabPage, sp.getOpenStyle().getShowType());
        assertFalse(sp.isLookUp());
        assertEquals(true, sp.getCustomParams().get("isTrack"));
        // The list filter picks the same bills that the card counted, P1 and P2.
        assertEquals(List.of("P1", "P2"), billNos(sp));
    }

    @Test
    void linkRulesAndPresetItemOfACompanyWithoutParameters() {
        FormView view = form("am_acctclosebill");
        // This company has no control parameters at all.
        DynamicObject acct = account(null, null, true);
        rec(PAY, "billno", "P1", "billstatus", "A", "payeracct", acct);
        rec(PAY, "billno", "P2", "billstatus", "B", "payeeacct", acct);
        rec(PAY, "billno", "P3", "billstatus", "C", "payeracct", acct);
        FormDataModel model = model(acct);
        BankAcctCloseHelper.loadAcctCheckInfo(view, model);
        // only the preset handle item shows: every bill paid from the account, flagged as a warning
        assertEquals("tclose_paybill|付款处理单|2张|1", rows(model, "inbusinessentry", "ib_"));
        AbstractFormPlugin plugin = new AbstractFormPlugin() {};
        plugin.setView(view);
        // Neither a click on the name column nor one from a plain control that is not the card
        // opens a list.
        BankAcctCloseHelper.hyperLinkClick(new HyperLinkClickEvent(view.getControl("inbusinessentry"),
            "ib_checkname", 0), plugin, model);
        BankAcctCloseHelper.hyperLinkClick(new HyperLinkClickEvent(new Control("inbusinessentry"),
            "ib_checkresult", 0), plugin, model);
        assertTrue(view.getShownForms().isEmpty());
        // Called directly, the list shows the bills paid from the account, P1 and P3. P3's status
        // C does not exclude it, and P2 names the account only as payee.
        BankAcctCloseHelper.showRelBillList(PAY, acct, plugin);
        assertEquals(List.of("P1", "P3"), billNos((ListShowParameter)view.getShownForms().get(0)));
    }

    /**
     * Row 0 of the item model has no bill. Row 1 has the pay bill, the condition and the account
     * fields, and it is the current row.
     */
    private static FormDataModel setupModel() {
        setUpItems();
        FormDataModel model = new FormDataModel("am_acctclose_ctrlitem");
        model.getEntryEntity("entryentity").addNew();
        DynamicObject row = model.getEntryEntity("entryentity").addNew();
        row.set("billentity", payEntity);
        row.set("savecondition_tag", COND);
        row.set("acctfieldkey", "payeracct,payeeacct");
        model.setEntryCurrentRowIndex("entryentity", 1);
        return model;
    }

    @Test
    void conditionEditorOpensOnTheRowBillOrAsksForOne() {
        FormDataModel model = setupModel();
        FormView view = new FormView(new FormShowParameter());
        AbstractFormPlugin plugin = new AbstractFormPlugin() {};
        plugin.setView(view);
        // The current row's bill, condition and field tree go to a modal condition editor, whose
        // close callback returns to the plugin with action id cb.
        BankAcctCloseHelper.openExpressionForm(model, plugin, "entryentity", "billentity", "savecondition_tag", "cb");
        FormShowParameter sp = view.getShownForms().get(0);
        assertEquals("am_applcondition", sp.getFormId());
        assertEquals(ShowType.Modal, sp.getOpenStyle().getShowType());
        assertEquals(PAY, sp.getCustomParams().get("entitynumber"));
        assertEquals(COND, sp.getCustomParams().get("condition"));
        // The field tree is JSON of the bill's fields, each with its key as id and its caption as
        // name.
        assertTrue(((String)sp.getCustomParams().get("fieldnode")).contains("\"id\":\"payeracct\",\"name\":\"付款账户\""));
        assertSame(plugin, sp.getCloseCallBack().getPlugin());
        assertEquals("cb", sp.getCloseCallBack().getActionId());

        model.setEntryCurrentRowIndex("entryentity", 0);
        BankAcctCloseHelper.openExpressionForm(model, plugin, "entryentity", "billentity", "savecondition_tag", "cb");
        // On a row without a bill, only an error is shown and no new form opens.
        assertEquals(List.of("请选择“业务单据”。"), view.getErrorNotifications());
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    void fieldPickerOffersEntityFieldsAndPreselectsStoredKeys() {
        FormDataModel model = setupModel();
        FormView view = new FormView(new FormShowParameter());
        AbstractFormPlugin plugin = new AbstractFormPlugin() {};
        // The picker lists the bill's fields and calls back under the field key that was given.
        BankAcctCloseHelper.showEntityFiledSelectForm(model, view, plugin, PAY, "acctfieldkey", 1);
        FormShowParameter sp = view.getShownForms().get(0);
        assertEquals("am_entity_field", sp.getFormId());
        assertEquals(ShowType.Modal, sp.getOpenStyle().getShowType());
        assertEquals("acctfieldkey", sp.getCloseCallBack().getActionId());
        List<?> fields = (List<?>)sp.getCustomParams().get("operator");
        assertTrue(fields.contains(Map.of("key", "payeracct", "name", "付款账户")));
        // Entry fields are offered as entry.field.
        assertTrue(fields.contains(Map.of("key", "payentry.e_amount", "name", "金额")));
        // Stored keys are split at commas and preselected.
        assertEquals(List.of("payeracct", "payeeacct"), sp.getCustomParams().get("operator_selected"));

        BankAcctCloseHelper.showEntityFiledSelectForm(model, view, plugin, PAY, "acctfieldkey", 0);
        // Row 0 has no stored keys, so nothing is preselected.
        assertNull(view.getShownForms().get(1).getCustomParams().get("operator_selected"));
    }
}
