/*
 * Shows and edits the record of one selected day: five groups of StatusModel items in horizontal
 * lists, seven expression check boxes, a diary field and a habit progress bar, with a week
 * calendar to pick the day and a period indicator. A tap first changes the in-memory models and
 * redraws the list, then writes a Record keyed by selectedDate through an ORMLite Dao. Status
 * saves run on the single background HandlerThread behind processHandler, while diary and
 * expression saves run on the UI thread. After a write the calendar decorators are refreshed,
 * DataSyncProxy.syncDate is called and needSync is set, which makes onStop broadcast an upload
 * start. analyseProxy is rebuilt for the selected month under SYNC_LOCK and gives the period
 * status that picks the indicator icons and the action of the period edit button. onCreate builds
 * the views and handlers and posts the delayed first load; onStart registers the sync receiver and
 * reloads once the decorator exists; onStop unregisters the receiver.
 */
package com.zennora.sheday.ui.newrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.j256.ormlite.dao.Dao;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseMonthManager;
import com.zennora.sheday.analyse.AnalyseProxy;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.ui.newrecord.decorator.RecordDayDecorator;
import com.zennora.sheday.ui.statistics.ActivityStatistics;
import com.zennora.sheday.utils.DensityUtil;
import com.zennora.view.DragDisabledSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import noman.weekcalendar.WeekCalendar;
import noman.weekcalendar.decorator.DayDecorator;
import noman.weekcalendar.listener.OnDateClickListener;
import noman.weekcalendar.listener.OnWeekChangeListener;

import org.joda.time.DateTime;

/**
 * Each save method opens a RecordDBHelper, uses its record Dao and closes the helper in a finally
 * block, so no helper stays open between saves.
 */
public class RecordActivity extends BaseActivity {
    private final String TAG = RecordActivity.class.getSimpleName();

    /**
     * Created on the worker thread by the delayed setup in onCreate and handed to the calendar on
     * the UI thread. It is null before that, and onStart checks for this.
     */
    private RecordDayDecorator dayDecorator;
    private ImageView backButton;

    /**
     * Listens for the sync data update action, and only while the activity is started.
     */
    private IntentFilter syncFilter;
    private BroadcastReceiver syncReceiver;

    /**
     * uiHandler posts to the main thread. processHandler posts to the processRecord background
     * thread created in onCreate.
     */
    private Handler uiHandler;
    private Handler processHandler;

    private RecyclerView flowList;
    private RecyclerView crampsList;
    private RecyclerView sexList;
    private RecyclerView symptomList;
    private RecyclerView habitList;
    private LinearLayout tipLayout;
    private TextView dayText;
    private DragDisabledSeekBar habitSeekBar;
    private TextView habitProgressText;
    private TextView monthText;
    private ImageView periodIcon;
    private ImageView periodIconSmall;
    private LinearLayout periodEditLayout;

    private EditText diaryEdit;
    private ImageView diarySaveButton;

    private CheckBox expressionBox1;
    private CheckBox expressionBox2;
    private CheckBox expressionBox3;
    private CheckBox expressionBox4;
    private CheckBox expressionBox5;
    private CheckBox expressionBox6;
    private CheckBox expressionBox7;

    private ImageView statisticsButton;

    /**
     * One list per group, filled once by initStatusModels. The adapters hold these same list
     * objects, and handleStatusClick, bindRecord and clearAll change the models' isFinished flags
     * in place.
     */
    private List<StatusModel> flowModels = new ArrayList<>();
    private List<StatusModel> crampsModels = new ArrayList<>();
    private List<StatusModel> sexModels = new ArrayList<>();
    private List<StatusModel> symptomModels = new ArrayList<>();
    private List<StatusModel> habitModels = new ArrayList<>();

    private InputMethodManager inputMethodManager;
    /**
     * Group types stored in each StatusModel. handleStatusClick and saveRecordAndSync switch on
     * them.
     */
    private final int TYPE_FLOW = 0;
    private final int TYPE_CRAMPS = 1;
    private final int TYPE_SEX = 2;
    private final int TYPE_SYMPTOM = 3;
    private final int TYPE_HABIT = 4;


    /**
     * Set after each successful write, and onStop then broadcasts an upload start. Nothing in this
     * class sets it back to false, so it stays set for the life of the activity.
     */
    private boolean needSync = false;
    // True while a stored record is shown, so the listeners don't save what is only being shown.
    private boolean binding = false;
    private WeekCalendar weekCalendar;
    /**
     * The day that every load, save, sync and period action works on. It starts as the current
     * moment.
     */
    private Date selectedDate;
    /**
     * Written by loadRecord on the worker thread and read by the bindRecord calls posted to the UI
     * thread.
     */
    private Record currentRecord;
    /**
     * Built for one month at a time by initProxy and asked for the period status of a day. Every
     * use goes through SYNC_LOCK.
     */
    private AnalyseProxy analyseProxy = new AnalyseProxy();
    /**
     * The last status shown by updatePeriodIndicator. It chooses the action of the period edit
     * layout and starts at 2.
     */
    private int periodState = 2;
    // Guards analyseProxy, which is used from both the UI thread and the worker thread.
    public static final Byte[] SYNC_LOCK = new Byte[0];

