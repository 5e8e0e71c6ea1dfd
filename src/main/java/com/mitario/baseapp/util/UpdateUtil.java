package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.TimerChecker;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Works out when a game's results should next be checked, and stores that time on the game and
 * in the DB.
 * <p>
 * Rule: a game never checked (next time 0) is due at once, its latest draw not yet fetched; else
 * the next draw (the jackpot date) plus RESULTS_MARGIN_MS, while that is still ahead; else
 * the next of the game's draw days (1 = Monday .. 7 = Sunday) at the hour of the last known
 * draw, or at the end of the day when no hour is known, plus RESULTS_MARGIN_MS; else
 * DEFAULT_WAIT_MS from now. The wait is never longer than MAX_WAIT_MS, so results a check missed
 * are looked for again within a day. Once a game has been checked, the time is always in the future.
 */
public class UpdateUtil {

    /**
     * Time after a draw before its results are looked for.
     */
    private static final long RESULTS_MARGIN_MS = TimeUtil.HOUR_MS;
    /**
     * Example: a draw three days ahead gives next = now + 1 day, with the reason "next draw, max
     * wait".
     */
    private static final long MAX_WAIT_MS = TimeUtil.DAY_MS;
    private static final long DEFAULT_WAIT_MS = TimeUtil.HALF_DAY_MS;

    public static TimerChecker itNeedsUpdate(GameSettings gameSetting) {
        return itNeedsUpdate(gameSetting, false);
    }

    /**
     * @param log also writes the result to the update log
     */
    public static TimerChecker itNeedsUpdate(GameSettings gameSetting, boolean log) {
        long now = System.currentTimeMillis();
        // Read before the new time is set below, so the checker tells whether the game was due on
        // entry.
        boolean needsUpdate = gameSetting.needsUpdate();
        Long nextDraw = gameSetting.getJackPotDateLong();
        // Worked out on every call, even when an earlier branch wins; it only reads the calendar.
        Long drawDay = getNextDrawDay(UtilityFn.getAllItemsSplitted(gameSetting.getGameDays()), nextDraw, now);
        long next;
        String reason;
        if (gameSetting.getNextUpdateLong() == 0) {
            // Set one millisecond in the past: stored as due, and nonzero, so the next call takes
            // one of the later branches.
            next = now - 1;
            reason = "never checked";
        } else if (nextDraw != null && nextDraw + RESULTS_MARGIN_MS > now) {
            // The margin is added before comparing. A draw at 20:00 checked at 20:30 gives next =
            // 21:00.
            next = nextDraw + RESULTS_MARGIN_MS;
            reason = "next draw";
        } else if (drawDay != null) {
            next = drawDay + RESULTS_MARGIN_MS;
            reason = "draw days";
        } else {
            next = now + DEFAULT_WAIT_MS;
            reason = "no draw info";
        }
        // Example: the next draw day is four days ahead, so next becomes now + 1 day.
        if (next > now + MAX_WAIT_MS) {
            next = now + MAX_WAIT_MS;
            reason = reason + ", max wait";
        }

        // Set on the object and in the DB together, so a read from either sees the same time.
        gameSetting.setNextUpdateLong(next);
        DbOpenHelper.updateGameNextDrawTime(gameSetting.getGameId(), next);
        TimerChecker timerChecker = new TimerChecker(next, needsUpdate, reason);
        if (log) {
            TextUtil.saveLogUpdateLottery(gameSetting.getGameNameCountry() + " ", timerChecker.toString());
        }
        return timerChecker;
    }

    /**
     * The first draw time, today or later, on one of the draw days whose results are not yet due
     * (draw time plus RESULTS_MARGIN_MS still ahead), or null when no valid day is given.
     */
    private static Long getNextDrawDay(ArrayList<Integer> days, Long knownDraw, long now) {
        Calendar draw = Calendar.getInstance();
        draw.setTimeInMillis(now);
        if (knownDraw != null) {
            Calendar known = Calendar.getInstance();
            known.setTimeInMillis(knownDraw);
            // Only the hour and minute are taken from the known draw; the date stays today's.
            draw.set(Calendar.HOUR_OF_DAY, known.get(Calendar.HOUR_OF_DAY));
            draw.set(Calendar.MINUTE, known.get(Calendar.MINUTE));
        } else {
            // With no known draw, the time is 23:59, so a draw day counts until its end (00:59 the
            // next day, with the margin).
            draw.set(Calendar.HOUR_OF_DAY, 23);
            draw.set(Calendar.MINUTE, 59);
        }
        draw.set(Calendar.SECOND, 0);
        draw.set(Calendar.MILLISECOND, 0);
        // Eight days cover a whole week even when today's draw is already past.
        for (int i = 0; i < 8; i++) {
            // Calendar counts Sunday as 1; the game days count Monday as 1 and Sunday as 7.
            int day = (draw.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            // Worked example of the mapping: Sunday (1) gives (1+5)%7+1 = 7, and Monday (2) gives
            // 0+1 = 1.
            if (days.contains(day) && draw.getTimeInMillis() + RESULTS_MARGIN_MS > now) {
                return draw.getTimeInMillis();
            }
            // Adding to DAY_OF_MONTH carries over into the next month and year.
            draw.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Reached when days is empty or holds no value from 1 to 7.
        return null;
    }
}
