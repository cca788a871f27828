/*
 * Hands out random UUID strings that no id in the set holds. An id stays reserved until
 * removeSessionId frees it. Both methods lock the class, so the set is guarded.
 */
package com.huawei.android.hwshare.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Gives each receive session an id that no live session holds.
 */
public class SessionIdUtil {
    private static final Set<String> SESSION_IDS = new HashSet<>();

    public static synchronized String createSessionId() {
        String sessionId;
        do {
            sessionId = UUID.randomUUID().toString();
        } while (!SESSION_IDS.add(sessionId));
        return sessionId;
    }

    public static synchronized void removeSessionId(String sessionId) {
        SESSION_IDS.remove(sessionId);
    }
}
