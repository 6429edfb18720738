/*
 * CodeLogger writes debug lines under the tag "CodeConverter" through the Youku player's Logger,
 * and logger is its one shared instance.
 */
package app.player.proxy;

import com.youku.player.util.Logger;

/**
 * Youku player codes in the caller's (MediaPlayer's) code space.
 */
public final class CodeConverter {
    public static final CodeLogger logger = new CodeLogger();

    /** The player here reports in MediaPlayer's info codes already (YkPlayerProxy's loading as 701/702), so each passes through. */
    public static int convertInfoCode(int what) {
        return what;
    }

    public static final class CodeLogger {
        public void d(String msg) {
            Logger.d("CodeConverter", msg);
        }
    }
}