    /**
     * Routes a tap on a status item to its group, selected by the model's type, which is one of
     * the TYPE_ constants. Flow, cramps and sex allow one choice at most, and tapping the chosen
     * item again clears it. Symptoms allow many choices, but code 0 ("normal") excludes all
     * others. For habits, code 0 ("all") toggles every item, and each of the four other items is
     * worth 25 points on the seek bar. Every branch refreshes its list before saving, so the UI
     * shows the change while the save runs on the worker thread.
     */
    private void handleStatusClick(StatusModel statusModel) {
        switch (statusModel.getType()) {
            case TYPE_FLOW:
                WkAnalyticsAgent.onEvent("record_flow");
                SheDayApp.getInstance().trackEvent("record_flow");

                // Items are compared by reference. This works because the adapter passes the same
                // objects that this list holds. Tapping the chosen item clears it; tapping another
                // item moves the choice there.
                for (StatusModel model : flowModels) {
                    if (model == statusModel) {
                        model.setFinished(!model.isFinished());
                    } else {
                        model.setFinished(false);
                    }
                }
                flowList.getAdapter().notifyDataSetChanged();

                // The save is posted after the redraw. When the worker runs it, it reads
                // isFinished from these same objects.
                saveRecordAndSync(flowModels);
                // The flag is set on the first tap in this group, whether that tap selected or
                // cleared an item.
                if (!PrefHelper.hasRecordedFlow()) {
                    PrefHelper.setRecordedFlow(true);
                }
                break;
            case TYPE_CRAMPS:

                for (StatusModel model : crampsModels) {
                    if (model == statusModel) {
                        model.setFinished(!model.isFinished());
                        // The event is sent only when the tap selects the item, not when it clears
                        // it.
                        if (model.isFinished()) {
                            WkAnalyticsAgent.onEvent("record_cramps");
                            SheDayApp.getInstance().trackEvent("record_cramps");
                        }
                    } else {
                        model.setFinished(false);
                    }
                }
                crampsList.getAdapter().notifyDataSetChanged();

                saveRecordAndSync(crampsModels);
                break;
            case TYPE_SEX:
                for (StatusModel model : sexModels) {
                    if (model == statusModel) {
                        model.setFinished(!model.isFinished());

                        if (model.isFinished()) {
                            // Events are keyed by the item codes set in initStatusModels: 0, 301,
                            // 302 and 303.
                            if (model.getCount() == 0) {
                                WkAnalyticsAgent.onEvent("record_papapa_no");
                                SheDayApp.getInstance().trackEvent("record_papapa_no");
                            } else if (model.getCount() == 301) {
                                WkAnalyticsAgent.onEvent("record_papapa_condom");
                                SheDayApp.getInstance().trackEvent("record_papapa_condom");
                            } else if (model.getCount() == 302) {

                                WkAnalyticsAgent.onEvent("record_papapa_pill");
                                SheDayApp.getInstance().trackEvent("record_papapa_pill");
                            } else if (model.getCount() == 303) {
                                WkAnalyticsAgent.onEvent("record_papapa_nature");
                                SheDayApp.getInstance().trackEvent("record_papapa_nature");
                            }
                        }
                    } else {
                        model.setFinished(false);
                    }
                }
                sexList.getAdapter().notifyDataSetChanged();

                saveRecordAndSync(sexModels);
                break;
            case TYPE_SYMPTOM:
                // isFinished is the state the tapped item is about to take. It is computed before
                // any model changes.
                boolean isFinished = !statusModel.isFinished();

                // Selecting the code 0 item clears every other symptom. Clearing it touches
                // nothing else, so the group can end up with no choice at all.
                if (statusModel.getCount() == 0) {
                    if (isFinished) {
                        for (StatusModel model : symptomModels) {
                            if (model.getCount() == 0) {
                                WkAnalyticsAgent.onEvent("record_discomfort_normal");
                                SheDayApp.getInstance().trackEvent("record_discomfort_normal");
                                model.setFinished(true);
                            } else {
                                model.setFinished(false);
                            }
                        }
                    } else {
                        statusModel.setFinished(false);
                    }
                } else {
                    // Any other symptom is toggled on its own, and the other selected symptoms
                    // stay selected.
                    statusModel.setFinished(isFinished);
                    if (isFinished) {
                        if (statusModel.getCount() == 0) {
                            WkAnalyticsAgent.onEvent("record_discomfort_normal");
                            SheDayApp.getInstance().trackEvent("record_discomfort_normal");
                        } else if (statusModel.getCount() == 402) {
                            WkAnalyticsAgent.onEvent("record_discomfort_acne");
                            SheDayApp.getInstance().trackEvent("record_discomfort_acne");
                        } else if (statusModel.getCount() == 407) {
                            WkAnalyticsAgent.onEvent("record_discomfort_bloat");
                            SheDayApp.getInstance().trackEvent("record_discomfort_bloat");
                        } else if (statusModel.getCount() == 404) {
                            WkAnalyticsAgent.onEvent("record_discomfort_chest_pain");
                            SheDayApp.getInstance().trackEvent("record_discomfort_chest_pain");
                        } else if (statusModel.getCount() == 403) {
                            WkAnalyticsAgent.onEvent("record_discomfort_cold");
                            SheDayApp.getInstance().trackEvent("record_discomfort_cold");
                        } else if (statusModel.getCount() == 401) {
                            WkAnalyticsAgent.onEvent("record_discomfort_headache");
                            SheDayApp.getInstance().trackEvent("record_discomfort_headache");
                        } else if (statusModel.getCount() == 406) {
                            WkAnalyticsAgent.onEvent("record_discomfort_lum");
                            SheDayApp.getInstance().trackEvent("record_discomfort_lum");
                        } else if (statusModel.getCount() == 405) {
                            WkAnalyticsAgent.onEvent("record_discomfort_emesis");
                            SheDayApp.getInstance().trackEvent("record_discomfort_emesis");
                        }

                        // Selecting a real symptom drops code 0. The loop stops at the first match
                        // because only one item has that code.
                        for (StatusModel model : symptomModels) {
                            if (model.getCount() == 0) {
                                model.setFinished(false);
                                break;
                            }
                        }
                    }
                }
                symptomList.getAdapter().notifyDataSetChanged();
                saveRecordAndSync(symptomModels);

                break;
            case TYPE_HABIT:
                // The code 0 item acts on the whole group. If it was not selected, all five items
                // become selected and the bar jumps to 100. Otherwise all five are cleared and the
                // bar drops to 0.
                if (statusModel.getCount() == 0) {
                    WkAnalyticsAgent.onEvent("record_healthyhabits_all");
                    SheDayApp.getInstance().trackEvent("record_healthyhabits_all");

                    if (!statusModel.isFinished()) {
                        for (StatusModel model : habitModels) {
                            model.setFinished(true);
                        }
                        habitSeekBar.setProgress(100);
                    } else {
                        for (StatusModel model : habitModels) {
                            model.setFinished(false);
                        }
                        habitSeekBar.setProgress(0);
                    }
                } else {
                    if (statusModel.getCount() == 3) {
                        WkAnalyticsAgent.onEvent("record_healthyhabits_fruits");
                        SheDayApp.getInstance().trackEvent("record_healthyhabits_fruits");
                    } else if (statusModel.getCount() == 1) {
                        WkAnalyticsAgent.onEvent("record_healthyhabits_water");
                        SheDayApp.getInstance().trackEvent("record_healthyhabits_water");
                    } else if (statusModel.getCount() == 2) {
                        WkAnalyticsAgent.onEvent("record_healthyhabits_exercises");
                        SheDayApp.getInstance().trackEvent("record_healthyhabits_exercises");
                    } else if (statusModel.getCount() == 4) {
                        WkAnalyticsAgent.onEvent("record_healthyhabits_sleepearly");
                        SheDayApp.getInstance().trackEvent("record_healthyhabits_sleepearly");
                    }

                    isFinished = !statusModel.isFinished();
                    statusModel.setFinished(isFinished);

                    // Each of the four single habits moves the bar by 25. For example, with water
                    // and exercise done the bar is at 50. Tapping fruits makes it 75, and tapping
                    // early sleep makes it 100, which also selects the code 0 item below.
                    int progress = habitSeekBar.getProgress();
                    habitSeekBar.setProgress(isFinished ? progress + 25 : progress - 25);

                    // Clearing any single habit also clears the code 0 item, because the group is
                    // no longer complete.
                    if (!isFinished) {
                        for (StatusModel model : habitModels) {
                            if (model.getCount() == 0) {
                                model.setFinished(false);
                            }
                        }
                    } else {
                        if (habitSeekBar.getProgress() == 100) {
                            for (StatusModel model : habitModels) {
                                if (model.getCount() == 0) {
                                    model.setFinished(true);
                                }
                            }
                        }
                    }
                }
                // showHabitProgress reads the bar, so it must run after the progress has been
                // changed above.
                habitList.getAdapter().notifyDataSetChanged();
                showHabitProgress();

                // The saved string includes code 0 when that item is selected. For example, with
                // every habit done it is "0,1,2,3,4".
                saveRecordAndSync(habitModels);
                break;
            default:

                break;
        }
    }

