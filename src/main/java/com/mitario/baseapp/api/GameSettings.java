/*
 * Holds one lottery game's configuration: the ball counts and number ranges, filter flags, web and
 * RSS sources, and the current jackpot. The values are filled from JSON by parseObj, or copied
 * from another instance through the copy constructor or updateObj. Numeric limits are kept as
 * strings and parsed when read, so getters like getMinBall and getBonusMinNumber can supply
 * derived defaults when nothing was stored. The same state is rendered several ways: toString as
 * JSON-shaped text, toSaveCheck for comparing what gets saved, getGameKey and getKeyEvent as
 * identifying keys, and getJackPotStr for the jackpot alone. equals and hasRssUpdated compare two
 * instances field by field to detect changes.
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.JsonReader;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.util.Locale;

public class GameSettings extends JSONObjectWithExceptionSuppression implements Parseable{
    private Integer gameId;
    /**
     * Ball counts and number limits are stored as raw strings and are only turned into ints by the
     * *Int getters and the stats helpers, through UtilityFn.getStringAsInt.
     */
    private String gameName, ballsToExtract, bonusBallsToGet, maxBall, bonusMaxNumber;
    private Boolean officialGame, useGame, receiveUpdates, useSum, useMinBall,
            useMaxBall, useOdds, useEven, isDeleted, has_stats;
    private String webAddress , gameDays,
            dateUpdated, dateCreated, minAvg, maxAvg, minBallVal, maxBallVal, oddsNumbersMin,
            evenNumbersMin, oddsNumbersMax, evenNumbersMax, extraData, lastUpdate, minBall, bonusMinNumber;

    private String file_update, file_history, country, rssLink, rssName, rssId, rssNameById, jackPot,
            jackPotDate, history;
    /**
     * Either set directly, or derived once from the jackpot date text by setJackPotDate when it is
     * still null at that point.
     */
    private Long jackPotDateLong;
    /**
     * A primitive, so it starts at 0 on every new instance, and needsUpdate reports true until a
     * later time is set.
     */
    private long nextUpdateLong;
    private Boolean useAvg, isUpdatedByUser;

    private RssStructure structure;
    private Integer stats_size;

    /**
     * Copies the game definition from gameSettings. With isAdminUse true, the copy is always
     * marked as used and as unofficial, and it skips the receive flag, web address, extra data,
     * history and jackpot. Any field not listed here (the RSS fields, filter flags, lastUpdate,
     * gameId-independent metadata) starts out unset in either mode.
     */
    public GameSettings(GameSettings gameSettings, boolean isAdminUse) {
        setGameId(gameSettings.getGameId());
        setGameName(gameSettings.getGameName());

        setBallsToExtract(gameSettings.getBallsToExtract());
        setBonusBallsToGet(gameSettings.getBonusBallsToGet());

        // getMinBall and getBonusMinNumber never return null: they fall back to "1" or "0", so the
        // copy stores an explicit value even when the source had none.
        setMinBall(gameSettings.getMinBall());
        setMaxBall(gameSettings.getMaxBall());
        setBonusMaxNumber(gameSettings.getBonusMaxNumber());
        setBonusMinNumber(gameSettings.getBonusMinNumber());
        setCountry(gameSettings.getCountry());

        setGameDays(gameSettings.getGameDays());

        // In admin mode this is always true. Otherwise it copies the source's flag, with a null
        // source flag becoming false through isUseByUser.
        setUseGame(isAdminUse || gameSettings.isUseByUser());

        if (!isAdminUse) {
            setReceiveUpdates(gameSettings.receiveUpdates);
            setWebAddress(gameSettings.getWebAddress());
            setOfficialGame(gameSettings.getOfficialGame());

            setExtraData(gameSettings.getExtraData());
            setHistory(gameSettings.getHistory());

            setJackPot(gameSettings.getJackPot());
            setJackPotDateLong(gameSettings.getJackPotDateLong());
        }else{
            setOfficialGame(false);
        }
    }

    public GameSettings() {
    }


    /**
     * Only the name is set, and a null name leaves it null. Every other field keeps its default.
     */
    public GameSettings(String str_in) {
        setGameName(str_in);
    }

    public String getRssNameById() {
        return rssNameById;
    }

    public void setRssNameById(String rssNameById) {
        this.rssNameById = rssNameById;
    }


    public long getNextUpdateLong() {
        return nextUpdateLong;
    }

    /**
     * This is true once the stored time is in the past. For example, with nextUpdateLong 1000 and
     * the clock at 5000, 1000 - 5000 is negative, so an update is due. An instance that was never
     * set (0) always needs one.
     */
    public boolean needsUpdate() {
        return (nextUpdateLong - System.currentTimeMillis() < 0);
    }

    public void setNextUpdateLong(long nextUpdateLong) {
        this.nextUpdateLong = nextUpdateLong;
    }


    /**
     * Both arguments parse bonusMaxNumber, so the result is just the parsed bonusMaxNumber.
     */
    public Integer getMaxBonusStats() {
        return Math.max(UtilityFn.getStringAsInt(bonusMaxNumber), UtilityFn.getStringAsInt(bonusMaxNumber));
    }

    /**
     * The larger of the main and bonus ranges, so a stats table can be sized for both. For
     * example, maxBall "49" and bonusMaxNumber "10" give 49.
     */
    public Integer getMaxBallStats() {
        return Math.max(UtilityFn.getStringAsInt(maxBall), UtilityFn.getStringAsInt(bonusMaxNumber));
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer _id) {
        this.gameId = _id;
    }

    public Boolean getOfficialGame() {
        return officialGame;
    }

    public Boolean getUseGame() {
        return useGame;
    }

    public void setUseGame(Boolean use) {
        this.useGame = use;
    }

    public Boolean getReceiveUpdates() {
        return receiveUpdates;
    }

    /**
     * A null receiveUpdates counts as false. getReceiveUpdates returns the raw value, null
     * included.
     */
    public boolean isReceiveEnabled() {
        return Boolean.TRUE.equals(receiveUpdates);
    }

    public void setReceiveUpdates(Boolean receiveUpdates) {
        this.receiveUpdates = receiveUpdates;
    }

    public Boolean getUseSum() {
        return useSum;
    }

    /**
     * Each use* test below treats null the same as false. The matching get* methods return the raw
     * Boolean, which can be null.
     */
    public boolean useSum() {
        return useSum != null && useSum.equals(Boolean.TRUE);
    }

    public boolean useAvg() {
        return Boolean.TRUE.equals(useAvg);
    }

    public boolean useMinBall() {
        return useMinBall != null && useMinBall.equals(Boolean.TRUE);
    }

    public boolean useMaxBall() {
        return useMaxBall != null && useMaxBall.equals(Boolean.TRUE);
    }

    public boolean useOdds() {
        return useOdds != null && useOdds.equals(Boolean.TRUE);
    }

    public boolean useEven() {
        return useEven != null && useEven.equals(Boolean.TRUE);
    }

    public void setUseSum(Boolean useSum) {
        this.useSum = useSum;
    }

    public Boolean getUseOdds() {
        return useOdds;
    }

    public void setUseOdds(Boolean useOdds) {
        this.useOdds = useOdds;
    }

    /**
     * Declared as Boolean, but it never returns null, because a null flag compares unequal to
     * TRUE.
     */
    public Boolean isUpdatedByUser() {
        return Boolean.TRUE.equals(isUpdatedByUser);
    }

    public void setUpdatedByUser(Boolean isUpdatedByUser) {
        this.isUpdatedByUser = isUpdatedByUser;
    }

    public Boolean getUseEven() {
        return useEven;
    }

    public void setUseEven(Boolean useEven) {
        this.useEven = useEven;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Never null. getIsDeleted returns the raw flag instead.
     */
    public Boolean isDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getMinAvg() {
        return minAvg;
    }

    public void setMinAvg(String minAvg) {
        this.minAvg = minAvg;
    }

    public String getMaxAvg() {
        return maxAvg;
    }

    public void setMaxAvg(String maxAvg) {
        this.maxAvg = maxAvg;
    }

    public String getOddsNumbersMin() {
        return oddsNumbersMin;
    }

    public void setOddsNumbersMin(String oddsNumbersMin) {
        this.oddsNumbersMin = oddsNumbersMin;
    }

    public String getEvenNumbersMin() {
        return evenNumbersMin;
    }

    public void setEvenNumbersMin(String evenNumbersMin) {
        this.evenNumbersMin = evenNumbersMin;
    }

    /**
     * Reads the same field as getOddsNumbersMax, so the two getters and their setters are
     * interchangeable.
     */
    public String getOddsNumbers() {
        return oddsNumbersMax;
    }

    public void setOddsNumbers(String oddsNumbersMax) {
        this.oddsNumbersMax = oddsNumbersMax;
    }

    /**
     * Reads the same field as getEvenNumbersMax.
     */
    public String getEvenNumbers() {
        return evenNumbersMax;
    }

    public void setEvenNumbers(String evenNumbersMax) {
        this.evenNumbersMax = evenNumbersMax;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * The country is appended only when it is non-empty. For example, gameName "Lotto" with
     * country "Spain" gives "Lotto - Spain", and with no country just "Lotto". A null gameName is
     * appended as the text "null".
     */
    public String getGameNameCountry() {
        StringBuilder game = new StringBuilder().append(gameName);
        if (country != null && country.length() > 0) {
            game.append(" - ").append(country);
        }
        return game.toString();
    }

    /**
     * Joins the description from LotoUtil with the raw web address and game days. StringBuilder
     * writes a null field as "null", so an unset web address yields "w:null".
     */
    public String getGameKey() {
        Context context = MainApplication.getAppContext();
        StringBuilder game = new StringBuilder().append(LotoUtil.getGameDescription(context, this));
        game.append("w:").append(webAddress).append("d:").append(gameDays);
        return game.toString();
    }

    /**
     * Builds "<code>_C:<country>_L:_<lang>_<gameKey>". The code is extraData, or "NEW" when
     * extraData is null or empty. Country and language come from saved preferences and default to
     * the device locale. For example, with no extraData, country "US" and language "en_US", the
     * key starts "NEW_C:US_L:_en_US_".
     */
    public String getKeyEvent() {
        final Locale currentLocale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        StringBuilder game = new StringBuilder();
        String gameCode = (extraData != null && extraData.length() >= 1) ? extraData : "NEW";
        game.append(gameCode);
        String country = PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry());
        // Spaces are removed so a multi-word country name stays a single token in the key.
        game.append("_C:").append(country.replaceAll(" ",""));
        String lang = PrefUtils.loadFromPrefs("defaultLimba", currentLocale.toString());
        // Appending "_" after "_L:" yields the doubled separator "_L:_" before the language.
        game.append("_L:").append("_").append(lang);
        game.append("_").append(getGameKey());
        return game.toString();
    }

    /**
     * A null argument is ignored, so the current name survives. This lets updateObj and the
     * constructors pass possibly-null names through.
     */
    public void setGameName(String gameName) {
        if (gameName != null) {
            this.gameName = gameName;
        }
    }

    public String getBallsToExtract() {
        return ballsToExtract;
    }

    /**
     * The *Int getters hand the stored string to UtilityFn.getStringAsInt. Whatever that returns
     * for null or non-numeric text flows straight into the callers' comparisons.
     */
    public int getBallsToExtractInt() {
        return UtilityFn.getStringAsInt(ballsToExtract);
    }

    public void setBallsToExtract(String ballsToExtract) {
        this.ballsToExtract = ballsToExtract;
    }


    public String getMaxBall() {
        return maxBall;
    }

    public int getMaxBallInt() {
        return UtilityFn.getStringAsInt(maxBall);
    }

    public void setMaxBall(String maxBall) {
        this.maxBall = maxBall;
    }

    public String getBonusBallsToGet() {
        return bonusBallsToGet;
    }

    public int getBonusToGetInt() {
        return UtilityFn.getStringAsInt(bonusBallsToGet);
    }

    public void setBonusBallsToGet(String bonusBallsToGet) {
        this.bonusBallsToGet = bonusBallsToGet;
    }

    public String getBonusMaxNumber() {
        return bonusMaxNumber;
    }

    public void setBonusMaxNumber(String bonusMaxNumber) {
        this.bonusMaxNumber = bonusMaxNumber;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * A game with no officialGame value counts as official. Only an explicit FALSE makes it
     * unofficial.
     */
    public Boolean isOfficialGame() {
        return officialGame == null || Boolean.TRUE.equals(officialGame);
    }

    /**
     * Returns true as soon as rssId, rssName or rssLink differs, checked in that order with
     * null-safe equality. Two nulls count as equal. otherGame must not be null.
     */
    public Boolean hasRssUpdated(GameSettings otherGame) {
        if (!(rssId != null ? rssId.equals(otherGame.rssId) : otherGame.rssId == null)) {
            logE("rssId is not equal. " + rssId + " == that:" + otherGame.rssId);
            return true;
        }else if (!(rssName != null ? rssName.equals(otherGame.rssName) : otherGame.rssName == null)) {
            logE("rssName is not equal. " + rssName + " == that:" + otherGame.rssName);
            return true;
        }else if (!(rssLink != null ? rssLink.equals(otherGame.rssLink) : otherGame.rssLink == null)) {
            logE("rssLink is not equal. " + rssLink + " == that:" + otherGame.rssLink);
            return true;
        }
        return false;
    }

    private void logE(String s) {
    }

    /**
     * Sums are shown only for small ranges. For example, maxBall "9" gives true and "49" gives
     * false.
     */
    public boolean hasSumShow() {
        return UtilityFn.getStringAsInt(getMaxBall()) < 10;
    }

    public Boolean hasWebAddress() {
        return webAddress != null && webAddress.length() > 0;
    }

    /**
     * Official games with a non-empty web address read stats from "officialResults". Everything
     * else reads from "appDrawings". Because isOfficialGame treats null as official, a game with
     * no flag and a web address also uses "officialResults".
     */
    public String getDbTableNameStats() {
        if (isOfficialGame() && hasWebAddress()) {
            return "officialResults";
        }
        return "appDrawings";
    }

    public void setOfficialGame(Boolean officialGame) {
        this.officialGame = officialGame;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public Boolean getHasStats() {
        return has_stats;
    }

    public boolean hasStats() {
        return Boolean.TRUE.equals(has_stats);
    }

    public void setHasStats(Boolean has_stats) {
        this.has_stats = has_stats;
    }

    /**
     * Never returns null: an unset value reads as "". getGameKey and equals use the raw field
     * instead, where null stays null.
     */
    public String getGameDays() {
        return (gameDays == null) ? "" : gameDays;
    }

    public void setGameDays(String gameDays) {
        this.gameDays = gameDays;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Returns dateUpdated, not the lastUpdate field that getLastUpdate and getLastUpdateLong use.
     */
    public String getGameLastUpdate() {
        return dateUpdated;
    }

    public Boolean getUseMinBall() {
        return useMinBall;
    }

    public void setUseMinBall(Boolean useMinBall) {
        this.useMinBall = useMinBall;
    }

    public Boolean getUseAvg() {
        return useAvg;
    }

    public void setUseAvg(Boolean useAvg) {
        this.useAvg = useAvg;
    }

    public Boolean getUseMaxBall() {
        return useMaxBall;
    }

    public void setUseMaxBall(Boolean useMaxBall) {
        this.useMaxBall = useMaxBall;
    }

    public String getMinBallVal() {
        return minBallVal;
    }

    public void setMinBallVal(String minBallVal) {
        this.minBallVal = minBallVal;
    }

    public String getMaxBallVal() {
        return maxBallVal;
    }

    public void setMaxBallVal(String maxBallVal) {
        this.maxBallVal = maxBallVal;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * extraData plus "_u" for update files or "_h" for history files. For example, "ABC" gives
     * "ABC_u.txt" or "ABC_h.txt". A null extraData gives "null_u.txt".
     */
    public String getFilename(boolean isUpdate) {
        return extraData + ((isUpdate) ? "_u" : "_h") + ".txt";
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public Integer getStats_size() {
        return stats_size;
    }

    public void setStats_size(Integer stats_size) {
        this.stats_size = stats_size;
    }

    public String getOddsNumbersMax() {
        return oddsNumbersMax;
    }

    public void setOddsNumbersMax(String oddsNumbersMax) {
        this.oddsNumbersMax = oddsNumbersMax;
    }

    public String getEvenNumbersMax() {
        return evenNumbersMax;
    }

    public void setEvenNumbersMax(String evenNumbersMax) {
        this.evenNumbersMax = evenNumbersMax;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    /**
     * A flag that was set to FALSE still counts here. Only flags that were never set (null) count
     * as unselected.
     */
    public boolean isAnyUseSelected() {
        return (useSum != null || useMinBall != null || useMaxBall != null || useOdds != null || useEven != null);
    }

    /**
     * Returns 0 when no last update is stored. Otherwise the text is converted by
     * TimeUtil.getDateAsLongDashes.
     */
    public Long getLastUpdateLong() {
        return (lastUpdate != null) ? TimeUtil.getDateAsLongDashes(lastUpdate) : 0;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Null counts as not used.
     */
    public boolean isUseByUser() {
        return Boolean.TRUE.equals(useGame);
    }

    /**
     * True when the user either plays the game or receives its updates. Each flag counts only when
     * it is exactly TRUE.
     */
    public boolean isUsed() {
        return Boolean.TRUE.equals(useGame) || Boolean.TRUE.equals(receiveUpdates);
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getRssLink() {
        return rssLink;
    }

    public void setRssLink(String rssLink) {
        this.rssLink = rssLink;
    }

    public String getRssId() {
        return rssId;
    }

    public void setRssId(String rssId1) {
        this.rssId = rssId1;
    }

    public String getRssName() {
        return rssName;
    }

    public void setRssName(String rssName) {
        this.rssName = rssName;
    }

    public RssStructure getStructure() {
        return structure;
    }

    /**
     * True only for a non-null, non-empty history string.
     */
    public boolean hasHistory() {
        return (history != null && history.length() > 0);
    }

    public void setStructure(RssStructure structure) {
        this.structure = structure;
    }

    /**
     * Without an explicit minBall, games with a maximum above 9 start at 1 and smaller ones start
     * at 0. For example, maxBall "49" gives "1" and maxBall "9" gives "0". This never returns
     * null.
     */
    public String getMinBall() {
        return (minBall != null) ? minBall : ((UtilityFn.getStringAsInt(maxBall) > 9) ? "1" : "0");
    }

    /**
     * Same rule as getMinBall, but as an int. For example, minBall unset with maxBall "49" gives
     * 1.
     */
    public int getMinBallInt() {
        return (minBall != null) ? UtilityFn.getStringAsInt(minBall) : ((UtilityFn.getStringAsInt(maxBall) > 9) ? 1 : 0);
    }

    public void setMinBall(String minBall) {
        this.minBall = minBall;
    }

    /**
     * Same default rule, applied to the bonus range. For example, bonusMaxNumber "10" with no
     * bonusMinNumber gives "1".
     */
    public String getBonusMinNumber() {
        return (bonusMinNumber != null) ? bonusMinNumber : ((UtilityFn.getStringAsInt(bonusMaxNumber) > 9) ? "1" : "0");
    }

    /**
     * Goes through getBonusMinNumber, so the derived default applies here too.
     */
    public int getBonusMinNumberInt() {
        return UtilityFn.getStringAsInt(getBonusMinNumber());
    }

    public int getBonusBallsToGetInt() {
        return UtilityFn.getStringAsInt(bonusBallsToGet);
    }

    public void setBonusMinNumber(String bonusMinNumber) {
        this.bonusMinNumber = bonusMinNumber;
    }

    public String getFileUpdate() {
        return file_update;
    }

    public void setFileUpdate(String file_update) {
        this.file_update = file_update;
    }

    public String getFileHistory() {
        return file_history;
    }

    public void setFileHistory(String file_history) {
        this.file_history = file_history;
    }

    /**
     * Decides whether a feed item's text belongs to this game. It needs rssName, rssLink and
     * structure to be set, otherwise it returns false. textToCheck must not be null, since
     * contains is called on it.
     */
    public boolean getTitleRss(final String textToCheck) {
        if (rssName == null || rssLink == null || structure == null) {
            Logs.logMsg("something is wrong " + rssName + rssLink + structure);
            return false;
        } else {
            UtilityFn.logMsg("textToCheck:" + textToCheck);
            // A name containing "|" is not matched directly. The per-id name in rssNameById is
            // used instead.
            String gameNameRSS = (rssName.contains("|")) ? rssNameById : rssName;
            // For multi-variant structures, each item replaces the "**" placeholder in the name. A
            // substring match on any variant is accepted at once.
            if (structure.hasMulti(structure.getName())) {
                String[] gameOptions = structure.getMultiItems();
                for (String item : gameOptions) {
                    String gameNameRssLocal = gameNameRSS.replace("**", item);
                    if (textToCheck.contains(gameNameRssLocal)) {
                        UtilityFn.logMsg("textToCheck:" + textToCheck + "   gameNameRSS:" + gameNameRssLocal);
                        return true;
                    }
                }
            }
            // A plain substring match is accepted, except for three listed names, which only match
            // when the whole text equals the name ignoring case. For example, text "U.K. - Lotto
            // Extra" is not accepted for the name "U.K. - Lotto", while "u.k. - lotto" is.
            return (
                    (textToCheck.contains(gameNameRSS) && !gameNameRSS.equalsIgnoreCase("Mexico - Melate") && !gameNameRSS.equalsIgnoreCase("U.K. - Lotto") && !gameNameRSS.equalsIgnoreCase("ToTo Draw"))
                            || textToCheck.equalsIgnoreCase(gameNameRSS));
        }
    }

    /**
     * Compares field by field in a fixed order and stops at the first difference. Fields not
     * checked here include gameId, the filter flags, lastUpdate, history, file names and
     * nextUpdateLong. No hashCode override appears here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GameSettings that = (GameSettings) o;

        // When the argument is marked as updated by the user, its name, ball count and maxBall are
        // not compared. Otherwise this object's gameName, ballsToExtract and maxBall must not be
        // null, since equals is called on them. The relaxation looks only at the argument's flag,
        // not this object's.
        if (!that.isUpdatedByUser() && !gameName.equals(that.gameName)) {
            logE("gameName is not equal");
            return false;
        } else if (!that.isUpdatedByUser() && !ballsToExtract.equals(that.ballsToExtract)) {
            logE("ballsToExtract is not equal");
            return false;
        } else if (!that.isUpdatedByUser() && !maxBall.equals(that.maxBall)) {
            logE("maxBall is not equal");
            return false;
        } else if (!(!that.isUpdatedByUser() && bonusBallsToGet != null ? bonusBallsToGet.equals(that.bonusBallsToGet) : that.bonusBallsToGet == null)) {
            logE("bonusBallsToGet is not equal");
            return false;
        } else if (!(!that.isUpdatedByUser() && bonusMaxNumber != null ? bonusMaxNumber.equals(that.bonusMaxNumber) : that.bonusMaxNumber == null)) {
            logE("bonusMaxNumber is not equal");
            return false;
        } else if (!(officialGame != null ? officialGame.equals(that.officialGame) : that.officialGame == null)) {
            logE("officialGame is not equal");
            return false;
        } else if (!(webAddress != null ? webAddress.equals(that.webAddress) : that.webAddress == null)) {
            logE("webAddress is not equal");
            return false;
        } else if (!(gameDays != null ? gameDays.equals(that.gameDays) : that.gameDays == null)) {
            logE("gameDays is not equal");
            return false;
        } else if (!(extraData != null ? extraData.equals(that.extraData) : that.extraData == null)) {
            logE("extraData is not equal");
            return false;

        } else if (!(country != null ? country.equals(that.country) : that.country == null)) {
            logE("country is not equal. " + country + " == that:" + that.country);
            return false;
        } else if (!(minBall != null ? minBall.equals(that.minBall) : that.minBall == null)) {
            logE("minBall is not equal. " + minBall + " == that:" + that.minBall);
            return false;
        } else if (!(bonusMinNumber != null ? bonusMinNumber.equals(that.bonusMinNumber) : that.bonusMinNumber == null)) {
            logE("bonusMinNumber is not equal. " + bonusMinNumber + " == that:" + that.bonusMinNumber);
            return false;
        } else if (!(rssId != null ? rssId.equals(that.rssId) : that.rssId == null)) {
            logE("rssId is not equal. " + rssId + " == that:" + that.rssId);
            return false;

        } else if (!(rssName != null ? rssName.equals(that.rssName) : that.rssName == null)) {
            logE("rssName is not equal. " + rssName + " == that:" + that.rssName);
            return false;

        } else if (!(rssLink != null ? rssLink.equals(that.rssLink) : that.rssLink == null)) {
            logE("rssLink is not equal. " + rssLink + " == that:" + that.rssLink);
            return false;

        } else if (!(jackPot != null ? jackPot.equals(that.jackPot) : that.jackPot == null)) {
            logE("jackPot is not equal. " + jackPot + " == that:" + that.jackPot);
            return false;

        } else if (jackPotDateLong != null && that.jackPotDateLong != null && jackPotDateLong > that.jackPotDateLong
                && !(jackPot != null ? jackPot.equals(that.jackPot) : that.jackPot == null)) {
            logE("jackPotDateLong is not equal. " + jackPotDateLong + " == that:" + that.jackPotDateLong);
            return false;
        }

        return true;
    }

    public String getJackPot() {
        return jackPot;
    }

    /**
     * A jackpot is shown only when its text is non-empty and its date is no more than 10 hours in
     * the past. For example, a date 9 hours ago qualifies, and one 11 hours ago does not.
     */
    public boolean hasJackpot() {
        return getJackPot() != null && getJackPot().length() > 0 && getJackPotDateLong() != null && getJackPotDateLong() > System.currentTimeMillis() - (10 * DateUtils.HOUR_IN_MILLIS);
    }

    public void setJackPot(String jackPot) {
        this.jackPot = jackPot;
    }

    public Long getJackPotDateLong() {
        return jackPotDateLong;
    }

    public String getJackPotDate() {
        return jackPotDate;
    }

    /**
     * Stores the text, and fills jackPotDateLong from it only when no long value exists yet. In
     * parseObj this means that a "jackPotDateLong" key read later overwrites the derived value,
     * while one read earlier blocks the derivation.
     */
    public void setJackPotDate(String jackpotDate_) {
        this.jackPotDate = jackpotDate_;
        if (jackpotDate_ != null && jackpotDate_.length() > 0 && jackPotDateLong == null) {
            setJackPotDateLong(TimeUtil.getLongFromStringDate(jackpotDate_));
        }
    }

    public void setJackPotDateLong(Long jackPotDateLong) {
        this.jackPotDateLong = jackPotDateLong;
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
    }

    /**
     * A full dump of most fields for logging. Values are printed raw, so nulls appear as "null".
     */
    public String toLogs() {
        return "GameSettings{" +
                "gameName='" + gameName + '\'' +
                ", gameId=" + gameId +
                ", ballsToExtract='" + ballsToExtract + '\'' +
                ", maxBall='" + maxBall + '\'' +
                ", bonusBallsToGet='" + bonusBallsToGet + '\'' +
                ", bonusMaxNumber='" + bonusMaxNumber + '\'' +
                ", officialGame=" + officialGame +
                ", jackPot=" + jackPot +
                ", jackPotDate=" + jackPotDate +
                ", jackPotDateLong=" + jackPotDateLong +
                ", useGame=" + useGame +
                ", receiveUpdates=" + receiveUpdates +
                ", useSum=" + useSum +
                ", useMinBall=" + useMinBall +
                ", useMaxBall=" + useMaxBall +
                ", useOdds=" + useOdds +
                ", useEven=" + useEven +
                ", webAddress='" + webAddress + '\'' +
                ", isDeleted=" + isDeleted +
                ", has_stats=" + has_stats +
                ", gameDays='" + gameDays + '\'' +
                ", dateUpdated='" + dateUpdated + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", minAvg='" + minAvg + '\'' +
                ", maxAvg='" + maxAvg + '\'' +
                ", minBallVal='" + minBallVal + '\'' +
                ", maxBallVal='" + maxBallVal + '\'' +
                ", oddsNumbersMin='" + oddsNumbersMin + '\'' +
                ", evenNumbersMin='" + evenNumbersMin + '\'' +
                ", oddsNumbersMax='" + oddsNumbersMax + '\'' +
                ", evenNumbersMax='" + evenNumbersMax + '\'' +
                ", extraData='" + extraData + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", stats_size=" + stats_size + '\'' +
                ", country=" + country +
                ", file_history=" + file_history +
                ", file_update=" + file_update +
                '}';
    }

    /**
     * A reduced snapshot of what gets saved. The use and receive flags go through isUseByUser and
     * isReceiveEnabled, so null and false print the same. Objects that differ only in fields left
     * out here produce identical strings.
     */
    public String toSaveCheck() {
        return "GameSettings{" +
                "gameName='" + gameName + '\'' +
                ", gameId=" + gameId +
                ", ballsToExtract='" + ballsToExtract + '\'' +
                ", maxBall='" + maxBall + '\'' +
                ", bonusBallsToGet='" + bonusBallsToGet + '\'' +
                ", bonusMaxNumber='" + bonusMaxNumber + '\'' +
                ", officialGame=" + officialGame +
                ", jackPot=" + jackPot +
                ", jackPotDate=" + jackPotDate +
                ", jackPotDateLong=" + jackPotDateLong +
                ", useGame=" + isUseByUser() +
                ", receiveUpdates=" + isReceiveEnabled() +
                ", webAddress='" + webAddress + '\'' +
                ", gameDays='" + gameDays + '\'' +
                ", extraData='" + extraData + '\'' +
                ", country=" + country +
                ", file_update=" + file_update +
                '}';
    }

    /**
     * Writes JSON-shaped text whose key names mostly match those read by parseObj. parseObj has no
     * case for gameId, webAddress, gameDays, extraData or nextUpdateLong, so parsing this text
     * back skips those keys.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("\n{");
        sb.append("\n\"gameName\":").append(TextUtil.getValue(gameName)).append(',');
        sb.append("\n\"gameId\":").append(gameId).append(',');
        // Optional string fields are written only when non-empty. Each entry carries its own
        // trailing comma, so leaving one out does not leave a stray separator.
        sb.append((minBall != null && minBall.length() >= 1) ? "\n\"minBall\":" + TextUtil.getValue(minBall) + "," : "");
        sb.append("\n\"ballsToExtract\":").append(TextUtil.getValue(ballsToExtract)).append(',');
        sb.append("\n\"maxBall\":").append(TextUtil.getValue(maxBall)).append(',');
        sb.append((bonusMinNumber != null && bonusMinNumber.length() >= 1) ? "\n\"bonusMinNumber\":" + TextUtil.getValue(bonusMinNumber) + "," : "");
        sb.append((bonusBallsToGet != null && bonusBallsToGet.length() >= 1) ? "\n\"bonusBallsToGet\":" + TextUtil.getValue(bonusBallsToGet) + "," : "");
        sb.append((bonusMaxNumber != null && bonusMaxNumber.length() >= 1) ? "\n\"bonusMaxNumber\":" + TextUtil.getValue(bonusMaxNumber) + "," : "");
        sb.append("\n\"officialGame\":").append(officialGame).append(',');
        sb.append("\n\"webAddress\":").append(TextUtil.getValue(webAddress)).append(',');
        sb.append("\n\"isDeleted\":").append(isDeleted).append(',');
        sb.append("\n\"has_stats\":").append(has_stats).append(',');
        sb.append("\n\"gameDays\":").append(TextUtil.getValue(gameDays)).append(',');
        sb.append("\n\"extraData\":").append(TextUtil.getValue(extraData)).append(',');
        sb.append((rssId != null && rssId.length() >= 1) ? "\n\"rssId\":" + TextUtil.getValue(rssId) + "," : "");
        sb.append((jackPot != null && jackPot.length() >= 1) ? "\n\"jackPot\":" + TextUtil.getValue(jackPot) + "," : "");
        sb.append((jackPotDateLong != null && jackPotDateLong >= 1) ? "\n\"jackPotDateLong\":" + jackPotDateLong + "," : "");

        sb.append("\n\"nextUpdateLong\":").append(nextUpdateLong).append(',');
        sb.append((rssLink != null && rssLink.length() >= 1) ? "\n\"rssLink\":" + TextUtil.getValue(rssLink) + "," : "");
        sb.append((rssName != null && rssName.length() >= 1) ? "\n\"rssName\":" + TextUtil.getValue(rssName) + "," : "");
        sb.append((file_update != null && file_update.length() >= 1) ? "\n\"file_update\":" + TextUtil.getValue(file_update) + "," : "");
        sb.append((file_history != null && file_history.length() >= 1) ? "\n\"file_history\":" + TextUtil.getValue(file_history) + "," : "");
        // country is always written last, without a comma, so the preceding entries, each ending
        // in a comma, lead up to a final entry and the closing brace.
        sb.append("\n\"country\":").append(TextUtil.getValue(country));
        sb.append("\n");
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns "" when there is no jackpot. Otherwise it writes a small block with extraData, the
     * jackpot if non-empty, and a date.
     */
    public String getJackPotStr() {
        if (jackPot == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("\n{");
        sb.append("\n\"extraData\":").append(TextUtil.getValue(extraData)).append(',');
        sb.append((jackPot != null && jackPot.length() >= 1) ? "\n\"jackPot\":" + TextUtil.getValue(jackPot) + "," : "");
        String jackPotDateLocal = "";
        // The stored date text is preferred. The long value is formatted by TimeUtil only when no
        // text exists and the long is at least 1.
        if (jackPotDate != null && jackPotDate.length() >= 1) {
            jackPotDateLocal = ("\n\"jackPotDate\":\"" + jackPotDate + "\"");
        } else if (jackPotDateLong != null && jackPotDateLong >= 1) {
            jackPotDateLocal = ("\n\"jackPotDate\":\"" + TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong) + "\"");
        }
        sb.append(jackPotDateLocal);
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Reads name/value pairs until the current object has no more entries. The caller must already
     * have entered the object with beginObject and must close it afterwards, because this loop
     * does neither. It fills the fields in place and returns this.
     */
    @Override
    public Parseable parseObj( JsonReader jsonReader) throws IOException {
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "gameName":
                    // The text is encoded back to ISO-8859-1 bytes and decoded again as UTF-8.
                    // This recovers characters from UTF-8 text that was read as Latin-1. country
                    // gets the same treatment below.
                    setGameName(new String(JsonParser.readString(jsonReader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ballsToExtract":
                    setBallsToExtract(JsonParser.readString(jsonReader));
                    break;
                case "minBall":
                    setMinBall(JsonParser.readString(jsonReader));
                        break;
                case "maxBall":
                    setMaxBall(JsonParser.readString(jsonReader));
                    break;
                case "bonusBallsToGet":
                    setBonusBallsToGet(JsonParser.readString(jsonReader));
                    break;
                case "bonusMaxNumber":
                    setBonusMaxNumber(JsonParser.readString(jsonReader));
                    break;
                case "bonusMinNumber":
                    setBonusMinNumber(JsonParser.readString(jsonReader));
                    break;
                case "officialGame":
                    setOfficialGame(JsonParser.readBoolean(jsonReader));
                    break;
                case "country":
                    setCountry(new String(JsonParser.readString(jsonReader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "jackPot":
                    setJackPot(JsonParser.readString(jsonReader));
                    break;
                case "jackPotDate":
                    // Depends on key order. See setJackPotDate for how this interacts with
                    // "jackPotDateLong".
                    setJackPotDate(JsonParser.readString(jsonReader));
                    break;
                case "jackPotDateLong":
                    // The value arrives as date text and is converted with
                    // TimeUtil.getLongFromStringDate. It is not read as a JSON number.
                    setJackPotDateLong(TimeUtil.getLongFromStringDate(JsonParser.readString(jsonReader)));
                    break;
                case "rssId":
                    setRssId(JsonParser.readString(jsonReader));
                    break;
                case "rssName":
                    setRssName(JsonParser.readString(jsonReader));
                    break;
                case "rssLink":
                    setRssLink(JsonParser.readString(jsonReader));
                    break;
                case "lastUpdate":
                    setLastUpdate(JsonParser.readString(jsonReader));
                    break;
                case "file_update":
                    setFileUpdate(JsonParser.readString(jsonReader));
                    break;
                case "file_history":
                    setFileHistory(JsonParser.readString(jsonReader));
                    break;
                case "useGame":
                    setUseGame(JsonParser.readBoolean(jsonReader));
                    break;
                case "receiveUpdates":
                    setReceiveUpdates(JsonParser.readBoolean(jsonReader));
                    break;
                case "history":
                    setHistory(JsonParser.readString(jsonReader));
                    break;
                case "isDeleted":
                    setIsDeleted(JsonParser.readBoolean(jsonReader));
                    break;
                case "has_stats":
                    setHasStats(JsonParser.readBoolean(jsonReader));
                    break;
                case "useSum":
                    setUseSum(JsonParser.readBoolean(jsonReader));
                    break;
                case "useOdds":
                    setUseOdds(JsonParser.readBoolean(jsonReader));
                    break;
                case "useEven":
                    setUseEven(JsonParser.readBoolean(jsonReader));
                    break;
                // The JSON keys "useMin" and "useMax" are shorter than the fields they set,
                // useMinBall and useMaxBall.
                case "useMin":
                    setUseMinBall(JsonParser.readBoolean(jsonReader));
                    break;
                case "useMax":
                    setUseMaxBall(JsonParser.readBoolean(jsonReader));
                    break;
                case "useAvg":
                    setUseAvg(JsonParser.readBoolean(jsonReader));
                    break;
                // Unknown keys are logged and their value is skipped with skipValue, so the reader
                // stays aligned on the next name. In debug builds the key is also written to the
                // update log together with extraData.
                default:
                    String skippedValue = "skippedValue:" +jsonReader.toString();
                    UtilityFn.logMsg();
                    if (MainApplication.isDebug()) {
                        TextUtil.saveLogUpdateLottery("Error",  getExtraData() + "_" + skippedValue);
                    }
                    jsonReader.skipValue();
                    break;
            }
        }

        return this;
    }

    /**
     * Requires a non-empty name and positive parsed values for both ballsToExtract and maxBall.
     * For example, name "Lotto" with "6" and "49" is valid, while "0" balls is not.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(gameName) && UtilityFn.getStringAsInt(ballsToExtract) > 0 && UtilityFn.getStringAsInt(maxBall) > 0;
    }

    //retorna si es juego diario
    public boolean isDailyUpdate() {
        // Only a gameDays string longer than ten characters counts. A null value counts as false.
        return gameDays != null && gameDays.length() > 10;
    }

    /**
     * Copies the range fields from gs, keeping this object's value wherever gs returns null.
     * getGameDays, getMinBall and getBonusMinNumber never return null, so those three are always
     * overwritten, in the two ball-minimum cases with the derived "1" or "0" default. setGameName
     * also ignores null.
     */
    public void updateObj(GameSettings gs) {
        if (gs.getGameName() != null) {
            setGameName(gs.getGameName());
        }
        if (gs.getBallsToExtract() != null) {
            setBallsToExtract(gs.getBallsToExtract());
        }
        if (gs.getGameDays() != null) {
            setGameDays(gs.getGameDays());
        }
        if (gs.getBonusBallsToGet() != null) {
            setBonusBallsToGet(gs.getBonusBallsToGet());
        }
        if (gs.getMinBall() != null) {
            setMinBall(gs.getMinBall());
        }
        if (gs.getMaxBall() != null) {
            setMaxBall(gs.getMaxBall());
        }
        if (gs.getBonusMaxNumber() != null) {
            setBonusMaxNumber(gs.getBonusMaxNumber());
        }
        if (gs.getBonusMinNumber() != null) {
            setBonusMinNumber(gs.getBonusMinNumber());
        }
    }
}
