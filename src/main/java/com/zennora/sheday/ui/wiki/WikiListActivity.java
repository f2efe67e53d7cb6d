/*
 * Shows every article of one sub-catalog in a vertical RecyclerView. The name arrives in the
 * "subcatalog" extra and is used both as the screen title and as the query to
 * ArticleDBManager.getArticles. The inner adapter binds each article's title and content to a row,
 * and a tap starts ArticleActivity with the article's id under "articleId", the key that screen
 * reads.
 */
package com.zennora.sheday.ui.wiki;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.ArticleDBManager;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.ui.main.BaseActivity;

import java.util.List;

/**
 * All articles of the sub-catalog in the extra "subcatalog", titled with it; a row opens the
 * article.
 */
public class WikiListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_list);
        // Null when the extra is absent; the value goes to the title and the query as it is.
        String subCatalog = getIntent().getStringExtra("subcatalog");
        setTitle(subCatalog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView articleList = (RecyclerView) findViewById(R.id.article_list);
        articleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list is loaded once, on the UI thread; onStart does not reload it, so changes to the
        // articles show only when the screen is created again.
        articleList.setAdapter(new ArticleAdapter(ArticleDBManager.getArticles(subCatalog, 0)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, WikiListActivity.class.getSimpleName());
    }

    /**
     * An inner class rather than a static one so a row's listener can use WikiListActivity.this to
     * start ArticleActivity.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

        private final List<Article> articles;

        public ArticleAdapter(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for its layout params, with false because RecyclerView attaches
            // the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wiki, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final so the anonymous listener can capture it. Each bind sets a new listener, so a
            // recycled row opens the article it shows now, not the one it was first bound to.
            final Article article = articles.get(position);
            holder.titleView.setText(article.getTitle());
            // The summary gets the whole content text; how much of it is visible is up to the row
            // layout.
            holder.summaryView.setText(article.getContent());
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WikiListActivity.this, ArticleActivity.class);
                    // The key must match the one ArticleActivity reads with getLongExtra.
                    intent.putExtra("articleId", article.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Looks up the three views once per inflated row, so binding does not search the layout
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            TextView titleView;
            TextView summaryView;

            public ViewHolder(View view) {
                super(view);
                rowView = view.findViewById(R.id.container);
                titleView = (TextView) view.findViewById(R.id.title);
                summaryView = (TextView) view.findViewById(R.id.summary_view);
            }
        }
    }
}
