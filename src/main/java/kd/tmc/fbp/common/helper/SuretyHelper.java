/*
 * Links business bills (letters of credit, guarantees, payable drafts and their payment
 * applications, credit limits, loan and lease contracts, loan and receipt bills) to fbd_suretybill
 * records. A static table maps each entity to the property names it uses for shared surety
 * concepts. Lookups go through one internal loader. Only the exact name "cfm_creditlimit" matches
 * on the credit entry (entry_credit.creditbillid); every other name, including "", matches on the
 * debt entry (entry.debtbillid). Other methods copy surety data into a bill's entry_surety rows,
 * or strip a bill's entries from surety, append and release bills and save them in one
 * transaction.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.SuretyReleaseTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 业务单据与担保单关联帮助类:取数、设置、查询
 */
public class SuretyHelper {

    /**
     * Maps an entity name to a table from generic keys (org, status, bizno, amount, debtstartdate,
     * …) to that entity's own field names. Some entities share one map instance, for example both
     * letter-of-credit entities, so changing one entry would change both.
     */
    private static final Map<String, Map<String, String>> entityBizPropMap = new HashMap<>(16);

    static {
        // 信用证
        Map<String, String> lcBizPropMap = new HashMap<>(16);
        // Letter-of-credit table: generic status reads billstatus, suretystatus reads
        // creditstatus, and the debt runs from bizdate to validdate.
        lcBizPropMap.put("org", "org");
        lcBizPropMap.put("status", "billstatus");
        lcBizPropMap.put("bizno", "creditno");
        lcBizPropMap.put("finorginfo", "bank");
        lcBizPropMap.put("currency", "currency");
        lcBizPropMap.put("amount", "amount");
        lcBizPropMap.put("suretystatus", "creditstatus");
        lcBizPropMap.put("credit", "creditlimit");
        lcBizPropMap.put("debtstartdate", "bizdate");
        lcBizPropMap.put("debtenddate", "validdate");
        entityBizPropMap.put("lc_lettercredit", lcBizPropMap);
        entityBizPropMap.put("lc_lettercredit_init", lcBizPropMap);

        // 保函
        Map<String, String> gmBizPropMap = new HashMap<>(16);
        // Guarantee table: org resolves to applyorg, and the debt period runs from startdate to
        // expiredate.
        gmBizPropMap.put("org", "applyorg");
        gmBizPropMap.put("status", "billstatus");
        gmBizPropMap.put("bizno", "billno");
        gmBizPropMap.put("finorginfo", "finorginfo");
        gmBizPropMap.put("currency", "currency");
        gmBizPropMap.put("amount", "amount");
        gmBizPropMap.put("suretystatus", "bizstatus");
        gmBizPropMap.put("credit", "creditlimit");
        gmBizPropMap.put("debtstartdate", "startdate");
        gmBizPropMap.put("debtenddate", "expiredate");
        entityBizPropMap.put("gm_letterofguarantee", gmBizPropMap);

        // 银行承兑汇票(付款银行)
        Map<String, String> cdmBizPropMap = new HashMap<>(16);
        // Payable-draft table: org resolves to company, and finorginfo resolves to drawerorg, the
        // paying bank side.
        cdmBizPropMap.put("org", "company");
        cdmBizPropMap.put("status", "billstatus");
        cdmBizPropMap.put("bizno", "draftbillno");
        cdmBizPropMap.put("finorginfo", "drawerorg");
        cdmBizPropMap.put("currency", "currency");
        cdmBizPropMap.put("amount", "amount");
        cdmBizPropMap.put("suretystatus", "draftbillstatus");
        cdmBizPropMap.put("credit", "creditlimit");
        cdmBizPropMap.put("debtstartdate", "issuedate");
        cdmBizPropMap.put("debtenddate", "draftbillexpiredate");
        entityBizPropMap.put("cdm_payablebill", cdmBizPropMap);

        // 银行承兑汇票付款申请（付款银行）
        Map<String, String> cdmApplyPropMap = new HashMap<>(16);
        // Payment-application table: the same as the draft table except for bizno (billno) and
        // amount.
        cdmApplyPropMap.put("org", "company");
        cdmApplyPropMap.put("status", "billstatus");
        cdmApplyPropMap.put("bizno", "billno");
        cdmApplyPropMap.put("finorginfo", "drawerorg");
        cdmApplyPropMap.put("currency", "currency");
        // 票据金额=付款申请表头实付金额
        cdmApplyPropMap.put("amount", "amounttotal");
        cdmApplyPropMap.put("suretystatus", "draftbillstatus");
        cdmApplyPropMap.put("credit", "creditlimit");
        cdmApplyPropMap.put("debtstartdate", "issuedate");
        cdmApplyPropMap.put("debtenddate", "draftbillexpiredate");
        entityBizPropMap.put("cdm_payablebill_ap_manual", cdmApplyPropMap);

        // 授信(框架授信、一般授信)
        Map<String, String> creditLimitPropMap = new HashMap<>(16);
        // Credit-limit table: the only one with billno and investorgtype keys, and it has no
        // suretystatus, credit or debt-date keys, so those lookups return null for both credit
        // entities.
        creditLimitPropMap.put("billno", "number");
        creditLimitPropMap.put("status", "status");
        creditLimitPropMap.put("org", "org");
        creditLimitPropMap.put("bizno", "contractno");
        creditLimitPropMap.put("finorginfo", "bank");
        creditLimitPropMap.put("investorgtype", "banktype");
        creditLimitPropMap.put("currency", "currency");
        creditLimitPropMap.put("amount", "totalamt");
        entityBizPropMap.put("cfm_creditlimit", creditLimitPropMap);
        entityBizPropMap.put("creditm_limit_framework", creditLimitPropMap);

        // 贷款合同、融资租赁合同
        Map<String, String> loanContractPropMap = new HashMap<>(16);
        // Loan- and lease-contract table: debt dates come from startdate and enddate, and status
        // from contractstatus.
        loanContractPropMap.put("org", "org");
        loanContractPropMap.put("status", "billstatus");
        loanContractPropMap.put("bizno", "contractno");
        loanContractPropMap.put("finorginfo", "creditor");
        loanContractPropMap.put("currency", "currency");
        loanContractPropMap.put("amount", "amount");
        loanContractPropMap.put("suretystatus", "contractstatus");
        loanContractPropMap.put("credit", "creditlimit");
        loanContractPropMap.put("debtstartdate", "startdate");
        loanContractPropMap.put("debtenddate", "enddate");
        entityBizPropMap.put("cfm_loancontractbill", loanContractPropMap);
        entityBizPropMap.put("fl_leasecontractbill", loanContractPropMap);

        // 贷款单据、提款单
        Map<String, String> loanBillPropMap = new HashMap<>(16);
        // Loan- and receipt-bill table: suretystatus is read from drawtype, and the debt starts at
        // startintdate.
        loanBillPropMap.put("org", "org");
        loanBillPropMap.put("status", "billstatus");
        loanBillPropMap.put("bizno", "billno");
        loanBillPropMap.put("finorginfo", "creditor");
        loanBillPropMap.put("currency", "currency");
        loanBillPropMap.put("amount", "amount");
        loanBillPropMap.put("suretystatus", "drawtype");
        loanBillPropMap.put("credit", "creditlimit");
        loanBillPropMap.put("debtstartdate", "startintdate");
        loanBillPropMap.put("debtenddate", "expiredate");
        entityBizPropMap.put("cfm_loanbill", loanBillPropMap);
        entityBizPropMap.put("fl_receiptbill", loanBillPropMap);
    }

