/*
 * A zero-argument function that looks up the Application from the Koin container on each call;
 * CacheFiles wraps it in a lazy so the lookup happens once.
 */
package app.h5.bridge;

import android.app.Application;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.koin.java.KoinJavaComponent;

public final class ApplicationProvider extends Lambda implements Function0 {

    public static final ApplicationProvider INSTANCE = new ApplicationProvider();

    public ApplicationProvider() {
        super(0);
    }

    @Override public Object invoke() {
        return (Application) KoinJavaComponent.get(Application.class);
    }
}
