/*
 * Turns the user's stored daily records into statistics-card text, symptom and habit lists,
 * pregnancy chances, and averaged cycle and period lengths. Each method that reads the record DAO
 * opens a RecordDBHelper, queries Record rows for the current uhid, counts codes or values in the
 * symptom, sex, habit or flow fields, and closes the helper in finally. The three card methods use
 * a 30-day window ending now and tint the text that follows each label. getPregnantPercentByDate
 * places a day within the cycle, using the anchor from getReferDate, and reads a fixed curve.
 * getPregnantProbability and getPregnantRecords build on that daily chance, and
 * getPregnancyCardData shows the combined figure. getCycleLength and getPeriodLength average
 * measured lengths together with the stored preferences.
 */
package com.zennora.sheday.data.encyclopedia;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.j256.ormlite.stmt.QueryBuilder;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.PeriodMonthProxy;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.data.Pregnant;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.ui.statistics.model.HabbitItem;
import com.zennora.sheday.ui.statistics.model.SymptomItem;
import com.zennora.sheday.ui.statistics.views.CardViewData;
import com.zennora.sheday.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * All members are static and the class keeps no state of its own; the only shared inputs are the
 * record database and the values read through UserHelper, PrefHelper and PushManager.
 */
public class AnalyseManager {
    private static final String TAG = AnalyseManager.class.getSimpleName();


