/*
 * Serializable value for one forecast period: a from and to Date span plus an integer weather id,
 * with getters and a toString for logging.
 */
package com.mirinor.materialislands;

import java.io.Serializable;
import java.util.Date;

public class HourForecast implements Serializable{
    private Date fromDate;
    private Date toDate;
    private int weatherId;

    /**
     * The Date objects are stored by reference, not copied, so mutating a passed Date later
     * changes this forecast.
     */
    public HourForecast(Date fromDate, Date toDate, int weatherId) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.weatherId = weatherId;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public int getWeatherId() {
        return weatherId;
    }

    @Override
    public String toString() {
        return "HourForecast{" +
                "fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", weatherId=" + weatherId +
                '}';
    }
}
