/*
 * Keeps guarantee-use records (gm_guaranteeuse) that link guarantee contracts to the business
 * bills they secure, and keeps each guarantee contract's status and duty amounts in step with
 * those records. Bills are read through entityBizPropMap, which maps logical fields such as
 * bizamount or debtor to each entity's own property names. Each bill's entry_gcontract rows become
 * GuaranteeUseBean objects, and the records for a source bill are written by deleting all of them
 * and inserting the new set. Later calls act on the records by source bill id: confirm and cancel
 * change billstatus, return and cancel-return edit return entries and recompute gdebtbalance, and
 * lift zeroes or restores ratio and balance. Each of these ends by recomputing the contract's
 * amounts from audited records, so records must be saved before they can be confirmed or returned
 * against.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;
import kd.tmc.fbp.common.util.EmptyUtil;

public class GuaranteeUseHelper {

    public static final String IS_DELETE_GUARANTEE_ENTRY = "isDeleteGuaranteeEntry";

    public static final String YES = "yes";
    public static final String NO = "no";

    /**
     * Passed as the algorithm key to QueryServiceHelper.queryDataSet in getDraftIds, so the
     * DataSet is tagged with this class as its builder.
     */
    private static final String CLASS_NAME = "GuaranteeUseHelper";

    /**
     * Fields read when use records are turned back into bill rows or credit-limit lists.
     * gcontract.guaranteevarieties feeds getCreditGuarantee, and gratio with gdebtbalance feeds
     * getGStatus, so removing any of them breaks genContractUseInfo.
     */
    protected static final String[] GUARANTEE_USE_PROPS = new String[]{
            "gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency",
            "gcontract.guaranteevarieties", "gratio", "gexchrate", "gsrcbillid", "gsrcbilltype",
            "gdebtbalance", "gsrcbillbizamount"
    };

    /**
     * Fields loaded by returnGuaranteeUse and cancelReturnGuaranteeUse. The creditor fields build
     * the grouping key, the return_entry sub-fields are edited and summed, and gsrcbillbizamount,
     * gratio and gdebtamount give the recomputed balance. Both methods need every one of these
     * loaded.
     */
    private static String[] gcProps = new String[]{
            "gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency",
            "gratio", "gsrcbillid", "gsrcbilltype", "gsrcbillbizamount", "gexchrate",
            "gdebtamount", "gdebtbalance", "gcreditortype", "gcreditor", "gcreditortext",
            "return_entry", "return_entry.e_returnamount", "return_entry.e_returnbillid", "return_entry.e_returnbilltype"
    };
// 1 获取业务单据相关属性名
    /** 实体->（业务属性名->实际属性名）映射关系*/
    private static final Map<String, Map<String, String>> entityBizPropMap = new HashMap<>(16);

    static {
        /** 保函 */
        Map<String, String> lgBizPropMap = new HashMap<>(16);
        // Each entity gets a map from logical keys (bizamount, bizcurrency, debtor, bizcparty,
        // bizguaranteeway, bizstartdate, bizenddate, head_creditlimit, entry_creditlimit) to its
        // own property name. getBizPropName is the only reader, and a key left out of an entity's
        // map reads as null.
        lgBizPropMap.put("bizamount", "amount");
        lgBizPropMap.put("bizcurrency", "currency");
        lgBizPropMap.put("debtor", "applyorg");
        lgBizPropMap.put("bizcparty", "finorginfo");
        lgBizPropMap.put("bizguaranteeway", "guaranteeway");
        lgBizPropMap.put("bizstartdate", "startdate");
        lgBizPropMap.put("bizenddate", "expiredate");
        lgBizPropMap.put("head_creditlimit", "creditlimit");
        // The same map instance is then registered for the guarantee application entity, so a
        // change to it affects both entities.
        entityBizPropMap.put("gm_letterofguarantee", lgBizPropMap);
    // 保函申请单
       entityBizPropMap.put("gm_letterofguaapply", lgBizPropMap);

        /* 贷款合同(债务人：所属组织；债权人：金融机构) */
        Map<String, String> cfmContBizPropMap = new HashMap<>(16);
        cfmContBizPropMap.put("bizamount", "amount");
        cfmContBizPropMap.put("bizcurrency", "currency");
        cfmContBizPropMap.put("debtor", "org");
        cfmContBizPropMap.put("debtorid", "debtor");

        cfmContBizPropMap.put("creditor", "creditorg");
        cfmContBizPropMap.put("creditorid", "creditor");
        cfmContBizPropMap.put("textcreditor", "textcreditor");
        // The counterparty is read from textcreditor. saveGuaranteeUse uses the value as is, or
        // its name when the value is a DynamicObject.
        cfmContBizPropMap.put("bizcparty", "textcreditor");
        cfmContBizPropMap.put("bizguaranteeway", "guarantee");
        cfmContBizPropMap.put("bizstartdate", "startdate");
        cfmContBizPropMap.put("bizenddate", "enddate");
        cfmContBizPropMap.put("head_creditlimit", "creditlimit");
        // entry_creditlimit names the credit-limit field on syndicate rows. getBankSyncMap reads
        // it to skip rows without a limit when a loan contract does not occupy the limit.
        cfmContBizPropMap.put("entry_creditlimit", "e_creditlimit");
       // 贷款合同单
       entityBizPropMap.put("cfm_loancontractbill", cfmContBizPropMap);
       // 融资租赁合同
       entityBizPropMap.put("fl_leasecontractbill_init", cfmContBizPropMap);
       // Both lease-contract entities share this map. saveGuaranteeUse also stores records of the
       // _init entity under the plain lease-contract type.
       entityBizPropMap.put("fl_leasecontractbill", cfmContBizPropMap);
       // 投资合同
       entityBizPropMap.put("cim_invest_contract", cfmContBizPropMap);
       // 合同申请
       entityBizPropMap.put("cfm_contract_apply", cfmContBizPropMap);
       entityBizPropMap.put("cim_contract_apply", cfmContBizPropMap);
       entityBizPropMap.put("fl_contract_apply", cfmContBizPropMap);


        /* 结算中心贷款合同(债务人：所属组织；债权人：结算中心) */
        Map<String, String> cimContBizPropMap = new HashMap<>(16);
        cimContBizPropMap.put("bizamount", "amount");
        cimContBizPropMap.put("bizcurrency", "currency");
        cimContBizPropMap.put("debtor", "org");
        cimContBizPropMap.put("debtorid", "debtor");

        cimContBizPropMap.put("creditor", "settlecenter");
        cimContBizPropMap.put("textcreditor", "textcreditor");
        cimContBizPropMap.put("bizcparty", "textcreditor");
        cimContBizPropMap.put("bizguaranteeway", "guarantee");
        cimContBizPropMap.put("bizstartdate", "startdate");
        cimContBizPropMap.put("bizenddate", "enddate");
        cimContBizPropMap.put("head_creditlimit", "creditlimit");
        // Settlement-centre contracts map creditor to settlecenter and have no entry_creditlimit
        // key, so getBizPropName returns null for that key on these entities.
        entityBizPropMap.put("ifm_loancontractbill", cimContBizPropMap);
        entityBizPropMap.put("ifm_contract_apply", cimContBizPropMap);


        /** 贷款单 --> cfm_loanbill */
        Map<String, String> cfmLoanBizPropMap = new HashMap<>(16);
        cfmLoanBizPropMap.put("bizamount", "drawamount");
        cfmLoanBizPropMap.put("bizcurrency", "currency");
        cfmLoanBizPropMap.put("debtor", "org");
        cfmLoanBizPropMap.put("bizcparty", "textcreditor");
        // 担保方式,从关联业务合同上取
        cfmLoanBizPropMap.put("bizguaranteeway", "loancontractbill.guarantee");
        cfmLoanBizPropMap.put("bizstartdate", "bizdate");
        cfmLoanBizPropMap.put("bizenddate", "expiredate");
        cfmLoanBizPropMap.put("head_creditlimit", "creditlimit");
        cfmLoanBizPropMap.put("entry_creditlimit", "e_bankcreditlimit");
        // 贷款单
        entityBizPropMap.put("cfm_loanbill", cfmLoanBizPropMap);
        // Settlement-centre loan bills and lease receipt bills share the loan-bill map, so one
        // edit here changes all three entities.
        entityBizPropMap.put("ifm_loanbill", cfmLoanBizPropMap);

        entityBizPropMap.put("fl_receiptbill", cfmLoanBizPropMap);

        /** 债券贷款单 --> cfm_loanbill_bond */
        Map<String, String> cfmLoanBizBondPropMap = new HashMap<>(16);
        cfmLoanBizBondPropMap.put("bizamount", "drawamount");
        cfmLoanBizBondPropMap.put("bizcurrency", "currency");
        cfmLoanBizBondPropMap.put("debtor", "org");
        // An explicit null value. getBizPropName returns null for bizcparty here, exactly as it
        // would for a key that is absent.
        cfmLoanBizBondPropMap.put("bizcparty", null);
        cfmLoanBizBondPropMap.put("bizguaranteeway", "guaranteeway");
        cfmLoanBizBondPropMap.put("bizstartdate", "bizdate");
        cfmLoanBizBondPropMap.put("bizenddate", "expiredate");
        // Here head_creditlimit names the field e_creditlimit, which sits on investor rows.
        // getBankSyncMap reads it from each investor_entry row and leaves out investors whose
        // value is empty.
        cfmLoanBizBondPropMap.put("head_creditlimit", "e_creditlimit");
        entityBizPropMap.put("cfm_loanbill_bond", cfmLoanBizBondPropMap);

        /** 投资贷款单 --> cim_invest_loanbill */
        Map<String, String> cfmInvestLoanBizPropMap = new HashMap<>(16);
        cfmInvestLoanBizPropMap.put("bizamount", "drawamount");
        cfmInvestLoanBizPropMap.put("bizcurrency", "currency");
        cfmInvestLoanBizPropMap.put("debtor", "org");
        cfmInvestLoanBizPropMap.put("bizcparty", "textcreditor");
        // 担保方式,从关联业务合同上取
        cfmInvestLoanBizPropMap.put("bizguaranteeway", "loancontractbill.guarantee");
        cfmInvestLoanBizPropMap.put("bizstartdate", "bizdate");
        cfmInvestLoanBizPropMap.put("bizenddate", "expiredate");
        cfmInvestLoanBizPropMap.put("head_creditlimit", "creditlimit");
        entityBizPropMap.put("cim_invest_loanbill", cfmInvestLoanBizPropMap);


        /* 授信额度 */
        // bizamount : 总额
        // bizcurrency： 币种
        // debtor： 所属组织
        // bizcparty：金融机构
        Map<String, String> creditmBizPropMap = new HashMap<>(16);
        // Credit limits have no head_creditlimit or entry_creditlimit key. Their use records are
        // found by gsrcbilltype cfm_creditlimit or creditm_limit_framework in
        // getGuaranteeUseBills.
        creditmBizPropMap.put("bizamount", "totalamt");
        creditmBizPropMap.put("bizcurrency", "currency");
        creditmBizPropMap.put("debtor", "org");
        creditmBizPropMap.put("bizcparty", "bank");
        creditmBizPropMap.put("bizguaranteeway", "guartype");
        creditmBizPropMap.put("bizstartdate", "startdate");
        creditmBizPropMap.put("bizenddate", "enddate");
        entityBizPropMap.put("cfm_creditlimit", creditmBizPropMap);

        entityBizPropMap.put("creditm_limit_framework", creditmBizPropMap);

        /** 信用证 */
        Map<String, String> letterCreditBizPropMap = new HashMap<>(16);
        letterCreditBizPropMap.put("bizamount", "amount");
        letterCreditBizPropMap.put("bizcurrency", "currency");
        letterCreditBizPropMap.put("debtor", "org");
        letterCreditBizPropMap.put("bizcparty", "bank");
        letterCreditBizPropMap.put("bizguaranteeway", "guarantee");
        letterCreditBizPropMap.put("bizstartdate", "bizdate");
        letterCreditBizPropMap.put("bizenddate", "dealbilltermend");
        letterCreditBizPropMap.put("head_creditlimit", "creditlimit");
        entityBizPropMap.put("lc_lettercredit", letterCreditBizPropMap);
        entityBizPropMap.put("lc_lettercredit_init", letterCreditBizPropMap);
        entityBizPropMap.put("lc_bizapply", letterCreditBizPropMap);

        /* 应付票据 */
        Map<String, String> payableBillBizPropMap = new HashMap<>(16);
        payableBillBizPropMap.put("bizamount", "amount");
        payableBillBizPropMap.put("bizcurrency", "currency");
        payableBillBizPropMap.put("debtor", "drawercompany");
        payableBillBizPropMap.put("bizcparty", "receivername");
        payableBillBizPropMap.put("bizguaranteeway", "guarantee");
        payableBillBizPropMap.put("bizstartdate", "issuedate");
        payableBillBizPropMap.put("bizenddate", "draftbillexpiredate");
        payableBillBizPropMap.put("head_creditlimit", "creditlimit");
        entityBizPropMap.put("cdm_payablebill", payableBillBizPropMap);

        /* 贷款申请单 */
        Map<String, String> loanApplyBizPropMap = new HashMap<>(16);
        loanApplyBizPropMap.put("bizamount", "amount");
        loanApplyBizPropMap.put("bizcurrency", "currency");
        loanApplyBizPropMap.put("debtor", "company");
        loanApplyBizPropMap.put("bizcparty", "textcreditor");
        loanApplyBizPropMap.put("bizguaranteeway", "guarantee");
        loanApplyBizPropMap.put("bizstartdate", "startdate");
        loanApplyBizPropMap.put("bizenddate", "enddate");
        loanApplyBizPropMap.put("head_creditlimit", "creditlimit");
        entityBizPropMap.put("cfm_loan_apply", loanApplyBizPropMap);
        // 融资租赁申请
        entityBizPropMap.put("fl_financelease_apply", loanApplyBizPropMap);

        /* 业务交易单 */
        Map<String, String> bizDealBizPropMap = new HashMap<>(16);
        bizDealBizPropMap.put("bizamount", "amount");
        bizDealBizPropMap.put("bizcurrency", "currency");
        bizDealBizPropMap.put("debtor", "org");
        bizDealBizPropMap.put("bizcparty", "creditor");
        bizDealBizPropMap.put("bizguaranteeway", "guarantee");
        bizDealBizPropMap.put("bizstartdate", "startdate");
        bizDealBizPropMap.put("bizenddate", "enddate");
        entityBizPropMap.put("ifm_bizdealbill", bizDealBizPropMap);

        /* 手工应付票据 */
        Map<String, String> payableBillApPropMap = new HashMap<>(16);
        // saveGuaranteeUse overrides two of these keys for the manual payable bill. bizenddate is
        // read from entryentity rows and the latest date wins. bizcparty only decides whether to
        // look up the counterparty, which then comes from accepterfinorg.bebank.
        payableBillApPropMap.put("bizamount", "amounttotal");
        payableBillApPropMap.put("bizcurrency", "currency");
        payableBillApPropMap.put("debtor", "company");
        payableBillApPropMap.put("bizcparty", "receiverbank");
        payableBillApPropMap.put("bizguaranteeway", "guarantee");
        payableBillApPropMap.put("bizstartdate", "bizdate");
        payableBillApPropMap.put("bizenddate", "draftbillexpiredate");
        payableBillApPropMap.put("head_creditlimit", "creditlimit");
        entityBizPropMap.put("cdm_payablebill_ap_manual", payableBillApPropMap);

        // 贷款合同-债券
        Map<String, String> loanContractBondMap = new HashMap<>();
        loanContractBondMap.put("bizguaranteeway", "guarantee");
        // Bond loan contracts take amount, currency and start date from their sync-draw fields.
        // head_creditlimit names the investor-row limit field e_creditlimit_inv.
        loanContractBondMap.put("bizamount", "syncdrawamount");
        loanContractBondMap.put("bizcurrency", "syncdrawcurrency");
        loanContractBondMap.put("debtor", "org");
        loanContractBondMap.put("bizstartdate", "syncbizdate");
        loanContractBondMap.put("bizenddate", "expiredate");
        loanContractBondMap.put("head_creditlimit", "e_creditlimit_inv");

        entityBizPropMap.put("cfm_loancontract_bo", loanContractBondMap);

        /** 期初单 */
        Map<String, String> initBillMap = new HashMap<>();
        // Initial bills map only guarantee way, currency and debtor. Every other key returns null
        // from getBizPropName for these five entities.
        initBillMap.put("bizguaranteeway", "guarantee");                   // 担保方式
        initBillMap.put("bizcurrency", "currency");                   // 币种
        initBillMap.put("debtor", "org");                   // 债务人
        entityBizPropMap.put("cfm_initbill_b", initBillMap);
        entityBizPropMap.put("cfm_initbill", initBillMap);
        entityBizPropMap.put("ifm_initbill", initBillMap);
        entityBizPropMap.put("cfm_initbill_bond", initBillMap);
        entityBizPropMap.put("cim_invest_initbill", initBillMap);
    }

    /**
     * Returns the entity's property name for a logical key. Null means the entity is not
     * registered, the key is absent, or the key is mapped to null, and callers cannot tell these
     * cases apart.
     */
    @SdkDeprecated
    public static String getBizPropName(String entity, String prop) {
        Map<String, String> bizPropMap = entityBizPropMap.get(entity);
        if (bizPropMap == null) {
            return null;
        }
        return bizPropMap.get(prop);
    }
