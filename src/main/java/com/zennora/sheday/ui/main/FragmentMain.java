/*
 * Drives a home screen that shows a cycle summary (two progress rings, day counts, phase and
 * status labels, a chance percentage), a list of recommended articles, an instant-tips entry,
 * upload status and two step-by-step guide tips. Data is read on a private HandlerThread through
 * workerHandler, and each result is posted to mainHandler so that only the main thread touches
 * views. The lifecycle sets the call order: onCreate builds the broadcast filter, onCreateView
 * inflates the layout and binds views, onActivityCreated creates both handlers, and onStart and
 * onResume then post work that needs those handlers. Local broadcasts, received only between
 * onResume and onPause, trigger summary refreshes and update the upload status. ShareContext's
 * shared needLoading flag tells this screen to show the spinner and refresh once, and each path
 * that acts on the flag clears it.
 */
package com.zennora.sheday.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennora.sheday.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.data.encyclopedia.PushManager;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.rateus.RateUsDialog;
import com.zennora.sheday.rateus.RateUsHelper;
import com.zennora.sheday.serverapi.uploadrecord.UploadRecordReceiver;
import com.zennora.sheday.ui.dialog.PickDateDialog;
import com.zennora.sheday.ui.newrecord.RecordAnalyseManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.settings.ThirdLoginActivity;
import com.zennora.sheday.ui.statistics.ActivityMonthAnalyse;
import com.zennora.sheday.ui.wiki.ArticleActivity;
import com.zennora.sheday.ui.wiki.WikiActivity;
import com.zennora.sheday.utils.FbAnalyseUtils;
import com.zennora.view.PreferenceView;

