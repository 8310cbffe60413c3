/* IntBillDetailExtInfo built from an interest detail row, and its derived figures
 * (totals, benchmark rate, confirmation days). */
package kd.tmc.fbp.common.model.interest;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.util.DateUtils;

class IntBillDetailExtInfoTest {

    /**
     * A 30-day fixed row: 1,000,000 at 5.3 on a 360-day basis gives 1,000,000 × 5.3% × 30 / 360 =
     * 4416.67, the amount set. 100 is the interest already accrued before this row.
     */
    private static IntBillDetailInfo row() {
        return new IntBillDetailInfo().setBeginDate(DateUtils.stringToDate("2024-01-01", "yyyy-MM-dd"))
                .setEndDate(DateUtils.stringToDate("2024-01-31", "yyyy-MM-dd")).setDays(30)
                .setPrinciple(new BigDecimal("1000000")).setRate(new BigDecimal("5.3")).setBasisDay(360)
                .setIntType("fixed").setAmount(new BigDecimal("4416.67")).setLastTotalInt(new BigDecimal("100"))
                .setSeq(3);
    }

    @Test
    void buildCopiesTheRowAndSplitsTheInterest() {
        IntBillDetailInfo row = row();
        // build copies the row's fields; the chained setters then add the split of the interest
        // and the confirmation window.
        IntBillDetailExtInfo ext = IntBillDetailExtInfo.build(row).setFloatRate(new BigDecimal("0.5"))
                .setBenchmarkInt(new BigDecimal("4000")).setFloatInt(new BigDecimal("416.67"))
                .setBeginConfirmDate(DateUtils.stringToDate("2024-01-01", "yyyy-MM-dd"))
                .setEndConfirmDate(DateUtils.stringToDate("2024-01-30", "yyyy-MM-dd")).setObserveOffsetDay(2);
        assertEquals(row.getBeginDate(), ext.getBeginDate());
        assertEquals(row.getEndDate(), ext.getEndDate());
        assertEquals(30, ext.getDays());
        assertEquals(row.getPrinciple(), ext.getPrinciple());
        assertEquals(360, ext.getBasisDay());
        assertEquals("fixed", ext.getIntType());
        assertEquals(3, ext.getSeq());
        // Traced: total interest = benchmark 4000 + float 416.67 = 4416.67; benchmark rate = total
        // rate 5.3 − float rate 0.5 = 4.8; current total = amount 4416.67 + prior 100 = 4516.67;
        // the benchmark-only total = 4000 + 100 = 4100.
        assertEquals(new BigDecimal("4416.67"), ext.getTotalInt());
        assertEquals(new BigDecimal("5.3"), ext.getTotalRate());
        assertEquals(new BigDecimal("4.8"), ext.getBenchmarkRate());
        assertEquals(new BigDecimal("4516.67"), ext.getCurTotalInt());
        assertEquals(new BigDecimal("4100"), ext.getSofrCurTotalInt());
        // The 28 comes from confirmation dates Jan 1 to Jan 30 together with the observe offset of
        // 2.
        assertEquals(28, ext.getConfirmDays());
    }

    @Test
    void figuresWithoutFloatPriorTotalOrConfirmDates() {
        // With no float interest, total interest is the benchmark 7 alone. A null prior total adds
        // nothing to either running total. Without confirmation dates, the day count is 0.
        IntBillDetailExtInfo ext = IntBillDetailExtInfo.build(row().setLastTotalInt(null))
                .setBenchmarkInt(new BigDecimal("7"));
        assertEquals(new BigDecimal("5.3"), ext.getBenchmarkRate());
        assertEquals(new BigDecimal("7"), ext.getTotalInt());
        assertEquals(new BigDecimal("4416.67"), ext.getCurTotalInt());
        assertEquals(new BigDecimal("7"), ext.getSofrCurTotalInt());
        assertEquals(0, ext.getConfirmDays());
        // A float rate of null, like an unset one, leaves the benchmark rate equal to the total
        // rate of 5.3.
        assertEquals(new BigDecimal("5.3"), ext.setFloatRate(null).getBenchmarkRate());
    }
}