// 2  保存担保合同使用记录
    @SdkDeprecated
    public static void saveGuaranteeUse(List<GuaranteeUseBean> gUseBeanList) {
        // Builds all new records first, then deletes every record whose gsrcbillid is among the
        // beans' source bills, then saves the new set. Calling it again for the same bills
        // therefore replaces their records instead of adding more.
        List<DynamicObject> gUseDOList = new ArrayList<>(gUseBeanList.size());
        List<Long> srcBillIds = new ArrayList<>(gUseBeanList.size());

        // 查询出所有担保合同币种
        List<Long> gContractIds = gUseBeanList.stream().map(v -> v.getgContractId()).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", gContractIds);
        // One load fetches the currency of every referenced contract. The loop can then set
        // gcurrency and pick the rounding precision without a query per bean.
        DynamicObject[] gContracts = TmcDataServiceHelper.load("gm_guaranteecontract", "id,currency", new QFilter[]{idFilter});
        Map<Object, DynamicObject> gContractMap = Arrays.stream(gContracts).collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v.getDynamicObject("currency")));

        for (int i = 0; i < gUseBeanList.size(); i++) {
            GuaranteeUseBean gUse = gUseBeanList.get(i);
            DynamicObject newDO = TmcDataServiceHelper.newDynamicObject("gm_guaranteeuse");
            newDO.set("gcontract", gUse.getgContractId());
            // A bean whose contract id was not loaded gets a null currency, and the precision
            // below then falls back to 2 decimals.
            DynamicObject currency = gContractMap.get(gUse.getgContractId());
            newDO.set("gcurrency", currency);

            newDO.set("gratio", gUse.getgRatio());
            newDO.set("gcomment", gUse.getComment());
            newDO.set("gamount", gUse.getgAmount());
            newDO.set("gexchrate", gUse.getExchrate());
            newDO.set("gsrcbillbizamount", gUse.getBizAmount());
            newDO.set("gdebtorg", gUse.getDebtOrgId());
            newDO.set("gdebtorgtext", gUse.getDebtOrgText());
            newDO.set("gdebtcurrency", gUse.getDebtCurrencyId());
            newDO.set("gdebtstartdate", gUse.getDebtStartDate());
            newDO.set("gdebtenddate", gUse.getDebtEndDate());
            newDO.set("gcparty", gUse.getCparty());
            newDO.set("gsrcbillid", gUse.getSrcBillId());
            newDO.set("gsrcbillno", gUse.getSrcBillNo());
            newDO.set("gsrcbilltype", gUse.getSrcBillType());
            newDO.set("gcreditortype", gUse.getgCreditorType());
            newDO.set("gcreditor", gUse.getgCreditor());
            newDO.set("gcreditortext", gUse.getgCreditorText());
            // 带入已有归还明细，并按归还金额计算担保余额
            BigDecimal returnAmount = Constants.ZERO;
            // Return entries already on the bean are copied across, so a re-save keeps the amounts
            // already returned. Their total lowers the starting balance.
            if (EmptyUtil.isNoEmpty(gUse.getReturnList())) {
                DynamicObjectCollection returnEntrys = newDO.getDynamicObjectCollection("return_entry");
                for (GuaranteeUseReturnBean ret: gUse.getReturnList()) {
                    returnAmount = returnAmount.add(ret.getReturnAmount());
                    DynamicObject newRet = returnEntrys.addNew();
                    newRet.set("e_returnamount", ret.getReturnAmount());
                    newRet.set("e_returnbillid", ret.getReturnBillId());
                    newRet.set("e_returnbilltype", ret.getReturnBillType());
                }
                newDO.set("return_entry", returnEntrys);
            }
            // gdebtamount keeps the original guaranteed amount. liftGuaranteeUse and
            // cancelReturnGuaranteeUse read it later to restore the ratio or the balance.
            newDO.set("gdebtamount", gUse.getgAmount());
            int precision = currency != null ? currency.getInt("amtprecision") : 2;
            // Returned amounts are scaled by the ratio, treated as a percentage, and rounded
            // HALF_UP to the currency precision before they are subtracted. Example: gAmount 600,
            // gRatio 60 and returns of 200 give 200×60/100 = 120.00, so gdebtbalance is 480.
            returnAmount = returnAmount.multiply(gUse.getgRatio()).divide(Constants.ONE_HUNDRED, precision, RoundingMode.HALF_UP);
            newDO.set("gdebtbalance", gUse.getgAmount().subtract(returnAmount));
            gUseDOList.add(newDO);
            srcBillIds.add(gUse.getSrcBillId());
        }
        // 删除已经存在的担保使用信息
        if (EmptyUtil.isNoEmpty(srcBillIds)) {
            // Deletes every record of these source bills whatever its status, including records
            // for contracts no longer on the bill, before the new set is saved.
            DeleteServiceHelper.delete("gm_guaranteeuse", new QFilter[]{new QFilter("gsrcbillid", "in", srcBillIds)});
        }

        if (EmptyUtil.isNoEmpty(gUseDOList)) {
            SaveServiceHelper.save(gUseDOList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Turns bills' entry_gcontract rows into beans and passes them to the bean overload. All bills
     * are treated as the first bill's entity, because property names are resolved once from it.
     * formId, when given, replaces the entity name as the stored source bill type.
     */
    public static void saveGuaranteeUse(DynamicObject[] dataEntities, String... formId) {
        if (EmptyUtil.isEmpty(dataEntities)) {
            return;
        } else {
            String entityName = dataEntities[0].getDataEntityType().getName();
            String cPartyPropName = getBizPropName(entityName, "bizcparty");
            String orgPropName = getBizPropName(entityName, "debtor");
            String ccyPropName = getBizPropName(entityName, "bizcurrency");
            String startDatePropName = getBizPropName(entityName, "bizstartdate");
            String endDatePropName = getBizPropName(entityName, "bizenddate");
            String bizAmountPropName = getBizPropName(entityName, "bizamount");
            List<GuaranteeUseBean> gUseList = new ArrayList<>(dataEntities.length);
            List<Long> deleteBizIds = new ArrayList<>(dataEntities.length);

            for (DynamicObject srcBill : dataEntities) {
                Long srcBillId = srcBill.getLong("id");
                DynamicObjectCollection gContractDC = srcBill.getDynamicObjectCollection("entry_gcontract");
                // Reads the bill's current use records so their return entries survive the
                // delete-and-resave done by the bean overload. Returns are posted per creditor, so
                // each guarantee row gets the returns of its creditor's records, keyed as
                // returnGuaranteeUse groups them, or by "" for records without a creditor.
                DynamicObject[] guaranteeUses = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", gcProps), new QFilter[]{new QFilter("gsrcbillid", "=", srcBillId)});
                Map<String, List<GuaranteeUseReturnBean>> returnBeanMap = new HashMap<>(16);
                for (DynamicObject guaranteeUse : guaranteeUses) {
                    List<GuaranteeUseReturnBean> returnBeanList = new ArrayList<>();
                    returnBeanMap.put(getCreditorKey(guaranteeUse.getString("gcreditortype"), guaranteeUse.getLong("gcreditor")), returnBeanList);
                    DynamicObjectCollection returnEntrys = guaranteeUse.getDynamicObjectCollection("return_entry");

                    for (DynamicObject returnEntry : returnEntrys) {
                        GuaranteeUseReturnBean returnBean = new GuaranteeUseReturnBean();
                        returnBean.setBizBillId(srcBillId);
                        returnBean.setReturnBillId(returnEntry.getLong("e_returnbillid"));
                        returnBean.setReturnBillType(returnEntry.getString("e_returnbilltype"));
                        returnBean.setReturnAmount(returnEntry.getBigDecimal("e_returnamount"));
                        returnBeanList.add(returnBean);
                    }
                }

                // A bill with no guarantee rows has its records deleted and none written.
                if (EmptyUtil.isEmpty(gContractDC)) {
                    deleteBizIds.add(srcBillId);
                } else {
                    String srcBillType = EmptyUtil.isEmpty(formId) ? srcBill.getDataEntityType().getName() : formId[0];
                    // The lease-contract initial entity is stored under the regular lease-contract
                    // type, so records of both are found with the same gsrcbilltype.
                    if (EmptyUtil.equals(srcBillType, "fl_leasecontractbill_init")) {
                        srcBillType = "fl_leasecontractbill";
                    }

                    String billNo = srcBill.getString("billno");
                    DynamicObject bizOrg = srcBill.getDynamicObject(orgPropName);
                    DynamicObject bizCurrency = srcBill.getDynamicObject(ccyPropName);
                    // A missing debtor or currency becomes id 0 and an empty name rather than
                    // null.
                    Long debtOrgId = bizOrg == null ? 0L : bizOrg.getLong("id");
                    String debtOrgName = bizOrg == null ? "" : bizOrg.getString("name");
                    Long debtCcyId = bizCurrency == null ? 0L : bizCurrency.getLong("id");
                    Date startDate = srcBill.getDate(startDatePropName);
                    Date endDate;
                    if ("cdm_payablebill_ap_manual".equals(srcBillType)) {
                        // 取分录中最晚的到期日
                        DynamicObjectCollection entryEntityCol = srcBill.getDynamicObjectCollection("entryentity");
                        // Sorts the entry rows in place by end date, descending, so the first row
                        // holds the latest date. An empty or null entry uses the current time as
                        // the end date.
                        if (entryEntityCol != null && entryEntityCol.size() >= 1) {
                            Collections.sort(entryEntityCol, (row1, row2) -> row2.getDate(endDatePropName).compareTo(row1.getDate(endDatePropName)));
                            endDate = entryEntityCol.get(0).getDate(endDatePropName);
                        } else {
                            endDate = new Date();
                        }
                    } else {
                        endDate = srcBill.getDate(endDatePropName);
                    }

                    BigDecimal bizAmount = srcBill.getBigDecimal(bizAmountPropName);
                    // Per-creditor amounts keyed by creditor type concatenated with creditor id;
                    // for example "bank" and 200 give "bank200". The map is consulted only for
                    // multi-creditor entities.
                    Map<String, BigDecimal> bizAmountMap = getBankSyncMap(entityName, srcBill);
                    Object cParty = null;
                    if (EmptyUtil.isNoEmpty(cPartyPropName)) {
                        if ("cdm_payablebill_ap_manual".equals(srcBillType)) {
                            // For manual payable bills the counterparty is the accepting
                            // organisation's bank. If that organisation is empty, cParty stays
                            // null.
                            DynamicObject acceptFinOrg = srcBill.getDynamicObject("accepterfinorg");
                            if (EmptyUtil.isNoEmpty(acceptFinOrg)) {
                                cParty = acceptFinOrg.getDynamicObject("bebank");
                            }
                        } else {
                            cParty = srcBill.get(cPartyPropName);
                        }

                        // Reference values are reduced to their name, so the bean carries text as
                        // its counterparty.
                        if (cParty instanceof DynamicObject) {
                            cParty = ((DynamicObject)cParty).getString("name");
                        }
                    }

                    for (DynamicObject gc : gContractDC) {
                        // Rows with no contract chosen are skipped and produce no record.
                        if (!EmptyUtil.isEmpty(gc.getDynamicObject("gcontract"))) {
                            GuaranteeUseBean gUse = new GuaranteeUseBean();
                            gUse.setSrcBillId(srcBillId);
                            gUse.setSrcBillType(srcBillType);
                            gUse.setSrcBillNo(billNo);
                            Long gcContractId = gc.getDynamicObject("gcontract").getLong("id");
                            gUse.setgContractId(gcContractId);
                            // Multi-creditor entities use the business amount of the row's own
                            // creditor when the map holds it. Otherwise, and for every other
                            // entity, the bill's header amount is used.
                            gUse.setBizAmount(getMultiCreditorFlag(entityName) && bizAmountMap.containsKey(gc.getString("gcreditortype") + gc.getString("gcreditor")) ? bizAmountMap.get(gc.getString("gcreditortype") + gc.getLong("gcreditor")) : bizAmount);
                            gUse.setComment(gc.getString("gcomment"));
                            gUse.setgAmount(gc.getBigDecimal("gamount"));
                            gUse.setgRatio(gc.getBigDecimal("gratio"));
                            gUse.setExchrate(gc.getBigDecimal("gexchrate"));
                            gUse.setDebtOrgId(debtOrgId);
                            gUse.setDebtOrgText(debtOrgName);
                            gUse.setDebtCurrencyId(debtCcyId);
                            gUse.setCparty((String)cParty);
                            gUse.setDebtStartDate(startDate);
                            gUse.setDebtEndDate(endDate);
                            // Creditor fields are copied only for multi-creditor entities.
                            // returnGuaranteeUse later groups records by them.
                            if (getMultiCreditorFlag(entityName)) {
                                gUse.setgCreditorType(gc.getString("gcreditortype"));
                                gUse.setgCreditor(gc.getLong("gcreditor"));
                                gUse.setgCreditorText(gc.getString("gcreditortext"));
                            }

                            List<GuaranteeUseReturnBean> returnBeanList = returnBeanMap.get(getMultiCreditorFlag(entityName) ? getCreditorKey(gc.getString("gcreditortype"), gc.getLong("gcreditor")) : "");
                            if (EmptyUtil.isNoEmpty(returnBeanList)) {
                                gUse.setReturnList(returnBeanList);
                            }

                            gUseList.add(gUse);
                        }
                    }
                }
            }

            // Deletes run before saves. The bean overload then deletes again by source bill id
            // before it inserts.
            if (EmptyUtil.isNoEmpty(deleteBizIds)) {
                deleteGuaranteeUse(deleteBizIds);
            }

            if (EmptyUtil.isNoEmpty(gUseList)) {
                saveGuaranteeUse(gUseList);
            }

        }
    }

    /**
     * Creditor type followed by creditor id, e.g. "bank200", or "" when either is missing. Both
     * saveGuaranteeUse and returnGuaranteeUse group use records by this key.
     */
    private static String getCreditorKey(String creditorType, long creditor) {
        return EmptyUtil.isNoEmpty(creditorType) && creditor != 0L ? creditorType + creditor : "";
    }

    /**
     * 获取是否根据债权人信息记录担保方案使用
     *
     * @param entityName 实体
     */
    public static boolean getMultiCreditorFlag(String entityName) {
        // Entities whose guarantee rows carry a creditor type and id. Their use records are priced
        // per creditor in saveGuaranteeUse and grouped per creditor in returnGuaranteeUse.
        return "cfm_loancontractbill".equals(entityName)
                || "cfm_contract_apply".equals(entityName)
                || "ifm_loancontractbill".equals(entityName)
                || "cfm_loanbill".equals(entityName)
                || "cfm_loancontract_bo".equals(entityName)
                || "cfm_loanbill_bond".equals(entityName)
                || "ifm_loanbill".equals(entityName)
                || "cim_invest_contract".equals(entityName)
                || "cim_invest_loanbill".equals(entityName);
    }
    /**
     * 获取担保方案使用中需要使用的金额等信息
     * 包含信息：  金融机构信息 + 当前金融机构额度中的金额
     *
     * @param entityName 实体名称
     * @param iDataModel 数据模型
     * @param rowIdx 当前额度行序
     *
     * @return 获取额度中金融机构信息及金额
     */
    public static Map<String, Object> getBankSyncMap(String entityName, IDataModel iDataModel, int rowIdx) {
        // Gives the creditor and amount for one guarantee row being edited, under the keys
        // gsrcbizamount, gcreditortype, gcreditor and gcreditortext. Entities outside the loan and
        // bond branches get an empty map.
        Map<String, Object> bankSyncMap = new HashMap<>(4);
        // 贷款合同/贷款单
        if ("cfm_loancontractbill".equals(entityName)
                || "cim_invest_contract".equals(entityName)
                || "ifm_loancontractbill".equals(entityName)
                || "cfm_loanbill".equals(entityName)
                || "ifm_loanbill".equals(entityName)
        ) {
            // The header creditor is used only when both its type and its id are set.
            String creditorType = (String) iDataModel.getValue("creditortype");
            Long creditor = (Long) iDataModel.getValue("creditor");
            if (EmptyUtil.isNoEmpty(creditorType) && creditor != null) {
                // 是否同步占额度
                boolean isContractOccupy = true;
                List<String> contractEntity = Arrays.asList("cfm_loancontractbill", "ifm_loancontractbill", "cim_invest_contract");
                if (contractEntity.contains(entityName)) {
                    boolean isSyncDraw = (Boolean) iDataModel.getValue("issyncdraw");
                    boolean isSyncCreditLimit = EmptyUtil.isNoEmpty(iDataModel.getProperty("synccreditlimit")) && EmptyUtil.isNoEmpty(iDataModel.getValue("synccreditlimit"));
                    if (isSyncDraw && isSyncCreditLimit) {
                        // 贷款合同是否占额度
                        DynamicObject productFactory = (DynamicObject) iDataModel.getValue("productfactory");
                        isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                    }
                }
                // 贷款合同(同步额度是否同步占用)，如果不占额度使用同步金额，反之使用业务金额字段
                bankSyncMap.put("gsrcbizamount", iDataModel.getValue(!isContractOccupy ? "syncdrawamount" : getBizPropName(entityName, "bizamount")));
                bankSyncMap.put("gcreditortype", creditorType);
                bankSyncMap.put("gcreditor", creditor);
                bankSyncMap.put("gcreditortext", iDataModel.getValue("textcreditor"));
            }
            // 银团贷款
            if ("sl".equals(iDataModel.getValue("loantype"))) {
                boolean isLoanAmount = false;
                if ("cfm_loancontractbill".equals(entityName)) {
                    DynamicObject productFactory = (DynamicObject) iDataModel.getValue("productfactory");
                    // 贷款合同是否占额度
                    boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                    // A syndicate row gives e_loanamount only for a cfm_loancontractbill that
                    // syncs draws and does not occupy the limit; every other case gives
                    // e_shareamount.
                    isLoanAmount = (Boolean) iDataModel.getValue("issyncdraw") && !isContractOccupy;
                }
                bankSyncMap.put("gsrcbizamount", iDataModel.getValue(isLoanAmount ? "e_loanamount" : "e_shareamount", rowIdx));
                bankSyncMap.put("gcreditortype", iDataModel.getValue("e_bankrole", rowIdx));
                DynamicObject bankDo = (DynamicObject) iDataModel.getValue("e_bank", rowIdx);
                if (EmptyUtil.isNoEmpty(bankDo)) {
                    bankSyncMap.put("gcreditor", bankDo.getLong("id"));
                    bankSyncMap.put("gcreditortext", bankDo.getString("name"));
                }
            }
        }
        // 债券：取投资人分录
        else if ("cfm_loancontract_bo".equals(entityName) && (Boolean) iDataModel.getValue("issyncdraw") || "cfm_loanbill_bond".equals(entityName)) {
            bankSyncMap.put("gcreditortype", iDataModel.getValue("e_investortype", rowIdx));
            bankSyncMap.put("gcreditor", iDataModel.getValue("e_investorid", rowIdx));
            bankSyncMap.put("gcreditortext", iDataModel.getValue("e_investorname", rowIdx));
            // 投资金额(直接存金额)
            bankSyncMap.put("gsrcbizamount", iDataModel.getValue("e_investamount", rowIdx));
        }
        return bankSyncMap;
    }
    /**
     * 获取所有债权人-业务金额相关数据
     *
     * @param entityName 实体名称
     * @param iDataModel 业务数据模型
     */
    public static Map<String, BigDecimal> getBankSyncMap(String entityName, IDataModel iDataModel) {
        // Maps every creditor on a form model to its business amount, keyed by creditor type
        // concatenated with creditor id. Later puts overwrite earlier ones, so a syndicate row
        // with the same role and bank as the header creditor replaces the header amount.
        Map<String, BigDecimal> bizAmountMap = new HashMap<>(16);
        // 贷款合同/贷款单
        if ("cfm_loancontractbill".equals(entityName)
                || "cim_invest_contract".equals(entityName)
                || "ifm_loancontractbill".equals(entityName)
                || "cfm_contract_apply".equals(entityName)
                || "cfm_loanbill".equals(entityName)
                || "ifm_loanbill".equals(entityName)
        ) {
            String creditorType = (String) iDataModel.getValue("creditortype");
            Long creditor = (Long) iDataModel.getValue("creditor");
            if (EmptyUtil.isNoEmpty(creditorType) && creditor != null) {
                // 是否同步占额度
                boolean isContractOccupy = true;
                List<String> contractEntity = Arrays.asList("cfm_loancontractbill", "ifm_loancontractbill", "cim_invest_contract");
                if (contractEntity.contains(entityName)) {
                    boolean isSyncDraw = (Boolean) iDataModel.getValue("issyncdraw");
                    boolean isSyncCreditLimit = EmptyUtil.isNoEmpty(iDataModel.getProperty("synccreditlimit")) && EmptyUtil.isNoEmpty(iDataModel.getValue("synccreditlimit"));
                    if (isSyncDraw && isSyncCreditLimit) {
                        // 贷款合同是否占额度
                        DynamicObject productFactory = (DynamicObject) iDataModel.getValue("productfactory");
                        isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                    }
                }
                // 贷款合同(同步额度是否同步占用)，如果不占额度使用同步金额，反之使用业务金额字段
                bizAmountMap.put(creditorType + creditor, (BigDecimal) iDataModel.getValue(!isContractOccupy ? "syncdrawamount" : getBizPropName(entityName, "bizamount")));
            }
            // 银团贷款
            if ("sl".equals(iDataModel.getValue("loantype"))) {
                DynamicObject productFactory = (DynamicObject) iDataModel.getValue("productfactory");
                boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                boolean isLoanAmount = false;
                if ("cfm_loancontractbill".equals(entityName)) {
                    isLoanAmount = (Boolean) iDataModel.getValue("issyncdraw") && !isContractOccupy;
                }
                for (DynamicObject bankSyncEntry : iDataModel.getEntryEntity("banksyndicate_entry")) {
                    String srcBankRole = bankSyncEntry.getString("e_bankrole");
                    DynamicObject bankDo = bankSyncEntry.getDynamicObject("e_bank");
                    DynamicObject creditLimitDo = bankSyncEntry.getDynamicObject(getBizPropName(entityName, "entry_creditlimit"));
                    // Rows without a role or a bank are skipped. For a cfm_loancontractbill that
                    // does not occupy the limit, rows without their own credit limit are skipped
                    // as well.
                    if (EmptyUtil.isEmpty(srcBankRole) || EmptyUtil.isEmpty(bankDo)) {
                        continue;
                    }
                    if ("cfm_loancontractbill".equals(entityName) && !isContractOccupy && EmptyUtil.isEmpty(creditLimitDo)) {
                        continue;
                    }
                    Long srcBankId = bankDo.getLong("id");
                    bizAmountMap.put(srcBankRole + srcBankId, bankSyncEntry.getBigDecimal(isLoanAmount ? "e_loanamount" : "e_shareamount"));
                }
            }
        }
        // 债券：取投资人分录
        else if ("cfm_loancontract_bo".equals(entityName) && (Boolean) iDataModel.getValue("issyncdraw") || "cfm_loanbill_bond".equals(entityName)) {
            DynamicObjectCollection investorEntryDc = iDataModel.getEntryEntity("investor_entry");
            for (DynamicObject investorEntry : investorEntryDc) {
                String srcBankRole = investorEntry.getString("e_investortype");
                Long srcBankId = investorEntry.getLong("e_investorid");
                // Investors are keyed like banks. An investor whose row has no credit limit gets
                // no entry, and saveGuaranteeUse then uses the header amount for that creditor.
                DynamicObject creditLimitDo = investorEntry.getDynamicObject(getBizPropName(entityName, "head_creditlimit"));
                if (EmptyUtil.isEmpty(srcBankRole) || srcBankId == null || EmptyUtil.isEmpty(creditLimitDo)) {
                    continue;
                }
                // 投资金额(直接存金额)
                bizAmountMap.put(srcBankRole + srcBankId, investorEntry.getBigDecimal("e_investamount"));
            }
        }
        return bizAmountMap;
    }
    /**
     * 获取业务单据所有债权人-业务金额
     */
    public static Map<String, BigDecimal> getBankSyncMap(String entityName, DynamicObject bizBill) {
        // Applies the same keys and skip rules as the model overload, but reads them from a stored
        // bill. saveGuaranteeUse uses it to price each guarantee row.
        Map<String, BigDecimal> bizAmountMap = new HashMap<>(16);
        // 贷款合同/贷款单
        if ("cfm_loancontractbill".equals(entityName)
                || "cim_invest_contract".equals(entityName)
                || "ifm_loancontractbill".equals(entityName)
                || "cfm_contract_apply".equals(entityName)
                || "cfm_loanbill".equals(entityName)
                || "ifm_loanbill".equals(entityName)
        ) {
            String creditorType = bizBill.getString("creditortype");
            Long creditor = bizBill.getLong("creditor");
            if (EmptyUtil.isNoEmpty(creditorType) && creditor != null) {
                // 是否同步占额度
                boolean isContractOccupy = true;
                List<String> contractEntity = Arrays.asList("cfm_loancontractbill", "ifm_loancontractbill", "cim_invest_contract");
                if (contractEntity.contains(entityName)) {
                    Boolean isSyncDraw = bizBill.getBoolean("issyncdraw");
                    // containsProperty guards bill types that have no synccreditlimit field before
                    // the field is read.
                    boolean isSyncCreditLimit = bizBill.containsProperty("synccreditlimit") && EmptyUtil.isNoEmpty(bizBill.getDynamicObject("synccreditlimit"));
                    if (isSyncDraw && isSyncCreditLimit) {
                        // 贷款合同是否占额度
                        DynamicObject productFactory = bizBill.getDynamicObject("productfactory");
                        isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                    }
                }
                // 贷款合同(同步额度是否同步占用)，如果不占额度使用同步金额，反之使用业务金额字段
                bizAmountMap.put(creditorType + creditor, bizBill.getBigDecimal(!isContractOccupy ? "syncdrawamount" : getBizPropName(entityName, "bizamount")));
            }
            // 银团贷款
            if ("sl".equals(bizBill.getString("loantype"))) {
                DynamicObject productFactory = bizBill.getDynamicObject("productfactory");
                boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
                boolean isLoanAmount = false;
                if ("cfm_loancontractbill".equals(entityName)) {
                    isLoanAmount = bizBill.getBoolean("issyncdraw") && !isContractOccupy;
                }

                for (DynamicObject bankSyncEntry : bizBill.getDynamicObjectCollection("banksyndicate_entry")) {
                    String srcBankRole = bankSyncEntry.getString("e_bankrole");
                    DynamicObject bankDo = bankSyncEntry.getDynamicObject("e_bank");
                    DynamicObject creditLimitDo = bankSyncEntry.getDynamicObject(getBizPropName(entityName, "entry_creditlimit"));
                    if (EmptyUtil.isEmpty(srcBankRole) || EmptyUtil.isEmpty(bankDo)) {
                        continue;
                    }
                    // 贷款合同不占额度且分录无额度时跳过
                    if ("cfm_loancontractbill".equals(entityName) && !isContractOccupy && EmptyUtil.isEmpty(creditLimitDo)) {
                        continue;
                    }
                    Long srcBankId = bankDo.getLong("id");
                    bizAmountMap.put(srcBankRole + srcBankId, bankSyncEntry.getBigDecimal(isLoanAmount ? "e_loanamount" : "e_shareamount"));
                }
            }
        }
        // 债券：取投资人分录
        else if ("cfm_loancontract_bo".equals(entityName) && bizBill.getBoolean("issyncdraw") || "cfm_loanbill_bond".equals(entityName)) {
            DynamicObjectCollection investorEntryDc = bizBill.getDynamicObjectCollection("investor_entry");
            for (DynamicObject investorEntry : investorEntryDc) {
                String srcBankRole = investorEntry.getString("e_investortype");
                Long srcBankId = investorEntry.getLong("e_investorid");
                DynamicObject creditLimitDo = investorEntry.getDynamicObject(getBizPropName(entityName, "head_creditlimit"));
                if (EmptyUtil.isEmpty(srcBankRole) || srcBankId == null || EmptyUtil.isEmpty(creditLimitDo)) {
                    continue;
                }
                // 投资金额(直接存金额)
                bizAmountMap.put(srcBankRole + srcBankId, investorEntry.getBigDecimal("e_investamount"));
            }
        }
        return bizAmountMap;
    }
// 3  担保使用信息查询
    /** 获取信用额度下的担保合同使用记录 */
    public static DynamicObjectCollection getGuaranteeUseBills(Set<Long> creditLimitIds) {
        // Collects the records of several credit limits into one collection. Each record's
        // gsrcbillid is overwritten with the requested limit id, so records found through a
        // framework limit still appear under the registration that asked. The records are not
        // saved back.
        DynamicObjectCollection gcUseBill = new DynamicObjectCollection();
        for (Long creditLimitId: creditLimitIds) {
            DynamicObjectCollection guaranteeUseBills = getGuaranteeUseBills(creditLimitId);
            for (DynamicObject gcUse: guaranteeUseBills) {
                gcUse.set("gsrcbillid", creditLimitId);
                gcUseBill.add(gcUse);
            }
        }
        return gcUseBill;
    }
    /** 获取信用额度下的担保合同使用记录 */
    public static DynamicObjectCollection getGuaranteeUseBills(Long creditLimitId) {
        // Only records sourced from credit limits or framework limits count, ordered by id.
        DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{new QFilter("gsrcbillid", "=", creditLimitId), new QFilter("gsrcbilltype", "in", Arrays.asList("cfm_creditlimit", "creditm_limit_framework"))}, "id");
        if (EmptyUtil.isNoEmpty(guaranteeUseBills)) {
            return guaranteeUseBills;
        }
        // 如果登记单下没有, 就查框架额度
        DynamicObject creditLimit = QueryServiceHelper.queryOne("cfm_creditlimit", "framework", new QFilter[]{new QFilter("id", "=", creditLimitId)});
        if (!EmptyUtil.isEmpty(creditLimit) && !EmptyUtil.isEmpty(creditLimit.getLong("framework"))) {
            return getGuaranteeUseBills(creditLimit.getLong("framework"));
        }
        return guaranteeUseBills;
    }
    /**
     * 通过登记单ID 获取担保使用记录
     *
     * @param creditLimitId 授信额度登记单ID
     * @param orgId 被担保组织
     *
     * @return 担保合同使用记录
     */
    public static DynamicObjectCollection getGuaconBills(Long creditLimitId, Long orgId) {
        DynamicObjectCollection guaconBills = getGuaranteeUseBills(creditLimitId);

        // 指定了组织时，按被担保组织过滤担保使用记录
        if (!EmptyUtil.isEmpty(guaconBills)  && !EmptyUtil.isEmpty(orgId)) {
            return getConBillsByGuaranteedorg(guaconBills, orgId);
        } else {
            return guaconBills;
        }

    }
// 4  确认/取消/删除担保使用记录
    /**
     * 确认担保使用记录 - 担保使用单状态变更为 已审核
     * @param bizDOs    业务DO
     */
    public static void confirmGuaranteeUse(DynamicObject[] bizDOs) {
        List<Long> bizIdSet = new ArrayList<>(bizDOs.length);
        for (DynamicObject lgDO : bizDOs) {
            bizIdSet.add(lgDO.getLong("id"));
        }
        confirmGuaranteeUse(bizIdSet);
    }
    /**
     * 确认担保使用记录 - 担保使用单状态变更为 已审核
     * @param bizIds    业务ID
     */
    public static void confirmGuaranteeUse(List<Long> bizIds) {
        // Marks every record of these bills as audited, including records already audited.
        // Contract status and duty amounts are then recomputed from the audited set.
        QFilter idFilter = new QFilter("gsrcbillid", "in", bizIds);
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse",
                "gcontract, billstatus", new QFilter[] {idFilter});
        if (EmptyUtil.isEmpty(gcUseBills)) {
            return;
        }
        // 修改担保合同使用为 已审核
        for (DynamicObject gcUseBill : gcUseBills) {
            gcUseBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        }
        SaveServiceHelper.save(gcUseBills);

        // 更新担保合同业务状态和担保余额
        updateGuaranteeContract(gcUseBills);
    }
    /**
     * 取消确认担保使用 - 担保使用单单据状态变更为 已提交
     * @param bizDOs 业务DOs
     */
    public static void cancelGuaranteeUse(DynamicObject[] bizDOs) {
        List<Long> bizIdSet = new ArrayList<>(bizDOs.length);
        for (DynamicObject bizDO: bizDOs) {
            Long bizId = bizDO.getLong("id");
            bizIdSet.add(bizId);
        }
        // An empty input array returns before any query is made.
        if (EmptyUtil.isEmpty(bizIdSet)) {
            return;
        }
        cancelGuaranteeUse(bizIdSet);
    }
    /**
     * 取消确认担保使用记录 - 担保使用单状态变更为 已提交
     * @param bizIdSet 需要取消确认的业务ID
     */
    public static void cancelGuaranteeUse(List<Long> bizIdSet) {
        // Records go back to submitted, which drops them from the audited set used for contract
        // status and balances.
        QFilter idFilter = new QFilter("gsrcbillid", "in", bizIdSet);
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", "gcontract, billstatus", new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcUseBills)) {
            return;
        }
        // 修改担保合同使用为 已提交
        for (DynamicObject gcUseBill: gcUseBills) {
            gcUseBill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
        }
        SaveServiceHelper.save(gcUseBills);

        // 更新担保合同业务状态和担保余额
        updateGuaranteeContract(gcUseBills);
    }
    /**
     * 更新担保合同业务状态和担保余额
     * @param gcUseBills 担保合同使用单
     */
    private static void updateGuaranteeContract(DynamicObject[] gcUseBills) {
        Set<Long> gcContractIds = new HashSet<>(16);
        for (DynamicObject gcUseBill: gcUseBills) {
            // The gcontract field must be loaded on these records, and the loads in confirm and
            // cancel include it. A contract used by several records is counted once in the set.
            DynamicObject gContractF7DO = gcUseBill.getDynamicObject("gcontract");
            gcContractIds.add(gContractF7DO.getLong("id"));
        }
        updateGuaranteeContract(gcContractIds);
    }

    public static void updateGuaranteeContractByIds(Set<Long> contractIds) {
        if (EmptyUtil.isEmpty(contractIds)) {
            return;
        }
        updateGuaranteeContract(contractIds);
    }

    /**
     * 收集单据关联合同上的担保合同id
     * @param applyBills 单据
     * @param contractProp 关联合同的属性名
     * @return 担保合同id
     */
    public static Set<Long> collectGuaranteeContractIds( DynamicObject[] applyBills, String contractProp) {
        // Finds the guarantee contracts used by the related contracts of the given bills. Each F7
        // id becomes a source bill id, and the gcontract of every matching use record, of any
        // status, is returned. Empty input, or no bill with a related contract, gives an empty set
        // without a query.
        Set<Long> gContractIds = new HashSet<>();
        if (EmptyUtil.isEmpty(applyBills)) {
            return gContractIds;
        }
        Set<Long> srcBillIds = new HashSet<>();
        for (DynamicObject applyBill : applyBills) {
            DynamicObject contractF7 = applyBill.getDynamicObject(contractProp);
            if (EmptyUtil.isNoEmpty(contractF7)) {
                srcBillIds.add(contractF7.getLong("id"));
            }
        }
        if (EmptyUtil.isEmpty(srcBillIds)) {
            return gContractIds;
        }
        QFilter filter = new QFilter("gsrcbillid", "in", srcBillIds);
        DynamicObjectCollection gcUses = QueryServiceHelper.query("gm_guaranteeuse", "gcontract", new QFilter[]{filter});
        for (DynamicObject gcUse : gcUses) {
            gContractIds.add(gcUse.getLong("gcontract"));
        }
        return gContractIds;
    }


    /**
     * 更新担保合同业务状态、担保余额
     * @param contractIds 担保合同ID
     */
    private static void updateGuaranteeContract(Set<Long> contractIds) {
        // 获取担保合同
        QFilter idFilter = new QFilter("id", "in", contractIds);
        // Status rules: closed and changing contracts are left alone. Others become doing when at
        // least one audited record exists and registed when none does. Contracts are saved before
        // updateDutyAmtAndA_GDutyAmt, which reloads them by id and saves its own copies.
        DynamicObject[] gContracts = TmcDataServiceHelper.load("gm_guaranteecontract",
                "org,currency,bizstatus,dutyamount,iscrossguarantee,entry_guaranteeorg," +
                        "entry_guaranteeorg.a_gdutyamount,entry_guaranteeorg.a_gratio",
                new QFilter[] {idFilter});


        // 获取已审核的担保使用信息
        QFilter gcUseFilter = new QFilter("gcontract.id", "in", contractIds);
        gcUseFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DynamicObjectCollection gcUseBills = QueryServiceHelper.query("gm_guaranteeuse", "gcontract", new QFilter[]{gcUseFilter});

        // 根据担保合同id分组
        Map<Long, List<DynamicObject>> contractIdToUseBills = gcUseBills.stream().collect(Collectors.groupingBy(b -> b.getLong("gcontract")));

        for (DynamicObject contract: gContracts) {
            Long contractId = contract.getLong("id");
            List<DynamicObject> useBills = contractIdToUseBills.get(contractId);
            // 已关闭或变更中的合同不更新业务状态
            if (!"closed".equals(contract.getString("bizstatus")) && !"changing".equals(contract.getString("bizstatus"))) {
                if (!EmptyUtil.isEmpty(useBills) && !"doing".equals(contract.getString("bizstatus"))) {
                    contract.set("bizstatus", "doing");
                }
            } else {
                continue;
            }

            // 没有已审核的使用记录时变成已登记
            if (EmptyUtil.isEmpty(useBills)) {
                // This also returns a doing contract to registed once its last audited record is
                // cancelled.
                contract.set("bizstatus", "registed");
            }
        }

        SaveServiceHelper.save(gContracts);

        //更新担保合同的担保余额和各担保人担保余额
        updateDutyAmtAndA_GDutyAmt(contractIds);
    }
    /**
     * 根据当前合同id获取该合同下按债务组织汇总的担保余额（不含信用额度）
     */
    public static Map<Long, BigDecimal> getContractDutyAmtExcludeCreditLimit(Long contractId) {
        // Counts only audited records whose source is not a credit limit. Each balance is
        // converted by its gexchrate and summed per debtor org. Example: org 10 with balances 100
        // at rate 1 and 50 at rate 2 gives 10 → 200.
        QFilter gcFilter = new QFilter("gcontract.id","=",contractId);
        gcFilter.and(new QFilter("billstatus","=", BillStatusEnum.AUDIT.getValue()));
        gcFilter.and(new QFilter("gsrcbilltype","not in", new String[]{"cfm_creditlimit", "creditm_limit_framework"}));
        DynamicObjectCollection gcUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", "billstatus", "id", "gdebtorg",
                "gdebtbalance", "gratio", "gexchrate", "gsrcbilltype", "gsrcbillid", "gcontract"), new QFilter[]{gcFilter});
        return gcUseBills.stream().collect(Collectors.groupingBy(g -> g.getLong("gdebtorg"),
                Collectors.reducing(BigDecimal.ZERO, g -> g.getBigDecimal("gdebtbalance").multiply(g.getBigDecimal("gexchrate")), BigDecimal::add)));
    }

    /**
     * 获取对应已结清已拆分的汇票id
     * @param gcUseBills 担保使用记录
     * @return 汇票id
     */
    private static Set<Long> getDraftIds(DynamicObjectCollection gcUseBills){
        Set<Long> cdmIds = new HashSet<>(16);
        // Keeps payable-bill source ids whose draft is split or paid off. Records from other bill
        // types are ignored, and no query runs when none of them is a payable bill.
        Set<Long> ids = gcUseBills.stream().filter(f -> "cdm_payablebill".equals(f.getString("gsrcbilltype")))
                .map(g -> g.getLong("gsrcbillid")).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return cdmIds;
        }
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("id", "in", ids);
        qFilters[1] = new QFilter("draftbillstatus", "in", Arrays.asList("splited", "payoffed"));
        DataSet dataSet =
                QueryServiceHelper.queryDataSet(CLASS_NAME, "cdm_payablebill", "id", qFilters, null);
        if (dataSet.isEmpty()) {
            return cdmIds;
        }
        for (Row payableBill : dataSet.copy()) {
            cdmIds.add(payableBill.getLong("id"));
        }
        return cdmIds;
    }

    /**
     * 删除关联的担保合同使用记录
     * @param dataEntities 业务单据集合
     */
    public static void deleteGuaranteeUse(DynamicObject[] dataEntities) {
        // Deletes records of any status. Contract balances are not recomputed here.
        List<Long> pkList = new ArrayList<>(dataEntities.length);
        for (DynamicObject lgDO : dataEntities) {
            pkList.add(lgDO.getLong("id"));
        }
        deleteGuaranteeUse(pkList);
    }

    /**
     * 删除关联的担保合同使用记录
     */
    public static void deleteGuaranteeUse(List<Long> bizIdSet) {
        if (EmptyUtil.isEmpty(bizIdSet)) {
            return;
        }

        QFilter idFilter = new QFilter("gsrcbillid", "in", bizIdSet);
        DeleteServiceHelper.delete("gm_guaranteeuse", new QFilter[]{idFilter});
    }
