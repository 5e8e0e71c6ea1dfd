/*
 * Holds the settings of a JSON structure object: mostly strings, a timeAdjust integer, and a
 * comma-separated multiItems list tied to one multiLocation. parseObj fills each known key,
 * re-decoding every string value from Latin-1 bytes as UTF-8, and skips the rest. The helpers
 * compare those strings: hasMulti tests a category against multiLocation ignoring case, and
 * isInStructure and the two SameWithName checks compare a title or name against specific fields.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.io.Serializable;

public class RssStructure extends JSONObjectWithExceptionSuppression implements Serializable, Parseable {
    private String name;
    private String parent;
    private String date;
    private String dateFormat;
    private String balls;
    private String ballsSplit;
    private String bonus;
    private String bonusSplit;
    private String jackpot;
    private String nextDrawDate;
    private String nextDrawDateFormat;
    private String startBalls;
    private String endBalls;
    private String endBonus;
    private String ignore;
    private String multiLocation;
    private String multiItems;
    /**
     * Overwritten with a fresh split by every getMultiItems call; empty until the first one.
     */
    private String[] multiItemsArray;
    private Integer timeAdjust;

    public RssStructure() {
        super();

    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
    }

    public String getEndBonus() {
        return endBonus;
    }

    public void setEndBonus(String endBonus) {
        this.endBonus = endBonus;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getBallsSplit() {
        // A missing separator falls back to a single space, so callers can split balls without a
        // null check; getBonusSplit has no such default.
        return ballsSplit == null ? " " : ballsSplit;
    }

    public void setBallsSplit(String BallsSplit) {
        this.ballsSplit = BallsSplit;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBonusSplit() {
        return bonusSplit;
    }

    public void setBonusSplit(String bonusSplit) {
        this.bonusSplit = bonusSplit;
    }

    public String getNextDrawDate() {
        return nextDrawDate;
    }

    public void setNextDrawDate(String nextDrawDate) {
        this.nextDrawDate = nextDrawDate;
    }

    public String getNextDrawDateFormat() {
        return nextDrawDateFormat;
    }

    public void setNextDrawDateFormat(String nextDrawDateFormat) {
        this.nextDrawDateFormat = nextDrawDateFormat;
    }


    public String getEndBalls() {
        return endBalls;
    }

    public void setEndBalls(String endBalls) {
        this.endBalls = endBalls;
    }

    public String getStartBalls() {
        return startBalls;
    }

    public void setStartBalls(String startBalls) {
        this.startBalls = startBalls;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) {
        this.ignore = ignore;
    }

    public Integer getTimeAdjust() {
        return timeAdjust;
    }

    public void setTimeAdjust(Integer timeAdjust) {
        this.timeAdjust = timeAdjust;
    }

    public String[] getMultiItems() {
        // Splits on every comma each call: "1,2,3" gives ["1","2","3"], and trailing empty parts
        // are dropped, so "1,2," gives ["1","2"]. multiItems must be non-null, which hasMulti
        // checks.
        multiItemsArray = multiItems.split(",");
        return multiItemsArray;
    }

    public void setMultiItems(String _multiItems) {
        this.multiItems = _multiItems;
    }

    public String getMultiLocation() {
        return multiLocation;
    }

    public void setMultiLocation(String multiLocation) {
        this.multiLocation = multiLocation;
    }

    public boolean hasMulti(String category) {
        // Any null gives false; otherwise "Sports" matches "sports", and multiItems must also be
        // non-empty.
        return category != null && multiLocation != null && multiLocation.toLowerCase().equals(category.toLowerCase()) && multiItems != null && multiItems.length() > 0;
    }

    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        // The reader must be inside the object; each key's value is read exactly once so the
        // reader lands on the next name.
        while (reader.hasNext()) {
            String skippedValue;
            String name = reader.nextName();
            switch (name) {
                case "jackpot":
                    // A character outside Latin-1 becomes '?' when turned into bytes, before the
                    // UTF-8 decoding.
                    setJackpot(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "name":
                    setName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "parent":
                    setParent(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "date":
                    setDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "nextDrawDate":
                    setNextDrawDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "nextDrawDateFormat":
                    setNextDrawDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "dateFormat":
                    setDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "balls":
                    setBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "ballsSplit":
                    setBallsSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "bonus":
                    setBonus(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "bonusSplit":
                    setBonusSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "startBalls":
                    setStartBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "endBalls":
                    setEndBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "ignore":
                    setIgnore(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "timeAdjust":
                    // Read as an integer, without the string re-decoding.
                    setTimeAdjust(JsonParser.readInt(reader));
                    break;

                case "multiLocation":
                    setMultiLocation(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "multiItems":
                    String mi = new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8");
                    // An empty value is not stored, so multiItems stays null on a fresh object and
                    // hasMulti reports false.
                    if (mi.length() > 0)
                        setMultiItems(mi);
                    break;

                default:
                    skippedValue = reader.toString();
                    UtilityFn.logMsg("skippedValue:" + skippedValue);
                    // skipValue moves past the whole value, including nested arrays or objects.
                    reader.skipValue();
            }
        }
        return this;
    }

    public boolean isDateSameWithName() {
        // True only when both are set and equal by exact, case-sensitive comparison.
        return date != null && name != null && date.equals(name);
    }

    public boolean isBallsSameWithName() {
        return balls != null && name != null && balls.equals(name);
    }

    public boolean isInStructure(String tittle) {
        // tittle must be non-null since equals is called on it. It is checked only against parent,
        // date, balls, jackpot and nextDrawDate, so a title equal only to bonus or name gives
        // false.
        return tittle.equals(parent) ||
                tittle.equals(date) ||
                tittle.equals(balls) ||
                tittle.equals(jackpot) ||
                tittle.equals(getNextDrawDate());
    }
}
