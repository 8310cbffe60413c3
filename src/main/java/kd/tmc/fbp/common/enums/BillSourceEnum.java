/*
 * Where a bill's data came from; hand means entered by hand.
 */
package kd.tmc.fbp.common.enums;

public enum BillSourceEnum {
    HAND("hand");

    private String value;

    private BillSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
