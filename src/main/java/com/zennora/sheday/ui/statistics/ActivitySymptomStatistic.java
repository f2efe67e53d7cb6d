/*
 * Lists symptom statistics in a vertical RecyclerView, with one row per item from
 * AnalyseManager.getSymptomItems showing an icon, a title, a progress bar and a formatted count.
 * The items are read once in onCreate, so the list does not change while the screen stays open.
 * onStart reports the screen to the app's screen tracking each time it becomes visible.
 */
package com.zennora.sheday.ui.statistics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.statistics.model.SymptomItem;

import java.util.List;

public class ActivitySymptomStatistic extends BaseActivity {

    private RecyclerView symptomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom_analyse);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        symptomList = (RecyclerView) findViewById(R.id.content_view);

        symptomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // A null list yields an empty screen, because getItemCount returns 0 for it.
        SymptomAdapter adapter = new SymptomAdapter(AnalyseManager.getSymptomItems());
        symptomList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this,ActivitySymptomStatistic.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps the list it is given as it is, without copying; there is no setter, so showing other
     * items needs a new adapter.
     */
    private class SymptomAdapter extends RecyclerView.Adapter<SymptomAdapter.ViewHolder> {

        private List<SymptomItem> items;

        public SymptomAdapter(List<SymptomItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * All four row values come from the item at this position; the progress value goes
         * straight to the ProgressBar, so it is measured against that bar's maximum.
         */
        public void bindHolder(ViewHolder holder, int position) {
            holder.iconView.setImageResource(items.get(position).getIconRes());
            holder.titleView.setText(items.get(position).getTitle());
            holder.progressBar.setProgress(items.get(position).getProgress());
            // The count text is formatted through the application instance from SheDayApp, with
            // the item's value filled into fmt_symptom_count.
            holder.valueView.setText(SheDayApp.getInstance().getString(R.string.fmt_symptom_count, items.get(position).getValue()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself;
            // passing parent still lets the row's layout params apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_symptom_analyse, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            ImageView iconView;
            TextView titleView;
            TextView valueView;
            ProgressBar progressBar;

            public ViewHolder(View convertView) {
                super(convertView);
                rowView = convertView.findViewById(R.id.container);
                iconView = (ImageView) convertView.findViewById(R.id.icon);
                titleView = (TextView) convertView.findViewById(R.id.title);
                progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                valueView = (TextView) convertView.findViewById(R.id.value_text);
            }
        }
    }
}
