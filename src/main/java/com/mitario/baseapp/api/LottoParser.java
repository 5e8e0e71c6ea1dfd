/*
 * Downloads a lottery results feed, caches it in the app cache directory, and turns it into
 * GamesResultsNY objects. The tag names, regexes, separators and date formats that drive the
 * parsing come from the RssStructure of a GameSettings. fetchXML refreshes the cache when it is
 * stale, then hands a pull parser over the cached file to parseXMLAndStoreIt. That method walks
 * each parent element, collects its title, balls, dates and jackpot, builds results through
 * getGamesData and getGameData, and converts dates with getDate. It also writes jackpot text and
 * the next-draw time back into the GameSettings and may persist them through DbOpenHelper.
 * parseDataAndStoreIt is a separate regex path over a plain string.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;
import android.util.Xml;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * Instance state is only the feed URL and a completion flag; the static helpers depend only on the
 * GameSettings passed in.
 */
public class LottoParser {

    /**
     * Request target for fetchXML; its "https" prefix chooses the connection type.
     */
    private String urlString = null;
    /**
     * Starts true and is set to false by parseXMLAndStoreIt only when its event loop ends without
     * an early return; volatile so other threads see the change.
     */
    public volatile boolean parsingComplete = true;

    public LottoParser(String url){
        this.urlString = url;
    }

