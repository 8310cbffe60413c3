/*
 * Supplies base keys for toolbar operations and common base data fields, and AccountBankProp
 * inherits them. The class carries kd.sdk's @SdkDeprecated annotation. A subclass may redeclare a
 * key, and a static field reached through that subclass then resolves to the subclass's own field.
 */
package kd.tmc.fbp.common.property;

import kd.sdk.annotation.SdkDeprecated;

/**
 *
 * <p>Base class for TMC base data.</p>
 *
 */
@SdkDeprecated
public class TmcBaseDataProp {
    /**
     * BAR_NEW and BAR_SAVE equal AccountBankProp.OP_NEW and OP_SAVE, and the values of BAR_SAVE
     * and BAR_DEL also appear as literals in FcaTransBillProp.TBMAIN_AUTH_BUTTONS.
     */
    public static final String BAR_NEW = "bar_new";
    public static final String BAR_DEL = "bar_del";
    public static final String BAR_SAVE = "bar_save";
    public static final String BAR_PRINT = "bar_print";

    public static final String ID = "id";
    public static final String ORG = "org";
    public static final String COMPANY = "company";
    public static final String OPENORG = "openorg";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String STATUS = "status";
    public static final String ENABLE = "enable";
    public static final String CREATETIME = "createtime";
    public static final String CREATOR = "creator";
    public static final String MODIFYTIME = "modifytime";
    public static final String MODIFIER = "modifier";
    public static final String DISABLEDATE = "disabledate";
    public static final String DISABLER = "disabler";
    public static final String ENABLEDATE = "enabledate";
    public static final String ENABLER = "enabler";
    public static final String COMMENT = "comment";
    public static final String BASECURRENCY = "basecurrency";
}
