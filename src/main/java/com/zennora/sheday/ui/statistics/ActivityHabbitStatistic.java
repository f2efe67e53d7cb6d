/*
 * Shows a scrolling list of habit statistics, one row per HabbitItem, each with an icon, a title,
 * a progress bar and a count. The list is read once from AnalyseManager in onCreate and handed to
 * the inner adapter. It is not refreshed while the activity stays alive. onStart reports the
 * screen to the app's tracker each time the activity becomes visible.
 */
package com.zennora.sheday.ui.statistics;

import android.os.Bundle;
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
import com.zennora.sheday.ui.statistics.model.HabbitItem;

import java.util.List;

public class ActivityHabbitStatistic extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habbit_analyse);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the toolbar's up arrow. setSupportActionBar must run first or
        // getSupportActionBar returns no bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.content_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list is fetched on the UI thread at creation only, so data that changes later
        // appears only when the activity is recreated.
        HabbitAdapter habbitAdapter = new HabbitAdapter(AnalyseManager.getHabbitItems());
        recyclerView.setAdapter(habbitAdapter);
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
        // Runs on every start, so returning from another screen counts as a new view.
        SheDayApp.getInstance().trackScreen(this, ActivityHabbitStatistic.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Binds each HabbitItem to a row inflated from list_item_habbit_analyse and keeps the item
     * list it was given.
     */
    private class HabbitAdapter extends RecyclerView.Adapter<HabbitAdapter.ViewHolder> {

        private List<HabbitItem> items;

        public HabbitAdapter(List<HabbitItem> items) {
            this.items = items;
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false keeps the row unattached, because RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_habbit_analyse, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.icon.setImageResource(items.get(position).getIconRes());
            holder.title.setText(items.get(position).getTitle());
            // The item's progress value goes straight to the ProgressBar, so it is read against
            // that bar's max from the layout.
            holder.progress.setProgress(items.get(position).getProgress());
            // The count is formatted through the fmt_habbit_count string resource using the
            // application context.
            holder.value.setText(SheDayApp.getInstance().getString(R.string.fmt_habbit_count, items.get(position).getValue()));
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list instead of failing.
            return items == null ? 0 : items.size();
        }

        /**
         * Caches the row's child views so binding does not look them up again for each position.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            View container;
            ImageView icon;
            TextView title;
            ProgressBar progress;
            TextView value;
            
            public ViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);
                // All of these ids must exist in the inflated row layout.
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                progress = (ProgressBar) itemView.findViewById(R.id.progress);
                value = (TextView) itemView.findViewById(R.id.value);
            }
        }
    }
}
