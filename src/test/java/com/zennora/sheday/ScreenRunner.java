package com.zennora.sheday;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.entity.Day;
import com.zennora.sheday.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * What the screens' tests share: running what a screen posted, finding a shown text or a day's
 * cell.
 */
public class ScreenRunner {

    /**
     * Runs what the screens posted: the main thread, with the clock moved on, their workers and
     * the analyses they asked for.
     */
    public static void settle() {
        // Four rounds, because work posted in one round (a worker's result sent back, an analysis
        // it started) only runs in the next. Each round moves the main clock 300 ms, 1.2 s in all.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quit) {
                        // a screen that closed has quit its worker's looper: nothing is left to run
                    }
                }
            }
            Intent analysis;
            // Started services are only recorded, so each analysis is built and handled here, in
            // order, until none is left.
            while ((analysis = shadowOf(SheDayApp.getInstance()).getNextStartedService()) != null) {
                Robolectric.buildIntentService(AnalyseDataIntentService.class, analysis).create().handleIntent();
            }
        }
        // A last pass for what the final round posted to the main thread, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the screens posted to their workers, and nothing of what these posted back. */
    public static void runWorkersOnly() {
        // The main looper is left alone, so whatever the workers post back stays queued for the
        // test to inspect first.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // an earlier test's worker that has ended can no longer be idled
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** the threads with one of these names that started after the snapshot was taken */
    public static Set<Thread> threadsStartedSince(Set<Thread> snapshot, String... names) {
        Set<Thread> started = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Names must match exactly. Threads already in the snapshot are left out even while
            // they still run.
            if (!snapshot.contains(thread) && Arrays.asList(names).contains(thread.getName())) {
                started.add(thread);
            }
        }
        return started;
    }

    /** Waits up to two seconds for each thread, and fails with its name if one still runs. */
    public static void assertThreadsEnd(Set<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // The joins run one after another, so the whole wait can reach 2 s per thread.
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /** the position of a day's cell in a month grid of Day items */
    public static int cellPosition(GridView grid, Date date) {
        Day day = DateUtils.toDay(date);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            // Compares with Day.equals, so the grid's items must be Day objects.
            if (day.equals(grid.getAdapter().getItem(position))) {
                return position;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /**
     * Depth-first. Returns the first TextView whose whole text equals the given text, or null if
     * none does.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
