/*
 * An ArrayAdapter of strings for a spinner in which the closed view and the drop-down rows share
 * one static helper. The helper inflates games_spinner_item when no recycled view is given and
 * shows the string in the single-name text view while hiding the country, list-name and
 * description views.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;

import java.util.List;

public class SpinnerListStrAdapter extends ArrayAdapter<String> {

    private List<String> games;

    private static boolean isDetailsVisible;
    public SpinnerListStrAdapter(Context context, List<String> games) {
        super(context, 0, games);
        this.games = games;
        this.isDetailsVisible = isDetailsVisible ;
    }

    /**
     * Reuses convertView when one is given, so rows keep their layout; a null item returns the
     * view with whatever text it already had.
     */
    public static View getOrConfigureList(Context context, String item, View convertView) {
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.games_spinner_item, null);
        }
        if (item != null) {
            TextView gameSName = ((TextView) convertView.findViewById(R.id.game_name_single));
            TextView gameCountry = ((TextView) convertView.findViewById(R.id.game_country));
            TextView gameLName = ((TextView) convertView.findViewById(R.id.game_name_list));
            TextView gameDesc = ((TextView) convertView.findViewById(R.id.game_description));
            gameSName.setText(item);
            gameDesc.setVisibility(View.GONE);
            gameLName.setVisibility(View.GONE);
            gameCountry.setVisibility(View.GONE);
            gameSName.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // getItem reads the list passed to the constructor, since the ArrayAdapter superclass
        // holds it.
        return getOrConfigureList(getContext(), getItem(position),convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return getOrConfigureList(getContext(), getItem(position),convertView);
    }
}
