package app.util;

import k.x.c.l_2;

public final class NamedPrefs<T>
{
    public final T value;
    public final String prefsName;
    public final k.e_2 prefs;

    public NamedPrefs(String name, T value)
    {
        // Set before the provider is built, because its invoke reads this field.
        prefsName = name;
        this.value = value;

        final class PrefsProvider extends l_2 implements k.x.b.a
        {
            @Override
            public Object invoke()
            {
                // Mode 0 is MODE_PRIVATE.
                return AppContext.getContext().getSharedPreferences(prefsName, 0);
            }

            public PrefsProvider()
            {
                super(0);
            }
        }
        prefs = g.b.a.b.H0(new PrefsProvider());
    }
}
