/*
 * How a surety is released: current (no expiry date), in advance of its expiry, or at expiry.
 */
package kd.tmc.fbp.common.enums;

public enum SuretyReleaseTypeEnum {
    CURRENT("current"),
    INADVANCE("inadvance"),
    EXPIRE("expire");

    private String value;

    private SuretyReleaseTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
