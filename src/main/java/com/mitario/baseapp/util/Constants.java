/*
 * Collects app-wide constants in one class with no methods or instance state. It holds enums for
 * transition, fragment and tracker choices, names of SharedPreferences files and keys, string tags
 * compared by exact, case-sensitive equality, separators used to join and split stored text,
 * millisecond intervals and a few numeric limits. Everything is static and final, so other code
 * reads the values directly and nothing has to be set up or called first. Stored data is looked up
 * by these strings, so changing a value already in use leaves data saved under the old text
 * unreachable.
 */
package com.mitario.baseapp.util;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {
    /**
     * Each enum is a fixed set of choices; adding or reordering constants shifts ordinal() and the
     * order of values() for every constant after the change.
     */
    public enum AnimationMode {LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP, REPLACE, FADE_OUT, FADE_IN}
    public enum FragmentMode {ADD, REPLACE, REMOVE}
    public enum TrackerName {APP_TRACKER}
    public static final String SENDER_ID = "sender_id";
    public static final String SRV_KEY = "server_key";
    public static final String TIPS_MSG = "tips_msg";

    // shared preferences strings
    public static final String PREFMAIN_FILE = "SpinnerPrefs";
    public static final String LIMBA = "LimbaSel";
    /**
     * These names, along with PREFMAIN_FILE, are SharedPreferences file names; each name is its
     * own store, so the same key written to two of them holds two independent values.
     */
    public static final String PREFERENCE_FILE = "Pref";
    public static final String HISTORY_FILE = "History";
    /**
     * Equals the value of Android's Context.MODE_PRIVATE, so it can be passed wherever that flag
     * is expected without referring to Context.
     */
    public static final int MODE_PRIVATE = 0;

    /**
     * Ends in id=, so appending a package name such as MY_APP_CONV_NAME gives a full Play Store
     * web address for that app.
     */
    public static final String STORE_OPEN_APP = "https://play.google.com/store/apps/details?id=";
    /**
     * Has the same id= ending as STORE_OPEN_APP but uses the market scheme, which Android opens in
     * the Play Store app rather than a browser; both take the same appended package name.
     */
    public static final String MARKET_OPEN_APP = "market://details?id=";
    public static final String INTERSTITIAL = "interstitial";
    public static final String SAVE_GAME = "SAVE_GAME";
    public static final String SAVE_GAME_DRIVE = "SAVE_GAME_TO_DRIVE";
    public static final String GAME_CHANGED = "GameChange";
    public static final String GRAPH = "GRAPH";
    public static final String GAME_HIST_CHANGED = "GameHistChanged";
    public static final String GAME_DETAILS = "GAME_DETAILS";
    public static final String LIST_OF_GAMES = "LIST_OF_GAMES";
    public static final String DEL_ALL_FAV_LIST = "DelAllFavoriteList";
    public static final String DEL_DAY_FAV_LIST = "DelDayFavHist";
    public static final String DEL_ALL_HIST_LIST = "DelAllHistoryList";
    public static final String ADD_FAV_LIST = "AddFavList";
    public static final String ADD_GAME = "AddGame";


    static final public String HIST_OR_FAV_KEY = "HorFavKey";

    public static final String NOTIF = "NOTIF";
    public static final int EXRAG_MAX = 12000;
    public static final int NR_AFISARI = 7;
    public static final String NR_SELECTED = "NumbersSelected";
    public static final String DELALL_FAVOR_NR = "DelAllFavNumber";
    public static final String ADD_FAVOR_NR = "AddFavNumber";
    public static final String DEL_FAVOR_NR = "DelFavNumber";
    public static final String DELALL_EXCLUD_NR = "DelAllExcNumber";
    public static final String ADD_EXCLUD_NR = "AddExcNumber";
    public static final String DEL_EXCLUD_NR = "DelExcNumber";
    public static final String BACK = "Back";
    public static final String ERROR = "Error";
    public static final int MAGIC_WAND_GIVE = 20;
    public static final int MULTI_STATS_GIVE = 24;
    public static final int FAV_EXC_GIVE = 3;
    public static final String FAV_EXC = "FAV_EXC";
    /**
     * The value ends in a lowercase d while the name is all capitals, as with GAME_SELECTED;
     * String comparison is case-sensitive, so code must use the constant rather than retyping the
     * text.
     */
    public static final String GAME_UPDATED = "GAME_UPDATEd";


/////////////// pentru configurare

    public static final String CFG_STRUCTURES="structures";
    /**
     * These configuration names are lowercase, unlike the capitalized tags around them; each is
     * matched by its exact text, so its spelling must agree everywhere the same name is read.
     */
    public static final String CFG_SETTINGS="settings";
    public static final String CFG_VERSION="version";
    public static final String CFG_NEWS ="news";
    public static final String CFG_DELETED ="deleted";
    public static final String CFG_RESULTS ="results";
    public static final String CFG_COUNTRIES ="countries";
    public static final String CONFIG_KEY = "CONFIG_KEY";
    public static final String CONFIG_UPDATE = "CONFIG_UPDATE";
    public static final String GAME_SELECTED = "GAME_SELECTEd";
    public static final String GAME_SELECTED_PALAYED = "GAME_SELECTED_PALAYED";

    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String MULTI_STATS = "MULTI_STATS";
    public static final String MULTI_STATS_GRAPH = "MULTI_STATS_GRAPH";

    public static final String RESULTS_GRAPH = "RESULTS_GRAPH";

    public static final String UNDE = "UNDE";
    public static final String USE = "USE";
    public static final String INV = "Inv";
    public static final String SHOW = "Show";
    public static final String TOAST = "TOAST";
    public static final String DATE_CHANGED = "DateChange";
    public static final String COUNTRY_CHANGED = "CountryChanged";
    public static final String GENERATE = "GENERAT";
    public static final String FEATURE = "FEATURE";
    public static final String CLIPBOARD = "Clipboard";
    public static final String UPDATE = "UPDATING";
    public static final String NEWS = "NEWS";
    public static final String CONSUME="CONSUME";
    public static final String RECEIVE = "RECEIVE";
    public static final String PURCHASE = "PURCHASE";
    public static final String UPDATED = "UPDATED";
    public static final String TITLE = "TITLE";
    public static final String PARAMETERS="parameters";
    public static final String USER = "USER";
    public static final String DIALOG = "DIALOG";
    public static final String VALUE="VALUE";
    public static final String KEY = "KEY";
    public static final String VIEW = "VIEW";
    public static final String OWNED="OWNED";
    public static final String EVER_MATCHED="EVER_MATCHED";
    public static final String PLAYED="PLAYED";
    public static final String PLAYED_WINNER="PLAYED_WINNER";
    public static final String PLAYED_DATA="PLAYED_DATA";
    public static final String DRIVE_CHECK="DRIVE_CHECK";
    public static final String UPDATE_JACKPOT="UPDATE_JACKPOT";
    public static final String UPDATE_DEL = "UPDATE_DEL";
    public static final String FULL_SCREEN = "FULL_SCREEN";
    public static final String BUY_STARTED="BUY_STARTED";
    public static final String PLAYED_SETTINGS_ID="PLAYED_SETTINGS_ID";
    public static final String GAME_SETTINGS_ID = "GAME_SETTINGS_ID";
    public static final String GAME_SETTINGS = "GAME_SETTINGS";
    public static final String GAME_SETTINGS_LAST_TIME = "GAME_SETTINGS_LAST_TIME";
    public static final String APP_SETTINGS_LAST_TIME = "APP_SETTINGS_LAST_TIME";
    public static final String GAME_SET_TO_EDIT = "GAME_SET_TO_EDIT";
    public static final String JACKPOT = "JACKPOT";
    public static final String DELETED = "DELETED";
    public static final String UPDATE_PURCHASE = "UPDATE_PURCHASE";
    public static final String DAILY_OFFER="DAILY_OFFER";
    public static final String APP_SETTINGS = "APP_SETTINGS";
    public static final String PROMO = "PROMO";
    public static final String ALL_FEATURES = "ALL_FEATURES";
    public static final String REWARDS = "REWARDS";
    public static final String ALL_TOPIC = "all_topic";
    public static final String NEWS_SAVED="NEWS_SAVED";
    public static final String OFFER_ID = "OFFER_ID";
    public static final String OFFER_TYPE = "OFFER_TYPE";
    public static final String OFFER_DATE = "OFFER_DATE";
    public static final String OFFER_DISC = "OFFER_DISC";
    public static final String MY_APP_ID = "MY_APP_ID";
    public static final String MY_APP_PROMO = "MY_APP_PROMO";
    public static final String MY_APP_END_TIME = "MY_APP_END_TIME";
    public static final String MY_APP_DURATION = "MY_APP_DURATION";
    public static final String MY_APP_DISMISS = "MY_APP_DISMISS";
    /**
     * A one-character value, so it differs from both null and the empty string and can be tested
     * with equals like any other stored text.
     */
    public static final String EMPTY = "§";
    public static final String COUNTRY_USER = "COUNTRY_USER";
    /**
     * Two opposite boolean literals, so a single flag argument can select either the history or
     * the favorites variant.
     */
    public static final boolean HISTORY=true;
    public static final boolean FAVORITE=false;
    public static final int DEFAULT_FAV_BUY = 7;
    public static final int DEFAULT_POSITION = 2;
    static final public String DEFAULTLIMBA_KEY = "defaultLimba";
    static final public String COUNT_AD_CLICK_KEY = "adClicks";
    static final public String COUNT_KEY = "countKey";
    static final public String ALTE_APPS="OtherApps";
    static final public String ADS_GGL="Rclm";
    static final public String ADS_UNI="Unty";
    static final public String ADS_TIMER="Adstimer";
    static final public String ADS_OFF="ADS_OFF";
    static final public String ADS_CHECK="AdsCheck";
    static final public String ADS_LOAD = "AdsLoad";
    static final public String ADS_CLICK = "AdsClick";
    static final public String PROMO_ID = "PROMO_ID";
    static final public String MY_APPS="https://play.google.com/store/apps/dev?id=0000000000000000000";
    static final public String st_play = "https://play.google.com/store/apps/developer?id=EXAMPLEDEV";
    /**
     * Package names in the form expected after STORE_OPEN_APP or MARKET_OPEN_APP.
     */
    static final public String MY_APP_CONV_NAME = "com.mitario.converter_free";
    static final public String MY_APP_FIN_NAME = "com.mitario.financial_calc_free";
    static final public String MY_APP_CS_NAME = "com.mitario.chess_puzzle";
    static final public String MY_APP_MATH_NAME = "com.mitario.game.math.simple";
    static final public String AJUT = "Ajut";
    static final public String FAVOR_PAGE = "Favorite";
    static final public String HIST_PAGE = "History";
    static final public String STATS_PAGE = "Stats";
    static final public String STATS_HIST = "StatsHistory";
    static final public String PREF_PAGE = "PrefPage";
    static final public String CANCEL = "Cancel";
    static final public String MAINSCREEN = "MainScreen";
    /**
     * Favorites keys; H_GAME_KEY through H_POS_KEY below mirror them one for one for history,
     * which adds H_SELECT_KEY with no favorites counterpart.
     */
    static final public String FAV_GAME_KEY = "FavGamekey";
    static final public String FAV_GPOS_KEY = "FavgPos";
    static final public String FAV_GEN_KEY = "FavGenkey";
    static final public String FAV_DATE_KEY = "FavDatekey";
    static final public String FAV_POS_KEY = "FavPos";
    static final public String H_GAME_KEY = "HGamekey";
    static final public String H_GPOS_KEY = "HgPos";
    static final public String H_GEN_KEY = "HGenkey";
    static final public String H_DATE_KEY = "HDatekey";
    static final public String H_POS_KEY = "HPos";
    static final public String H_SELECT_KEY = "HSelect";
    static final public String DRAWER_ITEM_SEL_KEY = "Drawer_Item_Selected";
    static final public String ACTION_DRAWER = "ACTION_Notification";
    //allowed long values for saved history and favorites
    public static final ArrayList<String> HIST_LONG =
            new ArrayList<>(Arrays.asList("1", "2", "3", "5", "10"));
    public static final int POINTS = 100;
    /**
     * Display names containing a space; any exact match against them needs the space and
     * capitalization as written.
     */
    static public final String PWR_BALL="Power Ball";
    static public final String MEGA_MILLIONS="Mega Millions";
  ///////////// keys
  //////////////// nume database
static final public String DB_NAME = "LotteryDataBase";
    /////////////   chei
    static final public String MINR_KEY = "Minr";
    /**
     * Short key names whose stored text is what lookups match, so renaming a constant is harmless
     * but changing its value loses data already saved under it.
     */
    static final public String MAXNR_KEY = "Maxnr";
    static final public String STFAVORIT_KEY = "Strnr";
    static final public String FAVNR_KEY = "Numere";
    static final public String NRJOC_KEY = "NrJoc";
    static final public String NUMEJOC_KEY = "NumeJ";
    static final public String AFISH_KEY = "AfisKey";
    static final public String BEXC_KEY = "Bexc";
    static final public String BFAV_KEY = "Bfav";
    static final public String EXCLTXT_KEY ="Excluse";

    static final public String MAGIC_WAND = "MAGIC_WAND";
    static final public String PRIMA = "MIIBIjAN";
//////////////////// ajutatoare
    static final public String CLICK="Click";
    static final public String SHARE="Share";
    static final public String HELP="Help";
    static final public String MENU="Menu";
    static final public String BUY="Buy";
    static final public String SELECT="Select";
///////////////////////// pt prefernces
    static final public String EXTRAMAX_KEY = "Extramax";
    static final public String LIMBA_KEY = "LimbaK";
    static final public String POSITION_KEY = "Position";
    static final public String EXTRAGERI_KEY = "Extrageri";
    static final public String HISTORY_LONG_KEY = "HistMax";
    static final public String COUNTER_KEY = "Counter";



    /**
     * A single-character separator for joining array items into one string; it is not a
     * regular-expression metacharacter, so String.split can take it without escaping, unlike PLUS
     * below.
     */
    static final public String DELIM_ARRAY = "\u00ae";

    static public final String INTRST = "Intrst";

    static public final String GAMES="games";

    static public final String ADS_GIOCHI="AdsGiochi24";
    public static final String BALLS ="balls";
    public static final String BALLS_ORDER ="ballsInOrder";

    //////// key and auxiliary to get feature from settings or set feature
    public static final String HISTORY_STR="HISTORY";
    public static final String BALLS_MATCH = "BALLS_MATCH";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the 7L makes the whole product long arithmetic, so
     * further multiples of it stay within long range instead of wrapping as int.
     */
    public static final long A_WEEK_IN_MILISEC = 7L *24*60*60*1000;
    ////////////////////// storing data in Shared preferences
    public static final String CONFIG_TIME = "CONFIG_TIME";
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, computed as long because of the 60L.
     */
    public static final long HOUR_INTERVAL = 60L * 60 * 1000;
    public static final String CONFIG = "CONFIG";
    public static final String CONFIG_APP = "CONFIG_APP";

    /**
     * 60 × 60 × 24 × 1000 = 86,400,000 ms, one seventh of A_WEEK_IN_MILISEC.
     */
    public static final long DAY_INTERVAL = 60L * 60 * 24 * 1000;
    /**
     * Declared as a boxed Integer; comparing it with another Integer by == checks identity, which
     * for 100 only works because small values are cached, so equals or unboxing is the dependable
     * comparison.
     */
    public static final Integer LIST_SIZE = 100;
    public static final String RATE_APP = "RATE_APP_";
    public static final String TRY_APP = "TRY_APP_";
    public static final String SHARE_APP = "SHARE_APP_";
    public static final String BOUGHT = "BOUGHT";
    public static final String FREE_TRY_DISMISS_MS = "FREE_TRY_DISMISS_MS";
    public static final String OFFER_INITIAL = "OFFER_INITIAL";
    public static final String OFFER_DURATION = "OFFER_DURATION";
    public static final String OFFER_END_TIME = "OFFER_END_TIME";
    public static final String OFFER_DISMISS_MS = "OFFER_DISMISS_MS";
    public static final String APP_START_TIME = "app_start_time";
    public static final String PROMOTE_APP = "PROMOTE_APP";
    public static final String ADS_DISMISS_MS = "ADS_DISMISS_MS";
    public static final String PROMOTE_DATE = "PROMOTE_DATE";
    public static final String PROMOTE_COUNT = "PROMOTE_COUNT";
    public static final String PROMOTE_COUNTER = "PROMOTE_COUNTER";
    public static final String PROMOTE_ID = "PROMOTE_ID";
    public static final String PROMOTE_DISMISS_MS = "PROMOTE_DISMISS_MS";
    public static final String INTERNET_DISMISS_MS = "INTERNET_DISMISS_MS";
    public static final String TIME_LAST_UPDATE_KEY = "TIME_LAST_UPDATE";
    public static final String TIME_FROM_INSTALL = "TimeFromInstallSec";
    public static final String DATE = "date";
    /**
     * Separators for stored text; =, comma and ~ are plain characters in regular expressions, so
     * each can be passed to String.split as is.
     */
    public static final String PROPERTY_DELIMITER = "=";
    public static final String DELIM = ",";
    public static final String HPROP_DELIMITER = "~";
    /**
     * Another single-character separator, distinct from DELIM_ARRAY and the ones above, so text
     * joined with one of them can still be split on another.
     */
    public static final String FAV_DELIMITER = "\u2154";
    /**
     * Already escaped for regular expressions: a bare + is a quantifier and would make
     * String.split throw PatternSyntaxException, so this value splits on a literal plus sign.
     */
    public static final String PLUS = "\\+";
    public static final String XML_UPDATE_FILE = "XML_UPDATE_FILE";
    public static final String XML_UPDATE_TIME = "XML_UPDATE_TIME";
    public static final String PROMOTE_BCK_COLOR = "PROMOTE_BCK_COLOR";
    public static final String PROMOTE_TEXT_COLOR = "PROMOTE_TEXT_COLOR";
    public static final String PROMOTE_ICON = "PROMOTE_ICON";
    public static final String PROMOTE_MSG = "PROMOTE_MSG";
    public static final String PROMOTE_LINK = "PROMOTE_LINK";
    public static final String PROMOTE_TYPE = "PROMOTE_TYPE";
    public static final String PROMOTE_DURATION = "PROMOTE_DURATION";
    public static final String PROMOTE_END_TIME = "PROMOTE_END_TIME";
    public static final String PROMOTE_TTL = "PROMOTE_TTL";
    public static final String PROMO_DATE = "PROMO_DATE";
    public static final String PROMO_COUNT = "PROMO_COUNT";
    public static final String PROMO_DISMISS_MS = "PROMO_DISMISS_MS";
    public static final String PROMO_MSG = "PROMO_MSG";
    public static final String PROMO_TYPE = "PROMO_TYPE";
    public static final String PROMO_DURATION = "PROMO_DURATION";
    public static final String PROMO_END_TIME = "PROMO_END_TIME";
    /**
     * A camelCase value, unlike the capitalized keys around it; key lookups match only the exact
     * text, whatever naming style it uses.
     */
    public static final String INSTALL_TIME_KEY = "installTime";
}
