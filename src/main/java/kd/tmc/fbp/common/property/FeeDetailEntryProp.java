/*
 * Holds the keys for a fee detail entry, plus two lists of form identifiers that callers test for
 * membership. Both entries of BDIM_FEE_FORMID also appear in FEENUMER_LIST, so a form in the
 * smaller list always passes the larger list's check too.
 */
package kd.tmc.fbp.common.property;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * <p>费用明细</p>.
 *
 */
public class FeeDetailEntryProp extends TmcBillDataProp {

    public static final String FEEDETAIL = "feedetail";
    public static final String LOANBILLNO = "loanbillno";//业务单据编号
    public static final String FEESCHEME = "feescheme";//费用方案
    public static final String FEEPRODUCTTYPE = "feeproducttype";//费用产品类型
    public static final String FEETYPE = "feetype";//费用类型
    public static final String FEECURRENCY = "feecurrency";//费用币种
    public static final String FEEAMT = "feeamt";//费用金额
    public static final String FEEPAYDATE = "feepaydate";//费用支付日期
    public static final String FEERATE = "feerate";//费率
    public static final String FEESETTLETYPE = "feesettletype";//收付款类型
    public static final String FEEACCTBANK = "feeacctbank";
    public static final String FEEOPPUNITTYPE = "feeoppunittype";
    public static final String FEEOPPUNIT = "feeoppunit";
    public static final String FEEOPPUNITTEXT = "feeoppunittext";
    public static final String FEEOPPACCTBANK = "feeoppacctbank";
    public static final String FEEOPPBEBANK = "feeoppbebank";
    public static final String FREESHARETYPE = "freesharetype";
    public static final String FEESOURCE = "feesource";
    public static final String FEEISSETTLE = "feeissettle";
    public static final String FEEREMARK = "feeremark";
    public static final String FEEBILLENTRYID = "feebillentryid";
    public static final String FEEBILLID = "feebillid";
    public static final String FEEBILLNUM = "feebillnum";
    public static final String FEENUMBER = "feenumber";//费用编号

    /**
     * Holds 25 form ids matched as whole strings: contains("cfm_loanbill") is true, but a longer
     * id that starts with it is found only if listed itself, as cfm_loanbill_b_l is. Arrays.asList
     * gives a fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> FEENUMER_LIST = Arrays.asList("cfm_loancontract_bl_l", "cfm_loancontract_ic_l", "cfm_loancontract_bo","cfm_loanbill_b_l", "cfm_loanbill_e_l", "cfm_loanbill_bond",
            "lc_lettercredit", "lc_arrival", "lc_present","lc_forfaiting", "cim_invest_contract","cim_invest_loanbill", "lc_lettercredit_change", "lc_bizapply",
            "lc_receipt", "gm_letterofguarantee","gm_pledgebill", "cfm_loancontractbill","cfm_loanbill", "scf_findebtsbill","scf_fincreditbill", "cfm_creditlimit","fl_leasecontractbill",
            "gm_guaranteecontract", "gm_receiveletter");//生成费用编号单据

    //无抵押费 入账
    public static final List<String> BDIM_FEE_FORMID = Arrays.asList("cfm_loancontract_bo", "cfm_loanbill_bond");
    /**
     * OP_NEWENTRYFEE and OP_DELETEENTRYFEE are separate from FcaTransBillProp's NEWENTRY and
     * DELENTRY, so fee entry operations need their own key checks.
     */
    public static final String EXCRATE = "excrate";
    public static final String OP_NEWENTRYFEE = "newentryfee";
    public static final String OP_DELETEENTRYFEE = "deleteentryfee";
}
