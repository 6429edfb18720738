/*
 * Timber tree that writes each log call to Android's log, splitting long messages so no entry
 * exceeds maxLength characters. Short messages go out whole. Longer ones are cut at each newline,
 * then into maxLength pieces. The ASSERT level goes to Log.wtf and every other level to
 * Log.println.
 */
package app.log;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import timber.log.Timber;

public final class LogTree extends Timber.Tree
{
    /**
     * Chunk size in characters; a message of exactly 2048 characters already takes the splitting
     * path.
     */
    public final int maxLength = 2048;

    @Override
    public void log(int priority, String tag, String message, Throwable t)
    {
        Intrinsics.checkNotNullParameter(message, "message");
        int chunkStart;
        String chunk;
        int chunkEnd;
        if (message.length() < this.maxLength)
        {
            if (priority == Log.ASSERT)
                Log.wtf(tag, message);
            else
            {
                Log.println(priority, tag, message);
            }
            return; }
        int length = message.length();
        int start = 0;
        while (start < length) {
            // A line of 5000 characters with no newline is logged as pieces 0-2048, 2048-4096 and
            // 4096-5000.
            int lineEnd = StringsKt.indexOf(message, '\n', start, false);

            if (lineEnd == -1)
                lineEnd = length;
            chunkStart = start;

            do {
                chunkEnd = Math.min(lineEnd, chunkStart + this.maxLength);
                chunk = message.substring(chunkStart, chunkEnd);

                if (priority == Log.ASSERT)
                    Log.wtf(tag, chunk);
                else {
                    Log.println(priority, tag, chunk);
                }
                if (chunkEnd >= lineEnd) {
                    start = chunkEnd;

                    if (chunkEnd == lineEnd) {
                        // Skips the newline itself; on the last line start becomes length + 1,
                        // which ends the outer loop.
                        start = chunkEnd + 1;
                    }

                    break;
                }
                chunkStart = chunkEnd;
            }
            while (true);
        }
    }
}
