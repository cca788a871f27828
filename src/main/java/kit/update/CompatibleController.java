/*
 * Loads a version table from the service by package name and turns it into a list of KitVersion
 * entries. loadData sends the request and schedules a 3000 ms timeout on the shared Looper. The
 * reply comes back through LoadCallbackAdapter into onLoadDataResult, and the timeout through
 * TimeoutTask. Whichever the handler sees first is the one reported, since the reply path reports
 * only if it can still cancel the timeout.
 */
package kit.update;

import android.os.Looper;

import kit.client.KitApiClient;
import c.b.e.c.entity.KitGetVersionTableResponse;
import c.b.e.c.entity.KitResponseEntity;
import app.handler.DelayedTaskHandler;
import app.log.KitLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatibleController implements DataController {
    private static final String TAG = "CompatibleController";
    private static final int TASK_DATA_TIMEOUT = 1010;
    private final DelayedTaskHandler mHandler;
    /**
     * Set after the first reply with code 0; later loadData calls then report 0 at once without
     * sending a new request.
     */
    private boolean mLoaded = false;
    LoadListener mLoadListener;
    private String mServicePkgName;
    private List<KitVersion> mVersions = new ArrayList();

    public CompatibleController(String kitPkgName, Looper looper) {
        this.mHandler = new DelayedTaskHandler(looper);
        this.mServicePkgName = kitPkgName;
    }

    @Override
    public void loadData(KitApiClient api, LoadListener listener) {
        if (api != null && listener != null) {
            this.mLoadListener = listener;
            // The listener is stored before this check, so a later timeout or reply reports to the
            // newest listener.
            if (this.mLoaded) {
                this.mLoadListener.onLoadResult(0);
                return;
            }
            KitLog.info(TAG, "loadData called");
            api.sendRequestByName(this.mServicePkgName, new LoadCallbackAdapter(this));
            // Every load uses the same task id, so a second load replaces any pending timeout from
            // the first.
            this.mHandler.schedule(TASK_DATA_TIMEOUT, 3000, new TimeoutTask(this));
        }
    }

    void onLoadDataResult(int errorCode, KitResponseEntity entity) {
        KitLog.info(TAG, "onLoadDataResult result ", Integer.valueOf(errorCode));
        // Success parses the table and marks the data loaded even when the entity has an
        // unexpected type; an error code leaves the list and the flag unchanged.
        if (errorCode == 0) {
            if (entity instanceof KitGetVersionTableResponse) {
                parseVersionList((KitGetVersionTableResponse) entity);
            } else {
                KitLog.warn(TAG, "onLoadDataResult get unexpected entity type");
            }
            this.mLoaded = true;
        }
        // Only report if the timeout task was still pending
        if (this.mHandler.cancel(TASK_DATA_TIMEOUT) && this.mLoadListener != null) {
            this.mLoadListener.onLoadResult(errorCode);
        }
    }

    /**
     * Clears the list first, so it holds only entries from the latest reply, and a missing table
     * leaves it empty. A malformed element is logged with its index and skipped, while a missing
     * or malformed kit_verion_list array leaves the list empty.
     */
    private void parseVersionList(KitGetVersionTableResponse response) {
        this.mVersions.clear();
        JSONObject json = response.getVersionTable();
        if (json == null) {
            return;
        }
        int i;
        try {
            JSONArray verList = json.getJSONArray("kit_verion_list");
            int n = verList.length();
            for (i = 0; i < n; i++) {
                try {
                    this.mVersions.add(KitVersion.fromJson(verList.getJSONObject(i)));
                } catch (JSONException e) {
                    KitLog.warn(TAG, "retrieveFromJson got JSONException ", Integer.valueOf(i));
                }
            }
        } catch (JSONException e2) {
            KitLog.warn(TAG, "retrieveFromJson got JSONException when parsing root");
        }
    }
}
