/*
 * Collects the keys for a bank transaction bill: toolbar operations, header fields, the entrys
 * entry with its fields, and the fields refreshed by the balance refresh operation.
 * TBMAIN_AUTH_BUTTONS is the only member that is not a String; it gathers toolbar keys into one
 * array, mixing literal values with this class's constants. INNERACCTBANK and ENTRY_INNER_ACCTBANK
 * hold the same string, while MATCHFLAG and ENTRY_MATCHFLAG hold different ones, so the choice of
 * constant matters only for the second pair. The class extends TmcBillDataProp.
 */
package kd.tmc.fbp.common.property;

/**
 * 
 * <p>Base class for Bank Transaction Detail</p>.
 * 
 */
public class FcaTransBillProp extends TmcBillDataProp {
    public static final String BARPAY = "barpay";
    public static final String BARCHANGE = "barchange";
    public static final String BARCOPY = "barcopy";
    public static final String BARCHECK = "barcheck";
    public static final String BARVIEWCHART = "barviewchart";
    /**
     * Unlike BARPAY and its neighbours this value keeps an underscore after bar, so "barrefresh"
     * would not match it.
     */
    public static final String BAR_REFRESH = "bar_refresh";
    public static final String BARDISCARD = "bardiscard";
    public static final String BARPAYBEI = "barpaybei";// 批量备案
    public static final String BARPAYCONFIRM = "barpayconfirm";// 支付确认
    public static final String SYNCBANKBILLSTATUS = "syncbankbillstatus";// 获取支付状态
    public static final String CHANGEPAYCHANNEL = "changepaychannel";// 变更支付通道
    public static final String DISCARDPAYDTL = "discardpaydtl";// 中止支付明细
    public static final String BARPAYCANCEL = "barpaycancel";// 取消备案
    public static final String PAYCANCEL = "paycancel";// 支付取消
    public static final String BARCHANGEPAYTYPE = "barchangepaytype";
    public static final String BARDISCARDDETAIL = "bardiscarddetail";
    public static final String TBLCHECKSOURCE = "tblchecksource";
    public static final String TBLCHECKBAK = "tblcheckbak";


    /**
     * Holds 18 keys: six literals such as "bar_save" and "bar_del", equal to
     * TmcBaseDataProp.BAR_SAVE and BAR_DEL, and twelve constants from above. BARCOPY,
     * BARVIEWCHART, SYNCBANKBILLSTATUS, CHANGEPAYCHANNEL, DISCARDPAYDTL and PAYCANCEL are not in
     * it, so a check that walks this array skips them.
     */
    public static final String[] TBMAIN_AUTH_BUTTONS = {"bar_save", "bar_del", BARDISCARD, "bar_submit", "bar_unsubmit",
            "bar_audit", "bar_unaudit", BARPAY, BARPAYBEI, BARPAYCONFIRM, BARPAYCANCEL, BARCHANGE, BARCHANGEPAYTYPE,
            BARDISCARDDETAIL, BARCHECK, TBLCHECKSOURCE, TBLCHECKBAK, BAR_REFRESH};

    public static final String DESCRIPTION = "description";
    public static final String ACCOUNTBANK = "accountbank";
    public static final String PARENTORG = "parentorg";
    public static final String BANK = "bank";
    public static final String TRANSSUCAMT = "transsucamt";
    public static final String TRANSCOUNT = "transcount";
    public static final String TRANSSUCCOUNT = "transsuccount";
    public static final String SOURCETYPE = "sourcetype";
    public static final String SOURCEBILLID = "sourcebillid";
    public static final String ISCHANGEPAYCH = "ischangepaych";
    /**
     * The constant name leaves out the id suffix that its value carries; key comparisons must use
     * acctgrpid.
     */
    public static final String ACCTGRP = "acctgrpid";
    public static final String ISPERSONPAY = "ispersonpay";
    public static final String HEAD_TRANSBILLBOOKDATE = "transbillbookdate";
    public static final String HEAD_TRANSBILLDATE = "transbilldate";
    public static final String HEAD_ISPUSHIFM = "ispushifm";
    public static final String HEAD_LINK_CAS_BILL_SCOPE = "linkcasbillscope";

