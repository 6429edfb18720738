// Stand-in for the AltBeacon library's AbstractAndroidLogger: formats a message with its arguments.
package org.altbeacon.beacon.logging;

public abstract class AbstractAndroidLogger implements Logger {
    public static String formatString(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
