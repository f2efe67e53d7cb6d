/*
 * Lists the encyclopedia by sub-catalog. For each name ArticleDBManager.getSubCatalogs returns, a
 * FaqCardView is added to card_list and filled through setSubCatalog, so the cards appear in the
 * order the names come back.
 */
package com.zennora.sheday.ui.wiki;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.ArticleDBManager;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.statistics.views.FaqCardView;

/**
 * The encyclopedia: one card per sub-catalog with its first articles and a link to all of them.
 */
public class WikiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout cardList = (LinearLayout) findViewById(R.id.card_list);
        for (String subCatalog : ArticleDBManager.getSubCatalogs()) {
            FaqCardView card = new FaqCardView(this);
            cardList.addView(card);
            // Each card receives only its sub-catalog name, and the card does its own filling from
            // that name.
            card.setSubCatalog(subCatalog);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, WikiActivity.class.getSimpleName());
    }
}
