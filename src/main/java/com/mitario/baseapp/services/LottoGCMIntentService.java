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
            String updatedGameId = extras.getString("GAME_UPDATEd");
            Integer updatedGamesCount = extras.getInt("GAME_UPDATEd");
            Logs.logMsg("game id updated:"+updatedGameId);
            Logs.logMsg("games count updated:"+updatedGamesCount);

            if(updatedGameId != null && updatedGameId.length() > 0) {
            }
        }
    }
}
