/*
 * Holds the string keys used by a disclaimer confirmation form and its stored records: control and
 * button keys, form parameters, and the fields of a signed disclaimer. The class extends no class,
 * so keys such as CREATETIME repeat TmcBaseDataProp's value without inheriting it.
 */
package kd.tmc.fbp.common.property;

/**
 * 免责配置附录
 */
public class DisclaimerConfigProp {
    public final static String OPKEY = "opkey";
    /**
     * IS_DONE_CONFIRM and OP_CANCEL are camel case and DISCLAIMER_CONFIRM_BACK is upper case;
     * matching is case-sensitive, so these must be used exactly as shown.
     */
    public final static String IS_DONE_CONFIRM = "isDoneConfirm";
    public final static String OP_CANCEL = "beforeTransactionOpCancel";
    public final static String EMBEDFORMAP = "embedformap";
    public final static String DISCLAIMER_CONFIRM_BACK = "DISCLAIMER_CONFIRM_BACK";
    public final static String BTNSIGN= "btnsign";
    public final static String BTNACK= "btnack";
    public final static String BTNCANCEL= "btncancel";
    public final static String WARNTIPS= "warntips";
    public final static String SHORTTIPS= "shorttips";
    public final static String BILLENTITY = "billentity";
    public final static String PARAM = "param";
    public static final String VERSION = "version";
    public static final String MAINTEXT = "maintext";
    public static final String DISCLAIMER = "disclaimer";
    public static final String AWAREDISCLAIMER = "awaredisclaimer";

    // 免责详情
    public static final String SUBMITOR = "submitor";// 提交人
    public static final String SUBMITTIME = "submittime";// 提交时间
    public static final String BILLID = "billid";// 单据ID
    public static final String SIGNTIME = "signtime";// 签署时间
    public static final String CREATER = "creater";
    public static final String CREATETIME = "createtime";
    public static final String CHANGEPARAM = "changeparam";
    public static final String TYPE = "type"; // 类别
    public static final String AGREE = "agree"; // 是否同意
    public static final String LANGUAGE = "language"; // 语言
}
