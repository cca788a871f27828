/*
 * Public face of the kit client: abstract connect, disconnect, state queries and three request
 * senders, plus listener types and a Builder. The Builder creates a KitApiClientImpl and hands it
 * both listeners. ConnectionListener then hears connect and suspend events, and ResultCallback
 * receives status codes for failures.
 */
package kit.client;

import android.content.Context;

import mobile.services.sdk.util.Preconditions;

public abstract class KitApiClient implements KitApi {
    public abstract void connect(Context context);

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void sendRequestByCode(int apiId, ResultHandler resultHandler);

    public abstract void sendRequestByName(String apiName, ResultHandler resultHandler);

    public abstract void sendRequestWithPackage(String kitName, int coreVersion, String servicePkg, ResultHandler resultHandler);

    public interface ConnectionListener {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface ResultCallback {
        void onResult(KitStatus kitStatus);
    }

    public static final class Builder {
        private ConnectionListener connectionListener;
        private final Context context;
        private ResultCallback resultListener;

        public Builder(Context context) {
            // A null context is stored as null rather than rejected, and build still creates a
            // client with it.
            if (context == null) {
                this.context = null;
            } else {
                // Only the application context is kept, so the client does not hold a passed-in
                // activity.
                this.context = context.getApplicationContext();
            }
        }

        public KitApiClient build() {
            KitApiClientImpl client = new KitApiClientImpl(this.context);
            // A listener that was never set stays null; the client checks for null before each
            // call.
            client.setConnectionListener(this.connectionListener);
            client.setResultCallback(this.resultListener);
            return client;
        }

        public Builder setConnectionListener(ConnectionListener listener) {
            Preconditions.checkNotNull(listener, "listener must not be null.");
            this.connectionListener = listener;
            return this;
        }

        public Builder setResultListener(ResultCallback listener) {
            Preconditions.checkNotNull(listener, "listener must not be null.");
            this.resultListener = listener;
            return this;
        }
    }
}
