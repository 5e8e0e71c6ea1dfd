/*
 * Tracks statistics for one ball value: how many draws it appeared in and the latest draw date.
 * The value is stored as a Float, so Integer balls are converted on the way in.
 */
package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TimeUtil;

public class GameStatsItem {

    private Float ball;
    private Integer number_of_draws;//draws count
    private Long last_date;

    /**
     * Leaves every field null, so incrementNumberOfDraws and updateLastDate throw on unboxing
     * until the count and date are set.
     */
    public GameStatsItem() {
    }

    /**
     * The constructors that take a ball start the draw count at zero and the last date at 0,
     * unless a date is passed.
     */
    public GameStatsItem(Integer ball) {
        setBall(ball.floatValue());
        setNumber_of_draws(0);
        setLast_date(0L);
    }

    public GameStatsItem(Float ball) {
        setBall(ball);
        setNumber_of_draws(0);
        setLast_date(0L);
    }

    public GameStatsItem(Integer ball, Long last_date) {
        setBall(ball.floatValue());
        setLast_date(last_date);
        setNumber_of_draws(0);
    }

    public GameStatsItem(Float ball, Long last_date) {
        setBall(ball);
        setLast_date(last_date);
        setNumber_of_draws(0);
    }

    @Override
    public String toString() {
        return "b: " + ball + "_no_of_d:" + number_of_draws + "_ld: " + TimeUtil.getDateAsString(last_date);
    }

    public Float getValue() {
        return ball;
    }

    public void setBall(Float ball) {
        this.ball = ball;
    }

    public Integer getNumber_of_draws() {
        return number_of_draws;
    }

    public void setNumber_of_draws(Integer number_of_draws) {
        this.number_of_draws = number_of_draws;
    }

    public void incrementNumberOfDraws(){
        this.number_of_draws = this.number_of_draws + 1;
    }

    public Long getLast_date() {
        return last_date;
    }

    /**
     * Keeps the later date, so dates can arrive in any order; for example, 100 followed by 50
     * leaves 100.
     */
    public void updateLastDate(Long last_date) {
        if(last_date>this.last_date)
            this.last_date = last_date;
    }

    public void setLast_date(Long last_date) {
        this.last_date = last_date;
    }

}
