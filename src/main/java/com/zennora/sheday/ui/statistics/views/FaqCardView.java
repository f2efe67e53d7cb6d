/*
 * A card that shows up to two FAQ articles for one sub-catalog, with a "more" row that opens the
 * full wiki list for it. The view starts with an empty adapter. setSubCatalog sets the title and
 * loads the articles, then either hides the card or hands the new list to the adapter and
 * refreshes it. Tapping a row opens that article by id, and the more row passes the current
 * sub-catalog and an isfaq flag to WikiListActivity.
 */
package com.zennora.sheday.ui.statistics.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.data.encyclopedia.ArticleDBManager;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.ui.wiki.ArticleActivity;
import com.zennora.sheday.ui.wiki.WikiListActivity;

import java.util.ArrayList;
import java.util.List;

public class FaqCardView extends LinearLayout {

    private View contentView;
    private TextView titleView;
    private RecyclerView articleList;
    /**
     * This is only the empty starting list; setSubCatalog gives the adapter a new list rather than
     * filling this one.
     */
    private List<Article> articles = new ArrayList<>();
    private WikiAdapter adapter;
    private String subCatalog;

    public FaqCardView(Context context) {
        this(context, null);
    }

    public FaqCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaqCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root returns the card itself, so contentView is the whole
        // card, and hiding it in setSubCatalog hides everything.
        contentView = LayoutInflater.from(context).inflate(R.layout.card_faq_view, this);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) contentView.findViewById(R.id.title);
        articleList = (RecyclerView) contentView.findViewById(R.id.article_list);
        // Starts with an empty list, so the card shows no rows until setSubCatalog supplies some.
        adapter = new WikiAdapter(articles);
        articleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        articleList.setAdapter(adapter);
        // The more row is looked up on the card, which now holds the inflated layout.
        findViewById(R.id.more_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WikiListActivity.class);
                // Opens the list with the sub-catalog last passed to setSubCatalog; before that
                // call it sends null.
                intent.putExtra("subcatalog", subCatalog);
                intent.putExtra("isfaq", true);
                getContext().startActivity(intent);
            }
        });
    }

    public void setSubCatalog(String subCatalog) {
        this.subCatalog = subCatalog;
        // The sub-catalog name is also the card's title.
        titleView.setText(subCatalog);

        // At most two articles.
        List<Article> list = ArticleDBManager.getArticles(subCatalog, 2L);
        // Logs the count, treating a null result as 0.
        DLog.logDebug("mira", subCatalog + "article faq list size:" + (list == null ? 0 : list.size()));
        if (list == null || list.isEmpty()) {
            // The card is hidden when there are no articles, and shown again by a later call
            // with results.
            contentView.setVisibility(GONE);
            return;
        }
        contentView.setVisibility(VISIBLE);
        // The adapter keeps the returned list itself, and notifyDataSetChanged then redraws every
        // row.
        adapter.setArticles(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads whatever list it was last given: first the card's empty list, then each list from
     * setSubCatalog.
     */
    private final class WikiAdapter extends RecyclerView.Adapter<WikiAdapter.ViewHolder> {

        private List<Article> articles;

        public WikiAdapter(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wiki, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * position is final because the click listener reads it later, at tap time, from the list
         * the adapter holds then; each bind sets a new listener, replacing the one from the row's
         * earlier use.
         */
        public void bindHolder(ViewHolder holder, final int position) {
            holder.titleView.setText(articles.get(position).getTitle());
            // The summary line shows the article's content.
            holder.summaryView.setText(articles.get(position).getContent());
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ArticleActivity.class);
                    // ArticleActivity receives only the article id under the "articleId" key.
                    intent.putExtra("articleId", articles.get(position).getId());
                    getContext().startActivity(intent);
                }
            });
        }

        public void setArticles(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public int getItemCount() {
            return articles == null ? 0 : articles.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            TextView titleView;
            ImageView iconView;
            TextView summaryView;

            public ViewHolder(View view) {
                super(view);
                rowView = view.findViewById(R.id.container);
                titleView = (TextView) view.findViewById(R.id.title);
                iconView = (ImageView) view.findViewById(R.id.icon);
                summaryView = (TextView) view.findViewById(R.id.summary_view);
            }
        }
    }
}