    /**
     * Fields loaded when matching on the debt side. entry.debtbillid is needed so that
     * removeEntrysByBizId can later test each entry's link.
     */
    private static final String LOAD_SURETY_BY_DEBIT_PROPS = String.join(",",
            "id",
            "entry",
            "finorginfo",
            "finorgother",
            "bizstatus",
            "amount",
            "surplusamount",
            "settleaccount",
            "intdate",
            "term",
            "investorgtype",
            "currency",
            "expiredate",
            String.join(".", "entry", "debtbillid")
    );

    /**
     * Fields loaded when matching on the credit side. Only the id, status and credit entries are
     * fetched, because callers on this path work on entry_credit.
     */
    private static final String LOAD_SURETY_BY_CREDIT_PROPS = String.join(",",
            "id",
            "bizstatus",
            "entry_credit",
            String.join(".", "entry_credit", "creditbillid")
    );

    /**
     * Two-level lookup. For example, ("gm_letterofguarantee", "org") gives "applyorg". An unknown
     * entity returns null, and so does a known entity without the key, such as ("cfm_creditlimit",
     * "credit").
     */
    public static String getBizPropName(String entity, String prop) {
        if (!entityBizPropMap.containsKey(entity)) {
            return null;
        }
        Map<String, String> bizPropMap = entityBizPropMap.get(entity);
        return bizPropMap.get(prop);
    }

