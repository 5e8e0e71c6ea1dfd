/*
 * Static helpers for a lottery app. They parse, join and sort comma-separated ball-number strings,
 * and compute simple statistics over integer lists: sums, averages, odd/even counts, min/max and
 * frequency tables. Other helpers look up countries through the platform locales, load Gson
 * settings from preferences or bundled raw JSON, merge game settings into the database, and start
 * Android intents, toasts and views. Most number parsing goes through isNumeric and
 * getStringAsInt, which return a default instead of throwing. Settings loaders prefer a JSON copy
 * stored in preferences and fall back to the bundled raw resource. The only shared state is the
 * digit pattern that isNumeric compiles lazily.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class name directly and no instance state exists
 * beyond the lazily built pattern.
 */
public class UtilityFn {
    /**
     * Built on the first isNumeric call and reused afterwards; the null check is not synchronized,
     * so concurrent first calls may each compile one, and either instance matches identically.
     */
    private static Pattern pattern;

    /**
     * Returns the games of the configured country entry whose full name equals countryName or
     * whose abbreviation equals the code from getCountry. Names containing "USA" are compared as
     * given rather than converted to a code. The result is wrapped in commas: games "a,b" give
     * ",a,b,". A substring test for ",x," then matches whole entries only. The loop does not
     * break, so when several entries match, the last one wins; no match gives "".
     */
    public static String getCountryStr(String countryName) {
        if (TextUtils.isEmpty(countryName)) return "";
        String gameStr = "";
        LottoByCountry[] countries = GetGamesResultsFromServers.getLottoByCountryFromConfig();
        String countryAbrev = countryName;
        if (!countryName.contains("USA")) {
            countryAbrev = getCountry(countryName);
        }
        if (countries != null && countries.length > 0)
            for (LottoByCountry games : countries) {
                if (countryName.equals(games.getCountry()) || countryAbrev.equals(games.getAbrev()))
                    gameStr = "," + games.getGames() + ",";
            }
        return gameStr;
    }


    /**
     * With an empty filter every locale whose display country is non-blank matches. The result is
     * therefore the code of the last such locale in Locale.getAvailableLocales order, not the
     * device's own country.
     */
    public static String getCountry() {
        return getCountry("");
    }

    /**
     * Scans every available locale and keeps the country code of the last one whose display
     * country contains countryName, ignoring case. A partial name can match several countries, and
     * the last one in platform order wins. Display names are in the default locale's language, so
     * matching depends on the device language. The code is returned upper-case, or "" when nothing
     * matches.
     */
    public static String getCountry(String countryName) {
        Locale locale[] = Locale.getAvailableLocales();
        String country = "";
        for (Locale loc : locale) {

            String displayName = loc.getDisplayCountry();
            if (displayName.trim().length() > 0 && displayName.toLowerCase().contains(countryName.toLowerCase())) {
                country = loc.getCountry().toLowerCase();
            }
        }

        return country.toUpperCase();
    }

    /**
     * Reverse of getCountry. Keeps the display name of the last locale whose country code contains
     * the text, so a one-letter input can match many codes. The name is lower-cased and then given
     * a capital first letter, except that names of two characters or fewer stay lower-case.
     */
    public static String getCountryFromAbrev(String countryName) {
        Locale locale[] = Locale.getAvailableLocales();
        String country = "";
        for (Locale loc : locale) {
            String countryCode = loc.getCountry();
            if (countryCode.trim().length() > 0 && countryCode.toLowerCase().contains(countryName.toLowerCase())) {
                country = loc.getDisplayCountry().toLowerCase();
            }
        }
        if (country != null && country.length() > 2)
            country = country.substring(0, 1).toUpperCase() + country.substring(1).toLowerCase();
        return country;
    }


    public static Boolean isNotEmptyString(String msg) {
        if (msg != null && msg.length() > 0) return true;
        return false;
    }

    /**
     * True whenever the new_or_old string resource contains "new" anywhere in its text, not only
     * when it equals "new".
     */
    public static boolean isNewApp(Context context) {
        if (context.getResources().getString(R.string.new_or_old).contains("new"))
            return true;
        else
            return false;
    }

    /**
     * Comparison ignores case, so "HELP_RO" also selects the Romanian file; null and any
     * unrecognised key fall back to the English help resource.
     */
    public static int getIdHelp(String countryCode) {

        if (countryCode == null) return R.raw.help_en;
        else if (countryCode.equalsIgnoreCase("help_en")) return R.raw.help_en;
        else if (countryCode.equalsIgnoreCase("help_ro")) return R.raw.help_ro;
        else return R.raw.help_en;
    }


