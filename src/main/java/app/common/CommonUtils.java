/*
 * Formats the moment of the call, so the format's pattern and time zone decide the text.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CommonUtils {

    /**
     * The current time in the given format.
     */
    public static String formatDate(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
