/*
 * Holds the string keys for bank-account fields, entries and operations, for code that reads or
 * sets field values and compares operation keys by name. Every member is a public static final
 * String and so a compile-time constant inlined into callers; a changed value reaches a caller
 * only after that caller is recompiled. The class extends TmcBaseDataProp and redeclares several
 * of its keys with identical values, so a name reached through either class gives the same string.
 */
package kd.tmc.fbp.common.property;

/**
 *
 * <p>Base class for Bank account</p>.
 *
 */
public class AccountBankProp extends TmcBaseDataProp {
    /**
     * COMPANY, OPENORG, COMMENT, NUMBER, NAME, MODIFYTIME, CREATETIME and ORG hide the parent's
     * fields of the same name. Static fields are not overridden, so the class named in the
     * reference picks the field, and keeping both values equal is what makes that choice harmless.
     */
    public static final String COMPANY = "company";
    public static final String CREATEORG = "createorg";
    public static final String OPENORG = "openorg";
    public static final String USEORG = "useorg";
    public static final String ENGLISHNAME = "englishname";
    public static final String ACCTSTYLE = "acctstyle";
    public static final String SHORTNUMBER = "shortnumber";
    public static final String CLOSEREASON = "closereason";
    public static final String COMMENT = "comment";
    public static final String ACCTMANAGEAMT = "acctmanageamt";
    public static final String MANAGER = "manager";
    public static final String STRATEGY = "strategy";
    public static final String MULSTRATEGY = "mulstrategy";
    public static final String BEBANKFUNC = "bebankfunc";
    public static final String ISOPENBANK = "isopenbank";
    public static final String BANKFUNC = "bankfunc";
    public static final String APPLIER = "applier";
    public static final String ACCOUNTBANK = "accountbank";
    /**
     * Unlike the lowercase keys around it this value is camel case; String comparison is
     * case-sensitive, so "formid" would not match it.
     */
    public static final String FORMID = "formId";

    public static final String CURRENCY = "currency";
    public static final String DEFAULTCURRENCY = "defaultcurrency";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String BANKACCOUNTNUMBER = "bankaccountnumber";
    public static final String BANK = "bank";
    public static final String ISDEFAULTREC = "isdefaultrec";
    public static final String ISDEFAULTPAY = "isdefaultpay";
    public static final String MAXPAYAMOUNT = "maxpayamount";
    public static final String BANKINTERFACE = "bankinterface";
    public static final String ISONLYREAD = "isonlyread";
    public static final String ACCTNAME = "acctname";
    public static final String BANKNUMBER = "banknumber";
    public static final String ISSETBANKINTERFACE = "issetbankinterface";
    public static final String ACCTTYPE = "accttype";
    public static final String ISMULCURRENCY = "ismulcurrency";
    public static final String ACCTSTATUS = "acctstatus";
    public static final String OPENDATE = "opendate";
    public static final String SHARETYPE = "sharetype";
    public static final String CLOSEDATE = "closedate";
    public static final String MODIFYTIME = "modifytime";
    public static final String CURRENCYNAME = "currencyname";

    public static final String ACCTPROPERTY = "acctproperty";
    public static final String ACCOUNTPROPERTYF7 = "accountpropertyf7";
    public static final String ACCOUNTPROPERTYNAME = "accountpropertyname";
    public static final String FINORGTYPE = "finorgtype";
    public static final String MANAGECURRENCY = "managecurrency";
    public static final String CREATETIME = "createtime";
    public static final String BIZDATE = "bizdate";
    public static final String CTRLSTRATEGY = "ctrlstrategy";
    public static final String RECREATEFINORG = "recreatefinorg";
    /**
     * Built from the INNERACCT value followed by .id; if INNERACCT's value changes, this literal
     * must change with it to stay in step.
     */
    public static final String INNERACCTID = "inneracct.id";

    public static final String INNERACCT = "inneracct";

    public static final String PARENTBANKACCT = "parentbankacct";
    /**
     * MULTICURRENCY and ISMULCURRENCY hold different strings, so each matches only the key exactly
     * as written here.
     */
    public static final String MULTICURRENCY = "muiticurrency";
    public static final String APPLYTIME = "applytime";
    public static final String REASON = "reason";
    public static final String BILLSTATUS = "billstatus";
    public static final String ORG = "org";
    public static final String SCORG = "scorg";