    // 分录表体
    public static final String ENTITY = "entrys";
    /**
     * SUBACCT_COMPANY and SUBACCT_FINORG append a suffix to the SUBACCT value but are separate
     * literals, so changing SUBACCT does not change them.
     */
    public static final String SUBACCT_COMPANY = "subacct_company";
    public static final String SUBACCT = "subacct"; // 收付款银行账号
    public static final String SUBACCT_FINORG = "subacct_finorg"; // 收付款财务组织银行账号

    public static final String REFERAMT = "referamt";// 包含费用金额
    public static final String TRANSAMT = "transamt";// 收支金额
    public static final String REMARK = "remark";
    public static final String PAYCHANEL = "paychanel";
    public static final String STATE = "state";
    public static final String PAYSTATUS = "paystatus";
    /**
     * PAYDATE and PAYDATESTR are separate keys, as are DISCARD_TIME and DISCARD_TIME_STR below;
     * only the str suffix tells each pair apart.
     */
    public static final String SUBMITPAYTIME = "submitpaytime";
    public static final String PAYRETURNINFO = "payreturninfo";
    public static final String PAYRETURNTIME = "payreturntime";
    public static final String PAYDATE = "paydate";
    public static final String PAYUSER = "payuser";
    public static final String PAYDATESTR = "paydatestr";
    /**
     * Holds the same value, inneracct, as AccountBankProp.INNERACCT, although the constant name
     * starts with SUBACCT.
     */
    public static final String SUBACCT_INNERACCT = "inneracct"; // 银行账户
    public static final String USAGE = "usage";
    public static final String DISCARD_REASON = "discard_reason";
    public static final String DISCARD_USER = "discard_user";
    public static final String DISCARD_TIME = "discard_time";
    public static final String DISCARD_TIME_STR = "discard_time_str";

    public static final String ISCASHBILL = "iscashbill";

    // 按钮
    public static final String NEWENTRY = "newentry";
    /**
     * NEWENTRY, COPYENTRY and DELENTRY are entry button keys that do not appear in
     * TBMAIN_AUTH_BUTTONS.
     */
    public static final String COPYENTRY = "copyentry";
    public static final String DELENTRY = "delentry";
    // 是否资金监控单据
    public static final String ISIFMBILL = "isifmbill";
    // 关联内部帐户范围
    public static final String ISINNERACCCASHBILL = "isinneracccashbill";
    // 银行
    public static final String INNERACCTBANK = "inneracctbank";
    // 国家币种
    public static final String COUNTRY = "country";
    // 省币种
    public static final String PROVINCE = "province";
    // 城市币种
    public static final String CITY = "city";
    // 国家币种分录
    public static final String ENTRYCOUNTRY = "entrycountry";
    // 省币种分录
    public static final String ENTRYPROVINCE = "entryprovince";
    // 城市币种分录
    public static final String ENTRYCITY = "entrycity";

    /* 余额刷新=================start================ */
    public static final String OP_REFRESH_BALANCE = "refreshbalance";
    // 银行账户分录标识
    public static final String ENTRY_INNER_ACCTBANK = "inneracctbank";
    // 账面余额分录标识
    public static final String ENTRY_SUB_CUR_BALANCE = "subcurbalance";
    // 即时余额分录标识
    public static final String ENTRY_SUB_VAL_BALANCE = "subvalbalance";
    // 银行余额分录标识
    public static final String ENTRY_INNER_CUR_BALANCE = "innercurbalance";
    // 可用余额分录标识
    public static final String ENTRY_INNER_VAL_BALANCE = "innervalbalance";
    // 使用组织分录标识
    public static final String ENTRY_USE_ORG = "e_useorg";
    // 银行账户分录标识
    public static final String ENTRY_INNER_ACCOUNT = "inneraccount";
    // 资金流向
    public static final String ENTRY_FUND_FLOW_ITEM = "e_fundflowitem";
    // 交易日期
    public static final String ENTRY_ACTTRADEDATE = "acttradedate";
    // 记帐日期
    public static final String ENTRY_BOOKDATE = "bookdate";
    // 流水勾对字段
    public static final String ENTRY_BANKCHECKFLAG = "bankcheckflag";
    // 流水勾兑标识
    public static final String ENTRY_MATCHFLAG = "entrymatchflag";

    /* 余额刷新=================end================ */
    public static final String MATCHFLAG = "matchflag";
}
