/*
 * Backs a spinner wheel with a list of strings, one row per entry. getItem lets the base adapter
 * supply the row view, then puts the entry's text and the adapter's text colour into the row's
 * text1 view.
 */
package com.zennora.sheday.ui.setup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.zennora.sheday.R;

import java.util.List;

public class ListWheelAdapter extends AbstractWheelTextAdapter {
   // items
   private List<String> items;

   /**
    * Constructor
    * @param data the items
    */
   public ListWheelAdapter(Context context, List<String> data) {
      // Without a layout argument, rows use the centred wheel text layout.
      super(context);
      this.items = data;
      this.setItemResource(R.layout.wheel_text_centered);
   }

   /**
    * The row layout given here must contain a TextView with id text1, because getItem looks it up
    * and casts it.
    */
   public ListWheelAdapter(Context context, List<String> data, int layoutRes) {
      super(context);
      this.items = data;
      this.setItemResource(layoutRes);
   }

   public View getItem(int index, View cachedView, ViewGroup parent) {
      View view = super.getItem(index, cachedView, parent);
      TextView textView = (TextView) view.findViewById(R.id.text1);
      textView.setText(this.getItemText(index));
      textView.setTextColor(this.getTextColor());
      return view;
   }

   public int getItemsCount() {
      return items.size();
   }

   public CharSequence getItemText(int index) {
      // Returns null for an index outside 0..size-1 rather than throwing.
      return index >= 0 && index < this.getItemsCount()?this.items.get(index):null;
   }
}
