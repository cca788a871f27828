/*
 * Returns a non-null reference unchanged so the check can sit inline; a null one throws
 * NullPointerException carrying the message's text.
 */
package mobile.services.sdk.util;

/**
 * Argument checks of the kit SDK.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
