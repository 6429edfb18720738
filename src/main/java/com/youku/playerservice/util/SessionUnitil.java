/*
 * Makes 32-character hex session ids from random UUIDs with their four hyphens removed. The
 * current id is kept in one static field shared by all callers.
 */
package com.youku.playerservice.util;

import java.util.UUID;

/**
 * The play session id that the statistics share.
 */
public final class SessionUnitil {
    public static String sessionId;

    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
