package app.access.agent;

import app.access.AccessManager;

/**
 * AccessService Interface
 *
 */
public interface AccessService {
    /**
     * setAppBindListener Method
     *
     * @param listener Listener
     */
    void setAppBindListener(AccessManager.AppBindListener listener);

    /**
     * initApp Method
     *
     * @param pkg PackageName
     * @param appUid AppUid
     */
    void initApp(String pkg, int appUid);

    /**
     * reset Method
     */
    void reset();

    /**
     * checkPermission Method
     *
     * @param appUid AppUid
     * @param pkg PackageName
     */
    boolean checkPermission(int appUid, String pkg);
}
