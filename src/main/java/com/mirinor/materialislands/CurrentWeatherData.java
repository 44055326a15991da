/*
 * Serializable snapshot pairing a list of hourly forecasts with a timestamp held in whole minutes;
 * getTimeStampMillis converts it through Utils.minToMillis for callers that need milliseconds.
 */
package com.mirinor.materialislands;

import java.io.Serializable;
import java.util.List;

public class CurrentWeatherData implements Serializable {
    /**
     * The list reference is stored and returned exactly as passed in, so later changes made
     * through the caller's list show up here too.
     */
    private final List<HourForecast> hourForecastList;

    //In minutes
    private final int timeStamp;

    public CurrentWeatherData(List<HourForecast> hourForecastList, int timeStamp) {
        this.hourForecastList = hourForecastList;
        this.timeStamp = timeStamp;
    }

    public List<HourForecast> getHourForecastList() {
        return hourForecastList;
    }

    //In minutes
    public int getTimeStampMin() {
        return timeStamp;
    }

    /**
     * The int minute value goes through Utils.minToMillis and is returned as a long.
     */
    public long getTimeStampMillis() {
        return Utils.minToMillis(this.timeStamp);
    }

    @Override
    public String toString() {
        return "CurrentWeatherData{" +
                "hourForecastList=" + hourForecastList +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