    /**
     * Reads the raw resource with a single read into a buffer sized by available() and decodes it
     * as UTF-8. On IOException it prints the trace and returns null. The settings loaders below
     * pass this result as the preference default.
     */
    public static String loadJSONFromAsset(Resources res, int idRaw) {
        String json = null;
        try {
            InputStream is = res.openRawResource(idRaw);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Sends one analytics event. It holds the system locale, the saved "countKey" value, time
     * since the "installTime" preference, and the user's game count followed by each game's
     * extra-data key with "_" after each. Any exception is logged, not propagated.
     */
    public static void sendLoc(String action) {
        try {
            String cfgLang = Resources.getSystem().getConfiguration().locale.toString();
            String loc = PrefUtils.loadFromPrefs("countKey", "_");
            String gamesStr = "";
            for (GameSettings gg : MainApplication.getUserGamesSets())
                gamesStr += gg.getExtraData() + "_";
            // The default is the current time, so when installTime was never saved the elapsed
            // time comes out near zero.
            Long time = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
            Logs.pushClickedEvents(action, "d:" + cfgLang + "L:" + loc, "LOCTN" + TimeUtil.getTimeFromMilsec(time), MainApplication.getUserGamesSets().size() + "_" + gamesStr);
        } catch (Exception ex) {
            Logs.logException(ex);
        }
    }

    /**
     * Result lies from minimum inclusive to maximum exclusive; for example (1, 7) yields 1 to 6.
     * nextInt needs a positive bound, so maximum must exceed minimum, otherwise
     * IllegalArgumentException is thrown. A fresh Random is created on each call.
     */
    public static int getRandom(int minimum, int maximum) {
        Random rn = new Random();
        int range = maximum - minimum;
        int randomNum = minimum + rn.nextInt(range);

        return randomNum;
    }

    /**
     * Applies the app language. It takes the saved "defaultLimba" value, falling back to the
     * system language, and keeps its first two characters, so "en_US" becomes "en". It then
     * updates this context's resource configuration, saves the short code back, and hands the
     * context to MainApplication. On API 24 and above the locale list is logged before and after,
     * which shows whether the change took.
     */
    @SuppressWarnings("deprecation")
    public static void setLimba(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logs.logMsg("cfgLangB:" + context.getResources().getConfiguration().getLocales().get(0));
            for (int i = 0; i < context.getResources().getConfiguration().getLocales().size(); i++)
                Logs.logMsg("cfgLangB:" + context.getResources().getConfiguration().getLocales().get(i).toString());
        }

        Locale defaultAll = Resources.getSystem().getConfiguration().locale;
        String limba = defaultAll.getLanguage();
        limba = PrefUtils.loadFromPrefs("defaultLimba", limba);
        String langToLoad = limba;
        // Only values longer than two characters are cut and lower-cased; a two-letter value is
        // used unchanged.
        if (limba != null && limba.length() > 2)
            langToLoad = limba.substring(0, 2).toLowerCase();
        Logs.logE("limba: " + limba + " just langToLoad" + ":" + langToLoad + "| defaultAll:" + defaultAll.toString());
        Logs.logE("limbaDeviceSet: " + defaultAll.getLanguage() + " just " + "country:" + defaultAll.getCountry());

        Locale locale = new Locale(langToLoad);
        Configuration cfg = new Configuration();
        // Both the older locale field and setLocale are assigned, so either way of reading the
        // configuration sees the new locale.
        cfg.locale = locale;
        cfg.setLocale(locale);
        context.getResources().updateConfiguration(cfg, context.getResources().getDisplayMetrics());

        // Saving the trimmed code means later calls read a two-letter value directly instead of
        // re-deriving it from the system locale.
        PrefUtils.saveToPrefs("defaultLimba", langToLoad);
        MainApplication.setContext(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logs.logMsg("cfgLang:" + context.getResources().getConfiguration().getLocales().get(0));
            for (int i = 0; i < context.getResources().getConfiguration().getLocales().size(); i++)
                Logs.logMsg("cfgLang:" + context.getResources().getConfiguration().getLocales().get(i).toString());
        }
    }


    /**
     * A counter compared with size() places the separator between items but not after the last, so
     * ["a","b"] with "-" gives "a-b". An empty list gives "" and null elements appear as "null".
     */
    public static String join(ArrayList<String> a, String separator) {
        Iterator<String> i = a.iterator();
        String result = "";
        int j = 0;
        while (i.hasNext()) {
            result += i.next();
            j++;
            if (j < a.size())
                result += separator;
        }

        return result;
    }

    /**
     * Same counting scheme as join, applied to Integer values: [1,2,3] with "," gives "1,2,3".
     */
    public static String joinInts(ArrayList<Integer> a, String separator) {
        Iterator<Integer> i = a.iterator();
        String result = "";
        int j = 0;
        while (i.hasNext()) {
            result += i.next();
            j++;
            if (j < a.size())
                result += separator;
        }

        return result;
    }

    /**
     * Accepts one or more ASCII digits and nothing else, so signs, spaces and decimal points fail:
     * "-5" and " 7" are false. Null and empty are false. Very long digit strings still pass, so
     * callers that parse the result catch overflow themselves.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) return false;
        if (pattern == null) pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }


    /**
     * For each window of length posNR, it finds the window's next occurrence at least two
     * characters later. The window is kept when that offset plus i is below the running minimum.
     * Example "1231" with posNR 1: at i=0, "1" is found at offset 2 in "231", so "1" is kept. At
     * i=1 and i=2, "2" and "3" are not found again. The result is "1". Null input, posNR under 1,
     * or posNR not shorter than str give "".
     */
    public static String findFirstStringPair(int posNR, String str) {
        String firstStringPair = "";
        if (str != null && posNR > 0 && str.length() > posNR) {
            int minim = str.length();
            // The final window is not scanned, but no later occurrence of it could fit in the
            // remaining text anyway.
            for (int i = 0; i < (str.length() - posNR); i++) {
                String pereche = str.substring(i, i + posNR);
                int gasit = str.substring(i + 1).indexOf(pereche);
                if (gasit > 0 && gasit + i < minim) {
                    firstStringPair = str.substring(i, i + posNR);
                    minim = gasit;
                }
            }
        }
        return firstStringPair;
    }

    /**
     * The hour hand sits at 30h + 0.5m degrees and the minute hand at 6m. Their absolute
     * difference is folded to the smaller angle via 360 - angle when above 180. Example 3:30 gives
     * |15+90-180| = 75, returned as "75". Example 0:01 gives 5.5, returned as "5.5". Hours outside
     * 0 to 11 or minutes outside 0 to 59 give "". The decimal separator follows the default
     * locale.
     */
    public static String analogClockAngles(int h, int m) {
        if (h < 0 || h > 11 || m < 0 || m > 59) return "";
        Float angle = Math.abs(0.5f * m + h * 30 - m * 6);
        if (angle % 1 > 0)
            return String.format("%.1f", ((angle > 180) ? (360 - angle) : angle));
        else return String.format("%d", ((angle.intValue() > 180) ? (360 - angle.intValue()) : angle.intValue()));
    }


    /**
     * Delegates with default 0, so null or digit-free input yields 0.
     */
    public static Integer getStringAsInt(String number) {
        return getStringAsInt(number, 0);
    }

    /**
     * Appends digit characters in order but returns as soon as two have been collected. So
     * "a1b2c3" gives "12", "x7" gives "7" and "abc" gives "". Null input throws, so callers must
     * check for null first.
     */
    public static String removeAllNonDigits(String number) {
        int len = number.length();
        String numb = "";
        for (int i = 0; i < len; i++) {
            if (isNumeric("" + number.charAt(i))) {
                numb += number.charAt(i);
            }
            if (numb.length() == 2) return numb;
        }

        return numb;
    }

    /**
     * Trims and parses the whole string when it is all digits. Otherwise it parses the first two
     * digits found: " 07 " gives 7, "#15a" gives 15, "123abc" gives 12 and "-5" gives 5. Null or
     * digit-free input returns defaultValue. An overlong digit string such as "99999999999" makes
     * parseInt throw; the exception is caught and the finally block returns defaultValue.
     */
    public static Integer getStringAsInt(String number, Integer defaultValue) {
        Integer result = defaultValue;
        try {
            if (number != null) {
                number = number.trim();
                if (isNumeric(number)) {
                    result = Integer.parseInt(number);
                } else {
                    number = removeAllNonDigits(number);
                    if (isNumeric(number)) {
                        result = Integer.parseInt(number);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Parses colorStr as a decimal int, so a hex form such as "#FF0000" fails. Null or unparseable
     * text returns defResId unchanged.
     */
    public static int getColorFromStr(String colorStr, Integer defResId) {
        Integer color = defResId;
        try {
            if (colorStr != null) {
                color = Integer.parseInt(colorStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return color;
        }
    }

    /**
     * Parses only when the whole string is digits, with no trimming; null, anything else, or a
     * value too large for long gives 0.
     */
    public static Long getStringAsLong(String number) {
        Long result = 0L;
        try {
            if (isNumeric(number)) {
                result = Long.parseLong(number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Starts with the first element and prefixes the delimiter to each later one, so ["1","2"]
     * with ";" gives "1;2". An empty array gives "".
     */
    public static String joinStr(String[] s, String delimiter) {
        String output = "";
        if (s.length > 0) {
            output = s[0];
            for (int i = 1; i < s.length; i++) output += delimiter + s[i];
        }
        return output;
    }


    /**
     * Splits on splitBy, which is a regex because String.split is used. Spaces are stripped first
     * only when the text contains a comma. At most maxNrBalls pieces are taken; 0 means all. A
     * piece with "+" yields its main part and its bonus part with a leading "+": "1, 2, 3+4" split
     * on "," gives ["1","2","3","+4"]. A "+" piece therefore adds two entries, so the list can
     * exceed maxNrBalls. A piece such as "5+" adds nothing, because split drops the trailing empty
     * part.
     */
    public static ArrayList<String> createBallArray(String ballsStr, String splitBy, int maxNrBalls) {
        ArrayList<String> ballsNumArray = new ArrayList<>();
        if (ballsStr == null) return new ArrayList<String>();
        List<String> ballNr;
        if (ballsStr.contains(",")) {
            ballsStr = ballsStr.replaceAll(" ", "");
            ballNr = Arrays.asList(ballsStr.split(splitBy));
        } else
            ballNr = Arrays.asList(ballsStr.split(splitBy));
        if (maxNrBalls == 0) maxNrBalls = ballNr.size();
        ballsNumArray = new ArrayList<>();
        for (int i = 0; i < maxNrBalls; i++) {
            if (ballNr.size() > i) {
                if (ballNr.get(i) != null && ballNr.get(i).contains("+")) {
                    String txtSplit[] = ballNr.get(i).split("\\+");
                    if (txtSplit.length > 1) ballsNumArray.add(txtSplit[0].trim());
                    if (txtSplit.length > 1) ballsNumArray.add("+" + txtSplit[1].trim());
                } else
                    ballsNumArray.add(ballNr.get(i).trim());
            }
        }
        return ballsNumArray;
    }

    /**
     * Comma split with any value of 100 or more dropped.
     */
    public static ArrayList<String> createArray(String ballsStr) {
        return getArrayWithMaxBall(ballsStr, ",", 100);
    }

    /**
     * Projects the first maxI drawings to one field chosen by dataToGet ("balls", "games" or
     * "date"); maxI of 0 or beyond the list size means all. An unknown selector returns null, but
     * only when at least one drawing is visited; an empty list returns an empty list.
     */
    public static ArrayList<String> createArrayFromDB(ArrayList<LottoDrawing> remarkArray, int maxI, String dataToGet) {
        if (maxI == 0 || maxI > remarkArray.size()) maxI = remarkArray.size();
        ArrayList<String> newArray = new ArrayList<>();
        for (int i = 0; i < maxI; i++) {
            if (dataToGet.equals("balls")) newArray.add(remarkArray.get(i).getBalls());
            else if (dataToGet.equals("games")) newArray.add(remarkArray.get(i).getGameName());
            else if (dataToGet.equals("date")) newArray.add(String.valueOf(remarkArray.get(i).getDate()));
            else return null;
        }
        return newArray;
    }

    /**
     * Spaces become commas and one replace pass turns ",," into "," before splitting on splitBy.
     * Pieces are kept untrimmed when their integer value is below maxBallSize. Example "3 45,101"
     * with limit 100 becomes "3,45,101" and keeps "3" and "45". Pieces that do not parse count as
     * 0 and are kept. So are the empty pieces left when three or more commas run together.
     */
    public static ArrayList<String> getArrayWithMaxBall(String ballsNr, String splitBy, int maxBallSize) {
        if (ballsNr == null || ballsNr.length() < 1)
            return new ArrayList<>();
        ArrayList<String> ballsNumArray;
        List<String> ballNr;
        ballNr = Arrays.asList(ballsNr.replace(" ", ",").replace(",,", ",").split(splitBy));
        ballsNumArray = new ArrayList<>();
        for (int i = 0; i < ballNr.size(); i++)
            if (getStringAsInt(ballNr.get(i).trim()) < maxBallSize)
                ballsNumArray.add(ballNr.get(i));
        return ballsNumArray;
    }


    /**
     * No whitespace normalisation happens here, unlike getArrayWithMaxBall. Each trimmed piece
     * goes through getStringAsInt, so non-numeric pieces become 0. A value is kept when it is at
     * most maxSize, an inclusive limit.
     */
    public static ArrayList<Integer> getArrayOfBalls(String ballsNrStr, String splitBy, int maxSize) {
        ArrayList<Integer> ballsNumArray;
        List<String> ballNr;
        if (ballsNrStr == null || ballsNrStr.length() < 1)
            return new ArrayList<>();
        ballNr = Arrays.asList(ballsNrStr.split(splitBy));
        ballsNumArray = new ArrayList<>();

        for (int i = 0; i < ballNr.size(); i++) {
            Integer ball = getStringAsInt(ballNr.get(i).trim());
            if (ball <= maxSize)
                ballsNumArray.add(ball);
        }
        return ballsNumArray;
    }

    //returns the first number found in both lists, or -1 if there is none
    public static Integer getMatchArrayContainsBalls(ArrayList<Integer> possibleMatches, ArrayList<Integer> winningArray) {
        Integer ballMatch = -1;
        if (possibleMatches == null || possibleMatches.size() < 1) return ballMatch;
        if (winningArray == null || winningArray.size() < 1) return ballMatch;

        // Order follows possibleMatches: its first element found anywhere in winningArray is
        // returned. A real -1 in both lists looks the same as no match.
        for (Integer c3 : possibleMatches) {
            for (Integer c4 : winningArray) {
                if (c3.equals(c4)) {
                    return c4;
                }
            }
        }
        return ballMatch;

    }

    /**
     * Keeps a list of values seen so far and returns at the first repeat; comparison uses
     * Integer.equals, so boxed values match by value. Null or empty input gives false.
     */
    public static boolean hasDuplicateBalls(ArrayList<Integer> ballsArray) {
        ArrayList<Integer> ballsNr = new ArrayList<>();
        if (ballsArray == null || ballsArray.size() < 1) return false;
        for (Integer nr : ballsArray) {
            if (ballsNr.contains(nr))
                return true;
            else ballsNr.add(nr);
        }
        return false;
    }


    /**
     * Entries containing ":" or "§" are passed through as already formatted. All others are parsed
     * as epoch milliseconds and shown as ISO date plus 24-hour hours:minutes in the default time
     * zone. Text without those markers that is not a number throws NumberFormatException.
     */
    public static ArrayList<String> dateArrayChng(ArrayList<String> fullDates) {
        ArrayList<String> splittedDates = new ArrayList<>();
        for (int i = 0; i < fullDates.size(); i++) {
            if (fullDates.get(i).contains(":") || fullDates.get(i).contains("§"))
                splittedDates.add(fullDates.get(i));
            else {
                long datel = Long.parseLong(fullDates.get(i));
                splittedDates.add(String.format("%tF %tR", datel, datel));
            }
        }
        return splittedDates;
    }


    public static String joinArr(ArrayList<Integer> balls, String separator, int maxBall) {// A helper method to convert an ArrayList of balls to a string.
        String results = "";
        if (balls == null || balls.size() < 1) return "";

        results += String.valueOf(balls.get(0));
        // maxBall 0 means the whole list; a maxBall of 1 or less emits only the first ball, and
        // one larger than the list size throws IndexOutOfBoundsException.
        if (maxBall == 0) maxBall = balls.size();
        for (int i = 1; i < maxBall; i++) {
            results += separator + String.valueOf(balls.get(i));
        }

        return results;
    }

    public static boolean cautaByte(int[] array, int cautat) {  //searches the value in array
        boolean cautaResult = false;
        // Scans the whole array without stopping at the first hit; the result is the same either
        // way.
        for (int i : array)
            if (i == cautat)
                cautaResult = true;

        return cautaResult;
    }

    /**
     * @param str     is the string array
     * @param toCheck is the string to search to the str array
     * @return true if toCheck matches one of the str members
     */
    public static boolean searchInString(String[] str, String toCheck) {
        for (int i = 0; i < str.length; i++) {
            // Both sides are trimmed but compared case-sensitively; a null element or null toCheck
            // throws.
            if (str[i].trim().equals(toCheck.trim()))
                return true;
        }
        return false;
    }

    /**
     * Splits on commas only, so "1, 2,3" contains "2" thanks to the trimming in the array
     * overload.
     */
    public static boolean searchInString(String string, String toCheck) {
        String[] str = string.split(",");
        return searchInString(str, toCheck);
    }


    /**
     * toRemove must parse as an int, or parseInt throws. Each element is parsed as a float and
     * truncated, so "7.9" matches 7 and "07" is rewritten as "7" in the result. Every matching
     * entry is dropped, with one mesaj17 toast per removal. When nothing matched, a mesaj15 toast
     * is shown and the rebuilt string is still returned.
     */
    public static String removeItemFromArray(Context context, String strArray, String toRemove) {
        int nrToProcess = Integer.parseInt(toRemove);
        String rightArray = "";
        Boolean notFind = true;
        String balls[] = strArray.split(",");
        if (balls.length > 0) {
            for (int i = 0; i < balls.length; i++) {
                int currentBall = (int) Float.parseFloat(balls[i]);
                if (currentBall != nrToProcess) {
                    if (rightArray == "") rightArray = "" + currentBall;
                    else
                        rightArray += "," + String.valueOf(currentBall);
                } else {
                    notFind = false;
                    Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj17), toRemove), Toast.LENGTH_LONG).show();
                }
            }

            if (notFind)
                Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj15), String.valueOf(nrToProcess)), Toast.LENGTH_LONG).show();

            strArray = rightArray;
        } else
            Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj15), String.valueOf(nrToProcess)), Toast.LENGTH_LONG).show();

        return strArray;
    }

    /**
     * Returns "" to signal rejection. That happens when the item appears in europeBalls (mesaj13
     * toast) or already appears in the current list (mesaj14 toast). Otherwise the item is
     * appended and the list re-sorted: ("5,12", "3", "") gives "3,5,12". When the current list is
     * empty the item is returned as given, without sorting. Duplicates are found by exact string
     * equality, so "03" and "3" are treated as different.
     */
    public static String addItemToStringArray(Context context, String itemsArrayStr, String itemToAdd, String europeBalls) {
        if (searchInString(europeBalls.split(","), itemToAdd)) {
            Toast.makeText(context, String.format(context.getString(R.string.mesaj13), itemToAdd), Toast.LENGTH_LONG).show();
            itemsArrayStr = "";
        } else {
            Boolean canAdd = true;
            String balls[] = itemsArrayStr.split(",");
            if (itemsArrayStr.length() > 0 && balls.length > 0) {

                for (int i = 0; i < balls.length; i++)
                    if (itemToAdd.equals(balls[i])) {
                        canAdd = false;
                        Toast.makeText(context, String.format(context.getString(R.string.mesaj14), itemToAdd), Toast.LENGTH_LONG).show();
                    }
                if (canAdd) itemsArrayStr += "," + itemToAdd;
                else
                    itemsArrayStr = "";
            } else
                return itemToAdd;
        }
        return UtilityFn.sortStr(itemsArrayStr);
    }

    /**
     * Spaces become commas and doubled commas collapse before splitting. Each piece goes through
     * getStringAsInt, where bad pieces become 0, then the values are sorted numerically and
     * rejoined with commas. For example "12 3,7" gives "3,7,12". Leading zeros are lost, and null
     * or empty input gives "".
     */
    public static String sortStr(String itemsArrayStr) {

        String resultTmp = "";
        String[] balls;
        if (itemsArrayStr == null)
            balls = new String[0];
        else
            balls = itemsArrayStr.replace(" ", ",").replace(",,", ",").split(",");
        if (itemsArrayStr != null && itemsArrayStr.length() > 0) {
            int ballsInt[] = new int[balls.length];
            for (int i = 0; i < balls.length; i++)
                ballsInt[i] = getStringAsInt(balls[i]);
            Arrays.sort(ballsInt);
            for (int i = 0; i < balls.length; i++)
                resultTmp += (i > 0 ? "," : "") + ballsInt[i];

        } else resultTmp = "";
        return resultTmp;
    }


    /**
     * Returns a watcher that toggles an add/remove icon as a ball number is typed. The icon's tag
     * holds a comma list of chosen numbers, and arrayOfBalls' tag holds a second comma list. Both
     * tags must be set before typing starts, since toString on a null tag throws.
     */
    public static TextWatcher ballEditTextWatcher(final ImageView addOrRemove, final View arrayOfBalls) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable ballString) {
                String positiveArray = addOrRemove.getTag().toString();
                Log.d("ballString", ballString.toString());
                Log.d("ballString", "array:" + arrayOfBalls);
                // This check runs first, so a number present in both lists shows the minus icon
                // rather than being hidden.
                if (ballString.toString().length() > 0 && searchInString(positiveArray, ballString.toString())) {
                    addOrRemove.setVisibility(View.VISIBLE);
                    addOrRemove.setImageResource(R.drawable.ic_minus);
                } else if (ballString.toString().length() < 1) {
                    addOrRemove.setVisibility(View.GONE);
                } else if (searchInString(arrayOfBalls.getTag().toString(), ballString.toString())) {
                    addOrRemove.setVisibility(View.GONE);
                } else {
                    addOrRemove.setVisibility(View.VISIBLE);
                    addOrRemove.setImageResource(R.drawable.ic_plus);
                }
            }
        };
    }

