/*
 * Serializable holder for three float figures, each with a getter and setter and 0 until set;
 * toString prints all three for logging.
 */
package com.mitario.baseapp.api;

import java.io.Serializable;

/**
 * One draw's value for a statistic, with the averages over the last 7 and 30 days.
 */
public class GameStats implements Serializable {

    /**
     * All three values are stored exactly as given; no average is computed here.
     */
    private float value;
    private float avg7Days;
    private float avg30Days;

    public GameStats() {
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getAvg7Days() {
        return avg7Days;
    }

    public void setAvg7Days(float avg7Days) {
        this.avg7Days = avg7Days;
    }

    public float getAvg30Days() {
        return avg30Days;
    }

    public void setAvg30Days(float avg30Days) {
        this.avg30Days = avg30Days;
    }

    @Override
    public String toString() {
        return "GameStats{" + "value=" + value + ", avg7Days=" + avg7Days + ", avg30Days=" + avg30Days + '}';
    }
}
