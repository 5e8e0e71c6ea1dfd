/*
 * Holds a minimum, an average and a maximum together with an allowed minimum and maximum, and can
 * be serialized. Its constructors fill it from plain values, from a GameSettings ball range, or
 * from strings, where an empty average falls back to the midpoint of min and max.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import java.io.Serializable;

public class MinMaxAvg implements Serializable {
    /**
     * The fields are boxed and stay null until a constructor or setter fills them; the no-argument
     * and three-value constructors leave the allowed bounds null.
     */
    private Integer min;
    private Float avg;
    private Integer max;
    private Integer minAllowed;
    private Integer maxAllowed;


    public MinMaxAvg() {

    }

    public MinMaxAvg(Integer min, Float avg, Integer max) {
        this.min = min;
        this.max = max;
        this.avg = avg;
    }

    public MinMaxAvg(Integer min, Float avg, Integer max, Integer minAllowed, Integer maxAllowed) {
        this.min = min;
        this.max = max;
        this.minAllowed = minAllowed;
        this.maxAllowed = maxAllowed;
        this.avg = avg;
    }

    /**
     * The observed range and the allowed range both start as the game's ball range, with average
     * 0.
     */
    public MinMaxAvg(GameSettings gameSettings) {
        this.min = gameSettings.getMinBallInt();
        this.max = gameSettings.getMaxBallInt();
        this.minAllowed = gameSettings.getMinBallInt();
        this.maxAllowed = gameSettings.getMaxBallInt();
        this.avg = 0f;
    }

    /**
     * min and max go through Integer.parseInt, so empty or non-numeric text throws
     * NumberFormatException; avg is parsed only when it is not empty.
     */
    public MinMaxAvg(String min, String avg, String max, Integer minAllowed, Integer maxAllowed) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.minAllowed = minAllowed;
        this.maxAllowed = maxAllowed;
        if (TextUtils.isEmpty(avg)) {
            // With min "1" and max "49", the midpoint is (49 + 1) / 2 = 25, stored as 25.0.
            this.avg = (float) ((this.max + this.min) / 2);
        } else {
            this.avg = Float.parseFloat(avg);
        }

    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Float getAvg() {
        return avg;
    }

    public void setAvg(Float avg) {
        this.avg = avg;
    }

    public Integer getMinAllowed() {
        return minAllowed;
    }

    public void setMinAllowed(Integer minAllowed) {
        this.minAllowed = minAllowed;
    }

    public Integer getMaxAllowed() {
        return maxAllowed;
    }

    public void setMaxAllowed(Integer maxAllowed) {
        this.maxAllowed = maxAllowed;
    }

    @Override
    public String toString() {
        return "MinMaxAvg{" +
                "min=" + min +
                ", max=" + max +
                ", minAllowed=" + minAllowed +
                ", maxAllowed=" + maxAllowed +
                ", avg=" + avg +
                '}';
    }
}