    /**
     * True when any release bill records this bill id with this type as its repayment bill. Both
     * fields must match.
     */
    public static boolean alreadySuretyRepay(Long billId, String bizType) {
        QFilter filter = new QFilter("repaybillid", "=", billId).and("repaybilltype", "=", bizType);
        return TmcDataServiceHelper.exists("fbd_suretyreleasebill", filter.toArray());
    }

    /**
     * 设置还款信息
     */
    private static void setEntrysDebtAmt(DynamicObject targetBill) {
        // Only draft entries (debttype cdm_payablebill) are marked as repaid, with the repay
        // amount set to the whole debtamt. Entries of other types are left as they were.
        DynamicObjectCollection entrys = targetBill.getDynamicObjectCollection("entry");
        for (DynamicObject entry : entrys) {
            String bizType = entry.getString("debttype");
            if ("cdm_payablebill".equals(bizType)) {//银行承兑汇票
                entry.set("repaydebt", true);
                entry.set("repaydebtamt", entry.getBigDecimal("debtamt"));
            }
        }
    }

    /**
     * No expiry date gives CURRENT. Otherwise the entry's repaydate is compared with it: repaid
     * 29th and expiring 30th gives INADVANCE, while repaid on or after the expiry instant gives
     * EXPIRE. A repaydate must be present whenever expiredate is set, since it is dereferenced.
     */
    private static String getReleaseType(DynamicObject suretyEntry, DynamicObject suretyBill) {
        Date expireDate = suretyBill.getDate("expiredate");
        if (EmptyUtil.isEmpty(expireDate)) {
            return SuretyReleaseTypeEnum.CURRENT.getValue();
        }
        Date repayDate = suretyEntry.getDate("repaydate");

        if (repayDate.before(expireDate)) {
            return SuretyReleaseTypeEnum.INADVANCE.getValue();
        }
        return SuretyReleaseTypeEnum.EXPIRE.getValue();

    }

    /**
     * Loads surety bills of every status whose debt entries point at this bill, and appends one
     * entry_surety row per surety bill. When none are found the bill is left unchanged.
     */
    public static void setSuretyInfo(DynamicObject bill) {

        QFilter idFilter = new QFilter("entry.debtbillid", "=", bill.getPkValue());
        // STPROPS is declared further down, but static fields are initialised before any static
        // method runs, so it is populated here.
        DynamicObject[] suretyBills = BusinessDataServiceHelper.load("fbd_suretybill", String.join(",", STPROPS),
                idFilter.toArray());
        if (EmptyUtil.isEmpty(suretyBills)) {
            return;
        }

        setSuretyEntryInfo(bill, suretyBills);
    }

    /**
     * Rows are appended and never cleared, so calling this twice on one bill duplicates them. The
     * bill's primary key must be a Long for the cast at the suretysource step.
     */
    public static void setSuretyEntryInfo(DynamicObject bill, DynamicObject[] suretyBills) {
        DynamicObjectCollection entrySurety = bill.getDynamicObjectCollection("entry_surety");
        for (DynamicObject suretyBill : suretyBills) {
            DynamicObject addNew = entrySurety.addNew();
            addNew.set("suretybill", suretyBill);
            addNew.set("suretyfinorg", suretyBill.getDynamicObject("finorginfo"));
            addNew.set("suretycurrency", suretyBill.getDynamicObject("currency"));
            addNew.set("suretyamount", suretyBill.getBigDecimal("amount"));
            addNew.set("suretyaccount", suretyBill.getDynamicObject("settleaccount"));
            addNew.set("suretyintdate", suretyBill.getDate("intdate"));
            addNew.set("suretyterm", suretyBill.getString("term"));
            addNew.set("suretyexpiredate", suretyBill.getDate("expiredate"));
            // The source is taken from the surety bill's debt entry that points back at this bill,
            // not from the surety bill header.
            addNew.set("suretysource", getSuretySource((Long) bill.getPkValue(), suretyBill));
        }
    }

