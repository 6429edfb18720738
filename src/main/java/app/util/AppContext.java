/*
 * Both getters return the same stored Application, which is null before init runs; a later init
 * replaces it.
 */
package app.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application, set by the Application itself in attachBaseContext.
 */
public final class AppContext
{
    private static Application application;

    public static void init(Application app)
    {
    	application = app;
    }

    public static Context getContext()
    {
    	return application;
    }

    public static Context get()
    {
    	return application;
    }
}
