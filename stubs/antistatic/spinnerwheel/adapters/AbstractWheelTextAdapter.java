/*
 * Stand-in for android-spinnerwheel's AbstractWheelTextAdapter, which no registry here serves:
 * rows inflated from an item layout, showing each item's text in a text colour.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int itemResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    /**
     * The row of an item, inflated from the item layout unless a row is handed back for reuse;
     * null for an index outside the items. A row that is itself a TextView gets the item's text.
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // With no item resource set, resource 0 is inflated and fails, while the library then
            // builds a plain TextView.
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        if (convertView instanceof TextView) {
            CharSequence text = getItemText(index);
            ((TextView) convertView).setText(text == null ? "" : text);
            ((TextView) convertView).setTextColor(textColor);
        }
        return convertView;
    }
}
