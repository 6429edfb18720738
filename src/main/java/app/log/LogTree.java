package app.log;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import timber.log.Timber;

public final class LogTree extends Timber.Tree
{
    public final int maxLength = 2048;

    @Override
    public void log(int priority, String tag, String str, Throwable t)
    {
        Intrinsics.checkNotNullParameter(str, "message");
        int i2;
        String str2;
        int m;
        // Messages under 2048 characters go out whole; priority 7 (ASSERT) is sent through
        // Log.wtf.
        if (str.length() < this.maxLength)
        {
            if (priority == 7)
                Log.wtf(tag, str);
            else
            {
                Log.println(priority, tag, str);
            }
            return; }
        int j = str.length();
        int i = 0;
        while (i < j) {
            // Split at newlines, then each line into 2048-char chunks; for example, 5000 chars
            // gives 2048, 2048 and 904.
            int k = StringsKt.indexOf(str, '\n', i, false);

            if (k == -1)
                k = j;
            int l = k;
            i2 = i;

            do {
                m = Math.min(l, i2 + this.maxLength);
                str2 = str.substring(i2, m);
                Intrinsics.checkNotNullExpressionValue(str2, "(this as java.lang.Strin…ing(startIndex, endIndex)");

                if (priority == 7)
                    Log.wtf(tag, str2);
                else {
                    Log.println(priority, tag, str2);
                }
                if (m >= k) {
                    i = m;

                    if (m == k) {
                        // Step past the newline so it is never printed.
                        i = m + 1;
                    }

                    break;
                }
                i2 = m;
            }
            while (true);
        }
    }
}
