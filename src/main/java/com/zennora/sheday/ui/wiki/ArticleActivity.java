/*
 * Shows one encyclopedia article's title and content, found by the id in the launching intent;
 * WikiListActivity starts it with the id of the tapped row under the same key.
 */
package com.zennora.sheday.ui.wiki;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.ArticleDBManager;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.ui.main.BaseActivity;

/**
 * One article, the one whose id is in the extra "articleId"; the screen closes when there is no
 * such article.
 */
public class ArticleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id falls back to 0L; whatever that lookup returns, a null result
        // ends the screen before any layout is set.
        Article article = ArticleDBManager.getArticle(getIntent().getLongExtra("articleId", 0L));
        if (article == null) {
            finish();
            // finish() does not stop onCreate, so without this return the code below would use the
            // null article.
            return;
        }
        setContentView(R.layout.activity_article);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.content)).setText(article.getContent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, ArticleActivity.class.getSimpleName());
    }
}
