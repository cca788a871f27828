/*
 * Immutable holder for one integer status code, passed to ResultCallback.
 */
package kit.client;

public final class KitStatus {
    private final int code;

    public KitStatus(int statusCode) {
        this.code = statusCode;
    }

    public int getCode() {
        return this.code;
    }
}
