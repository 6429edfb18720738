/*
 * Checks how ComparableHandler maps messages to booleans. A handler built around a callback
 * receives one Boolean per message: true when arg1 is 0 and false for any other value.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The network check reports through ComparableHandler: arg1 0 means reachable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComparableHandlerTest
{
    @Test
    public void arg1ZeroGivesTrueAndAnyOtherGivesFalse()
    {
        List<Object> results = new ArrayList<>();
        ComparableHandler handler = new ComparableHandler(o -> { results.add(o); return 0; });
        handler.sendMessage(Message.obtain(handler, 0, 0, 0));
        handler.sendMessage(Message.obtain(handler, 0, -1, 0));
        // The messages wait on the main looper until idle runs them in the order they were sent,
        // so the results come out as [true, false].
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
    }
}
