/*
 * Reads encyclopedia articles through ArticleDBHelper with ORMLite queries. Each method takes the
 * shared helper, runs one query and releases the helper in finally, so the reference count stays
 * balanced even when a query fails. A SQLException is logged and gives an empty list or null.
 */
package com.zennora.sheday.data.encyclopedia;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.data.encyclopedia.dao.ArticleDBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The encyclopedia's reads: its sub-catalogs, their articles and one article by id.
 */
public class ArticleDBManager {

    private static final String TAG = "ArticleDBManager";

    /**
     * The sub-catalogs in the order of their first article.
     */
    public static List<String> getSubCatalogs() {
        List<String> subCatalogs = new ArrayList<>();
        ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
        try {
            QueryBuilder<Article, Long> builder = helper.getArticleDao().queryBuilder();
            // Only the subCatalog column is fetched, so the other fields of these Article objects
            // keep their defaults.
            builder.selectColumns("subCatalog");
            // Ordering by id lets the first appearance of each sub-catalog decide its place.
            builder.orderBy("id", true);
            for (Article article : builder.query()) {
                // contains keeps first-seen order; e.g. rows A, B, A, C give [A, B, C].
                if (!subCatalogs.contains(article.getSubCatalog())) {
                    subCatalogs.add(article.getSubCatalog());
                }
            }
        } catch (SQLException e) {
            DLog.logError(TAG, "Can't read the sub-catalogs", e);
        } finally {
            // Only lowers the shared count; the database stays open while other users hold the
            // helper.
            helper.close();
        }
        return subCatalogs;
    }

    /**
     * The sub-catalog's articles in id order; a limit of 0 or below means all of them.
     */
    public static List<Article> getArticles(String subCatalog, long limit) {
        List<Article> articles = new ArrayList<>();
        ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
        try {
            QueryBuilder<Article, Long> builder = helper.getArticleDao().queryBuilder();
            // SelectArg binds the name as a parameter, so quotes in it are not read as SQL.
            builder.where().eq("subCatalog", new SelectArg(subCatalog));
            builder.orderBy("id", true);
            // E.g. a limit of 3 returns the three lowest ids of the sub-catalog.
            if (limit > 0) {
                builder.limit(limit);
            }
            // Replaces the empty list only on success; after a failure the empty list is returned.
            articles = builder.query();
        } catch (SQLException e) {
            DLog.logError(TAG, "Can't read the articles of " + subCatalog, e);
        } finally {
            helper.close();
        }
        return articles;
    }

    /**
     * The article with this id, or null when there is none.
     */
    public static Article getArticle(long id) {
        Article article = null;
        ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
        try {
            // Null also results when the query throws, since article keeps its initial null.
            article = helper.getArticleDao().queryForId(id);
        } catch (SQLException e) {
            DLog.logError(TAG, "Can't read article " + id, e);
        } finally {
            helper.close();
        }
        return article;
    }
}
