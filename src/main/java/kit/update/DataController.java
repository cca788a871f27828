/*
 * Contract for loading data through a client and reporting an int status to a listener.
 */
package kit.update;

import kit.client.KitApiClient;

public interface DataController {

    public interface LoadListener {
        void onLoadResult(int i);
    }

    void loadData(KitApiClient kitApiClient, LoadListener loadListener);
}
