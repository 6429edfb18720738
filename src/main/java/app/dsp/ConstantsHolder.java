/*
 * Exposes one shared Instance object, which has no behavior, through the COMPANION constant.
 */
package app.dsp;

public interface ConstantsHolder {
    Instance COMPANION = Instance.INSTANCE;

    final class Instance {
        public static final Instance INSTANCE = new Instance();
    }
}
