/*
 * Uploads stored analytics events to the collection server as a Runnable. In the batch path, run
 * reads every event from the EventStore and sends them in pages of 20, each page as a JSON array
 * under the signed "msg" parameter. A page's events are deleted from the store only when the
 * server answers with retCd "0". The single path posts the held jsonObject, or else jsonArray, and
 * writes it back into the store when the upload does not succeed. Both paths share
 * buildRequestParams; the singleUpload flag picks the path, and the constructor sets it to false.
 */
package com.zennora.analytics.upload;

import com.zennora.analytics.common.tools.Logger;
import com.zennora.analytics.model.EventItem;
import com.zennora.analytics.net.NetworkSender;
import com.zennora.analytics.net.RequestBuilder;
import com.zennora.analytics.store.EventStore;
import com.zennora.analytics.util.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements Runnable {
    private EventStore eventStore;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private boolean singleUpload;

    public UploadTask(EventStore eventStore) {
        this.eventStore = eventStore;
        this.singleUpload = false;
    }

    /**
     * Returns the items from index page*pageSize up to, but not including, min(size,
     * (page+1)*pageSize); for 45 items, page 2 of size 20 yields indexes 40 to 44, and a page past
     * the end yields an empty list.
     */
    private ArrayList pageOf(List list, int page, int pageSize) {
        int count = list.size();
        ArrayList arrayList = new ArrayList();
        int maxCount = Math.min(count, (page + 1) * pageSize);
        int i = page * pageSize;
        while (i < maxCount) {
            arrayList.add(list.get(i));
            i++;
        }
        return arrayList;
    }

    /**
     * An item whose json does not parse is left out of the array after its stack trace is printed,
     * so the array can hold fewer entries than the list.
     */
    private static JSONArray toJsonArray(List list) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            EventItem event = (EventItem) it.next();
            try {
                jSONArray.put(new JSONObject(event.json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jSONArray;
    }

    private void uploadAllEvents() {
        List<EventItem> eventItemList = eventStore.getAllEvents();
        if (eventItemList == null || eventItemList.size() == 0) {
            Logger.debug("EventItem count is 0");
            return;
        }
        int size = eventItemList.size();
        int pageSize = 20;
        // Ceiling division: 45 events give (45 + 20 - 1) / 20 = 3 pages, and exactly 40 give 59 /
        // 20 = 2.
        int pageCount = (size + pageSize) - 1;
        pageCount /= pageSize;
        for (int i = 0; i < pageCount; i++) {
            List arrayList = pageOf(eventItemList, i, pageSize);
            Logger.debug("page:%s count:%s", Integer.valueOf(i), Integer.valueOf(arrayList.size()));
            String jsonMsg = toJsonArray(arrayList).toString();
            HashMap params = buildRequestParams(jsonMsg);
            String jsonData = NetworkSender.post(ApiConfig.getUploadUrl(), params, false);
            Logger.debug("JSON:" + jsonData);
            // A null or empty response removes nothing, so the page stays stored for a later run.
            if (jsonData != null && jsonData.length() != 0) {
                // 1: accepted, 0: rejected by server, 30: unreadable response
                int retcode;
                try {
                    if ("0".equals(new JSONObject(jsonData).getString("retCd"))) {
                        retcode = 1;
                    } else {
                        retcode = 0;
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    retcode = 30;
                }
                Logger.debug("retcode=%s", Integer.valueOf(retcode));
                // Only a retCd of "0" deletes the page's events by id; a rejection or an
                // unparsable reply leaves them in the store.
                if (retcode == 1) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        eventStore.removeEvent(((EventItem) it.next()).id);
                    }
                }
            }
        }
    }

    private void uploadAll() {
        Logger.debug("upload all wifi");
        uploadAllEvents();
    }

    private void uploadSingle() {
        Logger.debug("upload one wifi");
        HashMap params = null;
        // jsonObject takes precedence when both are set; with neither set, params stays null and
        // nothing is sent or saved.
        if (this.jsonObject != null) {
            params = buildRequestParams(this.jsonObject.toString());
        } else if (this.jsonArray != null) {
            params = buildRequestParams(this.jsonArray.toString());
        }
        if (params != null) {
            String jsonData = NetworkSender.post(ApiConfig.getUploadUrl(), params, true);
            Logger.debug("JSON:" + jsonData);
            // 10 marks an empty response, 0 a reply whose retCd is not "0", 1 success and 30 an
            // unparsable reply.
            int retcode = (jsonData == null || jsonData.length() == 0) ? 10 : 0;
            if (retcode == 0) {
                try {
                    JSONObject rootObject = new JSONObject(jsonData);
                    if("0".equals(rootObject.getString("retCd"))) {
                        retcode = 1;
                    }
                } catch(JSONException e) {
                    retcode = 30;
                    Logger.printException(e);
                }
            }
            Logger.debug("retcode=%s", Integer.valueOf(retcode));
            // keep the data for a later attempt when the upload failed
            if(retcode != 1) {
                if(this.jsonObject != null) {
                    this.eventStore.saveEvent(this.jsonObject);
                } else if(this.jsonArray != null) {
                    this.eventStore.saveEvents(this.jsonArray);
                }
            }
        }
    }

    private HashMap buildRequestParams(String jsonMsg) {
        // All three fields are added to the base map before signParams is called with the same
        // pid.
        HashMap params = RequestBuilder.getInstance().getBaseParams();
        params.put("pid", ApiConfig.getPid());
        params.put("dcType", ApiConfig.getDcTypeCode());
        params.put("msg", jsonMsg);
        return RequestBuilder.getInstance().signParams(ApiConfig.getPid(), params);
    }

    @Override
    public void run() {
        if (singleUpload) {
            uploadSingle();
        } else {
            uploadAll();
        }
    }
}
