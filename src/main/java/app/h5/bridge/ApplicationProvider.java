package app.h5.bridge;

import android.app.Application;

import k.x.c.z;

public final class ApplicationProvider extends k.x.c.l_2 implements k.x.b.a {

    public static final ApplicationProvider INSTANCE = new ApplicationProvider();

    public ApplicationProvider() {
        super(0);
    }

    /**
     * Resolves Application from the global Koin context; throws IllegalStateException if Koin was
     * not started before first use.
     */
    @Override public Object invoke() {
        m.b.b.g.b koinContext = m.b.b.g.c.a;
        if (koinContext == null) throw new IllegalStateException("No Koin Context configured. Please use startKoin or koinApplication DSL. ".toString());
        return (Application) koinContext.get().a.c().a(z.a(Application.class), null, null);
    }
}
