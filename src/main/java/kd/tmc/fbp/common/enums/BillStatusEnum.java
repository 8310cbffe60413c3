/*
 * The status codes a bill carries in its billstatus field: saved, submitted and audited.
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C");

    private String value;

    private BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