    /**
     * @return chance of pregnancy on the given day, between 0 and 0.36
     */
    public static double getPregnantPercentByDate(Date date) {
        // Maps a day to a chance from its offset within the user's cycle. Each branch returns 0,
        // the flat 0.06 (48/800), or a point on a curve that peaks at 0.36.
        DLog.logDebug("hua", "getPregnantPercentByDate:" + DateUtils.formatDate(date));
        // A null date, or a day that the month proxy marks as a period day, falls through to the
        // final return of 0.
        if (date != null) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(date);

            // Calendar months are zero-based, so one is added before building the proxy for that
            // year and month and asking about the exact day.
            if (!PeriodMonthProxy.create(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1).isPeriodDay(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH))) {
                int cycleLength = UserHelper.getCycle();
                // When the cycle minus the bleeding days leaves 16 days or fewer, no curve is
                // computed and the day gets the flat 0.06. Example: a cycle of 21 with 5 bleeding
                // days leaves 16, so the flat value applies.
                if (cycleLength - UserHelper.getBleedingCycle() <= 16) {
                    return 48 / 800d;
                } else {
                    // The cycle anchor comes from getReferDate for the date's own month; index
                    // below is the day's offset from that anchor, folded into a single cycle.
                    Date referDate = getReferDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1);
                    DLog.logDebug("hua", DateUtils.formatDate(date) + " referDate:" + DateUtils.formatDate(referDate));
                    // 更靠近 referDate前的时间
                    long index;

                    // A date before the anchor moves the anchor back by whole cycles until it is
                    // on or before the date, so the day count below is never negative. Example:
                    // anchor 20 March, cycle 28, date 1 March: one step gives 21 February, and the
                    // offset is 8.
                    if (date.before(referDate)) {
                        cl.clear();
                        do {
                            cl.setTime(referDate);
                            cl.add(Calendar.DAY_OF_YEAR, -cycleLength);
                            referDate = cl.getTime();
                        } while (date.before(referDate));
                        index = DateUtils.daysBetween(date, referDate) % cycleLength;
                    } else {
                        // A date on or after the anchor folds later cycles onto the same offset:
                        // 40 days after the anchor with a 28-day cycle gives 12.
                        index = DateUtils.daysBetween(date, referDate) % cycleLength;
                    }
                    DLog.logDebug("hua", DateUtils.formatDate(date) + "-----------" + DateUtils.formatDate(referDate));

                    DLog.logDebug("hua", DateUtils.formatDate(date) + "--------------------------------------------------" + " index:" + index);

                    // The first getBleedingCycle offsets of each cycle count as bleeding days and
                    // get the flat 0.06.
                    if (index >= 0 && index < UserHelper.getBleedingCycle()) {
                        return 48 / 800d;
                    }
                    // With a cycle of 28, offsets up to 9 give 0.06. Offsets 10 to 13 rise by 0.06
                    // per day (10 gives 0.12, 13 gives 0.30), and 14 is the 0.36 peak. Offsets 15
                    // to 17 fall by 0.072 per day (15 gives 0.288, 17 gives 0.144), and 18 onward
                    // return to 0.06 at the final return.
                    if (index <= cycleLength - 19) {
                        return 48 / 800d;
                    } else if (index > cycleLength - 19 && index < cycleLength - 14) {
                        return (0.36 - Math.abs((cycleLength - 14) - index) * (48 / 800d));
                    } else if (index == cycleLength - 14) {
                        return (0.36);
                    } else if (index > cycleLength - 14 && index < cycleLength - 10) {
                        return (0.36 - Math.abs(index - (cycleLength - 14)) * 0.072);

                    }
                    return 48 / 800d;
                }
            }
        }
        return 0;
    }

    /**
     * Counts symptom entries for the last 30 days. The card shows the total and the label of the
     * counter with the highest count.
     */
    public static CardViewData getSymptomCardData() {
        CardViewData cardViewData = new CardViewData();
        cardViewData.setTitle(SheDayApp.getInstance().getString(R.string.statistics_common_sym));
        cardViewData.setIconRes(R.drawable.common_sym_title_ico);
        // The 30 passed into the subtitle matches the 30 days subtracted for the query window
        // below.
        cardViewData.setSubtitle(SheDayApp.getInstance().getString(R.string.statistics_prev_count, 30));
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());


        try {
            int recordCount = 0, headacheCount = 0, acneCount = 0, coldCount = 0, chestPainCount = 0, emesisCount = 0, lumCount = 0, bloatCount = 0;
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date last = c.getTime();
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            // The window runs from exactly 30 days before now up to now, compared on the stored
            // millisecond date, and is limited to the current uhid.
            builder.where().between("date", last.getTime(), now.getTime()).and().eq("uhid", PrefHelper.getUhid());
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {
                for (Record record : records) {
                    // Records with an empty symptom string or "-1" are skipped entirely. "0" is
                    // left out of the total only, so it still goes through the substring checks
                    // below.
                    if (!TextUtils.isEmpty(record.getSymptom()) && !record.getSymptom().equals("-1")) {
                        if (!record.getSymptom().equals("0")) {
                            recordCount++;
                        }
                        // A counter rises when its code appears anywhere in the symptom string.
                        // One record can raise several counters, but a code repeated within one
                        // record adds only one.
                        if (record.getSymptom().contains("406")) {
                            lumCount++;
                        }
                        if (record.getSymptom().contains("402")) {
                            acneCount++;
                        }
                        if (record.getSymptom().contains("407")) {
                            bloatCount++;
                        }
                        if (record.getSymptom().contains("404")) {
                            chestPainCount++;
                        }
                        if (record.getSymptom().contains("403")) {
                            coldCount++;
                        }
                        if (record.getSymptom().contains("405")) {
                            emesisCount++;
                        }
                        if (record.getSymptom().contains("401")) {
                            headacheCount++;
                        }
                    }
                }
            }

            String prefix = SheDayApp.getInstance().getString(R.string.statistics_total) + "  ";
            String desc = prefix + SheDayApp.getInstance().getString(R.string.statistics_common_sym_total, recordCount);
            SpannableString spannableString = new SpannableString(desc);
            // Only the text after the label is tinted #91929a. The span starts at the prefix
            // length, which includes the two trailing spaces.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), prefix.length(), desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardViewData.setValueText(spannableString);


            // Every symptom the record screen offers takes part in choosing the most frequent.
            int most = 0;
            String symptomDesc = null;
            // The running maximum starts at 0, so when every counter is 0 the label stays empty
            // and no description is tinted.
            if (most < headacheCount) {
                most = headacheCount;
            }
            if (most < acneCount) {
                most = acneCount;
            }
            if (most < coldCount) {
                most = coldCount;
            }
            if (most < chestPainCount) {
                most = chestPainCount;
            }
            if (most < emesisCount) {
                most = emesisCount;
            }
            if (most < lumCount) {
                most = lumCount;
            }
            if (most < bloatCount) {
                most = bloatCount;
            }

            // On a tie, the earlier branch wins, in the order headache, acne, cold, chest pain,
            // emesis, lower back, bloat.
            if (most == 0) {
                symptomDesc = "";
            } else if (most == headacheCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_headache);
            } else if (most == acneCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_acne);
            } else if (most == coldCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_cold);
            } else if (most == chestPainCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_chest_pain);
            } else if (most == emesisCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_emesis);
            } else if (most == lumCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_lum);
            } else if (most == bloatCount) {
                symptomDesc = SheDayApp.getInstance().getString(R.string.statistics_sym_bloat);
            }
            String symptomPrefix = SheDayApp.getInstance().getString(R.string.statistics_sym_most_frequency) + "  ";
            // An empty label leaves the description blank. Otherwise the label is appended after
            // the most-frequent prefix, and only the label part gets the tint.
            if (TextUtils.isEmpty(symptomDesc)) {
                symptomDesc = "";
            } else {
                symptomDesc = symptomPrefix + symptomDesc;
            }

            if (TextUtils.isEmpty(symptomDesc)) {
                cardViewData.setDescriptionText(new SpannableString(""));
            } else {
                spannableString = new SpannableString(symptomDesc);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), symptomPrefix.length(), symptomDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cardViewData.setDescriptionText(spannableString);
            }


        } catch (SQLException e) {
        } finally {
            // The helper is closed whether the query succeeds or throws. After an SQLException the
            // card keeps only its title, icon and subtitle.
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }


        return cardViewData;
    }

    /**
     * Picks the anchor date used to fold days into cycles for year y and one-based month m. A
     * record returned by findFirstRecordInMonth wins; otherwise the anchor comes from records
     * around the 15th or from the stored last day.
     */
    public static Date getReferDate(int y, int m) {
        DLog.logDebug("dawifi", "getReferDate:" + y + ":" + m + " enter");

        Record first = RecordDBManager.findFirstRecordInMonth(y, m);
        Record before;
        Record after;
        Date refer;
        if (first != null) {
            refer = new Date(first.getDate());
        } else {
            // needFull is set only when a record exists on the 15th and its isPeriod is 0.
            boolean needFull = false;
            Date date = DateUtils.parseDate(UserHelper.getLastDay());
            Calendar calendar = Calendar.getInstance();

            Date midDate = DateUtils.toDate(y, m, 15);
            Record mid = RecordDBManager.getRecordByDate(midDate);
            if (mid != null && mid.getIsPeriod() == 0) {
                needFull = true;
            }
            // This neighbour before the 15th is fetched once and reused both for the needFull
            // choice and for the nearest-neighbour choice below.
            before = RecordDBManager.getFirstDayOfFirstCycleBeforeDate(midDate);

            // The cycle start before the 15th becomes the anchor directly only when needFull holds
            // and that record's isPeriod is also 0.
            if (needFull && before != null && before.getIsPeriod() == 0) {
                refer = new Date(before.getDate());
            } else {
                calendar.setTime(date);
                // The default anchor is the stored last day moved back by the bleeding-day count
                // minus one. Example: a last day of 10 March with 5 bleeding days gives 6 March.
                calendar.add(Calendar.DAY_OF_YEAR, -(UserHelper.getBleedingCycle() - 1));
                refer = calendar.getTime();

                Record referRecord = RecordDBManager.getRecordByDate(refer);

                // If a record exists on that default anchor and reports isRemovedPeriod, the
                // anchor is replaced by whichever lies closer to the 15th: the cycle start before
                // it or the next flow record after it.
                if (referRecord != null && referRecord.isRemovedPeriod()) {

                    after = RecordDBManager.getNextFlowRecordAfter(midDate);

                    if (before != null) {
                        DLog.logDebug("dawifi", " before:" + DateUtils.formatDate(new Date(before.getDate())));
                    }

                    if (after != null) {
                        DLog.logDebug("dawifi", " after:" + DateUtils.formatDate(new Date(after.getDate())));
                    }
                    // -1 marks a missing neighbour; otherwise each variable holds that neighbour's
                    // day distance from the 15th.
                    long before_day = -1;
                    long after_day = -1;
                    if (before != null) {
                        before_day = DateUtils.daysBetween(midDate, new Date(before.getDate()));
                    }
                    if (after != null) {
                        after_day = DateUtils.daysBetween(new Date(after.getDate()), midDate);
                    }

                    if (before_day == -1 && after_day == -1) {
                        // With neither neighbour found, the anchor falls back to the same default
                        // computed from the stored last day.
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_YEAR, -(UserHelper.getBleedingCycle() - 1));
                        refer = calendar.getTime();
                    } else if (before_day > after_day) {
                        if (after_day == -1) {
                            refer = new Date(before.getDate());
                        } else {
                            refer = new Date(after.getDate());
                        }
                    } else {
                        if (before_day == -1) {
                            refer = new Date(after.getDate());
                        } else {
                            refer = new Date(before.getDate());
                        }
                    }
                    DLog.logDebug("wifi", "analyse " + y + "-" + m + " referDate:" + DateUtils.formatDate(refer));
                }

            }
        }
        return refer;
    }


    /**
     * @param day 回溯day天
     */
    public static List<Pregnant> getPregnantRecords(int day) {
        // Lists, oldest first, each day in the last `day` days whose sex value is above 0, with a
        // whole-number percent. The percent is 0 unless the value is 303; then it is the day's
        // chance times 100, truncated (0.36 gives 36).
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());
        List<Pregnant> pregnants = new ArrayList<Pregnant>();
        try {
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            Date endDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(endDate);
            c.add(Calendar.DAY_OF_YEAR, -day);
            // Only records with sex entered (above 0) are listed, in ascending date order.
            builder.where().raw("date > " + c.getTimeInMillis()).and().gt("sex", 0).and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {

                for (Record r : records) {
                    Pregnant p = new Pregnant();
                    p.setDate(DateUtils.formatDate(new Date(r.getDate())));
                    if (r.getSex() != 303) {
                        p.setPercent(0);
                    } else {
                        p.setPercent((int) (100 * getPregnantPercentByDate(new Date(r.getDate()))));
                    }
                    pregnants.add(p);
                }
            }

        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }

        return pregnants;
    }


    /**
     * Fills the pregnancy card with two figures. One is the number of records in the last 30 days
     * with any sex value above 0; the other is the combined chance from getPregnantProbability as
     * a percent.
     */
    public static CardViewData getPregnancyCardData() {

        CardViewData cardViewData = new CardViewData();
        cardViewData.setTitle(SheDayApp.getInstance().getString(R.string.statistics_pregnancy));
        cardViewData.setSubtitle(SheDayApp.getInstance().getString(R.string.statistics_prev_count, 30));
        cardViewData.setIconRes(R.drawable.encylopedia_pregnancy);

        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());


        try {
            int recordCount = 0;
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date last = c.getTime();
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().between("date", last.getTime(), now.getTime()).and().eq("uhid", PrefHelper.getUhid());
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {
                for (Record record : records) {
                    if (record.getSex() > 0) {
                        recordCount++;
                    }
                }
            }

            String prefix = SheDayApp.getInstance().getString(R.string.statistics_total) + "  ";
            String desc = prefix + SheDayApp.getInstance().getString(R.string.statistics_pregnancy_count, recordCount);
            SpannableString spannableString = new SpannableString(desc);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), prefix.length(), desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardViewData.setValueText(spannableString);


            String pregnancyPrefix = SheDayApp.getInstance().getString(R.string.statistics_pregnancy_probability) + "  ";
            // The combined chance is truncated to a whole percent and capped at 48: 0.52 gives 52,
            // which is shown as 48%.
            int pregnanct = (int) (100 * getPregnantProbability());
            pregnanct = pregnanct > 48 ? 48 : pregnanct;
            String pregnancyProbability = pregnanct + "%";
            String pregnancyDesc = pregnancyPrefix + pregnancyProbability;

            SpannableString spannableString2 = new SpannableString(pregnancyDesc);
            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), pregnancyPrefix.length(), pregnancyDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardViewData.setDescriptionText(spannableString2);

        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }


        return cardViewData;


    }

    /**
     * Fills the habit card. The count is the number of records in the last 30 days with a
     * non-empty habit string, and the description shows 0% when that count is 0 and 50% for any
     * other count.
     */
    public static CardViewData getHabbitCardData() {

        CardViewData cardViewData = new CardViewData();
        cardViewData.setIconRes(R.drawable.encylopedia_habbit);
        cardViewData.setTitle(SheDayApp.getInstance().getString(R.string.statistics_habbit_title));
        cardViewData.setSubtitle(SheDayApp.getInstance().getString(R.string.statistics_prev_count, 30));
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());


        try {
            int recordCount = 0;
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date last = c.getTime();
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().between("date", last.getTime(), now.getTime()).and().eq("uhid", PrefHelper.getUhid());
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {
                for (Record record : records) {
                    if (!TextUtils.isEmpty(record.getHabbies())) {
                        recordCount++;
                    }
                }
            }

            String prefix = SheDayApp.getInstance().getString(R.string.statistics_finish_task) + "  ";
            String desc = prefix + SheDayApp.getInstance().getString(R.string.statistics_common_sym_total, recordCount);
            SpannableString spannableString = new SpannableString(desc);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), prefix.length(), desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardViewData.setValueText(spannableString);


            SpannableString spannableString2 = new SpannableString(SheDayApp.getInstance().getString(R.string.statistics_finish_question) + (recordCount == 0 ? "  0%" : "  50%"));
            // The tint starts right after the question text, so it covers the two spaces and the
            // percent. The same string is rebuilt here only to find its end.
            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")), SheDayApp.getInstance().getString(R.string.statistics_finish_question).length(), (SheDayApp.getInstance().getString(R.string.statistics_finish_question) + (recordCount == 0 ? "  0%" : "  50%")).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardViewData.setDescriptionText(spannableString2);

        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }
        return cardViewData;
    }

    /**
     * Builds one item per symptom counter for the last 30 days, in a fixed order: cold, chest
     * pain, headache, acne, lum, bloat, emesis. This order differs from the tie order used by the
     * symptom card.
     */
    public static List<SymptomItem> getSymptomItems() {
        List<SymptomItem> symptomItems = new ArrayList<SymptomItem>();
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());

        try {

            int headacheCount = 0, acneCount = 0, coldCount = 0, chestPainCount = 0, emesisCount = 0, lumCount = 0, bloatCount = 0;
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date last = c.getTime();
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().between("date", last.getTime(), now.getTime()).and().eq("uhid", PrefHelper.getUhid());
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {
                for (Record record : records) {
                    // Unlike the card, no record is skipped here; every record's symptom string
                    // goes through the same substring checks.
                    if (record.getSymptom().contains("406")) {
                        lumCount++;
                    }
                    if (record.getSymptom().contains("402")) {
                        acneCount++;
                    }
                    if (record.getSymptom().contains("407")) {
                        bloatCount++;
                    }
                    if (record.getSymptom().contains("404")) {
                        chestPainCount++;
                    }
                    if (record.getSymptom().contains("403")) {
                        coldCount++;
                    }
                    if (record.getSymptom().contains("405")) {
                        emesisCount++;
                    }
                    if (record.getSymptom().contains("401")) {
                        headacheCount++;
                    }
                }
            }

            // Each percent is the count over a fixed 30 days using integer division: 7 days give
            // 700 / 30 = 23.
            symptomItems.add(new SymptomItem(R.drawable.symptom_cold, SheDayApp.getInstance().getString(R.string.statistics_sym_cold), coldCount * 100 / 30, coldCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_chest_pain, SheDayApp.getInstance().getString(R.string.statistics_sym_chest_pain), chestPainCount * 100 / 30, chestPainCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_headache, SheDayApp.getInstance().getString(R.string.statistics_sym_headache), headacheCount * 100 / 30, headacheCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_acne, SheDayApp.getInstance().getString(R.string.statistics_sym_acne), acneCount * 100 / 30, acneCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_lum, SheDayApp.getInstance().getString(R.string.statistics_sym_lum), lumCount * 100 / 30, lumCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_bloat, SheDayApp.getInstance().getString(R.string.statistics_sym_bloat), bloatCount * 100 / 30, bloatCount));
            symptomItems.add(new SymptomItem(R.drawable.symptom_emesis, SheDayApp.getInstance().getString(R.string.statistics_sym_emesis), emesisCount * 100 / 30, emesisCount));

        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }

        return symptomItems;
    }

    /**
     * Builds the four habit items for the last 30 days from substring matches on each record's
     * habit string.
     */
    public static List<HabbitItem> getHabbitItems() {
        List<HabbitItem> habbitItems = new ArrayList<HabbitItem>();
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());

        try {

            int waterCount = 0, runCount = 0, eatCount = 0, sleepCount = 0;
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date last = c.getTime();
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().between("date", last.getTime(), now.getTime()).and().eq("uhid", PrefHelper.getUhid());
            List<Record> records = builder.query();
            if (records != null && !records.isEmpty()) {
                for (Record record : records) {

                    // Each habit code in the record's habit list raises its counter.
                    if (record.getHabbies().contains("1")) {
                        waterCount++;
                    }
                    if (record.getHabbies().contains("2")) {
                        runCount++;
                    }
                    if (record.getHabbies().contains("3")) {
                        eatCount++;
                    }
                    if (record.getHabbies().contains("4")) {
                        sleepCount++;
                    }

                }
            }

            // Percent uses the same fixed 30-day base: 15 matching days give 50.
            habbitItems.add(new HabbitItem(R.drawable.habbit_water, SheDayApp.getInstance().getString(R.string.statistics_habbit_water), waterCount * 100 / 30, waterCount));
            habbitItems.add(new HabbitItem(R.drawable.habbit_exercise, SheDayApp.getInstance().getString(R.string.statistics_habbit_exercise), runCount * 100 / 30, runCount));
            habbitItems.add(new HabbitItem(R.drawable.habbit_health, SheDayApp.getInstance().getString(R.string.statistics_habbius_health), eatCount * 100 / 30, eatCount));
            habbitItems.add(new HabbitItem(R.drawable.habbit_sleep, SheDayApp.getInstance().getString(R.string.statistics_habbit_sleep), sleepCount * 100 / 30, sleepCount));

        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }


        return habbitItems;
    }

    /**
     * Combines the daily chances of every day with sex value 303, treating the days as
     * independent. The window starts at the later of 30 days ago and PushManager's last record
     * date.
     */
    public static double getPregnantProbability() {
        // When PushManager.isInCycleWindow reports true, the result is 0 and the database is not
        // read.
        if (PushManager.isInCycleWindow()) {
            return 0;
        }

        Date lastRecordDate = DateUtils.parseDate(PushManager.getLastRecordDate());
        Date endDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DAY_OF_YEAR, -30);
        Date lastPeriod = c.getTime();
        // Example: if the last record date parsed from PushManager is 10 days ago, the window
        // starts then instead of 30 days back.
        if (lastPeriod.before(lastRecordDate)) {
            lastPeriod = lastRecordDate;
        }


        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());

        try {
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().between("date", lastPeriod.getTime(), endDate.getTime()).and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            List<Record> records = builder.query();
            if (records != null && records.size() != 0) {

                double percent = 1;
                for (Record record : records) {
                    if (record.getSex() == 303) {
                        // percent holds the chance that none of the listed days led to pregnancy.
                        // Two days at 0.36 and 0.06 leave 0.64 × 0.94 = 0.6016, so the result is
                        // 0.3984. With no 303 day, percent stays 1 and the result is 0.
                        percent *= 1 - getPregnantPercentByDate(new Date(record.getDate()));
                    }
                }
                return 1 - percent;

            }
        } catch (SQLException e) {
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }
        // An empty window or a failed query also gives 0.
        return 0;
    }

    /**
     * Averages cycle lengths with the stored preference counted as one sample (sampleCount starts
     * at 1).
     * Example: preference 28 and measured gaps 30 and 26 give (28 + 30 + 26) / 3 = 28. Integer
     * division drops any remainder.
     */
    public static int getCycleLength() {
        // The stored cycle preference is both the fallback result and the first sample of the
        // average.
        int cycleLength = UserHelper.getCycle();
        int sampleCount = 1;
        int total = cycleLength;

        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());
        try {
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            // Only flow days of the current uhid are read, oldest first. Fewer than two such
            // records return the preference unchanged.
            builder.where().raw("flow > 0").and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            List<Record> records = builder.query();

            if (records != null && records.size() >= 2) {
                List<String> days = new ArrayList<String>();

                int size = records.size();
                // Two Date objects are reused through setTime for each consecutive pair.
                Date prevDate = new Date();
                Date nextDate = new Date();


                // The first flow day always opens a period. A later flow day opens a new one only
                // when it comes more than 2 days after the previous flow day, so days two apart
                // stay in the same period.
                days.add(DateUtils.formatDate(new Date(records.get(0).getDate())));

                for (int i = 0; i < size - 1; i++) {
                    prevDate.setTime(records.get(i).getDate());
                    nextDate.setTime(records.get(i + 1).getDate());
                    if (DateUtils.daysBetween(nextDate, prevDate) > 2) {
                        days.add(DateUtils.formatDate(nextDate));
                    }
                }

                // When all flow days form a single run there is only one start, no gap can be
                // measured, and the preference is returned.
                if (days.size() < 2) {
                    return cycleLength;
                }

                int dateCount = days.size();
                total = cycleLength;
                for (int i = 0; i < dateCount - 1; i++) {
                    Date date0 = DateUtils.parseDate(days.get(i));
                    Date date1 = DateUtils.parseDate(days.get(i + 1));

                    long diff = DateUtils.daysBetween(date1, date0);
                    // Only gaps of 15 to 59 days count as samples. A 70-day gap, for example, is
                    // left out of both the total and sampleCount.
                    if (diff < 60
                            && diff > 14) {
                        total += diff;
                        sampleCount++;
                    }
                }

                return total / sampleCount;
            }
        } catch (Exception e) {
            // Any exception, not only SQLException, returns the preference.
            return cycleLength;
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }
        return cycleLength;
    }

    /**
     * Averages period lengths in days, with the stored bleeding-day count as the first sample. It
     * splits flow days into runs with the same more-than-2-days rule as getCycleLength.
     */
    public static int getPeriodLength() {
        int sampleCount = 1;
        RecordDBHelper recordDBHelper = RecordDBHelper.getHelper(SheDayApp.getInstance());
        int periodLength = UserHelper.getBleedingCycle();
        try {
            QueryBuilder<Record, Long> builder = recordDBHelper.getRecordDao().queryBuilder();
            builder.where().raw("flow > 0").and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            List<Record> records = builder.query();

            if (records != null && records.size() >= 2) {
                int size = records.size();
                Date prevDate = new Date();
                Date nextDate = new Date();
                Date startDate = new Date(records.get(0).getDate());
                periodLength = UserHelper.getBleedingCycle();
                // A run is measured from startDate to the last flow day before the gap, counting
                // both ends, and startDate then moves to the first day after the gap. Example:
                // preference 5, flow on 1 to 4 January, then from 29 January: the first run adds
                // 4, giving (5 + 4) / 2 = 4.
                for (int i = 0; i < size - 1; i++) {
                    prevDate.setTime(records.get(i).getDate());
                    nextDate.setTime(records.get(i + 1).getDate());
                    if (DateUtils.daysBetween(nextDate, prevDate) > 2) {
                        // A run is counted only when a later gap closes it, so the run containing
                        // the last flow record adds no sample.
                        long diff = DateUtils.daysBetween(prevDate, startDate) + 1;
                        if (diff > 0) {
                            periodLength += diff;
                            sampleCount++;
                            startDate = new Date(nextDate.getTime());
                        }
                    }
                }
                return periodLength / sampleCount;
            }
        } catch (Exception e) {
            // As in getCycleLength, any exception returns the stored preference; fewer than two
            // flow records return it through the final return.
            return UserHelper.getBleedingCycle();
        } finally {
            if (recordDBHelper != null) {
                recordDBHelper.close();
            }
        }
        return periodLength;
    }
}
