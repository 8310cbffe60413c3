/*
 * Creditor types of a loan or investment bill, as far as the code tells them apart: an inner unit
 * of the group has a counterpart bill on the other side.
 */
package kd.tmc.fbp.common.enums;

public enum CreditorTypeEnum {
    INNERUNIT("innerunit");

    private String value;

    private CreditorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * True only for the inner-unit code; null and any other code give false.
     */
    public static boolean isInnerUnit(String creditorType) {
        return INNERUNIT.getValue().equals(creditorType);
    }
}
