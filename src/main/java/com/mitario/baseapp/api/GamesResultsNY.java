/*
 * Holds one lottery draw result twice over: as plain fields and as entries in the JSON map it
 * inherits, which the setters keep in step through put. Objects are filled by parseObj from a
 * JsonReader, by constructors that copy from other draw types, or by setters that strip single and
 * double quotes before storing. The draw date is kept as text and as epoch millis in drawDateLong,
 * and equals, hashCode, getKey, the validity checks and the text builders all read the millis.
 * Results leave as a JSON-like block (toString, getNewsStr), a parenthesised value tuple with ball
 * statistics (getStringForDb), display strings, or a GameStats object built by calculateStats.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;
import android.util.JsonReader;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.util.ArrayList;

public class GamesResultsNY extends JSONObjectWithExceptionSuppression implements Parseable {

    /**
     * The fields from game_id to date_updated have setters that write non-null values into the
     * JSON map under the same names.
     */
    private Integer game_id;
    private String  key;
    private String  game_name;
    private String  draw_date;
    private String  winning_numbers;
    private String  multiplier;
    private String  mega_ball;
    private String  extra_data;
    private String  date_updated;

    /**
     * These fields are plain state: their setters only assign, so they never reach the JSON map.
     */
    private Integer playId;
    private Integer settingsId;
    private Boolean isFavorite;
    /**
     * Draw time in epoch millis, compared against System.currentTimeMillis in the validity checks
     * and used as the date part of getKey, toCompare and the text builders.
     */
    private Long    drawDateLong;
    private String  jackPot;
    private String  time;
    private int pointView;

    private GameStats gameStats;

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        setTime(time);
    }

    public GamesResultsNY() {
    }

    /**
     * Copies only the balls, the date as text and millis, the bonus and the time; the name, ids,
     * multiplier and favourite flag stay null.
     */
    public GamesResultsNY(GamesResultsNY d) {
        setWinning_numbers(d.getWinning_numbers());
        setDraw_date(d.getDraw_date());
        setDrawDateLong(d.getDrawDateLong());
        setMega_ball(d.getMega_ball());
        setTime(d.getTime());
    }

    public GamesResultsNY(GameDrive d) {
        setWinning_numbers(d.getBalls());
        setDraw_date(d.getDate());
        // The millis come from parsing the date text with UtilityFn.getDate_Long rather than being
        // copied from the source.
        setDrawDateLong(UtilityFn.getDate_Long(d.getDate()));
        setMega_ball(d.getBonus());
        setTime(d.getTime());
    }

    public int getPointView() {
        return pointView;
    }

    public void setPointView(int pointView) {
        this.pointView = pointView;
    }

    /**
     * Merges another result into this one, taking only its non-null balls, millis, bonus and time;
     * the draw_date text is not updated.
     */
    public void updateGame(GamesResultsNY gr) {
        if (gr.getWinning_numbers() != null)
            setWinning_numbers(gr.getWinning_numbers());
        if (gr.getDrawDateLong() != null)
            setDrawDateLong(gr.getDrawDateLong());
        if (gr.getMega_ball() != null)
            setMega_ball(gr.getMega_ball());
        if (gr.getTime() != null)
            setTime(gr.getTime());
    }

    /**
     * Assigns the fields directly and skips the setters, so no quotes are stripped, the balls are
     * not normalised, nothing enters the JSON map and the date stays null.
     */
    public GamesResultsNY(LottoDrawing cl) {
        this.winning_numbers = cl.getBalls();
        this.mega_ball = cl.getBonusBall();
    }

    public Long getDrawDateLong() {
        return drawDateLong;
    }

    /**
     * Joins the millis and time as text, so a null in either becomes the word null; toCompare
     * instead drops a null or empty time.
     */
    public String getDrawCompareDateAndTime () {
        return drawDateLong + time;
    }

    public void setDrawDateLong(Long drawDateLong) {
        this.drawDateLong = drawDateLong;
    }

    public GamesResultsNY(String game_name, String draw_date, String winning_numbers, String multiplier, String mega_ball) {
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        // With no separate value, date_updated takes the draw date text.
        setDate_updated(draw_date);
    }

    public GamesResultsNY(String game_name, String draw_date, String winning_numbers, String multiplier, String mega_ball, String extra_data, String date_updated, int game_id) {
        setGame_id(game_id);
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        setExtra_data(extra_data);
        setDate_updated(date_updated);
    }

    public Integer getSum() {
        return UtilityFn.getSumOfBalls(getWinning_numbers());
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public Integer getPlayId() {
        return playId;
    }

    public void setPlayId(Integer playId) {
        this.playId = playId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }


    public boolean isFavorite() {
        // A null flag counts as not favourite.
        return isFavorite != null && isFavorite.equals(true);
    }

    // Valid when drawn within the last week
    public boolean isValid() {
        // Also requires non-empty winning numbers; the one-week bound is strict.
        return getDrawDateLong() != null && getDrawDateLong() > System.currentTimeMillis() - TimeUtil.WEEK_MS && !TextUtils.isEmpty(getWinning_numbers());
    }

    // Valid when drawn after 2005 and no later than 25 hours from now
    public boolean isValidResult() {
        // The upper bound is now plus 25 hours, which admits draws dated later than the current
        // time; unlike isValid, empty winning numbers pass here because only null is rejected.
        return getDrawDateLong() != null && drawDateLong > TimeUtil.getLongFromStringDate("2005-01-01")
                && drawDateLong < System.currentTimeMillis() + TimeUtil.DAY_MS + TimeUtil.HOUR_MS
                && getWinning_numbers() != null;
    }

    public boolean hasPlayed() {
        // A null, zero or negative playId means not played.
        return playId != null && playId > 0;
    }

    public int getBallsMatch(GamesResultsNY compare) {
        // The main balls and the bonus balls are matched as separate sets and the two counts are
        // added.
        return UtilityFn.getMatchingBalls(compare.getWinning_numbers(), winning_numbers)
                + UtilityFn.getMatchingBalls(compare.getMega_ball(), mega_ball);
    }

    public String toLogs() {
        return "GamesResultsNY{" +
                "game_id=" + game_id +
                ", key='" + key + '\'' +
                ", game_name='" + game_name + '\'' +
                ", draw_date='" + draw_date + '\'' +
                ", winning_numbers='" + winning_numbers + '\'' +
                ", multiplier='" + multiplier + '\'' +
                ", mega_ball='" + mega_ball + '\'' +
                ", extra_data='" + extra_data + '\'' +
                ", date_updated='" + date_updated + '\'' +
                ", playId=" + playId +
                ", settingsId=" + settingsId +
                ", isFavorite=" + isFavorite +
                ", drawDateLong=" + drawDateLong +
                ", jackPot='" + jackPot + '\'' +
                ", time=" + time +
                '}';
    }

    public String toString() {
        // Builds a JSON-like block: the date in dashed form, time in literal double quotes only
        // when non-empty, balls, and bonus only when non-empty; the other values go through
        // TextUtil.getValue.
        return "{\n" +
                "\"date\":" + TextUtil.getValue(TimeUtil.getDateAsStringDashes(drawDateLong)) +
                ((this.time != null && this.time.length() >= 1) ? ",\n\"time\":\"" + this.time + '"' : "") +
                ",\n\"balls\":" + TextUtil.getValue(this.winning_numbers) +
                ((this.mega_ball != null && this.mega_ball.length() >= 1) ? ",\n\"bonus\":" + TextUtil.getValue(this.mega_ball, true) : "") +
                "\n" + '}';
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getGame_id() {
        return game_id;
    }

    public void setGame_id(Integer game_id) {
        this.game_id = game_id;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String extra_data) {
        // For all these setters, a null argument clears the field but leaves any earlier value in
        // the JSON map.
        if (extra_data != null) {
            this.extra_data = extra_data.replace("'", "").replace("\"", "");
            // The JSON map receives the argument as passed, quotes included, while the field holds
            // the stripped copy.
            put("extra_data", extra_data);
        } else {
            this.extra_data = extra_data;
        }
    }

    public String toCompare () {
        // Example: drawDateLong 1700000000000 with a null time gives "1700000000000"; with time
        // "21:00" it gives "170000000000021:00".
        return getDrawDateLong() + (TextUtils.isEmpty(getTime()) ? "" : getTime());
    }

    public String getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(String date_updated) {
        if (date_updated != null) {
            this.date_updated = date_updated.replace("'", "").replace("\"", "");
            put("date_updated", this.date_updated);
        } else {
            this.date_updated = date_updated;
        }
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        if (game_name != null) {
            this.game_name = game_name.replace("'", "").replace("\"", "");
            // The emptiness check reads the argument before quote stripping, and an empty name is
            // kept in the field but not put into the map.
            if (UtilityFn.isNotEmptyString(game_name))
                put("game_name", this.game_name);
        } else {
            this.game_name = game_name;
        }
    }

    public String getDraw_date() {
        return draw_date;
    }

    public void setDraw_date(String draw_date) {
        if (draw_date != null) {
            this.draw_date = draw_date.replace("'", "").replace("\"", "");
            put("draw_date", this.draw_date);
        } else {
            this.draw_date = draw_date;
        }
    }

    public String getWinning_numbers() {
        return winning_numbers;
    }

    public String getBallsComma() {
        // Throws if the balls are null; "1 2-3" becomes "1,2,3".
        return winning_numbers.replaceAll(" ", ",").replaceAll("-", ",");
    }

    public String getBonusBallsComma() {
        // The plus sign is escaped because replaceAll takes a regex; "5+7" becomes "5,7", while "5
        // + 7" becomes "5,,,7" because each space also turns into a comma.
        return mega_ball.replaceAll(" ", ",").replaceAll("\\+", ",").replaceAll("-", ",");
    }

    public void setWinning_numbers(String winning_numbers) {
        if (winning_numbers != null) {
            this.winning_numbers = winning_numbers.replace("'", "").replace("\"", "");
            if (this.winning_numbers != null)
                this.winning_numbers = UtilityFn.getBallsAsStr(UtilityFn.getAllItemsSplitted(this.winning_numbers));
            // The map gets the normalised string, not the raw argument.
            put("winning_numbers", this.winning_numbers);
        } else {
            this.winning_numbers = winning_numbers;
        }
    }

    public String getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(String multiplier) {
        if (multiplier != null) {
            this.multiplier = multiplier.replace("'", "").replace("\"", "");
            put("multiplier", this.multiplier);
        } else {
            this.multiplier = multiplier;
        }
    }

    public String getMega_ball() {
        return mega_ball;
    }

    public void setMega_ball(String mega_ball) {
        if (mega_ball != null) {
            this.mega_ball = mega_ball.replace("'", "").replace("\"", "");
            put("mega_ball", this.mega_ball);
        } else {
            this.mega_ball = mega_ball;
        }
    }

    /**
     * Plain field outside the JSON map and left out of toLogs.
     */
    private Long nextDrawDateLong;

    public Long getNextDrawDateLong() {
        return nextDrawDateLong;
    }

    public void setNextDrawDateLong(Long nextDrawDateLong) {
        this.nextDrawDateLong = nextDrawDateLong;
    }


    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
         while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "date":
                    setDraw_date(JsonParser.readString(reader));
                    // A null date falls back to the current time, which then passes isValid's
                    // one-week check.
                    if (getDraw_date() != null)
                        setDrawDateLong(TimeUtil.getLongFromStringDate(getDraw_date()));
                    else
                        setDrawDateLong(System.currentTimeMillis());
                    break;
                case "draw_date":
                    setDraw_date(JsonParser.readString(reader));
                    // Uses a different TimeUtil parser from the "date" key and has no null
                    // fallback.
                    setDrawDateLong(TimeUtil.getDateLongFromString(getDraw_date()));
                    break;
                case "time":
                    setTime(JsonParser.readString(reader));
                    break;
                case "game_name":
                    setGame_name(JsonParser.readString(reader));
                    break;
                // Both key names feed the same setter, so the balls are normalised whichever key
                // appears.
                case "winning_numbers":
                case "balls":
                    setWinning_numbers(JsonParser.readString(reader));
                    break;
                case "multiplier":
                    setMultiplier(JsonParser.readString(reader));
                    break;
                // Three key names map onto the bonus field.
                case "mega_ball":
                case "cash_ball":
                case "bonus":
                    setMega_ball(JsonParser.readString(reader));
                    break;
                case "extra_data":
                    setExtra_data(JsonParser.readString(reader));
                    break;
                default:
                    // The message is saved only when MainApplication.isDebug() returns true;
                    // logMsg is called without it.
                    String msg = "skippedValue:" + reader.toString();
                    UtilityFn.logMsg();
                    if (MainApplication.isDebug())
                        TextUtil.saveLogUpdateLottery("Error", "GamesResNY_" + msg);
                    // Required so the reader moves past the unknown value; otherwise the next
                    // nextName call would find a value token instead of a name.
                    reader.skipValue();
                    break;
            }

        }
        return this;
    }


    public String getDateStr() {
        // Returns the literal "date" when the millis are unset; otherwise the date text plus " - "
        // and the time when a time is present, as in "<date> - 21:00".
        return drawDateLong == null ? "date"
                : (TimeUtil.getDateAsString(drawDateLong)
                + (TextUtils.isEmpty(time) ? "" : " - " + time));
    }

    public String getYear() {
        return TimeUtil.getYear(drawDateLong);
    }

    public String getNewsStr(GameSettings gameSettings) {
        // A null settings object yields an empty string and no block.
        if (gameSettings == null)
            return "";

        String jDate = gameSettings.getJackPotDate();
        String jackPotS = gameSettings.getJackPot();
        Long jackPotDateLong = gameSettings.getJackPotDateLong();
        // Every field line ends in a comma and country comes last without one, so optional fields
        // can be dropped without leaving a trailing comma.
        return "\n" +
                "{\n" +
                "\"name\":" + TextUtil.getValue(gameSettings.getGameName()) + ((",\n" +
                "\"date\":" + TextUtil.getValue(
                TimeUtil.getDateAsStringDashes(drawDateLong))) + ',') +
                ((this.time != null && this.time.length() >= 1) ? "\n" +
                        "\"time\":" + TextUtil.getValue(this.time) + ',' : "") +
                "\n" +
                "\"balls\":" + TextUtil.getValue(this.winning_numbers) + ',' +
                ((TextUtils.isEmpty(this.mega_ball)) ? "" : "\n\"bonus\":" + TextUtil.getValue(
                        this.mega_ball) + ',') +
                ((TextUtils.isEmpty(gameSettings.getCountry()) ||
                        !gameSettings.getCountry().contains("USA")) ? ""
                        : "\n\"state\":" + TextUtil.getValue(gameSettings.getCountry().replace("USA - ", "")) + ',') +
                ((jackPotS != null && jackPotS.length() >= 1) ? "\n\"jackPot\":" + TextUtil.getValue(jackPotS) + ',' : "") +
                ((jDate != null && jDate.length() >= 1) ? "\n\"jackPotDate\":\"" + jDate + "\"," :
                        (jackPotDateLong != null && jackPotDateLong >= 1 ? "\n\"jackPotDate\":\"" +
                        TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong) + "\"," :
                        "")) +
                "\n\"country\":" + TextUtil.getValue(gameSettings.getCountry()) +
                "\n}";
    }

    public String getStringForDb() {
        ArrayList<Integer> vals =
                UtilityFn.getAllItemsSplitted(getWinning_numbers());
        // Side effect: fills in the missing millis from the date text, so later calls see them.
        if (getDrawDateLong() == null && getDraw_date() != null)
            setDrawDateLong(UtilityFn.getDate_Long(getDraw_date()));

        // Column order is name, balls, bonus, time, multiplier, extra data in single quotes, then
        // millis, settingsId and the average, odd count, even count, min and max of the balls
        // unquoted; a null millis or settingsId prints as null.
        return "('" + getGame_name() + "', '" + getWinning_numbers() +
                "', '" + (getMega_ball() == null ? "" : getMega_ball().replaceAll(" + ", "+")) + "', '" +
                (getTime() == null ? "" : getTime().replace("'", "")) + "', '" +
                (getMultiplier() == null ? "" : getMultiplier()) + "', '" +
                (getExtra_data() != null ? getExtra_data() : "") + "', " +
                (getDrawDateLong()) + ", " +
                getSettingsId() + ", " +
                UtilityFn.getAvgOfBalls(vals) + ", " +
                UtilityFn.getOddBalls(vals) + ", " +
                UtilityFn.getEvenBalls(vals) + ", " +
                UtilityFn.getMinBalls(vals) + ", " +
                UtilityFn.getMaxBalls(vals) +
                ")";
    }

    public GameStats getGameStats() {
        return gameStats;
    }

    public void calculateStats(String watchVal, float avg7Days, float avg30Days) {
        // Replaces any earlier stats object on every call.
        gameStats = new GameStats();
        gameStats.setValue(getDrawStats(watchVal));
        gameStats.setAvg7Days(avg7Days);
        gameStats.setAvg30Days(avg30Days);
    }

    /**
     * watchVal must not be null; an unrecognised value returns 1.
     */
    public float getDrawStats(String watchVal) {
        ArrayList<Integer> vals =
                UtilityFn.getAllItemsSplitted(getWinning_numbers());
        if (watchVal.equals("sum_of_balls")) {
            return UtilityFn.getAvgOfBalls(vals);
        } else if (watchVal.equals("min_ball")) {
            return UtilityFn.getMinBalls(vals);
        } else if (watchVal.equals("max_ball")) {
            return UtilityFn.getMaxBalls(vals);
        } else if (watchVal.equals("odd_balls_count")) {
            return UtilityFn.getOddBalls(vals);
        } else if (watchVal.equals("even_balls_count")) {
            return UtilityFn.getEvenBalls(vals);
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GamesResultsNY that = (GamesResultsNY) o;

        // Fills the millis from the date text first; if they are still null, the next line throws.
        if (drawDateLong == null)
            setDrawDateLong(UtilityFn.getDate_Long(getDraw_date()));
        if (!drawDateLong.equals(that.drawDateLong)) return false;
        // When this object's time or bonus is null, that field is not compared; winning_numbers
        // must be non-null or the comparison throws.
        if (this.time != null && !time.equals(that.time))
            return false;
        if (!winning_numbers.equals(that.winning_numbers)) return false;
        if (mega_ball != null && !mega_ball.equals(that.mega_ball))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the draw date in millis, as equals compares it, falling back to the parsed
        // draw_date when drawDateLong is unset; a null winning_numbers throws here.
        Long date = drawDateLong != null ? drawDateLong
                : (draw_date == null ? null : UtilityFn.getDate_Long(draw_date));
        int result = date == null ? 0 : date.hashCode();
        result = 31 * result + winning_numbers.hashCode();
        result = 31 * result + (mega_ball == null ? 0 : mega_ball.hashCode());
        result = 31 * result + (time == null ? 0 : time.hashCode());
        return result;
    }

    // Cached key: date, time, sorted balls and sorted bonus balls
    public String getKey() {
        // Once built, the key is never recomputed, so later setter calls leave it unchanged.
        if (key != null)
            return key;

        // Spaces and tabs become commas before sorting; throws if the balls are null.
        String winningN = TextUtil.putBallsInOrder(
                winning_numbers.replaceAll(" ", ",").replaceAll("\t", ","));

        // Example: millis 1700000000000, null time and no bonus give "1700000000000" followed by
        // the sorted balls and a trailing "_".
        key = drawDateLong + (time == null ? "" : time) + winningN +
                "_" + (mega_ball == null || mega_ball.length() < 1
                ? "" : TextUtil.putBallsInOrder(
                        mega_ball.replaceAll(" ", ",").replaceAll("\t", ",").
                                replaceAll(" + ", ",").replaceAll(",,", ",")));
        return key;
    }

    public boolean hasIgnore(String ignore) {
        // Compares the whole ball string to the ignore value, ignoring case.
        return getWinning_numbers() != null && getWinning_numbers().equalsIgnoreCase(ignore);
    }

    public String getBallsDisplay() {
        // Balls "1,2,3" with bonus "4" display as "1 2 3 + 4"; an empty bonus adds nothing.
        return getWinning_numbers().replace(",", " ") +
               ((getMega_ball() == null || getMega_ball().length() <= 0)
                ?
                "" : " + " + getMega_ball().replaceAll(",", " "));
    }
}
