/*
 * Shows a list of plain strings in the games spinner row layout, using one static binder for both
 * the closed spinner and its drop-down rows. The binder inflates a row only when no recycled view
 * is given, writes the string into the single-name field and hides the other three fields.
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

public class CountryListAdapter extends ArrayAdapter<String> {
  private List<String> countries;

  public CountryListAdapter(Context context, List<String> countries) {
    super(context, 0, countries);
    this.countries = countries;
  }

  /**
   * A null item returns the view untouched, so a recycled row keeps whatever it showed before.
   */
  public static View getOrConfigureList(Context activity, String item, View convertView) {
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(R.layout.games_spinner_item, null);
    }

    if (item != null) {
      TextView name1 = (TextView) convertView.findViewById(R.id.game_name_single);
      TextView country = (TextView) convertView.findViewById(R.id.game_country);
      TextView name2 = (TextView) convertView.findViewById(R.id.game_name_list);
      TextView desc = (TextView) convertView.findViewById(R.id.game_description);

      name1.setText(item);

      desc.setVisibility(View.GONE);
      name2.setVisibility(View.GONE);
      country.setVisibility(View.GONE);

      name1.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    return getOrConfigureList(getContext(), getItem(position), convertView);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return getOrConfigureList(getContext(), getItem(position), convertView);
  }
}