    /**
     * Fields setSuretyInfo loads. entry.debtbillid and entry.suretysource are required by
     * getSuretySource.
     */
    private static final String[] STPROPS = new String[]{
            "finorginfo",
            "currency",
            "amount",
            "settleaccount",
            "intdate",
            "term",
            "expiredate",
            "entry.debtbillid",
            "entry.suretysource",
    };

    /**
     * Returns the suretysource of the first entry whose debtbillid equals id. When no entry
     * matches, it falls back to the hand-entered source.
     */
    private static String getSuretySource(Long id, DynamicObject suretyBill) {
        DynamicObjectCollection entrys = suretyBill.getDynamicObjectCollection("entry");

        for (DynamicObject entry : entrys) {
            Long debtBillId = entry.getLong("debtbillid");
            if (id.equals(debtBillId)) {
                return entry.getString("suretysource");
            }
        }
        return BillSourceEnum.HAND.getValue();
    }

    /**
     * 根据授信单据获取担保单
     */
    public static DynamicObject loadSuretyBillByCredit(Long creditId) {
        // Audited bills only. The first matching surety bill is returned, or null if there is
        // none.
        return loadSuretyByBizId(creditId, "cfm_creditlimit");
    }

    public static DynamicObject loadSuretyBillByDebitAllStatus(Long debitId) {
        // The empty entity name selects the debt-entry match. No status filter is applied.
        return (DynamicObject)loadSuretyByBizIdInternal(debitId, "", true, true);
    }

    public static DynamicObject loadSuretyBillByCreditAllStatus(Long creditId){
        // Credit-entry match with no status filter. The first bill found is returned.
        return (DynamicObject)loadSuretyByBizIdInternal(creditId, "cfm_creditlimit", true, true);
    }

    /**
     * 根据某个单据获取担保单
     */
    public static DynamicObject loadSuretyBillByDebit(Long debitId) {
        // Audited surety bills linked through a debt entry. Only the first is returned.
        return loadSuretyByBizId(debitId, "");
    }
     /**
     * 根据某个单据获取担保单
     */
    public static DynamicObject[] loadSuretyBillsByDebit(Long debitId) {
        // Same match as loadSuretyBillByDebit but returns every audited bill, or null rather than
        // an empty array.
        return loadSuretysByBizId(debitId, "");
    }

    /**
     * 由借款单或授信单获取对应的担保单
     */
    public static DynamicObject loadSuretyByBizId(Long bizId, String entityName) {
        // Single-result, audited-only path. The cast is valid because singleResult=true yields one
        // DynamicObject or null.
        return (DynamicObject)loadSuretyByBizIdInternal(bizId, entityName, false, true);
    }


    /**
     * 由借款单或授信单获取对应的全部担保单
     */
    public static DynamicObject[] loadSuretysByBizId(Long bizId, String entityName) {
        // Multi-result path. The internal loader returns the array itself, or null, which the cast
        // passes through.
        return (DynamicObject[])loadSuretyByBizIdInternal(bizId, entityName, false, false);
    }

    public static DynamicObject loadSuretyByBizIdAllStatus(Long bizId, String entityName){
        // Single result without the billstatus restriction.
        return (DynamicObject)loadSuretyByBizIdInternal(bizId, entityName, true, true);
    }

    public static DynamicObject[] loadSuretysByBizIdAllStatus(Long bizId, String entityName){
        // All matching surety bills in any status. removeSuretyLink uses this so that saved,
        // unaudited bills are also unlinked.
        return (DynamicObject[])loadSuretyByBizIdInternal(bizId, entityName, true, false);
    }

