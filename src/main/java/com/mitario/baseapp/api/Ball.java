package com.mitario.baseapp.api;

import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.UtilityFn;

/**
 * One ball of a picker or a list: its number, its palette index (see BallView), the id of the
 * view that shows it and its group (the position, for digit games). Two balls are equal when they
 * have the same number in the same group.
 */
public class Ball {

    private String number;
    private int color;
    /**
     * The stored color survives while coloring is off, so turning coloring back on restores it.
     */
    private boolean isBallColored = true;
    private int viewId;
    private int groupId;

    public Ball() {
    }

    /**
     * The color starts as the one BallView derives from the number.
     */
    public Ball(String number, int viewId, int groupId) {
        this.number = number;
        this.viewId = viewId;
        this.groupId = groupId;
        this.color = UtilityFn.getStringAsInt(number);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * An uncolored ball is drawn with the white palette.
     */
    public int getColor() {
        return isBallColored ? color : BallsDrawUtil.BallColor.WHITE.ordinal();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIsBallColored(boolean isBallColored) {
        this.isBallColored = isBallColored;
    }

    public int getViewId() {
        return viewId;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ball ball = (Ball) o;
        // The color and view id are left out, so a ball rebuilt with another view id still matches
        // in lists.
        return groupId == ball.groupId && (number == null ? ball.number == null : number.equals(ball.number));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; a null number hashes as 0.
        return 31 * (number == null ? 0 : number.hashCode()) + groupId;
    }

    @Override
    public String toString() {
        return "Ball{" +
                "number='" + number + '\'' +
                ", color=" + color +
                ", isBallColored=" + isBallColored +
                ", viewId=" + viewId +
                ", groupId=" + groupId +
                '}';
    }
}
