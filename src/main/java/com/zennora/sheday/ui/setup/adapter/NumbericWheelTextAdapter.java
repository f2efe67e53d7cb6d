/*
 * Backs a spinner wheel with a run of consecutive integers from minValue to maxValue. Each row's
 * text comes from getItemText, which adds the index to minValue and formats the result. Changing
 * either bound notifies the wheel that its data is invalid so it redraws with the new range.
 */
package com.zennora.sheday.ui.setup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.zennora.sheday.R;

public class NumbericWheelTextAdapter extends AbstractWheelTextAdapter {
   private int minValue;
   private int maxValue;
   private String format;

   /**
    * Defaults to the digits 0 through 9.
    */
   public NumbericWheelTextAdapter(Context context) {
      this(context, 0, 9);
   }

   public NumbericWheelTextAdapter(Context context, int minValue, int maxValue) {
      this(context, minValue, maxValue, null);
   }

   public NumbericWheelTextAdapter(Context context, int minValue, int maxValue, String format) {
      super(context);
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.format = format;
      setItemResource(R.layout.wheel_text_centered);
   }

   public View getItem(int index, View cachedView, ViewGroup parent) {
      View view = super.getItem(index, cachedView, parent);
      TextView textView = (TextView)view.findViewById(R.id.text1);
      textView.setText(this.getItemText(index));
      textView.setTextColor(this.getTextColor());
      return view;
   }

   public int getItemsCount() {
      // Both bounds are included, so min 1 and max 12 give 12 rows.
      return this.maxValue - this.minValue + 1;
   }

   public CharSequence getItemText(int index) {
      String text;
      if(index >= 0 && index < this.getItemsCount()) {
         // Index 0 maps to minValue. With min 1, index 4 gives value 5, shown as "5", or as "05"
         // if the format is "%02d".
         int value = this.minValue + index;
         text = this.format != null?String.format(this.format, value):Integer.toString(value);
      } else {
         // Out-of-range indexes yield null text.
         text = null;
      }

      return text;
   }

   public void setMinValue(int minValue) {
      this.minValue = minValue;
      // The wheel re-reads the item count and texts after this event. Changing min and max one
      // after the other raises two events.
      this.notifyDataInvalidatedEvent();
   }

   public void setMaxValue(int maxValue) {
      this.maxValue = maxValue;
      this.notifyDataInvalidatedEvent();
   }
}
