/*
 * Shared stateless long-click listener that consumes every long press by returning true, so no
 * default handling runs.
 */
package app.main;

import android.view.View;

public final class LongClickBlocker implements View.OnLongClickListener {
    public static final LongClickBlocker INSTANCE = new LongClickBlocker();

    @Override
    public final boolean onLongClick(View it) {
        return true;
    }
}
