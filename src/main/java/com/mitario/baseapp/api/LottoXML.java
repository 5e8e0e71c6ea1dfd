/*
 * Downloads a lottery results feed, caches it as an XML file, and turns it into GamesResultsNY
 * objects guided by the RssStructure held in a GameSettings. fetchXML reuses the cached file until
 * it ages out, then hands a pull parser to parseXMLAndStoreIt. That method walks the parser events
 * and collects the text of the title, balls, date, jackpot and next-draw tags inside each parent
 * element. When a parent closes, it decides whether that parent's games join the result.
 * getGamesData and getGameData split a raw ball string into main and bonus numbers, getDate turns
 * date text into epoch milliseconds, and jackpot values are written to GameSettings and persisted
 * through DbOpenHelper as parents close.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LottoXML {

    /**
     * Starts true; parseXMLAndStoreIt sets it to false only after its event loop ends without an
     * uncaught exception, and nothing in this class sets it back.
     */
    public volatile boolean parsingComplete = true;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Feed address given at construction; fetchXML downloads from it, while the cache file name
     * and timestamp key come from gameSettings.getRssLink() instead.
     */
    private String urlString = null;

    public LottoXML(String URL) {
        urlString = URL;
    }

    /**
     * Returns the games gathered from parents that pass the merge rules, returns what was gathered
     * so far on an exception, and returns an empty list when there is no RssStructure. The
     * per-parent state (games, draw dates, multi item, title, skip flag) is cleared each time the
     * parent tag closes, so the tags of one parent never leak into the next.
     */
    public ArrayList<GamesResultsNY> parseXMLAndStoreIt(XmlPullParser myParser, GameSettings gameSettings) {
        ArrayList<GamesResultsNY> result = new ArrayList<>();
        int event;
        String text = null;
        // Set to 1 after a jackpot text holding a digit is stored in gameSettings, and back to 0
        // once that value is persisted.
        Integer doJackPot = 0;
        try {
            event = myParser.getEventType();
            // True from the opening parent tag until it closes; field tags are read at END_TAG
            // only while it is set.
            boolean inParent = false;
            String tagName = "";
            RssStructure structure = gameSettings.getStructure();
            if (structure == null) {
                TextUtil.saveLogUpdateLottery("No STRUCTURE for ", gameSettings.getGameNameCountry());
                return result;
            }
            UtilityFn.logMsg("Start parsing for name:" + gameSettings.getGameNameCountry());
            boolean skipParent = false;
            String titleParsed = "";
            String multiTemp = null;
            Long drawDateLong = null;
            Long jackpotDateLong = null;
            // games parsed for the current parent element
            ArrayList<GamesResultsNY> gameResults = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = myParser.getName();
                        // A null parent name never matches, so inParent stays false and no field
                        // tag is ever read.
                        if (structure.getParent() != null && structure.getParent().equals(tagName)) {
                            inParent = true;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the latest text is kept, and it is not cleared at END_TAG, so a
                        // closing tag sees the text of the last TEXT event before it.
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = myParser.getName();
                        if (tagName != null && inParent && text != null) {
                            // The title tag: the multi item named in its text is remembered, the
                            // last match in getMultiItems order winning, and the text becomes
                            // titleParsed in both branches.
                            if (tagName.equalsIgnoreCase(structure.getName())) {
                                if (structure.hasMulti(structure.getName())) {
                                    for (String multi : structure.getMultiItems()) {
                                        if (text.toLowerCase().contains(multi.toLowerCase())) {
                                            multiTemp = multi;
                                        }
                                    }
                                }
                                if (!gameSettings.getTitleRss(text)) {
                                    titleParsed = text;
                                    skipParent = true;
                                } else {
                                    Logs.logE("************************    PARSE DATA FOR :" + text);
                                    titleParsed = text;
                                }
                            }
                            // skipParent is set when getTitleRss(text) is false. While it is set,
                            // the ball, date, jackpot and next-draw tags of this parent are
                            // skipped, until the parent closes.
                            if (!skipParent) {
                                // Only the first balls tag of a parent is parsed, since
                                // gameResults must still be null; a text equal to the ignore
                                // value, compared without case, is passed over. The draw and
                                // next-draw dates read so far are handed in, and dates read later
                                // are set on the list below.
                                if (tagName.equals(structure.getBalls()) && (structure.getIgnore() == null || !text.toLowerCase().equals(structure.getIgnore().toLowerCase())) && gameResults == null) {
                                    gameResults = getGamesData(gameSettings, text, tagName, drawDateLong, jackpotDateLong, multiTemp);
                                }
                                if (tagName.equals(structure.getDate())) {
                                    SimpleDateFormat formatter = new SimpleDateFormat(structure.getDateFormat(), Locale.ENGLISH);
                                    // When balls and date share one tag and the text holds the
                                    // title, only the part after the title is parsed as the date;
                                    // otherwise the whole text is parsed. The last argument true
                                    // applies the structure's hour adjustment.
                                    drawDateLong = getDate(gameSettings, (structure.getBalls().equals(structure.getDate())) && text.contains(titleParsed) ?
                                            text.substring(text.indexOf(titleParsed) + titleParsed.length(), text.length()) : text, tagName, formatter, true);

                                    if (gameResults != null) {
                                        for (GamesResultsNY gamesResults : gameResults) {
                                            // A draw date is applied only if it is later than 30
                                            // days before now (1000 * 3600 * 24 * 30 =
                                            // 2,592,000,000 ms); a failed parse yields 0 plus the
                                            // adjustment and is rejected here.
                                            if (drawDateLong != null && drawDateLong > (System.currentTimeMillis() - 1000L * 3600 * 24 * 30)) {
                                                gamesResults.setDrawDateLong(drawDateLong);
                                            }
                                        }
                                    }
                                }
                                if (tagName.equals(structure.getJackpot())) {
                                    // A jackpot needs at least one digit; otherwise it is logged
                                    // and the stored value is left as it was.
                                    if (text != null && text.matches(".*[0-9].*")) {
                                        gameSettings.setJackPot(text);
                                        doJackPot = 1;
                                    } else {
                                        TextUtil.saveLogUpdateLottery("ERROR_JACKPOT", gameSettings.getGameNameCountry() + tagName);
                                    }
                                }
                                if (tagName.equals(structure.getNextDrawDate())) {
                                    SimpleDateFormat formatter = new SimpleDateFormat(structure.getNextDrawDateFormat(), Locale.ENGLISH);
                                    // Next-draw dates get no hour adjustment (last argument
                                    // false), so a failed parse gives exactly 0, and that value is
                                    // still stored on gameSettings.
                                    jackpotDateLong = getDate(gameSettings, text, tagName, formatter, false);
                                    gameSettings.setJackPotDateLong(jackpotDateLong);
                                    if (gameResults != null) {
                                        for (GamesResultsNY gamesResults : gameResults) {
                                            gamesResults.setNextDrawDateLong(jackpotDateLong);
                                        }
                                    }
                                }
                            }
                        }
                        if (structure != null && tagName != null && tagName.equals(structure.getParent())) {
                            inParent = false;
                            skipParent = false;
                        }
                        break;
                }
                // The parent has closed: its games are merged by one of three rules and the
                // per-parent state is reset. Multi games join when titleParsed contains gameTitle
                // with "**" replaced by an item, compared without case; for example, gameTitle
                // "Game **" with item "Evening" needs "game evening" in the title. Plain games
                // join when titleParsed contains gameTitle, and otherwise only non-null games
                // whose isValid() is true are kept.
                if (event == XmlPullParser.END_TAG && tagName != null && tagName.equals(structure.getParent())) {
                    String gameTitle;
                    // A name holding "|" is resolved through getRssNameById, the same choice
                    // getDate makes.
                    if (gameSettings.getRssName().contains("|")) {
                        gameTitle = gameSettings.getRssNameById();
                    } else {
                        gameTitle = gameSettings.getRssName();
                    }
                    if (structure.hasMulti(structure.getName())) {
                        for (String multi : structure.getMultiItems()) {
                            if (gameResults != null && titleParsed.toLowerCase().contains(gameTitle.replace("**", multi).toLowerCase())) {
                                result.addAll(gameResults);
                            }
                        }
                        // The jackpot is persisted here and in the next branch only; a jackpot
                        // read in a parent that falls to the third branch stays pending until a
                        // later parent matches.
                        if (doJackPot == 1) {
                            DbOpenHelper.setSettingsJackpot(gameSettings);
                            doJackPot = 0;
                        }
                    } else if (gameResults != null && titleParsed != null && titleParsed.contains(gameTitle)) {
                        result.addAll(gameResults);
                        if (doJackPot == 1) {
                            DbOpenHelper.setSettingsJackpot(gameSettings);
                            doJackPot = 0;
                        }
                    } else if (gameResults != null && !gameResults.isEmpty()) {
                        for (GamesResultsNY gamesResult : gameResults) {
                            if (gamesResult != null && gamesResult.isValid()) {
                                result.add(gamesResult);
                            }
                        }
                    }
                    gameResults = null;
                    multiTemp = null;
                    drawDateLong = null;
                    jackpotDateLong = null;
                    titleParsed = "";
                    skipParent = false;
                }
                // If next() fails, the event is forced to END_DOCUMENT so the loop ends with the
                // results gathered so far.
                try {
                    event = myParser.next();
                } catch (Exception e) {
                    event = XmlPullParser.END_DOCUMENT;
                    e.printStackTrace();
                }
            }
            // Reached only when no exception escaped the loop; errors from next() end the loop
            // normally and still reach this line.
            parsingComplete = false;
        } catch (Exception e) {
            e.printStackTrace();
            TextUtil.saveLogUpdateLottery("ERROR_", gameSettings.getGameNameCountry() + e.getMessage());
        } finally {
            if (result != null && result.size() > 0) {
                TextUtil.saveLogUpdateLottery("XML_", gameSettings.getGameNameCountry() + "_s:" + result.size());
            }
        }
        return result;
    }

    /**
     * Parses date text d for the tag named m and returns epoch milliseconds plus timeAdjust hours.
     * On any parse failure the date stays 0, so the result is the adjustment alone: timeAdjust 2
     * gives 2 * 3600 * 1000 = 7,200,000. When addTimeAdjust is false the adjustment is 0.
     */
    public static Long getDate(GameSettings gameSettings, String d, String m, SimpleDateFormat formatter, boolean addTimeAdjust) {
        Long date = Long.valueOf(0);
        Integer timeAdjust = 0;
        RssStructure structure = gameSettings.getStructure();
        if (addTimeAdjust && structure.getTimeAdjust() != null) {
            timeAdjust = structure.getTimeAdjust();
        }
        String gameTitle;
        if (gameSettings.getRssName().contains("|")) {
            gameTitle = gameSettings.getRssNameById();
        } else {
            gameTitle = gameSettings.getRssName();
        }
        // When the date shares its text with the game name, the name is removed before parsing;
        // with gameTitle "Game **" and item "Noon", the text "Game Noon" followed by a date keeps
        // only the leading space and the date, which is trimmed later.
        if (structure.isDateSameWithName()) {
            if (structure.hasMulti(m)) {
                // the last matching item wins, each replacement starts from the original text
                String stripped = d;
                for (String multi : structure.getMultiItems()) {
                    if (d.contains(multi)) {
                        stripped = d.replace(gameTitle.replace("**", multi), "");
                    }
                }
                d = stripped;
            }
        }
        try {
            if (structure.getDateFormat() != null) {
                // Text of 5 characters or fewer is not parsed, leaving 0.
                if (!structure.isDateSameWithName()) {
                    if (d != null && d.length() > 5) {
                        try {
                            date = formatter.parse(d).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A parse error here is not caught locally; it reaches the outer catch, which
                    // also reports it as an event.
                    String tempDate = d.replace(gameTitle, "").trim();
                    Logs.logMsg("textDate" + tempDate);
                    date = formatter.parse(tempDate).getTime();
                    Logs.logMsg("date:" + date);
                }
            } else {
                // Without a date format, the trimmed text goes to TimeUtil.getLongFromStringDate.
                date = TimeUtil.getLongFromStringDate(d.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("xmlDate", "Error", "XML_", e.toString());
        }

        // timeAdjust * 3600 is int math and the product with 1000L is long; a negative adjustment
        // moves the date earlier.
        return date + timeAdjust * 3600 * 1000L;

    }


    /**
     * Returns the games parsed from the cached feed. It returns an empty list when the download,
     * the cache file or parsing fails, or when the rss id contains "Parse".
     */
    public ArrayList<GamesResultsNY> fetchXML(GameSettings gameSettings) {
        ArrayList<GamesResultsNY> results = new ArrayList<>();
        try {
            // Games that share one rss link share one cache file and one timestamp.
            String nameFile = TextUtil.getFile(gameSettings.getRssLink());
            String method = "GET";
            // For ids containing "Parse", the rss name is sent as the HTTP method, and the parsing
            // step below is skipped.
            if (gameSettings.getRssId().contains("Parse")) {
                method = gameSettings.getRssName();
            }
            final String xmlFileNameInCache = nameFile + ".xml";
            Long xmlUpdateTime = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME" + nameFile, 0L);
            File cachedXmlFile = new File(MainApplication.getAppContext().getCacheDir(), xmlFileNameInCache);
            URL url;
            InputStream inputStream;
            // A download happens when there is no cached file or when the last save is older than
            // a third of TimeUtil.THIRTY_MIN_MS.
            if (!cachedXmlFile.exists() || xmlUpdateTime < System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS / 3) {
                url = new URL(urlString);
                // Starts the query
                Logs.logMsg("urlString:" + urlString);
                // The cast to HttpsURLConnection rests on the address starting with "https"; both
                // branches set the same method and the same 10 s read and 15 s connect timeouts.
                if (urlString.startsWith("https")) {
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(method);
                    conn.setDoInput(true);
                    conn.connect();
                    inputStream = conn.getInputStream();
                } else {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(method);
                    conn.setDoInput(true);
                    conn.connect();
                    inputStream = conn.getInputStream();
                }
                // copyInputStreamToFile swallows its own errors but deletes the partial file, so a
                // failed copy leaves nothing to parse and the next call downloads again.
                copyInputStreamToFile(inputStream, cachedXmlFile);
                // Saved after every download that reaches this line, whether or not the copy kept
                // the file.
                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME" + nameFile, System.currentTimeMillis());
            }
            // Throws FileNotFoundException when the copy removed the file, which ends in the catch
            // with an empty list.
            FileInputStream fileInputStream = new FileInputStream(cachedXmlFile);
            BufferedInputStream buf = new BufferedInputStream(fileInputStream);
            if (!gameSettings.getRssId().contains("Parse")) {
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myparser = xmlFactoryObject.newPullParser();
                // With namespaces off, getName() returns tag names as written, prefixes included,
                // and those names are what the structure's tag names are compared against.
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream.
                myparser.setInput(buf, null);
                results.addAll(parseXMLAndStoreIt(myparser, gameSettings));
            }
            fileInputStream.close();
            buf.close();


        } catch (Exception er) {
            er.printStackTrace();
            Logs.pushClickedEvents("xmlFtch", "Error", "UPDATING" + gameSettings.getExtraData(), er.getMessage());
        }
        return results;
    }


    //called to save the INPUT STREAM as a FILE:-
    private void copyInputStreamToFile(InputStream in, File file) {
        try {
            // false opens the file for overwrite, so each download replaces the old cache.
            OutputStream out = new FileOutputStream(file, false);
            byte[] buf = new byte[1024];
            int len;
            // The loop stops when read returns 0 or -1, and the bytes go out in chunks of up to
            // 1024.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }


    /**
     * Builds the games from one balls text, where m is the tag name used to ask the structure
     * whether the text holds several games. Multi text is split on getEndBalls(), which
     * String.split treats as a regex. Each chunk yields one game for each multi item it contains,
     * with that item removed before parsing, and a chunk with no item yields nothing.
     */
    public static ArrayList<GamesResultsNY> getGamesData(final GameSettings gameSettings, String rawData, String m, Long drawDate, Long jackpotDate, String title) {
        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        RssStructure structure = gameSettings.getStructure();
        if (structure.hasMulti(m)) {
            for (String ball : rawData.split(structure.getEndBalls())) {
                for (String multi : structure.getMultiItems()) {
                    if (ball.contains(multi)) {
                        GamesResultsNY game = getGameData(gameSettings, ball.replace(multi, ""));
                        // The time is first the item found in the chunk, then replaced by title
                        // when the caller passed one, so every game from the call gets that same
                        // title.
                        game.setTime(multi);
                        if (drawDate != null) {
                            game.setDrawDateLong(drawDate);
                        }
                        if (title != null) {
                            game.setTime(title);
                        }
                        if (jackpotDate != null) {
                            game.setNextDrawDateLong(jackpotDate);
                        }
                        Logs.logMsg("game:" + game.toString());
                        gameResults.add(game);
                    }
                }
            }
        } else {
            // A single game always results, even when its text held no digits and no numbers were
            // set.
            GamesResultsNY game = getGameData(gameSettings, rawData);
            if (drawDate != null) {
                game.setDrawDateLong(drawDate);
            }
            if (title != null) {
                game.setTime(title);
            }
            if (jackpotDate != null) {
                game.setNextDrawDateLong(jackpotDate);
            }
            gameResults.add(game);
        }
        return gameResults;
    }

    /**
     * Cuts the main numbers and the bonus out of one balls text and stores each as a
     * comma-separated string. With startBalls "Numbers:", endBalls " Extra", bonusSplit " Bonus "
     * and ballsSplit "-", the text "Numbers: 1-2-3 Bonus 4 Extra 5" is cut to " 1-2-3 Bonus 4".
     * The bonus index is then 6, which gives the bonus "4" and the winning numbers "1,2,3".
     */
    public static GamesResultsNY getGameData(final GameSettings gameSettings, String unParsedBalls) {
        String balls;
        RssStructure structure = gameSettings.getStructure();
        GamesResultsNY gamesRss = new GamesResultsNY();
        int indexSplit = 0;
        int indexStart = 0;
        // With no endBalls, startBalls is not stripped either, and the whole text goes on to the
        // bonus split.
        if (structure.getEndBalls() != null) {
            balls = unParsedBalls;
            if (structure.getStartBalls() != null && structure.getStartBalls().length() > 0) {
                indexStart = unParsedBalls.indexOf(structure.getStartBalls());
                // A startBalls found anywhere, including index 0, is stripped. For indexSplit,
                // the bonus index and endBonus, only a positive index triggers the cut.
                if (indexStart >= 0) {
                    balls = unParsedBalls.substring(indexStart + structure.getStartBalls().length());
                }
            }
            indexSplit = balls.indexOf(structure.getEndBalls());
            Logs.logMsg("ballsRaw:" + unParsedBalls + "\n\nballs:" + balls + "  indexStart:" + indexStart + "  indexSplit:" + indexSplit);
            // An endBalls found at index 0, or not found, does not cut, so the text is kept whole.
            if (indexSplit > 0) {
                unParsedBalls = balls.substring(0, indexSplit);
                Logs.logMsg("ballsFirst:" + unParsedBalls);
                Logs.logMsg("balls left for bonus:" + unParsedBalls);
            } else {
                unParsedBalls = balls;
            }
        }
        String ballsSeparator = structure.getBallsSplit();
        String mainBalls;
        if (structure.getBonus() != null) {
            int bonusIndex = unParsedBalls.indexOf(structure.getBonusSplit());
            // A bonus split that is absent or at index 0 means no bonus, and the whole text
            // becomes the main numbers.
            if (bonusIndex > 0) {
                String bonusBalls = unParsedBalls.substring(bonusIndex + structure.getBonusSplit().length()).trim();
                if (!TextUtils.isEmpty(structure.getEndBonus())) {
                    if (bonusBalls.indexOf(structure.getEndBonus()) > 0) {
                        bonusBalls = bonusBalls.substring(0, bonusBalls.indexOf(structure.getEndBonus()));
                    }
                }
                // " + " is collapsed to "+" before the separator swap, so multi-part bonuses keep
                // a single plus sign. ballsSeparator is a regex.
                bonusBalls = bonusBalls.replaceAll(" \\+ ", "+");
                bonusBalls = bonusBalls.replaceAll(ballsSeparator, ",");
                gamesRss.setMega_ball(bonusBalls);
                mainBalls = unParsedBalls.substring(0, bonusIndex).trim();
                mainBalls = mainBalls.replaceAll(ballsSeparator, ",");
            } else {
                mainBalls = unParsedBalls.trim();
                mainBalls = mainBalls.replaceAll(ballsSeparator, ",");
            }
        } else {
            mainBalls = unParsedBalls.trim();
            mainBalls = mainBalls.replaceAll(ballsSeparator, ",");
        }
        // Main numbers without a digit are not stored, which leaves the winning numbers unset.
        if (mainBalls != null && mainBalls.matches(".*[0-9].*")) {
            gamesRss.setWinning_numbers(mainBalls.trim());
        }
        return gamesRss;
    }
}
