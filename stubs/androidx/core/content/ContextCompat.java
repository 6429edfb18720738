// Stand-in for AndroidX Core (androidx.core:core, not served): ContextCompat on the platform's own calls
// (this app runs on API 23 and later).
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    /**
     * No null check on permission, unlike AndroidX, which throws for null.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