    /**
     * Index 0 is skipped only when its value is 0, which suits frequency arrays from getStats
     * whose slot 0 is usually empty. Example [0,4,2,7] gives 2, while [3,0,5] gives 0. An empty
     * array throws, and [0] alone returns Integer.MAX_VALUE.
     */
    public static int minim(int[] vector) {
        int minim = Integer.MAX_VALUE;
        int start = 0;
        if (vector[0] == 0) start = 1;
        for (int i = start; i < vector.length; i++)
            if (minim > vector[i]) minim = vector[i];
        return minim;
    }

    /**
     * An empty list returns Integer.MAX_VALUE, since no draw count replaces the starting value.
     */
    public static int minim(List<GameStatsItem> stats) {
        int minim = Integer.MAX_VALUE;
        for (GameStatsItem i : stats)
            if (minim > i.getNumber_of_draws()) minim = i.getNumber_of_draws();
        return minim;
    }

    /**
     * Starts from 0, so an empty or all-negative array returns 0.
     */
    public static int maxim(int[] vector) {
        int maxim = 0;
        for (int i = 0; i < vector.length; i++)
            if (maxim < vector[i]) maxim = vector[i];
        return maxim;
    }

    /**
     * Same zero starting point as the array version: an empty list gives 0.
     */
    public static int maxim(List<GameStatsItem> stats) {
        int maxim = 0;
        for (GameStatsItem i : stats)
            if (maxim < i.getNumber_of_draws()) maxim = i.getNumber_of_draws();
        return maxim;
    }