    /**
     * @param bizId      业务单据(贷款单据/授信单据) id
     * @param allStatus  全部状态
     * @param singleResult  只获取一条数据,否则返回全部
     * @param entityName 单据实体, 贷款单据可不用填写
     * @Return 单个担保单或担保单数组,无数据时返回null
     * @Description 由借款单或授信单获取对应的担保单
     */
    private static Object loadSuretyByBizIdInternal(Long bizId, String entityName, boolean allStatus, boolean singleResult) {
        QFilter qFilter;
        String selectProps;
        // Any name other than exactly "cfm_creditlimit" falls to the debt branch, including
        // "creditm_limit_framework" even though it shares the credit-limit property table.
        if (StringUtils.equals("cfm_creditlimit", entityName)) {
            qFilter = new QFilter("entry_credit.creditbillid", "=", bizId);
            selectProps = LOAD_SURETY_BY_CREDIT_PROPS;
        } else {
            qFilter = new QFilter("entry.debtbillid", "=", bizId);
            selectProps = LOAD_SURETY_BY_DEBIT_PROPS;
        }
        if (!allStatus) {
            // 只获取审核通过的
            qFilter = qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        }
        DynamicObject[] suretys = TmcDataServiceHelper.load("fbd_suretybill", selectProps, new QFilter[] {qFilter});
        // Empty results become null in both modes, so callers test for null rather than for
        // length.
        if (suretys == null || suretys.length == 0) {
            return null;
        }
        if(singleResult){
            // With several matches only the first element is kept, in whatever order the load
            // returns them.
            return suretys[0];
        } else{
            return suretys;
        }
    }

    /**
     * 是否允许关联多个担保单(贷款合同、贷款单、银行承兑汇票及其付款申请)
     */
    public static boolean isAllowMultipleSurety(String entity) {
        // Loan bills and this contract variant are treated as loan contracts before the membership
        // test. Any other name must appear in the list exactly, so fl_leasecontractbill gives
        // false.
        if ("cfm_loanbill".equals(entity) || "cfm_loancontract_bl_l".equals(entity)) {
            entity = "cfm_loancontractbill";
        }
        List<String> allowMultipleSuretyEntitys = Arrays.asList(
                "cfm_loancontractbill",
                "cdm_payablebill_ap_manual",
                "cdm_payablebill"
        );
        return allowMultipleSuretyEntitys.contains(entity);
    }

    /**
     * 所能获取的担保单明细
     */
    public static QFilter getSuretyEntryFilter(Long selectedId, String entityName) {
        // Same credit/debit choice as the internal loader, but without a status condition, so
        // callers can add their own.
        QFilter qFilter;
        if (StringUtils.equals("cfm_creditlimit", entityName)) {
            qFilter = new QFilter("entry_credit.creditbillid", "=", selectedId);
        } else {
            qFilter = new QFilter("entry.debtbillid", "=", selectedId);
        }
        return qFilter;
    }

    public static QFilter getBatchSuretyEntryFilter(List<Long> selectedIds, String entityName) {
        QFilter qFilter;
        if (StringUtils.equals("cfm_creditlimit", entityName)) {
            // The "in" form of getSuretyEntryFilter. It matches any surety bill linked to at least
            // one of the given ids.
            qFilter = new QFilter("entry_credit.creditbillid", "in", selectedIds);
        } else {
            qFilter = new QFilter("entry.debtbillid", "in", selectedIds);
        }
        return qFilter;
    }

    public static QFilter getSuretyEntryFilterWithSave(Long bizId, String entityName) {
        // Builds the plain link filter, then adds the SAVE-status condition to it.
        QFilter qFilter = getSuretyEntryFilter(bizId, entityName);
        // 只获取保存状态的担保单
        qFilter.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
        return qFilter;
    }

    public static DynamicObject[] loadSuretyAppendBill(Long bizId, String bizEntityName, String suretyEntityName) {
        QFilter qFilter = getSuretyEntryFilter(bizId, bizEntityName);
        // The field list follows the bill type, not the target entity. Any entity passed in
        // (append or release bills here) is queried with the same entry paths as fbd_suretybill.
        String selFields = "cfm_creditlimit".equals(bizEntityName) ?
                LOAD_SURETY_BY_CREDIT_PROPS : LOAD_SURETY_BY_DEBIT_PROPS;
        return TmcDataServiceHelper.load(suretyEntityName, selFields, new QFilter[]{qFilter});
    }

    /**
     * 批量取消连接担保单
     */
    public static void cancelSuretiesLink(DynamicObject[] bizBill) {
        // A null or empty array does nothing. Otherwise each bill is unlinked by its own
        // removeSuretyLink call, with its own save step.
        if (EmptyUtil.isEmpty(bizBill)) {
            return;
        }
        for (DynamicObject bill : bizBill) {    //批量处理业务单据
            removeSuretyLink(bill);
        }
    }

