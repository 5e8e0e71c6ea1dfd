/*
 * Generates lottery picks from weighted pools of ball numbers, compares generated draws with
 * stored ones, and fetches published draw results from the data.ny.gov open-data service into the
 * local database. generateListOfBalls or generateBallsList builds a pool in which each number's
 * copy count sets its odds. generateNumbers then draws from that pool with getNumber and
 * repeatedly swaps balls until the GameSettings rules hold or an iteration cap is reached. The
 * user's included and excluded numbers are read from the "Pref" shared preferences. Fetched
 * results and bulk-generated statistics draws both end up in the database through DbOpenHelper.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LotoUtil {


    /**
     * Returns a permutation of the indices of arr rather than sorted values; type selects the
     * order. Example for arr {5,1,3}: type 3 gives {1,2,0} (ascending by value), type 2 gives
     * {0,2,1} (descending).
     */
    public static int[] sort(int[] arr, int type) {
        int[] rez = new int[arr.length];

        switch (type) {
            case 0: {
                for (int i = 0; i < rez.length; i++) {
                    // Types 0 and 1 ignore the values in arr and depend only on its length.
                    rez[i] = i;
                }
                return rez;
            }

            case 1: {
                for (int i = 0; i < rez.length; i++) {
                    // Reversed index order, e.g. length 3 gives {2,1,0}.
                    rez[i] = (arr.length - i) - 1;
                }
                return rez;
            }


            case 2: {
                // Maps each position to its value so that, after sorting by value, the entry keys
                // give the original indices.
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                for (int i = 0; i < arr.length; i++) {
                    map.put(i, arr[i]);
                }


                List<Map.Entry<Integer, Integer>> list = new LinkedList<Map.Entry<Integer, Integer>>(map.entrySet());
                // Sorts the entries by value ascending; the cast to Comparable relies on every
                // value being an Integer.
                Collections.sort(list, new Comparator<Object>() {
                    @SuppressWarnings("unchecked")
                    public int compare(Object o1, Object o2) {
                        return ((Comparable<Integer>) ((Map.Entry<Integer, Integer>) (o1)).getValue())
                                .compareTo(((Map.Entry<Integer, Integer>) (o2)).getValue());
                    }
                });

                int i = 0;
                for (Iterator<Map.Entry<Integer, Integer>> it = list.iterator(); it.hasNext(); ) {
                    // Writes from the end of rez, so the smallest value's index lands last and the
                    // result runs from largest to smallest value.
                    rez[(arr.length - i) - 1] = it.next().getKey();
                    i++;
                }

                return rez;
            }

            case 3: {
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                for (int i = 0; i < arr.length; i++) {
                    map.put(i, arr[i]);
                }


                List<Map.Entry<Integer, Integer>> list = new LinkedList<Map.Entry<Integer, Integer>>(map.entrySet());
                Collections.sort(list, new Comparator<Object>() {
                    @SuppressWarnings("unchecked")
                    public int compare(Object o1, Object o2) {
                        return ((Comparable<Integer>) ((Map.Entry<Integer, Integer>) (o1)).getValue())
                                .compareTo(((Map.Entry<Integer, Integer>) (o2)).getValue());
                    }
                });

                int i = 0;
                for (Iterator<Map.Entry<Integer, Integer>> it = list.iterator(); it.hasNext(); ) {
                    rez[i] = it.next().getKey();
                    i++;
                }

                return rez;
            }

            default: {
                // An unknown type returns an all-zero array of arr's length.
                return rez;
            }

        }

    }

    /**
     * Builds text such as "5 from 50  + 1 from 25", where "from" is the localized R.string.from.
     * The bonus part is added only when both bonus fields parse to positive numbers; otherwise the
     * text ends with a trailing space.
     */
    public static String getGameDescription(Context context, GameSettings gs) {
        String ballsToGet = gs.getBonusBallsToGet();
        String maxBalls = gs.getBonusMaxNumber();
        Resources r = context.getResources();
        // Null or empty strings count as 0; non-numeric text makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        Integer iballsToGet = ((ballsToGet != null) && (ballsToGet.length() > 0)) ? Integer.parseInt(ballsToGet) : 0;
        Integer imaxBalls = ((maxBalls != null) && (maxBalls.length() > 0)) ? Integer.parseInt(maxBalls) : 0;
        String bonusBall = "";
        if (iballsToGet > 0 && imaxBalls > 0) {
            bonusBall = ((ballsToGet != null) && (ballsToGet.length() > 0)) ? " + " + ballsToGet + " " + r.getString(R.string.from) : "";
            bonusBall = ((maxBalls != null) && (!maxBalls.equals("0"))) ? bonusBall + " " + maxBalls : bonusBall;
        }
        return gs.getBallsToExtract() + " " + r.getString(R.string.from) + " " + gs.getMaxBall() + " " + bonusBall;
    }


    /**
     * Strips a midnight time suffix and any apostrophes from dateAfter before embedding it in a
     * quoted SoQL where-clause. An empty dateAfter yields no filter, so the whole dataset is
     * requested.
     */
    public static void buildRequestMegaMilAfterDate(final CustomFragment fragment, String dateAfter,
                                                    final GamesResultsNY latestDBgame) {
        String mmGamesPath = "5xaw-6ayf.json";
        dateAfter = dateAfter.replace("T00:00:00", "");
        dateAfter = dateAfter.replace("'", "");
        if (dateAfter.length() > 0) {
            // Only draws strictly after dateAfter are requested, so a draw on the same date as the
            // stored one is not fetched again.
            mmGamesPath += "?$where=draw_date>'" + dateAfter + "'";
        }
        getGamesNyData(fragment, mmGamesPath, "Mega Millions", latestDBgame);
    }

    public static void buildRequestMegaMilAfterDate(final CustomFragment fragment, final GamesResultsNY latestDBgame) {

        // With nothing stored yet, a fixed early lower bound is used so that all draws are
        // requested.
        String dateAfter = latestDBgame == null ? "1900-01-01" : latestDBgame.getDraw_date();
        dateAfter = dateAfter.replace("T00:00:00", "");
        dateAfter = dateAfter.replace("'", "");
        String mmGamesPath = "5xaw-6ayf.json";
        if (dateAfter.length() > 0) {
            mmGamesPath += "?$where=draw_date>'" + dateAfter + "'";
        }
        getGamesNyData(fragment, mmGamesPath, "Mega Millions", latestDBgame);
    }

    /**
     * Sends a GET to the data.ny.gov resource named by url in a SimpleServerRequestTask and, on
     * success, stores each returned draw that differs from latestDBgame. gameName is written onto
     * every draw before it is saved.
     */
    public static void getGamesNyData(final CustomFragment fragment, final String url, final String gameName,
                                      final GamesResultsNY latestDBgame) {
        try {
            final StringBuilder urlFullPath = new StringBuilder();

            // These fixed parameters are passed as the query-string argument of
            // addRequest_synchronous_custom, separately from the resource URL.
            urlFullPath.append("?client_id=").append("YOUR_CLIENT_ID");
            urlFullPath.append("&client_secret=").append("YOUR_CLIENT_SECRET");
            urlFullPath.append("&grant_type=").append("authorization_code");
            urlFullPath.append("&redirect_uri=").append("YOUR_REDIRECT_URI");
            urlFullPath.append("&code=").append("CODE");

            new SimpleServerRequestTask(fragment) {
                @Override
                protected ResponseOrError<?> doInBackground() {
                    ServerAPIClient client = new ServerAPIClient();
                    // Runs in doInBackground, so this synchronous call happens off the caller's
                    // flow; the response is deserialized into a GamesResultsNY array.
                    return client.addRequest_synchronous_custom(
                            0,
                            "https://data.ny.gov/resource/" + url, urlFullPath.toString(),
                            GamesResultsNY[].class,
                            new HashMap<String, String>()
                            , "https://data.ny.gov/resource/" + url
                    );
                }

                @Override
                protected void processSuccessResponse(ResponseOrError<?> theResponse) {
                    GamesResultsNY[] games = (GamesResultsNY[]) theResponse.getResponse();
                    UtilityFn.logMsg(games.toString());

                    for (GamesResultsNY game : games) {
                        game.setGame_name(gameName);
                        // For this game the feed puts the bonus ball as the sixth space-separated
                        // token of winning_numbers. It is moved to mega_ball, and the last three
                        // characters (separator plus two digits) are cut from the numbers; e.g.
                        // "01 02 03 04 05 06" becomes "01 02 03 04 05" with bonus "06".
                        if (gameName.equals("Power Ball")) {
                            game.setMega_ball(game.getWinning_numbers().split(" ")[5]);
                            game.setWinning_numbers(game.getWinning_numbers().substring(0, game.getWinning_numbers().length() - 3));
                        }

                        UtilityFn.logMsg("numbers check: " + game.getWinning_numbers());
                        // A draw is saved when there is no stored draw to compare with, or when it
                        // differs from the latest stored one in date, numbers or bonus ball.
                        if (latestDBgame == null || (
                                !latestDBgame.getDraw_date().equals(game.getDraw_date()) ||
                                        !latestDBgame.getWinning_numbers().equals(game.getWinning_numbers()) ||
                                        !latestDBgame.getMega_ball().equals(game.getMega_ball())))
                            DbOpenHelper.saveToDbGameFromServer(game);
                    }
                }
            }.execute();

        } catch (Exception e) {
            // Only exceptions thrown while building and starting the task reach this handler.
            e.printStackTrace();
        }
    }

    /**
     * Draws from pool arrDraw with no lower bound and maxVal as both the attempt cap and the upper
     * bound.
     */
    public static int getNumber(ArrayList<Integer> arrDraw, ArrayList<Integer> vec, int maxVal) {
        return getNumber(arrDraw, vec, maxVal, 0, maxVal);
    }

    /**
     * Uses max as the attempt cap, so the number of retries grows with the top of the range.
     */
    public static int getNumber(ArrayList<Integer> arrDraw, ArrayList<Integer> vec, int min, int max) {
        return getNumber(arrDraw, vec, max, min, max);
    }

    /**
     * Picks a random entry of the weighted pool, retrying while the pick is outside [min, max] or,
     * when maxVal is 10 or more, already in vec. maxVal caps the number of tries; below 10
     * duplicates are allowed, as in digit games. Example: maxVal 49 allows up to 49 tries before
     * giving up.
     */
    public static int getNumber(ArrayList<Integer> arrDraw, ArrayList<Integer> vec, int maxVal, int min, int max) {
        Random r = new Random();
        int count = 0, rez;
        do {
            count++;
            // An empty pool makes Random.nextInt throw IllegalArgumentException.
            rez = r.nextInt(arrDraw.size());
        } while (count < maxVal && ((maxVal < 10 ? false : (vec.contains(arrDraw.get(rez))))
                || (arrDraw.get(rez) < min) || (arrDraw.get(rez) > max)));
        // Once the cap is reached, the last pick is returned even if it is a duplicate or out of
        // range.
        return arrDraw.get(rez);
    }


    /**
     * Compares a generated draw with a stored one and returns a LottoDrawing whose balls (and
     * possibly bonus) hold only the matches. Games whose maximum ball is above 9, or that have no
     * settings, are matched as sets; smaller games are matched position by position.
     */
    public static LottoDrawing getMatchingBalls(final GamesResultsNY prevDraw, final LottoDrawing newDraw) {
        GameSettings gs = MainApplication.getGameSettings(prevDraw.getSettingsId());
        String drawBalls = newDraw.getBallsComma();
        LottoDrawing matchNumbers = new LottoDrawing();
        String matchBalls = "";
        String[] arrDrawBalls = null;
        arrDrawBalls = drawBalls.split(",");
        // Wrapping the list in commas lets the contains test match whole numbers only, so 1 does
        // not match inside 11; e.g. prev "3,12,25" and new "12,2,25" give "12,25".
        String drBalls = "," + prevDraw.getBallsComma() + ",";

        if (gs == null || gs.getMaxBallInt() > 9) {
            for (String drawBall : arrDrawBalls) {
                if (drBalls.contains("," + drawBall + ",")) {
                    matchBalls = matchBalls + (matchBalls.length() < 1 ? "" : ",") + drawBall;
                }
            }
            matchNumbers.setBalls(matchBalls);
            Logs.logMsg(drBalls + " balls matching:" + matchBalls);
            // The bonus is compared only when the stored draw has one. If the new draw has no
            // bonus, its main balls are checked against the stored bonus balls instead.
            if (!TextUtils.isEmpty(prevDraw.getMega_ball())) {
                String arrMegaBalls[] = null;
                String bonusMatches = "";
                if (!TextUtils.isEmpty(newDraw.getBonusBall())) {
                    arrMegaBalls = newDraw.getBonusBallsComma().split(",");
                } else {
                    arrMegaBalls = newDraw.getBallsComma().split(",");
                }
                String bonusBalls = "," + prevDraw.getBonusBallsComma() + ",";
                for (String drawBall : arrMegaBalls) {
                    if (bonusBalls.contains("," + drawBall + ",")) {
                        bonusMatches = bonusMatches + (bonusMatches.length() < 1 ? "" : ",") + drawBall;
                    }
                }
                matchNumbers.setBonusBall(bonusMatches);
                Logs.logMsg(bonusBalls + " balls matching:" + bonusMatches);
            }
        } else {
            // Positional match: each position keeps the digit when both draws agree and "-"
            // otherwise, e.g. "1,2,3" against "1,5,3" gives "1,-,3". The bonus is not compared in
            // this branch.
            arrDrawBalls = prevDraw.getBallsComma().split(",");
            int nrBalls = arrDrawBalls.length;

            String generatedBalls = newDraw.getBallsComma();
            String arrGeneratedBalls[] = null;
            arrGeneratedBalls = generatedBalls.split(",");

            // With differing lengths the result keeps no balls, only the logged error.
            if (nrBalls != arrGeneratedBalls.length) {
                Logs.logE("the number of balls don't match!!!!");
            } else {
                for (int i = 0; i < arrGeneratedBalls.length; i++) {
                    if ((arrDrawBalls[i] != null) && (arrDrawBalls[i].equals(arrGeneratedBalls[i])))
                        matchBalls = matchBalls + (matchBalls.length() < 1 ? "" : ",") + arrDrawBalls[i];
                    else matchBalls = matchBalls + (matchBalls.length() < 1 ? "" : ",") + "-";
                }
                matchNumbers.setBalls(matchBalls);
            }
        }
        return matchNumbers;
    }


    /**
     * Builds the weighted pool for main or bonus balls from the stored preferences "Numere"
     * (preferred) and "Excluse" (excluded). Both lists are trimmed to the pool's maximum number by
     * UtilityFn.getArrayWithMaxBall.
     */
    public static ArrayList<Integer> generateListOfBalls(GameSettings gs, boolean isBonus) {
        SharedPreferences pm = MainApplication.getAppContext().
                getSharedPreferences("Pref", Context.MODE_PRIVATE);

        String prefExcluded = pm.getString("Excluse", "");
        String prefInclude = pm.getString("Numere", "");
        ArrayList<String> pref = null;
        ArrayList<String> ex = null;
        int maxB = UtilityFn.getStringAsInt(isBonus ? gs.getBonusMaxNumber() : gs.getMaxBall());


        pref = UtilityFn.getArrayWithMaxBall(prefInclude, ",", maxB);
        ex = UtilityFn.getArrayWithMaxBall(prefExcluded, ",", maxB);

        return generateBallsList(gs, isBonus, pref, ex);
    }

    /**
     * Returns a pool covering gs.getMinBallInt() to maxB inclusive, in which each number appears
     * 1, 50 or 10 times, so a random index favours preferred numbers five to one over ordinary
     * ones. Example: range 1 to 49 with no preferences gives 490 entries, ten of each number.
     */
    public static ArrayList<Integer> generateBallsList(GameSettings gs, boolean isBonus, ArrayList<String> pref,
                                                       ArrayList<String> ex) {
        int nrBalls = UtilityFn.getStringAsInt(isBonus ? gs.getBonusBallsToGet() : gs.getBallsToExtract());
        int maxB = UtilityFn.getStringAsInt(isBonus ? gs.getBonusMaxNumber() : gs.getMaxBall());
        ArrayList<Integer> arrDraw = new ArrayList<Integer>();
        // Exclusions are honoured only while fewer than maxB minus nrBalls numbers are excluded.
        // For 6 of 49, up to 42 exclusions apply; with 43 or more they are all ignored and those
        // numbers get normal weight.
        boolean checkExcluded = !(ex.size() >= (maxB - nrBalls)); //the numbers to exclude must be less than possible matching balls

        for (int i = gs.getMinBallInt(); i <= maxB; i++) {
            // The exclusion test comes first, so a number both excluded and preferred gets a
            // single entry.
            if (checkExcluded && UtilityFn.searchInt(ex, i)) {
                // excluded numbers keep a single entry
                arrDraw.add(i);
            } else if (UtilityFn.searchInt(pref, i)) {
                for (int k = 0; k < 50; k++)  //higher chance for preferred numbers
                    arrDraw.add(i);
            } else
                for (int k = 0; k < 10; k++)
                    arrDraw.add(i);
        }

        return arrDraw;
    }

    /**
     * Generates one draw using pools built from the stored preferences.
     */
    public static LottoDrawing generateNumbers(GameSettings gs) {
        return generateNumbers(gs, generateListOfBalls(gs, false), generateListOfBalls(gs, true));
    }


    /**
     * Draws nrBalls main balls from arrDraw, then swaps balls one at a time until the enabled
     * GameSettings rules (min ball, max ball, average, odd/even counts, exclusions) hold, or 100
     * passes have run. After that it draws bonusNrBalls distinct bonus balls from arrBonus, also
     * avoiding excluded numbers, and returns both as comma-separated strings.
     */
    public static LottoDrawing generateNumbers(GameSettings gs, ArrayList<Integer> arrDraw, ArrayList<Integer> arrBonus) {
        LottoDrawing numbers = new LottoDrawing();
        numbers.setGameName(gs.getGameName());
        int minBall = UtilityFn.getStringAsInt(gs.getMinBall());
        int maxBall = UtilityFn.getStringAsInt(gs.getMaxBall());
        int nrBalls = UtilityFn.getStringAsInt(gs.getBallsToExtract());
        int bonusNrBalls = UtilityFn.getStringAsInt(gs.getBonusBallsToGet());
        int bonusMin = UtilityFn.getStringAsInt(gs.getBonusMinNumber());
        int bonusMax = UtilityFn.getStringAsInt(gs.getBonusMaxNumber());

        int minB = 0;

        SharedPreferences pm = MainApplication.getAppContext().
                getSharedPreferences("Pref", Context.MODE_PRIVATE);

        String prefExcluded = pm.getString("Excluse", "");
        // Excluded numbers are re-read here and trimmed to the main maximum ball; the same list
        // also filters bonus balls.
        ArrayList<Integer> ex = UtilityFn.getArrayOfBalls(prefExcluded, ",", maxBall);

        Random rand = new Random();
        boolean needBonus = bonusMax > 0 && bonusNrBalls > 0;


        ArrayList<Integer> vec = new ArrayList<Integer>();

        for (int i = 0; i < nrBalls; i++) {
            // The initial picks use maxBall as the attempt cap, so duplicate rejection applies
            // only when maxBall is at least 10.
            vec.add(getNumber(arrDraw, vec, minBall, maxBall));
        }

        // Default average bounds come from UtilityFn helpers divided by nrBalls with integer
        // division; for digit games (maxBall 9 or less) the bounds default to the full range 0 to
        // maxBall.
        int defaultMinValue = maxBall > 9 ? UtilityFn.sumOfFirstN(nrBalls) / nrBalls : 0;
        int defaultMaxValue = maxBall > 9 ? UtilityFn.sumOfNumbersBeforeValue(String.valueOf(nrBalls), maxBall) / nrBalls : maxBall;


        int minSumOfBallsLimit = UtilityFn.getStringAsInt(gs.getMinAvg(), defaultMinValue);
        int maxSumOfBallsLimit = UtilityFn.getStringAsInt(gs.getMaxAvg(), defaultMaxValue);

        // With the defaults, the min-ball rule needs the smallest ball above maxBall and the
        // max-ball rule needs the largest below 1 (or 0), which cannot happen, so only configured
        // values make these rules act.
        int maxBallLimit = UtilityFn.getStringAsInt(gs.getMaxBallVal(), maxBall > 9 ? 1 : 0);
        int minBallLimit = UtilityFn.getStringAsInt(gs.getMinBallVal(), maxBall);

        int oddsMinNumbers =UtilityFn.getStringAsInt(gs.getOddsNumbersMin(), 0);
        int evenMinNumbers =UtilityFn.getStringAsInt(gs.getEvenNumbersMin(), 0);
        int oddsMaxNumbers =UtilityFn.getStringAsInt(gs.getOddsNumbers(), maxBall);
        int evenMaxNumbers =UtilityFn.getStringAsInt(gs.getEvenNumbers(), maxBall);

        // only one of the odd / even checks is applied: the one in use, or the wider range when
        // both are
        boolean checkOddNumbers = gs.useOdds() && (!gs.useEven() || oddsMaxNumbers - oddsMinNumbers > evenMaxNumbers - evenMinNumbers);
        boolean checkEvenNumbers = !checkOddNumbers && gs.useEven();



        // Shared with the bonus loop below, which reads the value this loop leaves behind.
        boolean adjustBalls = true;

        int maxBalls = 0;
        int minBalls = 0;
        int oddBalls = 0;
        float avgBalls = 0f;
        int iteration = 0;
        // Each pass applies at most one of the min, max, average and odd/even rules, in that
        // priority order; the exclusion check then runs on every pass as well. A replaced ball is
        // appended at the end, so vec is not kept sorted.
        do {
            avgBalls = UtilityFn.getAvgOfBalls(vec);
            minBalls = UtilityFn.getMinBalls(vec);
            maxBalls = UtilityFn.getMaxBalls(vec);
            oddBalls = UtilityFn.getOddBalls(vec);
            int evenBalls = UtilityFn.getEvenBalls(vec);

            iteration++;

            // The smallest ball is too high, so it is replaced by a pick from [minBall,
            // minBallLimit].
            if (gs.useMinBall() && minBalls > minBallLimit) {
                UtilityFn.logMsg("min ball before:" + minBalls + " minBallLimit:" + minBallLimit);

                vec.remove(vec.indexOf(minBalls));
                vec.add(getNumber(arrDraw, vec, maxBall, minBall, minBallLimit));
                UtilityFn.logMsg("min ball after:" + UtilityFn.getMinBalls(vec));
                adjustBalls = true;
            } else if (gs.useMaxBall() && maxBalls < maxBallLimit) {
                UtilityFn.logMsg("max ball before:" + maxBalls + " maxBallLimit:" + maxBallLimit);

                vec.remove(vec.indexOf(maxBalls));
                vec.add(getNumber(arrDraw, vec, maxBall, maxBallLimit, maxBall));
                UtilityFn.logMsg("max ball after:" + UtilityFn.getMaxBalls(vec));
                adjustBalls = true;
            } else if (gs.useSum() && (avgBalls < minSumOfBallsLimit || avgBalls > maxSumOfBallsLimit)) {
                UtilityFn.logMsg("avg before:" + avgBalls + " minSumOfBallsLimit:" + minSumOfBallsLimit +
                        " maxSumOfBallsLimit:" + maxSumOfBallsLimit);
                // When the average is too low the smallest ball is dropped, and when too high the
                // largest; the replacement may come from anywhere in the range, so it can take
                // several passes.
                vec.remove(avgBalls < minSumOfBallsLimit ?
                        vec.indexOf(minBalls) : vec.indexOf(maxBalls));
                vec.add(getNumber(arrDraw, vec, minBall, maxBall));
                UtilityFn.logMsg("sum of balls after:" + UtilityFn.getSumOfBalls(vec));
                adjustBalls = true;
            } else {
                // From pass 90 on the odd/even rules are skipped, so the remaining rules still
                // have passes left to settle before the cap of 100.
                if (iteration<90 && checkOddNumbers && (oddBalls < oddsMinNumbers || oddBalls > oddsMaxNumbers)) {
                    UtilityFn.logMsg("number of odd balls ball before:" + oddBalls);
                    int number=0;
                    for (Integer ball:vec) {
                        if ((ball%2 > 0) == (oddBalls > oddsMaxNumbers)) {
                            number = ball;
                            break;
                        }
                    }
                    // Removes the first odd ball (the first even one when there are too few odd
                    // balls); if none was found, the ball at index 0 is removed instead.
                    vec.remove(number > 0 ? vec.indexOf(number) : 0);//minus one number
                    vec.add(getNumber(arrDraw, vec, minBall, maxBall));
                    UtilityFn.logMsg("number of odd balls after:" + UtilityFn.getOddBalls(vec));
                    adjustBalls = true;
                } else if (iteration<90 && checkEvenNumbers && (evenBalls < evenMinNumbers || evenBalls > evenMaxNumbers)) {
                    UtilityFn.logMsg("number of even balls before:" + evenBalls);
                    int number=0;
                    for (Integer ball:vec) {
                        // If there are too many even balls, the first even ball is picked; if too
                        // few, the first odd one. As with the odd rule, index 0 is removed when no
                        // ball was found.
                        if ((ball%2 < 1) == (evenBalls > evenMaxNumbers)) {
                            number = ball;
                            break;
                        }
                    }
                    vec.remove(number > 0 ? vec.indexOf(number) : 0);
                    vec.add(getNumber(arrDraw, vec, minBall, maxBall));
                    UtilityFn.logMsg("number of even balls after:" + UtilityFn.getEvenBalls(vec));
                    adjustBalls = true;
                } else
                    adjustBalls = false;
            }


            // A non-negative result is used as a ball value present in vec, which is then replaced
            // with a new pick; any such swap forces another pass.
            if (ex.size() > 0) {
                Integer match = null;
                match = UtilityFn.getMatchArrayContainsBalls(vec, ex);
                UtilityFn.logMsg("excluded mach id:" + match);
                if (match >= 0) {
                    UtilityFn.logMsg("excluded ball before:" + match);

                    vec.remove(vec.indexOf(match));
                    vec.add(getNumber(arrDraw, vec, minBall, maxBall));
                    UtilityFn.logMsg("excluded ball after:" + UtilityFn.getMatchArrayContainsBalls(ex, vec));
                    adjustBalls = true;
                }
            }
        } while (adjustBalls && iteration < 100);

        try {
            // Reaching the cap means some rules may still be unmet, so the user is warned; any
            // exception from showing the toast is logged instead of stopping generation.
            if (iteration > 99 && MainApplication.getAppContext() != null)
                Toast.makeText(MainApplication.getAppContext(),
                        MainApplication.getAppContext().getResources().getString(R.string.generate_warning),
                        Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logs.logServer(e.getMessage());
        }
        String balls = getBallsAsString(nrBalls, vec);
        numbers.setBalls(balls);


        //draw bonus
        String bonusBall = "";
        if (needBonus) {
            // The bonus index is chosen once here and reused for every new slot, so from the
            // second slot on the new ball starts as a copy of the last pick and is replaced by the
            // duplicate loop.
            int bindex = rand.nextInt(arrBonus.size());
            ArrayList<Integer> bonusVec = new ArrayList<Integer>();
            iteration = 0;
            // minB is 0, so this runs bonusNrBalls times; the iteration counter is shared by all
            // slots and caps their combined passes at 200.
            for (int i = minB; i < bonusNrBalls; i++) {
                Integer bonus = arrBonus.get(bindex);
                bonusVec.add(bonus);
                do {
                    iteration++;
                    boolean replaced = false;
                    //check now is is contained in excluded balls

                    if (ex.size() > 0) {
                        Integer match = null;
                        // Same rule as for the main balls: a non-negative match is a bonus value
                        // in bonusVec that is on the excluded list, and it is redrawn uniformly
                        // from arrBonus.
                        match = UtilityFn.getMatchArrayContainsBalls(bonusVec, ex);
                        UtilityFn.logMsg("excluded ball false. iterationId bonus:" + iteration);
                        if (match >= 0) {
                            UtilityFn.logMsg("excluded ball before:" + match);

                            bonusVec.remove(bonusVec.indexOf(match));
                            bindex = rand.nextInt(arrBonus.size());
                            bonus = arrBonus.get(bindex);
                            bonusVec.add(bonus);
                            UtilityFn.logMsg("excluded ball after:" + UtilityFn.getMatchArrayContainsBalls(bonusVec, ex));
                            replaced = true;
                        } else {
                            // Clears the flag only when exclusions exist and none matched; with no
                            // exclusions the flag keeps the value left by the main loop.
                            adjustBalls = false;
                        }
                    }


                    //replace the last drawn value until there are no duplicates
                    while (UtilityFn.hasDuplicateBalls(bonusVec)) {
                        UtilityFn.logMsg("contains ball before:" + bonus);

                        // Only the most recently drawn value is replaced, so earlier bonus balls
                        // stay fixed.
                        bonusVec.remove(bonusVec.indexOf(bonus));
                        bindex = rand.nextInt(arrBonus.size());
                        bonus = arrBonus.get(bindex);
                        bonusVec.add(bonus);
                        UtilityFn.logMsg("contains ball after:" + UtilityFn.getMatchArrayContainsBalls(bonusVec, ex));
                        replaced = true;
                    }
                    // Any replacement forces another pass so the new value is checked against the
                    // exclusions again.
                    if (replaced)
                        adjustBalls = true;
                } while (adjustBalls && iteration < 200);
            }

            bonusBall = UtilityFn.joinArr(bonusVec, ",", 0);
            numbers.setBonusBall(bonusBall);
        }

        UtilityFn.logMsg("draw: " + balls + " Bonus:" + bonusBall);
        numbers.setSettingsId(gs.getGameId());
        return numbers;
    }

    /**
     * Joins the first nrBalls entries in their current order, with no trailing comma; e.g.
     * [4,17,9] gives "4,17,9". vec must hold at least nrBalls entries.
     */
    private static String getBallsAsString(int nrBalls, ArrayList<Integer> vec) {
        String balls = "";
        for (int i = 0; i < nrBalls; i++)
            balls += String.valueOf(vec.get(i)) + ((nrBalls - 1) > i ? "," : "");
        return balls;
    }

    /**
     * Fills the database with generated draws using pools without preferences, so every number has
     * equal weight. currentId starts at 1, so nrDrawsToGenerate minus 1 draws are accepted (at
     * least one).
     */
    public static void generateGamesForStats(GameSettings gs, int nrDrawsToGenerate) {
        ArrayList<Integer> arrDraw = generateBallsList(gs, false, new ArrayList<String>(), new ArrayList<String>());
        ArrayList<Integer> arrDrawBonus = generateBallsList(gs, true, new ArrayList<String>(), new ArrayList<String>());

        Map<String, LottoDrawing> sortedMap = new HashMap<String, LottoDrawing>();
        int currentId = 1;
        LottoDrawing numbers;
        do {
            numbers = generateNumbers(gs, arrDraw, arrDrawBonus);
            // For games extracting fewer than 4 balls, repeats are accepted; they overwrite the
            // same key, so the map can end up with fewer entries than were accepted.
            if (UtilityFn.getStringAsInt(gs.getBallsToExtract()) < 4 || !sortedMap.containsKey(numbers.getBalls() + numbers.getBonusBall())) {
                sortedMap.put(numbers.getBalls() + numbers.getBonusBall(), numbers);
                currentId++;
            }

        } while (currentId < nrDrawsToGenerate);

        saveAllToDb(sortedMap, gs);

    }

    /**
     * Writes each draw as a row for the given game, with fake dates spaced one week apart going
     * back from now in map iteration order. Rows are concatenated into one value string and
     * written in batches.
     */
    public static void saveAllToDb(Map<String, LottoDrawing> sortedMap, GameSettings gs) {
        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        if (sortedMap != null && sortedMap.size() > 0) {
            boolean first = true;
            String fields = "";
            int count = 0;
            for (String key : sortedMap.keySet()) {
                GamesResultsNY game = new GamesResultsNY(sortedMap.get(key));
                game.setGame_name(gs.getGameName());
                game.setSettingsId(gs.getGameId());
                // The first row is dated now, the next one week earlier, and so on; the same
                // millisecond value fills the draw date and the update date.
                Long dateMillis = System.currentTimeMillis() - count * TimeUtil.WEEK_MS;
                game.setDrawDateLong(dateMillis);
                game.setDraw_date(String.valueOf(dateMillis));
                game.setDate_updated(String.valueOf(dateMillis));
                fields = fields + (first ? "" : ", ") + game.getStringForDb();
                // A batch is flushed after every 90th row (count 89, 179, ...) and after the last
                // row. For 200 rows, the batches hold 90, 90 and 20 rows.
                if (count % 90 <= 88 && count <= sortedMap.size() - 2) {
                    first = false;
                } else {
                    first = true;
                    DbOpenHelper.saveToDbGameFromServer(db, "appDrawings", fields);
                    fields = "";
                }
                count++;
            }


        }
    }

}
