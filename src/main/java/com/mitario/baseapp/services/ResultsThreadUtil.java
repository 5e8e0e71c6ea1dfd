/*
 * Keeps lottery results fresh and checks played entries against new draws. A long-lived thread
 * named after the app loops forever, calling updateLotteries and then sleeping REPEAT_TIME.
 * updateLotteries stamps LAST_UPDATE and hands a game list to updateGames, which walks the list
 * one index at a time. Each step moves to the next index either from the fetch callback or at once
 * when the game is skipped. The steps share state through preference keys such as LAST_UPDATE,
 * LAST_UPDATE_ALL, START_UPDATE_MAIN and "UPDATING" plus a game's extra data. scheduleUpdate arms
 * an AlarmManager alarm aimed at LottoBroadcastReceiver, whose onReceive starts the thread again
 * if it has stopped.
 */
package com.mitario.baseapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ResultsThreadUtil {
    /**
     * Pause between loop passes of the update thread: 900000 ms (15 minutes) in debug builds,
     * 43200000 ms (12 hours) otherwise.
     */
    public static final long REPEAT_TIME = MainApplication.isDebug()? 900000L: 43200000L;
    /**
     * Preference key holding when a pass over a game list began at index 0; updateGames reads it
     * again at the last index to log the pass duration.
     */
    public static final String START_UPDATE_MAIN = "START_UPDATE_MAIN";
    public static final String LAST_CHECK_JACKPOT = "LAST_CHECK_JACKPOT";
    public static final String START_UPDATE_SEC = "START_UPDATE_SEC";
    /**
     * Preference key read at the end of a pass; a stored time older than thirty minutes lets the
     * deleted-games check run.
     */
    public static final String LAST_CHECK_DEL = "LAST_CHECK_DEL";
    /**
     * One shared client serves every game fetch in updateGame and the deleted-games check in
     * updateGames.
     */
    private static GetGamesResultsFromServers httpClient = new GetGamesResultsFromServers();


    public static final String DC_LOTTERY_LINK = "http://feeds.feedburner.com/DcLotteryWinningNumbers-AllGames";


    /**
     * Searches the keys of getAllStackTraces, which are the live threads, and returns the first
     * one whose name matches exactly, or null if none does. Every thread name is printed along the
     * way.
     */
    private static Thread getThreadByName(String threadName) {
        for (Thread t: Thread.getAllStackTraces().keySet()) {
            System.out.println( t.getName());
            if (t.getName().equals(threadName)) return t;
        }
        return null;
    }

    /**
     * Returns the running thread named after the app if there is one; otherwise it returns a new
     * thread that has not been started. The caller must call start() only when isAlive() is false,
     * because starting a live thread throws.
     */
    public static Thread updateFromDriveThread(){
        Thread updtThread = getThreadByName(MainApplication.getAppName());
        if(updtThread == null) {
            updtThread = new Thread(MainApplication.getAppName()) {
                @Override
                public void run() {
                    try {
                        // The loop only ends through an exception, InterruptedException from sleep
                        // included. After that the thread dies, so the next name lookup finds
                        // nothing and a fresh thread is built.
                        while (true) {
                            long dateFromPrefs = PrefUtils.loadFromPrefsLong("LAST_UPDATE", 0L);
                            UtilityFn.logMsg("dateFromPrefs:" + dateFromPrefs);
                            long now = System.currentTimeMillis();
                            long difDate = now - dateFromPrefs;
                            UtilityFn.logMsg("repeat time (now):" + now);
                            TextUtil.saveLogUpdateLottery("*****Thread", "time:"+ difDate+"-"+ TimeUtil.getDateAsString(dateFromPrefs));

                            // A null list makes updateLotteries load the settings from the
                            // database and run without forcing.
                            updateLotteries(null, "service");

                            Logs.logMsg("sleep for:"+REPEAT_TIME);
                            Thread.sleep(REPEAT_TIME);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Logs.pushClickedEvents("Error", "UPDATE", "allUpdate", e.getMessage());

                    }
                }
            };
        } else {

            // A thread that is already running is returned untouched; this branch only logs how
            // long ago LAST_UPDATE was stamped.
            long dateFromPrefs = PrefUtils.loadFromPrefsLong("LAST_UPDATE", 0L);
            UtilityFn.logMsg("dateFromPrefs:" + dateFromPrefs);
            long now = System.currentTimeMillis();
            long difDate = now - dateFromPrefs;
            TextUtil.saveLogUpdateLottery("*****ThreadFound", "time:"+difDate+"-"+TimeUtil.getDateAsString(dateFromPrefs));
        }
        return updtThread;
    }



    public static void updateLotteries(ArrayList<GameSettings> listOfGamesSettings, String fromWhere) {
        updateLotteries(MainApplication.getAppContext(), listOfGamesSettings, fromWhere);
    }
    /**
     * With a null or empty list, the game settings come from the database and forceUpd becomes
     * false, so each game must pass its own need-update checks. A non-empty caller list is always
     * forced. LAST_UPDATE is stamped and the chain starts only when the list in the end has at
     * least one game.
     */
    public static void updateLotteries(Context context, ArrayList<GameSettings> listOfGamesSettings, String fromWhere) {

        boolean forceUpd = true;
        String info = "UPDATES";
        if(listOfGamesSettings == null || listOfGamesSettings.size() < 1) {
            listOfGamesSettings = DbOpenHelper.getGamesSettingsFromDB(null, false, true);
            forceUpd = false;
            info +="_all";
        }
        String elseInfo = fromWhere;
        if(MainApplication.isDebug()) {
            // In debug builds this gives a log line such as "service_UPDATES_all_forceUpdt:false".
            elseInfo += '_'+info + "_forceUpdt:"+ forceUpd;
            TextUtil.saveLogUpdateLottery(elseInfo);
        }

        if (listOfGamesSettings != null && listOfGamesSettings.size() > 0) {
            // The stamp is written before the chain starts; the update thread reads it on each
            // pass.
            PrefUtils.saveToPrefsLong("LAST_UPDATE", System.currentTimeMillis());

            // Starts the chain at index 0. The chain then advances through its own recursion and
            // callbacks, so this call may return before all games are fetched.
            updateGames(listOfGamesSettings, 0, forceUpd);

        }
    }

    /* update the games one after another, starting at the given index */
    public static void updateGames(final ArrayList<GameSettings> gameSettings,  final int lastUpdatedGame, final boolean forceUpdate) {
        // An index past the end means the chain is finished. The code then looks at the two
        // throttles: a full pass over all games and the deleted-games check.
        if (lastUpdatedGame >= gameSettings.size()) {
            //next update all games not only the selected ones.
            long lastUpdateAll = PrefUtils.loadFromPrefsLong("LAST_UPDATE_ALL", 0l);
            if(MainApplication.isDebug())
                TextUtil.saveLogUpdateLottery("LastID:"+lastUpdatedGame);
            // A full pass runs at most once per half day. The time is saved before the recursive
            // call, so when that nested pass reaches its own end this test is false and it does
            // not start yet another pass.
            if(lastUpdateAll < System.currentTimeMillis() - TimeUtil.HALF_DAY_MS) {
                PrefUtils.saveToPrefsLong("LAST_UPDATE_ALL", System.currentTimeMillis());
                ArrayList<GameSettings> allGamesToUpdate = MainApplication.getAllGamesSets();
                // The full pass is not forced, so within it each game still has to be enabled or
                // in use and need an update.
                updateGames(allGamesToUpdate, 0, false);
            }
            //check deleted games periodically
            long lastUpdateDel = PrefUtils.loadFromPrefsLong(LAST_CHECK_DEL, 0l);
            if(lastUpdateDel < System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS ) {
                httpClient.checkDeletedGames(null);
            }
        } else {
            // At index 0 the code logs how long it has been since the previous pass began, then
            // stamps a new start time.
            if(lastUpdatedGame<1) {
                long lastTime =  PrefUtils.loadFromPrefsLong(START_UPDATE_MAIN, 0l);
                String timeDuration = TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - lastTime);
                TextUtil.saveLogUpdateLottery("since last Update:"+timeDuration+ " Updt_"+gameSettings.get(lastUpdatedGame).getGameNameCountry());
                PrefUtils.saveToPrefsLong(START_UPDATE_MAIN, System.currentTimeMillis());
            }
            // This is true only at the last index. For a list of 5 games that is index 4 (4 > 3).
            // For a single-game list, index 0 enters both this block and the one above it, so the
            // logged duration is close to zero.
            if(lastUpdatedGame >gameSettings.size()-2) {
                long lastTime =  PrefUtils.loadFromPrefsLong(START_UPDATE_MAIN, 0l);
                long timeDuration = System.currentTimeMillis() - lastTime;
                TextUtil.saveLogUpdateLottery("Update duration:"+timeDuration+ " Updt_"+gameSettings.get(lastUpdatedGame).getGameName());
            }
            // The callback moves the chain to the next index whatever the response holds, so one
            // failed fetch does not stop the games after it.
            Listeners.OnDataReceived onDataReceived = new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> error) {
                    updateGames(gameSettings, lastUpdatedGame + 1, forceUpdate);
                }
            };

            GameSettings gamesSetting = gameSettings.get(lastUpdatedGame);
            //make sure it has time assign at least
            if(gamesSetting.getNextUpdateLong() == 0) {
                UpdateUtil.itNeedsUpdate(gamesSetting);
            }
            // Because && binds tighter than ||, an enabled or in-use game passes when forceUpdate
            // is true even without a web address. Without forcing, it also needs a non-empty web
            // address and needsUpdate() to be true.
            if( (gamesSetting.isReceiveEnabled() || gamesSetting.isUseByUser()) &&
                    ( forceUpdate || gamesSetting.getWebAddress() != null && gamesSetting.getWebAddress().length() > 0 && gamesSetting.needsUpdate()) ) {

                Logs.logE("Check game:"+gamesSetting.getGameNameCountry());
                updateGame(gamesSetting, forceUpdate, onDataReceived);
                UpdateUtil.itNeedsUpdate(gamesSetting);
            } else {
                // A skipped game moves on synchronously, so a run of consecutive skipped games
                // adds one stack frame per game.
                updateGames(gameSettings, lastUpdatedGame + 1, forceUpdate);
            }
        }

    }

    /**
     * The fetch is skipped only when it is not forced, the game is not used, and the device is
     * either off Wi-Fi or fetched this game less than half a day ago. For example, an unused game
     * on Wi-Fi last fetched 13 hours ago is fetched, and the same game on mobile data is skipped.
     * On a skip the callback still receives an empty ResponseOrError so the chain continues.
     */
    public static void updateGame(GameSettings gamesSetting, boolean forceUpdate, final Listeners.OnDataReceived onDataReceived) {
        if(!forceUpdate && !gamesSetting.isUsed() && (MainApplication.getNetworkType() != ConnectivityManager.TYPE_WIFI
                || PrefUtils.loadFromPrefsLong("UPDATING"+gamesSetting.getExtraData(), 0L) >
                System.currentTimeMillis() - TimeUtil.HALF_DAY_MS)
                ) {
            String wrMessage = "G:"+gamesSetting.getGameNameCountry()+
                    "\nNType:"+MainApplication.getNetworkType()+
                    "\nlast:"+ TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("UPDATING"+gamesSetting.getExtraData(), 0L));

            Logs.logMsg(wrMessage);
            TextUtil.saveLogUpdateLottery(wrMessage);
            // The skip message is also shown as a toast in debug builds.
            if(MainApplication.isDebug())
                Toast.makeText(MainApplication.getAppContext(), wrMessage, Toast.LENGTH_SHORT).show();

            if(onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError(null, null));
            }
            return;
        }
        httpClient.getGamesDataDrive(gamesSetting, forceUpdate, onDataReceived);
        // Stamps the fetch time under "UPDATING" plus the game's extra data; the skip test above
        // reads that key.
        PrefUtils.saveToPrefsLong("UPDATING"+gamesSetting.getExtraData(), System.currentTimeMillis());
    }

    /**
     * Runs on its own thread. It loads the played entries for the game's id and stops if there are
     * none or the first one belongs to another settings id. Each entry with a stored played game
     * and a start time in the past is compared with every draw held at or after its start. A
     * notification is posted for each draw that matches any balls.
     */
    public static void startCheckForBallsMatchThread(final Context context, final GameSettings gameSettings, final ArrayList<GamesResultsNY> listOfGamesResults) {
        new Thread() {
            @Override
            public void run() {

                try {
                    Logs.logMsg("Start thread to check played games. Sets:"+String.valueOf(gameSettings));
                    ArrayList<GamesResultsNY> gamesPlayed  = DbOpenHelper.getGamesPlayedFromDB(gameSettings.getGameId(), null);
                    if(gamesPlayed == null || gamesPlayed.size() < 1) {
                        Logs.logE("NO PLAYED GAMES FOR "+gameSettings.getGameName());
                        return;
                    } else if(!gamesPlayed.get(0).getSettingsId().equals(gameSettings.getGameId())) {
                        Logs.logE("Not the same GAME: "+gameSettings.getGameName());
                        return;
                    }
                    for (GamesResultsNY resultNY : gamesPlayed) {
                        GamesPlayed gameP = DbOpenHelper.getPlayedGame(resultNY.getPlayId());
                        // A non-null listOfGamesResults is used for every played entry; the
                        // database is queried only when it is null.
                        ArrayList<GamesResultsNY> winningEntries = listOfGamesResults;
                        if(gameP == null) {
                            continue;
                        }
                        if (winningEntries == null) {//if no sent data by broadcast. Do it by looking to whole list of data
                            Long timeOneDayEarlier = System.currentTimeMillis() - TimeUtil.DAY_MS;
                            // The query starts at the later of one day ago and the play's start
                            // date. A play started two days ago therefore searches from one day
                            // ago, and one started three hours ago searches from its own start.
                            if(timeOneDayEarlier < gameP.getStart_date()) {   //get from day old. Or game played date if played day older
                                timeOneDayEarlier = gameP.getStart_date();
                            }
                            // The number of results fetched is capped at the number of games
                            // played on the entry.
                            winningEntries = DbOpenHelper.getGamesResultsFromDB(gameSettings.getGameId(), timeOneDayEarlier, true, gameP.getNumber_of_games_played());
                        }
                        // Entries whose start date is still in the future are not checked.
                        if(gameP.getStart_date() < System.currentTimeMillis()) { // check after game started
                            for (GamesResultsNY scannedGame : winningEntries) {
                                if (gameP.getStart_date() > scannedGame.getDrawDateLong()) {
                                    Logs.logMsg("the time is wrong gamePlayed" + gameP.getStart_date() + " gameDate:" + scannedGame.getDrawDateLong());
                                    continue;
                                }
                                LottoDrawing playedNumbers = new LottoDrawing(resultNY);
                                LottoDrawing foundWinEntry = LotoUtil.getMatchingBalls(scannedGame, playedNumbers);

                                String msgWinner = foundWinEntry.allBallsAsString();
                                // A non-empty ball string means at least one ball matched this
                                // draw.
                                if (msgWinner.length() > 0) {
                                    Logs.logMsg("GAME played found:" + gameSettings.getGameName() + "");
                                    Logs.logMsg("GAME found:" + foundWinEntry.toString() + "");
                                    Intent it = new Intent(context, DrawerFragmentActivity.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    // The activity reads the play id and settings id from these
                                    // extras to open the matching entry.
                                    it.putExtra("PLAYED_WINNER", resultNY.getPlayId());
                                    it.putExtra("PLAYED_SETTINGS_ID", gameSettings.getGameId());
                                    Logs.logMsg("plyedId:"+resultNY.getPlayId()+"| setID:"+gameSettings.getGameId());
                                    it.putExtra("Show", true);
                                    // FLAG_CANCEL_CURRENT replaces any existing matching
                                    // PendingIntent, so the newest extras are the ones delivered.
                                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);

                                    NotificationsUtil.createTextNotification(context, pIntent,
                                            context.getString(R.string.balls_match_title)+" - " +gameSettings.getGameName(),
                                            String.format(context.getString(R.string.balls_match_msg) +"\n"+ msgWinner, String.valueOf(resultNY.getBallsMatch(scannedGame))),
                                            gameSettings);
                                }
                            }
                        }
                    }

                }
                catch (Exception e) {e.printStackTrace();}
            }
        }.start();

    }

    /**
     * Loads every stored game setting, keeps those that need an update and whose next-update time
     * is later than 72 hours ago, runs updateLotteries on them, and re-arms the alarm. If no game
     * passes the filter, updateLotteries falls back to the database list and runs unforced.
     */
    static public void startCheckForResultsThread(final Context context) {
        if(MainApplication.isDebug())
            Logs.logMsg("ThreadUpdate", "Start Check For Results Thread for "+ MainApplication.getAppName());


        new Thread() {
            @Override
            public void run() {

                try {
                    Logs.logMsg("!!!!!!!!!!START FutureTask Update results!!!!!!!!!!!!!!!");
                    TextUtil.saveLogUpdateLottery("****Thread_update_loto" + " forceUpdt:");

                    ArrayList<GameSettings> listOfGamesSettings = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
                    ArrayList<GameSettings> listOfGamesSetsToUpd = new ArrayList<>();
                    for (GameSettings gamIt: listOfGamesSettings) {
                        // 259200000 ms is 72 hours; a game whose next update was due four days ago
                        // is left out.
                        if (gamIt.needsUpdate() && gamIt.getNextUpdateLong() > System.currentTimeMillis()-259200000L){
                            listOfGamesSetsToUpd.add(gamIt);
                        }
                    }

                    TextUtil.saveLogUpdateLottery("listOfGamesSize:" + listOfGamesSetsToUpd.size());

                    // A non-empty filtered list is treated as forced by updateLotteries.
                    updateLotteries(listOfGamesSetsToUpd, "THREAD");
                    scheduleUpdate(context);
                }
                catch (Exception e) {e.printStackTrace();}
            }
        }.start();

    }


    /**
     * Start NetworkTask to check for new results
     */
    static public void startCheckForResultsTask(final Context context) {

        // Works like startCheckForResultsThread, but on a new single-thread executor. It filters
        // the application's in-memory game sets to those that need an update and are in use.
        if(MainApplication.isDebug())
            TextUtil.saveLogUpdateLottery("chkResTask", "Start Check For Results Task");

        Executors.newSingleThreadExecutor().execute(new FutureTask<String>(new Callable<String>(){
            @Override
            public String call() throws Exception {
                try {
                    Logs.logMsg("!!!!!!!!!!START FutureTask Update results!!!!!!!!!!!!!!!");
                    TextUtil.saveLogUpdateLottery("Task_update_loto" + " forceUpdt:");

                    // If this filter leaves nothing, updateLotteries loads the database list
                    // instead and runs unforced.
                    ArrayList<GameSettings> listOfGamesSettings = MainApplication.getAllGamesSets();
                    ArrayList<GameSettings> listOfGamesSetsToUpd = new ArrayList<>();
                    for (GameSettings gamIt: listOfGamesSettings) {
                        if (gamIt.needsUpdate() && gamIt.isUsed()) {
                            listOfGamesSetsToUpd.add(gamIt);
                        }
                    }
                    updateLotteries(listOfGamesSetsToUpd, "THREAD");
                    scheduleUpdate(context);
                }
                catch (Exception e) {e.printStackTrace();}
                // The FutureTask's string result is returned to the task only; execute gives the
                // caller no handle to read it.
                return "update files Thread";
            }
        }));
    }

    // method to schedule when to get next update
    public static void scheduleUpdate(Context context) {
        // TIME_LAST_UPDATE is read only to be logged.
        Long lastUpdate = PrefUtils.loadFromPrefsLong("TIME_LAST_UPDATE", 0l);
        TextUtil.saveLogUpdateLottery("LST_UPDT"+TimeUtil.getDateTimeAsString(lastUpdate));

        // Schedule alarm manager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LottoBroadcastReceiver.class);


        // Request code 0 and the same target class give the same PendingIntent on every call, so
        // each call replaces the earlier alarm instead of adding another.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        long firstMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The first trigger is 20 minutes from now.
        calendar.setTimeInMillis(firstMillis + 20 * TimeUtil.ONE_MIN_MS);

        //ONLY FOR Android 7 and higher
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

        // The alarm then repeats every 20 minutes from that first trigger, using the real-time
        // clock and waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 20 * TimeUtil.ONE_MIN_MS, pIntent);
        TextUtil.saveLogUpdateLottery(TimeUtil.getDateTimeAsString(calendar.getTimeInMillis()), " SCHED");
    }

    /**
     * Sets a single alarm half a day ahead on the time-since-boot clock, broadcasting
     * ACTION_DRAWER with EVENT_START_UPDATE_L. Request code 11 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent and refreshes its extras on every call.
     */
    public static void scheduleUpdateOld(Context context) {
        Intent alarmIntent = null;
        try {
        UtilityFn.logMsg("^^^^^^^^^^^^^ SCHEDULE CHECK FOR UPDATES ^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

            alarmIntent = new Intent(DrawerFragmentActivity.ACTION_DRAWER);
            alarmIntent.putExtra("EVENT_START_UPDATE_L", true);

        } catch (Exception e){
            e.printStackTrace();
        }
        PendingIntent pending = PendingIntent.getBroadcast(context,
                11, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // futureInMillis is a wall-clock time used only in the logs; the alarm itself uses
        // nextSec.
        long futureInMillis = System.currentTimeMillis() + TimeUtil.HALF_DAY_MS;
        long now = System.currentTimeMillis();
        long elapsedSinceBoot = SystemClock.elapsedRealtime();
        // ELAPSED_REALTIME_WAKEUP measures from boot, so the trigger is elapsedRealtime plus half
        // a day.
        long nextSec = elapsedSinceBoot + TimeUtil.HALF_DAY_MS;
        UtilityFn.logMsg("futureInMillis:"+futureInMillis + " currentTime = "+ now+" dif:"+ (futureInMillis - now)+
                 "currentTime From boot:"+ elapsedSinceBoot +" schedule time in "+ TimeUtil.getTimeFromMilsec(nextSec - elapsedSinceBoot));

            if(MainApplication.isDebug()) {

                String formatedDate = TimeUtil.getDateTimeAsString(System.currentTimeMillis() + nextSec);
                String formatedDate2 = TimeUtil.getDateTimeAsString(futureInMillis);
                String info = "Notif-next:" + nextSec + "-" + formatedDate + formatedDate2;
                TextUtil.saveLogUpdateLottery(info, " SCHED");
            }
        AlarmManager alarmManager = (AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        // set alarm counting from boot, second parameter is when to trigger
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // From API 24 on, the exact while-idle variant fires even in Doze; older versions use
            // plain set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextSec, pending);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextSec, pending);
        }
        // The analytics event records the time since boot and the trigger time, both in minutes.
        Logs.pushClickedEvents("BCKG_UPDT_SC", "BKGND", "UPDATE_ALRM", "NEXT b:" + elapsedSinceBoot / TimeUtil.ONE_MIN_MS + "-" +nextSec / TimeUtil.ONE_MIN_MS+"min");
        UtilityFn.logMsg("alarmManager_getNextAlarmClock"+alarmManager.toString());
        // Records when the old-style alarm was last scheduled.
        PrefUtils.saveToPrefsLong("TIME_LAST_UPDATENOTIF", System.currentTimeMillis());
        TextUtil.saveLogUpdateLottery("--SchdlAlrm");
    }

}
