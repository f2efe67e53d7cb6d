/*
 * On confirm, the picked day becomes a Date and the record, flag, month analysis and sync calls
 * run in that order, after which the dialog closes. The picker opens on today and cannot move past
 * the current time.
 */
package com.zennora.sheday.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.DatePicker;

import com.zennora.sheday.R;
import com.zennora.sheday.analyse.AnalyseMonthManager;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Quick record: the picked day, today at the latest and at the start, is recorded as a period
 * start, as the record screen's start button does, and counts as a recorded flow.
 */
public class PickDateDialog extends AppCompatDialog implements View.OnClickListener {

    private DatePicker datePicker;

    public PickDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_date);
        setTitle(R.string.pick_date_title);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.setMaxDate(System.currentTimeMillis());
        Calendar today = Calendar.getInstance();
        // Calendar's months are 0-based like the picker's, so they pass straight through.
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The picker's month is 0-based, while DateUtils and the month analysis here are given
        // month + 1. For example, picker month 0 (January) is passed as 1.
        Date date = DateUtils.toDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        RecordDBManager.setPeriodStart(date);
        PrefHelper.setRecordedFlow(true);
        // The analysis is saved for the picked day's month, which may be earlier than the current
        // month.
        AnalyseMonthManager.saveMonthAnalysis(datePicker.getYear(), datePicker.getMonth() + 1, 0);
        DataSyncProxy.syncDate(date, true, false);
        dismiss();
    }
}