// 5  解控/撤销担保信息使用记录
    public static void liftGuaranteeUse(List<Long> bizIds, boolean isCancel) {
        // Changes only audited records. With isCancel true, ratio and balance are recomputed from
        // the stored amounts; with false, both are set to zero, and getGStatus later shows that as
        // relieved.
        QFilter idFilter = new QFilter("gsrcbillid", "in", bizIds).and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", "gsrcbillbizamount,gdebtamount,gdebtbalance," +
                "gratio,return_entry.e_returnamount,gcontract.id", new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcUseBills)) {
            return;
        }

        if (isCancel) {
            // 根据业务单据金额恢复之前的担保金额和担保比例
            for (DynamicObject gcUseBill: gcUseBills) {
                BigDecimal bizAmount = gcUseBill.getBigDecimal("gsrcbillbizamount");
                BigDecimal gdebtAmount = gcUseBill.getBigDecimal("gdebtamount");
                // 恢复担保比例
                gcUseBill.set("gratio", gdebtAmount.multiply(Constants.ONE_HUNDRED).divide(bizAmount, 6, RoundingMode.HALF_UP));
                // 计算担保余额
                DynamicObjectCollection returnDC = gcUseBill.getDynamicObjectCollection("return_entry");
                BigDecimal totalRet = BigDecimal.ZERO;
                for (DynamicObject retEntry: returnDC) {
                    totalRet = totalRet.add(retEntry.getBigDecimal("e_returnamount"));
                }
                // Balance = (business amount − all returns) × ratio / 100, floored at zero.
                // Continuing the example with returns of 200: 800 × 60 / 100 = 480.
                BigDecimal balanceDebt = bizAmount.subtract(totalRet);
                balanceDebt = balanceDebt.multiply(gcUseBill.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED);
                gcUseBill.set("gdebtbalance", balanceDebt.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : balanceDebt);
            }
        } else {
            // 担保余额，担保比例置为0
            for (DynamicObject gcUseBill: gcUseBills) {
                gcUseBill.set("gdebtbalance", BigDecimal.ZERO);
                gcUseBill.set("gratio", BigDecimal.ZERO);
            }
        }
        // Contract status is left as it is; only duty amounts are recomputed below.
        SaveServiceHelper.update(gcUseBills);

        // 获取担保合同id
        Set<Long> guaContractIds = Arrays.stream(gcUseBills).
                map(gcUse -> gcUse.getLong("gcontract.id")).collect(Collectors.toSet());

        // 根据最新担保合同使用记录，计算担保合同担保余额
        updateDutyAmtAndA_GDutyAmt(guaContractIds);
    }
    /**
     * 归还 担保使用信息
     *
     * @param returns 归还信息
     */
    public static void returnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
        if (EmptyUtil.isEmpty(returns)) {
            return;
        }
        // All records of the returned bills are loaded in one query and then grouped by key.
        List<Long> srcIdSet = new ArrayList<>(returns.size());
        for (GuaranteeUseReturnBean ret: returns) {
            srcIdSet.add(ret.getBizBillId());
        }
        QFilter idFilter = new QFilter("gsrcbillid", "in", srcIdSet);
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", gcProps), new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcUseBills)) {
            return;
        }
        // 按 业务单据id(+债权人类型+债权人) 分组
        Map<String, List<DynamicObject>> idToDOMap = new HashMap<>(16);
        for (DynamicObject gcUse: gcUseBills) {
            Long srcBizBillId = gcUse.getLong("gsrcbillid");
            // Records with creditor data are keyed by bill id + type + id; for example 100, "bank"
            // and 200 give "100bank200". Other records are keyed by the bill id alone.
            String key = srcBizBillId + getCreditorKey(gcUse.getString("gcreditortype"), gcUse.getLong("gcreditor"));
            idToDOMap.computeIfAbsent(key, k -> new ArrayList<>(16)).add(gcUse);
        }

        // 处理
        for (GuaranteeUseReturnBean ret: returns) {
            Long bizBillId = ret.getBizBillId();
            String creditorId = ret.getCreditorId();
            String billType = ret.getReturnBillType();
            Long returnBillId = ret.getReturnBillId();
            // A return with a creditorId looks up bill id + creditorId, so creditorId must be the
            // creditor type followed by the id to match the per-creditor key. A return that
            // matches no group is ignored.
            List<DynamicObject> gcUseList = idToDOMap.get(EmptyUtil.isEmpty(creditorId) ?  bizBillId.toString() : bizBillId + creditorId);
            if (gcUseList == null) {
                continue;
            }
            for (DynamicObject gcUse: gcUseList) {
                DynamicObjectCollection returnDC = gcUse.getDynamicObjectCollection("return_entry");
                Iterator<DynamicObject> retEntryIt = returnDC.iterator();
                // Any entry from the same return bill is replaced, so posting a return again
                // updates it instead of counting it twice.
                while (retEntryIt.hasNext()) {
                    if (returnBillId.equals(retEntryIt.next().getLong("e_returnbillid"))) {
                        retEntryIt.remove();
                    }
                }
                DynamicObject newRet = returnDC.addNew();
                newRet.set("e_returnamount", ret.getReturnAmount());
                newRet.set("e_returnbillid", returnBillId);
                newRet.set("e_returnbilltype", billType);
                BigDecimal totalRet = BigDecimal.ZERO;
                for (DynamicObject retEntry: returnDC) {
                    totalRet = totalRet.add(retEntry.getBigDecimal("e_returnamount"));
                }
                // The balance is recomputed from all entries. Example: bizAmount 1000, returns 300
                // and ratio 60 give 700 × 60 / 100 = 420, and it never goes below zero. Every
                // record in the group gets the same return amount.
                BigDecimal bizAmount = gcUse.getBigDecimal("gsrcbillbizamount");
                BigDecimal balanceDebt = bizAmount.subtract(totalRet);
                balanceDebt = balanceDebt.multiply(gcUse.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED);
                gcUse.set("gdebtbalance", balanceDebt.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : balanceDebt);
            }
        }
        // All loaded records are saved, including ones no return changed.
        SaveServiceHelper.save(gcUseBills);

        // 获取担保合同id
        Set<Long> guaContractIds = Arrays.stream(gcUseBills).
                map(gcUse -> gcUse.getLong("gcontract.id")).collect(Collectors.toSet());

        // 根据最新担保合同使用记录，计算担保合同担保余额
        updateDutyAmtAndA_GDutyAmt(guaContractIds);
    }
    /**
     * 根据最新担保合同使用记录，计算担保合同担保余额和各担保人担保余额
     * @param guaContractIds 担保合同id
     */
    public static void updateDutyAmtAndA_GDutyAmt(Set<Long> guaContractIds) {
        // Loads the contracts with their guarantor rows, recomputes their amounts in memory and
        // then saves them. The array overload does not save on its own.
        QFilter guaContractFilter = new QFilter("id", "in", guaContractIds);
        DynamicObject[] gContracts = TmcDataServiceHelper.load("gm_guaranteecontract",
                "org,currency,dutyamount,iscrossguarantee,entry_guaranteeorg,entry_guaranteeorg.a_gdutyamount," +
                        "entry_guaranteeorg.a_gratio,entry_guaranteeorg.a_guaranteeorg",

                new QFilter[]{guaContractFilter});
        updateDutyAmtAndA_GDutyAmt(gContracts);
        SaveServiceHelper.save(gContracts);
    }
    public static void updateDutyAmtAndA_GDutyAmt(DynamicObject[] gContracts) {
        for (DynamicObject gContract: gContracts) {
            // 更新担保合同担保余额
            Map<Long, BigDecimal> dutyAmtExcludeSelf = getContractDutyAmtExcludeCreditLimit((Long) gContract.getPkValue());
            BigDecimal totalDutyAmt = dutyAmtExcludeSelf.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
            gContract.set("dutyamount", totalDutyAmt);

            // 计算各担保人担保余额，交叉担保时扣除担保人自身作为债务人的部分
            boolean isCrossGuarantee = (Boolean) gContract.get("iscrossguarantee");
            DynamicObject baseCurrency = gContract.getDynamicObject("currency");
            // Per-guarantor amounts are rounded to the contract currency's precision, or to 6
            // decimals when the contract has no currency.
            int scale = EmptyUtil.isNoEmpty(baseCurrency) ? baseCurrency.getInt("amtprecision")  : 6;
            DynamicObjectCollection gContractEntry = gContract.getDynamicObjectCollection("entry_guaranteeorg");
            for (DynamicObject gContractEntryDo: gContractEntry) {
                BigDecimal dutyAmt = totalDutyAmt;
                // With cross guarantee, a guarantor that is also a debtor is not liable for its
                // own debt. Example: total 1000, guarantor org 10 owes 300 and a_gratio is 40, so
                // 40 × 700 / 100 = 280.
                if (isCrossGuarantee && dutyAmtExcludeSelf.containsKey(gContractEntryDo.getLong("a_guaranteeorg"))) {
                    dutyAmt = totalDutyAmt.subtract(dutyAmtExcludeSelf.get(gContractEntryDo.getLong("a_guaranteeorg")));
                }
                gContractEntryDo.set("a_gdutyamount", gContractEntryDo.getBigDecimal("a_gratio").multiply(dutyAmt)
                        .divide(Constants.ONE_HUNDRED, scale, RoundingMode.HALF_UP));

            }
        }
    }
    /**
     * 担保使用记录取消归还
     *
     * @param returns 归还数据
     */
    public static void cancelReturnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
        // Only return bill ids are matched; bizBillId and the return bill type play no part. A
        // return bill is therefore removed from every record that holds it.
        Set<Long> returnBillIdSet = new HashSet<>(returns.size());
        for (GuaranteeUseReturnBean ret : returns) {
            returnBillIdSet.add(ret.getReturnBillId());
        }

        // 取消归还金额
        QFilter returnFilter = new QFilter("return_entry.e_returnbillid", "in", returnBillIdSet);
        // The filter finds records that have at least one entry from these return bills.
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", gcProps), new QFilter[]{returnFilter});
        if (EmptyUtil.isEmpty(gcUseBills)) {
            return;
        }

        for (DynamicObject gcUse: gcUseBills) {
            DynamicObjectCollection returnDC = gcUse.getDynamicObjectCollection("return_entry");
            Iterator<DynamicObject> iterator = returnDC.iterator();
            while (iterator.hasNext()) {
                if (returnBillIdSet.contains(iterator.next().getLong("e_returnbillid"))) {
                    iterator.remove();
                }
            }
            BigDecimal totalRet = BigDecimal.ZERO;
            for (DynamicObject retEntry: returnDC) {
                totalRet = totalRet.add(retEntry.getBigDecimal("e_returnamount"));
            }
            // When no entries remain, the balance goes back to the originally guaranteed
            // gdebtamount. Otherwise it is recomputed from the remaining entries in the same way
            // as in returnGuaranteeUse.
            if (EmptyUtil.isEmpty(returnDC) && EmptyUtil.isNoEmpty(gcUse.getBigDecimal("gdebtamount"))) {
                gcUse.set("gdebtbalance", gcUse.getBigDecimal("gdebtamount"));
            } else {
                BigDecimal bizAmount = gcUse.getBigDecimal("gsrcbillbizamount");
                BigDecimal ratio = gcUse.getBigDecimal("gratio");
                BigDecimal balanceDebt = bizAmount.subtract(totalRet);
                balanceDebt = balanceDebt.multiply(ratio).divide(Constants.ONE_HUNDRED);
                gcUse.set("gdebtbalance", balanceDebt.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : balanceDebt);
            }
        }
        SaveServiceHelper.save(gcUseBills);
        Set<Long> guaContractIds = Arrays.stream(gcUseBills).
                map(gcUse -> gcUse.getLong("gcontract.id")).collect(Collectors.toSet());
        updateDutyAmtAndA_GDutyAmt(guaContractIds);
    }

    /**
     * 获取担保合同对债务组织的可用担保金额
     */
    public static BigDecimal getGContractAvailableDutyAmt(Long gContractId, Long debtOrgId) {
        // Returns null when the contract has no guaranteed-org row for this org, because the
        // result map then has no entry for it.
        List<Long> gcContractIds = new ArrayList<>(1);
        gcContractIds.add(gContractId);
        List<Long> debtOrgIds = new ArrayList<>(1);
        debtOrgIds.add(debtOrgId);
        Map<Long, BigDecimal> resultMap = getGContractAvailableDutyAmt(gcContractIds, debtOrgIds);
        return resultMap.get(gContractId);
    }

    /**
     * 获取担保合同对债务组织的可用担保金额：被担保金额 - 已审核使用记录的担保余额
     *
     * @param contractIds 担保合同集合
     * @param debtOrgIds      债务人Id
     * @return 可用担保金额
     */
    public static Map<Long, BigDecimal> getGContractAvailableDutyAmt(List<Long> contractIds, List<Long> debtOrgIds) {
        Map<Long, BigDecimal> resultMap = new HashMap<>(16);
        // The query gives one row per matching contract and guaranteed-org pair. Results are keyed
        // by contract id only, so with several matching orgs on one contract, the last row
        // processed sets the value.
        DynamicObjectCollection gContracts = QueryServiceHelper.query("gm_guaranteecontract", "id,entry_guaranteedorg.b_guaranteedorg,entry_guaranteedorg.b_gamount", new QFilter[] {
                new QFilter("id", "in", contractIds).and(new QFilter("entry_guaranteedorg.b_guaranteedorg", "in",debtOrgIds))
        });
        for(DynamicObject gc : gContracts) {
            Long gcId = gc.getLong("id");
            BigDecimal gContractAmount = gc.getBigDecimal("entry_guaranteedorg.b_gamount");
            // 算出当前被担保组织下已经使用的担保余额
            QFilter gcFilter = new QFilter("gcontract.id", "=", gc.getLong("id"))
                    .and("gdebtorg", "=", gc.getLong("entry_guaranteedorg.b_guaranteedorg")).and("billstatus", "=", "C").and("gsrcbilltype", "!=", "cfm_creditlimit");
            DynamicObjectCollection gcUseBillColl = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", "gdebtbalance",
                    "gexchrate", "gsrcbilltype", "gsrcbillid", "gdebtenddate"), new QFilter[]{ gcFilter});
            // Before summing, records of split payable bills are dropped and paid-off ones count
            // as zero.
            DynamicObject[] gcUseBills = removeExpireData(gcUseBillColl.toArray(new DynamicObject[0]));
            if (EmptyUtil.isEmpty(gcUseBills)) {
                resultMap.put(gcId, gContractAmount);
                continue;
            }
            BigDecimal totalBalance = BigDecimal.ZERO;
            for (DynamicObject gcUse: gcUseBills) {
                BigDecimal balance = gcUse.getBigDecimal("gdebtbalance");
                balance= balance.multiply(gcUse.getBigDecimal("gexchrate"));
                totalBalance = totalBalance.add(balance);
            }
            // Available = guaranteed amount − Σ balance × rate. Example: b_gamount 1000, with
            // balances 200 at rate 1 and 100 at rate 1.5, gives 1000 − 350 = 650. The result can
            // go below zero.
            resultMap.put(gcId, gContractAmount.subtract(totalBalance));
        }
        return resultMap;
    }

    /**
     * 移除已拆分汇票的使用记录，已结清汇票的担保余额置为0
     * @param gContracts 担保合同使用信息
     */
    public static DynamicObject[] removeExpireData(DynamicObject[] gContracts) {
        // Changes the passed records in memory, setting the balance to zero, without saving them.
        // Records from other bill types pass through unchanged.
        List<DynamicObject> list = new ArrayList<>(8);
        Set<Long> billIdSet = Arrays.stream(gContracts).filter(g -> "cdm_payablebill".equals(g.getString("gsrcbilltype")))
                .map(c -> c.getLong("gsrcbillid")).collect(Collectors.toSet());
        Map<Long, String> payableBillMap = new HashMap<>(8);
        if (EmptyUtil.isNoEmpty(billIdSet)) {
            QFilter qFilter = new QFilter("id", "in", billIdSet);
            DynamicObjectCollection payableBill = QueryServiceHelper.query("cdm_payablebill", "id,draftbillstatus", qFilter.toArray());
            payableBillMap = payableBill.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("draftbillstatus")));
        }
        for (DynamicObject gc: gContracts) {
            String draftBillStatus = payableBillMap.get(gc.getLong("gsrcbillid"));
            //已拆分汇票的担保余额不能用于担保，移除
            if (EmptyUtil.isNotEmpty(draftBillStatus) && "splited".equals(draftBillStatus)) {
                continue;
            }
            if (EmptyUtil.isNotEmpty(draftBillStatus) && "payoffed".equals(draftBillStatus)) {
                // 已结清的汇票
                gc.set("gdebtbalance", Constants.ZERO);
            }
            list.add(gc);
        }
        return list.toArray(new DynamicObject[list.size()]);
    }

    /**
     * 归还 担保使用信息
     *
     * @param bizBillId    业务单据主键
     * @param returnBillId 归还单据主键
     * @param returnAmount 归还金额
     */
    public static void returnGuaranteeUse(long bizBillId, Long returnBillId, String returnBillType, BigDecimal returnAmount) {
        // Wraps one return for the list overload without a creditorId, so it matches only records
        // keyed by the bill id alone.
        List<GuaranteeUseReturnBean> returnList = new ArrayList<>(1);
        GuaranteeUseReturnBean returnContractBean = new GuaranteeUseReturnBean();
        returnContractBean.setBizBillId(bizBillId);
        returnContractBean.setReturnBillId(returnBillId);
        returnContractBean.setReturnBillType(returnBillType);
        returnContractBean.setReturnAmount(returnAmount);
        returnList.add(returnContractBean);
        returnGuaranteeUse(returnList);
    }
    /**
     * 担保使用记录取消归还
     *
     * @param returnBillId   归还单据主键
     * @param returnBillType 归还单据类型
     */
    public static void cancelReturnGuaranteeUse(Long returnBillId, String returnBillType) {
        // The list overload reads only the return bill id from this bean.
        List<GuaranteeUseReturnBean> cancelReturnList = new ArrayList<>(1);
        GuaranteeUseReturnBean cancelReturnBean = new GuaranteeUseReturnBean();
        cancelReturnBean.setReturnBillId(returnBillId);
        cancelReturnBean.setReturnBillType(returnBillType);
        cancelReturnList.add(cancelReturnBean);

        cancelReturnGuaranteeUse(cancelReturnList);
    }
    /**
     * 将担保使用记录带入单据的担保合同分录
     */
    public static void genContractUseInfo(DynamicObject bill) {
        // Appends one entry_gcontract row per record of the bill and keeps the rows already there.
        // With no records, the bill is left unchanged.
        QFilter idFilter = new QFilter("gsrcbillid", "=", bill.getPkValue());
        DynamicObjectCollection dynamicObjects = bill.getDynamicObjectCollection("entry_gcontract");
        DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{idFilter}, "id");
        if (EmptyUtil.isEmpty(gcBills)) {
            return;
        }
        for(DynamicObject gcBill : gcBills) {
            DynamicObject dynamicObject = dynamicObjects.addNew();
            // The contract currency is reloaded from cache with its display fields, so the row can
            // format its amounts.
            DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(gcBill.getDynamicObject("gcontract.currency").getPkValue(), "bd_currency", "numberm,name,amtprecision,priceprecision,sign,isshowsign");
            //行带入
            dynamicObject.set("gcontract",gcBill.getDynamicObject("gcontract"));
            dynamicObject.set("gamount",gcBill.get("gamount"));
            dynamicObject.set("gratio",gcBill.get("gratio"));
            dynamicObject.set("gcontractamount",gcBill.get("gcontract.amount"));
            dynamicObject.set("gcontractcurrency",currency);
            dynamicObject.set("gexchrate",gcBill.get("gexchrate"));
            dynamicObject.set("gcomment",gcBill.get("gcomment"));
            dynamicObject.set("gsrcbillid",gcBill.get("gsrcbillid"));
            dynamicObject.set("gsrcbilltype",gcBill.get("gsrcbilltype"));
            dynamicObject.set("gcreditguarantee",getCreditGuarantee(gcBill));
            // 使用状态
            dynamicObject.set("gstatus",getGStatus(gcBill));
        }
    }
    private static Object getGStatus(DynamicObject gcBill) {
        // Order matters. A zero ratio means relieved even when the balance is zero too, as after a
        // lift. A zero balance with a non-zero ratio means settled, and anything else means
        // guaranteeing.
        if(gcBill.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0){
            return GuaUseStatusEnum.RELIEVED.getValue();
        }else if(gcBill.getBigDecimal("gdebtbalance").compareTo(BigDecimal.ZERO) == 0){
            return GuaUseStatusEnum.SETTLED.getValue();
        }else {
            return GuaUseStatusEnum.GUARANTEEING.getValue();
        }
    }
    public static boolean getCreditGuarantee(DynamicObject gcBill) {
        DynamicObject guaranteeVarieties = gcBill.getDynamicObject("gcontract.guaranteevarieties");
        // Looks up the contract's guarantee variety in cache; the result is false when none is
        // found.
        DynamicObject guaranteeVariety = TmcDataServiceHelper.loadSingleFromCache("gm_guaranteevarieties", "creditguarantee", new QFilter[]{new QFilter("id", "=", guaranteeVarieties.getPkValue())});
        if (guaranteeVariety != null) {
            return guaranteeVariety.getBoolean("creditguarantee");
        } else {
            return false;
        }
    }
    public static void setGContractInfo(DynamicObject bizBill, Long gSrcBillId){
        // Works like genContractUseInfo but fills fewer fields and sets no status. Rows are
        // appended to what the bill already has.
        QFilter idFilter = new QFilter("gsrcbillid", "=", gSrcBillId);
        DynamicObject[] guaranteeUseBills = BusinessDataServiceHelper.load("gm_guaranteeuse",String.join(",","gcomment","gcontract","gamount","gcontract.amount","gcontract.currency","gcontract.guaranteevarieties","gratio","gexchrate"), new QFilter[]{idFilter}, "id");
        if (EmptyUtil.isNoEmpty(guaranteeUseBills)) {
            for (DynamicObject guaranteeUse : guaranteeUseBills) {
                DynamicObject newRow = bizBill.getDynamicObjectCollection("entry_gcontract").addNew();
                DynamicObject guaranteeVariety = guaranteeUse.getDynamicObject("gcontract.guaranteevarieties");
                newRow.set("gcreditguarantee",BusinessDataServiceHelper.loadSingleFromCache(guaranteeVariety.getPkValue(), guaranteeVariety.getDynamicObjectType().getName()).getBoolean("creditguarantee"));
                newRow.set("gcontract",guaranteeUse.get("gcontract"));
                newRow.set("gratio",guaranteeUse.get("gratio"));
                newRow.set("gamount",guaranteeUse.get("gamount"));
                newRow.set("gcontractamount",guaranteeUse.get("gcontract.amount"));
                newRow.set("gcontractcurrency",guaranteeUse.get("gcontract.currency"));
                newRow.set("gexchrate",guaranteeUse.get("gexchrate"));
                newRow.set("gcomment",guaranteeUse.get("gcomment"));
            }
        }
    }
    /**
     * 担保合同使用信息复制到目标单据明细
     * @param targetBill 目标单据
     * @param sourceBill 来源单据
     */
    public static void copyGContractInfo(DynamicObject targetBill, DynamicObject sourceBill) {
        // Copies only the contract, ratio, amount, rate and comment. Target rows are appended and
        // existing ones kept.
        for(DynamicObject sourceRow : sourceBill.getDynamicObjectCollection("entry_gcontract")) {
            DynamicObject targetRow = targetBill.getDynamicObjectCollection("entry_gcontract").addNew();
            targetRow.set("gcontract",sourceRow.get("gcontract"));
            targetRow.set("gratio",sourceRow.get("gratio"));
            targetRow.set("gamount",sourceRow.get("gamount"));
            targetRow.set("gexchrate",sourceRow.get("gexchrate"));
            targetRow.set("gcomment",sourceRow.get("gcomment"));
        }
    }

    /**
     * 获取 登记单下的、指定组织下（被担保组织）的担保使用记录
     * @param guaconBills 登记单下的担保使用记录
     * @param orgId 被担保组织
     */
    public static DynamicObjectCollection getConBillsByGuaranteedorg(DynamicObjectCollection guaconBills, Long orgId) {
        // Returns the input unchanged when it is empty or when no org is given.
        if(EmptyUtil.isEmpty(guaconBills) || EmptyUtil.isEmpty(orgId)){
            return guaconBills;
        }
        Set<Long> conBillId = guaconBills.stream().map(o->o.getLong("gcontract")).collect(Collectors.toSet());
        // A contract is kept when any of its guaranteed-org rows matches orgId. The records of
        // those contracts are returned in a new collection, and the input is not modified.
        QFilter filter = new QFilter("id", "in", conBillId).and("entry_guaranteedorg.b_guaranteedorg", "=", orgId);
        DynamicObjectCollection guaContractBills = QueryServiceHelper.query("gm_guaranteecontract",
                "id"
                , new QFilter[] {filter});
        Set<Long> conIds = guaContractBills.stream().map(o->o.getLong("id")).collect(Collectors.toSet());
        guaconBills = guaconBills.stream()
                .filter(o-> conIds.contains( o.getLong("gcontract") ))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
        return guaconBills;
    }

}