    /**
     * The bar_-prefixed close and unclose keys are separate strings from OP_BARCLOSEACCT and
     * OP_BARUNCLOSEACCT below; a handler that compares against one will not react to the other.
     */
    public static final String OP_CLOSEACCT = "bar_closeacct";
    public static final String OP_UNCLOSEACCT = "bar_uncloseacct";
    public static final String OP_CHECKACCT = "bar_checkacct";
    public static final String OP_OPENACCT = "bar_openacct";
    /**
     * OP_NEW and OP_SAVE carry the same values as the inherited BAR_NEW and BAR_SAVE, so either
     * constant matches the same key.
     */
    public static final String OP_NEW = "bar_new";
    public static final String OP_COPY = "bar_copy";
    public static final String OP_DELETE = "bar_delete";
    public static final String OP_SHOWACCT = "bar_showacct";
    public static final String OP_SAVE = "bar_save";

    public static final String OP_BARCLOSEACCT = "barcloseacct";
    public static final String OP_BARUNCLOSEACCT = "baruncloseacct";

    public static final String RELATIONENTRY = "relationentry";
    public static final String RELATIONBILLID = "relationbillid";
    public static final String BILLNAME = "billname";
    public static final String BILLTYPE = "billtype";
    public static final String CREATEDATE = "createdate";

    public static final String ACCTCLASSIFY = "acctclassify";
    public static final String AUTHQUERPT = "authquerpt";
    public static final String ISELECPAYMENT = "iselecpayment";
    public static final String ELECPAYMENTTYPE = "elecpaymenttype";
    public static final String ELECPAYMENTLEVEL = "elecpaymentlevel";
    public static final String RELATEDSETTLEACCT = "relatedsettleacct";
    public static final String SETTLEMENTTYPE = "settlementtype";

    public static final String ENTRY_TRANSFER_INFO = "transferentry";//移交表体
    public static final String ENTRY_TRANSFER_BILL_NO = "transferbillno";// 单据编号
    public static final String ENTRY_TRANSFER_ORIGIN_ORG = "transferoriginorg";// 移交前组织
    public static final String ENTRY_TRANSFER_TARGET_ORG = "transfertargetorg";// 移交后组织
    public static final String ENTRY_TRANSFER_DATE = "transferdate";// 生效日期
    public static final String ENTRY_TRANSFEROR = "transferor";// 制单人
    public static final String ENTRY_TRANSFER_BILL_STATUS = "transferbillstatus";// 单据状态
    public static final String ENTRY_TRANSFER_REASON = "transferreason";// 变更原因

    public static final String ENTRY_TRANSFER_VIEW_ORG_INFO = "transfervieworgentry"; // 管理查询组织分录
    public static final String ENTRY_TRANSFER_VIEW_ORG = "transfervieworg"; // 管理权分录 管理查询组织

    public static final String ENTRY_UN_ASSIGN_USE_ORG_INFO = "unassignuseorgentry"; // 授权取消组织分录
    public static final String ENTRY_UN_ASSIGN_USE_ORG = "unassignuseorg"; // 授权取消组织 使用权分录

    /**
     * OP_MANAGE_TRANSFER and OP_MANAGE_TRANSFER_LIST are distinct keys, so code that handles both
     * paths must test for each one.
     */
    public static final String OP_MANAGE_TRANSFER = "managetransfer";  // 管理权移交
    public static final String OP_MANAGE_TRANSFER_LIST = "managetransferlist"; // 由列表点击的管理权移交
    public static final String OP_ORG_PERM_CHANGE = "orgpermchange"; // 组织权限变更
    public static final String OP_ASSIGN_CANCEL = "assigncancel"; // 授权取消


    /**
     * Unlike the other P_ constants, P_SWIFTCODE's value has no p_ prefix, so its key cannot be
     * built from the prefix pattern.
     */
    public static final String ENTRY_PROXY = "proxyentry";
    public static final String P_CURRENCY = "p_currency";
    public static final String P_QUERYACCOUNT = "p_queryaccount";
    public static final String P_PAYACCOUNT = "p_payaccount";
    public static final String P_SWIFTCODE = "swift_code";
}