import eu.davidea.flipview.FlipView;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentMain extends Fragment {

    /**
     * Hands every action to handleBroadcast. It is registered in onResume and unregistered in
     * onPause, so broadcasts sent while the screen is paused are not seen here. A local broadcast
     * is delivered on the main thread, so handleBroadcast may touch views directly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(context, intent);
        }
    };

    /**
     * Picks one branch per action. Any action not listed in broadcastFilter never arrives here, so
     * a new action needs both a filter entry in onCreate and a branch below.
     */
    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Period data has changed or its analysis has finished. The rings are hidden behind the
        // progress spinner, the loading flag is cleared, and the summary is rebuilt.
        if (ACTION_UPDATE_PERIOD_LIST.equals(action) || ACTION_DATA_UPDATE.equals(action)) {
            primarySeekBar.setVisibility(View.GONE);
            secondarySeekBar.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            ShareContext.getInstance().setNeedLoading(false);
            refreshSummary();
        } else if (ACTION_UPLOAD_DATA_START.equals(action)) {
            // Only the layout is made visible here; the text view's own visibility is set in the
            // done branch.
            uploadStatusText.setText(R.string.upload_started);
            uploadStatusLayout.setVisibility(View.VISIBLE);
        } else if (ACTION_UPLOAD_DATA_DONE.equals(action)) {
            // A done broadcast that has no "result" extra reads as 0 and is shown as a successful
            // upload.
            int result = intent.getIntExtra("result", 0);
            uploadStatusText.setVisibility(View.VISIBLE);
            // The login animation is hidden first so that it stays visible only while the last
            // result was -1.
            if(loginAnimation.getVisibility() == View.VISIBLE){
                loginAnimation.setVisibility(View.GONE);
            }
            // Result codes: 0 is done, -2 is no network, -1 needs login and shows the login
            // animation, and any other value, such as 1 or -3, is shown as failed.
            switch (result) {
                case 0:
                    uploadStatusText.setText(R.string.upload_done);
                    break;
                case -2:
                    uploadStatusText.setText(R.string.upload_no_network);
                    break;
                case -1:
                    uploadStatusText.setText(R.string.upload_login_needed);
                    loginAnimation.setVisibility(View.VISIBLE);
                    break;
                default:
                    uploadStatusText.setText(R.string.upload_failed);
                    break;
            }
        } else {
            // A settings broadcast refreshes only when another part of the app has set
            // needLoading. The flag is cleared before the refresh, so a second settings broadcast
            // does nothing until the flag is set again.
            if(ACTION_SETTING_DONE.equals(action)){
                if(ShareContext.getInstance().isNeedLoading()){
                    primarySeekBar.setVisibility(View.GONE);
                    secondarySeekBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    ShareContext.getInstance().setNeedLoading(false);
                    refreshSummary();
                }
            }
        }
    }

    /**
     * All five actions are added to broadcastFilter in onCreate. The two upload actions are taken
     * from UploadRecordReceiver, so their strings live there.
     */
    private static final String ACTION_UPDATE_PERIOD_LIST = "update_period_action";
    private static final String ACTION_DATA_UPDATE = "com.zennora.sheday.sync.data.update";
    private static final String ACTION_UPLOAD_DATA_START = UploadRecordReceiver.ACTION_START;
    private static final String ACTION_UPLOAD_DATA_DONE = UploadRecordReceiver.ACTION_DONE;
    private static final String ACTION_SETTING_DONE = "com.shedayapp.setting.done";
    /**
     * Built once in onCreate and reused on every onResume registration.
     */
    private IntentFilter broadcastFilter;

    /**
     * Set in onCreateView before bindViews runs; every view lookup goes through it.
     */
    private View rootView;
    private View contentView;
    private CircularProgressView progressView;
    /**
     * Both rings are hidden in bindViews and are shown only by refreshSummary's main-thread step,
     * which gives them the same progress value.
     */
    private CircleSeekBar primarySeekBar;
    private CircleSeekBar secondarySeekBar;
    private FlipView flipView;

    private TextView dateText;
    /**
     * The first tip belongs to the calendar and the second to the wiki. Each has an animation and
     * a static icon, and exactly one of the two is shown: the animation while the guide is
     * pending, the icon after it is tapped.
     */
    private LottieAnimationView secondTipAnimation;
    private LottieAnimationView firstTipAnimation;
    private ImageView secondTipIcon;
    private ImageView firstTipIcon;
    /**
     * Tapping this entry hides it and shows instantTipsRecyclerView in its place.
     */
    private PreferenceView instantTipsView;
    private RecyclerView instantTipsRecyclerView;

    private TextView statusLabel;

    private TextView percentText;
    private TextView phaseLabel;
    private TextView cycleDaysText;
    private TextView periodStatusText;
    private TextView nextDaysText;
    private TextView uploadStatusText;
    private LinearLayout uploadStatusLayout;
    private LottieAnimationView loadingAnimation;

    private ImageView quickStartButton;

    private RecyclerView wikiRecyclerView;
    private TextView headerText;

    /**
     * This same list object is handed to wikiAdapter in bindViews, so the adapter sees each
     * in-place change made by loadArticles.
     */
    private List<Article> articles = new ArrayList<>();
    private WikiAdapter wikiAdapter;

    /**
     * handlerThread runs workerHandler's tasks in post order on one background thread. mainHandler
     * is bound to the thread that runs onActivityCreated. Both are null until onActivityCreated.
     */
    private HandlerThread handlerThread;
    private Handler workerHandler;
    private Handler mainHandler;

    /**
     * Made visible when an upload finishes with result -1; tapping it opens the login screen.
     */
    private LottieAnimationView loginAnimation;

    /**
     * Binds each article's title and content into a list_item_article_tip row. Tapping a row logs
     * an analytics event and opens ArticleActivity with the article id. Request code 2 makes
     * onActivityResult consider the rate-us dialog on return.
     */
    private class WikiAdapter extends RecyclerView.Adapter<WikiAdapter.ViewHolder> {



        class ViewHolder extends RecyclerView.ViewHolder {

            View cardView;
            TextView titleText;
            ImageView iconView;
            TextView contentText;
            View dividerView;

            public ViewHolder(View itemView) {
                super(itemView);
                // The row layout is shared with WikiInstantAdapter, so both adapters depend on the
                // same view ids.
                cardView = itemView.findViewById(R.id.article_tip_card);
                titleText = (TextView) itemView.findViewById(R.id.title);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                contentText = (TextView) itemView.findViewById(R.id.article_tip_content);
                dividerView = itemView.findViewById(R.id.article_tip_divider);
            }
        }

        private List<Article> articles;

        public WikiAdapter(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_tip, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.titleText.setText(articles.get(position).getTitle());
            holder.contentText.setText(articles.get(position).getContent());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WkAnalyticsAgent.onEvent("wiki_healthtips");
                    SheDayApp.getInstance().trackEvent("wiki_healthtips");
                    Intent intent = new Intent(getContext(), ArticleActivity.class);
                    intent.putExtra("articleId", articles.get(position).getId());
                    startActivityForResult(intent, 2);
                }
            });
            // Only the last item has no divider below it.
            if (position == articles.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of failing.
            return articles == null ? 0 : articles.size();
        }
    }

    /**
     * Shows the in-time articles with the same row layout and binding rules as WikiAdapter. It
     * logs a different analytics event and uses the same request code 2. A new instance with a
     * freshly fetched list is built on each tap of the entry.
     */
    private class WikiInstantAdapter extends RecyclerView.Adapter<WikiInstantAdapter.ViewHolder> {

        private List<Article> articles;

        /**
         * The list comes from PushManager.getInTimeArticles at the moment of the tap; getItemCount
         * treats null as empty.
         */
        public WikiInstantAdapter(List<Article> articles){
            this.articles = articles;
        }
        class ViewHolder extends RecyclerView.ViewHolder {

            View cardView;
            TextView titleText;
            ImageView iconView;
            TextView contentText;
            View dividerView;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.article_tip_card);
                titleText = (TextView) itemView.findViewById(R.id.title);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                contentText = (TextView) itemView.findViewById(R.id.article_tip_content);
                dividerView = itemView.findViewById(R.id.article_tip_divider);
            }
        }

        @Override
        public WikiInstantAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_tip, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.titleText.setText(articles.get(position).getTitle());
            holder.contentText.setText(articles.get(position).getContent());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WkAnalyticsAgent.onEvent("wiki_instanttips_article");
                    SheDayApp.getInstance().trackEvent("wiki_instanttips_article");
                    Intent intent = new Intent(getContext(), ArticleActivity.class);
                    intent.putExtra("articleId", articles.get(position).getId());
                    startActivityForResult(intent, 2);
                }
            });
            // As in WikiAdapter, only the last row hides its divider. In a two-item list, row 0
            // shows a divider and row 1 does not.
            if (position == articles.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return articles == null ? 0 : articles.size();
        }
    }
    /**
     * Queries recommended articles on the worker thread, then replaces the shared list on the main
     * thread. It is called from every onStart, so each return to the screen queries again.
     */
    private void loadArticles() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // query articles
                final List<Article> articleList = PushManager.getRecommendArticles(2L);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves the earlier articles in place, so the list
                        // never empties after a failed query.
                        if (articleList != null && !articleList.isEmpty()) {
                            // This list is the same object the WikiAdapter holds, so it is changed
                            // in place, never reassigned, on the main thread together with the
                            // adapter's notification.
                            articles.clear();
                            for (Article article : articleList) {
                                articles.add(article);
                            }
                        }
                        // Called even when the list was left unchanged; the adapter simply rebinds
                        // the rows it already has.
                        wikiAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Looks up every view from rootView and installs the click listeners, so it must run after
     * inflation and before any handler task touches views. It does not load data; onStart and
     * onResume do that.
     */
    private void bindViews() {
        contentView = rootView.findViewById(R.id.home_summary);
        progressView = (CircularProgressView) rootView.findViewById(R.id.home_summary_progress);
        primarySeekBar = (CircleSeekBar) rootView.findViewById(R.id.home_cycle_ring);
        secondarySeekBar = (CircleSeekBar) rootView.findViewById(R.id.home_chance_ring);
        dateText = (TextView) rootView.findViewById(R.id.home_date);
        secondTipAnimation = (LottieAnimationView) rootView.findViewById(R.id.home_wiki_tip_animation);
        firstTipAnimation = (LottieAnimationView) rootView.findViewById(R.id.home_calendar_tip_animation);
        secondTipIcon = (ImageView) rootView.findViewById(R.id.home_wiki_tip_icon);
        firstTipIcon = (ImageView) rootView.findViewById(R.id.home_calendar_tip_icon);
        instantTipsView = (PreferenceView) rootView.findViewById(R.id.home_instant_tips_entry);
        statusLabel = (TextView) rootView.findViewById(R.id.home_status_label);
        phaseLabel = (TextView) rootView.findViewById(R.id.home_phase_label);
        cycleDaysText = (TextView) rootView.findViewById(R.id.home_cycle_days);
        nextDaysText = (TextView) rootView.findViewById(R.id.home_next_days);
        periodStatusText = (TextView) rootView.findViewById(R.id.home_period_status);
        uploadStatusLayout = (LinearLayout)rootView.findViewById(R.id.home_upload_layout);
        loginAnimation = (LottieAnimationView) rootView.findViewById(R.id.home_login_animation);
        // Opens the login screen with no extra check, because the animation is visible only after
        // a login-needed upload result.
        loginAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ThirdLoginActivity.class);
                startActivity(intent);
            }
        });
        loadingAnimation = (LottieAnimationView)rootView.findViewById(R.id.home_loading_animation);
        uploadStatusText = (TextView)rootView.findViewById(R.id.home_upload_text);
        // The tap acts only while the label shows the login-needed message. It compares the shown
        // text with the resource string, so the upload-done, no-network and failed texts ignore
        // taps.
        uploadStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence s = uploadStatusText.getText();
                if(s != null && getString(R.string.upload_login_needed).equals(s.toString())){
                    WkAnalyticsAgent.onEvent("login");
                    SheDayApp.getInstance().trackEvent("login");
                    Intent intent = new Intent(getContext(), ThirdLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        flipView = (FlipView) rootView.findViewById(R.id.home_summary_flip);
        // Logs one event per flip, whichever direction flipUp reports.
        flipView.setOnFlippingListener(new FlipView.OnFlippingListener() {
            @Override
            public void onFlipped(FlipView flipView, boolean flipUp) {
                WkAnalyticsAgent.onEvent("check_bigcircle");
            }
        });
        // The button and the wider entry row share openQuickRecord, so both show the same dialog
        // and the same button icon swap.
        quickStartButton = (ImageView) rootView.findViewById(R.id.home_quick_record_button);
        quickStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuickRecord();
            }
        });
        rootView.findViewById(R.id.home_quick_record_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuickRecord();
            }
        });

        // The rings stay hidden until refreshSummary has values for them.
        primarySeekBar.setVisibility(View.GONE);
        secondarySeekBar.setVisibility(View.GONE);

        Date date = new Date();
        // %tb gives the abbreviated month name and %te the day of month without a leading zero, in
        // the default locale; for example, March 5 becomes "Mar 5". It is set once per view
        // creation, so the date does not change while the view stays alive.
        dateText.setText(String.format("%tb %te", date, date));

        secondTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWiki();
            }
        });
        firstTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthCalendar();
            }
        });
        rootView.findViewById(R.id.home_calendar_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthCalendar();
            }
        });
        // The tip is marked as seen before the wiki opens, once per tap as the calendar tip does.
        secondTipAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefHelper.setWikiGuideShown(true);
                openWiki();
                secondTipAnimation.setVisibility(View.GONE);
                secondTipAnimation.loop(false);
                secondTipIcon.setVisibility(View.VISIBLE);
            }
        });
        // Each tap builds a new WikiInstantAdapter. The in-time articles are read here on the main
        // thread, unlike the check in onResume, which reads them on the worker. The tap is stored
        // through PrefHelper.setInstantTipsClicked.
        instantTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WkAnalyticsAgent.onEvent("wiki_instanttips_click");
                instantTipsView.setVisibility(View.GONE);
                instantTipsRecyclerView.setVisibility(View.VISIBLE);
                WikiInstantAdapter adapter = new WikiInstantAdapter(PushManager.getInTimeArticles(-1L));
                instantTipsRecyclerView.setAdapter(adapter);
                PrefHelper.setInstantTipsClicked(true);
            }
        });
        // The calendar guide flag is stored before the calendar opens, so onStart does not animate
        // this tip again.
        firstTipAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefHelper.setCalendarGuideShown(true);
                openMonthCalendar();
                firstTipAnimation.setVisibility(View.GONE);
                firstTipAnimation.loop(false);
                firstTipIcon.setVisibility(View.VISIBLE);
            }
        });
        headerText = (TextView) rootView.findViewById(R.id.home_chance_title);
        percentText = (TextView) rootView.findViewById(R.id.home_chance_percent);
        wikiRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_health_tips_list);
        // The adapter gets the field list itself, not a copy, which is what lets loadArticles
        // update it in place.
        wikiAdapter = new WikiAdapter(articles);

        // Both lists use a vertical, non-reversed linear layout.
        wikiRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),  LinearLayoutManager.VERTICAL, false));
        wikiRecyclerView.setAdapter(wikiAdapter);
        instantTipsRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_instant_tips_list);
        instantTipsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),  LinearLayoutManager.VERTICAL, false));
        flipView = (FlipView) rootView.findViewById(R.id.home_summary_flip);

    }

    /**
     * Uses request code 2, the same code as the article rows, so returning from either leads to
     * the same rate-us check.
     */
    private void openWiki() {
        WkAnalyticsAgent.onEvent("wiki");
        SheDayApp.getInstance().trackEvent("wiki");
        Intent intent = new Intent(getContext(), WikiActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 3 reaches the same rate-us check as code 2 in onActivityResult.
     */
    private void openMonthCalendar() {
        WkAnalyticsAgent.onEvent("check_calendar");
        SheDayApp.getInstance().trackEvent("check_calendar");
        Intent intent = new Intent(getContext(), ActivityMonthAnalyse.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Swaps the button to its open icon while the date dialog is up. The dismiss listener restores
     * the normal icon however the dialog closes.
     */
    private void openQuickRecord() {
        WkAnalyticsAgent.onEvent("record_quickstart");
        SheDayApp.getInstance().trackEvent("record_quickstart");
        quickStartButton.setImageResource(R.drawable.ic_quick_record_open);
        AppCompatDialog dialog = new PickDateDialog(getActivity(), R.style.PickDateTheme);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                quickStartButton.setImageResource(R.drawable.ic_quick_record);
            }
        });
        dialog.show();
    }

    /**
     * Reads every value it needs on the worker thread, then applies them all in one main-thread
     * task. Because the worker is a single thread and both handlers keep post order, overlapping
     * calls apply their results in the order they were called. Callers are onResume,
     * handleBroadcast and nothing else shown here.
     */
    public void refreshSummary() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cycle length and the bleeding length are used both for the ring percentage
                // and for the 16-day rule below.
                final int cycleLen = UserHelper.getCycle();
                final int periodLen = UserHelper.getBleedingCycle();
                // Integer arithmetic: with cycleLen 28 and getDaysUntilNextPeriod() returning 7, this
                // gives 100 * 21 / 28 = 75. If the cycle length is 0, this throws
                // ArithmeticException on the worker thread.
                final int percent = 100 * (cycleLen - RecordAnalyseManager.getDaysUntilNextPeriod()) / cycleLen;
                // Decides both the big-circle label and which day count is shown.
                final boolean inPeriodWindow = PushManager.isInCycleWindow();
                final boolean isOvulation = RecordAnalyseManager.isOvulation();
                final RecordAnalyseManager.Status status = RecordAnalyseManager.getCurrentStatus();
                // The count shown in the big circle depends on the period window.
                // getDaysLeftInPeriod() is used inside it, getDaysUntilNextPeriod() outside.
                final int cycleDays = inPeriodWindow
                        ? RecordAnalyseManager.getDaysLeftInPeriod() : RecordAnalyseManager.getDaysUntilNextPeriod();
                // isOvulation chooses between the days left in the fertile window and the days
                // until it starts.
                final int fertileToNextDays = isOvulation
                        ? RecordAnalyseManager.getDaysLeftInFertileWindow() : RecordAnalyseManager.getDaysUntilFertileWindow();
                // A fraction; it is turned into a whole percentage on the main thread.
                final double pregnantChance = AnalyseManager.getPregnantPercentByDate(new Date());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked because the worker may finish after the fragment has been
                        // detached; in that case nothing is shown.
                        if (!isDetached()) {
                            // The spinner shown by handleBroadcast or onStart is hidden here once
                            // values are ready.
                            contentView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                            primarySeekBar.setVisibility(View.VISIBLE);
                            secondarySeekBar.setVisibility(View.VISIBLE);
                            // A full ring is shown as empty. With cycleLen 28 and zero days until
                            // the next period, percent is 100 * 28 / 28 = 100, so both rings are
                            // set to 0.
                            primarySeekBar.setCurProcess(percent == 100 ? 0: percent);
                            secondarySeekBar.setCurProcess(percent == 100 ? 0: percent);
                            if (inPeriodWindow) {
                                statusLabel.setText(R.string.home_period_days_left);
                                // length is the digit count of the number. The span shrinks
                                // everything after the first length characters to 30% size. For 12
                                // days, length is 2, so the unit after "12" is drawn small when
                                // the formatted text begins with the number.
                                int length = String.valueOf(cycleDays).length();
                                // Below 2 (0, 1 or negative), the number is joined with
                                // home_unit_day instead of being formatted through home_days.
                                if(cycleDays < 2){
                                    SpannableString spannableString
                                            = new SpannableString(cycleDays + SheDayApp.getInstance().getString(R.string.home_unit_day));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    cycleDaysText.setText(spannableString);
                                }else{
                                    SpannableString spannableString
                                            = new SpannableString(SheDayApp.getInstance().getString(R.string.home_days, cycleDays));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    cycleDaysText.setText(spannableString);
                                }

                            } else {
                                // Same two formats as the period branch; only the label differs.
                                statusLabel.setText(R.string.home_next_period_in);
                                int length = String.valueOf(cycleDays).length();
                                if(cycleDays < 2){
                                    SpannableString spannableString
                                            = new SpannableString(cycleDays + SheDayApp.getInstance().getString(R.string.home_unit_day));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    cycleDaysText.setText(spannableString);
                                }else{
                                    SpannableString spannableString
                                            = new SpannableString(SheDayApp.getInstance().getString(R.string.home_days, cycleDays));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    cycleDaysText.setText(spannableString);
                                }
                            }
                            // When the cycle length minus the period length is 16 or less, the
                            // ovulation phase texts are skipped and the fallback labels are shown,
                            // whatever isOvulation and status say.
                            if (cycleLen - periodLen <= 16) {
                                phaseLabel.setText(R.string.home_phase_short_cycle);
                                nextDaysText.setText(R.string.home_next_short_cycle);
                            } else if (isOvulation) {
                                phaseLabel.setText(R.string.home_fertile_ends_in);
                                int length = String.valueOf(fertileToNextDays).length();
                                if(fertileToNextDays < 2){
                                    SpannableString spannableString
                                            = new SpannableString(String.valueOf(fertileToNextDays) + SheDayApp.getInstance().getString(R.string.home_unit_day));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nextDaysText.setText(spannableString);
                                }else{
                                    SpannableString spannableString
                                            = new SpannableString(SheDayApp.getInstance().getString(R.string.home_days, fertileToNextDays));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nextDaysText.setText(spannableString);
                                }


                            } else {
                                // The count here is the number of days until the fertile window
                                // starts, as chosen above.
                                phaseLabel.setText(R.string.home_fertile_starts_in);
                                int length = String.valueOf(fertileToNextDays).length();
                                if(fertileToNextDays < 2){
                                    SpannableString spannableString
                                            = new SpannableString(String.valueOf(fertileToNextDays) + SheDayApp.getInstance().getString(R.string.home_unit_day));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nextDaysText.setText(spannableString);
                                }else{
                                    SpannableString spannableString
                                            = new SpannableString(SheDayApp.getInstance().getString(R.string.home_days, fertileToNextDays));
                                    spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nextDaysText.setText(spannableString);
                                }

                            }
                            // The cast truncates, so a chance of 0.456 shows as 45, and the "%"
                            // after the two digits is drawn at 30% size.
                            int percentInt = (int)(pregnantChance * 100);
                            int length = String.valueOf(percentInt).length();
                            SpannableString spannableString
                                    = new SpannableString(percentInt + "%");
                            spannableString.setSpan(new RelativeSizeSpan(0.3f), length, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            percentText.setText(spannableString);

                            // Same 16-day rule as the phase texts: cycle 20 with period 5 gives
                            // 15, so the safe status is shown whatever status says.
                            if (cycleLen - periodLen <= 16) {
                                periodStatusText.setText(R.string.home_status_safe);
                            } else {
                                // OVULATION maps to the fertile text, PERIOD to the period text,
                                // and any other status to the safe text.
                                if(status == RecordAnalyseManager.Status.OVULATION){
                                    periodStatusText.setText(R.string.home_status_fertile);
                                }else if(status == RecordAnalyseManager.Status.PERIOD){
                                    periodStatusText.setText(R.string.home_status_period);
                                }else{
                                    periodStatusText.setText(R.string.home_status_safe);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before bindViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_main, null);
        bindViews();

        return rootView;
    }

    /**
     * Sets up the guide tips, reloads the articles, scrolls to the top and shows the spinner when
     * another part of the app asked for a reload. The actual summary refresh happens in onResume,
     * which follows.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The first tip animates once a flow is recorded, until its tip is tapped. The second
        // tip needs the first one seen, so the two tips are shown one after the other.
        if (PrefHelper.hasRecordedFlow() && !PrefHelper.isCalendarGuideShown()) {
            firstTipIcon.setVisibility(View.GONE);
            firstTipAnimation.setVisibility(View.VISIBLE);
            firstTipAnimation.invalidate();
            firstTipAnimation.loop(true);
            firstTipAnimation.playAnimation();
        }
        if (PrefHelper.isCalendarGuideShown() && !PrefHelper.isWikiGuideShown()) {
            secondTipIcon.setVisibility(View.GONE);
            secondTipAnimation.setVisibility(View.VISIBLE);
            secondTipAnimation.invalidate();
            secondTipAnimation.loop(true);
            secondTipAnimation.playAnimation();
        }

        loadArticles();
        // Posted so that the scroll runs on a later pass of the main loop, after onStart has
        // returned. mainHandler exists by now because onActivityCreated comes before onStart.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.home_scroll).scrollTo(0, 0);
            }
        });
        // Only the spinner is shown and the flag cleared here; the refreshSummary call in onResume
        // (when setup is done) hides the spinner again.
        if(ShareContext.getInstance().isNeedLoading()){
            primarySeekBar.setVisibility(View.GONE);
            secondarySeekBar.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            ShareContext.getInstance().setNeedLoading(false);
        }
        // Until setup is done, the rings and the spinner are all hidden, and onResume skips
        // refreshSummary.
        if(!PrefHelper.isSetupDone()){
            primarySeekBar.setVisibility(View.GONE);
            secondarySeekBar.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
        // Played on every start and cancelled in onStop, so it runs only while the screen is
        // started.
        loadingAnimation.playAnimation();
    }

    /**
     * Creates both handlers. Every method that posts work (loadArticles, refreshSummary, onStart
     * and onResume) needs them, so none may run before this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no looper argument, the handler is bound to the calling thread's looper, here the
        // main thread.
        mainHandler = new Handler();

        // The worker thread is quit in onDestroy.
        handlerThread = new HandlerThread("FragmentMain", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        // The looper is available once start() has run; getLooper waits for the thread to prepare
        // it.
        workerHandler = new Handler(handlerThread.getLooper());

        // Runs 2000 ms (2 seconds) after creation, on the worker thread, behind any task posted
        // before it.
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RateUsHelper.recordLaunch();
                FbAnalyseUtils.logAppActivated();
                FbAnalyseUtils.logUserStatus();
                FbAnalyseUtils.logCycleSettings();
            }
        }, 2000);
    }

    /**
     * Refreshes the summary only after setup, posts the instant-tips check, and registers the
     * receiver last. A broadcast that arrives afterwards can queue a second refresh behind the
     * first one.
     */
    @Override
    public void onResume() {
        super.onResume();
        DLog.logDebug("main_debug", "-----onresume----ShareContext.getInstance().isNeedLoading():"+ShareContext.getInstance().isNeedLoading());
        if(PrefHelper.isSetupDone()){
            refreshSummary();
        }
        // The impression events are logged on every resume, whether or not any in-time articles
        // exist.
        Runnable instantTipImpressionTask = new Runnable() {
            @Override
            public void run() {
                // The in-time articles are read on the worker thread. Only the visibility change and
                // the impression events are sent back to the main thread.
                final boolean hasTips = !PushManager.getInTimeArticles(1L).isEmpty();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WkAnalyticsAgent.onEvent("wiki_instanttips_impression");
                        SheDayApp.getInstance().trackEvent("wiki_instanttips_impression");
                        // The tips entry is visible when there are in-time articles.
                        instantTipsView.setVisibility(hasTips ? View.VISIBLE : View.GONE);
                    }
                });
            }
        };
        // Runs on the worker after any refreshSummary task posted just above.
        workerHandler.post(instantTipImpressionTask);
        // BroadcastReceiver init
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, broadcastFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopped where onStart plays it again.
        loadingAnimation.cancelAnimation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops tasks that have not started yet, and later posts to
        // workerHandler are not run.
        handlerThread.quit();
    }

    /**
     * Builds the filter before the first onResume uses it. The receiver itself is registered only
     * in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(ACTION_UPDATE_PERIOD_LIST);
        broadcastFilter.addAction(ACTION_DATA_UPDATE);
        broadcastFilter.addAction(ACTION_UPLOAD_DATA_START);
        broadcastFilter.addAction(ACTION_UPLOAD_DATA_DONE);
        broadcastFilter.addAction(ACTION_SETTING_DONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes come from openWiki and the article rows (2) and from openMonthCalendar
        // (3). resultCode and data are not read, so the check runs however the child screen
        // closed.
        switch (requestCode) {
            // Falls through on purpose: returning from the calendar or the wiki may show the
            // rate-us dialog. RateUsHelper.setRateUsShown(true) is called before showing it.
            case 3:
            case 2:
                if (RateUsHelper.shouldShowRateUs()) {
                    RateUsHelper.setRateUsShown(true);
                    RateUsDialog rateUsDialog = new RateUsDialog(getContext(), R.style.RateUsTheme);
                    rateUsDialog.show();
                }
            default:
                break;

        }
    }
}
