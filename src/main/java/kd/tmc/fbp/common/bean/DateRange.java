/*
 * A period given by its start date and end date, both fixed when it is built.
 */
package kd.tmc.fbp.common.bean;

import java.util.Date;

public class DateRange {

    private final Date startDate;

    private final Date endDate;

    public DateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
