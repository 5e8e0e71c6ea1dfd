package com.mitario.baseapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.mitario.baseapp.util.Logs;

public class LottoGCMIntentService extends IntentService{


    /**
     * The system instantiates the service through the no-argument constructor, which supplies a
     * default worker thread name.
     */
    public LottoGCMIntentService() {
        super("LottoGCMIntentService");
    }

    /**
     * Lets the caller supply the worker thread name.
     */
    public LottoGCMIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        if(extras != null) {

            // The same key is read both as a String and as an int; only one of these reads can
            // match the stored type.
            String oneTimeUse = extras.getString("GAME_UPDATEd");
            Integer gamesUPdt = extras.getInt("GAME_UPDATEd");
            Logs.logMsg("game id updated:"+oneTimeUse);
            Logs.logMsg("games count updated:"+gamesUPdt);

            if(oneTimeUse != null && oneTimeUse.length() > 0) {
            }
        }
    }
}