    /**
     * Regex path: each RssStructure field (balls, bonus, date) is a pattern applied with find() to
     * the whole string, and only the first match of each is used.
     */
    public static GamesResultsNY parseDataAndStoreIt(String data, GameSettings settings){
        ArrayList<String> fields = new ArrayList<>();
        RssStructure structure = settings.getStructure();

        // Built before the null check, so settings itself must be non-null even when null is
        // returned.
        GamesResultsNY gamesResultsNY = new GamesResultsNY();
        gamesResultsNY.setSettingsId(settings.getGameId());

        if(structure == null || data == null || data.length() < 1){
            Logs.logMsg("SOMETHING is NULL.");
            return null;
        }
        String retStr = "";
        Pattern pattern;
        Matcher matcher ;


        // Every capture group of the balls pattern is joined with commas, e.g. groups "5", "12",
        // "33" give "5,12,33"; a group that already contains a comma is appended with no separator
        // added.
        pattern = Pattern.compile(structure.getBalls());
        matcher = pattern.matcher(data);
        if (matcher.find()) {
            System.out.println(matcher.group(1));

            // retStr is a JSON-like string that is only logged, never returned.
            retStr = retStr + "{\"balls\":\"";

            String balls =  "";
            for(int i=1; i <= matcher.groupCount(); i++){
                retStr =  retStr + matcher.group(i);
                balls =  balls + ((balls.length()>0 && !matcher.group(i).contains(","))?",":"") +  matcher.group(i);
            }
            gamesResultsNY.setWinning_numbers(balls);
            retStr =  retStr + "\",";
        }

        pattern = Pattern.compile(structure.getBonus());
        matcher = pattern.matcher(data);
        if (matcher.find()) {
            System.out.println(matcher.group(1));
            retStr = retStr + "\"bonus\":\"" +  matcher.group(1) + "\",";
            gamesResultsNY.setMega_ball(matcher.group(1));
        }

        // The date is parsed with the structure's date format in English; on ParseException the
        // draw date stays unset, but the raw text still goes into retStr.
        pattern = Pattern.compile(structure.getDate());
        matcher = pattern.matcher(data);
        if (matcher.find()) {
            SimpleDateFormat formatter = new SimpleDateFormat(structure.getDateFormat(), Locale.ENGLISH);
            try {
                Date date = formatter.parse(matcher.group(1));
                String formattedDate = TimeUtil.getDateAsStringDashes(date.getTime());
                System.out.println("raw date:" + matcher.group(1));
                System.out.println("formatted date" + formattedDate);

                gamesResultsNY.setDraw_date(formattedDate);
                gamesResultsNY.setDrawDateLong(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            retStr = retStr + "\"date\":\"" +  matcher.group(1)+  "\"}"  ;
        }

        Logs.logMsg("retStr:"+retStr);
        Logs.logMsg("game:"+gamesResultsNY);
        // Returned even when no pattern matched, in which case it carries only the settings id.
        return gamesResultsNY;
    }

    /**
     * Pull-parser walk: fields are read only between the start and end tags of
     * structure.getParent(), and one batch of results is decided each time that parent closes.
     */
    public ArrayList<GamesResultsNY> parseXMLAndStoreIt(XmlPullParser parser, GameSettings settings){


        ArrayList<GamesResultsNY> gameResultsList= new ArrayList<>();

        int event;
        // Holds the last TEXT event and is never cleared, so the END_TAG of an empty element still
        // sees the text that came before it.
        String text = null;
        String title = "";
        // Built from the first accepted balls tag inside the current parent and discarded when the
        // parent closes.
        ArrayList<GamesResultsNY> gameItems = null ;
        // Set when the name text is not accepted by getTitleRss; it suppresses every other field
        // until the parent closes.
        boolean titleFlag = false;
        String mName = null;
        boolean inParent = false;
        Long dateGame = null;
        Long nextDraw = null;
        boolean saveJackpot = false;
        try {
            event = parser.getEventType();
            RssStructure structure = settings.getStructure();
            // Without a structure nothing can be matched, so the empty list is returned after
            // logging.
            if(structure == null ){
                TextUtil.saveLogUpdateLottery("No STRUCTURE for ", settings.getGameNameCountry());
                if(gameResultsList.size() > 0) {
                    TextUtil.saveLogUpdateLottery("XML_", settings.getGameNameCountry() + "_s:" + gameResultsList.size());
                }
                return gameResultsList;
            }
            UtilityFn.logMsg("Start parsing for name:" + settings.getGameNameCountry());
            String name="";
            while (event != XmlPullParser.END_DOCUMENT) {
                try {

                    String tagName= "";

                    switch (event) {
                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            if (structure.getParent() != null &&
                                    structure.getParent().equals(tagName)) {
                                inParent=true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            tagName = parser.getName();
                            if(tagName!= null && inParent && text!=null) {
                                // The name tag is compared case-insensitively, while every other
                                // field tag uses exact equals.
                                if (tagName.equalsIgnoreCase(structure.getName())) {
                                    name = text;
                                    // mName ends as the last multi item found in the name text,
                                    // case-insensitively; later items overwrite earlier ones.
                                    if(structure.hasMulti(structure.getName())){
                                        for(String mNameString : structure.getMultiItems()){
                                            if(text.toLowerCase().contains(mNameString.toLowerCase())){
                                                mName = mNameString;
                                            }
                                        }

                                    }
                                    if (!settings.getTitleRss(name)) {
                                        title = text;
                                        titleFlag = true;
                                    } else {
                                        Logs.logE("************************    PARSE DATA FOR :" + name);
                                        title = text;
                                    }
                                }

                                if (!titleFlag) {

                                    if (tagName.equals(structure.getBalls())) {
                                        if(structure.getIgnore() == null || !text.toLowerCase().equals(structure.getIgnore().toLowerCase())){
                                            // Only the first balls tag is used; dateGame, nextDraw
                                            // and mName are passed in so fields that appeared
                                            // earlier in the item are applied at creation.
                                            if(gameItems == null){
                                                gameItems = getGamesData(settings, text, tagName, dateGame, nextDraw, mName);
                                            }
                                        }
                                    }
                                    if (tagName.equals(structure.getDate())) {


                                        SimpleDateFormat formatter = new SimpleDateFormat(structure.getDateFormat(), Locale.ENGLISH);

                                        String textDate = text;
                                            // When balls and date share one tag, the text starts
                                            // with the title, so everything up to the end of the
                                            // title is cut off before parsing the date.
                                            if(structure.getBalls().equals(structure.getDate())){
                                                if(text.contains(title)){
                                                    int index = text.indexOf(title);

                                                    textDate = text.substring(index+title.length(), text.length());
                                                }
                                            }

                                        dateGame = getDate(settings, textDate, tagName, formatter, true);
                                        // Items built earlier get the date only if it is later
                                        // than one TimeUtil.MONTH_MS ago; otherwise they keep what
                                        // they had.
                                        if(gameItems != null){
                                            for(GamesResultsNY item : gameItems){
                                                // only dates from the last 30 days are applied
                                                if(dateGame == null || dateGame <= (System.currentTimeMillis() - TimeUtil.MONTH_MS)){

                                                } else {
                                                    item.setDrawDateLong(dateGame);
                                                }
                                            }
                                        }
                                    }
                                    // Jackpot text is accepted only if it contains a digit;
                                    // saveJackpot marks a pending database write done when the
                                    // parent closes.
                                    if (tagName.equals(structure.getJackpot())) {
                                        if(text!= null && text.matches(".*[0-9].*")) {
                                            settings.setJackPot(text);
                                            saveJackpot = true;
                                        } else {
                                            TextUtil.saveLogUpdateLottery("ERROR_JACKPOT", settings.getGameNameCountry() + tagName);
                                        }
                                    }
                                    // Parsed with the next-draw format and without the time
                                    // adjustment, then written into the settings and into any
                                    // items already built.
                                    if(tagName.equals(structure.getNextDrawDate())){
                                        SimpleDateFormat formatter = new SimpleDateFormat(structure.getNextDrawDateFormat(), Locale.ENGLISH);
                                        nextDraw = getDate(settings, text, tagName, formatter, false);
                                        settings.setJackPotDateLong(nextDraw);

                                        if(gameItems != null){
                                            for(GamesResultsNY item: gameItems){
                                                item.setNextDrawDateLong(nextDraw);
                                            }
                                        }
                                    }

                                }
                            }
                            if (structure != null && tagName != null && tagName.equals(structure.getParent())) {
                                inParent = false;
                                titleFlag = false;
                            }
                            break;
                    }

                    // End of a parent: the item's results are filtered by title and added, then
                    // the per-item state is reset.
                    if (event == XmlPullParser.END_TAG && tagName != null && tagName.equals(structure.getParent())) {
                        String gameNameToSearch = settings.getRssName();
                        // A "|" in the RSS name means the id-specific name is used for matching.
                        if(settings.getRssName().contains("|")){
                            gameNameToSearch = settings.getRssNameById();
                        }
                        // With multi items, "**" in the search name is replaced by each item in
                        // turn, and a case-insensitive title match adds all results; the pending
                        // jackpot is saved whether or not a title matched.
                        if(structure.hasMulti(structure.getName())){
                            for(String mName1 : structure.getMultiItems()){

                                String rssName1 = gameNameToSearch.replace("**",mName1);
                                if(gameItems != null && title.toLowerCase().contains(rssName1.toLowerCase())) {
                                    gameResultsList.addAll(gameItems);
                                }
                            }
                            if(saveJackpot){
                                DbOpenHelper.setSettingsJackpot(settings);
                                saveJackpot = false;
                            }
                        } else {
                            // For a single game, a case-sensitive title match adds every result
                            // and saves the jackpot. Otherwise only items passing isValid() are
                            // added and saveJackpot stays set, carrying over into later parents.
                            if(gameItems != null && title!=null && title.contains(gameNameToSearch)){
                                gameResultsList.addAll(gameItems);
                                if(saveJackpot) {
                                    DbOpenHelper.setSettingsJackpot(settings);
                                    saveJackpot = false;
                                }

                            } else if(gameItems != null && !gameItems.isEmpty()){

                                for(GamesResultsNY gameItem : gameItems){
                                    if(gameItem != null && gameItem.isValid()) {
                                        gameResultsList.add(gameItem);
                                    }
                                }
                            }
                        }
                        // text, name and saveJackpot are not reset here, so they carry into the
                        // next parent.
                        gameItems = null;
                        mName = null;
                        dateGame = null;
                        nextDraw = null;
                        title = "";
                        titleFlag = false;
                    }



                    try {
                        event = parser.next();
                    }
                    catch (Exception e){
                        // A failed read turns the event into END_DOCUMENT, so the loop stops
                        // with the results collected so far.
                        event = XmlPullParser.END_DOCUMENT;
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    TextUtil.saveLogUpdateLottery("ERROR_", settings.getGameNameCountry()+e.getMessage());
                    if(gameResultsList.size() > 0) {
                        TextUtil.saveLogUpdateLottery("XML_", settings.getGameNameCountry() + "_s:" + gameResultsList.size());
                    }
                    return gameResultsList;
                }

            }



            parsingComplete = false;

        } catch (Exception e) {
            e.printStackTrace();
            TextUtil.saveLogUpdateLottery("ERROR_", settings.getGameNameCountry() + e.getMessage());
        }

        if(gameResultsList.size() > 0) {
            TextUtil.saveLogUpdateLottery("XML_", settings.getGameNameCountry() + "_s:" + gameResultsList.size());
        }

        return gameResultsList;
    }

    /**
     * Returns epoch milliseconds, never null: the value starts at 0 and stays 0 when parsing
     * fails, and the hour offset is added in either case.
     */
    public static Long getDate(GameSettings settings, String text, String tagName, SimpleDateFormat formatter, boolean isGame) {
        Long dateGame;
        RssStructure structure = settings.getStructure();

        int addHours = 0;
        // The adjustment applies only to draw dates; for example, a time adjust of 2 adds
        // 7,200,000 ms.
        if(isGame && structure.getTimeAdjust() != null){
            addHours = structure.getTimeAdjust();
        }
        dateGame = 0L;
        String gameNameToSearch = settings.getRssName();
        if(settings.getRssName().contains("|")){
            gameNameToSearch = settings.getRssNameById();
        }
        // With multi items in this tag, the feed name for the matching item is removed so that
        // only the date text remains.
        if(structure.isDateSameWithName() && structure.hasMulti(tagName)){
            // only the last matching item's name is removed from the original text
            String strippedText = text;
            for(String mNameString : structure.getMultiItems()){
                String gameNameToSearch1 = gameNameToSearch.replace("**",mNameString);
                if(text.contains(mNameString)){
                    strippedText = text.replace(gameNameToSearch1,"");
                }
            }
            text = strippedText;
        }
        try{
            // This checks the structure's draw-date format even when the caller passes the
            // next-draw formatter; with no format, TimeUtil parses the trimmed text instead.
            if(structure.getDateFormat() != null){

            if(structure.isDateSameWithName()){

                // The plain search name is removed and the result trimmed, because name and date
                // share one text.
                String textDate = text.replace(gameNameToSearch, "");
                textDate = textDate.trim();

                Logs.logMsg("textDate"+textDate);
                Date date = formatter.parse(textDate);

                dateGame = date.getTime();
                Logs.logMsg("date:"+dateGame);
            } else if(text != null && text.length() > 5){
                try{
                    dateGame = formatter.parse(text).getTime();

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } else {
                dateGame = TimeUtil.getLongFromStringDate(text.trim());
            }
        } catch(Exception e){
            e.printStackTrace();
            Logs.pushClickedEvents("prsrDate", "Error", "XML_", e.toString());
        }
        // Because the offset is always added, a failed parse with a 2-hour adjust returns
        // 7,200,000, not 0.
        return dateGame + (addHours * 60 * 60 * 1000L);
    }

    /**
     * The feed is cached as a .txt file named from settings.getRssLink(), while the request goes
     * to the constructor URL; any exception yields the empty list.
     */
    public ArrayList<GamesResultsNY> fetchXML(GameSettings settings) {
        ArrayList<GamesResultsNY> gamesList= new ArrayList<>();
        try {



            String fileName = TextUtil.getFile(settings.getRssLink());
            String fileNameTxt = fileName+".txt";
            Long lastUpdate = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME"+fileName, 0L);
            File cacheFile = new File(MainApplication.getAppContext().getCacheDir(), fileNameTxt);
            // Downloads when the cache file is missing or its saved timestamp is older than a
            // third of TimeUtil.THIRTY_MIN_MS.
            if(!cacheFile.exists() || lastUpdate < System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS / 3L) {
                // create cache file
                URL url = new URL(urlString);
                Logs.logMsg("urlString:"+urlString);
                InputStream inputStream1 = null;
                // The prefix check is case-sensitive; both branches use the same 10 s read and 15
                // s connect timeouts.
                if (urlString.startsWith("https")) {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000 /* milliseconds */);
                    urlConnection.setConnectTimeout(15000 /* milliseconds */);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    inputStream1 = urlConnection.getInputStream();
                }
                else{
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    inputStream1 = conn.getInputStream();
                }
                copyInputStreamToFile(inputStream1, cacheFile);


                // Saved only after the copy, so an exception while connecting leaves the old
                // timestamp and the next call tries again.
                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME"+fileName,System.currentTimeMillis());

            }

            // Parsing always reads the cache file, whether it was just downloaded or reused.
            FileInputStream iss = new FileInputStream(cacheFile);
            BufferedInputStream bis = new BufferedInputStream(iss);
            XmlPullParser xmlParser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the stream.
            xmlParser.setInput(bis, null);
            gamesList = parseXMLAndStoreIt(xmlParser, settings);
            iss.close();
            bis.close();

        } catch(Exception e){
            e.printStackTrace();
            Logs.pushClickedEvents("ftchPRSR", "Error", "UPDATING"+settings.getExtraData(), e.getMessage());
        }

        return gamesList;
    }

    /**
     * Overwrites the file (append false) in 1 KB chunks and closes both streams on success; errors
     * are only printed.
     */
    private void copyInputStreamToFile(InputStream in, File file) {

        OutputStream out;
        try {
            out = new FileOutputStream(file, false);
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns one balls text into result objects, one per multi-item segment, or a single object
     * when this tag has no multi items.
     */
    public static ArrayList<GamesResultsNY> getGamesData(GameSettings settings, String text, String tagName, Long dateGame, Long nextDraw, String mName) {

        RssStructure structure = settings.getStructure();
        ArrayList<GamesResultsNY> gamesList = new ArrayList<>();

        if (structure.hasMulti(tagName)) {
            // split() treats getEndBalls() as a regex, whereas getGameData searches for it as
            // literal text.
            String[] objSplit = text.split(structure.getEndBalls());

            for(String objItemR : objSplit){

                for(String mValue: structure.getMultiItems()) {

                    // A segment containing several multi items yields one result for each item,
                    // with that item's text removed before parsing.
                    if (objItemR.contains(mValue)) {
                        GamesResultsNY gameData = getGameData(settings, objItemR.replace(mValue, ""));
                        gameData.setTime(mValue);
                        if (dateGame != null) {
                            gameData.setDrawDateLong(dateGame);
                        }
                        // A name-derived mName overrides the time taken from the segment.
                        if (mName != null) {
                            gameData.setTime(mName);
                        }
                        if (nextDraw != null) {
                            gameData.setNextDrawDateLong(nextDraw);
                        }
                        Logs.logMsg("game:" + gameData.toString());
                        gamesList.add(gameData);
                    }
                }
            }
        } else {
            GamesResultsNY gameData = getGameData(settings, text);
            if (dateGame != null) {
                gameData.setDrawDateLong(dateGame);
            }
            if (mName != null) {
                gameData.setTime(mName);
            }
            if (nextDraw != null) {
                gameData.setNextDrawDateLong(nextDraw);
            }
            gamesList.add(gameData);
        }
        return gamesList;
    }

    /**
     * Cuts the balls section out of the description using the structure's markers, then splits off
     * the bonus and turns separators into commas.
     */
    public static GamesResultsNY getGameData(GameSettings settings, String description) {
        RssStructure structure = settings.getStructure();
        GamesResultsNY gameData = new GamesResultsNY();


        String ballsRaw = description;



        if(structure.getEndBalls() != null){
            int indexStart =0;
            // The start marker is removed only when found after the first character; at index 0 or
            // when missing, the description is left as it is.
            if(structure.getStartBalls()!= null && structure.getStartBalls().length()>0){
                indexStart = description.indexOf(structure.getStartBalls());
                if(indexStart > 0){
                    description = description.substring(indexStart + structure.getStartBalls().length());
                }
            }

            int indexSplit = description.indexOf(structure.getEndBalls());
            Logs.logMsg("ballsRaw:"+ballsRaw+"\n\nballs:"+description+ "  indexStart:"+indexStart +"  indexSplit:"+indexSplit);
            // Everything from the first end marker onward is dropped, but only when the marker is
            // past index 0.
            if(indexSplit > 0) {
                description = description.substring(0, indexSplit);
                Logs.logMsg("ballsFirst:"+description);
                Logs.logMsg("balls left for bonus:"+description);
            }
        }

        String rawNumbers = "";
        String ballsSeparator = structure.getBallsSplit();
        if(structure.getBonus() != null) {

            // For example, "05-12-33 Bonus: 07" with bonus split "Bonus:" and balls split "-"
            // gives numbers "05,12,33" and bonus "07".
            int indexBonus = description.indexOf(structure.getBonusSplit());
            if (indexBonus > 0) {
                rawNumbers = description.substring(0, indexBonus).trim().replaceAll(ballsSeparator,",");

                String bonus = description.substring(indexBonus + structure.getBonusSplit().length()).trim();
                // The bonus is cut at the end-bonus marker only when that marker is found after
                // its first character.
                if(!TextUtils.isEmpty(structure.getEndBonus())) {
                    int indexEB = bonus.indexOf(structure.getEndBonus());
                    if (indexEB > 0) {
                        bonus = bonus.substring(0,  indexEB);
                    }
                }
                // " + " becomes "+", and ball separators become commas.
                gameData.setMega_ball(bonus.replaceAll(" \\+ ","+").replaceAll(ballsSeparator,","));
            } else {
                rawNumbers = description.trim().replaceAll(ballsSeparator,",");
            }
        } else {
            rawNumbers = description.trim().replaceAll(ballsSeparator,",");
        }
        // Winning numbers are set only if the text contains a digit; otherwise the field is left
        // unset.
        if(rawNumbers!= null && rawNumbers.matches(".*[0-9].*")) {
            gameData.setWinning_numbers(rawNumbers.trim());
        }
        return gameData;
    }

}
