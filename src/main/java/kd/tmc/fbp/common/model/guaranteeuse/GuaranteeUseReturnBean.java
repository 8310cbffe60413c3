/*
 * One return against a guaranteed business bill: the bill, the return bill with its type and
 * amount, and optionally the creditor (type followed by id) whose use records it lowers.
 */
package kd.tmc.fbp.common.model.guaranteeuse;

import java.math.BigDecimal;

public class GuaranteeUseReturnBean {

    private Long bizBillId;

    private Long returnBillId;

    private String returnBillType;

    private BigDecimal returnAmount;

    // creditor type followed by creditor id, e.g. "bank200"; empty for records without creditor
    private String creditorId;

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public Long getReturnBillId() {
        return returnBillId;
    }

    public void setReturnBillId(Long returnBillId) {
        this.returnBillId = returnBillId;
    }

    public String getReturnBillType() {
        return returnBillType;
    }

    public void setReturnBillType(String returnBillType) {
        this.returnBillType = returnBillType;
    }

    public BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(BigDecimal returnAmount) {
        this.returnAmount = returnAmount;
    }

    public String getCreditorId() {
        return creditorId;
    }

    public void setCreditorId(String creditorId) {
        this.creditorId = creditorId;
    }
}
