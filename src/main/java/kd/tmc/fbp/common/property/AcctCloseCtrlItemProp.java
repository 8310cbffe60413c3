/*
 * Gathers the keys for a close-account check form: an entry of check items, and three card groups
 * that each have their own entry, image, refresh button and four column keys. Within a group the
 * four column values share one prefix (ib_, be_ or cf_), followed by checktype, checkname,
 * checkresult or checkflag. The class extends nothing.
 */
package kd.tmc.fbp.common.property;

/**
 * 销户检测项基类
 */
public class AcctCloseCtrlItemProp {

    public final static String ENTRY_ENTITY = "entryentity";// 检查项目分录
    public final static String ENTRY_CTRLITEMNUMBER = "ctrlitemnumber"; // 检测项目编码
    public final static String ENTRY_CTRLITEMTYPE = "ctrlitemtype"; // 检测项目类型
    public final static String ENTRY_CTRLITEMNAME = "ctrlitemname"; // 检测项目名称
    public final static String ENTRY_BILL_ENTITY = "billentity"; // 单据实体
    public final static String ENTRY_ACCTFIELDNAME = "acctfieldname"; // 账户字段
    public final static String ENTRY_ACCTFIELDKEY = "acctfieldkey"; // 账户字段标识
    public final static String ENTRY_CONDITION = "condition"; // 过滤条件
    public final static String ENTRY_SAVE_CONDITION = "savecondition"; // 保存条件
    /**
     * Differs from ENTRY_SAVE_CONDITION only by the _tag suffix, so the two keys name separate
     * fields.
     */
    public final static String ENTRY_SAVE_CONDITION_TAG = "savecondition_tag"; // 保存条件
    public final static String ENTRY_WARNOP = "warnop"; // 告警的操作
    public final static String ENTRY_FORCEOP = "forceop"; // 强制的操作
    public final static String ENTRY_REMARK = "remark"; // 说明
    public final static String ENTRY_SYSPRESET = "syspreset"; // 系统预置

    // 在途个人银行卡检测
    public final static String CARD_ENTRY_INBUSINESS = "inbusinessentry";
    public final static String ENTRY_IB_CHECK_TYPE = "ib_checktype";
    public final static String ENTRY_IB_CHECK_NAME = "ib_checkname";
    public final static String ENTRY_IB_CHECK_RESULT = "ib_checkresult";
    public final static String ENTRY_IB_CHECK_FLAG = "ib_checkflag";

    // 余额检测
    public final static String CARD_ENTRY_BALANCE = "balanceentry";
    public final static String ENTRY_BE_CHECK_TYPE = "be_checktype";
    public final static String ENTRY_BE_CHECK_NAME = "be_checkname";
    public final static String ENTRY_BE_CHECK_RESULT = "be_checkresult";
    public final static String ENTRY_BE_CHECK_FLAG = "be_checkflag";

    // 现金管理（出纳）检测
    public final static String CARD_ENTRY_CAS_FI = "casfientry";
    public final static String ENTRY_CF_CHECK_TYPE = "cf_checktype";
    public final static String ENTRY_CF_CHECK_NAME = "cf_checkname";
    public final static String ENTRY_CF_CHECK_RESULT = "cf_checkresult";
    public final static String ENTRY_CF_CHECK_FLAG = "cf_checkflag";

    public final static String IMG_IN_BUSINESS = "inbusinessimg";
    public final static String IMG_BALANCE = "balanceimg";
    public final static String IMG_CAS_FI = "casfiimg";

    /**
     * Unlike the other members this is a resource path, not a field key; the IMG_ keys above name
     * three controls, and this is the only image path in the class.
     */
    public final static String IMG = "/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png";

    /**
     * Each refresh key pairs by its middle word with one CARD_ENTRY_ key and one IMG_ key:
     * inbusiness, balance or casfi.
     */
    public final static String BTN_IN_BUSINESS_REFRESH = "btn_inbusiness_refresh";
    public final static String BTN_BALANCE_REFRESH = "btn_balance_refresh";
    public final static String BTN_CAS_FI_REFRESH = "btn_casfi_refresh";
}
