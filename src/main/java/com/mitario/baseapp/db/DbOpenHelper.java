/*
 * Stores lottery data in a local SQLite database: game settings, official draw results, drawings
 * the user generated or saved, app-generated drawings and played-game sessions, each in its own
 * table. The helper builds the schema from string constants and migrates older files step by step,
 * ending each upgrade with onCreate. Most static methods reach the shared SQLiteDatabase through
 * the nested DatabaseManager, which counts open calls so one connection object is reused. Writes
 * put only the non-null inputs into ContentValues, so an update changes just the columns it was
 * given. Reads copy cursor columns by position into GameSettings or GamesResultsNY objects, with
 * flags kept as 't' or 'f' text and dates as millisecond numbers compared against
 * System.currentTimeMillis.
 */
package com.mitario.baseapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a regular SQLiteOpenHelper which has the responsibility of creating
 * the database and upgrading it to new version.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Constants for initializing and configuring DB
     */
    public static final int DATABASE_VERSION = 16;
    /**
     * Name of the SQLite file the helper opens. A different name starts a new empty file, built
     * through onCreate, instead of upgrading the existing one through onUpgrade.
     */
    public static final String DATABASE_NAME = "lottery3.db";


    // Database table for fragments to be stored in
    public static final String FRAGMENT_TABLE_NAME = "fragments";

    // TABLE ELEMENTS NAMES
    public static final String FRAGMENT_TAG = "fragment_tag";
    public static final String STACK_ID = "stack_id";
    public static final String SAVED_DATA = "saved_data";

    public static final String CREATE_TABLE_IF_NOT = "CREATE TABLE IF NOT EXISTS";
    public static final String NOT_NULL = " NOT NULL";
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    /**
     * Appended directly after a column name in every table definition, so it starts with a space.
     * The column before it becomes the auto-incremented integer key that the update and delete
     * methods address by id.
     */
    public static final String PRIMARY_KEY_AUTO_INC = " INTEGER PRIMARY KEY autoincrement not null ";

    public static final String ID = "id";
    /**
     * Holds the same column text as SUM_OF_BALLS, so both constants address one column. Every
     * insert shown writes UtilityFn.getAvgOfBalls into that column.
     */
    public static final String AVG_OF_BALLS = "sum_of_balls";
    public static final String BALLS_STATS_OFFICIAL = "balls_stats_official";
    public static final String BONUS_TO_GET = "bonus_to_get";
    public static final String COUNTRY = "country";
    public static final String DATE_CREATED = "date_created";
    /**
     * DATE_CREATED and DATE_UPDATED hold System.currentTimeMillis stamps written on each save.
     * DATE_UPDATED also orders settings and history lists newest first, and getLastItemInsertedId
     * uses it to find a row it has just inserted.
     */
    public static final String DATE_UPDATED = "date_updated";
    public static final String DRAW_DATE = "draw_date";
    public static final String EVEN_BALLS_COUNT = "even_balls_count";
    /**
     * The maximum even count maps to the column named without a suffix, while the minimum has its
     * own "_min" column. ODD_NUMBERS_MAX follows the same pattern, so check the column text rather
     * than the constant name when writing raw SQL.
     */
    public static final String EVEN_NUMBERS_MAX = "even_numbers";
    public static final String EVEN_NUMBERS_MIN = "even_numbers_min";
    public static final String EXTRA_DATA = "extra_data";
    public static final String GAME_COMMENT = "gameComment";
    public static final String GAME_DAYS = "game_days";
    public static final String HISTORY = "history";
    /**
     * Soft-delete flag. Settings rows are marked 't' instead of being removed, and the settings
     * queries exclude them with "not in ('t')". New rows get the column default 'f'.
     */
    public static final String IS_DELETED = "is_deleted";
    /**
     * Stored as 't' or 'f'. The history query finds favourites with LIKE '%t%', and readers treat
     * only an exact "t" as true.
     */
    public static final String IS_FAVORITE = "is_favorite";
    public static final String JACKPOT = "jackPotPrise";
    /**
     * Jackpot text and date are read back into GameSettings with empty text turned into null and a
     * date below 1 turned into null. Upgrade step 11 adds both columns with those defaults.
     */
    public static final String JACKPOT_DATE = "jackPotDateLong";
    public static final String MAX_BALL = "max_ball";
    public static final String MAX_BALL_LIMIT_VAL = "max_ball_limit";
    public static final String MAX_BONUS = "bonus_max_ball";
    public static final String MIN_BALL = "min_ball";
    public static final String MIN_BALL_LIMIT_VAL = "min_ball_limit";
    public static final String MIN_BONUS = "bonus_min_ball";
    public static final String MULTIPLIER = "multiplier";
    /**
     * Read back as 0 whenever the stored value is below 1 or NULL, so 0 stands for "no next update
     * time known".
     */
    public static final String NEXT_UPDATE = "next_update";
    public static final String ODDS_BALLS_COUNT = "odd_balls_count";
    public static final String ODD_NUMBERS_MAX = "odd_numbers";
    public static final String ODD_NUMBERS_MIN = "odd_numbers_min";
    public static final String OFFICIAL_GAME = "official_game";
    public static final String OUT_OF_MAX = "out_of_max";
    /**
     * Primary key of playedGames and also a column of favoriteDrawings. getGamesPlayedFromDB
     * treats a drawing as played only when this value is above 0, which excludes both NULL and 0.
     */
    public static final String PLAYED_ID = "played_id";
    public static final String PLAYED_NUMBERS = "played_numbers";
    public static final String RECEIVE_UPDATES = "receive_updates";
    public static final String RSS_ID = "rssId";
    public static final String RSS_LINK = "rssLink";
    public static final String RSS_NAME = "rssName";
    /**
     * Column text is "settings_id". In the results and drawing tables it holds the game_id of a
     * gameSettings row, and most read queries filter or group on it.
     */
    public static final String SETTING_ID = "settings_id";
    public static final String START_DATE = "start_date";
    public static final String START_YEAR = "start_year";
    /**
     * Added by upgrade step 1 for older files. It is read with getInt, so a NULL value comes back
     * as 0.
     */
    public static final String STATS_SIZE = "stats_size";
    public static final String SUM_MAX_NUMBERS = "sum_max_numbers";
    public static final String SUM_MIN_NUMBERS = "sum_min_numbers";
    public static final String SUM_OF_BALLS = "sum_of_balls";
    /**
     * Optional text stored beside the draw date. Several queries filter with TIME = ? and sort by
     * it in descending text order after the draw date, which separates several draws that share
     * one day.
     */
    public static final String TIME = "time";
    public static final String USER_UPDATED = "user_updated";
    public static final String USE_EVEN = "use_even";
    public static final String USE_GAME = "use_game";
    public static final String USE_MAX_BALL = "use_max_ball";
    public static final String USE_MIN_BALL = "use_min_ball";
    public static final String USE_ODDS = "use_odds";
    public static final String USE_SUM = "use_sum";
    public static final String WEB_ADDRESS = "web_address";

    /**
     * The null factory argument selects the default cursor factory. DATABASE_VERSION is handed to
     * SQLiteOpenHelper, which calls onUpgrade whenever the file holds a lower version.
     */
    public DbOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the file has no schema yet and again at the end of onUpgrade. Every table
     * statement says CREATE TABLE IF NOT EXISTS, so running it over an existing schema only adds
     * tables that are missing and leaves data untouched.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        UtilityFn.logMsg(GAMES_SETTINGS_TABLE_CREATE);
        UtilityFn.logMsg(GENERATED_TABLE_CREATE);
        UtilityFn.logMsg(RESULTS_GAME_TABLE_CREATE);
        UtilityFn.logMsg(PLAYED_GAMES_TABLE_CREATE);

        // Database creation sql statement
        db.execSQL(GAMES_SETTINGS_TABLE_CREATE);
        db.execSQL(GENERATED_TABLE_CREATE);
        db.execSQL(APP_GENERATED_TABLE_CREATE);
        db.execSQL(RESULTS_GAME_TABLE_CREATE);
        db.execSQL(PLAYED_GAMES_TABLE_CREATE);
        // The index statement has no IF NOT EXISTS. When onCreate runs after an upgrade that
        // already built resultsSets, the statement throws, and this catch keeps the upgrade from
        // failing because of it.
        try {
            UtilityFn.logMsg(ADD_INDEX_RESULTS_SETTINGS);
            db.execSQL(ADD_INDEX_RESULTS_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example of the fall-through: a file at version 6 runs the bodies of cases 6, 7, 8, 9, 11, 12
     * and 13 and stops at that break. A file at version 14 runs only case 14. Versions 3, 4 and 10
     * have no case label and go to default. Raising DATABASE_VERSION needs a matching new case
     * here, or existing files end up in default.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Used only to log how long the migration statements took, in milliseconds, after the
        // switch.
        long startTime = System.currentTimeMillis();
        UtilityFn.logMsg("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will update some data");

        /*The missing breaks are intentional: an older version runs every
        following update step in order, until the next break*/
        switch (oldVersion) {

            // Version 1 lacks stats_size. After this statement execution continues into the
            // version 2 body.
            case 1:
                UtilityFn.logMsg("update the table - query:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + STATS_SIZE + " NUMBER");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + STATS_SIZE + " NUMBER");
            // Version 2 adds settings_id to the results table and several settings columns, then
            // recomputes the stored ball statistics of both results and saved drawings.
            // updateStatsInDb receives the database being upgraded and does not open another
            // connection through DatabaseManager.
            case 2:
                UtilityFn.logMsg("update the table - query1:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + ODD_NUMBERS_MIN + " CHAR(2) DEFAULT '0'" +
                        " \nquery2a:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + EVEN_NUMBERS_MIN + " CHAR(2) DEFAULT '0'"
                );
                UtilityFn.logMsg("update the table - query3:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + IS_DELETED + " CHAR(1) DEFAULT 'f'");
                UtilityFn.logMsg("update the table - query3:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + COUNTRY + " CHAR(30)");
                UtilityFn.logMsg("update the table - query3:" + "ALTER TABLE " + RESULTS_GAME_TABLE_NAME + " ADD COLUMN " + SETTING_ID + " CHAR(30)");
                db.execSQL("ALTER TABLE " + RESULTS_GAME_TABLE_NAME + " ADD COLUMN " + SETTING_ID + " CHAR(30)");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + COUNTRY + " CHAR(30)");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + IS_DELETED + " CHAR(1) DEFAULT 'f'");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + ODD_NUMBERS_MIN + " CHAR(2) DEFAULT '0'");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + EVEN_NUMBERS_MIN + " CHAR(2) DEFAULT '0'");
                // Reads every row's balls and writes the sum, the odd and even counts and the min
                // and max back to it, matching on game_id.
                updateStatsInDb(db, DbOpenHelper.RESULTS_GAME_TABLE_NAME);
                updateStatsInDb(db, GENERATED_DRAWINGS_TABLE_NAME);

            // Versions 5 and 6 share one body. No label exists for 3 or 4.
            case 5:
            case 6:

                // The time column is added only when the package name is known and does not
                // contain the listed text. Otherwise the results table gets no time column in this
                // step, and onCreate will not add one because the table already exists.
                if (MainApplication.getNamePackage() != null && !MainApplication.getNamePackage().contains("dcloterry")) {
                    Logs.logMsg("update the table - queryTime:" + "ALTER TABLE " + RESULTS_GAME_TABLE_NAME + " ADD COLUMN " + TIME + " CHAR(15);");
                    db.execSQL("ALTER TABLE " + RESULTS_GAME_TABLE_NAME + " ADD COLUMN " + TIME + " CHAR(15);");
                }
                Logs.logMsg("update the table - queryHist:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + HISTORY + " Text;");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + HISTORY + " Text;");
            // Version 7 creates appDrawings. onCreate builds the same table for new files, and IF
            // NOT EXISTS keeps the two paths from clashing when onCreate runs after this step.
            case 7:
                String createAppGenTable = APP_GENERATED_TABLE_CREATE;
                Logs.logMsg("create the table - query7:" + createAppGenTable);
                db.execSQL(createAppGenTable);

            // Version 8 adds the RSS columns and the minimum ball and minimum bonus columns. Each
            // ALTER TABLE adds a single column, because SQLite accepts only one ADD COLUMN per
            // statement.
            case 8:
                Logs.logMsg("update the table - queryT8:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_ID + " TEXT;");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_ID + " TEXT;");
                Logs.logMsg("update the table - queryT8:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + MIN_BALL + " CHAR(2); ");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + MIN_BALL + " CHAR(2); ");
                Logs.logMsg("update the table - queryT8:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + MIN_BONUS + " CHAR(2);");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + MIN_BONUS + " CHAR(2);");
                Logs.logMsg("update the table - queryT8:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_LINK + " TEXT;");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_LINK + " TEXT;");
                Logs.logMsg("update the table - queryT8:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_NAME + " TEXT;");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + RSS_NAME + " TEXT;");
            // Version 9 adds user_updated with default 'f'. No label exists for 10, so a file at
            // version 10 goes straight to default.
            case 9:
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + USER_UPDATED + " CHAR(1) DEFAULT 'f';");
            // Jackpot text defaults to an empty string and the jackpot date to 0. Both values read
            // back as null through getGameSettingsCursor.
            case 11:
                Logs.logMsg("update the table - query8j:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + JACKPOT + " Text " + " DEFAULT '';");
                Logs.logMsg("update the table - query8jd:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + JACKPOT_DATE + " Number " + " DEFAULT 0;");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + JACKPOT + " Text " + " DEFAULT '';");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + JACKPOT_DATE + " Number " + " DEFAULT 0;");
            case 12:

                Logs.logMsg("update the table - query12j:" + "ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + NEXT_UPDATE + " Number " + " DEFAULT '';");
                db.execSQL("ALTER TABLE " + GAMES_SET_TABLE_NAME + " ADD COLUMN " + NEXT_UPDATE + " Number " + " DEFAULT '';");
            // A composite index on settings_id and draw_date, for the many queries that filter one
            // game and sort by date. The break ends the chain, so files at 13 or older skip steps
            // 14 and 15. The resultsSets index still reaches them through the onCreate call below.
            case 13:
                Logs.logMsg("update the table - query13j:" + "CREATE INDEX get_lotteries ON " + RESULTS_GAME_TABLE_NAME + " (" + SETTING_ID + "," + DRAW_DATE + ")");
                db.execSQL("CREATE INDEX get_lotteries ON " + RESULTS_GAME_TABLE_NAME + " (" + SETTING_ID + "," + DRAW_DATE + ")");
                break;
            // After this step onCreate tries to build resultsSets again, and its catch absorbs the
            // duplicate-index error.
            case 14:
                Logs.logMsg("update the table - query14:" + ADD_INDEX_RESULTS_SETTINGS);
                db.execSQL(ADD_INDEX_RESULTS_SETTINGS);
                break;
            // Adds the resultsDate index on draw date alone. This index is created only here, not
            // in onCreate.
            case 15:
                Logs.logMsg("update the table - query15:" + ADD_INDEX_RESULTS_DATE);
                db.execSQL(ADD_INDEX_RESULTS_DATE);
                break;
            // Unknown stored versions stop debug builds with an exception. Other builds report an
            // event and still continue to the onCreate call below.
            default:
                if (MainApplication.isDebug()) {
                    throw new IllegalStateException(
                            "onUpgrade() with unknown oldVersion " + oldVersion);
                } else {
                    Logs.pushClickedEvents("ERROR", "DB_UPDATE", "unknown oldVersion:" + oldVersion, "unknown oldVersion:" + oldVersion);
                }
        }//end switch

        long endTime = System.currentTimeMillis();

        UtilityFn.logMsg("dbUpdateDuration:" + (endTime - startTime));

        // Adds any table the steps above did not create, for example one introduced after the
        // stored version. Existing tables and their rows are left as they are.
        onCreate(db);
    }// end of onUpgrade


    //COLUMNS NAMES AND TABLE NAMES
    public static final String GAMES_SET_TABLE_NAME = "gameSettings";

    public static final String GAME_NAME = "game_name";
    public static final String GAME_ID = "game_id";
    public static final String HAS_STATS = "has_stats";
    public static final String NUMBER_OF_GAMES = "number_of_games";
    public static final String BALLS = "balls";
    public static final String BONUS_BALLS = "bonus_balls";

    /**
     * SQLite does not enforce the CHAR sizes here, so longer text is stored as given. Ball counts
     * and limits are kept as text and read back with getString.
     */
    private static final String GAMES_SETTINGS_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + GAMES_SET_TABLE_NAME + " (" +
                    GAME_NAME + " CHAR(80)" + ", " +

                    GAME_ID + " " + PRIMARY_KEY_AUTO_INC + ", " +
                    BALLS + " CHAR(2)" + ", " +
                    MIN_BALL + " CHAR(2)" + ", " +
                    OUT_OF_MAX + " CHAR(2)" + ", " +
                    BONUS_TO_GET + " CHAR(2)" + ", " +
                    MIN_BONUS + " CHAR(2)" + ", " +
                    MAX_BONUS + " CHAR(2)" + ", " +
                    ODD_NUMBERS_MIN + " CHAR(2)" + ", " +
                    EVEN_NUMBERS_MIN + " CHAR(2)" + ", " +
                    ODD_NUMBERS_MAX + " CHAR(2)" + ", " +
                    EVEN_NUMBERS_MAX + " CHAR(2)" + ", " +
                    SUM_MIN_NUMBERS + " CHAR(4)" + ", " +
                    SUM_MAX_NUMBERS + " CHAR(4)" + ", " +
                    MIN_BALL_LIMIT_VAL + " CHAR(2)" + ", " +
                    MAX_BALL_LIMIT_VAL + " CHAR(2)" + ", " +
                    OFFICIAL_GAME + " CHAR(1)" + ", " +
                    USE_GAME + " CHAR(1)" + ", " +
                    RECEIVE_UPDATES + " CHAR(1)" + ", " +
                    USE_SUM + " CHAR(1)" + ", " +
                    USE_MIN_BALL + " CHAR(1)" + ", " +
                    USE_MAX_BALL + " CHAR(1)" + ", " +
                    USE_ODDS + " CHAR(1)" + ", " +
                    USE_EVEN + " CHAR(1)" + ", " +
                    WEB_ADDRESS + " TEXT" + ", " +
                    HISTORY + " TEXT" + ", " +
                    RSS_LINK + " TEXT" + ", " +
                    RSS_NAME + " TEXT" + ", " +
                    RSS_ID + " TEXT" + ", " +
                    HAS_STATS + " CHAR(1)" + ", " +
                    IS_DELETED + " CHAR(1) DEFAULT 'f'" + ", " +
                    USER_UPDATED + " CHAR(1) DEFAULT 'f'" + ", " +
                    GAME_DAYS + " CHAR(20)" + ", " +
                    COUNTRY + " CHAR(30)" + ", " +
                    JACKPOT + " TEXT" + ", " +
                    JACKPOT_DATE + " NUMBER" + ", " +
                    DATE_CREATED + " NUMBER" + ", " +
                    DATE_UPDATED + " NUMBER" + ", " +
                    NEXT_UPDATE + " NUMBER" + ", " +
                    STATS_SIZE + " NUMBER" + ", " +
                    EXTRA_DATA + " TEXT" +
                    ");";

    /**
     * The order of this list is a contract with getGameSettingsCursor, which reads by index from 0
     * (game_name) to 39 (next_update). Inserting or moving a column here means shifting every
     * later index there.
     */
    private static String QUERY_GAME_SETTING = GAME_NAME +
            ", " + BALLS +
            ", " + OUT_OF_MAX +
            ", " + BONUS_TO_GET +
            ", " + MAX_BONUS +
            ", " + ODD_NUMBERS_MAX +
            ", " + EVEN_NUMBERS_MAX +
            ", " + SUM_MIN_NUMBERS +
            ", " + SUM_MAX_NUMBERS +
            ", " + MIN_BALL_LIMIT_VAL +
            ", " + MAX_BALL_LIMIT_VAL +
            ", " + OFFICIAL_GAME +
            ", " + DATE_UPDATED +
            ", " + USE_SUM +
            ", " + USE_MIN_BALL +
            ", " + USE_MAX_BALL +
            ", " + RECEIVE_UPDATES +
            ", " + USE_GAME +
            ", " + USE_EVEN +
            ", " + USE_ODDS +
            ", " + GAME_ID +
            ", " + GAME_DAYS +
            ", " + WEB_ADDRESS +
            ", " + STATS_SIZE +
            ", " + EXTRA_DATA +
            ", " + ODD_NUMBERS_MIN +
            ", " + EVEN_NUMBERS_MIN +
            ", " + IS_DELETED +
            ", " + HAS_STATS +
            ", " + COUNTRY +
            ", " + HISTORY +
            ", " + MIN_BALL +
            ", " + MIN_BONUS +
            ", " + RSS_ID +
            ", " + RSS_NAME +
            ", " + RSS_LINK +
            ", " + USER_UPDATED +
            ", " + JACKPOT +
            ", " + JACKPOT_DATE +
            ", " + NEXT_UPDATE +
            "";

    /**
     * Holds drawings the user generated or saved. Rows are paged by game_id or date_updated, and
     * favourites are marked by is_favorite rather than kept in another table.
     */
    public static final String GENERATED_DRAWINGS_TABLE_NAME = "favoriteDrawings";
    /**
     * Has the same derived-statistics columns as the results table, plus played_id and the
     * favourite and deleted flags. It has a date_updated column, which getLastItemInsertedId needs
     * to find a newly inserted row.
     */
    private static final String GENERATED_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + GENERATED_DRAWINGS_TABLE_NAME + " (" +
                    GAME_NAME + " CHAR(80)" + ", " +
                    GAME_ID + " " + PRIMARY_KEY_AUTO_INC + ", " +
                    SETTING_ID + " NUMBER" + ", " +
                    DATE_CREATED + " NUMBER" + ", " +
                    DATE_UPDATED + " NUMBER" + ", " +
                    BALLS + " CHAR(50)" + ", " +
                    BONUS_BALLS + " CHAR(20)" + ", " +
                    SUM_OF_BALLS + " NUMBER" + ", " +
                    ODDS_BALLS_COUNT + " INTEGER" + ", " +
                    EVEN_BALLS_COUNT + " INTEGER" + ", " +
                    MIN_BALL + " INTEGER" + ", " +
                    MAX_BALL + " INTEGER" + ", " +
                    PLAYED_ID + " INTEGER" + ", " +
                    IS_FAVORITE + " CHAR(1)" + ", " +
                    IS_DELETED + " CHAR(1)" + ", " +
                    EXTRA_DATA + " TEXT" +
                    ");";

    public static final String APP_GENERATED_TABLE_NAME = "appDrawings";
    /**
     * Has the results layout plus creation and update stamps. It is created in onCreate and in
     * upgrade step 7.
     */
    private static final String APP_GENERATED_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + APP_GENERATED_TABLE_NAME + " (" +
                    GAME_ID + " " + PRIMARY_KEY_AUTO_INC + ", " +
                    SETTING_ID + " NUMBER" + ", " +
                    GAME_NAME + " CHAR(80)" + ", " +
                    BALLS + " CHAR(100)" + ", " +
                    BONUS_BALLS + " CHAR(20)" + ", " +
                    MULTIPLIER + " CHAR(20)" + ", " +
                    SUM_OF_BALLS + " NUMBER" + ", " +
                    ODDS_BALLS_COUNT + " INTEGER" + ", " +
                    EVEN_BALLS_COUNT + " INTEGER" + ", " +
                    MIN_BALL + " INTEGER" + ", " +
                    MAX_BALL + " INTEGER" + ", " +
                    DRAW_DATE + " NUMBER" + ", " +
                    TIME + " TEXT" + ", " +
                    DATE_CREATED + " NUMBER" + ", " +
                    DATE_UPDATED + " NUMBER" + ", " +
                    EXTRA_DATA + " TEXT" +
                    ");";

    public static final String RESULTS_GAME_TABLE_NAME = "officialResults";
    /**
     * Has no date_created or date_updated column. That is why setMinMaxAvgStats skips the update
     * stamp for this table and why the stats and listing queries order it by draw_date.
     */
    private static final String RESULTS_GAME_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + RESULTS_GAME_TABLE_NAME + " (" +
                    GAME_ID + " " + PRIMARY_KEY_AUTO_INC + ", " +
                    SETTING_ID + " NUMBER" + ", " +
                    GAME_NAME + " CHAR(80)" + ", " +
                    BALLS + " CHAR(100)" + ", " +
                    BONUS_BALLS + " CHAR(20)" + ", " +
                    MULTIPLIER + " CHAR(20)" + ", " +
                    SUM_OF_BALLS + " NUMBER" + ", " +
                    ODDS_BALLS_COUNT + " INTEGER" + ", " +
                    EVEN_BALLS_COUNT + " INTEGER" + ", " +
                    MIN_BALL + " INTEGER" + ", " +
                    MAX_BALL + " INTEGER" + ", " +
                    DRAW_DATE + " NUMBER" + ", " +
                    TIME + " TEXT" + ", " +
                    EXTRA_DATA + " TEXT" +
                    ");";

    public static final String RSS_STRUCTURE_TABLE_NAME = "rssStructure";
    /**
     * One row per play session, with its number of games and start date. Saved drawings link to a
     * session through played_id.
     */
    public static final String PLAYED_GAMES_TABLE_NAME = "playedGames";
    private static final String PLAYED_GAMES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + PLAYED_GAMES_TABLE_NAME + " (" +
                    PLAYED_ID + " " + PRIMARY_KEY_AUTO_INC + " , " +
                    NUMBER_OF_GAMES + " INTEGER" + ", " +
                    START_DATE + " NUMBER" + ", " +
                    DATE_CREATED + " NUMBER" + ", " +
                    DATE_UPDATED + " NUMBER" +
                    ");";
    /**
     * Neither index statement says IF NOT EXISTS, so running one a second time raises an SQLite
     * error. onCreate guards the settings index with a catch.
     */
    private final static String ADD_INDEX_RESULTS_DATE = "create index resultsDate on " + RESULTS_GAME_TABLE_NAME + " (" + DRAW_DATE + ")";
    private final static String ADD_INDEX_RESULTS_SETTINGS = "create index resultsSets on " + RESULTS_GAME_TABLE_NAME + " (" + SETTING_ID + ")";

    /**
     * METHODS FOR ADDING NEW OFFICIAL GAMES RESULTS TO THE DB
     */

    /*values to set the gamesResults*/
    private static ContentValues buildQueryDataForAddGameResults(GamesResultsNY game) {
        // Turns one parsed result into insert values. Balls are stored with spaces turned into
        // commas, so "3 14 27" becomes "3,14,27". Optional text columns are set only when
        // non-empty and otherwise stay NULL. The five statistics are computed from the balls at
        // write time, so the stats queries never have to parse text.
        final ContentValues values = new ContentValues();
        values.put(GAME_NAME, game.getGame_name());
        // A missing or non-positive settings id is only logged. The row is still written, and
        // queries that filter on a real settings id will never return it.
        if (game.getSettingsId() == null || game.getSettingsId() < 1) {
            UtilityFn.logMsg("gameResult:" + game.toString());
        }
        values.put(SETTING_ID, game.getSettingsId());
        values.put(BALLS, (game.getWinning_numbers() == null ? "" : game.getWinning_numbers().replaceAll(" ", ",")));

        if (UtilityFn.isNotEmptyString(game.getMega_ball())) {
            values.put(BONUS_BALLS, game.getMega_ball());
        }
        if (UtilityFn.isNotEmptyString(game.getMultiplier())) {
            values.put(MULTIPLIER, game.getMultiplier());
        }
        if (UtilityFn.isNotEmptyString(game.getTime())) {
            values.put(TIME, game.getTime());
        }
        if (UtilityFn.isNotEmptyString(game.getExtra_data())) {
            values.put(EXTRA_DATA, game.getExtra_data());
        }
        //handle stats
        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(game.getWinning_numbers());
        values.put(SUM_OF_BALLS, UtilityFn.getAvgOfBalls(balls));
        values.put(ODDS_BALLS_COUNT, UtilityFn.getOddBalls(balls));
        values.put(EVEN_BALLS_COUNT, UtilityFn.getEvenBalls(balls));
        values.put(MIN_BALL, UtilityFn.getMinBalls(balls));
        values.put(MAX_BALL, UtilityFn.getMaxBalls(balls));
        // The numeric draw date is preferred. Otherwise TimeUtil converts the text date, and both
        // land in the draw_date column that the queries compare with millisecond bounds.
        if (game.getDrawDateLong() != null) {
            values.put(DRAW_DATE, game.getDrawDateLong());
        } else {
            values.put(DRAW_DATE, TimeUtil.getLongFromStringDate(game.getDraw_date()));
        }

        return values;
    }

    public static void saveToDbGameFromServer(final SQLiteDatabase db, final String valToInsert) {
        // Convenience overload that targets officialResults.
        saveToDbGameFromServer(db, RESULTS_GAME_TABLE_NAME, valToInsert);
    }

    /**
     * Bulk insert. valToInsert is placed after VALUES unchanged, so it must hold one or more
     * parenthesised tuples with the thirteen listed columns in this order. rawQuery only prepares
     * the statement, and the getCount call inside the log line reads the cursor and makes the
     * insert run. Failures are printed and not passed on.
     */
    public static void saveToDbGameFromServer(final SQLiteDatabase db, final String tableName, final String valToInsert) {
        try {
            final Cursor cursor1 = db.rawQuery(
                    "INSERT INTO " + tableName + " " +
                            "(game_name, balls, bonus_balls, time, multiplier, extra_data, draw_date, settings_id, sum_of_balls, odd_balls_count, even_balls_count, min_ball, max_ball) " +
                            "VALUES " + valToInsert + ";",
                    null);
            Logs.logMsg("cursorSize: " + (cursor1 == null ? "null" : cursor1.getCount() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the settings row whose extra_data equals the drive's game id, and returns -1 without
     * writing when none matches. Storing the current time in extra_data gives later saves a larger
     * value, and the result queries use extra_data descending as their last tiebreaker.
     */
    public static long saveToDbGameFromServer(final GameDrive game) {
        GamesResultsNY gameResult = new GamesResultsNY(game);
        GameSettings settings = DbOpenHelper.getGameSettingsFromId(game.getGameId());
        if (settings == null) {
            return -1;
        }
        gameResult.setSettingsId(settings.getGameId());
        gameResult.setGame_name(settings.getGameName());
        gameResult.setExtra_data(System.currentTimeMillis() + "");
        return saveToDbGameFromServer(gameResult);
    }

    /**
     * Opens and closes through DatabaseManager so the open counter returns to its earlier value.
     * It returns the new row id from insert, or -1 when insert fails or an exception is caught.
     */
    public static long saveToDbGameFromServer(final GamesResultsNY game) {
        long responseId = -1;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
            responseId = db.insert(RESULTS_GAME_TABLE_NAME, null, buildQueryDataForAddGameResults(game));
            DatabaseManager.getInstance().closeDatabase(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    /*METHODS FOR RETRIEVING GAME  from DB*/
    public static GameSettings getGameSettingsFromDB(final Integer gameSetId) {
        // The id is concatenated into the SQL. A null id produces "= null", which matches no row
        // in SQL, so the method then returns null.
        final String selectQuery = "SELECT " + QUERY_GAME_SETTING + " FROM " + GAMES_SET_TABLE_NAME +
                " WHERE " + GAME_ID + " = " + gameSetId;

        Cursor singleResult = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);
        if (singleResult.moveToFirst()) {
            GameSettings settings = getGameSettingsCursor(singleResult);
            singleResult.close();
            return settings;
        }
        return null;
    }

    /*METHODS FOR RETRIEVING GAME  from DB*/
    public static GameSettings getGameSettingsByExtraFromDB(final String gameDataId) {
        // The key is bound as an argument. String.valueOf turns a null key into the text "null",
        // which only matches a row storing that exact text.
        final String selectQuery = "SELECT " + QUERY_GAME_SETTING + " FROM " + GAMES_SET_TABLE_NAME +
                " WHERE " + EXTRA_DATA + " = ?";
        Cursor singleResult = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, new String[]{String.valueOf(gameDataId)});
        if (singleResult.moveToFirst()) {
            GameSettings settings = getGameSettingsCursor(singleResult);
            singleResult.close();
            return settings;
        }
        return null;
    }

    /**
     * method to get games from the DB and create new ArrayList from that
     */
    public static ArrayList<GameSettings> getGamesSettingsFromDB(Integer number_of_settings, boolean isPremium, Boolean useGame) {
        // Premium callers who do not ask for in-use games get every row, deleted ones included.
        // Everyone else gets non-deleted rows, narrowed to in-use or not-in-use when useGame is
        // non-null. For example, (5, false, true) builds "WHERE (is_deleted not in ('t')) AND
        // (use_game = 't') ORDER BY date_updated DESC limit 5". A null or non-positive count adds
        // no limit.
        final String selectQuery = "SELECT " + QUERY_GAME_SETTING + " FROM " + GAMES_SET_TABLE_NAME +
                (isPremium && !Boolean.TRUE.equals(useGame) ? "" : " WHERE " +
                        "(" + IS_DELETED + " not in ('t'))" +
                        (useGame == null ? " " : " AND (" + USE_GAME + (useGame ? " = 't'" : " not in ('t')") + ")")
                ) +
                " ORDER BY " + DATE_UPDATED + " DESC" +
                (number_of_settings != null && number_of_settings > 0 ?
                        " limit " + number_of_settings : "");

        SQLiteDatabase liveDB = DatabaseManager.getInstance().openDatabaseWR();
        Cursor singleResult = liveDB.rawQuery(selectQuery, null);
        UtilityFn.logMsg(selectQuery + "\n cursorSize:" + singleResult.getCount());

        int size = singleResult.getCount();

        // When a non-premium caller asks only for in-use games and none exists, the method falls
        // back to all non-deleted games. The recursive call passes useGame null, so this condition
        // cannot hold again and the recursion stops after one level.
        if (size < 1 && Boolean.TRUE.equals(useGame) && !isPremium) {
            return getGamesSettingsFromDB(number_of_settings, false, null);
        }

        final ArrayList<GameSettings> settingsArrayList = new ArrayList<>();
        if (singleResult.moveToFirst()) {
            do {
                GameSettings settings = getGameSettingsCursor(singleResult);

                // Rows must also have a ball count and a highest ball. A deleted row survives here
                // only when it is an official game, which matters on the premium path, where SQL
                // did not filter deletions.
                if (settings.getBallsToExtract() != null && settings.getMaxBall() != null &&
                        (!settings.isDeleted() || settings.isOfficialGame())) {
                    settingsArrayList.add(settings);
                }
            }
            while (singleResult.moveToNext());
        }
        return settingsArrayList;
    }

    /**
     * method to get games from the DB and create new ArrayList from that
     */
    public static ArrayList<GameSettings> getGamesSettingsFromListIds(String listIds, boolean isPremium, boolean useGame) {
        // listIds is placed inside IN ( ) unchanged, so callers pass a ready comma-separated list
        // of values to compare with extra_data. A null or empty list skips that filter. Unlike
        // getGamesSettingsFromDB, deleted rows and the use_game flag are always filtered in SQL
        // here.
        final String selectQuery = "SELECT " + QUERY_GAME_SETTING + " FROM " + GAMES_SET_TABLE_NAME +
                " WHERE (" + IS_DELETED + " not in ('t'))" +
                (" AND (" + USE_GAME + (useGame ? " = 't'" : " not in ('t')") + ")") +
                (listIds == null || listIds.length() <= 0 ? "" : " AND (" + EXTRA_DATA + " IN (" + listIds + "))") +
                " ORDER BY " + DATE_UPDATED + " DESC";

        Cursor singleResult = DatabaseManager.getInstance().openDatabaseWR().rawQuery(selectQuery, null);
        UtilityFn.logMsg(selectQuery + "\n cursorSize:" + singleResult.getCount());

        int size = singleResult.getCount();

        // The fallback passes 0 as the count, which adds no limit, and drops both the id list and
        // the use_game filter.
        if (size < 1 && Boolean.TRUE.equals(useGame) && !isPremium) {
            return getGamesSettingsFromDB(0, false, null);
        }

        final ArrayList<GameSettings> settingsArrayList = new ArrayList<>();
        if (singleResult.moveToFirst()) {
            do {
                GameSettings settings = DbOpenHelper.getGameSettingsCursor(singleResult);
                UtilityFn.logMsg("Settings:" + settings.toString());

                if (settings.getBallsToExtract() != null && settings.getMaxBall() != null &&
                        (!settings.isDeleted() || settings.isOfficialGame())) {
                    settingsArrayList.add(settings);
                }
            }
            while (singleResult.moveToNext());
        }
        return settingsArrayList;
    }

    /**
     * Flags count as true only when the text is exactly "t". Most flags keep NULL as null, while
     * official_game and receive_updates read NULL as false. Empty RSS and jackpot texts become
     * null, a jackpot date below 1 becomes null, and a next-update time below 1 becomes 0. getInt
     * and getLong read NULL columns as 0.
     */
    private static GameSettings getGameSettingsCursor(Cursor singleResult) {
        GameSettings settings = new GameSettings();
        settings.setGameName(singleResult.getString(0));
        settings.setBallsToExtract(singleResult.getString(1));
        settings.setMaxBall(singleResult.getString(2));
        settings.setBonusBallsToGet(singleResult.getString(3));
        settings.setBonusMaxNumber(singleResult.getString(4));
        settings.setOddsNumbers(singleResult.getString(5));
        settings.setEvenNumbers(singleResult.getString(6));
        settings.setMinAvg(singleResult.getString(7));
        settings.setMaxAvg(singleResult.getString(8));
        settings.setMinBallVal(singleResult.getString(9));
        settings.setMaxBallVal(singleResult.getString(10));
        settings.setOfficialGame((singleResult.getString(11) != null && singleResult.getString(11).equals("t")));
        settings.setDateUpdated(singleResult.getString(12));
        settings.setUseSum(singleResult.getString(13) == null ? null : singleResult.getString(13).equals("t"));

        settings.setUseMinBall(singleResult.getString(14) == null ? null : singleResult.getString(14).equals("t"));
        settings.setUseMaxBall(singleResult.getString(15) == null ? null : singleResult.getString(15).equals("t"));
        settings.setReceiveUpdates(singleResult.getString(16) != null && singleResult.getString(16).equals("t"));
        settings.setUseGame(singleResult.getString(17) == null ? null : singleResult.getString(17).equals("t"));

        settings.setUseEven(singleResult.getString(18) == null ? null : singleResult.getString(18).equals("t"));
        settings.setUseOdds(singleResult.getString(19) == null ? null : singleResult.getString(19).equals("t"));
        settings.setGameId(singleResult.getInt(20));
        settings.setGameDays(singleResult.getString(21));
        settings.setWebAddress(singleResult.getString(22));
        settings.setStats_size(singleResult.getInt(23));
        settings.setExtraData(singleResult.getString(24));
        settings.setOddsNumbersMin(singleResult.getString(25));
        settings.setEvenNumbersMin(singleResult.getString(26));
        settings.setIsDeleted(singleResult.getString(27) == null ? null : singleResult.getString(27).equals("t"));
        settings.setHasStats(singleResult.getString(28) == null ? null : singleResult.getString(28).equals("t"));
        settings.setCountry(singleResult.getString(29));
        settings.setHistory(singleResult.getString(30));
        settings.setMinBall(singleResult.getString(31));
        settings.setBonusMinNumber(singleResult.getString(32));
        settings.setRssId(singleResult.getString(33) == null || singleResult.getString(33).length() < 1 ? null : singleResult.getString(33));
        settings.setRssName(singleResult.getString(34) == null || singleResult.getString(34).length() < 1 ? null : singleResult.getString(34));
        settings.setRssLink(singleResult.getString(35) == null || singleResult.getString(35).length() < 1 ? null : singleResult.getString(35));
        settings.setUpdatedByUser(singleResult.getString(36) == null ? null : singleResult.getString(36).equals("t"));
        settings.setJackPot(singleResult.getString(37) == null || singleResult.getString(37).length() < 1 ? null : singleResult.getString(37));
        settings.setJackPotDateLong(singleResult.getLong(38) < 1 ? null : singleResult.getLong(38));
        settings.setNextUpdateLong(singleResult.getLong(39) < 1 ? 0 : singleResult.getLong(39));

        return settings;
    }


    /**
     * Returns true when at least one of the six use flags is non-NULL for the row, whatever its
     * value, so a stored 'f' also counts as set. A row with all six NULL, or no matching row,
     * gives false.
     */
    public static Boolean hasGamesSettingsAnyUseSet(Integer gameID) {
        final String selectQuery = "SELECT " +
                USE_SUM +
                ", " + USE_MIN_BALL +
                ", " + USE_MAX_BALL +
                ", " + USE_GAME +
                ", " + USE_EVEN +
                ", " + USE_ODDS +
                " FROM " + GAMES_SET_TABLE_NAME +
                " WHERE " + GAME_ID + " = " + gameID;
        UtilityFn.logMsg(selectQuery);

        Cursor singleResult =
                DatabaseManager.getInstance().openDatabaseWR().rawQuery(selectQuery, null);
        if (singleResult.moveToFirst()) {
            boolean isSet = !(singleResult.getString(0) == null
                    && singleResult.getString(1) == null
                    && singleResult.getString(2) == null
                    && singleResult.getString(3) == null
                    && singleResult.getString(4) == null
                    && singleResult.getString(5) == null);

            UtilityFn.logMsg("isSet:" + isSet);
            return isSet;
        }
        return false;
    }

    /**
     * method to get settings id from game extra data
     */
    public static GameSettings getGameSettingsFromId(String extra_data) {
        // Two steps: the first query finds the game_id whose extra_data equals the given text,
        // then getGameSettingsFromDB loads the full row. Returns null when no row matches.
        final String selectQuery = "SELECT " + GAME_ID + " FROM " + GAMES_SET_TABLE_NAME + " WHERE " + EXTRA_DATA + " = ? ";
        UtilityFn.logMsg(selectQuery);

        Cursor singleResult = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, new String[]{String.valueOf(extra_data)});
        if (singleResult.moveToFirst()) {
            Integer id = singleResult.getInt(0);
            UtilityFn.logMsg("id=" + id);
            return getGameSettingsFromDB(id);
        }
        return null;
    }


    public static MinMaxAvg getGamesStats(final String param) {
        return getGamesStats(param, null, null, null);
    }


    public static MinMaxAvg getGamesStats(final String param, Integer sizeOfStats) {
        return getGamesStats(param, null, null, sizeOfStats);
    }

    /**
     * The inner query takes the newest sizeOfStats values of one column, by draw_date for results
     * and by date_updated for other tables, and the outer query aggregates them. For example,
     * gameId 4 and sizeOfStats 10 give the minimum, average and maximum over that game's last ten
     * rows. param is placed into the SQL as a column name. A null or negative gameId covers all
     * games.
     */
    public static MinMaxAvg getGamesStats(final String param, final String tableName, Integer gameId, Integer sizeOfStats) {
        String tableNameNew = (tableName == null ? RESULTS_GAME_TABLE_NAME : tableName);
        String dateColumn = tableNameNew.equals(RESULTS_GAME_TABLE_NAME) ? DRAW_DATE : DbOpenHelper.DATE_UPDATED;

        final String selectQuery = "Select min(" + param + "), avg(" + param + "),  max(" + param + ")  " +
                "From (" +
                "SELECT " + param + " FROM " + tableNameNew +
                (gameId == null || gameId < 0 ? "" : " where (" + SETTING_ID + " = " + gameId + ")") +
                " ORDER BY " + dateColumn + " DESC" +
                (sizeOfStats != null && sizeOfStats > 0 ? " limit " + sizeOfStats : "") + ") As message_count ";

        UtilityFn.logMsg(selectQuery);

        Cursor singleResult = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);

        MinMaxAvg minMaxAvg = new MinMaxAvg();

        // An aggregate query without GROUP BY returns exactly one row, so this loop runs once.
        // Over no input rows the three aggregates are NULL and are read as 0.
        if (singleResult.moveToFirst()) {
            do {
                minMaxAvg.setMin(singleResult.getInt(0));
                minMaxAvg.setAvg(singleResult.getFloat(1));
                minMaxAvg.setMax(singleResult.getInt(2));
                UtilityFn.logMsg("min:" + singleResult.getInt(0) + "   avg:" + singleResult.getFloat(1) + "   max:" + singleResult.getInt(2));
            } while (singleResult.moveToNext());
        }
        return minMaxAvg;
    }

    /**
     * Defaults to favoriteDrawings, which is ordered by date_updated, while other tables use
     * draw_date. The ordering and the limit are part of the settings-id branch, so with gameId
     * null the query has neither and returns every row in no requested order. Each item pairs the
     * column value, read as a float, with its date.
     */
    public static ArrayList<GameStatsItem> getGamesStatsColumnValues(final String column, final String tableName, Integer gameId, Integer sizeOfStats) {
        String tableNameNew = (tableName == null ? DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME : tableName);
        String dateColumn = tableNameNew.equals(DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME) ? DbOpenHelper.DATE_UPDATED : DRAW_DATE;

        final String selectQuery = "SELECT " + column + ", " + dateColumn +
                " FROM " + tableNameNew +
                (gameId == null ? "" : " where (" + SETTING_ID + " = " + gameId + ")" +
                        " ORDER BY " + dateColumn + " DESC" +
                        (sizeOfStats != null && sizeOfStats > 0 ? " limit " + sizeOfStats : ""));

        UtilityFn.logMsg(selectQuery);

        Cursor cursor = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);

        ArrayList<GameStatsItem> statsItemArrayList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                statsItemArrayList.add(new GameStatsItem(cursor.getFloat(0), cursor.getLong(1)));
            } while (cursor.moveToNext());
            // The cursor is closed only after a successful move to the first row.
            cursor.close();
        }

        return statsItemArrayList;
    }

    /**
     * method to get games results from the DB and create new ArrayList from that
     */

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer setId, Integer sizeLimit) {
        return getGamesResultsFromDB(setId, null, sizeLimit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer setId) {
        return getGamesResultsFromDB(setId, null, null);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer setId, Long fromGameLong, Integer sizeLimit) {
        return getGamesResultsFromDB(setId, fromGameLong, false, sizeLimit);
    }

    /**
     * The getGamesResultsFromDB overloads all end in getGamesResultsFromTable on officialResults.
     * The shorter ones default to newest first, no paging cursor and no time filter.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer setId, Long fromGameLong, boolean asc, Integer sizeLimit) {
        return getGamesResultsFromTable(setId, RESULTS_GAME_TABLE_NAME,
                fromGameLong, asc, sizeLimit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer setId, Long fromGameLong, boolean asc, Integer sizeLimit, String time) {
        return getGamesResultsFromTable(setId, RESULTS_GAME_TABLE_NAME,
                fromGameLong, asc, sizeLimit, time);
    }


    public static ArrayList<GamesResultsNY> getGamesResultsFromTable(Integer setId, String tableName, Long fromGameLong, boolean asc, Integer sizeLimit) {
        return getGamesResultsFromTable(setId, tableName,
                fromGameLong, asc, sizeLimit, null);
    }

    /**
     * Keeps draws dated before now plus one day, so draws up to a day ahead are still listed. A
     * setId of 0 or more selects one game. A positive fromGameLong acts as a paging cursor,
     * keeping later draws when asc is true and earlier ones otherwise. For example, passing the
     * draw date of the last row shown, asc false and sizeLimit 20 returns the next 20 older draws.
     * A non-empty time is bound as the only argument.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromTable(Integer setId, String tableName, Long fromGameLong, boolean asc, Integer sizeLimit, String time) {
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                DRAW_DATE + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM " + tableName +
                " WHERE " + DRAW_DATE + " < " + (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) +
                        (setId != null && setId >= 0 ? " AND " + SETTING_ID + " = " + setId : " ") +
                        ((fromGameLong == null || fromGameLong <= 0) ? "" :
                                " AND " + DRAW_DATE + (asc ? " > " : " < ") + fromGameLong
                        ) +
                        ((TextUtils.isEmpty(time) ? "" :
                                " AND " + TIME + " = ?"
                        ))
                + " ORDER BY " + DRAW_DATE + (asc ? " ASC " : " DESC ")
                + "," + TIME + " DESC " +
                "," + EXTRA_DATA + " DESC " +
                (sizeLimit != null && sizeLimit > 0 ? " limit " + sizeLimit : "");

        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getCursor(selectQuery, TextUtils.isEmpty(time) ? null : new String[]{time});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The constructor receives columns 0, 5, 1, 3, 2, 4, 5 and 6 in that
                        // order, with draw_date passed twice. If the SELECT list changes, these
                        // indexes and the setters below must move with it.
                        GamesResultsNY game = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6)
                        );
                        game.setSettingsId(cursor.getInt(7));
                        game.setTime(cursor.getString(8));
                        // The numeric draw date is kept on the object so a caller can pass it back
                        // as fromGameLong to fetch the next page.
                        game.setDrawDateLong(cursor.getLong(5));
                        gamesArrayList.add(game);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // On failure the method returns whatever rows were collected before the exception. The
            // finally block closes the cursor on every path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gamesArrayList;
    }


    /**
     * Returns past draws of the given game that share no number with the given result, using the
     * same column layout and newest-first ordering as the other result queries.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsThatNotMatch(GameSettings gameSettings, String date, GamesResultsNY results) {
        ArrayList<Integer> balls1 = UtilityFn.getAllItemsSplitted(results.getWinning_numbers());
        ArrayList<Integer> balls2 = UtilityFn.getAllItemsSplitted(results.getMega_ball());

        int setId = gameSettings.getGameId();

        // When the highest ball is below 10, every stored ball is a single digit and the comma
        // list has a fixed width, which lets the one-character wildcard _ stand in for each other
        // position.
        boolean smallBallRange = gameSettings.getMaxBallInt() < 10;

        String notMatchQuery = " ";
        if (smallBallRange) {
            // small ball ranges: each ball is checked on its own position only
            int k = 0;
            for (Integer integer : balls1) {
                String prefix = "";
                String suffix = "";
                for (int i = 0; i < balls1.size(); i++) {
                    if (i < k) {
                        prefix += ",_";
                    } else if (i > k) {
                        suffix += "_,";
                    }
                }
                // For three balls with 4 in the middle (k = 1) the pattern is ",_,4,_,". It
                // matches the wrapped text ",1,4,7," but not ",4,1,7,".
                String combination = prefix + "," + integer + "," + suffix;
                notMatchQuery += "  AND ',' || " + BALLS + " || ',' NOT like '" + combination + "'";
                k++;
            }
        } else {
            for (Integer integer : balls1) {
                // Wrapping the stored list in commas lets the first and last numbers match as
                // well, and stops 2 from matching inside 12: ",12,30," is not LIKE '%,2,%'. Only
                // this branch also excludes rows that share a bonus ball.
                notMatchQuery += " AND ',' || " + BALLS + " || ',' NOT like '%," + integer + ",%'";
            }
            if (balls2 != null && balls2.size() > 0) {
                for (Integer integer : balls2) {
                    notMatchQuery += " AND ',' || " + BONUS_BALLS + " || ',' NOT like '%," + integer + ",%'";
                }
            }
        }

        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                DRAW_DATE + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM " + RESULTS_GAME_TABLE_NAME +

                " WHERE " +
                (setId >= 0 ? SETTING_ID + " = " + setId : " ") +
                (date != null ? " AND " + TIME + " = ?" : "")
                + " AND " + DRAW_DATE + " < " + (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
                + notMatchQuery
                + " ORDER BY " + DRAW_DATE + " DESC "
                + "," + TIME + " DESC "
                + "," + EXTRA_DATA + " DESC ";
        Cursor cursor = null;
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        try {
            // date, when present, is bound as the only argument and compared with the time column,
            // not with draw_date.
            cursor = getCursor(selectQuery, date != null ? new String[]{date} : null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY game = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6)
                        );
                        game.setSettingsId(cursor.getInt(7));
                        game.setTime(cursor.getString(8));
                        game.setDrawDateLong(cursor.getLong(5));
                        gamesArrayList.add(game);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gamesArrayList;
    }

    /**
     * method to get games results from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesResultsThatMatch(GameSettings gameSettings, String date, GamesResultsNY results, int maxMatches) {
        // Scores each stored draw by how many of the given numbers it contains, as a sum of CASE
        // terms exposed under the alias BALL_MATCH, then keeps rows whose score meets the
        // maxMatches rule.
        ArrayList<Integer> balls1 = UtilityFn.getAllItemsSplitted(results.getWinning_numbers());
        ArrayList<Integer> balls2 = UtilityFn.getAllItemsSplitted(results.getMega_ball());
        Logs.logMsg("minNoMatch:" + maxMatches);
        int setId = gameSettings.getGameId();
        boolean smallBallRange = gameSettings.getMaxBallInt() < 10;


        String matchesQuery = "(";
        if (smallBallRange) {
            // The pattern for the small-range branch is built exactly as in
            // getGamesResultsThatNotMatch, but each match adds 1 to the score instead of excluding
            // the row.
            String combination = "";
            int k = 0;
            for (Integer integer : balls1) {
                String prefix = "";
                String suffix = "";
                for (int i = 0; i < balls1.size(); i++) {
                    if (i < k) {
                        prefix += ",_";
                    } else if (i > k) {
                        suffix += "_,";
                    }
                }
                combination = prefix + "," + integer + "," + suffix;

                // matchesQuery starts as "(" with length 1, so the first term gets no leading " +
                // ". After one term its length passes 5, and every later term is joined with " +
                // ".
                matchesQuery += (matchesQuery.length() < 5 ? "" : " + ")
                        + " ( CASE WHEN (',' || " + BALLS + " || ',' like '" + combination + "') THEN 1 ELSE 0 END )";
                k++;
            }


        } else {
            // A draw saved without bonus balls has NULL there, which would make the whole text NULL.
            String balls = BALLS + (gameSettings.getBonusToGetInt() > 0 ? "" : " || ',' || IFNULL(" + BONUS_BALLS + ", '')");

            // When the game's bonus count is 0 or less, the searched text is balls followed by
            // bonus_balls, so a given number found in either list adds one point.
            for (Integer integer : balls1) {
                matchesQuery += (matchesQuery.length() < 5 ? "" : " + ")
                        + " ( CASE WHEN (',' || " + balls + " || ',' like '%," + integer + ",%" + "') THEN 1 ELSE 0 END )";
            }

            // Each given bonus number adds one more point when it appears in bonus_balls, so the
            // score can exceed the count of main balls.
            if (balls2 != null && balls2.size() > 0) {
                for (Integer integer : balls2) {
                    matchesQuery +=
                            " + (CASE WHEN (',' || " + BONUS_BALLS + " || ',' like '%," + integer + ",%') THEN 1 ELSE 0 END)";
                }
            }
        }


        // Threshold examples: maxMatches 6 keeps rows with exactly 3 matches, and maxMatches 7
        // keeps rows with 3 or more, since 7 / 2 is 3 in integer division. SQLite lets the WHERE
        // clause refer to the result alias BALL_MATCH.
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                DRAW_DATE + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME + ", " +
                matchesQuery +
                ") AS 'BALL_MATCH' " +
                " FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " +
                (setId >= 0 ? SETTING_ID + " = " + setId : " ") +
                ((date != null) ? " AND " + TIME + " = ?" : "")

                + " AND " + DRAW_DATE + " < " + (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
                // even values ask for an exact count of matches, odd ones for at least that many
                + " AND BALL_MATCH " + (maxMatches % 2 == 0 ? " == " : " >= ") + maxMatches / 2 + ""
                + " ORDER BY " + DRAW_DATE + " DESC "
                + "," + TIME + " DESC "
                + "," + EXTRA_DATA + " DESC ";
        Cursor cursor = null;
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        Logs.logMsg("MATCH selectQuery:" + selectQuery);
        try {
            // date is bound as the single argument for the time comparison when present. Otherwise
            // no arguments are passed and the query has no placeholder.
            cursor = getCursor(selectQuery, date != null ? new String[]{date} : null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY game = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6)
                        );
                        game.setSettingsId(cursor.getInt(7));
                        game.setTime(cursor.getString(8));
                        game.setDrawDateLong(cursor.getLong(5));
                        gamesArrayList.add(game);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gamesArrayList;
    }

    /**
     * method to get generated games from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesResultsGenerated(Integer setId, Integer fromGameId, boolean asc, Integer sizeLimit) {
        // Pages saved drawings by game_id rather than by date. The AND is inserted only when a
        // settings condition comes before it. For example, setId 3, fromGameId 10 and asc false
        // give "WHERE settings_id = 3 AND game_id < 10", while setId -1 and fromGameId 10 give
        // "WHERE   game_id < 10".
        Boolean hasWhereClause = ((setId != null && setId >= 0) || (fromGameId != null && fromGameId > 0));
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                EXTRA_DATA + ", " +
                DATE_CREATED + ", " +
                GAME_ID + ", " +
                SETTING_ID +
                " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                (!hasWhereClause ? "" : " WHERE " +
                        (setId != null && setId >= 0 ? SETTING_ID + " = " + setId : " ") +
                        ((fromGameId == null || fromGameId <= 0) ? "" :
                                ((setId != null && setId >= 0) ? " AND " : " ") +
                                        " " + GAME_ID + (asc ? " > " : " < ") + fromGameId
                        ))
                + " ORDER BY " + DATE_CREATED + (asc ? " ASC " : " DESC ")
                + "," + EXTRA_DATA + " DESC " +
                (sizeLimit != null && sizeLimit > 0 ? " limit " + sizeLimit : "");

        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getCursor(selectQuery);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // date_created (column 4) takes the places where results pass draw_date,
                        // and the time argument is empty because this table has no time column.
                        GamesResultsNY game = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(4),
                                cursor.getString(1),
                                "",//time
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getInt(5)
                        );
                        game.setSettingsId(cursor.getInt(6));
                        game.setDrawDateLong(cursor.getLong(4));
                        gamesArrayList.add(game);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gamesArrayList;
    }


    /**
     * method to get games results from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesResults(Integer setId, String tableName, Integer fromGameId, boolean asc, Integer sizeLimit, String date) {

        // favoriteDrawings lacks the multiplier, draw_date and time columns that the query below
        // selects, so that table goes to getGamesResultsGenerated. Other tables are paged by
        // game_id, and the time filter is bound when non-empty, with AND added only after a
        // preceding condition.
        if (DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME.equals(tableName)) {
            return getGamesResultsGenerated(setId, fromGameId, asc, sizeLimit);
        }

        Boolean hasWhereClause = ((setId != null && setId >= 0) || (fromGameId != null && fromGameId > 0) || !TextUtils.isEmpty(date));
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                DRAW_DATE + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM " + tableName +
                (!hasWhereClause ? "" : " WHERE " +
                        (setId != null && setId >= 0 ? SETTING_ID + " = " + setId : " ") +
                        ((fromGameId == null || fromGameId <= 0) ? "" :
                                ((setId != null && setId >= 0) ? " AND " : " ") +
                                        " " + GAME_ID + (asc ? " > " : " < ") + fromGameId
                        ) +
                        ((TextUtils.isEmpty(date) ? "" :
                                (((setId != null && setId >= 0) || fromGameId != null && fromGameId > 0) ? " AND " : " ") +
                                        " " + TIME + " = ?"
                        )))
                + " ORDER BY " + DRAW_DATE + (asc ? " ASC " : " DESC ")
                + "," + TIME + " DESC "
                + "," + EXTRA_DATA + " DESC " +
                (sizeLimit != null && sizeLimit > 0 ? " limit " + sizeLimit : "");
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getCursor(selectQuery, TextUtils.isEmpty(date) ? null : new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        GamesResultsNY game = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6)
                        );
                        game.setSettingsId(cursor.getInt(7));
                        game.setTime(cursor.getString(8));
                        game.setDrawDateLong(cursor.getLong(5));
                        gamesArrayList.add(game);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gamesArrayList;
    }


    /**
     * method to get one result per settings id from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesResultsUniqueSetIds() {
        String opt = RESULTS_GAME_TABLE_NAME;


        String dateColUsed = DRAW_DATE;

        // The subquery orders all results by draw date ascending, and the outer GROUP BY reduces
        // them to one row per settings id. No aggregate names the row, so the columns come from a
        // row SQLite picks within each group.
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                dateColUsed + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM ( " +
                "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                dateColUsed + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM " + opt +
                " ORDER BY " + dateColUsed + " ASC" +
                " ) " + "tmp" +
                // group by keeps a single row for each settings id
                " GROUP BY " + SETTING_ID +
                "";

        UtilityFn.logE(selectQuery);
        Cursor cursor = getCursor(selectQuery);
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                GamesResultsNY game = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(5),
                        cursor.getString(1),
                        cursor.getString(3),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6)
                );
                game.setSettingsId(cursor.getInt(7));
                game.setTime(cursor.getString(8));
                game.setDrawDateLong(cursor.getLong(5));
                gamesArrayList.add(game);
            }
            while (cursor.moveToNext());

        }
        UtilityFn.logE("cursor size" + cursor.getCount());
        return gamesArrayList;
    }


    public static ArrayList<GamesResultsNY> getGamesResultsUniqueSetIds(String idsList) {

        String dateColUsed = DRAW_DATE;

        // idsList is placed inside IN ( ) unchanged, for example "1,4,9", and gives at most one
        // row per listed settings id.
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                dateColUsed + ", " +
                GAME_ID + ", " +
                SETTING_ID + ", " +
                TIME +
                " FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " + SETTING_ID + " IN (" + idsList + ")" +
                " GROUP BY " + SETTING_ID;


        // The logged times measure query preparation, the first move and the list build, in
        // milliseconds from timeIn.
        long timeIn = System.currentTimeMillis();
        UtilityFn.logE(selectQuery);

        Cursor cursor = getCursor(selectQuery);
        Logs.logMsg("time after getcursors:" + (System.currentTimeMillis() - timeIn));
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Logs.logMsg("time after move to first:" + (System.currentTimeMillis() - timeIn));
            do {
                GamesResultsNY game = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(5),
                        cursor.getString(1),
                        cursor.getString(3),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6)
                );
                game.setSettingsId(cursor.getInt(7));
                game.setTime(cursor.getString(8));
                game.setDrawDateLong(cursor.getLong(5));
                gamesArrayList.add(game);
            }
            while (cursor.moveToNext());
        }
        Logs.logMsg("time after add to array:" + (System.currentTimeMillis() - timeIn));
        UtilityFn.logE("cursor size" + cursor.getCount());
        return gamesArrayList;
    }

    /**
     * method to get games results from the DB and create new HashMap from that
     */
    public static HashMap<String, GamesResultsNY> getGamesResultsMap(Integer setId, Long fromGameLong, boolean asc, Integer sizeLimit) {
        // Rows are keyed by getKey. Because rows arrive newest first, when two rows give the same
        // key the older one, put later, replaces the newer one in the map.
        boolean hasWhere = setId != null || fromGameLong != null;
        final String selectQuery =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", " +
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        (!hasWhere ? "" : " WHERE " +
                                (setId != null && setId >= 0 ? SETTING_ID + " = " + setId : " ") +
                                ((fromGameLong == null || fromGameLong <= 0) ? "" :
                                        ((setId != null && setId >= 0) ? " AND " : " ") +
                                                " " + DRAW_DATE + (asc ? " > " : " < ") + fromGameLong
                                )
                        ) +
                        " ORDER BY " + DRAW_DATE + " DESC" +
                        (sizeLimit != null && sizeLimit > 0 ? " limit " + sizeLimit : "");


        Cursor cursor = getCursor(selectQuery);
        final HashMap<String, GamesResultsNY> gamesArrayList = new HashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GamesResultsNY game = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(5),
                        cursor.getString(1),
                        cursor.getString(3),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6)
                );
                game.setSettingsId(cursor.getInt(7));
                game.setTime(cursor.getString(8));
                game.setDrawDateLong(cursor.getLong(5));
                gamesArrayList.put(game.getKey(), game);
            }
            while (cursor.moveToNext());

        }
        return gamesArrayList;
    }

    /**
     * method to get games results from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getResultMatch(String winningNo, String megaBall, Long drawDate) {

        // Both patterns are wrapped in % and bound as arguments, so winningNo only needs to appear
        // as a substring of the stored comma list. For example, "5,12" matches "3,5,12,40" and
        // also "3,15,12,40". Only draws later than drawDate are returned, newest first.
        boolean withMegaBall = megaBall != null && megaBall.length() >= 0;
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                MULTIPLIER + ", " +
                EXTRA_DATA + ", " +
                DRAW_DATE + ", " +
                GAME_ID + ", " +
                SETTING_ID +
                ", " +
                TIME +
                " FROM " +
                RESULTS_GAME_TABLE_NAME +
                " WHERE " + BALLS +
                " like ?" +
                (withMegaBall ? " AND " + BONUS_BALLS +
                        " like ?" : " ") +
                " AND " + DRAW_DATE + " > " + drawDate +
                " ORDER BY " + DRAW_DATE + " DESC";

        String[] args = withMegaBall
                ? new String[]{"%" + winningNo + "%", "%" + megaBall + "%"}
                : new String[]{"%" + winningNo + "%"};
        Cursor cursor = getCursor(selectQuery, args);

        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GamesResultsNY results = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(5),
                        cursor.getString(1),
                        cursor.getString(3),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6)
                );
                results.setSettingsId(cursor.getInt(7));
                results.setTime(cursor.getString(8));
                results.setDrawDateLong(cursor.getLong(5));
                gamesArrayList.add(results);
            }
            while (cursor.moveToNext());

        }
        return gamesArrayList;
    }

    /**
     * method to get games history from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesHistoryFromDB(Integer setId, Long fromDate, Integer limit, Boolean onlyFavorites) {
        // Order is ascending only when fromDate is given as 0 or less. A null or positive fromDate
        // gives newest first, and a positive one also limits the list to rows updated before it.
        // onlyFavorites adds the is_favorite LIKE '%t%' condition.
        boolean hasWhere = setId != null || (fromDate != null && fromDate > 0);
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                EXTRA_DATA + ", " +
                DATE_UPDATED + ", " +
                GAME_ID + ", " +
                IS_FAVORITE + ", " +
                PLAYED_ID +
                ", " + SETTING_ID +
                " FROM " + GENERATED_DRAWINGS_TABLE_NAME +

                (!hasWhere && !onlyFavorites ? "" : " WHERE " +
                        (setId != null && setId >= 0 ? "(" + SETTING_ID + " = " + setId + ")" : " ") +
                        ((fromDate == null || fromDate <= 0) ? "" :
                                ((setId != null && setId >= 0) ? " AND " : " ") +
                                        " " + DATE_UPDATED + " < " + fromDate
                        ) +
                        (onlyFavorites ? (hasWhere ? " AND " : " ") +
                                " " + IS_FAVORITE + " like " + "'%" + "t" + "%'" : ""))

                + " ORDER BY " + DATE_UPDATED + (fromDate != null && fromDate <= 0 ? " ASC" : " DESC") +
                (limit != null && limit > 0 ? (" limit " + limit) : "");

        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        GamesResultsNY temp_results;

        Cursor cursor = getCursor(selectQuery);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                temp_results = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(4),
                        cursor.getString(1),
                        "",
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5)
                );
                // A drawing is a favourite only when the flag is exactly "t". played_id and
                // settings_id read as 0 when NULL.
                temp_results.setIsFavorite(cursor.getString(6) != null && cursor.getString(6).equals("t"));
                temp_results.setPlayId(cursor.getInt(7));
                temp_results.setSettingsId(cursor.getInt(8));
                temp_results.setDrawDateLong(cursor.getLong(4));
                gamesArrayList.add(temp_results);
            }
            while (cursor.moveToNext());

        }
        return gamesArrayList;
    }

    /**
     * method to get played games from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesPlayedFromDB(Integer limit) {
        return getGamesPlayedFromDB(null, limit);
    }

    /**
     * method to get played games from the DB and create new ArrayList from that
     */
    public static ArrayList<GamesResultsNY> getGamesPlayedFromDB(Integer setId, Integer limit) {
        // played_id > 0 limits the list to drawings tied to a played session. A null setId lists
        // every game, newest update first, with an optional positive limit.
        final String selectQuery = "SELECT " +
                GAME_NAME + ", " +
                BALLS + ", " +
                BONUS_BALLS + ", " +
                EXTRA_DATA + ", " +
                DATE_UPDATED + ", " +
                GAME_ID + ", " +
                IS_FAVORITE + ", " +
                PLAYED_ID + ", " +
                SETTING_ID +
                " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                ("" +
                        (" WHERE " +
                                PLAYED_ID + " > 0" +
                                " " +
                                (setId == null ? "" : " AND " + SETTING_ID + " = " + setId) + "") +

                " ORDER BY " + DATE_UPDATED + " DESC" +
                (limit != null && limit > 0 ? (" limit " + limit) : ""));

        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();
        GamesResultsNY temp_results;
        Cursor cursor = getCursor(selectQuery);

        // i counts rows only for the log line inside the loop.
        int i = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                i++;
                temp_results = new GamesResultsNY(
                        cursor.getString(0),
                        cursor.getString(4),
                        cursor.getString(1),
                        "",
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5)
                );
                temp_results.setIsFavorite(cursor.getString(6) != null && cursor.getString(6).equals("t"));
                temp_results.setPlayId(cursor.getInt(7));
                temp_results.setSettingsId(cursor.getInt(8));
                temp_results.setDrawDateLong(cursor.getLong(4));
                UtilityFn.logMsg("cursor " + i + " :" +
                        cursor.getString(0) + " @ "
                        + cursor.getString(1) + " @ "
                        + cursor.getString(2) + " @ "
                        + cursor.getString(3) + " @ "
                        + cursor.getString(4) + " @ "
                        + cursor.getString(5) + " @6: "
                        + cursor.getString(6) + " @7: "
                        + cursor.getInt(7) + " @8: "
                        + cursor.getInt(8)
                );
                gamesArrayList.add(temp_results);
            }
            while (cursor.moveToNext());

        }
        return gamesArrayList;
    }


    /**
     * method to get the distinct game names and settings ids of a table
     */
    public static ArrayList<GameSettings> getGamesNamesFromResultsFromDB(String tableName) {

        // Returns distinct pairs of game name and settings id, ordered by draw_date for results
        // and by date_updated otherwise. tableName is compared with equals, so it must not be
        // null. The read open is matched by closeDatabase at the end.
        final String selectQuery = "SELECT " +
                "distinct " +
                GAME_NAME + ", " +
                SETTING_ID +

                " FROM " + tableName +
                " ORDER BY " + (tableName.equals(RESULTS_GAME_TABLE_NAME) ? DRAW_DATE : DATE_UPDATED) + " DESC";
        UtilityFn.logMsg(selectQuery);
        Cursor cursor = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);
        final ArrayList<GameSettings> gamesArrayList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                UtilityFn.logMsg("cursor Game name:" + cursor.getString(0) + " id:" + cursor.getInt(1));
                GameSettings results = new GameSettings();
                results.setGameName(cursor.getString(0));
                results.setGameId(cursor.getInt(1));
                gamesArrayList.add(results);
            } while (cursor.moveToNext());

        }
        DatabaseManager.getInstance().closeDatabase();// Closing database connection
        return gamesArrayList;
    }


    /**
     * method to get the distinct settings ids of a table
     */
    public static ArrayList<Integer> getGamesIdsFromTable(String tableName) {

        // Same as the method above but returns only the distinct settings ids. This version
        // compares with RESULTS_GAME_TABLE_NAME.equals, so a null table name does not fail at that
        // comparison.
        final String selectQuery = "SELECT " +
                "distinct " +
                SETTING_ID +

                " FROM " + tableName +
                " ORDER BY " + (RESULTS_GAME_TABLE_NAME.equals(tableName) ? DRAW_DATE : DATE_UPDATED) + " DESC";
        UtilityFn.logMsg(selectQuery);
        Cursor cursor = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);
        final ArrayList<Integer> setIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                setIds.add(
                        cursor.getInt(0)
                );
            } while (cursor.moveToNext());

        }
        DatabaseManager.getInstance().closeDatabase();// Closing database connection
        return setIds;
    }

    /**
     * method to get the latest result of each game from the DB
     */
    public static ArrayList<GamesResultsNY> getLatestGamesResultsFromDB() {

        // Runs one query per distinct name and id pair, each limited to the newest draw, so the
        // list has one entry per pair. Returns null, not an empty list, when the results table has
        // no rows.
        String tableName = RESULTS_GAME_TABLE_NAME;
        final ArrayList<GameSettings> gamesIds = getGamesNamesFromResultsFromDB(tableName);
        if (gamesIds == null || gamesIds.size() < 1) {
            return null;
        }
        final ArrayList<GamesResultsNY> gamesArrayList = new ArrayList<>();

        for (GameSettings gamesId : gamesIds) {
            UtilityFn.logMsg("setId:" + gamesId.getGameId());
            gamesArrayList.addAll(getGamesResultsFromDB(gamesId.getGameId(), null, 1));
        }

        return gamesArrayList;
    }


    /**
     * method to get the draw date of the latest result of a game
     */
    public static String getDateOfLastGameUpdated(Integer setId) {
        // Returns the newest draw_date of one game as text of its millisecond value, or "" when
        // the game has no results. With LIMIT 1 the loop appends at most once.
        String extraQuery = "SELECT " + DRAW_DATE + " FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " + SETTING_ID + " = " + setId +
                " ORDER BY " + DRAW_DATE + " DESC LIMIT 1";


        Cursor cursor = getCursor(extraQuery);
        String date = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                date += (cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return date;
    }

    private static Cursor getCursor(String query) {
        return getCursor(query, null);
    }

    /**
     * Returns null when no database object is available or when rawQuery throws. The error is then
     * also sent to Logs.logServer, and every caller checks for null before reading.
     */
    private static Cursor getCursor(String query, String[] args) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        if (db != null) {
            try {
                cursor = db.rawQuery(query, args);
            } catch (Exception e) {
                Logs.logServer("cursor issue " + e.toString());
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * whereClause is appended directly after the table name, so it must begin with a space and the
     * keyword, as in " WHERE is_favorite = 't'". A null or empty clause counts all rows. The long
     * count is narrowed to int.
     */
    public static int getCountRow(String tableName, String whereClause) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        String query = ("SELECT COUNT(*) FROM " + tableName + (whereClause == null ? "" : whereClause));
        UtilityFn.logMsg("query:" + query);
        Long count = DatabaseUtils.longForQuery(db, query, null);
        UtilityFn.logMsg("table " + tableName + " has size:" + count);

        return count.intValue();
    }

    public static long getHistoryCount() {
        // Counts every row of favoriteDrawings, favourites and plain history alike, since the
        // empty clause adds no filter.
        return getCountRow(GENERATED_DRAWINGS_TABLE_NAME, "");
    }


    /**
     * gameBallCounts is flat, with three entries per game at offset i * 3: balls to draw, highest
     * ball and bonus value. For example, game 1 reads entries 3, 4 and 5. A bonus of "0" stores -1
     * for both bonus fields, any other bonus means one bonus ball up to that value, and the triple
     * 5, 50, 11 means two bonus balls up to 11.
     */
    public static void setGamesInDBFromXML(ArrayList<String> gameNames, ArrayList<String> gameBallCounts) {
        int size = (gameNames.size() != gameBallCounts.size() ? Math.min(gameNames.size(), gameBallCounts.size()) : 2);

        UtilityFn.logMsg("");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        for (int i = 0; i < size; i++) {
            int offset = i * 3;
            String balls = gameBallCounts.get(offset);
            String out_of = gameBallCounts.get(offset + 1);
            String bonus = gameBallCounts.get(offset + 2);

            ContentValues values = new ContentValues();
            values.put(GAME_NAME, gameNames.get(i));
            values.put(BALLS, balls);
            values.put(OUT_OF_MAX, out_of);
            if (balls.equals("5") && out_of.equals("50") && bonus.equals("11")) {
                values.put(BONUS_TO_GET, "2");
                values.put(MAX_BONUS, "11");
            } else {
                if (!bonus.equals("0")) {
                    values.put(BONUS_TO_GET, "1");
                    values.put(MAX_BONUS, bonus);
                } else {
                    values.put(BONUS_TO_GET, "-1");
                    values.put(MAX_BONUS, "-1");
                }
            }
            values.put(OFFICIAL_GAME, "t");

            // Names containing either of two fixed game names get a fixed web address and list of
            // draw days. The name check ignores case.
            if (gameNames.get(i).toLowerCase().contains("Mega Millions".toLowerCase())) {
                values.put(WEB_ADDRESS, "5xaw-6ayf.json");
                values.put(GAME_DAYS, "2,5");
            }

            if (gameNames.get(i).toLowerCase().contains("Power Ball".toLowerCase())) {
                values.put(WEB_ADDRESS, "d6yy-54nr.json");
                values.put(GAME_DAYS, "3,6");
            }

            Long now = System.currentTimeMillis();
            values.put(DATE_CREATED, now);
            values.put(DATE_UPDATED, now);
            values.put(USE_SUM, "t");
            values.put(USE_GAME, "t");
            values.put(IS_DELETED, "f");
            values.put(HAS_STATS, "f");
            values.put(OFFICIAL_GAME, "f");

            UtilityFn.logMsg(values.toString());

            db.insert(DbOpenHelper.GAMES_SET_TABLE_NAME, null, values);
        }
    }

    /**
     * Soft delete: marks the row deleted and refreshes date_updated. Returns the number of rows
     * updated, or -1 without writing anything when gameId is null.
     */
    public static Integer delGameSettings(Integer gameId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(IS_DELETED, "t");

        Long now = System.currentTimeMillis();

        if (gameId == null) {
            values.put(DATE_CREATED, now);
        }
        values.put(DATE_UPDATED, now);
        UtilityFn.logMsg(values.toString());

        return (gameId != null ? db.update(
                GAMES_SET_TABLE_NAME, values, GAME_ID + "=" + gameId, null) : -1);
    }

    /**
     * Works on the database handle it is given, so it can run inside onUpgrade. Each row is
     * rewritten by setMinMaxAvgStats, and the method returns the number of rows read.
     */
    public static Integer updateStatsInDb(SQLiteDatabase db, String tableName) {

        String selectQuery = "SELECT " + GAME_ID + ", " + BALLS + ", " + SETTING_ID + " FROM " + tableName;
        UtilityFn.logMsg("selectQuery:" + selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                GamesResultsNY results = new GamesResultsNY();
                results.setGame_id(c.getInt(0));
                results.setWinning_numbers(c.getString(1));
                results.setSettingsId(c.getInt(2));
                setMinMaxAvgStats(db, results, tableName);
            }
            while (c.moveToNext());
        }
        return c.getCount();
    }

    /**
     * Normalises ", " to "," first, then splits on commas when the text has any and on spaces
     * otherwise, so both "7, 21, 33" and "7 21 33" give three balls. The update matches on
     * game_id, and the method returns the updated row count, or -1 when the game has no id.
     */
    public static int setMinMaxAvgStats(SQLiteDatabase db, GamesResultsNY game, String tableName) {
        ContentValues values = new ContentValues();
        /*sum*/
        String ballsStr = game.getWinning_numbers() == null ? "" : game.getWinning_numbers().replaceAll(", ", ",");
        ArrayList<Integer> balls = UtilityFn.getArrayOfBalls(ballsStr, (!ballsStr.contains(",") ? " " : ","), 99);
        values.put(SUM_OF_BALLS, UtilityFn.getAvgOfBalls(balls));
        values.put(MIN_BALL, UtilityFn.getMinBalls(balls));
        values.put(MAX_BALL, UtilityFn.getMaxBalls(balls));

        values.put(ODDS_BALLS_COUNT, UtilityFn.getOddBalls(balls));
        values.put(EVEN_BALLS_COUNT, UtilityFn.getEvenBalls(balls));
        Long now = System.currentTimeMillis();
        // officialResults has no date_updated column, so the stamp is added only for other tables.
        if (!RESULTS_GAME_TABLE_NAME.equals(tableName)) {
            values.put(DATE_UPDATED, now);
        }

        if (game.getGame_id() != null) {
            return db.update(tableName, values,
                    GAME_ID + " = " + game.getGame_id(), null);
        }
        return -1;
    }

    /**
     * Stores the flag as 't' or 'f' and refreshes date_updated. Returns rows updated, or -1 when
     * gameId is null.
     */
    public static int setSettingsUpdatedByUser(Integer gameId, boolean updatedByUser) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        values.put(USER_UPDATED, updatedByUser ? "t" : "f");
        Long now = System.currentTimeMillis();
        values.put(DATE_UPDATED, now);
        UtilityFn.logMsg(values.toString());
        return (gameId != null ? db.update(
                GAMES_SET_TABLE_NAME, values, GAME_ID + " = " + gameId, null) : -1);
    }

    public static int setSettingsJackpot(GameSettings settings) {
        return setSettingsJackpot(settings.getExtraData(), settings.getJackPot(), settings.getJackPotDateLong());
    }

    /**
     * The row is found by extra_data, bound as an argument. A null jackpot or date is written as
     * NULL and clears the stored value. Returns rows updated, or -1 when extraData is null.
     */
    public static int setSettingsJackpot(String extraData, String jackPot, Long jackPotDateLong) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        values.put(JACKPOT, jackPot);
        values.put(JACKPOT_DATE, jackPotDateLong);
        Long now = System.currentTimeMillis();
        values.put(DATE_UPDATED, now);
        Logs.logMsg("values to update:" + values.toString() + " DATE:" + TimeUtil.getDateTimeAsString(jackPotDateLong));

        return (extraData != null ? db.update(
                GAMES_SET_TABLE_NAME, values, EXTRA_DATA + "=?", new String[]{extraData}) : -1);
    }

    /**
     * All three RSS values are written even when null, which clears them. setValuesGameSettings
     * instead skips empty RSS values.
     */
    public static int setSettingsRSS(GameSettings settings) {
        String extraData = settings.getExtraData();
        String rssId = settings.getRssId();
        String rssName = settings.getRssName();
        String rssLink = settings.getRssLink();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        values.put(RSS_ID, rssId);
        values.put(RSS_NAME, rssName);
        values.put(RSS_LINK, rssLink);

        Long now = System.currentTimeMillis();
        values.put(DATE_UPDATED, now);
        Logs.logMsg("values to update:" + values.toString());

        return (extraData != null ? db.update(
                GAMES_SET_TABLE_NAME, values, EXTRA_DATA + "=?", new String[]{extraData}) : -1);
    }

    /**
     * Passes updateIfExists as false, so a new row is always inserted even when the settings carry
     * an id, with the use flags written. The has_stats flag is then set on the id returned for the
     * new row.
     */
    public static Integer addGameSettings(GameSettings settings) {
        Integer responseGameId = setValuesGameSettings(
                settings.getGameId(),
                settings.getGameName(),
                settings.getBallsToExtract(),
                settings.getMinBall(),
                settings.getMaxBall(),
                settings.getBonusBallsToGet(),
                settings.getBonusMinNumber(),
                settings.getBonusMaxNumber(),
                settings.isOfficialGame(),
                settings.getIsDeleted(),
                settings.getHasStats(),
                settings.getUseGame(),
                settings.getReceiveUpdates(),
                settings.getUseSum(),
                settings.getUseMinBall(),
                settings.getUseMaxBall(),
                settings.getUseOdds(),
                settings.getUseEven(),
                settings.getMinAvg(),
                settings.getMaxAvg(),
                settings.getMinBallVal(),
                settings.getMaxBallVal(),
                settings.getOddsNumbersMin(),
                settings.getEvenNumbersMin(),
                settings.getOddsNumbers(),
                settings.getEvenNumbers(),
                settings.getWebAddress(),
                settings.getGameDays(),
                settings.getDateCreated(),
                settings.getDateUpdated(),
                settings.getStats_size(),
                settings.getExtraData(),
                true,
                settings.getCountry(),
                settings.getHistory(),
                false,
                settings.getRssId(),
                settings.getRssName(),
                settings.getRssLink(),
                settings.getJackPot(),
                settings.getJackPotDateLong()
        );
        updateGameSetsHasStats(responseGameId, settings.hasStats());

        return responseGameId;
    }


    /**
     * use is unboxed into the boolean parameter of updateGameParam, so passing null throws
     * NullPointerException. updateGameSetReceiveUpdates below has the same rule.
     */
    public static void updateGameInUseByUser(Integer gameSetId, Boolean use) {
        updateGameParam(gameSetId, USE_GAME, use);
    }

    public static void updateGameSetReceiveUpdates(Integer gameSetId, Boolean updatesOn) {
        updateGameParam(gameSetId, RECEIVE_UPDATES, updatesOn);
    }

    /**
     * Writes 't' or 'f' and refreshes date_updated, which moves the row to the top of settings
     * lists ordered by date_updated descending. Nothing is written when gameId is null.
     */
    private static void updateGameParam(Integer gameId, final String PARAM, boolean isParamSet) {
        SQLiteDatabase db_write_mode = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(PARAM, (isParamSet ? "t" : "f"));
        Long now = System.currentTimeMillis();
        values.put(DATE_UPDATED, now);
        UtilityFn.logE(values.toString());
        if (gameId != null) {
            String updateString = GAME_ID + "=" + gameId;
            UtilityFn.logE("update " + updateString);
            int responseId = db_write_mode.update(GAMES_SET_TABLE_NAME, values, updateString, null);
            UtilityFn.logE("responseId " + responseId);
        }
    }

    /**
     * The stored time reads back as 0 through getGameSettingsCursor whenever it is below 1.
     */
    public static void updateGameNextDrawTime(Integer gameId, long nextUpdateTime) {
        SQLiteDatabase db_write_mode = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(NEXT_UPDATE, nextUpdateTime);
        Long now = System.currentTimeMillis();
        values.put(DATE_UPDATED, now);
        UtilityFn.logE(values.toString());
        if (gameId != null) {
            String updateString = GAME_ID + "=" + gameId;
            UtilityFn.logE("update " + updateString);
            int responseId = db_write_mode.update(GAMES_SET_TABLE_NAME, values, updateString, null);
            UtilityFn.logE("responseId " + responseId);
        }
    }

    public static void updateGameSetsHasStats(Integer gameSetId, boolean hasStats) {
        updateGameParam(gameSetId, HAS_STATS, hasStats);
    }

    /**
     * Updates in place when the settings carry an id and inserts otherwise. withParams decides
     * whether the five sum, min, max, odd and even use flags are written. use_game is always
     * written when non-null.
     */
    public static Integer setValuesGameSettings(GameSettings settings, boolean withParams) {
        Integer responseGameId = setValuesGameSettings(
                settings.getGameId(),
                settings.getGameName(),
                settings.getBallsToExtract(),
                settings.getMinBall(),
                settings.getMaxBall(),
                settings.getBonusBallsToGet(),
                settings.getBonusMinNumber(),
                settings.getBonusMaxNumber(),
                settings.isOfficialGame(),
                settings.getIsDeleted(),
                settings.getHasStats(),
                settings.getUseGame(),
                settings.getReceiveUpdates(),
                settings.getUseSum(),
                settings.getUseMinBall(),
                settings.getUseMaxBall(),
                settings.getUseOdds(),
                settings.getUseEven(),
                settings.getMinAvg(),
                settings.getMaxAvg(),
                settings.getMinBallVal(),
                settings.getMaxBallVal(),
                settings.getOddsNumbersMin(),
                settings.getEvenNumbersMin(),
                settings.getOddsNumbers(),
                settings.getEvenNumbers(),
                settings.getWebAddress(),
                settings.getGameDays(),
                settings.getDateCreated(),
                settings.getDateUpdated(),
                settings.getStats_size(),
                settings.getExtraData(),
                withParams,
                settings.getCountry(),
                settings.getHistory(),
                true,
                settings.getRssId(),
                settings.getRssName(),
                settings.getRssLink(),
                settings.getJackPot(),
                settings.getJackPotDateLong()
        );

        return responseGameId;
    }

    /**
     * Each column is put only when its argument is non-null, and history and the RSS fields also
     * need non-empty text, so an update leaves every other column unchanged. The returned id comes
     * from the update branch or from getLastItemInsertedId.
     */
    private static Integer setValuesGameSettings(
            Integer gameId,
            String gameName,
            String balls,
            String minBall,
            String outOfMax,
            String bonusToGet,
            String bonusMinNumber,
            String bonusMaxNumber,
            Boolean isOfficialGame,
            Boolean isDeleted,
            Boolean hasStats,
            Boolean useGame,
            Boolean rec_updates,
            Boolean useSum,
            Boolean useMinBall,
            Boolean useMaxBall,
            Boolean useOdds,
            Boolean useEven,
            String sumMinNumbers_total,
            String sumMaxNumbers_total,
            String minBallsValue,
            String maxBallsValue,
            String oddNumbersMin,
            String evenNumbersMin,
            String oddNumbersMax,
            String evenNumbersMax,
            String webAddress,
            String gameDays,
            String date_created,
            String date_updated,
            Integer stats_size,
            String extra_data,
            boolean withUseParam,
            String country,
            String historyGuide,
            Boolean updateIfExists,
            String rssId,
            String rssName,
            String rssLink,
            String jackPot,
            Long jackPotDate
    ) {
        SQLiteDatabase db_write_mode = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        if (gameName != null) {
            values.put(GAME_NAME, gameName);
        }
        if (balls != null) {
            values.put(BALLS, balls);
        }
        if (outOfMax != null) {
            values.put(OUT_OF_MAX, outOfMax);
        }
        if (minBall != null) {
            values.put(MIN_BALL, minBall);
        }
        if (bonusToGet != null) {
            values.put(BONUS_TO_GET, bonusToGet);
        }
        if (bonusMinNumber != null) {
            values.put(MIN_BONUS, bonusMinNumber);
        }
        if (bonusMaxNumber != null) {
            values.put(MAX_BONUS, bonusMaxNumber);
        }
        if (isOfficialGame != null) {
            values.put(OFFICIAL_GAME, (isOfficialGame ? "t" : "f"));
        }
        if (useGame != null) {
            values.put(USE_GAME, (useGame ? "t" : "f"));
        }
        if ((rec_updates != null)) {
            values.put(RECEIVE_UPDATES, (rec_updates ? "t" : "f"));
        }
        if ((useSum != null && withUseParam)) {
            values.put(USE_SUM, (useSum ? "t" : "f"));
        }
        if ((useMinBall != null && withUseParam)) {
            values.put(USE_MIN_BALL, (useMinBall ? "t" : "f"));
        }
        if ((useMaxBall != null && withUseParam)) {
            values.put(USE_MAX_BALL, (useMaxBall ? "t" : "f"));
        }
        if ((useEven != null && withUseParam)) {
            values.put(USE_EVEN, (useEven ? "t" : "f"));
        }
        if ((useOdds != null && withUseParam)) {
            values.put(USE_ODDS, (useOdds ? "t" : "f"));
        }
        if ((isDeleted != null)) {
            values.put(IS_DELETED, (isDeleted ? "t" : "f"));
        }
        if (webAddress != null) {
            values.put(WEB_ADDRESS, webAddress);
        }
        if (jackPot != null) {
            values.put(JACKPOT, jackPot);
        }
        if (jackPotDate != null) {
            values.put(JACKPOT_DATE, jackPotDate);
        }
        if (extra_data != null) {
            values.put(EXTRA_DATA, extra_data);
        }
        if (gameDays != null) {
            values.put(GAME_DAYS, gameDays);
        }


        if (date_created != null) {
            values.put(DATE_CREATED, date_created);
        }
        if (date_updated != null) {
            values.put(DATE_UPDATED, date_updated);
        }
        if (sumMinNumbers_total != null) {
            values.put(SUM_MIN_NUMBERS, sumMinNumbers_total);
        }
        if (sumMaxNumbers_total != null) {
            values.put(SUM_MAX_NUMBERS, sumMaxNumbers_total);
        }
        if (minBallsValue != null) {
            values.put(MIN_BALL_LIMIT_VAL, minBallsValue);
        }
        if (maxBallsValue != null) {
            values.put(MAX_BALL_LIMIT_VAL, maxBallsValue);
        }

        if (evenNumbersMin != null) {
            values.put(EVEN_NUMBERS_MIN, evenNumbersMin);
        }
        if (oddNumbersMin != null) {
            values.put(ODD_NUMBERS_MIN, oddNumbersMin);
        }


        if (evenNumbersMax != null) {
            values.put(EVEN_NUMBERS_MAX, evenNumbersMax);
        }
        if (oddNumbersMax != null) {
            values.put(ODD_NUMBERS_MAX, oddNumbersMax);
        }

        if (stats_size != null) {
            values.put(STATS_SIZE, stats_size);
        }

        if (country != null) {
            values.put(COUNTRY, country);
        }


        if (historyGuide != null && historyGuide.length() > 0) {
            values.put(HISTORY, historyGuide);
        }

        if (rssId != null && rssId.length() > 0) {
            values.put(RSS_ID, rssId);
        }
        if (rssName != null && rssName.length() > 0) {
            values.put(RSS_NAME, rssName);
        }
        if (rssLink != null && rssLink.length() > 0) {
            values.put(RSS_LINK, rssLink);
        }

        // These puts replace any date_created or date_updated passed in: new rows get now as their
        // creation time, and every save gets now as its update time. getLastItemInsertedId relies
        // on that fresh update stamp.
        Long now = System.currentTimeMillis();
        if (gameId == null) {
            values.put(DATE_CREATED, now);
        }
        values.put(DATE_UPDATED, now);
        UtilityFn.logE("Sets to save:" + values.toString());
        // An update returns the given id even when no row matched. An insert returns the id of the
        // row with the newest date_updated, which is the row just written because its stamp is
        // now.
        if (gameId != null && updateIfExists) {
            String updateString = GAME_ID + "=" + gameId;
            UtilityFn.logE("update " + updateString);
            int responseId = db_write_mode.update(GAMES_SET_TABLE_NAME, values, updateString, null);
            UtilityFn.logE("responseId " + responseId);
            return gameId;
        }
        UtilityFn.logE("write new item in db");
        db_write_mode.insert(DbOpenHelper.GAMES_SET_TABLE_NAME, null, values);
        return getLastItemInsertedId(GAME_ID, DbOpenHelper.GAMES_SET_TABLE_NAME);
    }

    public static String getTableDescription() {

        String selectQuery = "pragma table_info(" + GAMES_SET_TABLE_NAME + ")";
        UtilityFn.logMsg(selectQuery);
        Cursor cursor = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);
        return cursor.toString();
    }


    /**
     * A null whereClause deletes every row. Returns the number of rows removed.
     */
    public static Integer delRowsFromTable(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        return db.delete(tableName, whereClause, whereArgs);
    }

    public static Integer delAllHistory() {
        // Empties favoriteDrawings completely, favourites included.
        return delRowsFromTable(GENERATED_DRAWINGS_TABLE_NAME, null, null);
    }

    /**
     * Statistics are computed from the balls before saving. A null or non-positive draw id inserts
     * a new drawing, and any other id updates that row.
     */
    public static Integer addGameToHistory(LottoDrawing favoriteGame) {

        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(favoriteGame.getBalls());

        return setValuesGameGenerated(
                favoriteGame.getDrawId(),
                favoriteGame.getGameName(),
                favoriteGame.getBalls(),
                favoriteGame.getBonusBall(),
                UtilityFn.getAvgOfBalls(balls),
                UtilityFn.getMinBalls(balls),
                UtilityFn.getMaxBalls(balls),
                UtilityFn.getOddBalls(balls),
                UtilityFn.getEvenBalls(balls),
                favoriteGame.getPlayedId(),
                favoriteGame.getSettingsId(),
                favoriteGame.getIsFavorite(),
                favoriteGame.getExtra_data());
    }

    /**
     * Same as addGameToHistory, but the favourite flag is forced to true whatever the drawing
     * carries.
     */
    public static Integer addGameToFavorites(LottoDrawing favoriteGame) {

        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(favoriteGame.getBalls());

        return setValuesGameGenerated(
                favoriteGame.getDrawId(),
                favoriteGame.getGameName(),
                favoriteGame.getBalls(),
                favoriteGame.getBonusBall(),
                UtilityFn.getAvgOfBalls(balls),
                UtilityFn.getMinBalls(balls),
                UtilityFn.getMaxBalls(balls),
                UtilityFn.getOddBalls(balls),
                UtilityFn.getEvenBalls(balls),
                favoriteGame.getPlayedId(),
                favoriteGame.getSettingsId(),
                true,
                favoriteGame.getExtra_data());
    }


    /**
     * Writes only is_favorite and date_updated. A null or non-positive gameId takes the insert
     * path instead and creates an almost empty row.
     */
    public static Integer updateGameFavorite(Integer gameId, Boolean isFavorite) {

        return setValuesGameGenerated(
                gameId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                isFavorite,
                null);
    }

    public static Integer updateGameSettingsId(Integer gameId, int settId) {

        return setValuesGameGenerated(
                gameId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                settId,
                null,
                null);
    }

    public static Integer updateGamePlayed(Integer gameId, Integer playId) {

        return setValuesGameGenerated(
                gameId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                playId,
                null,
                null,
                null);
    }


    /**
     * Updates when gameId is above 0. Otherwise it inserts the row and looks up its id with
     * getLastItemInsertedId, so the return value is the row's id in both branches.
     */
    private static Integer setValuesGameGenerated(
            Integer gameId,
            String gameName,
            String balls,
            String bonusBalls,
            Float sumOfBalls,
            Integer minBall,
            Integer maxBall,
            Integer oddBallsCount,
            Integer evenBallsCount,
            Integer playId,
            Integer settingsId,
            Boolean isFavorite,
            String extraData) {

        SQLiteDatabase db_write_mode = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        if (gameName != null) {
            values.put(GAME_NAME, gameName);
        }
        if (balls != null) {
            values.put(BALLS, balls);
        }
        if (bonusBalls != null) {
            values.put(BONUS_BALLS, bonusBalls);
        }
        if (sumOfBalls != null) {
            values.put(SUM_OF_BALLS, sumOfBalls);
        }
        if (minBall != null) {
            values.put(MIN_BALL, minBall);
        }
        if (maxBall != null) {
            values.put(MAX_BALL, maxBall);
        }
        if (evenBallsCount != null) {
            values.put(EVEN_BALLS_COUNT, evenBallsCount);
        }
        if (oddBallsCount != null) {
            values.put(ODDS_BALLS_COUNT, oddBallsCount);
        }
        if (playId != null) {
            values.put(PLAYED_ID, playId);
        }
        if (settingsId != null) {
            values.put(SETTING_ID, settingsId);
        }
        if (isFavorite != null) {
            // isFavorite is known to be non-null here, so only its value decides between 't' and
            // 'f'.
            values.put(IS_FAVORITE, isFavorite != null && isFavorite.equals(Boolean.TRUE) ? "t" : "f");
        }
        if (extraData != null) {
            values.put(EXTRA_DATA, extraData);
        }

        Long now = System.currentTimeMillis();
        if (gameId == null) {
            values.put(DATE_CREATED, now);
        }
        values.put(DATE_UPDATED, now);
        UtilityFn.logMsg(values.toString());
        if (gameId != null && gameId > 0) {
            db_write_mode.update(GENERATED_DRAWINGS_TABLE_NAME, values, GAME_ID + " = " + gameId, null);
        } else {
            db_write_mode.insert(GENERATED_DRAWINGS_TABLE_NAME, null, values);
            gameId = getLastItemInsertedId(GAME_ID, GENERATED_DRAWINGS_TABLE_NAME);
        }
        return gameId;
    }


    public static Integer addPlayedGameToDB(GamesPlayed game) {
        Integer responseId = setPlayedGame(
                game.getPlayed_id(),
                game.getNumber_of_games_played(),
                game.getStart_date(),
                game.getExtra_data()
        );

        return responseId;
    }

    /**
     * start_date is always put, so a null startDate clears it. Inserts when playId is null,
     * updates otherwise, and returns the session id in both cases.
     */
    private static Integer setPlayedGame(Integer playId, Integer numberOfGames, Long startDate, String extra_data) {

        SQLiteDatabase db_write_mode = DatabaseManager.getInstance().openDatabaseWR();

        ContentValues values = new ContentValues();
        if (playId != null) {
            values.put(PLAYED_ID, playId);
        }
        if (numberOfGames != null) {
            values.put(NUMBER_OF_GAMES, numberOfGames);
        }
        values.put(START_DATE, startDate);
        if (extra_data != null) {
            values.put(EXTRA_DATA, extra_data);
        }

        Long now = System.currentTimeMillis();
        if (playId == null) {
            values.put(DATE_CREATED, System.currentTimeMillis());
        }
        values.put(DATE_UPDATED, now);
        UtilityFn.logMsg("played values: " + values.toString());
        if (playId != null) {
            db_write_mode.update(PLAYED_GAMES_TABLE_NAME, values, PLAYED_ID + " = " + playId, null);
        } else {
            db_write_mode.insert(PLAYED_GAMES_TABLE_NAME, null, values);
            playId = getLastItemInsertedId(PLAYED_ID, PLAYED_GAMES_TABLE_NAME);
        }
        return playId;
    }

    /**
     * Picks the row with the largest date_updated and returns -1 when the table is empty. Only
     * tables with a date_updated column can use it, as gameSettings, favoriteDrawings and
     * playedGames do.
     */
    private static Integer getLastItemInsertedId(String idRequired, String father_table_name) {
        String selectQuery = "Select " + idRequired + " From " + father_table_name + " ORDER BY " + DATE_UPDATED + " DESC limit 1 ";
        UtilityFn.logMsg(selectQuery);
        Cursor singleResult = DatabaseManager.getInstance().openDatabaseRD().rawQuery(selectQuery, null);
        if (singleResult.moveToFirst()) {
            UtilityFn.logMsg("gameId:" + singleResult.getInt(0));
            return singleResult.getInt(0);
        }
        return -1;
    }


    /**
     * Returns null when no session has the given id. Otherwise the five columns are copied in
     * SELECT order.
     */
    public static GamesPlayed getPlayedGame(Integer playedGameId) {
        GamesPlayed gamesPlayed = null;

        final String selectQuery = "SELECT " +
                PLAYED_ID + ", " +
                START_DATE + ", " +
                NUMBER_OF_GAMES + ", " +
                DATE_CREATED + ", " +
                DATE_UPDATED +
                " FROM " + PLAYED_GAMES_TABLE_NAME +
                " WHERE " + PLAYED_ID + " = " + playedGameId + " ORDER BY " + START_DATE + " DESC LIMIT 1";
        Cursor cursor = getCursor(selectQuery);

        if (cursor != null && cursor.moveToFirst()) {
            gamesPlayed = new GamesPlayed();
            gamesPlayed.setPlayed_id(cursor.getInt(0));
            gamesPlayed.setStart_date(cursor.getLong(1));
            gamesPlayed.setNumber_of_games_played(cursor.getInt(2));
            gamesPlayed.setDate_created(cursor.getLong(3));
            gamesPlayed.setDate_updated(cursor.getLong(4));
        }
        return gamesPlayed;
    }

    /**
     * The DELETE goes through rawQuery, which only prepares it. The getCount call inside the log
     * line reads the cursor and makes the delete run.
     */
    public static void delGamePlayed(Integer playedId) {

        String selectQuery = "DELETE FROM " + PLAYED_GAMES_TABLE_NAME +
                " WHERE " +
                PLAYED_ID + " = " + playedId;

        UtilityFn.logMsg("del PLY query: " + selectQuery);
        Cursor cursor = getCursor(selectQuery);

        if (cursor != null) {
            Logs.logMsg("Delete played response:" + cursor.getCount());
        }
    }

    public static void delGameGenerated(Integer gameId) {

        // Removes one saved drawing by its game_id. Rows in other tables that point at it are not
        // touched.
        String selectQuery = "DELETE FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                " WHERE " +
                GAME_ID + " = " + gameId;

        UtilityFn.logMsg("del query: " + selectQuery);
        Cursor cursor = getCursor(selectQuery);

        if (cursor != null) {
            // reading the cursor makes the statement run
            cursor.getCount();
        }
    }

    public static void delGameWrong(Integer gameId) {

        // Removes one stored result by its primary key.
        String selectQuery = "DELETE FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " +
                GAME_ID + " = " + gameId;

        UtilityFn.logMsg("del query: " + selectQuery);
        Cursor cursor = getCursor(selectQuery);

        if (cursor != null) {
            // reading the cursor makes the statement run
            cursor.getCount();
        }
    }

    /**
     * Removes every stored result of one game. Returns 0 when no cursor could be made, and
     * otherwise the cursor's row count, read by the same getCount call that runs the delete.
     */
    public static int delAllDrawsOfGame(Integer settingsId) {

        String selectQuery = "DELETE FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " +
                SETTING_ID + " = " + settingsId;

        UtilityFn.logMsg("del query: " + selectQuery);
        Cursor cursor = getCursor(selectQuery);

        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Deletes the stored result that matches the game's settings row, the parsed draw date and the
     * exact balls text, plus bonus and time when those are non-empty. The balls text must match
     * the stored comma form character for character.
     */
    public static void delGameWrong(GameDrive game) {
        GameSettings settings = getGameSettingsFromId(game.getGameId());
        boolean hasBonus = game.getBonus() != null && game.getBonus().length() > 0;
        boolean hasTime = game.getTime() != null && game.getTime().length() > 0;
        String selectQuery = "DELETE FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " +
                SETTING_ID + " = " + settings.getGameId() +
                " AND " +
                DRAW_DATE + " = " + TimeUtil.getLongFromStringDate(game.getDate()) +
                " AND " +
                BALLS + " = ?" +
                (!hasBonus ? "" :
                        (" AND " +
                                BONUS_BALLS + " = ?")) +
                (!hasTime ? "" :
                        (" AND " +
                                TIME + " = ?"));
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(game.getBalls()));
        if (hasBonus) {
            args.add(game.getBonus());
        }
        if (hasTime) {
            args.add(game.getTime());
        }

        UtilityFn.logMsg("del query: " + selectQuery);
        Cursor cursor = getCursor(selectQuery, args.toArray(new String[0]));

        if (cursor != null) {
            // reading the cursor makes the statement run
            cursor.getCount();
        }
    }

    /**
     * Returns how many stored results match the same conditions as delGameWrong, or 0 when no
     * cursor could be made. Passing settingsFromWeb skips the lookup of the settings row by
     * extra_data.
     */
    public static int hasGameResults(GameDrive game, GameSettings settingsFromWeb) {

        GameSettings settings = settingsFromWeb == null ? getGameSettingsFromId(game.getGameId()) : settingsFromWeb;
        boolean hasBonus = game.getBonus() != null && game.getBonus().length() > 0;
        boolean hasTime = game.getTime() != null && game.getTime().length() > 0;
        String selectQuery = "SELECT * FROM " + RESULTS_GAME_TABLE_NAME +
                " WHERE " +
                SETTING_ID + " = " + settings.getGameId() +
                " AND " +
                DRAW_DATE + " = " + TimeUtil.getLongFromStringDate(game.getDate()) +
                " AND " +
                BALLS + " = ?" +
                (!hasBonus ? "" :
                        (" AND " +
                                BONUS_BALLS + " = ?")) +
                (!hasTime ? "" :
                        (" AND " +
                                TIME + " = ?"));
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(game.getBalls()));
        if (hasBonus) {
            args.add(game.getBonus());
        }
        if (hasTime) {
            args.add(game.getTime());
        }

        Cursor cursor = getCursor(selectQuery, args.toArray(new String[0]));

        UtilityFn.logMsg("cursor:" + cursor + "  check query: " + selectQuery);
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Keeps a single shared database connection and counts how many callers opened it.
     */
    public static class DatabaseManager {
        private static DatabaseManager instance;
        /**
         * Static, so every DatabaseManager shares one helper. It is created once, from whichever
         * context reaches initializeInstance or getInstance first.
         */
        private static DbOpenHelper mDatabaseHelper;
        private SQLiteDatabase mDatabase;
        /**
         * Number of open calls not yet matched by closeDatabase. The database object is fetched on
         * the first open and closed when the count returns to 0.
         */
        private AtomicInteger mOpenCounter = new AtomicInteger();

        /**
         * Creates the manager and helper once. Later calls with other contexts change nothing.
         */
        public static synchronized void initializeInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseManager();
                if (mDatabaseHelper == null) {
                    mDatabaseHelper = new DbOpenHelper(context);
                }
            }
        }

        public static Boolean isInitialized() {
            getInstance().openDatabaseRD();
            return instance != null;
        }

        /**
         * Creates the manager on first use with the application context when initializeInstance
         * was not called first, and logs that case. Synchronized, so two threads cannot build two
         * instances.
         */
        public static synchronized DatabaseManager getInstance() {
            if (instance == null) {
                instance = new DatabaseManager();
                if (mDatabaseHelper == null) {
                    mDatabaseHelper = new DbOpenHelper(MainApplication.getAppContext());
                }
                UtilityFn.logMsg("Again, the DB is not initialized, call initializeInstance(..) method first.");
            }
            return instance;
        }

        /**
         * Fetches a readable database on the first open, and also whenever no database object is
         * held yet.
         */
        public synchronized SQLiteDatabase openDatabaseRD() {
            if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null) {
                mDatabase = mDatabaseHelper.getReadableDatabase();
            }
            return mDatabase;
        }

        /**
         * Fetches a writable database only on the first open. Later calls return the object
         * already held, in whatever mode it was opened, so a read open followed by a write open
         * returns the readable one.
         */
        public synchronized SQLiteDatabase openDatabaseWR() {
            if (mOpenCounter.incrementAndGet() == 1) {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mDatabase;
        }

        /**
         * Each open must be matched by one close. The shared database closes only when the count
         * drops back to 0.
         */
        public synchronized void closeDatabase() {
            if (mOpenCounter.decrementAndGet() == 0) {
                mDatabase.close();
            }
        }
    }

}
