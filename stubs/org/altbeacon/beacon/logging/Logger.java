// Stand-in for the AltBeacon library's logger interface, with the levels the tree's copy of its
// logging package uses.
package org.altbeacon.beacon.logging;

/**
 * Unlike AltBeacon's Logger interface, this one has no verbose v methods.
 */
public interface Logger {
    void d(String tag, String message, Object... args);

    void w(Throwable t, String tag, String message, Object... args);

    void i(String tag, String message, Object... args);

    void e(Throwable t, String tag, String message, Object... args);

    void w(String tag, String message, Object... args);

    void e(String tag, String message, Object... args);
}
