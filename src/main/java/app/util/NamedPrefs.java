/*
 * Kotlin property delegate that stores one value in a private SharedPreferences file. The file is
 * opened lazily on the first get or set. The runtime type of the default picks the typed getter,
 * and the type of the new value picks the typed setter. Anything that is not Boolean, Integer,
 * Long or Float is handled as a String.
 */
package app.util;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

public final class NamedPrefs<T>
{
    public final T value;
    public final String prefsName;
    public final Lazy prefs;

    public NamedPrefs(String name, T value)
    {
        prefsName = name;
        this.value = value;

        final class PrefsProvider extends Lambda implements Function0
        {
            @Override
            public Object invoke()
            {
                // Mode 0 is Context.MODE_PRIVATE.
                return AppContext.getContext().getSharedPreferences(prefsName, 0);
            }

            public PrefsProvider()
            {
                super(0);
            }
        }
        prefs = LazyKt.lazy(new PrefsProvider());
    }

    /**
     * The value is kept under prefsName, in the prefs file of that name; value is the default and
     * gives the type.
     */
    @SuppressWarnings("unchecked")
    public final T getValue(Object thisRef, KProperty<?> property)
    {
        SharedPreferences sp = (SharedPreferences) prefs.getValue();
        String key = prefsName;
        Object result;
        // A null default fails every instanceof check and falls through to getString with a null
        // default.
        if (value instanceof Boolean) result = sp.getBoolean(key, (Boolean) value);
        else if (value instanceof Integer) result = sp.getInt(key, (Integer) value);
        else if (value instanceof Long) result = sp.getLong(key, (Long) value);
        else if (value instanceof Float) result = sp.getFloat(key, (Float) value);
        else result = sp.getString(key, (String) value);
        return (T) result;
    }

    public final void setValue(Object thisRef, KProperty<?> property, T newValue)
    {
        SharedPreferences.Editor editor = ((SharedPreferences) prefs.getValue()).edit();
        String key = prefsName;
        // The setter is chosen by newValue, not by the default, so a value of another type can be
        // written under the same key.
        if (newValue instanceof Boolean) editor.putBoolean(key, (Boolean) newValue);
        else if (newValue instanceof Integer) editor.putInt(key, (Integer) newValue);
        else if (newValue instanceof Long) editor.putLong(key, (Long) newValue);
        else if (newValue instanceof Float) editor.putFloat(key, (Float) newValue);
        else editor.putString(key, (String) newValue);
        // apply updates the in-memory prefs at once and writes them to disk in the background.
        editor.apply();
    }
}
