/*
 * Builds and posts local notifications on this device, and sends push messages to topics through a
 * server helper. createTextNotification and createPromoNotification follow the same steps: on
 * Android O and later they pick or create a channel, then build a big-text notification. They
 * attach either the caller's PendingIntent or a default one that opens DrawerFragmentActivity,
 * then post it. Outside the daytime window the text notification goes quiet and the promo one is
 * dropped. The send methods wrap a JSON payload carrying a type field and hand it to
 * GetGamesResultsFromServers.sendNotification, whose callback toasts and logs the returned message
 * id. Toggles and dedupe keys live in shared preferences through PrefUtils.
 */
package com.mitario.baseapp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.NotifResponse;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsUtil {
    /**
     * Used only as the part before the @ in the upstream address that sendMsgTopic builds.
     */
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Preference key of the counter appended to the device id to form the upstream message id; it
     * is read with a default of 1.
     */
    private static final String MSG_ID = "MSG_ID";

    /**
     * Both toggles are plain booleans under fixed keys in the shared preferences file, and they
     * read as false until set.
     */
    public static boolean isNotifyForNewGames(){
        return PrefUtils.loadFromPrefsBoolean("NOTIFY_NEW_GAMES", false);
    }

    public static void setNotifyForNewGames(boolean notifyForNewGames){
        PrefUtils. saveToPrefsBoolean("NOTIFY_NEW_GAMES", notifyForNewGames);
    }

    public static boolean isNotifyForNewResults(){
        return PrefUtils.loadFromPrefsBoolean("NOTIFY_NEW_RESULTS", false);
    }
    public static void setNotifyForNewResults(boolean notifyForNewResults){
        PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_RESULTS", notifyForNewResults);
    }

    /**
     * Sends an upstream message through Firebase Messaging instead of posting a local one. The id
     * is the device id, an underscore and the stored counter; for example, device "abc" with no
     * counter saved gives "abc_1". This method reads the counter but does not change it.
     */
    public static void sendMsgTopic() {

        int uniqueId = PrefUtils.loadFromPrefsInt(MSG_ID, 1);

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // The address is the sender id followed by @gcm.googleapis.com, the form Firebase upstream
        // messaging uses; the payload is a single key/value pair with message type test.
        firebaseMessaging.send(new RemoteMessage.Builder(SENDER_ID + "@gcm.googleapis.com")
                .setMessageType("test")
                .setMessageId(MainApplication.getDeviceId_2() + "_" + uniqueId)
                .addData("key", "value")
                .build());
    }
    /**
     * Posts a text notification whose loudness depends on the hour. Inside the daytime window it
     * uses a high-importance channel with vibration. Outside it, importance drops to low with no
     * vibration, and 41000 (or 42000 when the title equals the jackpot string) is appended to both
     * the channel id and the notify tag. This gives the quiet variant its own channel, because a
     * channel's importance is fixed once created. settings is dereferenced for the request code,
     * tag, id and analytics event, so it must be non-null.
     */
    public static void createTextNotification(Context context, final PendingIntent pendingIntent, String title, String message, GameSettings settings) {

        Calendar calendar = GregorianCalendar.getInstance();

        //dont show loud before 8 am, after 9 pm
        Calendar calendarBefore = GregorianCalendar.getInstance();
        Calendar calendarAfter = GregorianCalendar.getInstance();
        // Only the hour field is replaced, so each bound keeps the current minutes and seconds. At
        // 22:10 the upper bound becomes 21:10 today and the current time is after it, so the quiet
        // branch runs; at 21:30 the bound is 21:30 and it does not.
        calendarBefore.set(Calendar.HOUR_OF_DAY, 8);
        calendarAfter.set(Calendar.HOUR_OF_DAY, 21);
        int onImportance = NotificationManager.IMPORTANCE_HIGH, offImportance = NotificationManager.IMPORTANCE_LOW;
        int importance;
        // Base of the notify id. It is 30000 in the daytime case and the quiet branch replaces it.
        // The channel suffix stays empty in daytime, so the daytime channel id and tag carry no
        // number.
        int extraVal = 30000;
        String extraValChannel = "";
        boolean vibrateEnabled = true;
        Logs.logMsg("calendar:" + calendar.get(Calendar.HOUR_OF_DAY)
        + " before:" + calendarBefore.get(Calendar.HOUR_OF_DAY)
        + " after:" + calendarAfter.get(Calendar.HOUR_OF_DAY));
        Logs.logMsg("first:" + calendar.before(calendarBefore) + " seccond: " + calendar.after(calendarAfter));
        // The quiet branch also logs an analytics event stamped with the current time.
        if (calendar.before(calendarBefore) || calendar.after(calendarAfter)) {
            Logs.pushClickedEvents("NOTIFIC", "AFTER_HOURS", "NOT_SHOW_NOTIF", TimeUtil.getDateTimeAsString(calendar.getTimeInMillis()));
            importance = offImportance;
            vibrateEnabled = false;
            // The title is compared against the jackpot string resource, so jackpot and other
            // quiet notifications land on separate channels and ids. With game id 7 this gives id
            // 42007 for a jackpot and 41007 otherwise. A null title counts as non-jackpot here.
            if (!MainApplication.getAppContext().getString(R.string.jackpot).equals(title)) extraVal = 41000;
            else extraVal = 42000;
            extraValChannel = extraVal + "";
        } else importance = onImportance;

        Logs.logMsg("vibrateEnabled:" + vibrateEnabled + " extraVal: " + extraVal + " importance:" + importance);

        // An empty or blank title falls back to the app name. This runs after the jackpot
        // comparison, so that comparison saw the original title.
        if (title == null || title.trim().isEmpty())
            title = context.getString(R.string.app_name);

        // Alternating off and on durations in milliseconds, starting with a delay, as platform
        // vibration arrays do.
        long[] vibrate = new long[]{100, 200, 50, 500, 100};

        Logs.logMsg("NOTIF" + "\ntitle:" + title + " message:" + message);
        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // For example, app name "Lotto" and title "Results" give channel "LottoResults" in daytime
        // and "LottoResults41000" at night for a non-jackpot. Each distinct title therefore gets
        // its own channel.
        String CHANNEL_ID = MainApplication.getAppName() + title + extraValChannel;
        Logs.logMsg("channelId:" + CHANNEL_ID);
        // Channels exist only from Android O; below that the builder takes the vibration pattern
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // An existing channel is reused as is; only the first call for a given id creates it
            // with the importance chosen above.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                Logs.logMsg("create channel:" + CHANNEL_ID);
                mChannel = new NotificationChannel(CHANNEL_ID, MainApplication.getAppName() + "_name", importance);
                Logs.logMsg("channel CREATED:" + mChannel.getId());
                mChannel.setDescription("my_" + MainApplication.getAppName());

                // Register channel with system.
                notificationManager.createNotificationChannel(mChannel);
            }
            mChannel.enableVibration(vibrateEnabled);
            mChannel.enableLights(true);
            if (vibrateEnabled) mChannel.setVibrationPattern(vibrate);

            Logs.logMsg("channel EXISTS:" + mChannel.getId());

            notificationBuilder = new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID);
            Logs.logE("NOTIF" + "\ntitle:" + title + " message:" + message);
            notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            notificationBuilder.setContentTitle(title + "").setContentText(message);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));

        } else {
            notificationBuilder = new NotificationCompat.Builder(MainApplication.getAppContext());
            Logs.logE("NOTIF" + "\ntitle:" + title + " message:" + message);
            notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            notificationBuilder.setContentTitle(title + "").setContentText(message);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
            notificationBuilder.setVibrate(vibrate);
        }

        PendingIntent gamePendingIntent;
        // A caller-supplied intent wins. Otherwise a default one opens the drawer activity and
        // carries the game's extra data under GAME_UPDATEd plus a Show flag.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DrawerFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if (settings != null) intent.putExtra("GAME_UPDATEd", settings.getExtraData());
            intent.putExtra("Show", true);
            // The request code follows the notify tag and id, so with FLAG_CANCEL_CURRENT a new
            // default intent replaces only that of the same notification. Its extras are never
            // reused from an older notification.
            int requestCode = (settings.getExtraData() + extraValChannel).hashCode() * 31 + extraVal + settings.getGameId();
            gamePendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else gamePendingIntent = pendingIntent;

        notificationBuilder.setContentIntent(gamePendingIntent);

        Notification notification = notificationBuilder.build();

        // The vibration default is added only in the loud case, matching the channel setup; lights
        // and auto-cancel on tap are always applied.
        if (vibrateEnabled) notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // In debug builds a line is appended to the update log before posting.
        if (MainApplication.isDebug()) TextUtil.saveLogUpdateLottery("Notif_TEST", " NOTIF_CREATE");
        //show notification
        notificationManager.notify(settings.getExtraData()+extraValChannel, extraVal + settings.getGameId(), notification);

        // The analytics event records the game's extra data and the device locale, for example
        // "en_US_Show".
        Locale current = MainApplication.getAppContext().getResources().getConfiguration().locale;
        Logs.pushClickedEvents("CRT_NTF", "NOTIF", settings.getExtraData(), current.toString() + "_Show");
    }

    /**
     * Posts a promotional notification, but only inside the daytime window. It uses one
     * high-importance channel named after the app for every promo. It posts with the title as tag
     * and the fixed id 20001, so a new promo with the same title replaces the previous one.
     */
    public static void createPromoNotification(Context context, final PendingIntent pendingIntent, String title, String message, String promoMsg) {

        Calendar calendar = GregorianCalendar.getInstance();

        //dont show before 8 am, after 9 pm
        Calendar calendarBefore = GregorianCalendar.getInstance();
        Calendar calendarAfter = GregorianCalendar.getInstance();
        calendarBefore.set(Calendar.HOUR_OF_DAY, 8);
        calendarAfter.set(Calendar.HOUR_OF_DAY, 21);
        // Outside the window nothing is posted; the analytics event records the calendar's
        // toString.
        if (calendar.before(calendarBefore) || calendar.after(calendarAfter)) {
            Logs.pushClickedEvents("NOTIFIC", "AFTER_HOURS", "NOT_SHOW_NOTIF", calendar.toString());
            return;
        }

        if (title == null || title.trim().isEmpty())
            title = context.getString(R.string.app_name);

        // A longer pattern than the text notification's. On Android O and later it is applied only
        // when the channel is first created.
        long[] vibrate = new long[]{100, 200, 50, 500, 100, 300, 400, 500};

        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // All promos share this single channel id, and its settings are set only when it is
            // created.
            String CHANNEL_ID = MainApplication.getAppName();

            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, MainApplication.getAppName() + "name", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("my_" + MainApplication.getAppName());
                mChannel.enableVibration(true);
                mChannel.enableLights(true);
                mChannel.setVibrationPattern(vibrate);
                // Register channel with system.
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID);
            Logs.logE("NOTIF" + "\ntitle:" + title + " message:" + message);
            notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            notificationBuilder.setContentTitle(title + "").setContentText(message);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));

        } else {
            notificationBuilder = new NotificationCompat.Builder(MainApplication.getAppContext());
            Logs.logE("NOTIF" + "\ntitle:" + title + " message:" + message);
            notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            notificationBuilder.setContentTitle(title + "").setContentText(message);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
            notificationBuilder.setVibrate(vibrate);
        }

        PendingIntent gamePendingIntent;
        // The default intent passes promoMsg under both PROMO_TYPE and PROMO_MSG. Request code 0
        // with FLAG_CANCEL_CURRENT replaces any earlier default promo intent and cancels the one
        // held by an older promo notification.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DrawerFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("PROMO_TYPE", promoMsg);
            intent.putExtra("PROMO_MSG", promoMsg);
            intent.putExtra("Show", true);
            gamePendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else gamePendingIntent = pendingIntent;

        notificationBuilder.setContentIntent(gamePendingIntent);

        Notification notification = notificationBuilder.build();

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Debug builds log the promo type and message before the notification is posted.
        if (MainApplication.isDebug()) TextUtil.saveLogUpdateLottery("PROMO_" + promoMsg + "-" + message, " NOTIF_CREATE");
        //show notification
        notificationManager.notify(title, 20000 + 1, notification);

        Locale current = MainApplication.getAppContext().getResources().getConfiguration().locale;
        Logs.pushClickedEvents("CRT_PROM_NTF", "NOTIF", promoMsg, current.toString() + "_Show");
    }

    /**
     * Removes notifications tagged with the game's extra data for each id scheme: game id plus
     * 10000, 20000, 30000, 41000 and 42000, and the fixed 20001. A daytime text notification
     * matches the plus-30000 call, since its tag is the extra data alone and its id is 30000 plus
     * the game id.
     */
    public static void cancelNotification(GameSettings settings){
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(settings.getExtraData(), settings.getGameId() + 10000);
        notificationManager.cancel(settings.getExtraData(), settings.getGameId() + 30000);
        notificationManager.cancel(settings.getExtraData(), settings.getGameId() + 20000);
        notificationManager.cancel(settings.getExtraData(), 20000 + 1);

        notificationManager.cancel(settings.getExtraData(), settings.getGameId()+42000);
        notificationManager.cancel(settings.getExtraData(), settings.getGameId()+41000);
    }

    /**
     * Sends one update message to all_topic listing the pending games stored under LIST_OF_GAMES,
     * then empties that list. It sends only when the list is non-empty and lastSent is more than
     * 10800000 ms (three hours) in the past. For example, a lastSent two hours back does nothing
     * and keeps the list.
     */
    public static void sendNotifAllUpdated(long lastSent) {
        try {
            String listOfGames = PrefUtils.loadFromPrefs("LIST_OF_GAMES", "");
            if (listOfGames != null && listOfGames.length() > 0 && lastSent < (System.currentTimeMillis() - 10800000L)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "update");
                jsonObject.put("gameId", listOfGames);
                TextUtil.saveLogUpdateLottery("UPDT: " + listOfGames);
                new GetGamesResultsFromServers().sendNotification("all_topic", "normal", jsonObject, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                        // Only a NotifResponse result is reported; a null response or any other
                        // response type is ignored without a message.
                        if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                            NotifResponse response = (NotifResponse) responseOrError.getResponse();
                            Long messageId = response.getMessage_id();
                            Toast.makeText(MainApplication.getAppContext(), "All update mmg sent:" + messageId, Toast.LENGTH_SHORT).show();
                            TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + messageId);
                        }
                    }
                });
                // Cleared as soon as the request is handed off, without waiting for the callback's
                // result.
                PrefUtils.saveToPrefs("LIST_OF_GAMES", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same update broadcast to all_topic as above, but with no game list, no three-hour gate
     * and no change to stored preferences.
     */
    public static void sendNotifAllNow() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "update");
            new GetGamesResultsFromServers().sendNotification("all_topic", "normal", jsonObject, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse response = (NotifResponse) responseOrError.getResponse();
                        Long messageId = response.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), "All update mmg sent:" + messageId, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + messageId);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dedupes result pushes per game and draw time. The preference key is extraData plus the
     * result time, or "none" when the time is null, and it holds the result key last sent. A push
     * goes out when nothing is stored or the stored key differs ignoring case; a match only shows
     * a toast. The key is saved right after the send is started, whatever its outcome.
     */
    public static void sendNotifGameResultIfWasNotSent(String extraData, GamesResultsNY resultsToSyncUp) {
        String date = resultsToSyncUp.getTime() != null?resultsToSyncUp.getTime():"none";
        String prev = PrefUtils.loadFromPrefs(extraData+date, "");
        if(prev.length() < 1 || !prev.equalsIgnoreCase(resultsToSyncUp.getKey())) {
            sendNotificationGameResult(extraData, resultsToSyncUp);
            PrefUtils.saveToPrefs(extraData+date, resultsToSyncUp.getKey());
        } else Toast.makeText(MainApplication.getAppContext(), extraData+date + " CAN NOT send: Already sent", Toast.LENGTH_SHORT).show();
    }
    /**
     * Wraps the game and result as an updateGame payload and sends it to the topic named by
     * extraData. Any exception, not only a JSON one, is caught and printed, so a failure inside
     * GameDrive also ends here.
     */
    public static void sendNotificationGameResult(final String extraData, GamesResultsNY resultsToSyncUp) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "updateGame");
            jsonObject.put("gameUpdate", (new GameDrive(extraData, resultsToSyncUp)).getObjectToSend());
            TextUtil.saveLogUpdateLottery("Notif UPDT send games: " + resultsToSyncUp.toLogs());
            new GetGamesResultsFromServers().sendNotification(extraData, "normal", jsonObject, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse response = (NotifResponse) responseOrError.getResponse();
                        Long messageId = response.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), extraData + "_msg sent:" + messageId, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + messageId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a gameDelete payload to the game's topic; its type field carries the literal
     * all_topic.
     */
    public static void sendNotificationDeleteDraw(final String extraData, GamesResultsNY resultsToSyncUp) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "all_topic");
            jsonObject.put("gameDelete", (new GameDrive(extraData, resultsToSyncUp)).getObjectToSend());
            TextUtil.saveLogUpdateLottery("Notif DEL draw: " + resultsToSyncUp.toLogs());
            new GetGamesResultsFromServers().sendNotification(extraData, "normal", jsonObject, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse response = (NotifResponse) responseOrError.getResponse();
                        Long messageId = response.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), extraData+" del msg sent:" + messageId, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + messageId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a jackpot payload only when the jackpot text is non-empty and its date lies in the
     * future; otherwise it only logs. The date is formatted in the server zone, with EDT replaced
     * by EST in the string. A null topic falls back to the game's extra data.
     */
    public static void sendNotificationJackpot(GameSettings gameSettings, String topic) {
        try {

            String gm = gameSettings.getExtraData();
            new GetGamesResultsFromServers();
            if (!TextUtils.isEmpty(gameSettings.getJackPot())
                    && gameSettings.getJackPotDateLong() != null && gameSettings.getJackPotDateLong() > System.currentTimeMillis()) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "jackpot");
                jsonObject.put("gameName", gm);
                jsonObject.put("gameJpDate",
                        TimeUtil.getDateTimeSrvAsStringZone(gameSettings.getJackPotDateLong()).replace("EDT", "EST"));
                jsonObject.put("gameJP", gameSettings.getJackPot());

                TextUtil.saveLogUpdateLottery("Notif JKPT for game: " + gm);
                GetGamesResultsFromServers.sendNotification(topic != null?topic:gm,  "normal", jsonObject, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                        if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                            NotifResponse response = (NotifResponse) responseOrError.getResponse();
                            Long messageId = response.getMessage_id();
                            Toast.makeText(MainApplication.getAppContext(), "message sent:" + messageId, Toast.LENGTH_SHORT).show();
                            TextUtil.saveLogUpdateLottery("Notif JCKPT sent:" + messageId);
                        }
                    }
                });
                // Logged right after the send is started; the callback may run later.
                TextUtil.saveLogUpdateLottery("JackPot game::" + jsonObject);
            } else {
                TextUtil.saveLogUpdateLottery("JackPot or date is empty for:" + gm + gameSettings.getCountry());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a promote payload. type, showNotif (as the string true or false), prmtType and prmtId
     * are always present; any other argument that is empty leaves its key out. sendNotif does the
     * delivery.
     */
    public static void sendNotifyPromotions(String topic, String promoApp, String promoId, boolean show, String promoType, String promoDate, String promoDuration,String promoTitle, String promoMsgs, String promoTxtColor, String promoMsgBckColor, String promoIcon, String promoLink){

            try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "promote");
            if (!TextUtils.isEmpty(promoApp)) jsonObject.put("promoApp", promoApp);
            jsonObject.put("showNotif", show? "true" : "false");
            jsonObject.put("prmtType", promoType);
            jsonObject.put("prmtId", promoId);
            if (!TextUtils.isEmpty(promoDuration)) jsonObject.put("prmtDuration", promoDuration);
            if (!TextUtils.isEmpty(promoTitle)) jsonObject.put("prmtTitle", promoTitle);
            if (!TextUtils.isEmpty(promoMsgs)) jsonObject.put("prmtMsgs", promoMsgs);
            if (!TextUtils.isEmpty(promoTxtColor)) jsonObject.put("prmtTxtColor", promoTxtColor);
            if (!TextUtils.isEmpty(promoMsgBckColor)) jsonObject.put("prmtBckColor", promoMsgBckColor);
            if (!TextUtils.isEmpty(promoIcon)) jsonObject.put("prmtIcon", promoIcon);
            if (!TextUtils.isEmpty(promoLink)) jsonObject.put("prmtLink", promoLink);
            if (!TextUtils.isEmpty(promoDate)) jsonObject.put("dayOfOffer", promoDate);

            Logs.logE(jsonObject.toString());
            sendNotif(topic,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern with in_app_offer keys; showNotif and offerType are always present.
     */
    public static void sendNotifyInAppOffer(String topic, String promoApp, String promoId, boolean show, String promoType, String promoDate, String promoDuration, String promoDiscount){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "in_app_offer");
            if (!TextUtils.isEmpty(promoApp)) jsonObject.put("promoApp", promoApp);
            jsonObject.put("showNotif", show? "true" : "false");
            jsonObject.put("offerType", promoType);
            if (!TextUtils.isEmpty(promoDuration)) jsonObject.put("offerDuration", promoDuration);
            if (!TextUtils.isEmpty(promoDiscount)) jsonObject.put("offerDiscount", promoDiscount);
            if (!TextUtils.isEmpty(promoDate)) jsonObject.put("dayOfOffer", promoDate);

            Logs.logE(jsonObject.toString());
            sendNotif(topic,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * in_app_promo payload; showNotif, promoType and promoId are always present, while duration
     * and day are added only when non-empty.
     */
    public static void sendNotifyInAppFeatureTry(String topic, String promoApp, String promoId, boolean show, String promoType, String promoDate, String promoDuration){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "in_app_promo");
            if (!TextUtils.isEmpty(promoApp)) jsonObject.put("promoApp", promoApp);
            jsonObject.put("showNotif", show? "true" : "false");
            jsonObject.put("promoType", promoType);
            jsonObject.put("promoId", promoId);
            if (!TextUtils.isEmpty(promoDuration)) jsonObject.put("promoDuration", promoDuration);
            if (!TextUtils.isEmpty(promoDate)) jsonObject.put("dayOfPromo", promoDate);

            Logs.logE(jsonObject.toString());
            sendNotif(topic,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * my_apps payload with whatApp, offerId and duration keys; the optional ones are added only
     * when non-empty.
     */
    public static void sendNotifyMyAppPromo(String topic, String promoApp, String promoId, boolean show, String promoDuration){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "my_apps");
            if (!TextUtils.isEmpty(promoApp)) jsonObject.put("whatApp", promoApp);
            jsonObject.put("showNotif", show? "true" : "false");
            jsonObject.put("offerId", promoId);
            if (!TextUtils.isEmpty(promoDuration)) jsonObject.put("duration", promoDuration);

            Logs.logE(jsonObject.toString());
            sendNotif(topic,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared delivery path for the promotion builders. When MainApplication.isNetworkAvailable()
     * returns a non-empty string, it shows that string in a toast and sends nothing. Sending goes
     * ahead only when that call gives null or an empty string.
     */
    private static void sendNotif(String topic, JSONObject jsonObject){

        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()))
        {
            Toast.makeText(MainApplication.getAppContext(), "Network:" + MainApplication.isNetworkAvailable(), Toast.LENGTH_SHORT).show();
            return;
        }
        new GetGamesResultsFromServers();
        GetGamesResultsFromServers.sendNotification(topic,  "normal", jsonObject, new Listeners.OnDataReceived() {
            @Override
            public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                if (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse() instanceof NotifResponse) {
                    NotifResponse response = (NotifResponse) responseOrError.getResponse();
                    Long messageId = response.getMessage_id();
                    Toast.makeText(MainApplication.getAppContext(), "message sent:" + messageId, Toast.LENGTH_SHORT).show();
                    TextUtil.saveLogUpdateLottery("Notif JCKPT sent:" + messageId);
                }
            }
        });
        // Logged right after the request is started, before any callback runs.
        TextUtil.saveLogUpdateLottery("promo data:" + jsonObject);
    }
}
