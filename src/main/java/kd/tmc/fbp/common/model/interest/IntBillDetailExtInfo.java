/*
 * Extends an interest-detail row by splitting its interest into benchmark and floating parts, and
 * adds a confirmation date window. build copies the base fields from an IntBillDetailInfo. Callers
 * then fill the extra fields through chainable setters, and the getters derive totals, the
 * benchmark rate and the confirmation day count. The floating and benchmark amounts start at zero,
 * so the sums work before they are set.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.annotation.SdkDeprecated;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息计提
 * 银行存款按日计息利息计算实体扩展类
 *
 */
@SdkDeprecated
public class IntBillDetailExtInfo extends IntBillDetailInfo {

    //浮动利率
    private BigDecimal floatRate = BigDecimal.ZERO;
    //浮动利息
    private BigDecimal floatInt = BigDecimal.ZERO;
    //基准利息
    private BigDecimal benchmarkInt = BigDecimal.ZERO;

    //开始确认时间，用于计算SOFR的截止日前N天为判断条件的 确认期算法
    private Date beginConfirmDate;
    //结束确认时间
    private Date endConfirmDate;
    //观察期位移天数
    private int observeOffsetDay = 0;


    /**
     * Copies only the listed base fields; floatRate, floatInt, benchmarkInt and the confirm dates
     * keep their defaults until set.
     */
    public static IntBillDetailExtInfo build(IntBillDetailInfo detailInfo) {
        IntBillDetailExtInfo extInfo = new IntBillDetailExtInfo();
        extInfo.setBeginDate(detailInfo.getBeginDate());
        extInfo.setEndDate(detailInfo.getEndDate());
        extInfo.setDays(detailInfo.getDays());
        extInfo.setPrinciple(detailInfo.getPrinciple());
        extInfo.setRate(detailInfo.getRate());
        extInfo.setBasisDay(detailInfo.getBasisDay());
        extInfo.setIntType(detailInfo.getIntType());
        extInfo.setAmount(detailInfo.getAmount());
        extInfo.setLastTotalInt(detailInfo.getLastTotalInt());
        extInfo.setSeq(detailInfo.getSeq());

        return extInfo;
    }

    public int getConfirmDays() {
        if (beginConfirmDate == null || endConfirmDate == null) {
            return 0;
        }
        // If getDiffDays returns 30 and observeOffsetDay is 2, this gives 28; an offset larger
        // than the span gives a negative count.
        return DateUtils.getDiffDays(beginConfirmDate, endConfirmDate) - observeOffsetDay;
    }

    public BigDecimal getTotalInt() {
        // The interest total is derived only from benchmarkInt plus floatInt; the inherited amount
        // is not used here.
        return this.benchmarkInt.add(this.floatInt);
    }

    public BigDecimal getTotalRate() {
        // The stored rate already includes any floating part, so the total rate is just the base
        // rate.
        return this.getRate();
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public BigDecimal getBenchmarkRate() {
        // With a rate of 5.3 and a floatRate of 0.5, this gives 4.8. When EmptyUtil reports
        // floatRate as empty, the full rate is returned.
        return EmptyUtil.isNoEmpty(this.floatRate) ? this.getRate().subtract(this.floatRate) : this.getRate();
    }

    public IntBillDetailExtInfo setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
        return this;
    }

    public BigDecimal getFloatInt() {
        return floatInt;
    }

    public IntBillDetailExtInfo setFloatInt(BigDecimal floatInt) {
        this.floatInt = floatInt;
        return this;
    }

    public BigDecimal getBenchmarkInt() {
        return benchmarkInt;
    }

    public IntBillDetailExtInfo setBenchmarkInt(BigDecimal benchmarkInt) {
        this.benchmarkInt = benchmarkInt;
        return this;
    }

    public Date getBeginConfirmDate() {
        return beginConfirmDate;
    }

    public IntBillDetailExtInfo setBeginConfirmDate(Date beginConfirmDate) {
        this.beginConfirmDate = beginConfirmDate;
        return this;
    }

    public Date getEndConfirmDate() {
        return endConfirmDate;
    }

    public IntBillDetailExtInfo setEndConfirmDate(Date endConfirmDate) {
        this.endConfirmDate = endConfirmDate;
        return this;
    }

    /**
     * There is no getter for this; it is read only by getConfirmDays.
     */
    public IntBillDetailExtInfo setObserveOffsetDay(int observeOffsetDay) {
        this.observeOffsetDay = observeOffsetDay;
        return this;
    }

    @Override
    public BigDecimal getCurTotalInt() {
        // The running total is amount plus lastTotalInt, or amount alone when there is no prior
        // total.
        return this.getLastTotalInt() == null ?
                this.getAmount() :
                this.getAmount().add(this.getLastTotalInt());
    }

    /**
     * Same as getCurTotalInt, but it accumulates benchmarkInt only, leaving the floating interest
     * out.
     */
    public BigDecimal getSofrCurTotalInt() {
        return this.getLastTotalInt() == null ?
                this.benchmarkInt :
                this.benchmarkInt.add(this.getLastTotalInt());
    }



}
