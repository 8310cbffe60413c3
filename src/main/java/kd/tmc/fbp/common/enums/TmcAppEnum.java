/*
 * Maps each treasury application to three things: an id code, a short lowercase value, and a
 * display name in several languages. The name is resolved to the current language each time
 * getName is called. The static lookups scan values() in declaration order and overwrite their
 * result on every match, so the last matching constant wins. They return null when nothing
 * matches, including when the argument is null, because equals(null) is false.
 */
package kd.tmc.fbp.common.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum TmcAppEnum {
    /**
     * Constructor order is id, value, name; the name bridge carries the default text, a resource
     * key and the resource project used to load the localized string.
     */
    TMC("/LOQO9724P0L", "tmc", new MultiLangEnumBridge("资金云", "TmcAppEnum_0", "tmc-fbp-common")),
    FBP("/LSEYZAO5OP6", "fbp", new MultiLangEnumBridge("资金基础平台", "TmcAppEnum_1", "tmc-fbp-common")),
    AM("/LSWD74E9D/Q", "am", new MultiLangEnumBridge("银行账户", "TmcAppEnum_2", "tmc-fbp-common")),
    BEI("/LSWHQ7US+Q6", "bei", new MultiLangEnumBridge("银企互联", "TmcAppEnum_3", "tmc-fbp-common")),
    IFM("/SII0T3E=QIP", "ifm", new MultiLangEnumBridge("内部金融管理", "TmcAppEnum_4", "tmc-fbp-common")),
    CAS("d2bb1733000000ac", "cas", new MultiLangEnumBridge("出纳管理", "TmcAppEnum_5", "tmc-fbp-common")),
    PSD("0SC/25VHH=OC", "psd", new MultiLangEnumBridge("付款排程", "TmcAppEnum_6", "tmc-fbp-common")),
    CFM("03BPAMUHBB22", "cfm", new MultiLangEnumBridge("融资管理", "TmcAppEnum_7", "tmc-fbp-common")),
    LC("1MYKN8BCWS6O", "lc", new MultiLangEnumBridge("信用证", "TmcAppEnum_8", "tmc-fbp-common")),
    CIM("1B1SOA0ZVRNM", "cim", new MultiLangEnumBridge("投资理财", "TmcAppEnum_9", "tmc-fbp-common")),
    FCS("2A5UV3ETD6GR", "fcs", new MultiLangEnumBridge("资金公共服务", "TmcAppEnum_10", "tmc-fbp-common")),
    TDA("2MJROQZDFGEK", "tda", new MultiLangEnumBridge("资金决策分析", "TmcAppEnum_11", "tmc-fbp-common")),
    GM("1PDWANRQPDT2", "gm", new MultiLangEnumBridge("担保管理", "TmcAppEnum_12", "tmc-fbp-common")),
    FCA("/WJL3RFSDXE9", "fca", new MultiLangEnumBridge("资金调度", "TmcAppEnum_13", "tmc-fbp-common")),
    TMBRM("34HTXX81G8FI", "tmbrm", new MultiLangEnumBridge("金融机构关系管理", "TmcAppEnum_14", "tmc-fbp-common")),
    FS("/SIQN87JDP2A", "fs", new MultiLangEnumBridge("资金结算", "TmcAppEnum_15", "tmc-fbp-common")),
    /**
     * Shares the value "tmc" with TMC and loads its name from the tmc-tbp-common project; because
     * tc is declared later, getIdByByValue("tmc") returns tc's id, not TMC's.
     */
    tc("0QYWMIWV/SAW", "tmc", new MultiLangEnumBridge("金融云", "TmcAppEnum_16", "tmc-tbp-common")),
    TBP("0MTVOPMTHW7E", "tbp", new MultiLangEnumBridge("交易基础平台", "TmcAppEnum_17", "tmc-tbp-common")),
    TM("0MRLNB/GDEG9", "tm", new MultiLangEnumBridge("交易录入", "TmcAppEnum_18", "tmc-tbp-common")),
    BOND("2/6DMJ6OQM4I", "bond", new MultiLangEnumBridge("发债管理", "TmcAppEnum_20", "tmc-fbp-common")),
    MD("0MRLUN//+5tmc", "md", new MultiLangEnumBridge("市场数据", "TmcAppEnum_19", "tmc-tbp-common")),
    TR("1P1ZB7OT4RY/", "tr", new MultiLangEnumBridge("资金申报", "TmcAppEnum_21", "tmc-fbp-common")),
    FPM("1/+G1TTSM2RR", "fpm", new MultiLangEnumBridge("资金计划", "TmcAppEnum_23", "tmc-fbp-common")),
    TGPTAS("448Q/Q4IKK7G", "tgptas", new MultiLangEnumBridge("Cosmic司库助手", "TmcAppEnum_22", "tmc-fbp-common")),
    CDM("0=GV6L3QZ3D+", "cdm", new MultiLangEnumBridge("票据管理", "TmcAppEnum_24", "tmc-fbp-common"));
    // 应用编码
    private String id;
    // 应用简码
    private String value;
    // 应用名称
    private MultiLangEnumBridge name;

    /**
     * Fields are assigned once here and have no setters, so every constant keeps the triple it was
     * declared with.
     */
    TmcAppEnum(String id, String value, MultiLangEnumBridge name) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    @SdkDeprecated
    public String getValue() {
        return value;
    }

    /**
     * Calls loadKDString on every invocation, so the text follows the caller's current language
     * rather than being fixed when the enum loads.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Returns the argument itself when some constant's value equals it, otherwise null; for
     * example "cas" yields "cas" and "xyz" yields null.
     */
    public static String getValue(String value) {
        String name = null;
        for (TmcAppEnum o : TmcAppEnum.values()) {
            if (o.getValue().equals(value)) {
                name = o.value;
            }
        }
        return name;
    }

    /**
     * Compares against the localized name, so a match depends on the current language; on a match
     * it returns the same localized text, otherwise null.
     */
    public static String getName(String value) {
        String name = null;
        for (TmcAppEnum o : TmcAppEnum.values()) {
            if (o.getName().equals(value)) {
                name = o.getName();
            }
        }
        return name;
    }

    /**
     * 通过应用值获取应用id
     * @param value 应用值
     */
    public static String getIdByByValue(String value) {
        // Keeps the id of the last constant whose value equals the argument, so duplicated values
        // resolve to the later declaration.
        String id = null;
        for (TmcAppEnum o : TmcAppEnum.values()) {
            if (o.getValue().equals(value)) {
                id = o.id;
            }
        }
        return id;
    }
}
