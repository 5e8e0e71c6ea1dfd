/*
 * Builds rows for a game-picker spinner from game settings, using one static builder for both the
 * closed spinner and its drop-down list. A static flag set at construction switches rows between a
 * detailed layout, with name, description and country, and a single line holding the name with its
 * country.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.LotoUtil;

import java.util.List;

public class GameSpinnerListAdapter extends ArrayAdapter<GameSettings> {
    private List<GameSettings> games;
    /**
     * Static, so every instance shares it: the last constructed adapter's choice applies to all
     * rows built by getOrConfigureList.
     */
    private static boolean isDetailsVisible;

    public GameSpinnerListAdapter(Context context, List<GameSettings> results, boolean hasDesc) {
        super(context, 0, results);
        this.games = results;
        isDetailsVisible = hasDesc;
    }

    public static View getOrConfigureList(Context context, GameSettings game, View oldView){
        View rowView = oldView;

        // Inflate the view for the game row of the spinner
        if (oldView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.games_spinner_item, null);
        }
        TextView gameName;
        TextView gameNameSingle;
        TextView gameCountry;
        if (game != null) {
            gameNameSingle = (TextView) rowView.findViewById(R.id.game_name_single);
            gameCountry = (TextView) rowView.findViewById(R.id.game_country);
            gameName = (TextView) rowView.findViewById(R.id.game_name_list);
            TextView gameDescription = (TextView) rowView.findViewById(R.id.game_description);

            // Detailed mode shows three views and hides the single line, and compact mode does the
            // reverse, so a recycled row never keeps the other mode's views.
            if (isDetailsVisible) {
                gameName.setText(game.getGameName());
                gameDescription.setVisibility(View.VISIBLE);
                gameName.setVisibility(View.VISIBLE);
                gameCountry.setVisibility(View.VISIBLE);
                gameNameSingle.setVisibility(View.GONE);

                gameDescription.setText(LotoUtil.getGameDescription(context, game));
                gameCountry.setText(game.getCountry());
            }
            else {
                // Compact rows fill a missing country from the app-wide settings for the same game
                // id, writing it into the passed settings object; any exception there is printed
                // and the row is still built.
                if (TextUtils.isEmpty(game.getCountry())) {
                    try {
                        GameSettings g = MainApplication.getGameSettings(game.getGameId());
                        if (!TextUtils.isEmpty(g.getCountry())) {
                            game.setCountry(g.getCountry());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                gameNameSingle.setText(game.getGameNameCountry());

                gameDescription.setVisibility(View.GONE);
                gameName.setVisibility(View.GONE);
                gameCountry.setVisibility(View.GONE);
                gameNameSingle.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getOrConfigureList(getContext(), getItem(position), convertView);
    }

    /**
     * The drop-down entries use the same builder as getView, so the selected item and the list
     * entries look alike.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getOrConfigureList(getContext(), getItem(position), convertView);
    }
}
