/*
 * Adapts rows to a list view, where each row is an array of untyped values, and leaves the binding
 * of those values to subclasses. Rows come either from a prepared list or from makeArrayOfItems,
 * which groups a flat argument list or parallel TypedArrays into Items. getView inflates the row
 * layout or reuses a recycled row, then passes the row to populateView.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralListAdapter extends ArrayAdapter<GeneralListAdapter.Item> {

  private final int layoutResourceId;

  public GeneralListAdapter(Context context, int layoutResourceId,
      List<Item> items) {
    super(context, layoutResourceId, items);
    this.layoutResourceId = layoutResourceId;
  }

  public GeneralListAdapter(Context context, int layoutResourceId, int valcounter,
      Object... labelsAndValues) {
    super(context, layoutResourceId, makeArrayOfItems(valcounter, labelsAndValues));
    this.layoutResourceId = layoutResourceId;
  }

  /**
   * Splits the flat list into consecutive groups of valuecounter values, so 2 with ("a", 1, "b",
   * 2) gives [a, 1] and [b, 2]. The length must be a multiple of valuecounter, or filling the last
   * group reads past the end and throws.
   */
  public static List<Item> makeArrayOfItems(int valuecounter, Object... labelsAndValues) {
    ArrayList<Item> result = new ArrayList<>();

    for (int labelCounter = 0; labelCounter < labelsAndValues.length; labelCounter += valuecounter) {
      Object[] vals = new Object[valuecounter];

      for (int oc = labelCounter; oc < (labelCounter + valuecounter); oc++) {
        vals[oc - labelCounter] = labelsAndValues[oc];
      }

      result.add(new Item(vals));
    }

    return result;
  }

  /**
   * Builds one Item per index of the first array, holding each array's resource id at that index,
   * or -1 where none is set. The other arrays need at least as many entries as the first.
   */
  public static List<Item> makeArrayOfItems(TypedArray... arrays) {
    int valueCounter = arrays.length;

    ArrayList<Item> result = new ArrayList<>();
    for (int i = 0; i < arrays[0].length(); i++) {
      Object[] vals = new Object[valueCounter];
      for (int j = 0; j < valueCounter; j++) {
        vals[j] = arrays[j].getResourceId(i, -1);
      }

      result.add(new Item(vals));
    }

    return result;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    Item item = getItem(position);

    // A new layout is inflated only when no recycled row is passed in.
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      view = inflater.inflate(layoutResourceId, null);
    }

    populateView(item, position, view, parent);

    return view;
  }

  protected abstract void populateView(Item item, int position, View view,
      ViewGroup parent);

  public static class Item {

    private Object[] values;

    public Item(Object[] values) {
      this.values = values;
    }

    public Object getValue(int position) {
      return values[position];
    }

    public String getAsString(int position) {
      return (String) getValue(position);
    }

    public Integer getAsInt(int position) {
      return (Integer) getValue(position);
    }

    public Drawable getDrawable(int position) {
      return (Drawable) getValue(position);
    }
  }
}
