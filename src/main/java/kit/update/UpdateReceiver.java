/*
 * Receives the update-check response broadcast, records its new-version flag, name, size and
 * details, and passes a valid version to an UpdateListener. A response is acted on only if
 * cancelling handler task 1020 shows that task still pending. When it is not pending, the fields
 * are updated but nobody is notified. After notifying, the receiver unregisters itself if it is
 * marked registered.
 */
package kit.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Looper;

import app.handler.DelayedTaskHandler;
import app.log.KitLog;

public class UpdateReceiver extends BroadcastReceiver implements UpdateCallbacks {
    private static final String ACTION_CHECK_RESP = "com.huawei.systemserver.updater.action.RESPONSE_CHECK_UPDATE";
    private static final String EXTRA_HAS_NEW_VERSION = "has_new_version";
    private static final String EXTRA_VERS_DETAILS = "details";
    private static final String EXTRA_VERS_NAME = "version";
    private static final String EXTRA_VERS_SIZE = "size";
    private static final String TAG = "ActiveUpdateController";
    private final Context mContext;
    private String mDetails;
    private final DelayedTaskHandler mHandler;
    private boolean mHasNewVersion = false;
    private UpdateListener mListener;
    private String mNewVersion;
    private int mNewVersionSize;
    /**
     * Guards unregister so that unregisterReceiver is called only while this flag is set; the flag
     * is cleared right after the call.
     */
    private boolean mRegisted = false;
    private String mServicePkgName = null;

    public UpdateReceiver(Context context, String userkitPkgName, Looper looper) {
        this.mContext = context;
        this.mHandler = new DelayedTaskHandler(looper);
        this.mServicePkgName = userkitPkgName;
    }

    private void unregister() {
        if (this.mRegisted) {
            this.mContext.unregisterReceiver(this);
            this.mRegisted = false;
        }
    }

    private void notifyResult() {
        // Nothing is reported without a listener or when no new version was announced, and a
        // version string that VersionNumber rejects, such as 1.2, is dropped silently;
        // unregistering happens in every case.
        if (this.mListener != null && this.mHasNewVersion) {
            VersionNumber version = new VersionNumber(this.mNewVersion);
            if (version.isValid()) {
                this.mListener.onVersionReady(version);
            }
        }
        unregister();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (ACTION_CHECK_RESP.equals(intent.getAction())) {
                KitLog.info(TAG, "onReceive ACTION_CHECK_RESP");
                // If reading the extras throws, fields already assigned keep their new values and
                // the rest keep those from the previous broadcast.
                try {
                    this.mHasNewVersion = intent.getBooleanExtra(EXTRA_HAS_NEW_VERSION, false);
                    this.mNewVersion = intent.getStringExtra(EXTRA_VERS_NAME);
                    this.mNewVersionSize = intent.getIntExtra(EXTRA_VERS_SIZE, 0);
                    this.mDetails = intent.getStringExtra(EXTRA_VERS_DETAILS);
                } catch (BadParcelableException ex) {
                    KitLog.error(TAG, "onReceive BadParcelableException");
                }
                KitLog.info(TAG, "onReceiveCheckResp hasNew ", Boolean.valueOf(this.mHasNewVersion), ", version ", this.mNewVersion, ", size ", Integer.valueOf(this.mNewVersionSize), ", details ", this.mDetails);
                if (this.mHandler.cancel(1020)) {
                    notifyResult();
                }
            }
        }
    }
}
