package app.access;

import android.content.Context;
import kit.manager.KitManager;

/**
 * AccessManager Class
 *
 */
public class AccessManager {
    /**
     * Every public method forwards to this controller; AccessManager keeps no state of its own, so
     * the controller decides how unknown uids and null arguments are handled.
     */
    private KitManager controller;

    /**
     * AccessManager Construction Method
     *
     * @param context Context
     * @param packageName PackageName
     * @param subjectId SubjectId
     */
    public AccessManager(Context context, String packageName, String subjectId) {
        // The context, package name and subject id are handed to the controller unchanged and are
        // not kept here.
        controller = new KitManager(context, packageName, subjectId);
    }

    /**
     * Callback to notify when binding completed.
     *
     */
    public interface AppBindListener {
        /**
         * onAppBind Method
         *
         * @param appUid AppUid
         * @param resultCode ResultCode
         */
        void onAppBind(int appUid, int resultCode);
    }

    /**
     * Callback that notifies that permissions have been granted or rejected
     *
     */
    public interface PermissionListener {
        /**
         * onGranted Method
         *
         * @param appUid AppUid
         */
        void onGranted(int appUid);

        /**
         * onRejected Method
         *
         * @param appUid AppUid
         */
        void onRejected(int appUid);
    }

    /**
     * setAppBindListener Method
     *
     * @param listener Listener
     */
    public void setAppBindListener(AppBindListener listener) {
        controller.setAppBindListener(listener);
    }

    /**
     * reset Method
     */
    public void reset() {
        controller.release();
    }

    /**
     * setPermissionListener Method
     *
     * @param listener Listener
     */
    public void setPermissionListener(PermissionListener listener) {
        controller.setListener(listener);
    }

    /**
     * Initializes the app with the given package and uid
     *
     * @param pkg PackageName
     * @param appUid AppUid
     */
    public void initApp(String pkg, int appUid) {
        // The argument order differs from checkPermission: the package comes first and the uid
        // second.
        controller.onAppBind(pkg, appUid);
    }

    /**
     * close Method
     */
    public void close() {
        controller.onAppUnbind();
    }

    /**
     * checkPermission Method
     *
     * @param appUid AppUid
     * @param pkg PackageName
     */
    public boolean checkPermission(int appUid, String pkg) {
        return controller.checkPermission(appUid, pkg);
    }
}
