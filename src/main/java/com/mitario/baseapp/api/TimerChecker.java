package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TimeUtil;

/**
 * Result of UpdateUtil.itNeedsUpdate: the next results check time, whether the game was due for
 * an update when it was computed, and the rule that gave the time.
 */
public class TimerChecker {

    /**
     * There are no getters; the fields are read only through toString, which formats the time with
     * TimeUtil.
     */
    private final long nextUpdateLong;
    private final boolean needsUpdate;
    private final String reason;

    public TimerChecker(long nextUpdateLong, boolean needsUpdate, String reason) {
        this.nextUpdateLong = nextUpdateLong;
        this.needsUpdate = needsUpdate;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "TimerChecker{" +
                "next=" + TimeUtil.getDateTimeAsString(nextUpdateLong) +
                ", needsUpdate=" + needsUpdate +
                ", reason='" + reason + '\'' +
                '}';
    }
}