    /**
     * Writes the bar's value into the progress string and draws the text after the number at 70%
     * size. The length of the number comes from the bare progress value: with 75, start is 2, so
     * every character from index 2 on is shrunk. This lines up with the number only when the
     * string resource begins with the formatted value.
     */
    private void showHabitProgress() {
        String numString = habitSeekBar.getProgress() + "";
        int start = numString.length();
        String progressString = getString(R.string.record_content_title_progress,
                habitSeekBar.getProgress());
        int length = progressString.length();
        Spannable span = new SpannableString(progressString);
        span.setSpan(new RelativeSizeSpan(0.7f), start, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        habitProgressText.setText(span);
    }

    /**
     * Writes the diary text for selectedDate on the caller's thread. The emptiness check looks at
     * the whole screen, not just the diary: when nothing on the screen is set, the stored record
     * for that day is deleted instead. An existing record is marked as added by hand. A new record
     * gets the user id from preferences and the date as epoch milliseconds.
     */
    private void saveDiary(String diary) {
        if (isEmptyRecord()) {
            RecordDBManager.deleteRecordByDate(selectedDate);
        } else {
            RecordDBHelper helper = RecordDBHelper.getHelper(getApplicationContext());
            try {
                Dao<Record, Long> tableDao = helper.getRecordDao();
                Record record = RecordDBManager.getRecordByDate(selectedDate);
                if (record == null) {
                    record = new Record();
                    record.setUhid(PrefHelper.getUhid());
                    record.setDate(selectedDate.getTime());
                } else {
                    record.setAddByHand(true);
                }
                record.setDiary(diary);
                record.setUploaded(false);

                // createOrUpdate inserts the new record or updates the loaded one, matched by its
                // id.
                tableDao.createOrUpdate(record);

                // These lines run only when the write did not throw. An exception is caught below,
                // and the helper is still closed in finally.
                needSync = true;
                setResult(RESULT_OK);
            } catch (Exception e) {
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
        }
    }

    /**
     * Stores the selection of one status group for selectedDate on the worker thread. The group is
     * taken from the type of the first model, so the list must be non-empty and must contain only
     * one type. Calendar decorators are refreshed and a sync is requested after every write.
     */
    private void saveRecordAndSync(final List<StatusModel> models) {
        // All of the work below runs on the worker thread in post order, so two quick taps are
        // written one after the other.
        processHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list writes nothing, refreshes nothing and syncs nothing.
                if (models != null && !models.isEmpty()) {
                    DLog.logDebug(TAG, "----isEmptyRecord:" + isEmptyRecord());

                    RecordDBHelper helper = RecordDBHelper.getHelper(getApplicationContext());
                    boolean flowChanged = false;
                    boolean needAutoFill = false;
                    try {
                        Dao<Record, Long> tableDao = helper.getRecordDao();
                        // The record is read fresh from the database rather than taken from
                        // currentRecord, so writes made since the last load are kept.
                        Record record = RecordDBManager.getRecordByDate(selectedDate);
                        if (record == null) {
                            record = new Record();
                            record.setUhid(PrefHelper.getUhid());
                            record.setDate(selectedDate.getTime());
                        } else {
                            // An existing record is deleted instead of updated when its stored
                            // flow is not positive, nothing on the screen is set and it was not
                            // auto-filled. For example, clearing the only selected cramps item on
                            // a day with no other entries removes the row, refreshes the calendar
                            // and syncs the date. The method then returns before any write.
                            if (record.getFlow() <= 0 && isEmptyRecord() && !record.isAutoFilled()) {
                                RecordDBManager.deleteRecordByDate(selectedDate);
                                refreshCalendarDecorators();

                                DataSyncProxy.syncDate(selectedDate, false, true);
                                return;
                            } else {
                                record.setAddByHand(true);
                            }
                        }

                        // The first model only supplies the group type, which every model of one
                        // list shares.
                        StatusModel model = models.get(0);
                        String value = "";
                        int count = -1;
                        // value joins the codes of the selected items with commas, in list order.
                        // count keeps the code of the last selected item, or -1 when none is
                        // selected. With cold (403) and acne (402) selected, list order gives
                        // value "403,402" and count 402. Single-choice groups have at most one
                        // selected item, so their count is that item's code or -1.
                        for (StatusModel statusModel : models) {
                            if (statusModel.isFinished()) {
                                value = TextUtils.isEmpty(value) ? value + statusModel.getCount()
                                        : value + "," + statusModel.getCount();
                                count = statusModel.getCount();
                            }
                        }

                        switch (model.getType()) {
                            case TYPE_FLOW:
                                flowChanged = true;
                                // A positive flow code clears the removed-period mark. Clearing
                                // the flow stores -1. needAutoFill is only logged below.
                                if (count > 0) {
                                    record.setRemovedPeriod(false);
                                    needAutoFill = true;
                                } else {
                                    needAutoFill = false;
                                }

                                record.setFlow(count);
                                break;
                            case TYPE_CRAMPS:
                                record.setCramps(count);
                                break;
                            case TYPE_SEX:
                                record.setSex(count);
                                break;
                            case TYPE_SYMPTOM:
                                record.setSymptom(value);
                                break;
                            case TYPE_HABIT:
                                record.setHabbies(value);
                                break;
                            default:
                                break;
                        }
                        DLog.logDebug(TAG, "add record :" + record.toString());
                        if (needAutoFill) {
                            DLog.logDebug(TAG, "isNeedAutoFill:" + needAutoFill);
                        }

                        // The record is marked not uploaded before the write, so that state is
                        // stored together with the change. The flags after the write are skipped
                        // if it throws.
                        record.setUploaded(false);
                        tableDao.createOrUpdate(record);
                        needSync = true;
                        setResult(RESULT_OK);
                        PrefHelper.setRecordSynced(false);
                        ShareContext.getInstance().setNeedLoading(true);
                    } catch (Exception e) {
                    } finally {
                        if (helper != null) {
                            helper.close();
                        }
                    }

                    // The decorators are refreshed and the date synced even when the write above
                    // threw, because these lines sit outside the try.
                    refreshCalendarDecorators();
                    // A flow change passes different flags to syncDate and also redraws the week
                    // calendar on the UI thread. The other groups only sync.
                    if (!flowChanged) {
                        DataSyncProxy.syncDate(selectedDate, false, true);
                    } else {
                        DataSyncProxy.syncDate(selectedDate, true, false);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                weekCalendar.updateUi();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Resets all seven boxes, then checks each box whose digit appears in the stored string, for
     * example "2,5". Single-digit matching works only because the codes are 1..7.
     */
    private void showExpressions(Record record) {
        // Each of these calls fires checkedListener. bindRecord, the only caller, sets binding
        // first, so no save follows.
        expressionBox1.setChecked(false);
        expressionBox2.setChecked(false);
        expressionBox3.setChecked(false);
        expressionBox4.setChecked(false);
        expressionBox5.setChecked(false);
        expressionBox6.setChecked(false);
        expressionBox7.setChecked(false);

        // A null record or an empty expression string leaves all seven boxes unchecked.
        if (record != null && !TextUtils.isEmpty(record.getExpression())) {
            String expressions = record.getExpression();
            if (expressions.contains("1")) {
                expressionBox1.setChecked(true);
            }
            if (expressions.contains("2")) {
                expressionBox2.setChecked(true);
            }
            if (expressions.contains("3")) {
                expressionBox3.setChecked(true);
            }
            if (expressions.contains("4")) {
                expressionBox4.setChecked(true);
            }
            if (expressions.contains("5")) {
                expressionBox5.setChecked(true);
            }
            if (expressions.contains("6")) {
                expressionBox6.setChecked(true);
            }
            if (expressions.contains("7")) {
                expressionBox7.setChecked(true);
            }
        }
    }

    /**
     * Writes the expression string for selectedDate on the caller's thread, which is the UI thread
     * when the call comes from the box listener. Unlike saveDiary it does not check for an empty
     * screen; onExpressionChanged does that before calling it. After the write attempt the
     * decorators are refreshed and the date synced, whether or not the write succeeded.
     */
    private void saveExpression(String expressionValue) {
        RecordDBHelper helper = RecordDBHelper.getHelper(getApplicationContext());
        try {
            Dao<Record, Long> tableDao = helper.getRecordDao();
            Record record = RecordDBManager.getRecordByDate(selectedDate);
            if (record == null) {
                record = new Record();
                record.setUhid(PrefHelper.getUhid());
                record.setDate(selectedDate.getTime());
            } else {
                record.setAddByHand(true);
            }
            record.setExpression(expressionValue);
            record.setUploaded(false);
            tableDao.createOrUpdate(record);
            needSync = true;
            setResult(RESULT_OK);
        } catch (Exception e) {
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        refreshCalendarDecorators();

        DataSyncProxy.syncDate(selectedDate, false, true);
    }

    /**
     * Runs on the worker thread in the delayed setup and in onStart. Each caller then posts
     * bindRecord(currentRecord) to the UI thread, so the field is read after this write in post
     * order.
     */
    private void loadRecord() {
        currentRecord = RecordDBManager.getRecordByDate(selectedDate);
    }

    /**
     * Runs on the UI thread after the models are filled. It redraws the lists and then shows the
     * current record.
     */
    private void refreshAllAdapters() {
        flowList.getAdapter().notifyDataSetChanged();
        crampsList.getAdapter().notifyDataSetChanged();
        sexList.getAdapter().notifyDataSetChanged();
        symptomList.getAdapter().notifyDataSetChanged();
        habitList.getAdapter().notifyDataSetChanged();

        bindRecord(currentRecord);
    }

    /**
     * Appends the fixed items of every group, so it must run only once; the delayed setup in
     * onCreate is its only caller. The last argument is the code stored in Record and matched by
     * bindRecord: flow 101 to 104, cramps 0 and 201 to 203, sex 0 and 301 to 303, symptoms 0 and
     * 401 to 407, and habits 0 to 4. In symptoms and habits, code 0 is the special item handled in
     * handleStatusClick.
     */
    private void initStatusModels() {
        // flow models;
        flowModels.add(new StatusModel(TYPE_FLOW, R.drawable.ic_flow3, getString(R.string.flow1),
                101));
        flowModels.add(new StatusModel(TYPE_FLOW, R.drawable.ic_flow2, getString(R.string.flow2),
                102));
        flowModels.add(new StatusModel(TYPE_FLOW, R.drawable.ic_flow1, getString(R.string.flow3),
                103));
        flowModels.add(new StatusModel(TYPE_FLOW, R.drawable.ic_flow4, getString(R.string.flow4),
                104));

        crampsModels.add(new StatusModel(TYPE_CRAMPS, R.drawable.ic_cramps_normal,
                getString(R.string.record_content_text_normal), 0));
        crampsModels.add(new StatusModel(TYPE_CRAMPS, R.drawable.ic_cramps_abdomin,
                getString(R.string.record_content_cramps_text_abdomin_painful), 201));
        crampsModels.add(new StatusModel(TYPE_CRAMPS, R.drawable.ic_cramps_back,
                getString(R.string.record_content_cramps_text_back_painful), 202));
        crampsModels.add(new StatusModel(TYPE_CRAMPS, R.drawable.ic_cramps_lower,
                getString(R.string.record_content_cramps_text_lower_abdomin), 203));

        sexModels.add(new StatusModel(TYPE_SEX, R.drawable.ic_sex_none,
                getString(R.string.record_content_text_no), 0));
        sexModels.add(new StatusModel(TYPE_SEX, R.drawable.ic_sex_condom,
                getString(R.string.record_content_sex_text_condom), 301));
        sexModels.add(new StatusModel(TYPE_SEX, R.drawable.ic_sex_pill,
                getString(R.string.record_content_sex_text_pill), 302));
        sexModels.add(new StatusModel(TYPE_SEX, R.drawable.ic_sex_interrupted,
                getString(R.string.record_content_sex_text_interrupted), 303));

        // Symptom items are not in code order, and their list order decides the order of codes in
        // the saved string.
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_none,
                getString(R.string.record_content_text_normal), 0));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_cold,
                getString(R.string.record_content_symptom_text_cold), 403));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_chest_pain,
                getString(R.string.record_content_symptom_text_chest_pain), 404));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_headache,
                getString(R.string.record_content_symptom_text_headache), 401));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_acne,
                getString(R.string.record_content_symptom_text_acne), 402));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_lum,
                getString(R.string.record_content_symptom_text_lum), 406));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_bloat,
                getString(R.string.record_content_symptom_text_bloat), 407));
        symptomModels.add(new StatusModel(TYPE_SYMPTOM, R.drawable.ic_symptom_emesis,
                getString(R.string.record_content_symptom_text_emesis), 405));

        // Habit codes are single digits that differ from one another, so bindRecord can find them
        // in the stored string with contains.
        habitModels.add(new StatusModel(TYPE_HABIT, R.drawable.ic_habit_all,
                getString(R.string.record_content_habit_text_all), 0));
        habitModels.add(new StatusModel(TYPE_HABIT, R.drawable.ic_habit_drink,
                getString(R.string.record_content_habit_text_water), 1));
        habitModels.add(new StatusModel(TYPE_HABIT, R.drawable.ic_habit_run,
                getString(R.string.record_content_habit_text_run), 2));
        habitModels.add(new StatusModel(TYPE_HABIT, R.drawable.ic_habit_eat,
                getString(R.string.record_content_habit_text_eat), 3));
        habitModels.add(new StatusModel(TYPE_HABIT, R.drawable.ic_habit_sleep,
                getString(R.string.record_content_habit_text_sleep), 4));

        // Also resets selectedDate to the current moment, which happens after the 200 ms delay of
        // the setup.
        initSelectedDate();
    }

    /**
     * new Date() holds the current time of day as well as the date.
     */
    private void initSelectedDate() {
        selectedDate = new Date();
    }

    /**
     * One listener is shared by all seven expression boxes. It fires on programmatic setChecked as
     * well as on user taps; while a record is being shown it does nothing.
     */
    private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!binding) {
                onExpressionChanged();
            }
        }
    };

    /**
     * Scrolls the week calendar back to the week of the current day and shows the name of that
     * month. selectedDate, the bound record and the period indicator stay as they were.
     */
    private void goToToday() {
        WkAnalyticsAgent.onEvent("record_backtotoday");
        SheDayApp.getInstance().trackEvent("record_backtotoday");

        DateTime now = new DateTime();
        weekCalendar.setStartDate(new DateTime());

        // %tb formats the date as the abbreviated month name of the default locale.
        String month = String.format("%tb", now.toDate());
        monthText.setText(month);
    }

    /**
     * Must run before anything reads the boxes, because isEmptyRecord, clearAll and bindRecord
     * dereference them. onCreate calls it before posting the delayed setup.
     */
    private void bindExpressionBoxes() {
        expressionBox1 = (CheckBox) findViewById(R.id.expression_box_1);
        expressionBox2 = (CheckBox) findViewById(R.id.expression_box_2);
        expressionBox3 = (CheckBox) findViewById(R.id.expression_box_3);
        expressionBox4 = (CheckBox) findViewById(R.id.expression_box_4);
        expressionBox5 = (CheckBox) findViewById(R.id.expression_box_5);
        expressionBox6 = (CheckBox) findViewById(R.id.expression_box_6);
        expressionBox7 = (CheckBox) findViewById(R.id.expression_box_7);

        expressionBox1.setOnCheckedChangeListener(checkedListener);
        expressionBox2.setOnCheckedChangeListener(checkedListener);
        expressionBox3.setOnCheckedChangeListener(checkedListener);
        expressionBox4.setOnCheckedChangeListener(checkedListener);
        expressionBox5.setOnCheckedChangeListener(checkedListener);
        expressionBox6.setOnCheckedChangeListener(checkedListener);
        expressionBox7.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Called from the box listener on each checked change while not binding. When nothing on the
     * screen is set, the record for the day is deleted. Otherwise the checked boxes are turned
     * into a comma-separated list of their digits and saved.
     */
    private void onExpressionChanged() {
        if (isEmptyRecord()) {
            RecordDBManager.deleteRecordByDate(selectedDate);
        } else {
            String value = "";
            // Box 1 adds its digit with no comma, and the other boxes add a leading comma. So a
            // leading comma appears only when box 1 is unchecked, and it is cut off below. Boxes 2
            // and 5 give ",2,5", which becomes "2,5"; boxes 1 and 3 give "1,3".
            if (expressionBox1.isChecked()) {
                value += "1";
            }

            if (expressionBox2.isChecked()) {
                value += ",2";
            }

            if (expressionBox3.isChecked()) {
                value += ",3";
            }

            if (expressionBox4.isChecked()) {
                value += ",4";
            }

            if (expressionBox5.isChecked()) {
                value += ",5";
            }

            if (expressionBox6.isChecked()) {
                value += ",6";
            }

            if (expressionBox7.isChecked()) {
                value += ",7";
            }

            if (value.startsWith(",")) {
                value = value.substring(1, value.length());
            }

            // With no box checked but other fields set, value is empty and an empty expression is
            // stored.
            saveExpression(value);
        }
    }

    /**
     * Returns true only when no item in any of the five groups is selected, no expression box is
     * checked, the diary field is empty and the habit bar is at 0. It reads the models and widgets
     * as they are now, so callers get the on-screen state, not the stored record.
     */
    private boolean isEmptyRecord() {
        boolean empty = true;
        for (StatusModel model : flowModels) {
            if (model.isFinished()) {
                empty = false;
                break;
            }
        }
        for (StatusModel model : crampsModels) {
            if (model.isFinished()) {
                empty = false;
                break;
            }
        }
        for (StatusModel model : sexModels) {
            if (model.isFinished()) {
                empty = false;
                break;
            }
        }
        for (StatusModel model : symptomModels) {
            if (model.isFinished()) {
                empty = false;
                break;
            }
        }
        for (StatusModel model : habitModels) {
            if (model.isFinished()) {
                empty = false;
                break;
            }
        }
        if (!expressionBox1.isChecked() && !expressionBox2.isChecked() && !expressionBox3.isChecked()
                && !expressionBox4.isChecked() && !expressionBox5.isChecked()
                && !expressionBox6.isChecked() && !expressionBox7.isChecked()) {
        } else {
            empty = false;
        }

        if (TextUtils.isEmpty(diaryEdit.getText())) {
        } else {
            empty = false;
        }

        if (habitSeekBar.getProgress() == 0) {
        } else {
            empty = false;
        }

        return empty;
    }

    /**
     * Reloads the decorator's current month, then also selects the month of selectedDate when it
     * differs, and finally updates the next month with the flag set. Calendar.MONTH counts from 0,
     * so 1 is added before comparing with the decorator's month. For example, with the decorator
     * on month 3 and selectedDate in month 4 of the same year, selectMonth runs twice, first for 3
     * and then for 4. Callers use it from both the worker thread and the UI thread.
     */
    private void refreshCalendarDecorators() {
        int currentYear = dayDecorator.getCurrentMonth().getYear();
        int currentMonthOfYear = dayDecorator.getCurrentMonth().getMonth();
        dayDecorator.selectMonth(currentYear, currentMonthOfYear);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(selectedDate);
        int selectedYear = currentCalendar.get(Calendar.YEAR);
        int selectedMonthOfYear = currentCalendar.get(Calendar.MONTH) + 1;
        if (currentYear != selectedYear || currentMonthOfYear != selectedMonthOfYear) {
            dayDecorator.selectMonth(selectedYear, selectedMonthOfYear);
        }

        currentYear = dayDecorator.getNextMonth().getYear();
        currentMonthOfYear = dayDecorator.getNextMonth().getMonth();
        dayDecorator.getNextMonth().update(currentYear, currentMonthOfYear, true);
    }

    /**
     * Resets every group, the diary, the habit bar and the expressions.
     */
    public void clearAll() {
        for (StatusModel model : flowModels) {
            model.setFinished(false);
        }
        flowList.getAdapter().notifyDataSetChanged();

        for (StatusModel model : crampsModels) {
            model.setFinished(false);
        }
        crampsList.getAdapter().notifyDataSetChanged();

        for (StatusModel model : sexModels) {
            model.setFinished(false);
        }
        sexList.getAdapter().notifyDataSetChanged();

        for (StatusModel model : symptomModels) {
            model.setFinished(false);
        }
        symptomList.getAdapter().notifyDataSetChanged();

        for (StatusModel model : habitModels) {
            model.setFinished(false);
        }
        habitList.getAdapter().notifyDataSetChanged();

        // setText fires the diary watcher, but an empty text never saves, so clearing does not
        // write.
        diaryEdit.setText("");
        diaryEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(diaryEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        habitSeekBar.setProgress(0);
        showHabitProgress();

        // Each unchecked box fires checkedListener. bindRecord sets binding first; other callers
        // get onExpressionChanged for each box that was checked.
        expressionBox1.setChecked(false);
        expressionBox2.setChecked(false);
        expressionBox3.setChecked(false);
        expressionBox4.setChecked(false);
        expressionBox5.setChecked(false);
        expressionBox6.setChecked(false);
        expressionBox7.setChecked(false);
    }

    /**
     * Shows a stored record on all controls with binding set, so the change listeners don't write
     * back. A null record, or one not marked as added by hand, is shown as an empty day. Runs on
     * the UI thread.
     */
    public void bindRecord(Record record) {
        binding = true;
        if (record == null) {
            clearAll();
        } else {
            if (!record.isAddByHand()) {
                clearAll();
            } else {
                DLog.logDebug(TAG, "bind data" + record.toString());

                // Flow, cramps and sex select the item whose code equals the stored value exactly.
                // The value -1, stored when nothing was chosen, matches no item.
                int flowValue = record.getFlow();
                for (StatusModel model : flowModels) {
                    if (model.getCount() == flowValue) {
                        model.setFinished(true);
                    } else {
                        model.setFinished(false);
                    }
                }
                flowList.getAdapter().notifyDataSetChanged();

                int crampsValue = record.getCramps();
                for (StatusModel model : crampsModels) {
                    if (model.getCount() == crampsValue) {
                        model.setFinished(true);
                    } else {
                        model.setFinished(false);
                    }
                }
                crampsList.getAdapter().notifyDataSetChanged();

                int sexValue = record.getSex();
                for (StatusModel model : sexModels) {
                    if (model.getCount() == sexValue) {
                        model.setFinished(true);
                    } else {
                        model.setFinished(false);
                    }
                }
                sexList.getAdapter().notifyDataSetChanged();

                String symptomValue = record.getSymptom();
                // A stored symptom string of just "0" selects only the code 0 item. Any other
                // string selects each item whose code appears in it, so "403,402" selects cold and
                // acne, and code 0 stays cleared. The string must not be null for a hand-added
                // record.
                if (symptomValue.equals(String.valueOf(0))) {
                    for (StatusModel model : symptomModels) {
                        if (model.getCount() == 0) {
                            model.setFinished(true);
                        } else {
                            model.setFinished(false);
                        }
                    }
                } else {
                    for (StatusModel model : symptomModels) {
                        if (model.getCount() == 0) {
                            model.setFinished(false);
                        } else if (symptomValue.contains(String.valueOf(model.getCount()))) {
                            model.setFinished(true);
                        } else {
                            model.setFinished(false);
                        }
                    }
                }
                symptomList.getAdapter().notifyDataSetChanged();

                String habitValue = record.getHabbies();
                int progress = 0;
                // Habits follow the same rule, and each matched single habit adds 25, so "1,3"
                // gives 50. A string of just "0" selects all five items and sets the bar to 100.
                if (habitValue.equals(String.valueOf(0))) {
                    for (StatusModel model : habitModels) {
                        model.setFinished(true);
                    }
                    progress = 100;
                    habitSeekBar.setProgress(progress);
                } else {
                    for (StatusModel model : habitModels) {
                        if (model.getCount() == 0) {
                            model.setFinished(false);
                        } else if (habitValue.contains(String.valueOf(model.getCount()))) {
                            model.setFinished(true);
                            progress += 25;
                        } else {
                            model.setFinished(false);
                        }
                    }
                    habitSeekBar.setProgress(progress);
                }
                showHabitProgress();
                habitList.getAdapter().notifyDataSetChanged();

                showExpressions(record);

                // setText runs while binding is set, so the watcher does not save the diary being
                // shown. Focus and the keyboard are dropped so the field is not left in editing
                // mode.
                String diary = record.getDiary();
                diaryEdit.setText(diary);
                if (diaryEdit.hasFocus()) {
                    inputMethodManager.hideSoftInputFromWindow(diaryEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    diaryEdit.clearFocus();
                    diaryEdit.setCursorVisible(false);
                }
                // The save button appears again only when the text changes while not binding.
                diarySaveButton.setVisibility(View.GONE);
            }
        }
        binding = false;
    }

    /**
     * Feeds the StatusModel list of one group to a RecyclerView. It keeps the activity's own list
     * object, so changing the models in place and calling notifyDataSetChanged is enough to
     * redraw.
     */
    private class StatusModelAdapter extends RecyclerView.Adapter {
        private List<StatusModel> models;

        public StatusModelAdapter(List<StatusModel> models) {
            this.models = models;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStatusViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStatusViewHolder(parent, viewType);
        }

        public ViewHolder createStatusViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_status_model, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The click listener captures the position at bind time. The groups never change size
         * after initStatusModels, so that index stays valid. Taps go to handleStatusClick with the
         * model itself.
         */
        public void bindStatusViewHolder(ViewHolder holder, final int position) {
            holder.titleText.setText(models.get(position).getTitle());
            holder.iconImage.setImageResource(models.get(position).getIconRes());
            holder.checkImage.setVisibility(models.get(position).isFinished() ? View.VISIBLE
                    : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStatusClick(models.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView iconImage;
            ImageView checkImage;
            LottieAnimationView lottieView;

            /**
             * This field hides RecyclerView.ViewHolder.itemView and holds the content_layout
             * child, so the click area is that child, not the whole item.
             */
            View itemView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView.findViewById(R.id.content_layout);
                this.titleText = (TextView) itemView.findViewById(R.id.text);
                this.iconImage = (ImageView) itemView.findViewById(R.id.icon);
                this.lottieView = (LottieAnimationView) itemView.findViewById(R.id.animation_view);
                this.checkImage = (ImageView) itemView.findViewById(R.id.checked_icon);
            }
        }
    }

    /**
     * Sets the result, then on the worker thread syncs selectedDate and, if asked, reloads the
     * decorators. On the UI thread it then redraws the calendar and the period indicator. The
     * period start and end actions call it with the flag that RecordDBManager returned.
     */
    public void syncAndRefresh(final boolean refreshDecorators) {
        setResult(RESULT_OK);
        processHandler.post(new Runnable() {
            @Override
            public void run() {
                DataSyncProxy.syncDate(selectedDate, true, false);
                if (refreshDecorators) {
                    refreshCalendarDecorators();
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        DLog.logDebug("wifi", "updatePeriodIndicate-----------------1");
                        weekCalendar.updateUi();
                        updatePeriodIndicator();
                    }
                });
            }
        });
    }

    /**
     * Asks analyseProxy for the status of selectedDate under SYNC_LOCK and shows the matching icon
     * pair; the values 0, 1 and 2 each pick a large and a small icon. The status is stored in
     * periodState, which decides what a tap on the edit layout does. Any other value leaves the
     * icons unchanged but is still stored, and then that tap matches no case.
     */
    public void updatePeriodIndicator() {
        Log.d("wifi", "updatePeriodIndicate");
        int periodStatus;
        synchronized (SYNC_LOCK) {
            periodStatus = analyseProxy.getPeriodStatus(selectedDate);
        }

        switch (periodStatus) {
            case 0:
                periodIcon.setImageResource(R.drawable.ic_period_state_normal);
                periodIconSmall.setImageResource(R.drawable.ic_period_state_normal_small);
                break;
            case 1:
                periodIcon.setImageResource(R.drawable.ic_period_state_stop);
                periodIconSmall.setImageResource(R.drawable.ic_period_state_stop_small);
                break;
            case 2:
                periodIcon.setImageResource(R.drawable.ic_period_state_period);
                periodIconSmall.setImageResource(R.drawable.ic_period_state_period_small);
                break;
        }
        periodState = periodStatus;
    }

    /**
     * Builds every view and listener, the two handlers and the sync receiver, then leaves data
     * loading to a task posted 200 ms later on the worker thread. Until that task's UI steps have
     * run, the lists are empty and dayDecorator is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        backButton = (ImageView) findViewById(R.id.begin_button);
        // Set here, and set again by initStatusModels in the delayed setup.
        selectedDate = new Date();
        weekCalendar = (WeekCalendar) findViewById(R.id.week_calendar);
        weekCalendar.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onDateClick(DateTime dateTime) {
                WkAnalyticsAgent.onEvent("record_calendar_click");
                SheDayApp.getInstance().trackEvent("record_calendar_click");

                // Joda months count from 1 and Calendar months from 0, hence the -1. Only year,
                // month and day are set, so selectedDate keeps the current time of day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1,
                        dateTime.getDayOfMonth());
                selectedDate = calendar.getTime();
                updatePeriodIndicator();

                // Here the record is read on the UI thread and shown at once. currentRecord is not
                // updated.
                Record record = RecordDBManager.getRecordByDate(selectedDate);
                bindRecord(record);
            }
        });
        weekCalendar.setOnWeekChangeListener(new OnWeekChangeListener() {
            @Override
            public void onWeekChange(final DateTime weekStart, boolean forward) {
                WkAnalyticsAgent.onEvent("record_calendar_slide");
                SheDayApp.getInstance().trackEvent("record_calendar_slide");

                // The month text follows the first day of the new week. The month window is loaded
                // on the worker thread, and the calendar is redrawn on the UI thread only when
                // updateMonthWindow returns true.
                final DayDecorator decorator = weekCalendar.getDayDecorator();
                String month = String.format("%tb", weekStart.toDate());
                monthText.setText(month);
                if (decorator != null && decorator instanceof RecordDayDecorator) {
                    processHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (((RecordDayDecorator) decorator).updateMonthWindow(
                                    weekStart.getYear(), weekStart.getMonthOfYear())) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        weekCalendar.updateUi();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        // The tip is shown until it is tapped or the symptom list is flung.
        if (!PrefHelper.isSymptomSwipeTipHidden()) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip hides it for good, as a fling on the symptom list does.
                PrefHelper.setSymptomSwipeTipHidden(true);
                tipLayout.setVisibility(View.GONE);
            }
        });
        habitSeekBar = (DragDisabledSeekBar) findViewById(R.id.habit_seekbar);
        // The bar is not clickable, so its progress is set only by code, from the habit taps and
        // bindRecord.
        habitSeekBar.setClickable(false);
        habitProgressText = (TextView) findViewById(R.id.habit_progress_text);

        monthText = (TextView) findViewById(R.id.day_month_text);
        periodIcon = (ImageView) findViewById(R.id.period_icon);
        periodIconSmall = (ImageView) findViewById(R.id.period_icon_small);
        periodEditLayout = (LinearLayout) findViewById(R.id.period_edit_layout);

        diarySaveButton = (ImageView) findViewById(R.id.diary_save_button);
        diaryEdit = (EditText) findViewById(R.id.record_diary_edit);
        diaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit makes the cursor visible again after bindRecord or the save button has
                // hidden it.
                diaryEdit.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Saves on every non-empty change, so typing writes the database once per
                // keystroke on the UI thread. Clearing the text, or showing a stored diary, does
                // not save here.
                if (!binding && !TextUtils.isEmpty(charSequence.toString())) {
                    diarySaveButton.setVisibility(View.VISIBLE);
                    saveDiary(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        diarySaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state rather than only hiding it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String diary = diaryEdit.getText().toString();
                diarySaveButton.setVisibility(View.GONE);

                WkAnalyticsAgent.onEvent("record_diary");
                SheDayApp.getInstance().trackEvent("record_diary");
                saveDiary(diary);

                // The save runs first, then the calendar refresh and the sync, all on the UI
                // thread.
                refreshCalendarDecorators();

                DataSyncProxy.syncDate(selectedDate, false, true);
                diaryEdit.setCursorVisible(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dayText = (TextView) findViewById(R.id.today_text);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int dayofMonth = c.get(Calendar.DAY_OF_MONTH);
        dayText.setText(String.valueOf(dayofMonth));

        // Tapping the day number and tapping go_today both run goToToday.
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });
        findViewById(R.id.go_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });

        statisticsButton = (ImageView) findViewById(R.id.begin_button_statistics);
        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WkAnalyticsAgent.onEvent("check_statistic");
                SheDayApp.getInstance().trackEvent("check_statistic");

                Intent intent = new Intent(RecordActivity.this, ActivityStatistics.class);
                startActivity(intent);
            }
        });
        periodEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Log.d("wifi", "mEditLayout onclick:" + periodState);
                // periodState holds the last status from updatePeriodIndicator and starts at 2, so
                // a tap before the first update opens the editor.
                switch (periodState) {
                    case 0:
                        Log.d("wifi", "-----------------------------mark start");
                        WkAnalyticsAgent.onEvent("record_period_started");
                        SheDayApp.getInstance().trackEvent("record_period_started");

                        // Case 0 marks selectedDate as a period start, and the return value tells
                        // syncAndRefresh whether to reload the decorators. The month analysis is
                        // then saved and analyseProxy is rebuilt for the month of selectedDate,
                        // using Calendar.MONTH plus 1 as the month, before the sync and redraw.
                        boolean isRefresh = RecordDBManager.setPeriodStart(selectedDate);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(selectedDate);
                        AnalyseMonthManager.saveMonthAnalysis(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1, 0);
                        synchronized (RecordActivity.SYNC_LOCK) {
                            analyseProxy.initProxy(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH) + 1);
                        }
                        syncAndRefresh(isRefresh);
                        break;
                    case 1:

                        WkAnalyticsAgent.onEvent("record_period_ended");
                        SheDayApp.getInstance().trackEvent("record_period_ended");

                        // Case 1 does the same steps for a period end.
                        boolean isNeedRefresh = RecordDBManager.setPeriodEnd(selectedDate);

                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(selectedDate);
                        AnalyseMonthManager.saveMonthAnalysis(calendar1.get(Calendar.YEAR),
                                calendar1.get(Calendar.MONTH) + 1, 0);
                        synchronized (RecordActivity.SYNC_LOCK) {
                            analyseProxy.initProxy(calendar1.get(Calendar.YEAR),
                                    calendar1.get(Calendar.MONTH) + 1);
                        }
                        syncAndRefresh(isNeedRefresh);
                        break;
                    case 2:
                        WkAnalyticsAgent.onEvent("record_editperiod");
                        SheDayApp.getInstance().trackEvent("record_editperiod");

                        // Case 2 opens the period editor with selectedDate, formatted as
                        // yyyy-MM-dd, in the "date" extra.
                        intent = new Intent(RecordActivity.this, EditPeriodActivity.class);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        intent.putExtra("date", simpleDateFormat.format(selectedDate));
                        startActivity(intent);
                        break;
                }
            }
        });

        flowList = (RecyclerView) findViewById(R.id.flow_list);
        // Each group gets its own adapter over its model list and a horizontal layout. The lists
        // stay empty until initStatusModels fills them.
        StatusModelAdapter flowAdapter = new StatusModelAdapter(flowModels);
        flowList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        flowList.setAdapter(flowAdapter);

        crampsList = (RecyclerView) findViewById(R.id.cramps_list);
        StatusModelAdapter crampsAdapter = new StatusModelAdapter(crampsModels);
        crampsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        crampsList.setAdapter(crampsAdapter);

        sexList = (RecyclerView) findViewById(R.id.sex_list);
        StatusModelAdapter sexAdapter = new StatusModelAdapter(sexModels);
        sexList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        sexList.setAdapter(sexAdapter);

        symptomList = (RecyclerView) findViewById(R.id.symptom_list);
        StatusModelAdapter symptomAdapter = new StatusModelAdapter(symptomModels);
        symptomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        symptomList.setAdapter(symptomAdapter);
        // Returning false leaves the fling to the list. The listener only hides the tip and stores
        // that choice.
        symptomList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int i, int i1) {
                tipLayout.setVisibility(View.GONE);
                PrefHelper.setSymptomSwipeTipHidden(true);
                return false;
            }
        });

        habitList = (RecyclerView) findViewById(R.id.habit_list);
        StatusModelAdapter habitAdapter = new StatusModelAdapter(habitModels);
        habitList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        habitList.setAdapter(habitAdapter);

        monthText.setText(String.format("%tb", selectedDate));

        bindExpressionBoxes();

        // handleMessage does nothing; this handler is used only to post tasks to the UI thread.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        // The worker thread runs database loads, status saves, decorator updates and proxy
        // rebuilds. Its single looper keeps those tasks in post order.
        HandlerThread processThread = new HandlerThread("processRecord",
                Process.THREAD_PRIORITY_BACKGROUND);
        processThread.start();
        processHandler = new Handler(processThread.getLooper());

        // Initial setup runs on the worker thread after 200 ms. The models are filled on the UI
        // thread, which the adapters read, right before the UI refresh, and the record is loaded
        // before binding, so each posted step sees the data it needs.
        processHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initStatusModels();
                        refreshAllAdapters();
                    }
                });
                // The decorator loads its months here; it and the start date are set on the
                // calendar on the UI thread.
                dayDecorator = new RecordDayDecorator(SheDayApp.getInstance(), -1, -1, -1,
                        DensityUtil.dip2px(SheDayApp.getInstance(), 18));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        weekCalendar.setDayDecorator(dayDecorator);
                        weekCalendar.setStartDate(new DateTime());
                    }
                });

                loadRecord();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindRecord(currentRecord);
                    }
                });
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                synchronized (SYNC_LOCK) {

                    analyseProxy.initProxy(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePeriodIndicator();
                    }
                });
            }
        }, 200);

        // The receiver is registered in onStart and unregistered in onStop, so updates arrive only
        // while the activity is started.
        syncFilter = new IntentFilter();
        syncFilter.addAction("com.zennora.sheday.sync.data.update");
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zennora.sheday.sync.data.update".equals(intent.getAction())) {
                    // On a data update the proxy is rebuilt for the selected month on the worker
                    // thread. The calendar and the indicator are then redrawn on the UI thread.
                    processHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(selectedDate);
                            synchronized (SYNC_LOCK) {
                                analyseProxy.initProxy(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH) + 1);
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DLog.logDebug("wifi", "update ui when receive sync data");
                                    weekCalendar.updateUi();
                                    updatePeriodIndicator();
                                }
                            });
                        }
                    });
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves already posted still run before the worker thread ends.
        processHandler.getLooper().quitSafely();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers the receiver, then queues a full reload on the worker thread. On the first start,
     * right after onCreate, this task runs before the 200 ms setup, finds dayDecorator null and
     * does nothing. On later starts it reloads the previous, current and next months, the record,
     * the month analysis and the proxy, then syncs and redraws.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).registerReceiver(syncReceiver, syncFilter);
        processHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dayDecorator != null) {
                    int year = dayDecorator.getCurrentMonth().getYear();
                    int month = dayDecorator.getCurrentMonth().getMonth();
                    dayDecorator.getCurrentMonth().update(year, month, true);

                    year = dayDecorator.getNextMonth().getYear();
                    month = dayDecorator.getNextMonth().getMonth();
                    dayDecorator.getNextMonth().update(year, month, true);

                    year = dayDecorator.getPreviousMonth().getYear();
                    month = dayDecorator.getPreviousMonth().getMonth();
                    dayDecorator.getPreviousMonth().update(year, month, true);
                    // The record is reloaded after the decorators, and the posted step redraws the
                    // calendar before binding it.
                    loadRecord();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            weekCalendar.updateUi();
                            bindRecord(currentRecord);
                        }
                    });

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectedDate);
                    AnalyseMonthManager.saveMonthAnalysis(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1, 0);
                    synchronized (SYNC_LOCK) {
                        analyseProxy.initProxy(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1);
                    }
                    // The date is synced with the same flags that syncAndRefresh uses, and then
                    // the calendar and indicator are redrawn.
                    DataSyncProxy.syncDate(selectedDate, true, false);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            DLog.logDebug("wifi", "updatePeriodIndicate-----------------1");
                            weekCalendar.updateUi();
                            updatePeriodIndicator();
                        }
                    });

                }
            }
        });

        SheDayApp.getInstance().trackScreen(this, RecordActivity.class.getSimpleName());
    }

    /**
     * Sends the upload start broadcast once needSync has been set by a write, then unregisters the
     * receiver that onStart registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (needSync) {
            Log.d("RecordSync", "-need start sync----");
            LocalBroadcastManager.getInstance(SheDayApp.getInstance())
                    .sendBroadcast(new Intent("com.shedayapp.uploadrecord.start"));
        }
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).unregisterReceiver(syncReceiver);
    }
}
