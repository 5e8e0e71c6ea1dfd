/*
 * Holds one lottery draw: the main balls and the bonus ball as text, the game name, a date kept as
 * a long, and ids and a favorite flag for that draw. It can be built directly or copied from
 * GamesResultsNY results, and it gives text forms of the balls with different separators. All
 * fields are nullable wrappers, so the boolean checks treat null as false or absent.
 */
package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.ArrayList;

public class LottoDrawing implements Serializable {

    /**
     * Ball numbers stay in their source text form; the comma helpers rewrite the separators on
     * each call without storing the result.
     */
    private String balls;
    private String bonusBall;
    private String gameName;
    private Long date;
    private Integer playedId;
    private Integer settingsId;
    private String extra_data;
    private Integer drawId;
    private Boolean isFavorite;
    private String time = null;

    public LottoDrawing(String balls, String gameName, Long date) {
        this.balls = balls;
        this.gameName = gameName;
        this.date = date;
    }

    public LottoDrawing(String balls) {
        this.balls = balls;
    }

    /**
     * Uses only the first result and ignores the rest, so an empty list throws
     * IndexOutOfBoundsException. Unlike the single-result constructor, this one leaves isFavorite
     * null.
     */
    public LottoDrawing(ArrayList<GamesResultsNY> res) {
        GamesResultsNY gameResults = res.get(0);
        setBalls(gameResults.getWinning_numbers()); // white balls
        setBonusBall(gameResults.getMega_ball()); // mega ball and or pb...
        setGameName(gameResults.getGame_name());
        // A draw date containing a 'T' in either case is parsed as ISO text; otherwise the date is
        // taken from date_updated read as a number, not from the draw date. If getDraw_date
        // returns null, toLowerCase throws a NullPointerException.
        setDate(gameResults.getDraw_date().toLowerCase().contains("t") ?
                TimeUtil.getDateLongFromString(gameResults.getDraw_date()) : // this is iso date
                UtilityFn.getStringAsLong(gameResults.getDate_updated()) // this is a long date
        );
        setDrawId(gameResults.getGame_id());
        setPlayedId(gameResults.getPlayId());
        setSettingsId(gameResults.getSettingsId());
        setTime(gameResults.getTime());
    }

    public LottoDrawing(GamesResultsNY gameResults) {
        setBalls(gameResults.getWinning_numbers()); // white balls
        setBonusBall(gameResults.getMega_ball()); // mega ball and or pb...
        setGameName(gameResults.getGame_name());
        // Takes the date from getDrawDateLong, not from the string check used by the list
        // constructor.
        setDate(gameResults.getDrawDateLong());
        setDrawId(gameResults.getGame_id());
        setPlayedId(gameResults.getPlayId());
        setSettingsId(gameResults.getSettingsId());
        setIsFavorite(gameResults.isFavorite());
        setTime(gameResults.getTime());


    }

    public LottoDrawing() {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public void setDrawId(Integer drawId) {
        this.drawId = drawId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * returns false if isFavorite is null else its boolean value
     */
    public boolean isFavorite() {
        return isFavorite != null && isFavorite.equals(Boolean.TRUE);
    }

    public String getBalls() {
        return balls;
    }

    /**
     * Replaces each space and each hyphen with one comma, so "01 02-03" gives "01,02,03" and "1 -
     * 2" gives "1,,,2"; throws a NullPointerException if balls is null.
     */
    public String getBallsComma() {
        return this.balls.replaceAll(" ", ",").replaceAll("-", ",");
    }

    public String getBonusBallsComma() {
        // The plus sign is escaped because replaceAll takes a regex, so "5+6 7" gives "5,6,7";
        // throws if no bonus ball is set.
        return this.bonusBall.replaceAll(" ", ",").replaceAll("\\+", ",").replaceAll("-", ",");
    }

    public String getBallsAll() {
        // Puts "b" directly before the bonus, so "1 2 3" with bonus "4" gives "1 2 3b4". An empty
        // bonus still appends a lone "b", while hasBonusBall treats an empty bonus as absent.
        return this.balls + (bonusBall != null ? "b" + bonusBall : "");
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getDrawId() {
        return drawId;
    }

    public String getBonusBall() {
        return bonusBall;
    }

    /**
     * The result is boxed but never null, and an empty string counts as no bonus ball.
     */
    public Boolean hasBonusBall() {
        return bonusBall != null && bonusBall.length() > 0;
    }

    public void setBonusBall(String bonusBall) {
        this.bonusBall = bonusBall;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public Integer getPlayedId() {
        return playedId;
    }

    public void setPlayedId(Integer playedId) {
        this.playedId = playedId;
    }

    /**
     * returns true if a positive played id is assigned
     */
    public boolean hasPlayed() {
        return playedId != null && playedId > 0;
    }

    /**
     * Adds " + " and the bonus only when the bonus is non-empty, so "1 2 3" with "4" gives "1 2 3
     * + 4" and with "" gives "1 2 3".
     */
    public String allBallsAsString() {
        String allBalls = balls;
        if (bonusBall != null && bonusBall.length() > 0) {
            allBalls = allBalls + " + " + bonusBall;
        }
        return allBalls;
    }

    @Override
    public String toString() {
        return "LottoDrawing{" +
                "balls='" + balls + '\'' +
                ", bonusBall='" + bonusBall + '\'' +
                ", gameName='" + gameName + '\'' +
                ", date=" + date +
                ", playedId=" + playedId +
                ", settingsId=" + settingsId +
                ", extra_data='" + extra_data + '\'' +
                ", drawId=" + drawId +
                ", isFavorite=" + isFavorite +
                ", time=" + time +
                '}';
    }
}
