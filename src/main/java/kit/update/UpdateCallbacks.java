/*
 * Declares the listener that receives a parsed version number when an update is ready.
 */
package kit.update;

public interface UpdateCallbacks {

    public interface UpdateListener {
        void onVersionReady(VersionNumber versionNumber);
    }
}
