/*
 * Computes and formats statistics over GameStatsItem values for lottery draws. getDeviation sorts
 * the caller's list by a mode and summarises its leading slice, while getAverage and getPercentage
 * measure the values that fall inside an inclusive range. getLevelsWithDate turns draw results
 * into one counter per ball number, with its draw count and latest draw date. The remaining
 * helpers build display strings and map ColumnName values to column keys.
 */
package com.mitario.baseapp.util;

import android.content.res.Resources;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatsUtil {

    public enum MAMode {

        MIN,
        MAX,
        AVG;
    }

    /**
     * Returns the min, max and mean of the first ceil(size * percentage / 100) items after
     * sorting. MIN mode takes the lowest values, MAX the highest, and AVG the values closest to
     * the overall mean.
     */
    public static MinMaxAvg getDeviation(ArrayList<GameStatsItem> itemList, final MAMode statsMode, float percentage) {
        MinMaxAvg deviation = new MinMaxAvg();
        float average = 0;
        for (int i = 0; i < itemList.size(); i++) {
            average = average + itemList.get(i).getValue();
        }
        // An empty list makes this average NaN, and the returned avg is then NaN too, because the
        // divisor is ceil(0) = 0. A percentage of zero also gives a NaN avg.
        final Float finalAverage = average / itemList.size();
        // Sorts the caller's list in place, so the caller sees the new order after the call.
        Collections.sort(itemList, new Comparator<GameStatsItem>() {

            @Override
            public int compare(GameStatsItem firstItem, GameStatsItem secondItem) {
                if (statsMode.equals(MAMode.MIN)) {
                    return firstItem.getValue().compareTo(secondItem.getValue());
                } else if (statsMode.equals(MAMode.MAX)) {
                    return secondItem.getValue().compareTo(firstItem.getValue());
                } else if (statsMode.equals(MAMode.AVG)) {
                    // closest to the average first
                    Float firstDiff = Math.abs(firstItem.getValue() - finalAverage);
                    Float secondDiff = Math.abs(secondItem.getValue() - finalAverage);
                    return firstDiff.compareTo(secondDiff);
                }
                return secondItem.getLast_date().compareTo(firstItem.getLast_date());
            }
        });
        float sum = 0;
        // The bound is fractional, so the count rounds up. For 10 items at 25 percent the loop
        // takes 3 items and divides by 3.
        for (int i = 0; i < itemList.size() * (percentage / 100); i++) {
            if (deviation.getMax() == null || deviation.getMax() < itemList.get(i).getValue()) {
                // Bounds are stored as ints, so fractional values are truncated: 7.8 becomes 7.
                deviation.setMax(itemList.get(i).getValue().intValue());
            }
            if (deviation.getMin() == null || deviation.getMin() > itemList.get(i).getValue()) {
                deviation.setMin(itemList.get(i).getValue().intValue());
            }
            sum = sum + itemList.get(i).getValue();
        }
        deviation.setAvg(sum / (float) Math.ceil(itemList.size() * (percentage / 100)));
        return deviation;
    }

    /**
     * Averages only the values inside [min, max], both ends included. For values 2, 5 and 9 with
     * min 3 and max 10, it returns (5 + 9) / 2 = 7, and it returns 0 when nothing matches.
     */
    public static float getAverage(ArrayList<GameStatsItem> itemList, Integer min, Integer max) {
        float sum = 0;
        int accepted = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (max >= itemList.get(i).getValue() && min <= itemList.get(i).getValue()) {
                sum = sum + itemList.get(i).getValue();
                accepted++;
            }
        }
        return accepted >= 1 ? sum / accepted : 0f;
    }

    public static float getPercentage(ArrayList<GameStatsItem> itemList, Integer min, Integer max) {
        return getPercentage(itemList, min.floatValue(), max.floatValue());
    }

    public static float getPercentage(ArrayList<GameStatsItem> itemList, Float min, Float max) {
        // Because the size is an int, this check only catches an empty list, which would otherwise
        // divide by zero.
        if (itemList.size() < 0.001) {
            return 0f;
        }
        Integer count = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getValue() >= min && itemList.get(i).getValue() <= max) {
                count++;
            }
        }
        // Inclusive range again: 3 matches out of 8 items give 300 / 8 = 37.5.
        return (float) (count * 100) / itemList.size();
    }

    public static String formatPercent(Resources resources, Float percent) {
        // The resource string supplies the format pattern and percent fills it. The default locale
        // decides the decimal separator here and in the %.2f formats below.
        return String.format(resources.getString(R.string.of_draws), percent);
    }

    public static String formatAverage(Float average) {
        return String.format("%.2f", average);
    }

    public static String formatLimits(int min, int max) {
        return " (" + min + " ÷ " + max + ")";
    }

    public static String formatLimits(Float min, Float max) {
        // Unlike the int overload, this version has no leading space and prints two decimals, for
        // example "(1.50 ÷ 3.00)".
        return String.format("(%.2f ÷ %.2f)", min, max);
    }

    public static String formatLimitsNoParentheses(int min, int max) {
        return "" + min + " ÷ " + max;
    }

    //Builds one item per ball number with its draw count and last draw date
    public static ArrayList<GameStatsItem> getLevelsWithDate(ArrayList<GamesResultsNY> draws, GameSettings gameSettings, String gameType) {
        ArrayList<GameStatsItem> levelsWithDate = new ArrayList<>();
        // Bonus mode reads the bonus-ball column and the bonus maximum, and falls back to the main
        // ball count when that maximum parses below 1.
        boolean mega = "bonus_balls".equals(gameType);
        int countBalls = 0;
        if (mega) {
            countBalls = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());
        } else {
            countBalls = gameSettings.getMaxBallStats();
        }
        if (mega && countBalls < 1) {
            countBalls = gameSettings.getMaxBallStats();
        }
        // Creates countBalls + 1 items so that a ball number can be used directly as a list index,
        // with slot 0 included.
        for (int i = 0; i <= countBalls; i++) {
            levelsWithDate.add(new GameStatsItem(i));
        }
        ArrayList<Integer> ballLevels = null;
        if (draws.size() > 0) {
            for (GamesResultsNY draw : draws) {
                ballLevels = UtilityFn.getAllItemsSplitted(mega ? draw.getMega_ball() : draw.getWinning_numbers());
                for (Integer ballNumber : ballLevels) {
                    // Ball numbers beyond the last slot are skipped, and the equality check
                    // confirms that the slot at that index holds that same number before it is
                    // counted.
                    if (ballNumber < levelsWithDate.size()) {
                        if (ballNumber.equals(levelsWithDate.get(ballNumber).getValue().intValue())) {
                            levelsWithDate.get(ballNumber).incrementNumberOfDraws();
                            // Keeps the latest draw date seen for each ball, whatever order the
                            // draws arrive in.
                            if (levelsWithDate.get(ballNumber).getLast_date() < (draw.getDrawDateLong())) {
                                levelsWithDate.get(ballNumber).setLast_date(draw.getDrawDateLong());
                            }
                        }
                    }
                }
            }
        }
        // Once slot 0 is removed, index i holds ball i + 1, so callers must not index this list by
        // ball number.
        if (levelsWithDate.get(0).getNumber_of_draws() < 1) {
            //Removing 0 number because can not be played
            levelsWithDate.remove(0);
        }
        UtilityFn.logMsg("balls:" + levelsWithDate.size());
        return levelsWithDate;
    }

    public static enum ColumnName {

        BALLS,
        SUM,
        MIN,
        MAX,
        ODDS,
        EVEN;
    }

    /**
     * Maps each ColumnName to its column key; SUM and the default case both give "sum_of_balls".
     */
    public static String getColumnName(ColumnName columnName) {
        switch (columnName) {
            case BALLS:
                return "balls";
            case MIN:
                return "min_ball";

            case MAX:
                return "max_ball";
            case ODDS:
                return "odd_balls_count";
            case EVEN:
                return "even_balls_count";
            case SUM:
                return "sum_of_balls";
            default:
                return "sum_of_balls";
        }
    }
}
