/*
 * One guarantee use to be saved: the source bill, the guarantee contract with amount and ratio,
 * the debtor side (org, currency, period, counterparty), the creditor for multi-creditor bills and
 * the returns already made against it.
 */
package kd.tmc.fbp.common.model.guaranteeuse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A plain holder with no checks of its own: every field starts null, including the Long ids, so an
 * unset id reads as null rather than 0, and each setter stores the value it is given as it is.
 */
public class GuaranteeUseBean {

    /**
     * Id, type and number of the source bill are separate fields; nothing here keeps them
     * consistent, so a caller that sets one must set the others itself.
     */
    private Long srcBillId;

    private String srcBillType;

    private String srcBillNo;

    // guarantee contract id
    private Long gContractId;

    // business amount of the source bill (or of its creditor)
    private BigDecimal bizAmount;

    private String comment;

    // guaranteed amount
    private BigDecimal gAmount;

    // guarantee ratio as a percentage
    private BigDecimal gRatio;

    /**
     * Stored exactly as given; nothing in this class applies it to bizAmount or gAmount.
     */
    private BigDecimal exchrate;

    /**
     * The debtor org is kept both as an id and as display text, and setting one leaves the other
     * unchanged.
     */
    private Long debtOrgId;

    private String debtOrgText;

    private Long debtCurrencyId;

    // counterparty as text
    private String cparty;

    /**
     * No order between the start and end date is enforced here, so an end before the start is
     * stored as it is.
     */
    private Date debtStartDate;

    private Date debtEndDate;

    /**
     * The creditor is held as type, id and text in three fields, while
     * GuaranteeUseReturnBean.creditorId writes a creditor as its type followed by its id in one
     * string.
     */
    private String gCreditorType;

    private Long gCreditor;

    private String gCreditorText;

    // returns already made, kept on a re-save
    private List<GuaranteeUseReturnBean> returnList;

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    /**
     * With a lowercase g after get, JavaBeans introspection names this property gContractId, the
     * same as the field; the other g-prefixed accessors follow the same form.
     */
    public Long getgContractId() {
        return gContractId;
    }

    public void setgContractId(Long gContractId) {
        this.gContractId = gContractId;
    }

    public BigDecimal getBizAmount() {
        return bizAmount;
    }

    public void setBizAmount(BigDecimal bizAmount) {
        this.bizAmount = bizAmount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getgAmount() {
        return gAmount;
    }

    public void setgAmount(BigDecimal gAmount) {
        this.gAmount = gAmount;
    }

    public BigDecimal getgRatio() {
        return gRatio;
    }

    public void setgRatio(BigDecimal gRatio) {
        this.gRatio = gRatio;
    }

    public BigDecimal getExchrate() {
        return exchrate;
    }

    public void setExchrate(BigDecimal exchrate) {
        this.exchrate = exchrate;
    }

    public Long getDebtOrgId() {
        return debtOrgId;
    }

    public void setDebtOrgId(Long debtOrgId) {
        this.debtOrgId = debtOrgId;
    }

    public String getDebtOrgText() {
        return debtOrgText;
    }

    public void setDebtOrgText(String debtOrgText) {
        this.debtOrgText = debtOrgText;
    }

    public Long getDebtCurrencyId() {
        return debtCurrencyId;
    }

    public void setDebtCurrencyId(Long debtCurrencyId) {
        this.debtCurrencyId = debtCurrencyId;
    }

    public String getCparty() {
        return cparty;
    }

    public void setCparty(String cparty) {
        this.cparty = cparty;
    }

    public Date getDebtStartDate() {
        return debtStartDate;
    }

    public void setDebtStartDate(Date debtStartDate) {
        this.debtStartDate = debtStartDate;
    }

    public Date getDebtEndDate() {
        return debtEndDate;
    }

    public void setDebtEndDate(Date debtEndDate) {
        this.debtEndDate = debtEndDate;
    }

    public String getgCreditorType() {
        return gCreditorType;
    }

    public void setgCreditorType(String gCreditorType) {
        this.gCreditorType = gCreditorType;
    }

    public Long getgCreditor() {
        return gCreditor;
    }

    public void setgCreditor(Long gCreditor) {
        this.gCreditor = gCreditor;
    }

    public String getgCreditorText() {
        return gCreditorText;
    }

    public void setgCreditorText(String gCreditorText) {
        this.gCreditorText = gCreditorText;
    }

    /**
     * Returns the stored list itself, not a copy, so adding a return through it changes this bean;
     * it is null when never set.
     */
    public List<GuaranteeUseReturnBean> getReturnList() {
        return returnList;
    }

    public void setReturnList(List<GuaranteeUseReturnBean> returnList) {
        this.returnList = returnList;
    }
}
