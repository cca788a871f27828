/*
 * Static helpers for the FA sharing flow: turning objects and bitmaps into bytes and back, reading
 * installed apps' icons and labels, checking process and task state, starting activities, and
 * reshaping bitmaps. The main path is parseShareFaInfo, which validates the extras of an incoming
 * Intent and stores them in one static ShareFaInfo. A caller can then pass that object to
 * startAbility, which launches the sender's ability with its extra info. Every parse call shares
 * that static instance: it is cleared and then refilled, so a reference returned earlier sees the
 * new contents. getAppIconBytes chains getAppIcon into bitmapToBytes to give an app icon as PNG
 * bytes.
 */
package com.huawei.android.hwshare.file;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hwshare.common.HwShareApplication;
import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.ui.FindMoreActivity;
import com.huawei.android.hwshare.ui.PreviewInfoFaActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.WhitelistObjectInputStream;

import app.ui.colors.HwShareLauncher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具方法类
 */
public class FaUtils {
    /**
     * 字节码转化为对象
     *
     * @param inputByte 输入字节数组
     * @return 返回对象
     */
    public static Object deserialize(byte[] inputByte) {
        // Reads one object through WhitelistObjectInputStream and returns it. On IOException or
        // ClassNotFoundException it logs and returns null. inputByte must not be null: the
        // ByteArrayInputStream constructor then throws NullPointerException, which is not caught
        // here.
        Object obj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(inputByte);
            objectInputStream = new WhitelistObjectInputStream(byteArrayInputStream);
            obj = objectInputStream.readObject();
        } catch (IOException e) {
            HwShareLog.logError("FaUtils", "byteArrayToObject failed.");
        } catch (ClassNotFoundException e) {
            HwShareLog.logError("FaUtils", "byteArrayToObject ClassNotFoundException failed.");
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    HwShareLog.logError("FaUtils", "close byteArrayInputStream failed.");
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    HwShareLog.logError("FaUtils", "close objectInputStream failed.");
                }
            }
        }
        return obj;
    }

    /**
     * 获取应用图标
     *
     * @param context 调用上下文
     * @param packageName 需要获取icon的应用包名
     * @return 返回该应用对应Bitmap格式的icon
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        // Returns the icon only when the package manager gives a BitmapDrawable. Any other
        // Drawable type, an uninstalled package or an empty name gives null.
        if (context == null || TextUtils.isEmpty(packageName)) {
            // context不能为空，获取APPicon不可或缺的条件
            // packageName不能为空，获取APPicon不可或缺的条件
            return null;
        }
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            // The package manager is taken from the application context rather than from the
            // context passed in.
            pm = context.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(packageName, 0);
            if (info == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Drawable icon = pm.getApplicationIcon(info);
        BitmapDrawable bd = null;
        if (icon instanceof BitmapDrawable) {
            bd = (BitmapDrawable) icon;
        }
        return bd != null ? bd.getBitmap() : null;
    }

    /**
     * 根据包名获取应用名称
     *
     * @param context 上下文对象
     * @param pkgName 应用包名
     * @return 应用名称
     */
    public static String getAppName(Context context, String pkgName) {
        // Uses the label from the package's ApplicationInfo. If the package is not installed, it
        // logs and returns null.
        if (context == null || pkgName == null) {
            return null;
        }
        String applicationName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                applicationName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwShareLog.logError("FaUtils", "getAppName failed.");
        }
        return applicationName;
    }

    /**
     * 判断应用是否在后台
     *
     * @param context 上下文对象
     * @param packageName 应用包名
     * @return 应用是否在后台，true在后台，false不在后台或未找到该进程
     */
    public static boolean isAppInBackground(Context context, String packageName) {
        // Returns true when the context is null or gives no ActivityManager. Otherwise it looks
        // for the first running process whose processName equals packageName. A match with any
        // importance other than IMPORTANCE_FOREGROUND (for example IMPORTANCE_VISIBLE) returns
        // true. A foreground match, or no match at all, returns false.
        boolean isRunningForeground = false;
        if (context == null) {
            return true;
        }
        Object obj = context.getSystemService("activity");
        if (!(obj instanceof ActivityManager)) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) obj;
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appProcessInfoList) {
            if (appInfo.processName.equals(packageName)) {
                if (appInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isRunningForeground = true;
                } else {
                    isRunningForeground = false;
                }
                break;
            }
        }
        return isRunningForeground;
    }

    /**
     * 启动预览页面
     *
     * @param context 上下文对象
     * @param sessionId 预览页面session id
     */
    public static void startPreviewActivity(Context context, String sessionId) {
        if (context == null) {
            return;
        }
        // The session id travels as the previewSessionID extra.
        Intent intent = new Intent(context, PreviewInfoFaActivity.class);
        intent.putExtra("previewSessionID", sessionId);
        // NEW_TASK lets this start from a non-Activity context, such as the application context,
        // which Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The single ShareFaInfo that parseShareFaInfo fills and returns. It stays null until the
     * first call that passes all checks.
     */
    private static ShareFaInfo faInfo = null;

    /**
     * Empties the shared instance in place rather than replacing it, so a failed parse returns an
     * emptied object, or null if none was ever built.
     */
    private static void clearFaInfo() {
        if (faInfo != null) {
            HwShareLog.logInfo("FaUtils", " faInfo clearInfo.");
            faInfo.clearInfo();
        }
    }

    /**
     * 将对象转化为字节数组
     *
     * @param obj 输入的对象
     * @return 返回值字节数组
     */
    public static byte[] serialize(Object obj) {
        // Writes obj with standard Java serialization and returns the bytes. An object that cannot
        // be serialized raises NotSerializableException, an IOException, so the method logs and
        // returns null.
        byte[] buf = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            // ObjectOutputStream buffers its output, so without this flush toByteArray could miss
            // the last bytes of the object.
            objectOutputStream.flush();
            buf = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            HwShareLog.logError("FaUtils", "objectToByteArray failed.");
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    HwShareLog.logError("FaUtils", "close objectOutputStream failed.");
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    HwShareLog.logError("FaUtils", "close byteArrayOutputStream failed.");
                }
            }
        }
        return buf;
    }

    /**
     * bitmap转字节流数组
     *
     * @param bitmap bitmap源数据
     * @return 字节流数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Encodes the bitmap as PNG into memory. Returns null for a null bitmap or when writing
        // fails.
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 80 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            HwShareLog.logError("FaUtils", "close byteArrayOutputStream failed.");
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    HwShareLog.logError("FaUtils", "close byteArrayOutputStream failed.");
                }
            }
            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return bytes;
    }

    /**
     * 获取应用图标的字节流方式
     *
     * @param context 调用上下文
     * @param packageName 需要获取icon的应用包名
     * @return 返回该应用对应字节流格式的icon
     */
    public static byte[] getAppIconBytes(Context context, String packageName) {
        // Returns null when getAppIcon finds no bitmap icon, because bitmapToBytes returns null
        // for a null bitmap.
        Bitmap bitmap = getAppIcon(context, packageName);
        return bitmapToBytes(bitmap);
    }

    /**
     * 解析传递的fa信息
     *
     * @param intent 通过fa传递信息使用验证
     * @return 返回ShareFaInfo处理后的fa信息
     */
    public static ShareFaInfo parseShareFaInfo(Intent intent) {
        // Clearing first means every early return below hands back the emptied shared object (or
        // null), never values left over from an earlier intent.
        clearFaInfo();
        if (intent == null) {
            return faInfo;
        }
        // The sender package is required. An empty or missing value stops the parse before any
        // other extra is read.
        String senderPkgName = IntentUtils.getStringExtraSafe(intent, "ohos_bundle_name", null);
        if (TextUtils.isEmpty(senderPkgName)) {
            HwShareLog.logError("FaUtils", "bundleName invalid.");
            return faInfo;
        }
        String sharingAbilityName = IntentUtils.getStringExtraSafe(intent, "ohos_ability_name", null);
        // Ability name and content info are required and must be 1 to 1024 characters long. A
        // 1025-character ability name is rejected here.
        if (TextUtils.isEmpty(sharingAbilityName) || sharingAbilityName.length() > 1024) {
            HwShareLog.logError("FaUtils", "abilityName invalid.");
            return faInfo;
        }
        String sharingContractInfo = IntentUtils.getStringExtraSafe(intent, "sharing_fa_content_info", null);
        if (TextUtils.isEmpty(sharingContractInfo) || sharingContractInfo.length() > 1024) {
            HwShareLog.logError("FaUtils", "contentInfo invalid.");
            return faInfo;
        }
        String senderAppName = IntentUtils.getStringExtraSafe(intent, "ohos_fa_name", null);
        // App name and extra info are optional. When present they may be up to 1024 and 10240
        // characters long.
        if (!TextUtils.isEmpty(senderAppName) && senderAppName.length() > 1024) {
            HwShareLog.logError("FaUtils", "faName invalid.");
            return faInfo;
        }
        String sharingExtraInfo = IntentUtils.getStringExtraSafe(intent, "sharing_fa_extra_info", null);
        if (!TextUtils.isEmpty(sharingExtraInfo) && sharingExtraInfo.length() > 10240) {
            HwShareLog.logError("FaUtils", "extraInfo invalid.");
            return faInfo;
        }
        byte[] sharingPicture = IntentUtils.getByteArrayExtraSafe(intent, "sharing_fa_thumb_data");
        // The thumbnail is required and must be 1 to 153600 bytes, which is 150 KiB. A 200000-byte
        // thumbnail is logged and the emptied object is returned.
        if (sharingPicture == null || sharingPicture.length == 0
            || sharingPicture.length > 153600) {
            HwShareLog.logError("FaUtils", "thumb data invalid.");
            return faInfo;
        }
        byte[] senderAppIcon = IntentUtils.getByteArrayExtraSafe(intent, "ohos_fa_icon");
        // The icon may be missing. When present it must be 1 to 32768 bytes, so an empty array is
        // rejected while null is accepted.
        if (senderAppIcon != null
            && (senderAppIcon.length == 0 || senderAppIcon.length > 32768)) {
            HwShareLog.logError("FaUtils", "icon data info.");
            return faInfo;
        }
        // A missing type extra defaults to 0, the same value clearInfo sets.
        int sendFaType = IntentUtils.getIntExtraSafe(intent, "sharing_fa_type", 0);
        // The instance is built once and reused afterwards, so every caller holds the same object.
        if (faInfo == null) {
            faInfo = new ShareFaInfo(senderPkgName, sendFaType, sharingAbilityName, sharingContractInfo, sharingPicture);
        } else {
            faInfo.setShareFaBaseInfo(senderPkgName, sendFaType, sharingAbilityName,
                sharingContractInfo, sharingPicture);
        }
        // The sender user name is never set here, so after a parse it stays null from clearInfo.
        faInfo.setSharingExtraInfo(sharingExtraInfo);
        faInfo.setSenderAppIcon(senderAppIcon);
        faInfo.setSenderAppName(senderAppName);
        return faInfo;
    }

    /**
     * 启动Fa对应的ability
     *
     * @param context 上下文
     * @param faInfo 需要启动Fa的信息
     */
    public static void startAbility(Context context, ShareFaInfo faInfo) {
        // Builds an explicit intent aimed at the sender's package and ability name, so both must
        // be set in faInfo. A null context or faInfo does nothing.
        if (context == null || faInfo == null) {
            return;
        }

        Intent serviceIntent = new Intent();
        ComponentName componentName = new ComponentName(faInfo.getSenderPkgName(), faInfo.getSharingAbilityName());
        serviceIntent.setComponent(componentName);
        serviceIntent.putExtra("sharing_fa_extra_info", faInfo.getSharingExtraInfo());
        // NEW_TASK together with MULTIPLE_TASK starts the ability in a new task even if one for it
        // already exists.
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Asks for the target to be installed on demand when it is not present.
        serviceIntent.putExtra("ohos.extra.param.key.INSTALL_ON_DEMAND", true);
        try {
            // An IllegalArgumentException from the launcher is logged and swallowed, so callers
            // get no sign of failure.
            HwShareLauncher.launch(context, serviceIntent);
        } catch (IllegalArgumentException exception) {
            HwShareLog.logError("FaUtils", "start ability fail.");
        }
    }

    /**
     * 启动查找更多页面
     *
     * @param context 上下文对象
     * @param hasFa 是否来自fa
     */
    public static void startFindMoreActivity(Context context, boolean hasFa) {
        // The from_fa extra tells FindMoreActivity whether the request came from an FA. NEW_TASK
        // allows starting from a non-Activity context.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FindMoreActivity.class);
        intent.putExtra("from_fa", hasFa);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 对bitmap进行圆角化
     *
     * @param bitmap 源bitmap对象
     * @param radius 圆角弧度
     * @return 圆弧化后的bitmap对象
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        // Returns a new ARGB_8888 bitmap of the same size. The source is left untouched, and a
        // null source returns null.
        if (bitmap == null) {
            return bitmap;
        }
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Clears the new canvas to fully transparent, so the corners outside the rounded shape
        // stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The anti-aliased rounded rectangle acts as a mask. With radius 10 on a 100x100 bitmap,
        // each corner is cut along a 10-pixel arc.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask is already drawn, so the bitmap shows
        // inside the rounded rectangle and nowhere else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return newBitmap;
    }

    /**
     * 指定 bitmap 按照 width height 进行 resize
     *
     * @param bitmap 指定 bitmap
     * @param width 指定宽度
     * @param height 指定高度
     * @return resize 后的 bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Scales each axis on its own, so aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives factors 0.5 and 1.0, squeezing the width only. The final true turns on
        // bitmap filtering for smoother results.
        if (bitmap == null) {
            return bitmap;
        }
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / (float) originWidth, (float) height / (float) originHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
    }

    /**
     * get top running activity class name.
     *
     * @return top running activity class name
     */
    public static String getTopActivityClassName() {
        // Gives up when the application context is missing, even though the task query below does
        // not use it.
        if (HwShareApplication.getAppContext() == null) {
            HwShareLog.logError("FaUtils", "The application context is null");
            return null;
        }
        // Asks for one task and reads the first entry's top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = ActivityManagerEx.getTasks(1);
        if (runningTaskInfoList == null || runningTaskInfoList.isEmpty()) {
            HwShareLog.logWarn("FaUtils", "There is no running task");
            return null;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

    /**
     * 是否纯数字
     *
     * @param str 待校验字符串
     * @return 是否是纯数字
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to be ASCII digits, and + needs at least one. So "123"
        // is true, while "", "12a", "-1" and "1.5" are false.
        if (str == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 获取前台应用包名
     *
     * @param context 上下文对象
     * @return 前台应用包名
     */
    public static String getForegroundPackageName(Context context) {
        // Returns the first package name of the first process whose importance is
        // IMPORTANCE_FOREGROUND. Returns null when there is no context, no ActivityManager, no
        // process list or no foreground process.
        if (context == null) {
            return null;
        }
        String packageName = null;
        Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(obj instanceof ActivityManager)) {
            return packageName;
        }
        ActivityManager besyBox = (ActivityManager) obj;
        List<ActivityManager.RunningAppProcessInfo> processInfos = besyBox.getRunningAppProcesses();
        if (processInfos == null) {
            return packageName;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            String[] pkgList = process.pkgList;
            // A process can host several packages. Only the first in pkgList is reported.
            packageName = pkgList[0];
            break;
        }
        return packageName;
    }
}
