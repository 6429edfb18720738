/*
 * Keeps a static list of activities; finishAll finishes each one not already finishing, clears the
 * list, then ends the process with System.exit(0).
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack
{

    public static List<Activity> activities = new ArrayList<>();

    public static final void finishAll()
    {
        for (Activity activity : activities)
        {
       		if (!activity.isFinishing())
            {
    			activity.finish();
            }
        }

        activities.clear();

    	System.exit(0);
    }

}