    /**
     * 根据业务单据id，删除担保单及其追加、解保单据中对应该业务单据的明细
     *
     * @return 返回第一张修改的担保单，无关联担保单时返回null
     */
    public static DynamicObject removeSuretyLink(DynamicObject bizBill) {
        if (EmptyUtil.isEmpty(bizBill)) {
            return null;
        }
        // The bill's id and its entity type name drive every lookup below. The type name chooses
        // between credit and debt matching.
        long bizId = bizBill.getLong("id");     //借款单id或者授信单id
        String bizEntityName = bizBill.getDataEntityType().getName(); //借款单或者授信单实体

        // Loading in every status also unlinks surety bills that are not yet audited. With none
        // found, the append and release bills are not touched either.
        DynamicObject[] suretys = loadSuretysByBizIdAllStatus(bizId, bizEntityName);
        if (suretys == null || suretys.length == 0) {
            return null;
        }
        // Append and release bills are loaded without a status filter, using the same link field
        // as the surety bills.
        DynamicObject[] suretyAppendBills = loadSuretyAppendBill(bizId, bizEntityName, "fbd_surety_append");
        boolean isResaveSuretyAppendBills = false;
        DynamicObject[] suretyReleaseBills = loadSuretyAppendBill(bizId, bizEntityName, "fbd_suretyreleasebill");
        boolean isResaveSuretyReleaseBills = false;

        boolean iscreditm = StringUtils.equals("cfm_creditlimit", bizEntityName);
        // Entries are removed in memory first. Nothing is persisted until the transaction below.
        removeEntrysByBizId(suretys, iscreditm, bizId);
        //维护担保单关联的担保单追加数据
        if(EmptyUtil.isNoEmpty(suretyAppendBills)){
            isResaveSuretyAppendBills = true;
            removeEntrysByBizId(suretyAppendBills, iscreditm, bizId);
        }
        //维护担保单关联的担保单解保数据
        if(EmptyUtil.isNoEmpty(suretyReleaseBills)){
            isResaveSuretyReleaseBills = true;
            removeEntrysByBizId(suretyReleaseBills, iscreditm, bizId);
        }

        // All three saves share one transaction. If any save throws, the transaction is marked for
        // rollback and the exception goes on to the caller.
        try (TXHandle tx = TX.required()) {
            try {
                SaveServiceHelper.save(suretys);
                // The flags skip saving arrays that were empty or null when loaded.
                if(isResaveSuretyAppendBills){
                    SaveServiceHelper.save(suretyAppendBills);
                }
                if(isResaveSuretyReleaseBills){
                    SaveServiceHelper.save(suretyReleaseBills);
                }
            } catch (Exception e) {
                tx.markRollback();
                e.printStackTrace();
                throw e;
            }
        }
        // The first loaded surety bill is returned after its entries have been removed and saved.
        return suretys[0];
    }

    /**
     * 移除担保单中与选择的业务单据相关或业务单据为空的明细
     */
    static void removeEntrysByBizId(DynamicObject[] suretyBills, boolean iscreditm, long bizId){
        // On the credit side, entries are matched through the referenced credit bill's id. Entries
        // with no credit bill are removed as well.
        if (iscreditm) {
            Arrays.stream(suretyBills).forEach(suretyBill ->
                suretyBill.getDynamicObjectCollection("entry_credit").removeIf(
                        entry -> EmptyUtil.isEmpty(entry.getDynamicObject("creditbillid"))
                                || entry.getDynamicObject("creditbillid").getLong("id") == bizId
                )
            );
        } else {
            // On the debt side, an entry goes when its debtbillid is empty by EmptyUtil or equals
            // bizId. For example, with entries 101, 102 and an empty one and bizId 101, only 102
            // remains.
            Arrays.stream(suretyBills).forEach(suretyBill ->
                suretyBill.getDynamicObjectCollection("entry").removeIf(
                        entry -> EmptyUtil.isEmpty(entry.getLong("debtbillid"))
                                || entry.getLong("debtbillid") == bizId
                )
            );
        }
    }
}
