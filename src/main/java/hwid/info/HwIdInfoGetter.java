/*
 * Keeps one process-wide holder of the signed-in cloud account's user id, nickname and head
 * picture, and passes them to the nearby service's NearbyAdapter and IDTCPService. updateHwIdInfo
 * starts an asynchronous account lookup. AccountLoginHandler then stores the user id, clearing
 * saved data when the user changed, pushes the id and requests user info. UserInfoRequestHandler
 * saves the nickname, downloads the head picture on its own thread when needed, stores it in the
 * private file headImage.bmp and pushes nickname plus image. When no image is cached, a
 * single-thread executor reloads it from that file. The need_update preference gates fetches: it
 * is cleared after user info arrives and set again by forced updates and account clearing.
 */
package hwid.info;

import static com.huawei.android.hwshare.utils.HwShareLog.logDetail;
import static com.huawei.android.hwshare.utils.HwShareLog.logError;
import static com.huawei.android.hwshare.utils.HwShareLog.logInfo;
import static com.huawei.android.hwshare.utils.HwShareLog.logWarn;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudAccountManager;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.nearbysdk.DTCP.IDTCPService;
import com.huawei.nearbysdk.NearbyAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HwIdInfoGetter {
    private static final String TAG = "HwIdInfoGetter";
    /**
     * Guarded by instanceLock and created at most once, by getInstance.
     */
    private static HwIdInfoGetter instance = null;
    private BroadcastReceiver hwIdReceiver;
    private String nickName;
    private NearbyAdapter nearbyAdapter;
    private String uniqueNickName;
    private Context context;
    /**
     * Raw image bytes, either read back from headImage.bmp or PNG-encoded from a download;
     * getHeadImage hands out copies only.
     */
    private byte[] headImage;
    /**
     * Kept as the string from the account info; getUserId turns null into "0" before parsing.
     */
    private String userId;
    private String headUrl;
    private IDTCPService dtcpService;
    AccountLoginHandler loginHandler = new AccountLoginHandler();
    /**
     * Volatile so getHeadImage on another thread can see that a file load is running and not queue
     * a second one.
     */
    private volatile boolean loadingHeadImage = false;
    private static final Object instanceLock = new Object();
    private static final ThreadFactory threadFactory = new HeadImageThreadFactory();
    private final Object headImageLock = new Object();
    /**
     * One worker thread and a queue of one, so at most one load runs and one waits; any further
     * submit throws RejectedExecutionException, which getHeadImage catches.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue(1),
            threadFactory);

    private HwIdInfoGetter(Context context) {
        this.context = context;
    }

    /**
     * Returns a copy of the cached image, or null. When nothing is cached and no load is running,
     * it queues loadHeadImage, so the first call usually returns null and the image reaches the
     * service later through loadHeadImage's own push.
     */
    private byte[] getHeadImage() {
        if (this.headImage == null && !loadingHeadImage) {
            try {
                executor.execute(this::loadHeadImage);
            } catch (RejectedExecutionException e) {
                HwShareLog.logError(TAG, "execute loadHeadImage rejected");
            }
        }
        byte[] bArr = null;
        // Reads the field once so the null check and the clone use the same array even if another
        // thread replaces the field in between.
        byte[] headImage = this.headImage;
        if (headImage != null) {
            // Cloned so the caller cannot change the cached bytes.
            bArr = (byte[]) headImage.clone();
        } else {
            HwShareLog.logDetail(TAG, "HeaderPic null");
        }
        return bArr;
    }

    private String getNickName() {
        String string = this.context.getSharedPreferences("HuaweiIdInfo", 0).getString("nick_name", null);
        logDetail(TAG, "nickname ", string);
        return string;
    }

    /**
     * Returns 0 when the id is missing or not numeric; for example "12345" gives 12345, while
     * "abc" logs the error and gives 0. A null id is also replaced in the field by "0".
     */
    private long getUserId() {
        logDetail(TAG, "getUserId mUserId isNull = ", String.valueOf(this.userId == null));
        // This write is kept, so later calls and setHwIdUserIdToNearby see "0" rather than null.
        if (this.userId == null) {
            this.userId = "0";
        }
        long j = 0;
        try {
            j = Long.parseLong(this.userId);
        } catch (NumberFormatException e) {
            logError(TAG, "numberformat exception");
        }
        return j;
    }

    /**
     * On BCM-chip builds, fetching needs the should_get_huawei_info flag, which defaults to false.
     * Otherwise it is allowed once should_show_permission_dialogue has been set to false; it
     * defaults to true, which means not yet allowed.
     */
    private boolean shouldGetHuaweiInfo() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("instantshare_pref", 0);
        if (HwShareConstants.IS_BCM_CHIP) {
            return sharedPreferences.getBoolean("should_get_huawei_info", false);
        }
        return !sharedPreferences.getBoolean("should_show_permission_dialogue", true);
    }

    private boolean hasHeadImageFile() {
        if (new File(this.context.getFilesDir(), "headImage.bmp").exists()) {
            logDetail(TAG, new Object[]{"file exist."});
            return true;
        }
        logDetail(TAG, new Object[]{"file not exist."});
        return false;
    }

    /**
     * Defaults to true, so a fresh install fetches on its first update.
     */
    private boolean isNeedUpdate() {
        return this.context.getSharedPreferences(
                "HuaweiIdInfo", 0).getBoolean("need_update", true);
    }

    /**
     * Runs on the executor thread. Holding headImageLock keeps a second queued load from
     * overlapping this one. The push happens only when the file produced an image; by then
     * headImage is set, so the getHeadImage call inside the push does not queue another load.
     */
    private void loadHeadImage() {
        logDetail(TAG, new Object[]{"loadHeadImage"});
        synchronized (headImageLock) {
            this.loadingHeadImage = true;
            this.headImage = readHeadImage();
            this.loadingHeadImage = false;
            if (this.headImage != null) {
                logInfo(TAG, "mHeaderPicture != null");
                pushHwIdToNearby();
            }
        }
    }

    /**
     * Reads headImage.bmp from the app's private files one byte at a time. It returns null when
     * the file is missing (FileNotFoundException is an IOException), when any exception occurs, or
     * when the content reaches 4194304 bytes. For example, a 4194303-byte file is returned and a
     * 4194304-byte file gives null.
     */
    private byte[] readHeadImage() {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int read;
            byte[] bArr;
            logDetail(TAG, new Object[]{"readHeadImage"});
            fileInputStream = this.context.openFileInput("headImage.bmp");
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                read = fileInputStream.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
            // Only images below 4 MB are accepted
            if ((long) byteArrayOutputStream.size() < 4194304L) {
                bArr = byteArrayOutputStream.toByteArray();
            } else {
                logDetail(TAG, "outputStream is too big, outputStream.size(): ",
                        Integer.valueOf(byteArrayOutputStream.size()));
                bArr = null;
            }
            // Normal path: both streams are closed here, and each catch branch below repeats the
            // same closing for its own exit.
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                logWarn(TAG, "close outputStream failed");
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    logWarn(TAG, "close fileInputStream failed");
                }
            }
            return bArr;
        } catch (IOException e3) {
            logError(TAG, "readHeadImage IOException");
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e4) {
                    logWarn(TAG, "close outputStream failed");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e5) {
                    logWarn(TAG, "close fileInputStream failed");
                }
            }
            return null;
        } catch (Exception e6) {
            logError(TAG, "readHeadImage Exception");
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e7) {
                    logWarn(TAG, "close outputStream failed");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e8) {
                    logWarn(TAG, "close fileInputStream failed");
                }
            }
            return null;
        } catch (Throwable th) {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e9) {
                    logWarn(TAG, "close outputStream failed");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e10) {
                    logWarn(TAG, "close fileInputStream failed");
                }
            }
            throw th;
        }
    }

    /**
     * Takes the nickname from the saved preference rather than the nickName field, so the service
     * gets the value that onFinish has committed.
     */
    private void pushHwIdToNearby() {
        setHwIdToNearby(getNickName(), getHeadImage());
    }

    /**
     * Sends the parsed user id to the adapter. An id of 0, meaning missing or unparseable, is sent
     * as null.
     */
    private void setHwIdUserIdToNearby() {
        HwShareLog.logInfo(TAG, "setHwIdUserIdToNearby");
        if (this.nearbyAdapter != null) {
            long userId = getUserId();
            this.nearbyAdapter.setUserId(userId == 0 ? null : String.valueOf(userId));
        } else {
            HwShareLog.logError(TAG, "setHwIdUserIdToNearby mNearbyAdapter is null");
        }
    }

    /**
     * Removes the saved profile keys and their in-memory copies, with a synchronous commit. The
     * userId field and the need_update flag are left unchanged here.
     */
    private void clearSavedInfo() {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("HuaweiIdInfo", 0).edit();
        edit.remove("nick_name");
        edit.remove("unique_nick_name");
        edit.remove("head_url");
        edit.remove("user_id");
        edit.commit();
        this.nickName = null;
        this.uniqueNickName = null;
        this.headUrl = null;
        this.headImage = null;
    }

    /**
     * getFileStreamPath resolves the same private file that openFileOutput writes and
     * openFileInput reads.
     */
    private void clearHeadImageFile() {
        File fileStreamPath = this.context.getFileStreamPath("headImage.bmp");
        if (fileStreamPath.exists()) {
            HwShareLog.logInfo(TAG, "clearHeadImage, result: " + fileStreamPath.delete());
        }
    }

    /**
     * Failures are only logged. The field is reset either way, so registerHwIdReceiver can
     * register a new receiver later.
     */
    public void unregisterHwIdReceiver() {
        if (this.hwIdReceiver != null) {
            logInfo(TAG, "unRegisterHwIdReceiver start");
            try {
                this.context.unregisterReceiver(this.hwIdReceiver);
            } catch (IllegalArgumentException e) {
                logError(TAG, "unregisterReceiver error");
            } catch (Exception e2) {
                logError(TAG, "unregisterReceiver error");
            }
            this.hwIdReceiver = null;
        }
    }

    /**
     * Applies three checks in order: network use allowed by shouldGetHuaweiInfo, the global
     * instantshare_state setting equal to 1 (missing reads as -1), and need_update set. Only then
     * does it start the account lookup, whose results arrive asynchronously in loginHandler.
     */
    public void updateHwIdInfo() {
        if (shouldGetHuaweiInfo()) {
            int i = Settings.Global.getInt(this.context.getContentResolver(), "instantshare_state", -1);
            if (i != 1) {
                logWarn(TAG, "not open in background");
                return;
            } else if (isNeedUpdate()) {
                logInfo(TAG, "updateHwIdInfo");
                // Options for the account lookup; needAuth false requests no interactive sign-in.
                Bundle bundle = new Bundle();
                bundle.putBoolean("needAuth", false);
                bundle.putInt("loginChannel", 67000100);
                bundle.putInt("reqClientType", 67);
                bundle.putBoolean("check_sim_status", true);
                bundle.putBoolean("AIDL", true);
                CloudAccountManager.getAccountsByType(this.context, this.context.getPackageName(), bundle, loginHandler);
                return;
            } else {
                logWarn(TAG, "not need update");
                return;
            }
        }
        logWarn(TAG, "not allow network");
    }

    /**
     * True when the system AccountManager lists at least one account of this account type; a null
     * or empty array gives false.
     */
    public boolean hasHuaweiAccount() {
        Account[] accountsByType = AccountManager.get(this.context).getAccountsByType("com.huawei.hwid");
        return accountsByType != null && accountsByType.length != 0;
    }

    public boolean shouldUpdate() {
        return isNeedUpdate();
    }

    /**
     * Registers only while no receiver is held, so repeated calls do not register twice. The
     * permission argument limits which senders can deliver these actions.
     */
    public void registerHwIdReceiver() {
        logInfo(TAG, "registerHwIdReceiver");
        if (this.hwIdReceiver == null) {
            this.hwIdReceiver = new HwIdReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");
            intentFilter.addAction("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE");
            intentFilter.addAction("com.huawei.hwid.loginSuccess.anonymous");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.hwIdReceiver, intentFilter, "com.huawei.android.permission.INNER_RECEIVER", null);
        }
    }

    /**
     * Sets need_update first so the update passes its last check; the network-permission and
     * instantshare_state checks still apply.
     */
    public void forceUpdateHuaweiIdInfo() {
        logInfo(TAG, "forceUpdateHuaweiIdInfo");
        saveNeedUpdate(true);
        updateHwIdInfo();
    }

    /**
     * Pushes the current info at once. With no cached image, that first push sends null and queues
     * a file load, which pushes again if an image is found.
     */
    public void setDtcpService(IDTCPService dtcpService) {
        this.dtcpService = dtcpService;
        pushHwIdToNearby();
    }

    private void saveNeedUpdate(boolean z) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("HuaweiIdInfo", 0).edit();
        edit.putBoolean("need_update", z);
        edit.commit();
    }

    public void setNearbyAdapter(NearbyAdapter nearbyAdapter) {
        this.nearbyAdapter = nearbyAdapter;
    }

    /**
     * Copies the service into a local so the null check and the call see the same object even if
     * setDtcpService runs at the same time. Without a service the info is only logged and dropped,
     * and a RemoteException is only logged.
     */
    private void setHwIdToNearby(String str, byte[] bArr) {
        logInfo(TAG, "setHwIdToNearby, nickname=" + str + ", image is null=" + (bArr == null));
        IDTCPService dtcpService = this.dtcpService;
        if (dtcpService == null) {
            logError(TAG, "setHwIdToNearby mDtcpService is null");
            return;
        }
        try {
            dtcpService.setHwIDInfo(str, bArr);
        } catch (RemoteException e) {
            logError(TAG, "setHwIdInfoToNearby fail");
        }
    }

    /**
     * The first call with a non-null context creates the instance from the application context. A
     * null context before that returns null, and any later context is ignored.
     */
    public static HwIdInfoGetter getInstance(Context context) {
        HwIdInfoGetter hwIdInfoGetter;
        synchronized (instanceLock) {
            if (instance == null && context != null) {
                instance = new HwIdInfoGetter(context.getApplicationContext());
            }
            hwIdInfoGetter = instance;
        }
        return hwIdInfoGetter;
    }

    public void setNeedUpdate(boolean z) {
        saveNeedUpdate(z);
    }

    /**
     * Clears the saved and in-memory profile, deletes the image file, marks the data for update,
     * then pushes the user id and null nickname and image. The userId field is not cleared, so
     * when handleAccount calls this after a user change, the new id is the one pushed.
     */
    public void clearAccountInfo() {
        logDetail(TAG, new Object[]{"clearAccountInfo"});
        clearSavedInfo();
        clearHeadImageFile();
        saveNeedUpdate(true);
        setHwIdUserIdToNearby();
        setHwIdToNearby(null, null);
    }

    /**
     * Returns null for a null URL or on an IOException. The connection uses a 15-second connect
     * timeout and a 15-second read timeout, and the body is read through SecurityInputStream.
     */
    private Drawable loadDrawable(String str) {
        Drawable drawable = null;
        if (str == null) {
            return null;
        }
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        SecurityInputStream securityInputStream = null;
        try {
            URLConnection openConnection = new URL(str).openConnection();
            if (openConnection instanceof HttpURLConnection) {
                httpURLConnection = (HttpURLConnection) openConnection;
            }
            if (httpURLConnection != null) {
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.connect();
                inputStream = httpURLConnection.getInputStream();
            }
            // Caps the downloaded picture at 4 MB
            securityInputStream = new SecurityInputStream(inputStream, 4194304L);
            // The second argument is only the source name given to Drawable.createFromStream for
            // decoding.
            drawable = Drawable.createFromStream(securityInputStream, "HeaderPicture.jpg");
        } catch (IOException e) {
            logError(TAG, e.getMessage());
        } finally {
            if (securityInputStream != null) {
                try {
                    securityInputStream.close();
                } catch (IOException e2) {
                    logDetail(TAG, new Object[]{"securityInputStream close fail"});
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    logDetail(TAG, new Object[]{"connInputStream close fail"});
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        logDetail(TAG, "drawable is nullable:", Boolean.valueOf(drawable == null));
        return drawable;
    }

    /**
     * Only a BitmapDrawable yields bytes; any other drawable, or null, gives null. The bitmap is
     * re-encoded as PNG, so a downloaded image is stored in headImage.bmp as PNG data.
     */
    private byte[] drawableToBytes(Drawable drawable) {
        byte[] bArr = null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            bArr = byteArrayOutputStream.toByteArray();
        }
        return bArr;
    }

    /**
     * Overwrites headImage.bmp in private mode (0). Failures are only logged, so the in-memory
     * image can exist without a file; isHeadInfoChanged then sees no file and the next user-info
     * result downloads the image again.
     */
    private void saveHeadImage(byte[] bArr) {
        FileOutputStream fileOutputStream = null;
        try {
            logDetail(TAG, new Object[]{"start save file."});
            fileOutputStream = this.context.openFileOutput("headImage.bmp", 0);
            fileOutputStream.write(bArr);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    logError(TAG, "close outputStream fail");
                }
            }
        } catch (FileNotFoundException e2) {
            logError(TAG, "Exception : file not found");
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    logError(TAG, "close outputStream fail");
                }
            }
        } catch (IOException e4) {
            logError(TAG, "occur IOException");
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e5) {
                    logError(TAG, "close outputStream fail");
                }
            }
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                    logError(TAG, "close outputStream fail");
                }
            }
            throw th;
        }
    }

    /**
     * Receives the results of the account lookup started by updateHwIdInfo.
     */
    private class AccountLoginHandler implements LoginHandler {
        private CloudRequestHandler userInfoHandler = new UserInfoRequestHandler();

        private AccountLoginHandler() {
        }

        /**
         * When the account info is present, its userId replaces the field. If that id differs from
         * the saved user_id (which reads as "" when unset), everything is cleared first. For
         * example, saved "" and new "123" clear the data and then save "123". The id is then
         * pushed, and user info is requested with userInfoHandler as the callback.
         */
        private void handleAccount(CloudAccount myCloudAccount) {
            if (myCloudAccount == null) {
                logError(TAG, "cloudAccount is null.");
                return;
            }
            Bundle accountInfo = myCloudAccount.getAccountInfo();
            if (accountInfo != null) {
                HwIdInfoGetter.this.userId = accountInfo.getString("userId");
                SharedPreferences sharedPreferences = HwIdInfoGetter.this.context.getSharedPreferences("HuaweiIdInfo", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // The editor was taken before clearAccountInfo commits its own edits, so this
                // editor's commit writes only user_id and does not restore the cleared keys.
                if (!sharedPreferences.getString("user_id", "").equals(HwIdInfoGetter.this.userId)) {
                    logDetail(TAG, new Object[]{"user changed, clear info"});
                    HwIdInfoGetter.this.clearAccountInfo();
                }
                edit.putString("user_id", HwIdInfoGetter.this.userId);
                edit.commit();
            }
            HwIdInfoGetter.this.setHwIdUserIdToNearby();
            logDetail(TAG, "userId isNull=", String.valueOf(HwIdInfoGetter.this.userId == null));
            myCloudAccount.getUserInfo(HwIdInfoGetter.this.context, "1000", this.userInfoHandler);
        }

        @Override
        public void onError(ErrorStatus errorStatus) {
            // Any non-null error status clears all saved account data, the same as a sign-out.
            if (errorStatus != null) {
                logError(TAG, "CloudHandler onError : errCode=" + errorStatus.getErrorCode() + " reason:" + errorStatus.getErrorReason());
                clearAccountInfo();
            }
        }

        @Override
        public void onFinish(CloudAccount[] myCloudAccountArr) {
        }

        @Override
        public void onLogin(CloudAccount[] myCloudAccountArr, int index) {
            // Acts only when index is a valid position in a non-null array; a null array is
            // ignored without logging.
            if (myCloudAccountArr != null) {
                if (index <= -1 || myCloudAccountArr.length <= index) {
                    logError(TAG, "have the invalid params");
                } else {
                    handleAccount(myCloudAccountArr[index]);
                }
            }
        }

        @Override
        public void onLogout(CloudAccount[] myCloudAccountArr, int i) {
            logDetail(TAG, new Object[]{"Logout the account"});
        }

        private class UserInfoRequestHandler implements CloudRequestHandler {
            private UserInfoRequestHandler() {
            }

            /**
             * Runs on its own thread. The URL and file are saved only after a successful download
             * and PNG encode, so a failure leaves the old head_url and the next update retries. It
             * pushes in both cases, with the new image or with null.
             */
            private void saveHeadPicture() {
                Drawable drawable = loadDrawable(HwIdInfoGetter.this.headUrl);
                HwIdInfoGetter.this.headImage = drawableToBytes(drawable);
                if (HwIdInfoGetter.this.headImage != null) {
                    SharedPreferences.Editor edit = HwIdInfoGetter.this.context.getSharedPreferences("HuaweiIdInfo", 0).edit();
                    edit.putString("head_url", HwIdInfoGetter.this.headUrl);
                    edit.commit();
                    saveHeadImage(HwIdInfoGetter.this.headImage);
                } else {
                    logDetail(TAG, new Object[]{"mHeaderPicture is null"});
                }
                HwIdInfoGetter.this.pushHwIdToNearby();
            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                if (errorStatus != null) {
                    logDetail(TAG, "onError : errCode=", Integer.valueOf(errorStatus.getErrorCode()), " reason:", errorStatus.getErrorReason());
                }
            }

            @Override
            public void onFinish(Bundle bundle) {
                if (bundle != null) {
                    UserInfo userInfo = (UserInfo) bundle.getParcelable("userInfo");
                    if (userInfo == null) {
                        return;
                    }
                    HwIdInfoGetter.this.nickName = userInfo.getLoginUserName();
                    HwIdInfoGetter.this.uniqueNickName = userInfo.getUniqueNickName();
                    HwIdInfoGetter.this.headUrl = userInfo.getHeadPictureURL();
                    logDetail(TAG, "info from nickName isNull", String.valueOf(HwIdInfoGetter.this.nickName == null), "|to uniqueNickName isNull", String.valueOf(HwIdInfoGetter.this.uniqueNickName == null), "|HeadUrl is Null", String.valueOf(HwIdInfoGetter.this.headUrl == null));
                    SharedPreferences sharedPreferences = HwIdInfoGetter.this.context.getSharedPreferences("HuaweiIdInfo", 0);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("nick_name", HwIdInfoGetter.this.nickName);
                    edit.putString("unique_nick_name", HwIdInfoGetter.this.uniqueNickName);
                    // Once cleared, later updateHwIdInfo calls stop at the need_update check until
                    // something sets it again.
                    edit.putBoolean("need_update", false);
                    edit.commit();
                    // isHeadInfoChanged reads head_url before saveHeadPicture overwrites it, which
                    // is how a new URL is detected.
                    if (HwIdInfoGetter.this.headUrl != null && isHeadInfoChanged(sharedPreferences)) {
                        logDetail(TAG, new Object[]{"saveHeaderPictureUrl start"});
                        new Thread(this::saveHeadPicture).start();
                    }
                    // Pushes at once with the cached or file image. A download started above
                    // pushes again once it ends.
                    HwIdInfoGetter.this.pushHwIdToNearby();
                }
            }

            /**
             * True when the URL differs from the saved head_url (which reads as "" when unset) or
             * the image file is missing; on the first fetch the saved value is "", so any URL
             * counts as changed.
             */
            private boolean isHeadInfoChanged(SharedPreferences sharedObjValue) {
                return !HwIdInfoGetter.this.headUrl.equals(sharedObjValue.getString("head_url", "")) || !HwIdInfoGetter.this.hasHeadImageFile();
            }
        }
    }
}
