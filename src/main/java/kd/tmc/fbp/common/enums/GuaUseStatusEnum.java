/*
 * The status shown for a guarantee use record: still guaranteeing, settled (nothing left owed) or
 * relieved (the guarantee lifted).
 */
package kd.tmc.fbp.common.enums;

public enum GuaUseStatusEnum {
    GUARANTEEING("guaranteeing"),
    SETTLED("settled"),
    RELIEVED("relieved");

    private String value;

    private GuaUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
