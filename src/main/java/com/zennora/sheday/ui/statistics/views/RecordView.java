/*
 * A horizontal strip that sums up one day: a large circle with the pregnancy chance, then an icon
 * and label for each recorded flow, cramps, sex, symptom and habit value. fillItems rebuilds the
 * items list from that day's record and AnalyseManager. The adapter reads that same list, so it
 * must be notified afterwards, as reloadItems and refresh do. Items of kind 0 use the big progress
 * layout and items of kind 1 the icon layout.
 */
package com.zennora.sheday.ui.statistics.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;
import com.yxf.circleprogressbar.CircleProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordView extends LinearLayout {

    private RecyclerView recordList;
    /**
     * The same list is handed to the adapter in the constructor; fillItems clears and refills it
     * in place, so the adapter sees each change once notified.
     */
    private List<Item> items = new ArrayList<>();
    private Adapter adapter;
    private Context context;
    private View rootView;


    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with this as the root, so the RecyclerView is found on the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_record, this);
        recordList = (RecyclerView) findViewById(R.id.content_view);
        adapter = new Adapter(items);
        recordList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recordList.setAdapter(adapter);
    }

    /**
     * Always adds an icon item, of kind 1.
     */
    private void addItem(int iconRes, int labelRes) {
        items.add(new Item(iconRes, labelRes));
    }

    public void refresh() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the items without notifying the adapter; the caller must call refresh afterwards.
     * reloadItems calls it and notifies.
     */
    public void fillItems(Date date) {
        Record record = RecordDBManager.getRecordByDate(date);
        DLog.logDebug("mira", DateUtils.formatDate(date) + " record--null:" + (record == null));
        // Cleared first, so a day without a record ends with only the pregnancy circle.
        items.clear();

        // The value is scaled by 100 and truncated toward zero, so 0.257 becomes 25.
        int value = (int) (AnalyseManager.getPregnantPercentByDate(date) * 100.0);
        // Added first, so position 0 is always the big circle.
        items.add(new Item(value));

        // Details show for a record added by hand, or for any record whose flow is not 105; a
        // record with flow 105 that was not added by hand shows only the circle.
        if (record != null && (record.isAddByHand() || record.getFlow() != 105)) {
            int flow = record.getFlow();
            DLog.logDebug("mira", "flow is :" + flow);
            // A flow value other than 101 to 104 adds no flow item.
            switch (flow) {
                case 101:
                    addItem(R.drawable.ic_flow3, R.string.flow1);
                    break;
                case 102:
                    addItem(R.drawable.ic_flow2, R.string.flow2);
                    break;
                case 103:
                    addItem(R.drawable.ic_flow1, R.string.flow3);
                    break;
                case 104:
                    addItem(R.drawable.ic_flow4, R.string.flow4);
                    break;
            }
            int cramps = record.getCramps();
            // Only 0, 201, 202 and 203 add a cramps item; any other value adds nothing.
            switch (cramps) {
                case 0:
                    addItem(R.drawable.ic_cramps_normal, R.string.record_content_text_normal);
                    break;
                case 201:
                    addItem(R.drawable.ic_cramps_abdomin, R.string.record_content_cramps_text_abdomin_painful);
                    break;
                case 202:
                    addItem(R.drawable.ic_cramps_back, R.string.record_content_cramps_text_back_painful);
                    break;
                case 203:
                    addItem(R.drawable.ic_cramps_lower, R.string.record_content_cramps_text_lower_abdomin);
                    break;
            }
            int sex = record.getSex();
            DLog.logDebug("mira", "sex:" + sex);
            // Only 0, 301, 302 and 303 add a sex item; any other value adds nothing.
            switch (sex) {
                case 0:
                    addItem(R.drawable.ic_sex_none, R.string.record_content_text_no);
                    break;
                case 301:
                    addItem(R.drawable.ic_sex_condom, R.string.record_content_sex_text_condom);
                    break;
                case 302:
                    addItem(R.drawable.ic_sex_pill, R.string.record_content_sex_text_pill);
                    break;
                case 303:
                    addItem(R.drawable.ic_sex_interrupted, R.string.record_content_sex_text_interrupted);
                    break;
            }

            // symptom must not be null. Codes are found with contains, so one string can hold
            // several and each code found adds its item; item order follows these checks, not the
            // string, so "401,403" gives cold before headache.
            String symptom = record.getSymptom();
            DLog.logDebug("mira", "symptom:" + symptom);
            // Only an exact "0" adds the none item, so a string that holds other codes as well
            // does not show it.
            if (symptom.equals("0")) {
                addItem(R.drawable.ic_symptom_none, R.string.record_content_text_normal);
            }
            if (symptom.contains("403")) {

                addItem(R.drawable.ic_symptom_cold, R.string.record_content_symptom_text_cold);
            }
            if (symptom.contains("404")) {
                addItem(R.drawable.ic_symptom_chest_pain, R.string.record_content_symptom_text_chest_pain);
            }
            if (symptom.contains("401")) {
                addItem(R.drawable.ic_symptom_headache, R.string.record_content_symptom_text_headache);
            }


            if (symptom.contains("402")) {
                addItem(R.drawable.ic_symptom_acne, R.string.record_content_symptom_text_acne);
            }
            if (symptom.contains("406")) {
                addItem(R.drawable.ic_symptom_lum, R.string.record_content_symptom_text_lum);
            }
            if (symptom.contains("407")) {
                addItem(R.drawable.ic_symptom_bloat, R.string.record_content_symptom_text_bloat);
            }
            if (symptom.contains("405")) {
                addItem(R.drawable.ic_symptom_emesis, R.string.record_content_symptom_text_emesis);
            }

            // habbit must not be null, and items follow the order of these checks, so "14" puts
            // sleep before water.
            String habbit = record.getHabbies();
            // Habits are matched one character at a time, so any stored code that contains that
            // digit shows that icon; 0 is "all habits", as the record screen stores it.
            if (habbit.contains("0")) {
                addItem(R.drawable.ic_habit_all, R.string.record_content_habit_text_all);
            }
            if (habbit.contains("4")) {
                addItem(R.drawable.ic_habit_sleep, R.string.record_content_habit_text_sleep);
            }
            if (habbit.contains("2")) {
                addItem(R.drawable.ic_habit_run, R.string.record_content_habit_text_run);
            }
            if (habbit.contains("1")) {
                addItem(R.drawable.ic_habit_drink, R.string.record_content_habit_text_water);
            }
            if (habbit.contains("3")) {
                addItem(R.drawable.ic_habit_eat, R.string.record_content_habit_text_eat);
            }
        }
    }


    /**
     * fillItems, then notifies the adapter, so the view updates even when there is no record.
     */
    public void reloadItems(Date date) {
        fillItems(date);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads values from its own items field but kinds from RecordView.items in getItemViewType;
     * both are the same list for as long as fillItems keeps refilling it in place.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Item> items;

        public Adapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Kind 0 maps to view type 0 and anything else to 1; createHolder and bindHolder both
            // switch on this.
            return RecordView.this.items.get(position).kind == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(ViewHolder holder, int position) {
            // Each branch touches only the views that belong to the layout created for its type.
            if (getItemViewType(position) == 1) {
                holder.labelView.setText(items.get(position).getLabelRes());
                holder.iconView.setImageResource(items.get(position).getIconRes());
            } else {
                // Sets the circle to the percent computed in fillItems.
                holder.progressView.setProgress(items.get(position).value);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress_bar_big, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress_bar, parent, false);
            }
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            TextView labelView;
            ImageView iconView;
            CircleProgressBar progressView;

            public ViewHolder(View convertView) {
                super(convertView);
                rowView = convertView.findViewById(R.id.item_container);
                labelView = (TextView) convertView.findViewById(R.id.label_view);
                iconView = (ImageView) convertView.findViewById(R.id.icon_view);
                progressView = (CircleProgressBar) convertView.findViewById(R.id.circle_progress_bar);

            }
        }
    }

    /**
     * Either a progress item (kind 0, with value set) or an icon item (kind 1, with icon and label
     * resources set); the fields the other kind uses stay 0.
     */
    private class Item {
        private int value;
        private int iconRes;
        private int labelRes;
        private int kind = 0;//0,is big circle;1,is icon 

        public Item(int value) {
            this.value = value;
            this.kind = 0;
        }

        public Item(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            kind = 1;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }
}
