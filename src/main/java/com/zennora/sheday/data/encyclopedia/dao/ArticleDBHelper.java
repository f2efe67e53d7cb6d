/*
 * Hands out a shared ORMLite helper whose Article DAO is created on first use and dropped when the
 * last user releases it. Table creation and seeding from a bundled JSON array both happen inside
 * onCreate, so the articles are written once per database file.
 */
package com.zennora.sheday.data.encyclopedia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennora.library.utils.DLog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;

/**
 * The encyclopedia's database. It is filled from assets/articles.json when first created; a
 * process-wide singleton with a reference count, like RecordDBHelper.
 */
public class ArticleDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "ArticleDBHelper";
    private static final String DATABASE_NAME = "article.db";
    private static final int DATABASE_VERSION = 1;

    private static ArticleDBHelper helper = null;
    private static int usageCounter = 0;

    /**
     * Kept for onCreate, which reads the asset; it is the context of the first getHelper caller.
     */
    private final Context context;
    private Dao<Article, Long> articleDao = null;

    private ArticleDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Static synchronized, so the instance and count change under the same class lock that close
     * takes.
     */
    public static synchronized ArticleDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ArticleDBHelper(context);
        }
        usageCounter++;
        return helper;
    }

    @Override
    public void close() {
        synchronized (ArticleDBHelper.class) {
            // Only the call that brings the count to 0 closes the database and clears the
            // singleton; e.g. get, get, close leaves it open with count 1.
            if (--usageCounter == 0) {
                super.close();
                articleDao = null;
                helper = null;
            }
        }
    }

    public Dao<Article, Long> getArticleDao() throws SQLException {
        if (articleDao == null) {
            articleDao = getDao(Article.class);
        }
        return articleDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // try-with-resources closes the asset reader however the block ends.
        try (Reader reader = new InputStreamReader(context.getAssets().open("articles.json"), "UTF-8")) {
            TableUtils.createTableIfNotExists(connectionSource, Article.class);
            // The DAO is built from the connection source that onCreate is given, not taken from
            // the cached articleDao field.
            Dao<Article, Long> dao = DaoManager.createDao(connectionSource, Article.class);
            // Gson maps each JSON object's keys onto Article fields by name; e.g.
            // [{"id":1,"title":"..."}] creates one row with id 1.
            for (Article article : new Gson().fromJson(reader, Article[].class)) {
                dao.create(article);
            }
        } catch (Exception e) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so rethrowing rolls back the
            // table and rows and leaves the version unset; the next open runs onCreate again.
            DLog.logError(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
