/*
 * Robolectric tests of the wiki screens: the card list, the full list for one sub-catalog, and the
 * article screen. Rows are views with id container, collected in depth-first order, and their
 * titles are compared with expected article titles. Each click is checked through the intent it
 * starts, read from Robolectric's shadow of the activity, and the next screen is built from that
 * intent.
 */
package com.zennora.sheday.ui.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.sheday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WikiScreensTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The article rows under the view, in order.
     */
    private static List<View> rows(View view) {
        // A container is collected without searching its own children, so a row is never counted
        // twice. Other view groups are searched child by child, which keeps the rows in on-screen
        // order.
        List<View> rows = new ArrayList<>();
        if (view.getId() == R.id.container) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static List<String> rowTitles(View view) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(view)) {
            titles.add(text(row, R.id.title));
        }
        return titles;
    }

    /**
     * The card at the index among card_list's children; the cast expects each card to be a
     * ViewGroup.
     */
    private static ViewGroup card(Activity wiki, int index) {
        return (ViewGroup) ((ViewGroup) wiki.findViewById(R.id.card_list)).getChildAt(index);
    }

    /**
     * Builds the intent under the key ArticleActivity is expected to read, "articleId".
     */
    private static Intent articleIntent(long id) {
        return new Intent().putExtra("articleId", id);
    }

    @Test
    public void wikiShowsACardPerSubCatalogWithItsFirstArticles() {
        Activity wiki = Robolectric.buildActivity(WikiActivity.class).setup().get();

        // Three sub-catalog cards, each expected to show exactly two article rows.
        assertEquals(3, ((ViewGroup) wiki.findViewById(R.id.card_list)).getChildCount());
        assertEquals("Your period", text(card(wiki, 0), R.id.title));
        assertEquals(Arrays.asList("Your period has started", "Light flow"), rowTitles(card(wiki, 0)));
        assertEquals("Fertility", text(card(wiki, 1), R.id.title));
        assertEquals(Arrays.asList("Your fertile window", "Know your ovulation"), rowTitles(card(wiki, 1)));
        assertEquals("Health", text(card(wiki, 2), R.id.title));
        assertEquals(Arrays.asList("Easing cramps", "Protection that works"), rowTitles(card(wiki, 2)));
    }

    @Test
    public void moreOpensTheWholeListWhoseRowOpensTheArticle() {
        Activity wiki = Robolectric.buildActivity(WikiActivity.class).setup().get();
        // Tapping "more" on the second card must start the list screen with the sub-catalog's name
        // and isfaq set to true.
        card(wiki, 1).findViewById(R.id.more_container).performClick();
        Intent more = shadowOf(wiki).getNextStartedActivity();
        assertEquals(WikiListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Fertility", more.getStringExtra("subcatalog"));
        assertTrue(more.getBooleanExtra("isfaq", false));

        // The list is built from that intent, and its title is expected to equal the subcatalog
        // extra.
        Activity list = Robolectric.buildActivity(WikiListActivity.class, more).setup().get();
        assertEquals("Fertility", list.getTitle().toString());
        View listView = list.findViewById(R.id.article_list);
        assertEquals(Arrays.asList("Your fertile window", "Know your ovulation", "Taking care while pregnant",
                "Intimacy and your cycle"), rowTitles(listView));
        // The third row, "Taking care while pregnant", must open the article with id 10.
        rows(listView).get(2).performClick();
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(10L, article.getLongExtra("articleId", 0L));
    }

    @Test
    public void aCardRowOpensItsArticle() {
        Activity wiki = Robolectric.buildActivity(WikiActivity.class).setup().get();
        // The first row of the Health card, "Easing cramps", must open article 7, the same id the
        // article test below loads.
        rows(card(wiki, 2)).get(0).performClick();
        Intent article = shadowOf(wiki).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(7L, article.getLongExtra("articleId", 0L));
    }

    @Test
    public void articleShowsItsTitleAndText() {
        Activity article = Robolectric.buildActivity(ArticleActivity.class, articleIntent(7L)).setup().get();
        // Searches from the decor view so that any view in the window can match the ids.
        assertEquals("Easing cramps", text(article.getWindow().getDecorView(), R.id.title));
        assertTrue(text(article.getWindow().getDecorView(), R.id.content).startsWith("Warmth on the belly"));
    }

    @Test
    public void anUnknownArticleClosesTheScreen() {
        // An id with no article must make the activity finish during setup.
        Activity article = Robolectric.buildActivity(ArticleActivity.class, articleIntent(999L)).setup().get();
        assertTrue(article.isFinishing());
    }
}