    /**
     * A null element throws when unboxed for the comparison; an empty list gives 0.
     */
    public static int maxInt(List<Integer> nrDraws) {
        int maxim = 0;
        for (Integer nr : nrDraws)
            if (maxim < nr) maxim = nr;
        return maxim;
    }

    /**
     * Sends the home-screen intent so the launcher comes forward; the calling activity stays on
     * its back stack and is not finished.
     */
    public static void goToHomeScreen(Activity context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    public static void logMsg(String... message) {
        Logs.logMsg(message);
    }

    public static void logMsg(ArrayList<Integer> mess) {
        Logs.logMsg(mess);
    }

    public static void logMsg(String pre, String post) {
        Logs.logMsg(pre, post);
    }

    public static void logE(String message) {
        Logs.logE(message);
    }

    /**
     * Keeps the text before the first "T" when one is present, as in ISO date-times, otherwise
     * before the first space. Text with neither is returned unchanged, and null gives null.
     */
    public static String getDateFromDateTime(String drawDate) {
        if (drawDate == null) return null;
        if (drawDate.contains("T")) {
            String[] splitDates = drawDate.split("T");
            drawDate = splitDates[0];
        } else if (drawDate.contains(" ")) {
            String[] splitDates = drawDate.split(" ");
            drawDate = splitDates[0];
        }
        return drawDate;
    }


    /**
     * Both ends are inclusive, so (3, 5) gives ["3","4","5"]; from greater than to gives an empty
     * list.
     */
    public static ArrayList<String> getArrayList(int from, int to) {
        ArrayList<String> incrementArray = new ArrayList<>();
        for (int i = from; i <= to; i++)
            incrementArray.add(String.valueOf(i));
        return incrementArray;
    }

    /*
    calculates the sum of the last nrBefore values up to value
     */
    public static int sumOfNumbersBeforeValue(String nrBefore, Integer value) {
        Integer nr = 0;
        int nrBefValue = 0;
        if (nrBefore != null && nrBefore.length() >= 1) {
            // parseInt throws for non-numeric nrBefore. The loop adds the nr consecutive integers
            // ending at value: ("3", 10) gives 8+9+10 = 27. An nr of 0 gives 0, as does null or
            // empty nrBefore.
            nr = Integer.parseInt(nrBefore);

            for (int i = (value - nr + 1); i <= value; i++) //value is inclusive
                nrBefValue += i;
        }

        return nrBefValue;
    }


    /**
     * Strings that do not parse are skipped after printing the trace, so ["1","x","4"] sums to 5.
     */
    public static int getSumOFBalls(ArrayList<String> ballsNr) {
        int sumBalls = 0;
        for (String ball : ballsNr) {
            try {
                sumBalls += Integer.parseInt(ball);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sumBalls;
    }

    public static ArrayList<Integer> getAllItemsSplitted(String array) {
        if (TextUtils.isEmpty(array)) return new ArrayList<>();
        // Maps every listed separator to a comma, so "3 14+2" gives [3,14,2]. A decimal such as
        // "1.5" splits into 1 and 5. Digit runs too long for an int fail parseInt and are dropped
        // by the catch.
        array = array.replace("~", ",").replace("®", ",").replace("\n", ",").replace("+", ",").replace(" ", ",").replace(".", ",");
        ArrayList<Integer> results = new ArrayList<>();
        String balls[] = array.split(",");
        for (int i = 0; i < balls.length; i++) {
            if (balls[i] != null && balls[i].length() > 0)
                try {
                    if (isNumeric(balls[i])) results.add(Integer.parseInt(balls[i]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
        return results;
    }

    // returns stats for all the values from draws
    public static int[] getStats(ArrayList<Integer> draws) {
        // Counts how often each value from 0 to 149 occurs; other values are ignored. The array
        // length is the largest kept value plus one, never less than 2, because valMax starts at
        // 1. Example [3,1,3] gives [0,1,0,2], and an empty list gives [0,0]. A null element throws
        // when unboxed.
        int valMin = 1, valMax = 1;
        ArrayList<Integer> drawsInt = new ArrayList<>();
        for (Integer dd : draws)
            if (dd >= 0 && dd < 150) {
                drawsInt.add(dd);
                if (valMin >= dd) valMin = dd;
                if (valMax > dd) continue;
                valMax = dd;
            }

        int stats[] = new int[valMax + 1];
        for (int i = 0; i < drawsInt.size(); i++) stats[drawsInt.get(i)]++;
        return stats;
    }

    /**
     * Without european balls this is the mean of the winning balls. With them it is the pooled
     * mean over both lists: [10,20] and [3] give 33/3, shown as "11.00". Two decimals are used, in
     * the default locale. An empty list with no european balls divides 0 by 0 and shows "NaN".
     */
    public static String getAvgOfBallsStr(ArrayList<Integer> winningBalls, ArrayList<Integer> europeanBalls) {
        float avgBalls = getAvgOfBalls(winningBalls);
        if (europeanBalls != null)
            avgBalls = (getSumOfBalls(winningBalls) + getSumOfBalls(europeanBalls)) * 1f / (winningBalls.size() + europeanBalls.size());
        String avgBallsStr = String.format("%.2f", avgBalls);
        return avgBallsStr;
    }


    /**
     * Float division, so an empty list returns NaN rather than throwing.
     */
    public static float getAvgOfBalls(ArrayList<Integer> ballsNr) {
        int sumBalls = 0;
        sumBalls += getSumOfBalls(ballsNr);
        return (float) sumBalls / ballsNr.size();
    }

    /**
     * Parses through getAllItemsSplitted, so any mix of the separators it knows is accepted.
     */
    public static Integer getSumOfBalls(String ballsNr) {
        ArrayList<Integer> winningBallsStr = UtilityFn.getAllItemsSplitted(ballsNr);
        return getSumOfBalls(winningBallsStr);
    }

    public static Integer getSumOfBalls(ArrayList<Integer> ballsArr) {
        Integer sumBalls = 0;
        for (Integer ball : ballsArr) {
            sumBalls += ball;
        }
        return sumBalls;
    }

    public static int getOddBalls(ArrayList<Integer> ballsArr) {
        return getOddBalls(ballsArr, 0);
    }

    /**
     * nrOdds is a starting count that is added to, letting callers accumulate across lists; a
     * value counts when its remainder mod 2 is exactly 1.
     */
    public static int getOddBalls(ArrayList<Integer> ballsArr, int nrOdds) {
        for (Integer ball : ballsArr) {
            if (ball % 2 == 1) nrOdds++;
        }
        return nrOdds;
    }

    public static String getBallsAsStr(ArrayList<Integer> extraBalls) {
        return getBallsAsStr(extraBalls, ",");
    }

    /**
     * The separator is added before a ball only once the result is non-empty, so [4,9] with "-"
     * gives "4-9". Null or empty input gives "".
     */
    public static String getBallsAsStr(ArrayList<Integer> extraBalls, String separator) {
        String numbers = "";
        if (extraBalls == null || extraBalls.size() <= 0) return numbers;
        for (Integer ball : extraBalls) {
            numbers += (numbers.length() < 1 ? "" : separator) + ball;
        }
        return numbers;
    }

    public static int getEvenBalls(ArrayList<Integer> ballsArr) {
        return getEvenBalls(ballsArr, 0);
    }

    /**
     * Zero counts as even here, and nrEven is a starting count that is added to.
     */
    public static int getEvenBalls(ArrayList<Integer> ballsArr, int nrEven) {
        for (Integer ball : ballsArr) {
            if (ball % 2 == 0) nrEven++;

        }
        return nrEven;
    }

    public static int getMinBalls(ArrayList<Integer> ballsArr) {
        return getMinBalls(ballsArr, Integer.MAX_VALUE);
    }

    /**
     * Integer.MAX_VALUE acts as a sentinel mapped to 0 at the end, so an empty list returns 0. A
     * caller-supplied min serves as an upper starting bound.
     */
    public static int getMinBalls(ArrayList<Integer> ballsArr, int min) {
        for (Integer ball : ballsArr) {
            if (ball < min) min = ball;
        }
        if (min == Integer.MAX_VALUE) min = 0;
        return min;
    }

    public static int getMaxBalls(ArrayList<Integer> ballsArr) {
        return getMaxBalls(ballsArr, 0);
    }

    /**
     * The given max is a floor: with the default 0, an empty or all-negative list returns 0.
     */
    public static int getMaxBalls(ArrayList<Integer> ballsArr, int max) {
        for (Integer ball : ballsArr) {
            if (ball > max) max = ball;
        }

        return max;
    }

    /**
     * Starts as true, so when the connectivity lookup throws, the catch leaves it true and the app
     * still treats the device as online.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean isOnline = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) (ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isOnline = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return isOnline;
        }
    }


    public static SharedPreferences getFilePreferences(String fileName) {
        return getFilePreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getFilePreferences(String fileName, int type) {
        // Uses the application context held by MainApplication, so this works without an activity
        // but needs that context set first.
        Context context = MainApplication.getAppContext();
        return context.getSharedPreferences(fileName, type);
    }

    /**
     * Any Gson parse into a generic Object counts as valid; only JsonSyntaxException gives false.
     * Gson returns null without throwing for null or empty text, so those count as true.
     */
    public static boolean isJsonObj(String jso) {
        try {
            Gson gson = new Gson();
            Object o = gson.fromJson(jso, Object.class);
        } catch (JsonSyntaxException ex) {
            return false;
        }
        return true;

    }

    /**
     * True only when the text parses to a non-empty GameSettings array. A JSON object, a syntax
     * error, null or empty text all give false.
     */
    public static boolean isGameSettingsList(String jso) {
        boolean value = false;
        try {
            Gson gson = new Gson();
            GameSettings[] gsArray = gson.fromJson(jso, GameSettings[].class);
            if (gsArray != null && gsArray.length > 0) value = true;
        } catch (JsonSyntaxException ex) {
            return value;
        }
        return value;

    }

    public static GameSettings[] getGamesSettingsFromText() {
        android.content.res.Resources res = MainApplication.getAppContext().getResources();
        return getGamesSettingsFromText(res);
    }

    /**
     * The stored "GAME_SETTINGS" preference overrides the bundled games_settings JSON, which is
     * still read each time to serve as the default. The parsed array is logged and returned.
     */
    public static GameSettings[] getGamesSettingsFromText(Resources res) {
        String gSetting = loadJSONFromAsset(res, R.raw.games_settings);
        String json = PrefUtils.loadFromPrefs("GAME_SETTINGS", gSetting);
        Gson gson = new Gson();
        Logs.logMsg("" + json);
        GameSettings[] arr = gson.fromJson(json, GameSettings[].class);
        Logs.logMsg("game settings size: " + arr.length);
        if (arr.length > 0) Logs.logMsg("game settings " + arr[0].toLogs());
        Logs.logMsg("game settings size: " + arr.length);
        return arr;
    }

    /**
     * Parses the settings and then merges them into the database via saveToDbSettings.
     */
    public static void getGamesSettingsFromTextAndPopulateDb(Resources res) {
        GameSettings gSet[] = UtilityFn.getGamesSettingsFromText(res);
        UtilityFn.saveToDbSettings(gSet);
    }

    public static LottoByCountry[] getGamesByCountry() {
        Resources res = MainApplication.getAppContext().getResources();
        return getGamesByCountry(res);
    }

    /**
     * Same preference-over-resource pattern as the game settings, using the "countries" preference
     * and the country_games raw JSON.
     */
    public static LottoByCountry[] getGamesByCountry(Resources res) {
        String gSetting = loadJSONFromAsset(res, R.raw.country_games);
        String json = PrefUtils.loadFromPrefs("countries", gSetting);
        Gson gson = new Gson();
        Logs.logMsg("" + json);
        LottoByCountry[] arr = gson.fromJson(json, LottoByCountry[].class);
        Logs.logMsg("game settings size: " + arr.length);
        if (arr.length > 0) Logs.logMsg("game Country " + arr[0].toString());
        return arr;
    }

    /**
     * Stores the bundled version JSON under "APP_SETTINGS" before parsing, overwriting any stored
     * copy, so later getAppSettingsPrefs calls read this cache.
     */
    public static AppSettings getAppSettings(Resources res) {
        String json = loadJSONFromAsset(res, R.raw.version);
        PrefUtils.saveToPrefs("APP_SETTINGS", json);
        Gson gson = new Gson();
        Logs.logMsg("" + json);
        AppSettings appSettings = gson.fromJson(json, AppSettings.class);
        Logs.logMsg("App settings size: " + appSettings);
        return appSettings;
    }

    /**
     * Uses the cached JSON; when it is missing or empty, it falls back to getAppSettings, which
     * also fills the cache.
     */
    public static AppSettings getAppSettingsPrefs() {
        String json = PrefUtils.loadFromPrefs("APP_SETTINGS", "");
        if (TextUtils.isEmpty(json)){
            return getAppSettings(MainApplication.getAppContext().getResources());
        }
        Gson gson = new Gson();
        AppSettings appSettings = gson.fromJson(json, AppSettings.class);
        Logs.logMsg("App settings size: " + appSettings);
        return appSettings;
    }


    /**
     * Merges incoming game settings into the database. With an empty database or no input, each
     * setting is inserted as is, after converting its jackpot date to a long. Otherwise each
     * well-formed setting is matched to official database rows by extra-data key, ignoring case
     * and outer spaces, then updated or inserted. The in-memory game list is then reloaded.
     * Finally, recently created rows the user does not use may raise a notification.
     */
    public static void saveToDbSettings(GameSettings[] gameSet) {
        // This snapshot is read before any insert, so the notification loop below only sees rows
        // that existed before this call.
        ArrayList<GameSettings> gameSetDB = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
        Logs.logMsg("gameSet size: " + (gameSet == null ? "null" : gameSet.length));
        if (gameSetDB == null || gameSetDB.size() <= 0 || gameSet == null || gameSet.length <= 0) { //nothing in db to compare with
            if (gameSet != null && gameSet.length > 0)
                for (GameSettings gm : gameSet) {
                    if (gm != null && !TextUtils.isEmpty(gm.getJackPotDate()))
                        gm.setJackPotDateLong(TimeUtil.getDateAsLongDashes(gm.getJackPotDate()));
                    DbOpenHelper.addGameSettings(gm);
                }
        } else {
            for (GameSettings gm : gameSet) {
                if (gm != null && gm.getBallsToExtract() != null && gm.getMaxBall() != null) {
                    if (gm.getExtraData() == null || gm.getExtraData().length() < 1)
                        gm.setExtraData(gm.getCountry().replaceAll(" ", "_") + "_" + gm.getGameName().replaceAll(" ", "_"));
                    if (!TextUtils.isEmpty(gm.getJackPotDate()))
                        gm.setJackPotDateLong(TimeUtil.getDateAsLongDashes(gm.getJackPotDate()));
                    boolean process = true;
                    for (GameSettings gmDB : gameSetDB) {
                        if (gmDB != null && gmDB.isOfficialGame() && gmDB.getExtraData() != null && gm.getExtraData() != null && gmDB.getExtraData().toLowerCase().trim().equals(gm.getExtraData().toLowerCase().trim())) {
                            gm.setGameId(gmDB.getGameId());
                            // When the rows differ under GameSettings.equals, the stored balls to
                            // extract, bonus balls, game days and sum flag overwrite the incoming
                            // values. Those fields therefore survive the update, while the rest
                            // come from the new settings.
                            if (!gm.equals(gmDB)) {
                                gm.setBallsToExtract(gmDB.getBallsToExtract());
                                gm.setBonusBallsToGet(gmDB.getBonusBallsToGet());
                                gm.setGameDays(gmDB.getGameDays());
                                gm.setUseSum(gmDB.getUseSum());
                                if (gm.hasRssUpdated(gmDB))
                                    DbOpenHelper.setSettingsRSS(gm);
                                DbOpenHelper.setValuesGameSettings(gm, false);
                            } else
                                Logs.logE("No need to update, games are the same for " + gm.getGameName());
                            // A matched setting is never inserted; only settings with no official
                            // match fall through to addGameSettings.
                            process = false;
                        }
                    }
                    if (process)
                        DbOpenHelper.addGameSettings(gm);
                } else
                    UtilityFn.logMsg("game_Skipped not correct settings: ", gm.toString());
            }
        }
        // The true argument passed to getAllGamesSets here is applied after the database writes.
        MainApplication.getAllGamesSets(true);

        if (NotificationsUtil.isNotifyForNewGames() && !DrawerFragmentActivity.isAppInForeground() && gameSetDB != null && gameSetDB.size() > 0) {
            for (GameSettings gg : gameSetDB) {
                try {

                    // dateCreated is read as epoch milliseconds. Rows created in the last 300000
                    // ms (five minutes) and not used by the user get a notification. A bad or null
                    // value is caught and reported as an error event.
                    if (!gg.isUseByUser() && Long.parseLong(gg.getDateCreated()) > (System.currentTimeMillis() - 300000))
                        NotificationsUtil.createTextNotification(MainApplication.getAppContext(), null, "New game", "Game " + gg.getGameNameCountry() + " was added to the app.", gg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logs.pushClickedEvents("Error", "NOTIF", "UPDATE_SETS", gg.getExtraData());
                }
            }
        }
    }

    /**
     * setFlags replaces any flags already on the intent with NEW_TASK. When no app can handle the
     * intent, the toast with the given label is shown instead of a crash.
     */
    public static void startActivityForEmail(Activity activity, Intent emailIntent, int toastLabelResId) {
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, toastLabelResId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a mailto URI. Subject and body each pass through Uri.encode twice, so a space is
     * written as "%2520". The body is added only when a subject is given. Unlike
     * startActivityForEmail, a missing mail app is not caught here.
     */
    public static void email(Context context, String emailTo, String subject, String body) {
        StringBuilder uriText = new StringBuilder();

        uriText.append("mailto:" + Uri.encode(emailTo));
        if (subject != null) {
            uriText.append("?subject=" + Uri.encode(Uri.encode(subject)));
            if (body != null)
                uriText.append("&body=" + Uri.encode(Uri.encode(body)));
        }

        String uri = uriText.toString();
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)));
    }


    /**
     * Finds a static int field named fileId on class c by reflection. The Field passed to getInt
     * is ignored, as it is for any static field. A missing or inaccessible field gives -1.
     */
    public static int getResId(String fileId, Class<?> c) {
        Field id;
        int returnValue;
        try {
            id = c.getDeclaredField(fileId);
            returnValue = id.getInt(id);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return returnValue;
    }


    /**
     * Chooses a parser by the position of the first dash. No dash, or a dash in the first three
     * characters, uses the dotted-date parser. A later dash with fewer than 12 characters is
     * treated as a date alone. Longer text goes to the full date-time parser. Null gives the
     * current time.
     */
    public static Long getDate_Long(String gameDate) {
        if (gameDate == null) return System.currentTimeMillis();
        else if (gameDate.indexOf("-") < 3)
            return TimeUtil.getDateLongFromStringDots(gameDate);
        else if (gameDate.length() < 12) return TimeUtil.getDateAsLongDashes(gameDate);
        else return TimeUtil.getDateLongFromString(gameDate);

    }

    /**
     * Returns the list position of the first setting with that game id. When none matches it
     * returns 0, which is also the first valid position.
     */
    public static int getIdFromList(ArrayList<GameSettings> gameSettings, int gameId) {
        for (int i = 0; i < gameSettings.size(); i++) {
            if (gameSettings.get(i).getGameId().equals(gameId))
                return i;
        }
        return 0;
    }

    /**
     * Same lookup as getIdFromList but returns the setting itself, or null when no id matches.
     */
    public static GameSettings getSettingsFromList(ArrayList<GameSettings> gameSettings, int gameId) {
        for (int i = 0; i < gameSettings.size(); i++) {
            if (gameSettings.get(i).getGameId().equals(gameId))
                return gameSettings.get(i);
        }
        return null;
    }

    /**
     * Compares class names against the services reported by ActivityManager. On newer Android
     * versions getRunningServices reports only the caller's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                UtilityFn.logMsg("service is running for " + serviceClass.getName());
                return true;
            }
        }
        return false;
    }


    /**
     * Empty strings are skipped; other values go through getStringAsInt. So "abc" counts as 0 and
     * matches 0, "7a" matches 7, and "1x23" matches 12.
     */
    public static boolean searchInt(ArrayList<String> array, int cautat) {
        for (String str : array) {
            if (str.equals("")) continue;
            int st = getStringAsInt(str.trim());
            if (st == cautat) return true;
        }
        return false;
    }


    /**
     * Counts matching pairs, so duplicates count more than once: winning "1,1" against ticket "1"
     * gives 2. Both strings accept any separator known to getAllItemsSplitted.
     */
    public static int getMatchingBalls(String winningNumbers, String ticketNumber) {
        ArrayList<Integer> winningBallsArr = getAllItemsSplitted(winningNumbers);
        ArrayList<Integer> ticketBalls = getAllItemsSplitted(ticketNumber);
        int nrMatched = 0;
        for (Integer c3 : winningBallsArr)
            for (Integer c4 : ticketBalls) {
                if (c3.equals(c4)) nrMatched++;
            }

        return nrMatched;
    }


    public static void setText(TextView textField, String text) {
        // Leaves the view untouched when either argument is null, so an absent value never clears
        // existing text.
        if (textField != null && text != null) textField.setText(text);
    }


    /**
     * Runs the callback's onFinishAsync off the main thread and returns its string to
     * onPostExecute. That runs on the main thread, where the result is logged and toasted only in
     * debug builds. A null callback yields "interface was null".
     */
    public static void runAsyncTask(final Listeners.OnFinishAsync onFinishAsync) {

        final AsyncTask<String, Integer, String> runInBckg = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                if (onFinishAsync != null) {
                    Logs.logMsg("run the onFinishAsync task in the background");
                    return onFinishAsync.onFinishAsync();
                }

                return "interface was null";
            }

            @Override
            protected void onPostExecute(String result) {
                if (MainApplication.isDebug()) {
                    Logs.logMsg("response from Async task: " + result);
                    Toast.makeText(MainApplication.getAppContext(), "Async:" + result, Toast.LENGTH_SHORT).show();
                }
            }

        };

        // execute uses AsyncTask's shared serial executor, so tasks from repeated calls run one
        // after another, not in parallel.
        runInBckg.execute();
    }

    public static int getCounter() {
        // Fixed value; nothing here changes it.
        return 10;
    }

    /**
     * Adds 1 through n, so n=4 gives 10 and n of 0 or less gives 0. The int sum overflows once n
     * reaches 65536.
     */
    public static int sumOfFirstN(int n){
        int sum = 0;

        for (int i = 1; i <= n; ++i) {
            sum += i;
        }

        return sum;
    }
}
