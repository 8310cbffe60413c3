/*
 * One row of an interest calculation: the period with its day count, the principal, rate and
 * day basis, the interest type, the row's interest amount and the total carried from earlier rows.
 * Setters return the row so they can be chained.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class IntBillDetailInfo {

    private Date beginDate;

    private Date endDate;

    private int days;

    private BigDecimal principle;

    private BigDecimal rate;

    // days of the year the rate is based on, e.g. 360
    private int basisDay;

    private String intType;

    // interest of this row
    private BigDecimal amount;

    // interest total of the rows before this one
    private BigDecimal lastTotalInt;

    private int seq;

    public Date getBeginDate() {
        return beginDate;
    }

    public IntBillDetailInfo setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public IntBillDetailInfo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public int getDays() {
        return days;
    }

    public IntBillDetailInfo setDays(int days) {
        this.days = days;
        return this;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public IntBillDetailInfo setPrinciple(BigDecimal principle) {
        this.principle = principle;
        return this;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public IntBillDetailInfo setRate(BigDecimal rate) {
        this.rate = rate;
        return this;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public IntBillDetailInfo setBasisDay(int basisDay) {
        this.basisDay = basisDay;
        return this;
    }

    public String getIntType() {
        return intType;
    }

    public IntBillDetailInfo setIntType(String intType) {
        this.intType = intType;
        return this;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public IntBillDetailInfo setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public IntBillDetailInfo setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    public int getSeq() {
        return seq;
    }

    public IntBillDetailInfo setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    /**
     * The running interest total up to this row: amount plus lastTotalInt, or amount alone when
     * there is no earlier total.
     */
    public BigDecimal getCurTotalInt() {
        return lastTotalInt == null ? amount : amount.add(lastTotalInt);
    }
}
