/*
 * The work runs on a new thread so that onReceive returns at once. The outcome goes out through
 * the app-local broadcast manager, so only the app's own registered receivers hear the done
 * action. The checks run in a fixed order (login, then network, then upload), and the first one
 * that fails decides the result.
 */
package com.zennora.sheday.serverapi.uploadrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.connect.supportlib.utils.SystemInfo;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.ServerApi;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.data.Record;

import java.util.List;

/**
 * On the upload start broadcast, sends the records not uploaded yet, marks them, fetches what
 * changed at the server, and broadcasts the done action with its result: 0 done, -1 not logged
 * in, -2 no network, -3 the upload failed.
 */
public class UploadRecordReceiver extends BroadcastReceiver {

    public static final String ACTION_START = "com.shedayapp.uploadrecord.start";
    public static final String ACTION_DONE = "com.shedayapp.uploadrecord.done";

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, where network calls are not allowed, so the requests
        // run on a plain thread instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent done = new Intent(ACTION_DONE);
                done.putExtra("result", uploadRecords());
                // The application context is used because this send happens after onReceive has
                // already returned.
                LocalBroadcastManager.getInstance(SheDayApp.getContext()).sendBroadcast(done);
            }
        }).start();
    }

    private static int uploadRecords() {
        if (!PrefHelper.isLoggedIn()) {
            return -1;
        }
        if (!SystemInfo.getInstance(SheDayApp.getContext()).isNetworkConnected()) {
            return -2;
        }
        List<Record> records = RecordDBManager.getUnuploadedRecords(-1);
        // A null list is treated as a read failure and reported as -3, the same code as a failed
        // upload.
        if (records == null) {
            return -3;
        }
        // With nothing to send, the upload is skipped but the server's changes are still fetched.
        if (!records.isEmpty()) {
            JSONObject request = new JSONObject();
            request.put("uhid", PrefHelper.getUhid());
            request.put("items", records);
            // A null answer means the server could not be reached or did not answer 200. The
            // records are left unmarked, so the next run sends them again.
            if (ServerApi.request("/record/upload", JSON.toJSONString(request)) == null) {
                return -3;
            }
            // Records are marked only after the server has accepted the whole batch.
            for (Record record : records) {
                RecordDBManager.setRecordUploaded(record, true);
            }
        }
        // 0 is returned after this fetch, whatever it finds; its outcome does not change the
        // result.
        RecordDBManager.syncRecordsFromServer();
        return 0;
    }
}
