// Stand-in for the AltBeacon library's logger interface, in the form the tree's copy of its logging
// package calls (levels a debug, b info, c warn, d error).
package org.altbeacon.beacon.b;

public interface Logger {
    void a(String tag, String message, Object... args);

    void a(Throwable t, String tag, String message, Object... args);

    void b(String tag, String message, Object... args);

    void b(Throwable t, String tag, String message, Object... args);

    void c(String tag, String message, Object... args);

    void d(String tag, String message, Object... args);
}
